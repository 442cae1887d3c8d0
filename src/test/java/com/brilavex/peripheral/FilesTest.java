package com.brilavex.peripheral;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileNotFoundException;

@RunWith(RobolectricTestRunner.class)
public class FilesTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void storesReadsAndDeletesFiles() throws Exception {
		Files files = new Files(context);
		files.WriteByteToFile("card.bin", new byte[] {9, 1, 2, 3, 9}, 1, 3, false);
		files.WriteStringToFile("card.bin", "AB", true);
		byte[] buffer = new byte[16];
		assertEquals(5, files.ReadByteToBuf("card.bin", buffer));
		assertArrayEquals(new byte[] {1, 2, 3, 'A', 'B'}, java.util.Arrays.copyOf(buffer, 5));

		files.WriteStringToFile("card.bin", "Z", false);
		assertEquals(1, files.ReadByteToBuf("card.bin", buffer));
		assertEquals('Z', buffer[0]);

		assertTrue(files.IsExist("card.bin"));
		assertTrue(files.DeleteFile("card.bin"));
		assertFalse(files.IsExist("card.bin"));
	}

	@Test
	public void debugLogAppendsHexLines() throws Exception {
		Files files = new Files(context);
		files.DEBUGTOLOG(new byte[] {0x0A, (byte) 0xFF, 0x10}, 2, "send:");
		files.DEBUGTOLOG(new byte[] {0x01}, 1, "recv:");
		byte[] buffer = new byte[64];
		int len = files.ReadByteToBuf("Log.txt", buffer);
		assertEquals("send:0A FF\nrecv:01\n", new String(buffer, 0, len));
	}

	@Test(expected = FileNotFoundException.class)
	public void readingAMissingFileThrows() throws Exception {
		new Files(context).ReadByteToBuf("missing.bin", new byte[4]);
	}
}
