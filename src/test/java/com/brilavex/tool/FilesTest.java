package com.brilavex.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FilesTest {
	@Test
	public void storesReadsAndDeletesFiles() throws Exception {
		Files files = new Files(RuntimeEnvironment.getApplication());
		files.WriteStringToFile("note.txt", "old", false);
		files.WriteStringToFile("note.txt", "1", false);
		files.WriteByteToFile("note.txt", "x23y".getBytes(), 1, 2, true);
		files.DEBUGTOLOG(new byte[] {(byte) 0xAB, 0x01}, 2, "k:");
		byte[] buffer = new byte[16];
		assertEquals("123", new String(buffer, 0, files.ReadByteToBuf("note.txt", buffer)));
		assertEquals("k:AB 01\n", new String(buffer, 0, files.ReadByteToBuf("Log.txt", buffer)));
		assertTrue(files.DeleteFile("note.txt"));
		assertFalse(files.IsExist("note.txt"));
		assertFalse(files.DeleteFile("note.txt"));
	}
}
