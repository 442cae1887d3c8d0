/*
 * Holds the serial ports of a card reader and a fingerprint device, chosen by a model number: 1
 * uses only the card port, 2 only the fingerprint port, 3 both. The constructors store each port's
 * path and baud, and openCom opens the ports the model needs. oneCommand passes a request to the
 * chosen port's oneCommand. closeSerialPort releases both ports so a later openCom opens them
 * again.
 */
package com.brilavex.peripheral;

import com.brilavex.serialport.SerialPort;
import com.brilavex.tool.Log;

import java.io.File;
import java.io.IOException;
import java.security.InvalidParameterException;

public class Application extends android.app.Application {
	private static final String TAG = "Application";
	public Application (int model, String path, int baud, String fPath, int fBaud) {
		mModel = model;
		mPath = path;
		mBaud = baud;
		mFpPath = fPath;
		mFpBaud = fBaud;
	}
	
	/**
	 * This form leaves the fingerprint path unset and its baud at -1, so it suits model 1.
	 */
	public Application (int model, String path, int baud) {
		mModel = model;
		mPath = path;
		mBaud = baud;
	}
	
	public Application()
	{
		Log.w(TAG,"Application");
	}

	public int mModel = 0;
	private SerialPort mSerialPort = null;
	String mPath;
	/**
	 * -1 marks an unset baud; both open methods throw InvalidParameterException on it or on an
	 * empty path.
	 */
	int mBaud = -1;
	
	public SerialPort mFpSerialPort = null;
	String mFpPath;
	int mFpBaud = -1;
	
	public  SerialPort getSerialPort() {
		return mSerialPort;
	}

	private int openReadCardCom() throws SecurityException, IOException, InvalidParameterException
	{
		// An already open port is reused, so repeated calls do not reopen it.
		if (mSerialPort == null) {
			/* Check parameters */
			if ((mPath.length() == 0) || (mBaud == -1)) {
				throw new InvalidParameterException();
			}

			/* Open the serial port */
			try
			{
				Log.w(TAG, "身份证读卡串口" + mPath + "波特率" +mBaud);
				mSerialPort = new SerialPort(new File(mPath), mBaud, 0);
			} catch (SecurityException ex)
			{
				Log.w(TAG, "串口打开异常SecurityException");
				return -2;
			} catch ( IOException ex )
			{
				Log.w(TAG, "串口打开异常IOException");
				return -3;
			}
		}

		// Success is 1 here but 0 in openFingerprintCom. Failures are -2 for a SecurityException
		// and -3 for an IOException.
		return 1;
	}
	
	public int openCom() throws SecurityException, IOException, InvalidParameterException
	{
		if (mModel == 1) {
			Log.w(TAG, "读卡串口");
			return openReadCardCom();
		} else if (mModel == 2) {
			return openFingerprintCom();
		} else if (mModel == 3) {
			int back = openReadCardCom();
			int fpBack = openFingerprintCom();
			// Both ports are tried even if the first fails. A negative card result wins; otherwise
			// the fingerprint result is returned, so full success in model 3 gives 0, not 1.
			return back < 0 ? back : fpBack;
		}
		// Any other model opens nothing and returns 0.
		return 0;
	}
	
	public int openFingerprintCom() throws SecurityException, IOException, InvalidParameterException {
		if (mFpSerialPort == null) {
			/* Check parameters */
			if ((mFpPath.length() == 0) || (mFpBaud == -1)) {
				throw new InvalidParameterException();
			}
			/* Open the serial port */
			try
			{
				Log.w(TAG, "指纹串口" + mFpPath + "波特率" +mFpBaud);
				mFpSerialPort = new SerialPort(new File(mFpPath), mFpBaud, 0);
			} catch (SecurityException ex)
			{
				Log.w(TAG, "串口打开异常SecurityException");
				return -2;
			} catch ( IOException ex )
			{
				Log.w(TAG, "串口打开异常IOException");
				return -3;
			}
		}
		return 0;
	}
	
	/**
	 * Each field is nulled so that openCom opens that port anew.
	 */
	public void closeSerialPort() {
		if (mSerialPort != null)
		{
			mSerialPort.close();
			mSerialPort = null;
		}
		if (mFpSerialPort != null) {
			mFpSerialPort.close();
			mFpSerialPort = null;
		}
	}
	
	public int powerOn() {
		int back = SerialPort.PowerOn();
		Log.w(TAG,"powerOn = "+back);
		return back;
	}

	public int powerOff() {
		int back = SerialPort.PowerOff();
		Log.w(TAG,"powerOff = "+back);
		return back;
	}
	
	/**
	 * The wait time is narrowed to int. In model 3, bId2 picks the card port when true and the
	 * fingerprint port when false. An unknown model sends nothing and returns 0.
	 */
	public int oneCommand( byte []sendBuff, int slen, byte []recvBuff,int rlen, long wtime, boolean bId2) throws IOException, InterruptedException {
		int back = 0;
		if (mModel == 1) {
			back = mSerialPort.oneCommand(sendBuff,slen, recvBuff, rlen,(int)wtime);
		} else if (mModel == 2) {
			back = mFpSerialPort.oneCommand(sendBuff,slen, recvBuff, rlen,(int)wtime);
		} else if (mModel == 3) {
			if (bId2) {
				back = mSerialPort.oneCommand(sendBuff,slen, recvBuff, rlen,(int)wtime);
			} else {
				back = mFpSerialPort.oneCommand(sendBuff,slen, recvBuff, rlen,(int)wtime);
			}
		}
		return back;
	}
}
