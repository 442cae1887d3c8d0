package com.brilavex.sample;

import com.brilavex.peripheral.AESlib;
import com.brilavex.peripheral.MD5lib;
import com.brilavex.peripheral.Util;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Encrypts the text given on the command line with AESlib, decrypts it again and prints its MD5.
 * Usage: Example TEXT [KEY]
 */
public class Example {
	public static void main(String[] args) throws Exception {
		if (args.length == 0) {
			System.out.println("usage: Example TEXT [KEY]");
			return;
		}
		byte[] text = args[0].getBytes(StandardCharsets.UTF_8);
		byte[] key = Arrays.copyOf((args.length > 1 ? args[1] : "0123456789ABCDEF").getBytes(StandardCharsets.UTF_8), 16);
		// AESlib works on whole 16-byte blocks: pad the text with zeros.
		byte[] data = Arrays.copyOf(text, (text.length + 15) / 16 * 16);

		AESlib.My_Encrypt_Func(data, data.length, key);
		System.out.println("encrypted: " + Util.toHexStringNoSpace(data, data.length));
		AESlib.My_DeEncrypt_Func(data, data.length, key);
		System.out.println("decrypted: " + new String(data, 0, text.length, StandardCharsets.UTF_8));
		byte[] md5 = MD5lib.ToMD5(text, null);
		System.out.println("MD5: " + Util.toHexStringNoSpace(md5, md5.length));
	}
}
