/*
 * Bridges chip card operations to the native library M03PJni. Each public SDSS_ method calls one
 * private native that returns a Base64 string, with the empty string meaning failure. The wrapper
 * decodes that string, splits it at the first '|' when there are two outputs, copies the text into
 * byte arrays the caller supplies, and returns 0 or -1. SDSS_GetARQC also reads a card number from
 * the front of its ARQC buffer and writes it into an empty 5A tag in the result.
 */
package com.brilavex.peripheral;

import android.util.Base64;
import android.util.Log;

public class M03PForBank extends com.psbc.peripheral.M03PForBank {

	private static final String TAG = "ComShell";

	// 断电
	private native int ICPowerOff(int ICType);

	// 获得用户信息
	private native String GetICInfo(int ICType, byte[] AIDList, byte[] TagList);
	private native String GetDetail(int ICType,  byte[] AIDList);
	private native String GetARQC(int ICType,  byte[] TxData,byte[] AIDList);
	private native String ExecuteScript(int ICType,String Txdata,String ARPC,String lpicappdata,int Txdatalen, int ARPClen,int lpicappdatalen);

	// 加载动态库
	static {
		// System.loadLibrary throws UnsatisfiedLinkError if the library is absent, so class
		// initialization fails and no method here can be reached.
		System.loadLibrary("M03PJni");
	}
	
	/**
	 * Returns the native code unchanged; every other method here maps its result to 0 or -1.
	 */
	public int SDSS_ICPowerOff (int ICType) {

		int nRet = 0;
		
		Log.w(TAG,"SDSS_ICPowerOff begin...");
		
		nRet = ICPowerOff (ICType);

		Log.w(TAG,"SDSS_ICPowerOff end... nRet = "+String.valueOf(nRet));
		
		return nRet;
	}
	public int SDSS_GetICCardInfo(int ICType, byte[] AIDList, byte[] TagList, byte[] UserInfo, 
			byte[] IcTrack2Data) {

		int nRet = 0;
		
		Log.w(TAG,"SDSS_GetICInfo begin...");
		
		// An empty result counts as failure, so the native is called a second time with the same
		// arguments before giving up with -1.
		String strResult = GetICInfo(ICType, AIDList, TagList);
		if (strResult.compareTo("") == 0) {
			strResult = GetICInfo(ICType, AIDList, TagList);
		}
		if (strResult.compareTo("") == 0) {
			nRet = -1;
		} else {
			
			Log.w(TAG,"SDSS_GetICInfo strResult = "+strResult);
			
			byte[] tmpUserInfo = Base64.decode(strResult, Base64.NO_WRAP);
			// UserInfo must hold at least the decoded length, or arraycopy throws
			// IndexOutOfBoundsException; bytes past that length keep their earlier contents.
			System.arraycopy(tmpUserInfo, 0, UserInfo, 0, tmpUserInfo.length);
			Log.w(TAG,"SDSS_GetICInfo UserInfo = "+new String(UserInfo));
			nRet = 0;
		}
		
		Log.w(TAG,"SDSS_GetICInfo end... nRet = "+String.valueOf(nRet));

		return nRet;
	}
	public int SDSS_GetARQC(int ICType, byte[] TxData,byte[] AIDList, byte[] ARQC,
			byte[] TrAppData) {

		int nRet = 0,length=0;
		Log.w(TAG,"SDSS_GetARQC------------------->Begin");
		String finalStr = null;
		StringBuilder strTest = null;
		String carNum =new String(ARQC);
		// ARQC is both input and output. On input, its text may start with two decimal digits
		// giving the card number length, followed by that many characters; for example "16" plus
		// 16 digits gives length 16. The buffer needs length+2 characters, or substring throws.
		// Without the digit prefix, no card number is used.
		if (isNumeric(carNum.substring(0, 2))){
			Log.w(TAG,"SDSS_GetARQC------------------->cardNum!=2");
			String lenStr = carNum.substring(0, 2);
			length = Integer.parseInt(lenStr);
			carNum = carNum.substring(2, length+2);
			Log.w(TAG,"补位卡号："+carNum.replaceAll(".", "*"));
		}else {
			Log.w(TAG,"无需卡号");
			carNum = "";
		}

		Log.w(TAG,"SDSS_GetARQC begin...");
		byte []tmptrData=new byte[1024];
		byte []tmpAIDList=new byte[1024];
		String strTrData="";
		String strAIDList="";
		strTrData = new String(TxData);
		if (strTrData.length() == 0) {
			return -1;
		}
		tmptrData = strTrData.getBytes();

		// The first native call passes an empty AID list; only the retry passes the caller's
		// TxData and AIDList as given.
		strAIDList ="";
		tmpAIDList = strAIDList.getBytes();
		String strResult = GetARQC(ICType, tmptrData,tmpAIDList);
		if (strResult.compareTo("") == 0) {
			 strResult = GetARQC(ICType, TxData,AIDList);
		}
		if (strResult.compareTo("") == 0) {

			nRet = -1;
		} else {

			byte[] resultBuf = Base64.decode(strResult, Base64.NO_WRAP);
			String tmpStrResult = new String(resultBuf);

			// The decoded text is the ARQC hex before the first '|' and the application data after
			// it.
			int nIndex = tmpStrResult.indexOf('|');
			if (nIndex == -1) {
				nRet = -1;
			} else {
				String substr = tmpStrResult.substring(0, nIndex);
				Log.w(TAG,"SDSS_GetARQC ARQC = "+substr);
				//在这里修改,首先长度取出
				int len=substr.length();
				// Two hex characters make one byte, so a 256-character ARQC gives 128. Its decimal
				// text "128" goes to Util.toHexStringNoSpace with 3, and the result is put in
				// front of the ARQC.
				len=len/2;
				String strLen=String.valueOf(len);
				String strLen2 = Util.toHexStringNoSpace(strLen.getBytes(), 3);
				Log.w(TAG, "strLen  = " + strLen);
				Log.w(TAG, "strLen2  = " + strLen2);
				substr = strLen2+substr;
				Log.w(TAG, "sub Str-------------->"+substr);
				Log.w(TAG, "sub Str  修改前-------------->" + substr);
				// The card number is only written into a card-number tag 5A that came back with
				// length 00, in either case.
				if (!(substr.toUpperCase().contains("5A00") && !carNum.isEmpty())) {
					finalStr =substr;
					Log.w("test","无需补位或者卡号为空");
				} else {
					Log.w("TAG","卡号为空  补齐开始");
					// Uppercased so a lowercase 5a00 is found too; in this branch the whole string
					// stays uppercase, not just the tag.
					strTest = new StringBuilder(substr.toUpperCase());
					// the log shows the card number's digits as *
					String hiddenNum = carNum.replaceAll(".", "*");
					int sLenTest=length;
					String finalLen="";
					if (sLenTest%2==0){
						Log.w(TAG,"偶数---------------arqc");
						// Length 16 gives 8 bytes, hex "8", which hexComFort pads to "08", so
						// "5A00" becomes "5A08" followed by the 16 digits.
						int intentLen = length/2;
						finalLen= Integer.toHexString(intentLen);
						finalLen=hexComFort(finalLen);
						Log.w(TAG,"插入数据-偶"+finalLen+hiddenNum);
						// The data goes right after the first "5A00". The replace then drops its 00,
						// leaving 5A, the length and the digits.
						strTest.insert(strTest.indexOf("5A00") + 4, finalLen + carNum);
						finalStr = strTest.toString();
						finalStr = finalStr.replaceFirst("5A00", "5A");
						Log.w(TAG,"补位后 的str--偶数"+finalStr.replace(carNum, hiddenNum));
					}else {
						Log.w(TAG,"基数---------------arqc");
						// Length 19 rounds up to 10 bytes, and hex "a" becomes "0A". An F nibble
						// after the 19 digits fills out the last byte.
						int intentLen = (length+1)/2;
						finalLen= Integer.toHexString(intentLen);
						finalLen=hexComFort(finalLen);
						Log.w(TAG,"插入数据-奇"+finalLen+hiddenNum+"F");
						strTest.insert(strTest.indexOf("5A00") + 4, finalLen + carNum+"F");
						finalStr = strTest.toString();
						finalStr = finalStr.replaceFirst("5A00", "5A");
						Log.w(TAG, "补位后 的str" + finalStr.replace(carNum, hiddenNum));
					}
				}
				// ARQC and TrAppData must be large enough for the text copied in; bytes past it,
				// such as the tail of the input card number, keep their earlier contents.
				System.arraycopy(finalStr.getBytes(), 0, ARQC, 0, finalStr.length());
				substr = tmpStrResult.substring(nIndex + 1, tmpStrResult.length());
				System.arraycopy(substr.getBytes(), 0, TrAppData, 0, substr.length());
				Log.w(TAG,"SDSS_GetARQC trAppData = "+new String(TrAppData));
				nRet = 0;
			}
		}
		
		Log.w(TAG,"SDSS_GetARQC end... nRet = "+String.valueOf(nRet));
		
		return nRet;
	}
	public int SDSS_ExecuteScript(int ICType, byte[] Txdata,byte[] ARPC,
			byte[] lpicappdata, byte[] ScriptResult,byte[] TC) {

		int nRet = 0;
		
		Log.w(TAG,"M03PForBank SDSS_ExecuteScript begin...");
		Log.w(TAG,"M03PForBank ARPC is:"+new String(ARPC));
		String strTrData="";
		String strARPC="";
		String strtrAppData="";
		strTrData = new String(Txdata);
		// Empty Txdata or ARPC returns -1 before any native call, while lpicappdata may be empty;
		// unlike the other reads, there is no retry.
		if (strTrData.length() == 0) {
			return -1;
		}

		strARPC = new String(ARPC);
		if (strARPC.length() == 0) {
			return -1;
		}
		strtrAppData = new String(lpicappdata);

		String strResult = ExecuteScript(ICType, strTrData, strARPC, strtrAppData,strTrData.length(),strARPC.length(),strtrAppData.length());
		if (strResult.compareTo("") == 0) {
			nRet = -1;
		} else {
			
			Log.w(TAG,"SDSS_ExecuteScript strResult = "+strResult);
			
			byte[] resultBuf = Base64.decode(strResult, Base64.NO_WRAP);
			String tmpStrResult = new String (resultBuf);
			
			Log.w(TAG,"SDSS_ExecuteScript tmpStrResult = "+tmpStrResult);
			
			int nIndex = tmpStrResult.indexOf('|');
			if (nIndex == -1) {
				nRet = -1;
			} else {
				
				// Text before the first '|' becomes ScriptResult and the rest becomes TC, each
				// copied over the start of the caller's buffer.
				String substr = tmpStrResult.substring(0,nIndex);
				System.arraycopy(substr.getBytes(), 0, ScriptResult, 0, substr.length());
				Log.w(TAG,"SDSS_ExecuteScript ScriptResult = "+new String(ScriptResult));
				substr = tmpStrResult.substring(nIndex+1,tmpStrResult.length());
				System.arraycopy(substr.getBytes(), 0, TC, 0, substr.length());
				Log.w(TAG,"SDSS_ExecuteScript TC = "+new String(TC));
				nRet = 0;
			}
		}
		
		Log.w(TAG,"SDSS_ExecuteScript end... nRet = "+String.valueOf(nRet));
		
		return nRet;
	}
	public int SDSS_GetDetail(int ICType, byte[] AIDList,byte[] TxDtailRet) {

		int nRet = 0;

		Log.w(TAG,"SDSS_GetDetail begin...");

		// Same pattern as SDSS_GetICCardInfo: one retry on empty, then the decoded bytes overwrite
		// the start of TxDtailRet.
		String strResult = GetDetail(ICType, AIDList);
		if (strResult.compareTo("") == 0) {
			strResult = GetDetail(ICType, AIDList);
		}
		if (strResult.compareTo("") == 0) {
			nRet = -1;
		} else {

			Log.w(TAG,"SDSS_GetDetail strResult = "+strResult);

			byte[] tmpDetail = Base64.decode(strResult, Base64.NO_WRAP);
			System.arraycopy(tmpDetail, 0, TxDtailRet, 0, tmpDetail.length);
			Log.w(TAG,"SDSS_GetDetail Detail = "+new String(TxDtailRet));
			nRet = 0;
		}

		Log.w(TAG,"SDSS_GetDetail end... nRet = "+String.valueOf(nRet));

		return nRet;
	}
	private static byte[] intToByte(int value) {
		byte[] b = new byte[2];
		b[1] = (byte) (0xff & value);
		b[0] = (byte) ((0xff00 & value) >> 8);
		return b;
	}
	//字母大小写互换，只有一位时最前面添加0
	private String hexComFort(String hex){
		StringBuffer sb = new StringBuffer();
		if(hex != null ){
			for(int i = 0; i < hex.length(); i++){
				char c = hex.charAt(i);
				if(Character.isUpperCase(c)){
					sb.append(Character.toLowerCase(c));
				}else if(Character.isLowerCase(c)){
					sb.append(Character.toUpperCase(c));
				}else {
					sb.append(c);
				}
			}
		}
		if (hex.length()==1){
			return "0"+sb.toString();
		}else {
			return sb.toString();
		}

	}

	/**
	 * 利用java原生的类方法实现
	 */
	public static boolean isNumeric(String text) {
		// Scans from the last character back; an empty string returns true, and Character.isDigit
		// also accepts non-ASCII digits.
		int index = text.length();
		while (--index >= 0) {
			if (!Character.isDigit(text.charAt(index))) {
				return false;
			}
		}
		
		return true;
	}
}
