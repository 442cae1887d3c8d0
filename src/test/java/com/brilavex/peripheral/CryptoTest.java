package com.brilavex.peripheral;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import java.util.Arrays;

public class CryptoTest {
	private static final byte[] KEY = hex("000102030405060708090A0B0C0D0E0F");

	static byte[] hex(String text) {
		byte[] bytes = new byte[text.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}

	@Test
	public void aesEncryptsAndDecryptsBlocksInPlace() throws Exception {
		byte[] data = hex("00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF");
		AESlib.My_Encrypt_Func(data, 32, KEY);
		// FIPS-197's AES-128 example, once for each block
		assertEquals("69C4E0D86A7B0430D8CDB78070B4C55A69C4E0D86A7B0430D8CDB78070B4C55A",
				Util.toHexStringNoSpace(data, 32));
		AESlib.My_DeEncrypt_Func(data, 32, KEY);
		assertEquals("00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF",
				Util.toHexStringNoSpace(data, 32));
	}

	@Test
	public void aesRoundTripsALengthOfPartBlocks() throws Exception {
		byte[] plain = "twenty bytes of data".getBytes();
		byte[] data = Arrays.copyOf(plain, plain.length);
		AESlib.My_Encrypt_Func(data, data.length, KEY);
		assertFalse(Arrays.equals(plain, data));
		AESlib.My_DeEncrypt_Func(data, data.length, KEY);
		assertArrayEquals(plain, data);
	}

	@Test
	public void md5DigestsTheFirstArgument() throws Exception {
		byte[] digest = MD5lib.ToMD5("abc".getBytes(), "ignored".getBytes());
		assertEquals("900150983CD24FB0D6963F7D28E17F72", Util.toHexStringNoSpace(digest, digest.length));
	}
}
