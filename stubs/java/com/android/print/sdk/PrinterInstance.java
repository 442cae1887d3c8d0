/*
 * Small working replacement for com.android.print.sdk.PrinterInstance, the SPRT printer maker's
 * SDK, which the bank's app brings. Only the members PrinterShell calls: an SPP link to the printer
 * and the ESC/POS commands it sends. Not packaged in the SDK's jar.
 */
package com.android.print.sdk;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.UUID;

public class PrinterInstance {
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	private final BluetoothDevice device;
	private BluetoothSocket socket;
	private OutputStream out;

	public PrinterInstance(Context context, BluetoothDevice device, Handler handler) {
		this.device = device;
	}

	public boolean openConnection() {
		try {
			socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
			socket.connect();
			out = socket.getOutputStream();
		} catch (IOException e) {
			closeConnection();
		}
		return isConnected();
	}

	public boolean isConnected() {
		return out != null;
	}

	public void closeConnection() {
		out = null;
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				// the link is gone either way
			}
			socket = null;
		}
	}

	/** ESC @: resets the printer's settings. */
	public void init() {
		send(new byte[] {0x1B, 0x40});
	}

	public void printText(String text) {
		send(text.getBytes(Charset.forName("GBK")));
	}

	/** Only command 3, print and feed a line (LF), is given here. */
	public void setPrinter(int command) {
		if (command == 3) {
			send(new byte[] {0x0A});
		}
	}

	/** GS L nL nH: the left margin in dots. */
	public void setLeftMargin(int nL, int nH) {
		send(new byte[] {0x1D, 0x4C, (byte) nL, (byte) nH});
	}

	private void send(byte[] data) {
		if (out == null) {
			return;
		}
		try {
			out.write(data);
			out.flush();
		} catch (IOException e) {
			closeConnection();
		}
	}
}
