package com.brilavex.peripheral;

import static com.brilavex.peripheral.CryptoTest.hex;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CommandTest {
	/** The reader's frame: the given head, then data, then the XOR of every byte from index 6. */
	private static byte[] frame(String head, byte[] data) {
		byte[] h = hex(head);
		byte[] f = new byte[h.length + data.length + 1];
		System.arraycopy(h, 0, f, 0, h.length);
		System.arraycopy(data, 0, f, h.length, data.length);
		for (int i = 6; i < f.length - 1; i++) {
			f[f.length - 1] ^= f[i];
		}
		return f;
	}

	private static byte[] filled(int len) {
		byte[] data = new byte[len];
		for (int i = 0; i < len; i++) {
			data[i] = (byte) (i * 7 + 1);
		}
		return data;
	}

	@Test
	public void buildsCommandsAndUnpacksReplies() {
		byte[] data = filled(36);
		assertArrayEquals(frame("AAAAAAAA9AA900270106", data), Command.GetMCommand(data));
		assertArrayEquals(frame("AAAAAAAA9AA900270108", data), Command.GetHCommand(data));
		assertArrayEquals(data, Command.GetIValue(frame("AAAAAAAA9AA900270107", data)));
		assertArrayEquals(filled(32), Command.ReturnPNOValue(frame("AAAAAAAA9AA9002200", filled(32))));
		byte[] photo = filled(1280);
		assertArrayEquals(photo, Command.GetDValue(frame("AAAAAAAA9AA905030000", photo)));
		assertTrue(Command.ValidateSendResult(Command.GetResponseCommand(true)));
		assertFalse(Command.ValidateSendResult(Command.GetResponseCommand(false)));
		assertTrue(Command.ValidFindCardCommand(frame("AAAAAAAA9AA90003010C", new byte[0])));
		for (byte[] fixed : new byte[][] {Command.GetPNoCommand(), Command.GetStartSynchronizedCommand(),
				Command.GetEndSynchronizedCommand(), Command.GetResponseCommand(false)}) {
			assertArrayEquals(frame(Util.toHexStringNoSpace(fixed, fixed.length - 1), new byte[0]), fixed);
		}
	}

	@Test
	public void rejectsRepliesWithAWrongHeadChecksumOrLength() {
		byte[] reply = frame("AAAAAAAA9AA900270107", filled(36));
		reply[reply.length - 1] ^= 1;
		assertEquals(0, Command.GetIValue(reply).length);
		assertEquals(0, Command.GetIValue(frame("AAAAAAAA9AA900270106", filled(36))).length);
		assertEquals(0, Command.GetIValue(frame("AAAAAAAA9AA900270107", filled(35))).length);
		assertEquals(0, Command.ReturnPNOValue(frame("AAAAAAAA9AA9002201", filled(32))).length);
		byte[] photo = frame("AAAAAAAA9AA905030000", filled(1280));
		photo[500] ^= 1;
		assertEquals(0, Command.GetDValue(photo).length);
		assertEquals(0, Command.GetMCommand(filled(35)).length);
		assertFalse(Command.ValidFindCardCommand(frame("AAAAAAAA9AA90003010D", new byte[0])));
	}
}
