/*
 * Exercises the app-private file helper under Robolectric: one test writes, appends, reads back
 * and deletes a file and checks the debug log line, the other checks that write errors surface as
 * IOException.
 */
package com.brilavex.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class FilesTest {
	@Test
	public void storesReadsAndDeletesFiles() throws Exception {
		Files files = new Files(RuntimeEnvironment.getApplication());
		files.WriteStringToFile("note.txt", "old", false);
		// The false flag overwrites, so "old" is gone and the file holds "1".
		files.WriteStringToFile("note.txt", "1", false);
		// Appends bytes 1 and 2 of "x23y", which is "23", giving "123".
		files.WriteByteToFile("note.txt", "x23y".getBytes(), 1, 2, true);
		// The log line is the prefix, each byte as uppercase hex separated by spaces, then a
		// newline.
		files.DEBUGTOLOG(new byte[] {(byte) 0xAB, 0x01}, 2, "k:");
		byte[] buffer = new byte[16];
		assertEquals("123", new String(buffer, 0, files.ReadByteToBuf("note.txt", buffer)));
		assertEquals("k:AB 01\n", new String(buffer, 0, files.ReadByteToBuf("Log.txt", buffer)));
		assertTrue(files.DeleteFile("note.txt"));
		assertFalse(files.IsExist("note.txt"));
		// Deleting a missing file returns false.
		assertFalse(files.DeleteFile("note.txt"));
	}

	@Test
	public void reportsAFailedWrite() throws Exception {
		// a full disk: the file is /dev/full
		Files files = new Files(RuntimeEnvironment.getApplication());
		// The link sits in the app's files directory under the name the helper is given; every
		// write to /dev/full fails for lack of space.
		java.nio.file.Files.createSymbolicLink(new File(RuntimeEnvironment.getApplication().getFilesDir(), "full.bin").toPath(), Paths.get("/dev/full"));
		assertThrows(IOException.class, () -> files.WriteByteToFile("full.bin", new byte[] {1}, 0, 1, true));
		assertThrows(IOException.class, () -> files.WriteStringToFile("full.bin", "A", true));
	}
}
