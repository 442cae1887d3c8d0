package com.brilavex.peripheral;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
public class PrinterShellTest {
	private static final String CARD = "6222021234567890123";
	private static final String MEMO = "ABCDEFGHIJKLMNOPQRSTUVWXY";
	/** 59 characters, three of them double width: four lines on 5MH printers. */
	private static final String PAYEE = "Beneficiary: Zhang San, Account 6217000010001234567, Branch";
	private final Context context = RuntimeEnvironment.getApplication();
	private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	private BluetoothDevice device;

	/** A paired printer of that name, after the devices given; what it gets is drained into printed. */
	private PrinterShell pairedPrinter(String printerName, String givenName, BluetoothDevice... before) throws Exception {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		device = adapter.getRemoteDevice("00:11:22:33:44:66");
		shadowOf(device).setName(printerName);
		Set<BluetoothDevice> bonded = new LinkedHashSet<>(Arrays.asList(before));
		bonded.add(device);
		shadowOf(adapter).setBondedDevices(bonded);
		InputStream sink = shadowOf(device.createRfcommSocketToServiceRecord(Box.SPP)).getOutputStreamSink();
		Thread drain = new Thread(() -> {
			try {
				for (int b = sink.read(); b >= 0; b = sink.read()) {
					synchronized (printed) {
						printed.write(b);
					}
				}
			} catch (Exception e) {
				// the link is closed
			}
		});
		drain.setDaemon(true);
		drain.start();
		return new PrinterShell(context, givenName, new Handler(Looper.getMainLooper()));
	}

	private static List<Vector> rows() {
		Vector<HashMap<String, Object>> rows = new Vector<>();
		rows.add(new HashMap<>(Collections.singletonMap("卡号:", CARD)));
		rows.add(new HashMap<>(Collections.singletonMap("Memo", MEMO)));
		return Collections.singletonList(rows);
	}

	/** Strings in GBK, numbers as single bytes. */
	private static byte[] bytes(Object... parts) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Object part : parts) {
			if (part instanceof String) {
				out.writeBytes(((String) part).getBytes(Charset.forName("GBK")));
			} else {
				out.write((Integer) part);
			}
		}
		return out.toByteArray();
	}

	private static String spaces(int n) {
		return " ".repeat(n);
	}

	private void assertPrinted(byte[] expected) throws InterruptedException {
		for (int i = 0; i < 200 && printed.size() < expected.length; i++) {
			Thread.sleep(10);
		}
		synchronized (printed) {
			assertArrayEquals(expected, printed.toByteArray());
		}
	}

	private void broadcast(String action) {
		context.sendBroadcast(new Intent(action));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void prints5mhTicketsInBothLayouts() throws Exception {
		PrinterShell printer = pairedPrinter("5MH-Printer", "5mh");
		assertTrue(printer.GetPrinterShellStatus());
		List<Vector> rows = rows();
		rows.get(0).add(new HashMap<>(Collections.singletonMap("Payee", PAYEE)));
		assertTrue(printer.printTicket(0, "回单", rows));
		assertTrue(printer.printTicket(1, "回单", rows));
		assertPrinted(bytes(0x1B, 0x38, 3, 0x1B, 0x20, 2, spaces(13) + "回单", 0x0D, 0x0A, 0x0D, 0x0A,
				0x1B, 0x66, 0, 2, 0x1B, 0x31, 0x0A, "卡号:" + spaces(6) + CARD, 0x0A,
				0x1B, 0x66, 0, 2, 0x1B, 0x31, 0x0A, "Memo" + spaces(3) + MEMO.substring(0, 18), 0x0A,
				0x1B, 0x66, 0, 2, spaces(11) + MEMO.substring(18), 0x0A,
				0x1B, 0x66, 0, 2, 0x1B, 0x31, 0x0A, 0x1B, 0x66, 0, 2, "Payee Beneficiary: Zhan", 0x0A,
				0x1B, 0x66, 0, 2, spaces(11) + "g San, Account 62", 0x0A,
				0x1B, 0x66, 0, 2, spaces(11) + "17000010001234567", 0x0A,
				0x1B, 0x66, 0, 2, spaces(11) + ", Branch", 0x0A,
				0x0D, 0x0A, 0x0D, 0x0A, 0x1B, 0x66, 1, 3,
				// layout 1
				0x1B, 0x38, 3, 0x1B, 0x20, 2, 0x1B, 0x6C, 2, spaces(14) + "回单", 0x0D, 0x0A, 0x0D, 0x0A,
				0x1B, 0x66, 0, 2, 0x1B, 0x31, 1, "卡号: " + CARD, 0x0A,
				0x1B, 0x66, 0, 2, 0x1B, 0x31, 1, "Memo" + MEMO.substring(0, 18), 0x0A,
				0x1B, 0x66, 0, 2, MEMO.substring(18), 0x0A,
				0x1B, 0x66, 0, 2, 0x1B, 0x31, 1, "PayeeBeneficiary: Zhan", 0x0A,
				0x1B, 0x66, 0, 2, "g San, Account 62", 0x0A,
				0x1B, 0x66, 0, 2, "17000010001234567", 0x0A,
				0x1B, 0x66, 0, 2, ", Branch", 0x0A,
				0x0D, 0x0A, 0x0D, 0x0A, 0x1B, 0x66, 1, 2));
		printer.Destroy();
		assertFalse(device.createRfcommSocketToServiceRecord(Box.SPP).isConnected());
	}

	@Test
	public void printsSprtTicketsThroughPrinterInstance() throws Exception {
		BluetoothDevice headset = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:77");
		shadowOf(headset).setName("Headset");
		PrinterShell printer = pairedPrinter("SPRT-P1", "SP", headset);
		assertTrue(printer.GetPrinterShellStatus());
		// layout 0 is for 5MH printers only
		assertFalse(printer.printTicket(0, "回单", rows()));
		assertTrue(printer.printTicket(1, "回单", rows()));
		assertPrinted(bytes(0x1D, 0x4C, 2, 0, 0x1B, 0x40, spaces(14) + "回单", 0x0A, 0x0A,
				0x1B, 0x40, "卡号:" + CARD, 0x0A, 0x1B, 0x40, "Memo" + MEMO, 0x0A, 0x0A, 0x0A, 0x0A));
		printer.Destroy();
		assertFalse(device.createRfcommSocketToServiceRecord(Box.SPP).isConnected());
	}

	@Test
	public void findsNoPrinterAmongOtherDevices() throws Exception {
		PrinterShell printer = pairedPrinter("Headset", "5MH");
		assertFalse(printer.GetPrinterShellStatus());
		assertFalse(printer.printTicket(1, "回单", rows()));
		printer.Destroy();
	}

	@Test
	public void reportsAPrinterThatDoesNotAnswer() throws Exception {
		// its socket fails to connect
		BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:66").createRfcommSocketToServiceRecord(Box.SPP).close();
		PrinterShell printer = pairedPrinter("5MH-Printer", "5MH");
		assertFalse(printer.GetPrinterShellStatus());
		assertFalse(printer.printTicket(0, "回单", rows()));
		printer.Destroy();
	}

	@Test
	public void followsTheLinkAndDisconnects() throws Exception {
		PrinterShell printer = pairedPrinter("5MH-Printer", "5MH");
		broadcast(BluetoothDevice.ACTION_ACL_DISCONNECTED);
		assertFalse(printer.GetPrinterShellStatus());
		assertFalse(printer.printTicket(0, "回单", rows()));
		broadcast(BluetoothDevice.ACTION_ACL_CONNECTED);
		assertTrue(printer.GetPrinterShellStatus());

		// a link whose status a broadcast cleared is closed too
		broadcast(BluetoothDevice.ACTION_ACL_DISCONNECTED);
		printer.Destroy();
		assertFalse(device.createRfcommSocketToServiceRecord(Box.SPP).isConnected());
		broadcast(BluetoothDevice.ACTION_ACL_CONNECTED);
		assertFalse(printer.GetPrinterShellStatus());
	}
}
