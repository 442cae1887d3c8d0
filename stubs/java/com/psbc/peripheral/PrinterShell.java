/*
 * Stand-in for the bank's base class com.psbc.peripheral.PrinterShell, which the bank's app brings.
 * It declares the calls that com.brilavex.peripheral.PrinterShell implements, so that the app can
 * call them through the bank's type. Not packaged in the SDK's jar.
 */
package com.psbc.peripheral;

import android.content.Context;
import android.os.Handler;

import java.util.List;
import java.util.Vector;

public abstract class PrinterShell {
	public PrinterShell(Context ctx, String devname, Handler handler) {
	}

	public abstract boolean GetPrinterShellStatus();

	public abstract void Destroy();

	public abstract boolean printTicket(int nPageType, String strTitle, List<Vector> content);

	public abstract boolean openConnectionToBTPriner();

	public abstract boolean getBTServiceStatus();
}
