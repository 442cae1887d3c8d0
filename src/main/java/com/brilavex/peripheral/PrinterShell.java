/*
 * Drives a Bluetooth receipt printer through one of two back ends: a BlueToothService link that is
 * sent raw control bytes and text, or a PrinterInstance from the print SDK. The constructor
 * registers an ACL connect/disconnect receiver, then tries createDefaultConnect and, if that
 * fails, createSPRTConnect, recording the choice in the static DeFault (1 or 2). printTicket picks
 * a layout from nPageType and DeFault, prints a padded title, and walks a list of vectors of
 * key/value maps, printing each key followed by its value, wrapped into fixed-width chunks on the
 * BlueToothService layouts. bBTServiceStatus is the shared connection flag: set by the connect
 * methods, overwritten by the broadcast receiver and cleared by Destroy, which closes the links
 * and unregisters the receiver.
 */
package com.brilavex.peripheral;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.util.Log;

import com.android.print.sdk.PrinterInstance;
import com.brilavex.serialport.BlueToothService;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * Extends the base PrinterShell of the psbc package; the constructor hands its arguments to the
 * base before any Bluetooth work here begins.
 */
public class PrinterShell extends com.psbc.peripheral.PrinterShell {
	//蓝牙交互类 
	private BlueToothService mBTService = null ;
	private Context context;
	/**
	 * Set only by createSPRTConnect; the DeFault 2 branch of printTicket, sprtPrintText and
	 * newLine all need it non-null.
	 */
	private PrinterInstance mPrinter;
	/**
	 * deviceName and macName keep the name and address of the last bonded device that
	 * createSPRTConnect examined.
	 */
	private String deviceName=null;
	private String macName =null;
	/**
	 * Static, so one value is shared by every instance: 1 selects the BlueToothService layouts, 2
	 * the PrinterInstance layout, and the latest constructor to run decides it for all.
	 */
	private static int DeFault =1;
	
	private BluetoothDevice mDevice = null ;
	/**
	 * Read by printTicket before printing; written by both connect paths, by
	 * openConnectionToBTPriner, by the ACL receiver and by Destroy.
	 */
	private boolean bBTServiceStatus =  false ;
	/**
	 * Guards unregisterReceiver in Destroy so the receiver is unregistered at most once.
	 */
	public boolean bHaveRegReceiver = false;
	private int verson  =0x30;
	private String TAG="PrinterShell";
	/**
	 * 构造函数打印类时使用自定义的类构造
	 */
	public PrinterShell(Context ctx, String devname, Handler handler){
		// The receiver is registered before either connection attempt, so ACL events during
		// connecting already update bBTServiceStatus. An exception inside the try is swallowed, so
		// callers learn the outcome only from GetPrinterShellStatus.
		super(ctx, devname, handler);
		try {
			context=ctx;
			
			IntentFilter intent=new IntentFilter();
			intent.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
			intent.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
			ctx.registerReceiver(connectDevices, intent);//注册广播；
			bHaveRegReceiver = true ;
			
			//先检测5MH蓝牙
			bBTServiceStatus = createDefaultConnect( ctx, devname, handler );
			if (!bBTServiceStatus) {
				Log.w(TAG, "sprt");
				//再检测SPRT蓝牙
				DeFault =2;//选择SPRT打印
				bBTServiceStatus = createSPRTConnect( ctx, devname, handler );
			}else {
				DeFault =1;//选择5mh打印
			}
		} catch (Exception e) {
		}
	}
	/**
	 * Returns the same flag as getBTServiceStatus, so the answer can change after construction as
	 * ACL broadcasts arrive.
	 */
	public boolean GetPrinterShellStatus(){
		return bBTServiceStatus;
	}
	/**
	 * 打印机的蓝牙连接断开
	 */
	public void Destroy(){
		// Each resource is released under its own guard, so Destroy may follow a partly finished
		// constructor. Nulling mBTService makes a later printTicket on the DeFault 1 layouts
		// return false; mPrinter is closed only when DeFault is 2 and is not nulled.
		if( mBTService != null ){
			bBTServiceStatus = false;
			mBTService.DisConnected();
			mBTService = null ;
		}
		if (mPrinter != null&&DeFault==2) {
			mPrinter.closeConnection();
		}
		if (bHaveRegReceiver == true ) {
			bHaveRegReceiver = false;
			context.unregisterReceiver(connectDevices);
		}
	}
	/**
	 * 打印的标题和内容
	 * @param nPageType 打印方式
	 * @param strTitle 标题
	 * @param content 内容
	 */
	public boolean printTicket(int nPageType, String strTitle, List<Vector> content){
	 // Three layouts exist: nPageType 0 and 1 with DeFault 1 write through mBTService, nPageType 1
	 // with DeFault 2 through mPrinter; any other pair, such as nPageType 0 with DeFault 2,
	 // returns false without printing. Elements of each vector must be HashMap<String,Object> with
	 // String values or the casts throw, and entries within one map print in HashMap iteration
	 // order, not insertion order. Returns true once every entry has been sent, since the writes
	 // report nothing back.
	 Log.w(TAG,"DeFault+:"+DeFault);
		//打印，进行数据拼装
		if(nPageType == 0&&DeFault==1){
			String space ;
			String space05=" ";
			String space10="  ";
			String space15="   ";
			String space20="    ";
			String space25="     ";
			String space30="      ";
			String space35="       ";
			String space40="        ";
			String space45="         ";
			String space50="          ";
			String space55="           ";
			String space60="            ";
			String space65="             ";
			String space70="              ";

			// Both checks run before any byte is sent, so a missing or disconnected service prints
			// nothing at all.
			if(mBTService == null){
				return false;
			}	
						
			if(getBTServiceStatus() == false){
				return false;
			}
			setFontSize(0x03);
			setCharDist(2);
			
			space="";
			// Leading spaces bring the padded title to 15 characters: a 10-character title gets
			// space25, five spaces. A title of 15 or more characters, or an empty one, gets no
			// padding.
			int blen=strTitle.length();
			if(blen==1)space=space70;
			else if(blen==2)space=space65;
			else if(blen==3)space=space60;
			else if(blen==4)space=space55;
			else if(blen==5)space=space50;
			else if(blen==6)space=space45;
			else if(blen==7)space=space40;
			else if(blen==8)space=space35;
			else if(blen==9)space=space30;
			else if(blen==10)space=space25;
			else if(blen==11)space=space20;
			else if(blen==12)space=space15;
			else if(blen==13)space=space10;
			else if(blen==14)space=space05;
			else if(blen==15)space="";
			mBTService.PrintCharacters(space+strTitle);
			enterPress();
			changeLine();		
			
			// The CR/LF pair after the title is sent twice to leave a blank line before the
			// entries.
			enterPress();
			changeLine();
			
			HashMap<String,Object> hashMapSub = null ;
			String str = "  ";String strStr = "";
			// Gaps placed between key and value: space11 to space42 hold 2, 1, 4, 3, 6, 5, 8 and 7
			// spaces, space5 nine and space6 eleven; space6 also indents every continuation line
			// of a wrapped value.
			String space11="  ";String space12=" "; 
			String space21="    ";String space22="   ";
			String space31="      ";String space32="     ";
			String space41="        ";String space42="       ";
			String space5="         ";
			space="";
			String space6="           ";
			int spaceStr=0;
			String str45,str23,str34,str12;
	    	Log.w("ComShell", "In printTicket 00");

			for( Vector v : content ){
				for(int i = 0 ;  i < v.size(); i++ ){
					Map.Entry<String, Object> entry;
					hashMapSub = (HashMap<String, Object>)v.get(i);
					for (Iterator<Map.Entry<String, Object>> it = hashMapSub.entrySet().iterator(); it.hasNext();) {
						entry = it.next();
						// Every entry starts with printSpace(2) before its key is sent.
						printSpace(2);
						str = entry.getKey();
						if( str == null ){
							str = "" ;
						}
						spaceStr=0;
						// spaceStr is how far the key falls short of six characters; keys of six
						// or more get 0 and no gap.
						if (str.length()<6) {
							spaceStr=6-str.length();
						}
						Log.w("ComShell", "spaceNum is: "+spaceStr);
						// For short keys the last character is checked, and a key ending in ':'
						// gets the wider gap. Example: 'Name:' has length 5, spaceStr 1, index 4
						// is ':', so space11 (two spaces); 'Amt' has spaceStr 3 and index 2 is
						// 't', so space32 (five spaces). An empty key gets spaceStr 6 and space6.
						if (spaceStr==1) {
							str45=str.substring(4, 5);
							Log.w("ComShell", "str45 is: "+str45);
							if (str45.equalsIgnoreCase(":")) {
								Log.w("ComShell", "space = space11;");
								space=space11;
							}else {
								Log.w("ComShell", "space = space12;");
								space=space12;
							}
						}else if (spaceStr==2) {
							str34=str.substring(3, 4);
							Log.w("ComShell", "str34 is: "+str34);
							if (str34.equalsIgnoreCase(":")) {
								Log.w("ComShell", "space = space21;");
								space=space21;
							}else {
								Log.w("ComShell", "space = space22;");
								space=space22;
							}
						}else if (spaceStr==3) {
							str23=str.substring(2, 3);
							Log.w("ComShell", "str23 is: "+str23);
							if (str23.equalsIgnoreCase(":")) {
								Log.w("ComShell", "space = space31;");
								space=space31;
							}else {
								Log.w("ComShell", "space = space32;");
								space=space32;
							}
						}else if (spaceStr==4) {
							str12=str.substring(1, 2);
							Log.w("ComShell", "str12 is: "+str12);
							if (str12.equalsIgnoreCase(":")) {
								Log.w("ComShell", "space = space41;");
								space=space41;
							}else {
								Log.w("ComShell", "space = space42;");
								space=space42;
							}
						}else if (spaceStr==5) {
							space=space5;
						}else if (spaceStr==0) {
							space="";
						}else if (spaceStr==6) {
							space=space6;
						}
						// The cast needs a String value; a null value becomes empty, takes the
						// under-20 path and prints the key alone.
						strStr = (String) entry.getValue();
						if( strStr == null ){
							strStr = "";
						}
						String strSubTmp = strStr;
						String sub = "";
						int startIndex=0;
						int endIndex=0;
						// Line spacing is resent before every entry, 0x0a here and 0x01 in the
						// nPageType 1 layout.
						setLineDist(0x0a);
			    		Log.w("ComShell", "print str is: "+str+space+strStr);


							// Wrapping by value length: under 20 characters prints on one line, 20
							// to 36 on two, 37 to 54 on three, and 55 or more on four, or on five when
							// more than 18 characters are left after the third line. The last line
							// holds the rest of the value, however long.
							if (strStr.length()<20) {//长度小于20
								Log.w("ComShell", "itemContent.length()<19");
								mBTService.PrintCharacters(str+space+strStr);
							}else if (strStr.length()>19&&strStr.length()<37) {//37
								Log.w("ComShell", "itemContent.length()<37");

								startIndex=0;
								endIndex=18;
								sub = strSubTmp.substring(startIndex, endIndex);
								
								// TongJiHanZiLen counts characters in the 18-character window that
								// are not ASCII letters, digits or spaces, and the chunk is cut
								// shorter by that count. Example: a 25-character value whose first
								// 18 characters hold 4 such characters prints 14 on the first line
								// and the other 11, after printSpace(2) and space6, on the second.
								int hzLen=TongJiHanZiLen(sub);
								mBTService.PrintCharacters(str+space+strSubTmp.substring(startIndex,endIndex-hzLen));
								changeLine();
								
								printSpace(2);
								mBTService.PrintCharacters(space6+strSubTmp.substring(endIndex-hzLen, strStr.length()));
								
							}else if (strStr.length()>36&&strStr.length()<55) {//55
								Log.w("ComShell", "itemContent.length()<55");
								
								// In this branch and the next a second printSpace(2) is sent
								// before the first chunk, on top of the one sent for every entry.
								printSpace(2);
								
								startIndex=0;
								endIndex=18;
								sub = strSubTmp.substring(startIndex, endIndex);
								
								int hzLen=TongJiHanZiLen(sub);
								mBTService.PrintCharacters(str+space+strSubTmp.substring(startIndex,endIndex-hzLen));
								changeLine();
								
								printSpace(2);
								
								// Each window starts where the previous printed chunk ended, so no
								// character is skipped or repeated; windows stay 18 wide and only
								// the printed part shrinks.
								startIndex=endIndex-hzLen;
								endIndex=36-hzLen;
								sub=strSubTmp.substring(startIndex, endIndex);
								
								int hzLena=TongJiHanZiLen(sub);
								mBTService.PrintCharacters(space6+strSubTmp.substring(startIndex,endIndex-hzLena));
								changeLine();
								
								printSpace(2);
								
								mBTService.PrintCharacters(space6+strSubTmp.substring(endIndex-hzLena, strStr.length()));
								
							}else if (strStr.length()>54) {
								Log.w("ComShell", "itemContent.length()<72");

								printSpace(2);
								
								startIndex=0;
								endIndex=18;
								sub = strSubTmp.substring(startIndex, endIndex);
								int hzLen=TongJiHanZiLen(sub);
								mBTService.PrintCharacters(str+space+strSubTmp.substring(startIndex,endIndex-hzLen));
								changeLine();
								
								printSpace(2);
								
								startIndex=endIndex-hzLen;
								endIndex=36-hzLen;
								sub=strSubTmp.substring(startIndex, endIndex);
								
								int hzLena=TongJiHanZiLen(sub);
								mBTService.PrintCharacters(space6+strSubTmp.substring(startIndex,endIndex-hzLena));
								changeLine();
								
								printSpace(2);
								
								startIndex=endIndex-hzLena;
								// The end index subtracts every earlier cut so the window is still
								// 18 long. Example: with hzLen 2 and hzLena 3 the third window
								// covers indices 31 to 49.
								endIndex=54-hzLen-hzLena;
								sub=strSubTmp.substring(startIndex, endIndex);
								
								int hzLenb=TongJiHanZiLen(sub);
								mBTService.PrintCharacters(space6+strSubTmp.substring(startIndex,endIndex-hzLenb));	
								changeLine();
								
								printSpace(2);
								
								startIndex=endIndex-hzLenb;
								endIndex=72-hzLen-hzLena-hzLenb;
								// A fourth chunk is printed only when its window ends before the
								// value does; otherwise startIndex keeps the third chunk's end and
								// the final line prints everything from there.
								if (endIndex<strStr.length()) {
									sub=strSubTmp.substring(startIndex, endIndex);
									
									int hzLenc=TongJiHanZiLen(sub);
									mBTService.PrintCharacters(space6+strSubTmp.substring(startIndex,endIndex-hzLenc));
									changeLine();
									
									printSpace(2);
									startIndex=endIndex-hzLenc;
								}
								
								mBTService.PrintCharacters(space6+strSubTmp.substring(startIndex, strStr.length()));
							}
				
						changeLine();
					}
				}
			}
			Log.w("ComShell", "In printTicket 11");

			enterPress();
			changeLine();
			
			enterPress();
			changeLine();
			
			// The ticket ends with two CR/LF pairs and printLine(3); the nPageType 1 layout ends
			// with printLine(2).
			printLine(3);

		}else if(nPageType == 1&&DeFault==1) {
			Log.w("hello", "print----针式打印机");
			String space ;
			String space05="  ";
			String space10="   ";
			String space15="    ";
			String space20="     ";
			String space25="      ";
			String space30="       ";
			String space35="        ";
			String space40="         ";
			String space45="          ";
			String space50="           ";
			String space55="            ";
			String space60="             ";
			String space65="              ";
			String space70="               ";

			if(mBTService == null){
				return false;
			}	
						
			if(getBTServiceStatus() == false){
				return false;
			}
			setFontSize(0x03);
			setCharDist(2);
			// Only this layout sets a left margin, sending 0x02 through setLineLeft.
			setLineLeft(0x02);
			
			space="";
			// These pads are one space longer than in the nPageType 0 layout, so titles of 1 to 14
			// characters reach 16, e.g. 14 characters plus space05's two spaces; a 15-character
			// title still gets none.
			int blen=strTitle.length();
			if(blen==1)space=space70;
			else if(blen==2)space=space65;
			else if(blen==3)space=space60;
			else if(blen==4)space=space55;
			else if(blen==5)space=space50;
			else if(blen==6)space=space45;
			else if(blen==7)space=space40;
			else if(blen==8)space=space35;
			else if(blen==9)space=space30;
			else if(blen==10)space=space25;
			else if(blen==11)space=space20;
			else if(blen==12)space=space15;
			else if(blen==13)space=space10;
			else if(blen==14)space=space05;
			else if(blen==15)space="";
			mBTService.PrintCharacters(space+strTitle);
			enterPress();
			changeLine();		
			
			enterPress();
			changeLine();
			
			HashMap<String,Object> hashMapSub = null ;
			String str = "  ";String strStr = "";
			// All gap strings here are empty, so the key sits directly against its value and
			// wrapped lines get no space6 indent; the gap choice below still runs but always
			// yields an empty string.
			String space11="";String space12=""; 
			String space21="";String space22="";
			String space31="";String space32="";
			String space41="";String space42="";
			String space5="";
			space="";
			String space6="";
			int spaceStr=0;
			String str45,str23,str34,str12;
	    	Log.w("ComShell", "In printTicket 00");

			for( Vector v : content ){
				for(int i = 0 ;  i < v.size(); i++ ){
					Map.Entry<String, Object> entry;
					hashMapSub = (HashMap<String, Object>)v.get(i);
					for (Iterator<Map.Entry<String, Object>> it = hashMapSub.entrySet().iterator(); it.hasNext();) {
						entry = it.next();
						printSpace(2);
						str = entry.getKey();
						if( str == null ){
							str = "" ;
						}
						spaceStr=0;
						if (str.length()<6) {
							spaceStr=6-str.length();
						}
				
						Log.w("ComShell", "spaceNum is: "+spaceStr);
						if (spaceStr==1) {
							str45=str.substring(4, 5);
							Log.w("ComShell", "str45 is: "+str45);
							if (str45.equalsIgnoreCase(":")) {
								Log.w("ComShell", "space = space11;");
								space=space11;
							}else {
								Log.w("ComShell", "space = space12;");
								space=space12;
							}
						}else if (spaceStr==2) {
							str34=str.substring(3, 4);
							Log.w("ComShell", "str34 is: "+str34);
							if (str34.equalsIgnoreCase(":")) {
								Log.w("ComShell", "space = space21;");
								space=space21;
							}else {
								Log.w("ComShell", "space = space22;");
								space=space22;
							}
						}else if (spaceStr==3) {
							str23=str.substring(2, 3);
							Log.w("ComShell", "str23 is: "+str23);
							if (str23.equalsIgnoreCase(":")) {
								Log.w("ComShell", "space = space31;");
								space=space31;
							}else {
								Log.w("ComShell", "space = space32;");
								space=space32;
							}
						}else if (spaceStr==4) {
							str12=str.substring(1, 2);
							Log.w("ComShell", "str12 is: "+str12);
							if (str12.equalsIgnoreCase(":")) {
								Log.w("ComShell", "space = space41;");
								space=space41;
							}else {
								Log.w("ComShell", "space = space42;");
								space=space42;
							}
						}else if (spaceStr==5) {
							space=space5;
						}else if (spaceStr==0) {
							space="";
						}else if (spaceStr==6) {
							space=space6;
						}
						strStr = (String) entry.getValue();
						if( strStr == null ){
							strStr = "";
						}
						String strSubTmp = strStr;
						String sub = "";
						int startIndex=0;
						int endIndex=0;
						setLineDist(0x01);
			    		Log.w("ComShell", "print str is: "+str+space+strStr);
							if (strStr.length()<20) {//长度小于20
								int hzLen=TongJiHanZiLen(strSubTmp);
								Log.w("ComShell", "hzLen:"+hzLen);
								Log.w("ComShell", "itemContent.length()<19");
								//如果是纯数字19位
								if (isNumeric(strStr)&&strStr.length()==19) {
									mBTService.PrintCharacters(str+" "+strSubTmp);
								}else {
									hzLen=TongJiHanZiLen(strSubTmp);
									// Only a 19-character value that is not all digits reaches
									// this split, since the outer test keeps the length under 20.
									if (strStr.length()>18) {
										startIndex=0;
										endIndex=18;
										sub = strSubTmp.substring(startIndex, endIndex);
										hzLen=TongJiHanZiLen(sub);
										mBTService.PrintCharacters(str+space+strSubTmp.substring(startIndex,endIndex-hzLen));
										int icount=0;
										Log.w("ComShell", "itemName:"+str.length());
										int hzLenName=TongJiHanZiLen(str);
										// icount indents the continuation under the value: each
										// key character that is not an ASCII letter, digit or
										// space counts twice, the rest once, plus 4. Example: key
										// 'Card:' has one such character, giving (5-1)+2+4 = 10.
										icount=((str.length()-hzLenName)+hzLenName*2)+4;
										Log.w("ComShell", "itemName:"+icount);
										changeLine();
										printSpace(icount);
										mBTService.PrintCharacters(space+strSubTmp.substring(endIndex-hzLen, strStr.length()));
									}else {
										mBTService.PrintCharacters(str+space+strSubTmp);
									}	
								}
							}else if (strStr.length()>19&&strStr.length()<37) {//37
								Log.w("ComShell", "itemContent.length()<37");
								startIndex=0;
								endIndex=18;
								sub = strSubTmp.substring(startIndex, endIndex);
								int hzLen=TongJiHanZiLen(sub);
								mBTService.PrintCharacters(str+space+strSubTmp.substring(startIndex,endIndex-hzLen));
								changeLine();
								printSpace(2);
								mBTService.PrintCharacters(space6+strSubTmp.substring(endIndex-hzLen, strStr.length()));
								
							}else if (strStr.length()>36&&strStr.length()<55) {//55
								Log.w("ComShell", "itemContent.length()<55");
								startIndex=0;
								endIndex=18;
								sub = strSubTmp.substring(startIndex, endIndex);
								
								int hzLen=TongJiHanZiLen(sub);
								mBTService.PrintCharacters(str+space+strSubTmp.substring(startIndex,endIndex-hzLen));
								changeLine();
								
								printSpace(2);
								
								startIndex=endIndex-hzLen;
								endIndex=36-hzLen;
								sub=strSubTmp.substring(startIndex, endIndex);
								
								int hzLena=TongJiHanZiLen(sub);
								mBTService.PrintCharacters(space6+strSubTmp.substring(startIndex,endIndex-hzLena));
								changeLine();
								
								printSpace(2);
								
								mBTService.PrintCharacters(space6+strSubTmp.substring(endIndex-hzLena, strStr.length()));
								
							}else if (strStr.length()>54) {
								Log.w("ComShell", "itemContent.length()<72");
								startIndex=0;
								endIndex=18;
								sub = strSubTmp.substring(startIndex, endIndex);
								int hzLen=TongJiHanZiLen(sub);
								mBTService.PrintCharacters(str+space+strSubTmp.substring(startIndex,endIndex-hzLen));
								changeLine();
								
								printSpace(2);
								
								startIndex=endIndex-hzLen;
								endIndex=36-hzLen;
								sub=strSubTmp.substring(startIndex, endIndex);
								
								int hzLena=TongJiHanZiLen(sub);
								mBTService.PrintCharacters(space6+strSubTmp.substring(startIndex,endIndex-hzLena));
								changeLine();
								
								printSpace(2);
								
								startIndex=endIndex-hzLena;
								endIndex=54-hzLen-hzLena;
								sub=strSubTmp.substring(startIndex, endIndex);
								
								int hzLenb=TongJiHanZiLen(sub);
								mBTService.PrintCharacters(space6+strSubTmp.substring(startIndex,endIndex-hzLenb));	
								changeLine();
								
								printSpace(2);
								
								startIndex=endIndex-hzLenb;
								endIndex=72-hzLen-hzLena-hzLenb;
								if (endIndex<strStr.length()) {
									sub=strSubTmp.substring(startIndex, endIndex);
									
									int hzLenc=TongJiHanZiLen(sub);
									mBTService.PrintCharacters(space6+strSubTmp.substring(startIndex,endIndex-hzLenc));
									changeLine();
									
									printSpace(2);
									startIndex=endIndex-hzLenc;
								}
								
								mBTService.PrintCharacters(space6+strSubTmp.substring(startIndex, strStr.length()));
							}
				
						changeLine();
					}
				}
			}
			Log.w("ComShell", "In printTicket 11");

			enterPress();
			changeLine();
			
			enterPress();
			changeLine();
			
			printLine(2);
		}else if (nPageType == 1&&DeFault==2) {//sprt打印机
			// This layout writes only through mPrinter and sends none of the mBTService control
			// bytes; each entry becomes one sprtPrintText call with no wrapping.
			Log.w(TAG, "sprt-->printTickt");
			Log.w("hello", "printSPRT----针式打印机");
			String space ;
			String space05="  ";
			String space10="   ";
			String space15="    ";
			String space20="     ";
			String space25="      ";
			String space30="       ";
			String space35="        ";
			String space40="         ";
			String space45="          ";
			String space50="           ";
			String space55="            ";
			String space60="             ";
			String space65="              ";
			String space70="               ";

			if(mPrinter == null){
				return false;
			}							
			// The flag is shared with the ACL receiver, so any ACL disconnect broadcast makes this
			// return false even while mPrinter is open.
			if(getBTServiceStatus() == false){
				return false;
			}		
			//辨别字符长度
			space="";
			int blen=strTitle.length();
			if(blen==1)space=space70;
			else if(blen==2)space=space65;
			else if(blen==3)space=space60;
			else if(blen==4)space=space55;
			else if(blen==5)space=space50;
			else if(blen==6)space=space45;
			else if(blen==7)space=space40;
			else if(blen==8)space=space35;
			else if(blen==9)space=space30;
			else if(blen==10)space=space25;
			else if(blen==11)space=space20;
			else if(blen==12)space=space15;
			else if(blen==13)space=space10;
			else if(blen==14)space=space05;
			else if(blen==15)space="";			
			// setLeftMargin(2, 0) is sent once before the title; no font or spacing commands are
			// sent in this layout.
			mPrinter.setLeftMargin(2, 0);

			sprtPrintText(space+strTitle, mPrinter);
			newLine();
			
			//数据打印
			HashMap<String,Object> hashMapSub = null ;
			String str = "  ";String strStr = "";
			String space11="";String space12=""; 
			String space21="";String space22="";
			String space31="";String space32="";
			String space41="";String space42="";
			String space5="";
			space="";
			String space6="";
			int spaceStr=0;
			String str45,str23,str34,str12;
	    	Log.w("ComShell", "In printTicket 00");

			for( Vector v : content ){
				for(int i = 0 ;  i < v.size(); i++ ){
					Map.Entry<String, Object> entry;
					hashMapSub = (HashMap<String, Object>)v.get(i);
					for (Iterator<Map.Entry<String, Object>> it = hashMapSub.entrySet().iterator(); it.hasNext();) {
						entry = it.next();
						str = entry.getKey();
						if( str == null ){
							str = "" ;
						}
						spaceStr=0;
						if (str.length()<6) {
							spaceStr=6-str.length();
						}
				
						Log.w("ComShell", "spaceNum is: "+spaceStr);
						if (spaceStr==1) {
							str45=str.substring(4, 5);
							Log.w("ComShell", "str45 is: "+str45);
							if (str45.equalsIgnoreCase(":")) {
								Log.w("ComShell", "space = space11;");
								space=space11;
							}else {
								Log.w("ComShell", "space = space12;");
								space=space12;
							}
						}else if (spaceStr==2) {
							str34=str.substring(3, 4);
							Log.w("ComShell", "str34 is: "+str34);
							if (str34.equalsIgnoreCase(":")) {
								Log.w("ComShell", "space = space21;");
								space=space21;
							}else {
								Log.w("ComShell", "space = space22;");
								space=space22;
							}
						}else if (spaceStr==3) {
							str23=str.substring(2, 3);
							Log.w("ComShell", "str23 is: "+str23);
							if (str23.equalsIgnoreCase(":")) {
								Log.w("ComShell", "space = space31;");
								space=space31;
							}else {
								Log.w("ComShell", "space = space32;");
								space=space32;
							}
						}else if (spaceStr==4) {
							str12=str.substring(1, 2);
							Log.w("ComShell", "str12 is: "+str12);
							if (str12.equalsIgnoreCase(":")) {
								Log.w("ComShell", "space = space41;");
								space=space41;
							}else {
								Log.w("ComShell", "space = space42;");
								space=space42;
							}
						}else if (spaceStr==5) {
							space=space5;
						}else if (spaceStr==0) {
							space="";
						}else if (spaceStr==6) {
							space=space6;
						}
						strStr = (String) entry.getValue();
						if( strStr == null ){
							strStr = "";
						}
			    		Log.w("ComShell", "print str is: "+str+space+strStr);
			    		// Key and value go out together, so a long value is not split here;
			    		// sprtPrintText re-inits the printer before the text and ends with
			    		// setPrinter(3).
			    		sprtPrintText(str+space+strStr, mPrinter);
						}
				}
			}
			Log.w("ComShell", "In printTicket 11");
			newLine();
			newLine();
			newLine();
		}else {
			return false;
		}
		return true;
	}
	/**
	 * 换行
	 */
	private void changeLine(){
		// Writes one 0x0a byte; mBTService must be non-null, which printTicket checks before
		// calling any of these helpers.
		byte[]  bt = new byte[1] ;
		bt[0] = 0x0a ;
		mBTService.write(bt);
	}
	/**
	 * 回车
	 */
	private void enterPress(){
		// Writes one 0x0d byte; printTicket always pairs it with changeLine after titles and at
		// the end of a ticket.
		byte[]  bt = new byte[1] ;
		bt[0] = 0x0d ;
		mBTService.write(bt);
	}
	/**
	 * 字体大小
	 * @param nSize
	 */
	private void setFontSize( int nSize ){		
		// Sends 0x1b, '8', then nSize reduced to its low 8 bits by the byte cast.
		byte[]  bt = new byte[3] ;
		bt[0] = 0x1b ;
		bt[1] = '8' ;
		bt[2] = (byte ) nSize  ;
		mBTService.write(bt);
	}
	/**
	 * 字符距离
	 * @param n
	 */
	private void setCharDist( int n ){
		// Values below 1 send nothing; the byte cast keeps only the low 8 bits of n. setLineDist
		// and setLineLeft follow the same rule.
		if( n < 1 ){
			return ;
		}
		byte[] bt = new byte[3] ;
		//编码发送 27 32 n
		bt[0] = 0x1b ;
		bt[1] = 0x20 ;
		bt[2] = (byte) n ;
		mBTService.write(bt);
	}
	/**
	 * 行间距
	 * @param n
	 */
	private void setLineDist( int n){
		if( n < 1 ){
			return ;
		}
		byte[] bt = new byte[3] ;
		//编码发送 27 49 n
		bt[0] = 0x1b ;
		bt[1] = 0x31 ;
		bt[2] = (byte) n ;
		mBTService.write(bt);
	}
	/**
	 * 左边距
	 * @param n
	 */
	private void setLineLeft( int n){
		if( n < 1 ){
			return ;
		}
		byte[] bt = new byte[3] ;
		//编码发送 27 108 n
		bt[0] = 0x1b ;
		bt[1] = 0x6c ;
		bt[2] = (byte) n ;
		mBTService.write(bt);
	}
	/**
	 * 打印空格
	 * @param n
	 */
	private void printSpace( int n ){
		if( n < 1 ){
			return ;
		}
		// Shares the 0x1b 0x66 prefix with printLine; the third byte is 0x00 here and 0x01 there,
		// and the fourth carries n.
		byte[]  bt = new byte[4];			
		bt[0] = 0x1b ;
		bt[1] = 0x66 ;
		bt[2] = 0x00 ; 
		bt[3] = (byte) n ;
		mBTService.write(bt);
	}
	/**
	 * 打印的空行
	 * @param n
	 */
	private void printLine( int n ){
		if( n < 1 ){
			return ;
		}
		byte[]  bt = new byte[4];			
		bt[0] = 0x1b ;
		bt[1] = 0x66 ;
		bt[2] = 0x01 ; 
		bt[3] = (byte) n ;
		mBTService.write(bt);
	}
	

	/**
	 * 判断是否为数字
	 * @param str
	 * @return
	 */
	public static boolean isNumeric(String str){
	   // Scans from the last character toward the first and returns false at the first one
	   // Character.isDigit rejects; isDigit accepts any Unicode decimal digit, not only ASCII. An
	   // empty string returns true at once, and a null argument throws.
	   int i = str.length();
	    do
	    {
	      if (--i < 0){
	        return true;
	      }
	    }while (Character.isDigit(str.charAt(i)));
	    return false;
	  }
	
	
	//统计非数字、字母、空格字符的个数
	private int TongJiHanZiLen(String str){
		// Only the count of other characters is returned; spaces (32), ASCII digits 48 to 57 and
		// ASCII letters are tallied but discarded. Example: 'AB 12卡号:' returns 3.
		int num,space,letter,other;
		num=space=letter=other=0;
		for(int x=0; x < str.length(); x++){
			int ch = str.charAt(x);
			if(ch==32)  space++;
			else if ((ch>=48) && (ch<=57)) num++;
			else if (((ch>=65) && (ch<=90)) || ((ch>=97) && (ch<=122))) letter++;
			else other++;
		}
		return other;
	}
	/**
	 * //进行BT打印机连接的最终的连接
	 */
	public boolean openConnectionToBTPriner(){
		// Needs both mBTService and mDevice, which createDefaultConnect sets. When the service is
		// not open it calls OpenDevice and returns false without connecting, so a later call is
		// needed to connect. An existing connection is reused; otherwise the link is dropped and
		// reconnected, and the result is the state read right after connect returns.
		Log.w("ComShell", "on openConnectionToBTPriner 00");
		if( mBTService == null || mDevice == null ){
			Log.w("ComShell", "on openConnectionToBTPriner 99");
			return false;
		}
		if( mBTService.IsOpen() == false ){
			Log.w("ComShell", "on openConnectionToBTPriner 11");
			mBTService.OpenDevice();
			bBTServiceStatus = false;
			return false;
		}	
		
		//判断当前是否已经连接上了. 更新当前的状态.
		if( mBTService.getState() == BlueToothService.STATE_CONNECTED ){
			Log.w("ComShell", "on openConnectionToBTPriner 22");
			bBTServiceStatus = true ;
			return true;
		}
		//进行连接
		mBTService.DisConnected();
		Log.w("ComShell", "on openConnectionToBTPriner 33");
		mBTService.connect(mDevice);
		
		bBTServiceStatus = mBTService.getState() == BlueToothService.STATE_CONNECTED; 
		return bBTServiceStatus;
	}
	
	public boolean getBTServiceStatus(){
		return bBTServiceStatus;
	}
	/**
	 * 注册蓝牙设备连接与断开广播
	 */	
	private BroadcastReceiver connectDevices = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent) {
			// No device check is made, so an ACL connect or disconnect of any remote device sets
			// or clears bBTServiceStatus, whichever back end is in use.
			String action = intent.getAction();
			if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
				Log.w(TAG, "ACTION_ACL_CONNECTED");
				bBTServiceStatus = true;
			} else if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
				Log.w(TAG, "ACTION_ACL_DISCONNECTED");
				bBTServiceStatus = false;
			}
		}
	};
	
	
	private BluetoothAdapter mAdapter;
	/**
	 * Set from the constructor's handler by createDefaultConnect and passed on to
	 * BlueToothService.
	 */
	public Handler handler =  null ;
	private Context mcontext;
    /**
     * 检测5MH打印机
     * @param ctx
     * @param DeviceName
     * @param handler
     * @return
     */
	private boolean createDefaultConnect(Context ctx,String DeviceName, Handler handler){
		
		// Names shorter than three characters are rejected before the adapter is touched.
		// mBTService is created and started before the bonded list is read, so it stays non-null
		// even when this method then returns false, and Destroy disconnects it. Only the first
		// device the bonded set's iterator yields is compared, by case-insensitive substring match
		// of trimmed names; any exception gives false.
		try {
			this.handler = handler ;
			mcontext = ctx;
			
			if (DeviceName.length() < 3) {
				bBTServiceStatus = false ;
				return false;
			}
			
			mAdapter = BluetoothAdapter.getDefaultAdapter();
			//判断蓝牙适配器是否存在
			if( mAdapter == null ){ 
				Log.w("ComShell", "mAdapter is null");
				bBTServiceStatus = false ;
				return false;
			}
			
			if ( mAdapter.isEnabled() == false ) {
				Log.w("ComShell", "mAdapter.isEnabled is false");
				bBTServiceStatus = false ;
				return false;
			}
			
			mBTService = new BlueToothService(mcontext, handler);
			mBTService.start();
			
			//第四步,取第一个已配对的 BT
			Set<BluetoothDevice> devices = mAdapter.getBondedDevices();
			
			// An empty bonded set returns false without touching bBTServiceStatus.
			if (devices.size() <= 0) {
				return false;
			}else{
				Iterator<BluetoothDevice> it = devices.iterator();
				BluetoothDevice device = null;
				device = it.next();
				String str = device.getName().trim();
				
				if ( str.toLowerCase().trim().contains(DeviceName.toLowerCase().trim())) {
					Log.w("ComShell", "PrinterShell device.getName() is:"+ device.getName());
					
					mDevice = device;
					//休眠1秒保证执行
                   try {
                   	// The one-second pause runs on the calling thread, so the constructor blocks
                   	// at least that long whenever the first bonded device matches.
                   	Thread.sleep(1000);
				   } catch (InterruptedException e) {
					
					e.printStackTrace();
				   }
					//第五步进行连接
					bBTServiceStatus = openConnectionToBTPriner();		
					return bBTServiceStatus;
				}else{
					Log.w("PrintShell", "传入参数错误");
					return false;
				}	
			}
		} catch (Exception e) {
			
			return false;
		}
		
	}
	
	/**
	 * 检测SPRT打印机
	 * @param ctx
	 * @param DeviceName
	 * @param handler
	 * @return
	 */
	private boolean createSPRTConnect(Context ctx,String DeviceName, Handler handler){
		// The local mAdapter hides the field of the same name, which keeps whatever
		// createDefaultConnect stored. Each matching device gets a fresh PrinterInstance built
		// from its address via getRemoteDevice, then openConnection; a match that fails to connect
		// leaves mPrinter holding that instance. Exceptions are printed and give false.
		try {
				Log.w(TAG, "sprt开始---------------");
			    //第二步设置变量   
				BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter();
				//第三步判断蓝牙适配器是否存在          
				if( mAdapter == null ){       
					Log.w(TAG, "mAdapter is null");       
					bBTServiceStatus = false ;       
					return false;      
				}      
				if ( mAdapter.isEnabled() == false ) {       
					Log.w("ComShell", "mAdapter.isEnabled is false");       
					bBTServiceStatus = false ;       
					return false;      
				}      
				//第四步遍历已配对的 BT      
			    Set<BluetoothDevice> devices = mAdapter.getBondedDevices();      
			
				BluetoothDevice device;      
				if (devices.size() > 0) {       
					Iterator<BluetoothDevice> it = devices.iterator();       
					
					// Every bonded device is inspected until one whose name matches connects.
					// deviceName and macName keep the values of the last device inspected.
					while (it.hasNext()) {        
						device = it.next();        
						deviceName = device.getName().trim();        		
						macName=device.getAddress().trim();
		
						if (deviceName.toLowerCase().trim().contains(DeviceName.toLowerCase().trim())) {   
							Log.e(TAG, "名字是："+deviceName+"---"+"macName:"+macName);
							mAdapter = BluetoothAdapter.getDefaultAdapter();
							mDevice=mAdapter.getRemoteDevice(macName);
							mPrinter = new PrinterInstance(ctx, mDevice,handler);
							mPrinter.openConnection();
						}else{
							// A non-matching device clears the flag and skips the connection check
							// below, so that check runs only after a match.
							bBTServiceStatus = false;
							continue;
						}
						if(mPrinter != null && mPrinter.isConnected()){
							bBTServiceStatus = true ;
							return true;					
						}
					}
				}		
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	//sprt打印机打印文本内容
	private static void sprtPrintText(String content, PrinterInstance mPrinter){
		// Static and takes the printer as an argument; each call runs init, printText and
		// setPrinter(3) in that order.
		mPrinter.init();
		mPrinter.printText(content);
		mPrinter.setPrinter(3);
	}
	
	/**
	 * Issues the same setPrinter(3) call that ends sprtPrintText, and needs mPrinter non-null.
	 */
	private void newLine(){
		mPrinter.setPrinter(3);
	}
}
