/*
 * Tests the serial-port Application against two emulated modules run by a Python child process on
 * pseudo-terminals, whose device names become the ports. Each test builds an Application for a
 * model number with one or two ports, opens them with openCom, exchanges bytes through oneCommand
 * and closes them. The modules are restarted around every test, so no port state carries over.
 */
package com.brilavex.serialport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.brilavex.peripheral.Application;
import com.brilavex.peripheral.BrilavexError;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.security.InvalidParameterException;

@RunWith(RobolectricTestRunner.class)
public class ApplicationTest {
	/** Two modules on pseudo-terminals: each answers a command with its port number and the command. */
	private static final String MODULES = "import os,pty,select\n"
			+ "ps=[pty.openpty() for _ in range(2)]\n"
			+ "print(' '.join(os.ttyname(s) for m,s in ps),flush=True)\n"
			+ "ms=[m for m,s in ps]\n"
			+ "while True:\n"
			+ "  for m in select.select(ms,[],[])[0]:\n"
			+ "    os.write(m,bytes([ms.index(m)])+os.read(m,1024))\n";

	private Process modules;
	private String[] ports;

	@Before
	public void startModules() throws Exception {
		// Needs python3 on the path; the script loops until the process is destroyed.
		modules = new ProcessBuilder("python3", "-c", MODULES).start();
		// readLine blocks until the script prints both terminal names, so the ports exist before
		// any test opens them; ports[0] answers with byte 0 and ports[1] with byte 1.
		ports = new BufferedReader(new InputStreamReader(modules.getInputStream())).readLine().split(" ");
	}

	@After
	public void stopModules() {
		// Killing the child closes the master side of both terminals.
		modules.destroy();
	}

	@Test
	public void exchangesOneCommandWithTheCardReader() throws Exception {
		Application app = new Application(1, ports[0], 115200);
		assertEquals(1, app.openCom());
		byte[] recv = new byte[8];
		// Only the first three bytes go out, the module replies 0,1,2,3, and asking for two yields
		// a count of 2.
		assertEquals(2, app.oneCommand(new byte[] {1, 2, 3, 9}, 3, recv, 2, 2000, true));
		// the reply's last two bytes are stale by the next command, and it gets fewer than it asked
		assertEquals(4, app.oneCommand(new byte[] {5, 6, 7}, 3, recv, 8, 300, true));
		// The leading 0 is port 0's echo, so the leftover 2,3 never reached recv.
		assertArrayEquals(new byte[] {0, 5, 6, 7}, java.util.Arrays.copyOf(recv, 4));
		app.closeSerialPort();
		assertNull(app.getSerialPort());
	}

	@Test
	public void model3OpensBothPortsAndPicksOne() throws Exception {
		Application app = new Application(3, ports[0], 9600, ports[1], 57600);
		// Model 3 opens both ports and returns 0, where model 1 returned 1.
		assertEquals(0, app.openCom());
		assertNotNull(app.getSerialPort());
		assertNotNull(app.mFpSerialPort);
		byte[] recv = new byte[2];
		// With false the command goes to mFpSerialPort, whose reply starts with 1; with true it
		// goes to the main port and starts with 0.
		app.oneCommand(new byte[] {7}, 1, recv, 2, 2000, false);
		assertArrayEquals(new byte[] {1, 7}, recv);
		app.oneCommand(new byte[] {8}, 1, recv, 2, 2000, true);
		assertArrayEquals(new byte[] {0, 8}, recv);
		app.closeSerialPort();
		assertNull(app.mFpSerialPort);
	}

	@Test
	public void powersTheModulesOnAndOff() throws Exception {
		File power = File.createTempFile("power", "");
		SerialPort.mPowerPath = power.getPath();
		Application app = new Application();
		assertEquals(BrilavexError.OK, app.powerOn());
		assertEquals("1", Files.readString(power.toPath()));
		assertEquals(BrilavexError.OK, app.powerOff());
		assertEquals("0", Files.readString(power.toPath()));

		SerialPort.mPowerPath = power.getParent();
		// A directory cannot be written as the power file, so each call reports its own failure
		// code.
		assertEquals(BrilavexError.DEVICE_POWERON_FAIL, app.powerOn());
		assertEquals(BrilavexError.DEVICE_POWEROFF_FAIL, app.powerOff());
	}

	@Test
	public void reportsPortsThatCannotBeOpened() throws Exception {
		assertEquals(-2, new Application(1, "/nonexistent/ttyS9", 9600).openCom());
		// a plain file is no terminal: stty fails on it
		assertEquals(-3, new Application(2, "", 0, File.createTempFile("tty", "").getPath(), 9600).openCom());
		Application both = new Application(3, ports[0], 9600, "/nonexistent/ttyS9", 9600);
		// The second path fails with -2 even though the first is a working terminal, and the test
		// still calls closeSerialPort afterwards.
		assertEquals(-2, both.openCom());
		both.closeSerialPort();
	}

	@Test(expected = InvalidParameterException.class)
	public void rejectsAnEmptyPath() throws Exception {
		// For model 1 an empty path throws instead of returning an error code.
		new Application(1, "", 9600).openCom();
	}
}
