/*
 * Encrypts or decrypts a byte buffer in place with AES in ECB mode without padding, one 16-byte
 * block at a time, using only the first 16 bytes of the key. My_Encrypt_Func walks the blocks from
 * the end toward the start, and My_DeEncrypt_Func undoes them in the reverse order. The two must
 * be used as a pair with the same length and key.
 */
package com.brilavex.peripheral;

import com.brilavex.tool.Log;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AESlib {
	private static final String TAG = "AES加解密";
	/**
	 * The key is copied into a fresh 16-byte array, so AES-128 is used whatever the caller's key
	 * length. With NoPadding the content must be whole 16-byte blocks; both callers here pass
	 * exactly one.
	 */
	private static byte[] encrypt(byte[] raw, byte[] content) throws Exception {
    	byte[] tmpRaw = new byte[16];
    	Util.memcpy(tmpRaw, 0, raw, 0, 16);
        SecretKeySpec skeySpec = new SecretKeySpec(tmpRaw, "AES");
        Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
        byte[] encrypted = cipher.doFinal(content);
        return encrypted;
	}
	
	private static byte[] decrypt(byte[] raw, byte[] encrypted) throws Exception {
		byte[] tmpRaw = new byte[16];
    	Util.memcpy(tmpRaw, 0, raw, 0, 16);
        SecretKeySpec skeySpec = new SecretKeySpec(tmpRaw, "AES");
        Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec);
        byte[] result = cipher.doFinal(encrypted);
        return result;
	}
			
	public static void My_Encrypt_Func(byte[] pData, int data_len, byte[] key) throws Exception {
		int i = 0;
		byte[] tmpData = new byte[16];
		// For data_len 40 the loop encrypts offsets 24 and 8 and stops with i at -8. For 32 it
		// encrypts 16 and 0 and stops at -16.
		for (i = data_len - 16; i >= 0; i -= 16) {
			Util.memset(tmpData, 0 ,16);
			Util.memcpy(tmpData, 0, pData, i, 16);
			try {
				tmpData = encrypt(key, tmpData);
				Util.memcpy(pData, i, tmpData, 0, 16);
			} catch(Exception e) {
				// A block whose encryption throws is logged and left unchanged.
				Log.e(TAG, e.getMessage());
			}
		}
		// An i above -16 means data_len is not a multiple of 16. The leading bytes are then
		// covered by encrypting offset 0 again, which overlaps bytes already encrypted (8 to 15
		// when data_len is 40).
		if (i > -16) {
			Util.memset(tmpData, 0 ,16);
			Util.memcpy(tmpData, 0, pData, 0, 16);
			try {
				tmpData = encrypt(key, tmpData);
				Util.memcpy(pData, 0, tmpData, 0, 16);
			} catch(Exception e) {
				Log.e(TAG, e.getMessage());
			}
		}
	}
	
	public static void My_DeEncrypt_Func(byte[] pData, int data_len, byte[] key) throws Exception {
		int i = 0;
		byte[] tmpData = new byte[16];
		
		Util.memset(tmpData, 0 ,16);
		// Offset 0 is decrypted first because encryption did it last. The loop then stops before
		// offset 0; for 40 it decrypts 0, then 24 and 8.
		Util.memcpy(tmpData, 0, pData, 0, 16);
		try {
			tmpData = decrypt(key, tmpData);
			Util.memcpy(pData, 0, tmpData, 0, 16);
		} catch(Exception e) {
			Log.e(TAG, e.getMessage());
		}
		
		for (i = data_len - 16; i > 0; i -= 16) {
			Util.memset(tmpData, 0 ,16);
			Util.memcpy(tmpData, 0, pData, i, 16);
			try {
				tmpData = decrypt(key, tmpData);
				Util.memcpy(pData, i, tmpData, 0, 16);
			} catch(Exception e) {
				Log.e(TAG, e.getMessage());
			}
		}
	}

}
