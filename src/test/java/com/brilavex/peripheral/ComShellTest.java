package com.brilavex.peripheral;

import static com.brilavex.peripheral.CryptoTest.hex;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.util.Base64;

import com.brilavex.sample.CComShell;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ComShellTest {
	private static String send(String capdu) {
		String answer = CComShell.CSendApdu(Base64.encodeToString(hex(capdu), Base64.NO_WRAP));
		return answer.equals("-1") ? answer : Util.toHexStringNoSpace(Base64.decode(answer, Base64.NO_WRAP), 99);
	}

	@Test
	public void exchangesApdusWithTheContactCard() throws Exception {
		Box box = Box.linked();
		box.card = apdu -> {
			switch (apdu[1]) {
				case (byte) 0xA4: return hex("6103");
				case (byte) 0xC0: return hex("6F0102" + "9000");
				case (byte) 0xB2: return apdu[4] == 5 ? hex("0102030405" + "9000") : hex("6C05");
				default: return hex("9000");
			}
		};
		assertEquals("true", CComShell.COpenJckMode());
		assertEquals("0", CComShell.CJckVoltUp());
		assertEquals("9000", send("00CA9F7F00"));
		assertEquals("6F01029000", send("00A4040000"));
		assertEquals("01020304059000", send("00B2010C00"));
		assertEquals("0", CComShell.CJckVoltDown());
		assertEquals("true", CComShell.CCloseJckMode());

		assertEquals(Arrays.asList(1, 3, 5, 5, 5, 5, 5, 4, 2), box.requests);
		List<byte[]> apdus = box.apdus;
		assertEquals("00C0000003", Util.toHexStringNoSpace(apdus.get(2), 5));
		assertEquals("00B2010C05", Util.toHexStringNoSpace(apdus.get(4), 5));
		ComShell.mCommunication.Destroy();
	}

	@Test
	public void communicationSendsAndReceives() throws Exception {
		Box box = new Box();
		Communication comm = new Communication(box.device);
		byte[] open = Box.frame(hex("AAAAAAAA9AA9000303"), new byte[] {1});
		comm.SendMessage(open, open.length);
		HashMap<String, Object> head = comm.ReceiveMessage(8, 2000);
		assertEquals(8, head.get("recvBuffLen"));
		assertArrayEquals(hex("AAAAAAAA9AA90002"), (byte[]) head.get("recvData"));
		HashMap<String, Object> rest = comm.ReceiveMessage(2000);
		assertEquals(2, rest.get("recvBuffLen"));
		assertEquals("0002", Util.toHexStringNoSpace((byte[]) rest.get("recvData"), 2));

		comm.SendMessage(open, open.length);
		Thread.sleep(300);
		comm.ClearBuff();
		assertNull(comm.ReceiveMessage(8, 200).get("recvBuffLen"));

		comm.Destroy();
		assertEquals(-1, comm.ReceiveMessage(200).get("recvBuffLen"));
	}

	@Test
	public void reportsFaultsOfTheBoxAndTheLink() throws Exception {
		Box box = Box.linked();
		box.badChecksum = true;
		assertEquals(BrilavexError.COMM_INVALID_CHECKSUM, ComShell.JckVoltUp(new byte[16], 0));
		assertEquals("-1", send("00CA9F7F00"));
		box.badChecksum = false;
		box.status = 1;
		assertEquals(BrilavexError.FAIL, ComShell.JckVoltDown(0));
		assertFalse(ComShell.OpenJckMode());
		box.status = 0;
		box.silent = true;
		assertEquals(BrilavexError.TIMEOUT, ComShell.JckVoltDown(0));
		assertEquals(-1, ComShell.sendApdu(0, hex("00CA9F7F00"), 5, new byte[64], new int[1], 300));
		ComShell.mCommunication.Destroy();

		ComShell.mCommunication = null;
		assertEquals(BrilavexError.DEVICE_NOT_OPEN, ComShell.JckVoltDown(0));
		assertEquals("false", CComShell.COpenJckMode());
		assertEquals("-1", send("00CA9F7F00"));
	}
}
