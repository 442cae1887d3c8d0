/*
 * Exposes ComShell's contact-card calls as strings, returning "true"/"false" or the decimal status
 * code. CSendApdu decodes a Base64 command APDU and sends it. On a 6C XX reply it resends the
 * command with Le corrected, and on 61 XX it fetches the pending data with GET RESPONSE. It
 * returns the trimmed reply Base64-encoded, or "-1" on failure.
 */
package com.brilavex.sample;

import android.util.Base64;
import android.util.Log;

import com.brilavex.peripheral.ComShell;

public class CComShell {

    //打开接触卡模式 
    public static String COpenJckMode ()
    {
        Log.w ("COpenJckMode", "打开接触卡模式");
        boolean bflag = ComShell.OpenJckMode ();
        Log.w ("COpenJckMode", "打开接触卡模式 bflag = "+String.valueOf (bflag));
        return String.valueOf (bflag);
    }
    
    //关闭接触卡模式 
    public static String CCloseJckMode ()
    {
        Log.w ("CCloseJckMode", "关闭接触卡模式");
        boolean bflag = ComShell.CloseJckMode ();
        Log.w ("CCloseJckMode", "关闭接触卡模式  bflag = "+String.valueOf (bflag));
        return String.valueOf (bflag);
    }
    
    //接触卡上电
    public static String CJckVoltUp ()
    {
        Log.w ("CJckVoltUp", "上电");
        byte [] data = new byte [1024];   //接触卡上电返回的APDU命令数据
        
        int iflag = ComShell.JckVoltUp (data, 0);
        Log.w ("CJckVoltUp", "上电 iflag = "+String.valueOf (iflag));
        return String.valueOf (iflag);
    }
    
    //接触卡下电
    public static String CJckVoltDown ()
    {
        Log.w ("CJckVoltDown", "下电 begin...");
        int iflag = ComShell.JckVoltDown (0);
        Log.w ("CJckVoltDown", "下电 iflag = "+String.valueOf (iflag));
        return String.valueOf (iflag);
    }
    
    //发送APDU命令
    public static String CSendApdu (String capdu)
    {
        byte [] capdubuff = Base64.decode (capdu, Base64.NO_WRAP);      //待发送数据
        
        byte []returnBuff = new byte [1024];      //返回数据
        int [] returnBuffLen = new int [2];     //返回数据长度
        
        int iflag = ComShell.sendApdu (0, capdubuff, capdubuff.length, returnBuff, returnBuffLen, 500);      //发送数据
        // Only -1 counts as a send failure; any other status goes on to length checking.
        if (iflag == -1) return String.valueOf (iflag);     //发送数据失败 
        
        // A negative result from realLength means the reported length cannot be mapped into
        // returnBuff.
        int len = realLength (returnBuff, returnBuffLen[0]);     //获取真实长度 
        if (len < 0) return String.valueOf (-1);
        
        //判断发送APDU命令执行返回 (SW 6C 修改Le的值，重新发送命令)
        if (returnBuff[0] == 0x6C) {
            // The card's second byte gives the correct Le: a reply of 6C 10 makes the command's
            // last byte 0x10 before it is resent.
            capdubuff[capdubuff.length - 1] = returnBuff[1];        // 置LE
            //再次发送含LE的APDU命令
            iflag = ComShell.sendApdu (0, capdubuff, capdubuff.length, returnBuff, returnBuffLen, 500);
            Log.w ("CSendApdu", "重新发送命令APDU iflag = "+String.valueOf (iflag));
            // A failed resend is tried once more before giving up with -1.
            if (iflag == -1) {
                //重新发送一次
                iflag = ComShell.sendApdu (0, capdubuff, capdubuff.length, returnBuff, returnBuffLen, 500);
                if (iflag == -1) return String.valueOf (iflag);
            }
            
            len = realLength (returnBuff, returnBuffLen[0]);
            if (len < 0) return String.valueOf (-1);
        }
        
        if (returnBuff[0] == 0x61) {      //返回61XX，卡中还有XX个字节的数据未供接口读取。
            Log.w ("CSendApdu", "发送  Get Response 命令");
            // GET RESPONSE is 00 C0 00 00 with Le taken from the reply's second byte, so 61 20
            // gives 00 C0 00 00 20.
            byte [] tmpapdu = new byte [5];  //GetResponse命令
            tmpapdu[0] = 0x00;
            tmpapdu[1] = (byte)0xC0;
            tmpapdu[2] = 0x00;
            tmpapdu[3] = 0x00;
            tmpapdu[4] = returnBuff[1];

            iflag = ComShell.sendApdu (0, tmpapdu, tmpapdu.length, returnBuff, returnBuffLen, 500);
            Log.w ("CSendApdu", "发送 Get Response 命令 iflag = "+String.valueOf (iflag));
            if (iflag == -1) return String.valueOf (iflag);
            
            len = realLength (returnBuff, returnBuffLen[0]);
            if (len < 0) return String.valueOf (-1);
        }
        
        // Recomputed here so that a plain reply, which skipped both branches, is also checked.
        len = realLength (returnBuff, returnBuffLen[0]);
        if (len < 0) return String.valueOf (-1);

        byte [] tmpBuf = new byte [len];
        System.arraycopy (returnBuff, 0, tmpBuf, 0, len);
        String strbase64 = Base64.encodeToString (tmpBuf, Base64.NO_WRAP);
        return strbase64;
    }
    
    //根据返回长度和末字节计算真实长度，超出缓冲区范围时返回 -1
    private static int realLength (byte [] buff, int buffLen)
    {
        // The last byte is read as a signed count of trailing bytes to drop besides itself:
        // buffLen 10 ending in 0x03 gives 10 - 3 - 1 = 6, while a last byte of 0 keeps all 10.
        if (buffLen <= 0 || buffLen > buff.length) return -1;
        if (buff[buffLen - 1] == 0) return buffLen;
        int len = buffLen - buff[buffLen - 1] - 1;
        // The result must lie between 0 and buff.length, otherwise -1.
        if (len < 0 || len > buff.length) return -1;
        return len;
    }
    
}
