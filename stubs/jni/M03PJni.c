/*
 * Stand-in for M03PJni, the bank's native card kernel, which can't be had. It does the card work
 * the way this SDK is built for, through CComShell's static calls: open contact-card mode, power
 * the card up, then one APDU 80 INS 00 00 Lc DATA 00 (INS A1 GetICInfo, A2 GetDetail, A3 GetARQC,
 * A4 ExecuteScript), DATA being the call's arguments, each up to its first zero byte, joined by '|'.
 * It answers the R-APDU without its status bytes in Base64, or "" when the card does not say 90 00.
 * ICPowerOff powers the card down and closes contact-card mode.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

#define BASE64_NO_WRAP 2
#define MAX_DATA 255

static jstring call(JNIEnv *env, const char *name, jstring arg)
{
    jclass cls = (*env)->FindClass(env, "com/brilavex/sample/CComShell");
    jmethodID m = (*env)->GetStaticMethodID(env, cls, name,
            arg ? "(Ljava/lang/String;)Ljava/lang/String;" : "()Ljava/lang/String;");
    return (jstring)(*env)->CallStaticObjectMethod(env, cls, m, arg);
}

/* Appends a piece of DATA, '|' first unless it is the first; 0 when DATA would be too long. */
static int append(unsigned char *data, int *len, const char *piece, int size)
{
    int n = 0;
    while (n < size && piece[n] != 0) {
        n++;
    }
    if (*len > 0) {
        if (*len + 1 > MAX_DATA) {
            return 0;
        }
        data[(*len)++] = '|';
    }
    if (*len + n > MAX_DATA) {
        return 0;
    }
    memcpy(data + *len, piece, n);
    *len += n;
    return 1;
}

static int appendBytes(JNIEnv *env, unsigned char *data, int *len, jbyteArray array)
{
    jsize size = (*env)->GetArrayLength(env, array);
    jbyte *bytes = (*env)->GetByteArrayElements(env, array, NULL);
    int ok = append(data, len, (const char *)bytes, size);
    (*env)->ReleaseByteArrayElements(env, array, bytes, JNI_ABORT);
    return ok;
}

static int appendString(JNIEnv *env, unsigned char *data, int *len, jstring text)
{
    const char *chars = (*env)->GetStringUTFChars(env, text, NULL);
    int ok = append(data, len, chars, (int)strlen(chars));
    (*env)->ReleaseStringUTFChars(env, text, chars);
    return ok;
}

/* Sends 80 INS 00 00 Lc DATA 00 after opening the mode and powering the card up. */
static jstring transact(JNIEnv *env, int ins, const unsigned char *data, int len)
{
    jclass base64 = (*env)->FindClass(env, "android/util/Base64");
    jmethodID encode = (*env)->GetStaticMethodID(env, base64, "encodeToString", "([BI)Ljava/lang/String;");
    jmethodID decode = (*env)->GetStaticMethodID(env, base64, "decode", "(Ljava/lang/String;I)[B");
    unsigned char apdu[6 + MAX_DATA];
    apdu[0] = 0x80;
    apdu[1] = (unsigned char)ins;
    apdu[2] = 0x00;
    apdu[3] = 0x00;
    apdu[4] = (unsigned char)len;
    memcpy(apdu + 5, data, len);
    apdu[5 + len] = 0x00;

    call(env, "COpenJckMode", NULL);
    call(env, "CJckVoltUp", NULL);

    jbyteArray capdu = (*env)->NewByteArray(env, 6 + len);
    (*env)->SetByteArrayRegion(env, capdu, 0, 6 + len, (const jbyte *)apdu);
    jstring answer = call(env, "CSendApdu",
            (jstring)(*env)->CallStaticObjectMethod(env, base64, encode, capdu, BASE64_NO_WRAP));
    const char *text = (*env)->GetStringUTFChars(env, answer, NULL);
    int failed = strcmp(text, "-1") == 0;
    (*env)->ReleaseStringUTFChars(env, answer, text);
    if (failed) {
        return (*env)->NewStringUTF(env, "");
    }

    jbyteArray rapdu = (jbyteArray)(*env)->CallStaticObjectMethod(env, base64, decode, answer, BASE64_NO_WRAP);
    jsize n = (*env)->GetArrayLength(env, rapdu);
    jbyte sw[2];
    if (n < 2) {
        return (*env)->NewStringUTF(env, "");
    }
    (*env)->GetByteArrayRegion(env, rapdu, n - 2, 2, sw);
    if ((unsigned char)sw[0] != 0x90 || sw[1] != 0x00) {
        return (*env)->NewStringUTF(env, "");
    }
    jbyteArray body = (*env)->NewByteArray(env, n - 2);
    jbyte *bytes = (*env)->GetByteArrayElements(env, rapdu, NULL);
    (*env)->SetByteArrayRegion(env, body, 0, n - 2, bytes);
    (*env)->ReleaseByteArrayElements(env, rapdu, bytes, JNI_ABORT);
    return (jstring)(*env)->CallStaticObjectMethod(env, base64, encode, body, BASE64_NO_WRAP);
}

JNIEXPORT jint JNICALL Java_com_brilavex_peripheral_M03PForBank_ICPowerOff(JNIEnv *env, jobject self, jint icType)
{
    jstring down = call(env, "CJckVoltDown", NULL);
    const char *text = (*env)->GetStringUTFChars(env, down, NULL);
    int result = atoi(text);
    (*env)->ReleaseStringUTFChars(env, down, text);
    call(env, "CCloseJckMode", NULL);
    return result;
}

/* DATA from one or two byte arrays (second may be NULL). */
static jstring transactBytes(JNIEnv *env, int ins, jbyteArray first, jbyteArray second)
{
    unsigned char data[MAX_DATA];
    int len = 0;
    if (!appendBytes(env, data, &len, first) || (second && !appendBytes(env, data, &len, second))) {
        return (*env)->NewStringUTF(env, "");
    }
    return transact(env, ins, data, len);
}

JNIEXPORT jstring JNICALL Java_com_brilavex_peripheral_M03PForBank_GetICInfo(JNIEnv *env, jobject self,
        jint icType, jbyteArray aidList, jbyteArray tagList)
{
    return transactBytes(env, 0xA1, aidList, tagList);
}

JNIEXPORT jstring JNICALL Java_com_brilavex_peripheral_M03PForBank_GetDetail(JNIEnv *env, jobject self,
        jint icType, jbyteArray aidList)
{
    return transactBytes(env, 0xA2, aidList, NULL);
}

JNIEXPORT jstring JNICALL Java_com_brilavex_peripheral_M03PForBank_GetARQC(JNIEnv *env, jobject self,
        jint icType, jbyteArray txData, jbyteArray aidList)
{
    return transactBytes(env, 0xA3, txData, aidList);
}

JNIEXPORT jstring JNICALL Java_com_brilavex_peripheral_M03PForBank_ExecuteScript(JNIEnv *env, jobject self,
        jint icType, jstring txData, jstring arpc, jstring icAppData, jint txDataLen, jint arpcLen, jint icAppDataLen)
{
    unsigned char data[MAX_DATA];
    int len = 0;
    if (!appendString(env, data, &len, txData) || !appendString(env, data, &len, arpc)
            || !appendString(env, data, &len, icAppData)) {
        return (*env)->NewStringUTF(env, "");
    }
    return transact(env, 0xA4, data, len);
}
