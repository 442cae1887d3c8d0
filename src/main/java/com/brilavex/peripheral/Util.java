package com.brilavex.peripheral;

/**
 * C-style buffer helpers used across the SDK.
 */
public class Util {
	public static void memcpy(byte[] dst, int dstOffset, byte[] src, int srcOffset, int len) {
		System.arraycopy(src, srcOffset, dst, dstOffset, len);
	}

	public static void memset(byte[] buf, int value, int len) {
		for (int i = 0; i < len; i++) {
			buf[i] = (byte) value;
		}
	}

	// 0 when the first len bytes are equal, else the difference of the first unequal pair
	public static int memcmp(byte[] a, byte[] b, int len) {
		for (int i = 0; i < len; i++) {
			if (a[i] != b[i]) {
				return (a[i] & 0xFF) - (b[i] & 0xFF);
			}
		}
		return 0;
	}

	public static String toHexStringNoSpace(byte[] bytes, int len) {
		return toHexString(bytes, len, "");
	}

	public static String toHexStringWithSpace(byte[] bytes, int len) {
		return toHexString(bytes, len, " ");
	}

	// Upper-case hex of the first len bytes; stops at the array's end
	private static String toHexString(byte[] bytes, int len, String separator) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < len && i < bytes.length; i++) {
			if (i > 0) {
				sb.append(separator);
			}
			sb.append(String.format("%02X", bytes[i] & 0xFF));
		}
		return sb.toString();
	}
}
