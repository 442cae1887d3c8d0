/*
 * Connects to a Bluetooth device over an RFCOMM socket and offers polling reads and plain writes
 * on it. The socket and its streams are static and shared by every instance, while the connection
 * state and the ReadWriteThread helper belong to each instance. Creating the helper marks the
 * state connected. Each public read or write takes the helper under the instance lock and returns
 * early unless connected. A stream error calls CloseRes, which resets the state so later calls
 * return early.
 */
package com.brilavex.peripheral;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.brilavex.tool.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.UUID;

public class Communication {
	private static final String TAG = "ComShell";
	private static final boolean D = true;
	public static boolean bErrorProcess = false; // 是否发生错误
	private static BluetoothDevice mBluetoothDevice = null;
	public static BluetoothSocket mSocket = null;
	
	private static OutputStream outStream = null;
	private static InputStream inStream = null;

	private static UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	// Constants that indicate the current connection state

	public static final int STATE_NONE = 0; // we're doing nothing
	public static final int STATE_LISTEN = 1; // now listening for incoming
												// connections
	public static final int STATE_CONNECTING = 2; // now initiating an outgoing
													// connection
	public static final int STATE_CONNECTED = 3; // now connected to a remote
													// device
	public boolean bCcOk = false;

	/**
	 * A null device leaves the state at STATE_NONE, so every later call returns early. A failed
	 * connect closes the socket and rethrows the IOException.
	 */
	public Communication(BluetoothDevice bt) throws IOException {
		mBluetoothDevice = bt;
		mState = STATE_NONE;

		if (mBluetoothDevice != null) {
			mSocket = mBluetoothDevice.createRfcommSocketToServiceRecord(MY_UUID);
			try {
				mSocket.connect();
			} catch (IOException e) {
				mSocket.close();
				throw e;
			}
			inStream = mSocket.getInputStream();
			outStream = mSocket.getOutputStream();
			// bCcOk becomes true only when the output stream exists and D is set.
			if (outStream != null) {
				if (D) {
					bCcOk = true;
					Log.w(TAG, "In Connect outStream != null");
				}
			} else {
				bCcOk = false;
				if (D) {
					Log.w(TAG, "In Connect outStream == null");
				}
			}

			// Any earlier helper is cancelled before a new one is made. Constructing the new
			// helper is what sets mState to STATE_CONNECTED.
			if (mReadWriteThread != null) {
				mReadWriteThread.cancel();
				mReadWriteThread = null;
			}
			mReadWriteThread = new ReadWriteThread(mSocket);
			mReadWriteThread.start();
		} else {
			if (D) {
				Log.w(TAG, "mBluetoothDevice ==null");
			}
		}
	}

	public void Destroy() throws IOException {
		CloseRes();
	}

	
	private int mState;
	private ReadWriteThread mReadWriteThread;
	
	/**
	 * The map always has "recvBuffLen", which stays -1 unless data arrived. On success it holds
	 * the count and the whole 1024-byte buffer under "recvData", so callers must use the count,
	 * not the array length.
	 */
	public HashMap<String, Object> ReceiveMessage(int timeOut) throws IOException, InterruptedException {
		HashMap<String, Object> hm = new HashMap<String, Object>();
		hm.put("recvBuffLen", -1);
		if (mSocket == null) {
			if (D) {
				Log.w("test", "a");
			}
			return hm;
		}
		int nReadBytes = 0;
		byte[] rData = new byte[1024];
		try {
			synchronized (this) {
				if (mState != STATE_CONNECTED) {
					return hm;
				}

				// Only taking the helper reference is locked. The read runs outside the lock, so
				// other locked sections are not held up for the timeout.
				r = mReadWriteThread;
			}
			nReadBytes = r.read(rData, timeOut);
			if (nReadBytes > 0) {
				hm.put("recvBuffLen", nReadBytes);
				hm.put("recvData", rData);
			}
		} catch (Exception e) // 用户关闭以及socket创建失败等等意外的时候
		{
			Log.w(TAG, "zz Socket read data failed!");
		}
		return hm;
	}
	
	ReadWriteThread r;
	
	/**
	 * Unlike the one-argument form, this map starts empty. It gets both keys only when exactly
	 * nLen bytes arrive before the timeout; a short read leaves it empty. An nLen of 0 returns at
	 * once with length 0.
	 */
	public HashMap<String, Object> ReceiveMessage(int nLen, int timeOut) throws IOException, InterruptedException {
		HashMap<String, Object> hm = new HashMap<String, Object>();
		if (mSocket == null) {
			if (D) {
				Log.w("test", "a");
			}
			return hm;
		}
		if (nLen < 0) {
			Log.w(TAG, "ReceiveMessage nLen < 0");
			return hm;
		}
		int nReadBytes = 0;
		byte[] rData = new byte[nLen];
		try {
			synchronized (this) {
				if (mState != STATE_CONNECTED) {
					return hm;
				}
				r = mReadWriteThread;
			}
			nReadBytes = r.read(rData, nLen,timeOut);
			
			if (nReadBytes == nLen) {
				hm.put("recvBuffLen", nLen);
				hm.put("recvData", rData);
			}
		} catch (Exception e) // 用户关闭以及socket创建失败等等意外的时候
		{
			Log.w(TAG, "zz Socket read data failed!");
		}
		return hm;
	}
	
	/**
	 * Discards whatever is already waiting, up to 1024 bytes in a single read, without waiting for
	 * more.
	 */
	public void ClearBuff() throws IOException, InterruptedException {
		byte[] rData = new byte[1024];
		try {
			synchronized (this) {
				if (mState != STATE_CONNECTED) {
					return;
				}
				r = mReadWriteThread;
			}
			r.read(rData);
		} catch (Exception e) {
			Log.w(TAG, "zz Socket read data failed!");
		}
	}

	/**
	 * The message is dropped silently when not connected. Write errors close the connection
	 * instead of reaching the caller.
	 */
	public void SendMessage( byte[] message, int len) throws IOException
	{
		synchronized( this )
    	{
            if( mState != STATE_CONNECTED ) return;
            
            r = mReadWriteThread;
    	}
		r.write(message,len);
	}
	
	private class ReadWriteThread extends Thread
	{
		/**
		 * Setting the outer mState here marks the connection usable. The socket argument is not
		 * kept; reads and writes use the shared static streams.
		 */
		public ReadWriteThread( BluetoothSocket socket )
		{
			mState = STATE_CONNECTED;
		}

		
		/**
		 * Reads once, and only if bytes are already available, so it returns 0 instead of blocking
		 * on an idle stream.
		 */
		public int read(byte[] buffer)
		{
			int bytes = 0;
			try
			{
				if(inStream.available()>0)
				{
					bytes += inStream.read(buffer);
				}
			} catch (IOException e)
			{
				CloseRes();
			}

			return bytes;
		}
		
		public int read(byte[] buffer, int timeOut) // 从socket读取到缓存区
		{
			int bytes = 0;
			byte[] tmpBuff = new byte[1024];
			int tmpBytes = 0;
			int offSet = 0;
			try
			{
				long start = System.currentTimeMillis();
			    // Polls every 10 ms until the timeout. Each read is capped by the space left in
			    // buffer, and the chunks are appended at offSet.
			    while (System.currentTimeMillis() - start < timeOut)
			    {
			    	if(inStream.available()>0) {
			    		tmpBytes = inStream.read(tmpBuff, 0, Math.min(tmpBuff.length, buffer.length - offSet));
			    		System.arraycopy(tmpBuff,0, buffer,offSet, tmpBytes);
			    		offSet += tmpBytes;
			    		bytes+=tmpBytes;
			    	}
			    	
			    	// A timeout of exactly 10000 changes the stop rule: it waits until buffer[3]
			    	// and buffer[4] hold 0x3F and 0x1C, or until more than 20 bytes have arrived.
			    	// Any other timeout returns on the first data.
			    	if (timeOut == 10000) {
			    		if ((buffer[3] == 0x3F) && (buffer[4] == 0x1C)) {
				    		break;
				    	}
				    	if(bytes > 20) {
				    		break;
				    	}
			    	} else {
				    	if(bytes >0 ) {
				    		break;
				    	}
				    }
			    	try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
			    }
			    
			} catch (IOException e)
			{
				CloseRes();
				Log.w(TAG, "Exception during write");
			}
			return bytes;
		}
		
		public int read(byte[] buffer, int len, int timeOut) // 从socket读取到缓存区
		{
			int bytes = 0;
			try
			{
				long start = System.currentTimeMillis();
			    // Keeps reading at the advancing offset until exactly len bytes arrive or the
			    // timeout passes, so a reply split across packets is joined. The result may fall
			    // short of len.
			    while (bytes != len && System.currentTimeMillis() - start < timeOut)
			    {
			    	if(inStream.available()>0)
			    	{
			    				    		
			    		bytes = bytes+inStream.read(buffer,bytes,len-bytes);
			    		
			    	}
			    	try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
			    }
			    
			} catch (IOException e)
			{
				CloseRes();
				Log.w(TAG, "Exception during write");
			}
			return bytes;
		}
		public void write(byte[] buffer, int len)
		{
			try
			{
				outStream.write(buffer,0,len);
				outStream.flush();
			} catch (IOException e)
			{
				CloseRes();
				Log.w(TAG, "Exception during write");
			}
		}

		public void cancel()
		{
			
		}
	}
	
	/**
	 * Resets the state first so the public methods return early. It then closes the shared streams
	 * and socket, printing close errors instead of throwing them.
	 */
	private void CloseRes()
	{
		if(mReadWriteThread != null)
		{
			mReadWriteThread.cancel();
			mReadWriteThread =null;
		}
		mState = STATE_NONE;
		if(inStream!=null)
		{
			try {
				inStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if(outStream!=null)
		{
			try {
				outStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if(mSocket!=null)
		{
			try {
				mSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
	}
}
