package com.brilavex.serialport;

import com.brilavex.peripheral.BrilavexError;
import com.brilavex.tool.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A serial port of the ID-card reader or fingerprint module: the line is set up with stty and
 * the device file is read and written as streams.
 */
public class SerialPort {
	private static final String TAG = "SerialPort";

	/** The modules' power switch, a device file that takes "1" (on) or "0" (off); set by the app. */
	public static String mPowerPath = "";

	private InputStream mFileInputStream;
	private OutputStream mFileOutputStream;

	/**
	 * flags are the caller's open flags; the streams open the device for reading and writing.
	 */
	public SerialPort(File device, int baudrate, int flags) throws SecurityException, IOException {
		if (!device.canRead() || !device.canWrite()) {
			throw new SecurityException("no read/write access to " + device);
		}
		Process stty = new ProcessBuilder("stty", "-F", device.getAbsolutePath(), String.valueOf(baudrate),
				"raw", "-echo").redirectErrorStream(true).start();
		try {
			if (stty.waitFor() != 0) {
				throw new IOException("stty failed on " + device);
			}
		} catch (InterruptedException e) {
			throw new IOException(e);
		}
		mFileInputStream = new FileInputStream(device);
		mFileOutputStream = new FileOutputStream(device);
	}

	/**
	 * Drops stale input, sends slen bytes, then reads into recv until rlen bytes have come or wtime
	 * ms have passed. Returns the count received.
	 */
	public int oneCommand(byte[] send, int slen, byte[] recv, int rlen, int wtime) throws IOException, InterruptedException {
		for (int stale = mFileInputStream.available(); stale > 0; stale = mFileInputStream.available()) {
			mFileInputStream.read(new byte[stale]);
		}
		mFileOutputStream.write(send, 0, slen);
		mFileOutputStream.flush();
		int count = 0;
		long start = System.currentTimeMillis();
		while (count < rlen && System.currentTimeMillis() - start < wtime) {
			int available = mFileInputStream.available();
			if (available > 0) {
				count += mFileInputStream.read(recv, count, Math.min(available, rlen - count));
			} else {
				Thread.sleep(10);
			}
		}
		return count;
	}

	public void close() {
		try {
			mFileInputStream.close();
			mFileOutputStream.close();
		} catch (IOException e) {
			Log.w(TAG, e.getMessage());
		}
	}

	public static int PowerOn() {
		return writePower("1") ? BrilavexError.OK : BrilavexError.DEVICE_POWERON_FAIL;
	}

	public static int PowerOff() {
		return writePower("0") ? BrilavexError.OK : BrilavexError.DEVICE_POWEROFF_FAIL;
	}

	private static boolean writePower(String value) {
		try (FileOutputStream out = new FileOutputStream(mPowerPath)) {
			out.write(value.getBytes());
			return true;
		} catch (IOException e) {
			Log.w(TAG, "power switch " + mPowerPath + ": " + e.getMessage());
			return false;
		}
	}
}
