package com.brilavex.serialport;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;

import com.brilavex.tool.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.UUID;

/**
 * Link to a 5MH Bluetooth ticket printer over SPP: raw printer commands and GBK text.
 */
public class BlueToothService {
	private static final String TAG = "BlueToothService";
	private static final UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	public static final int STATE_NONE = 0; // no link
	public static final int STATE_CONNECTED = 2; // linked to the printer

	private final BluetoothAdapter mAdapter;
	private BluetoothSocket mSocket = null;
	private OutputStream mOutStream = null;
	private int mState = STATE_NONE;

	/**
	 * The context and handler are the app's; the service reports through getState().
	 */
	public BlueToothService(Context context, Handler handler) {
		mAdapter = BluetoothAdapter.getDefaultAdapter();
	}

	/** Readies the service, with no link. */
	public synchronized void start() {
		DisConnected();
	}

	public synchronized int getState() {
		return mState;
	}

	public boolean IsOpen() {
		return mAdapter != null && mAdapter.isEnabled();
	}

	public void OpenDevice() {
		if (mAdapter != null) {
			mAdapter.enable();
		}
	}

	/** Opens the link and returns once it is up, or has failed. */
	public synchronized void connect(BluetoothDevice device) {
		try {
			mSocket = device.createRfcommSocketToServiceRecord(MY_UUID);
			mSocket.connect();
			mOutStream = mSocket.getOutputStream();
			mState = STATE_CONNECTED;
		} catch (IOException e) {
			Log.w(TAG, "connect failed: " + e.getMessage());
			DisConnected();
		}
	}

	public synchronized void DisConnected() {
		mState = STATE_NONE;
		mOutStream = null;
		if (mSocket != null) {
			try {
				mSocket.close();
			} catch (IOException e) {
				Log.w(TAG, e.getMessage());
			}
			mSocket = null;
		}
	}

	public synchronized void write(byte[] data) {
		if (mState != STATE_CONNECTED) {
			return;
		}
		try {
			mOutStream.write(data);
			mOutStream.flush();
		} catch (IOException e) {
			Log.w(TAG, "write failed: " + e.getMessage());
			DisConnected();
		}
	}

	/** The printer prints Chinese from GBK text. */
	public void PrintCharacters(String text) {
		write(text.getBytes(Charset.forName("GBK")));
	}
}
