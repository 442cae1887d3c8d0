/*
 * Builds and checks fixed-format byte frames. Each frame here starts with the same six bytes, and
 * bytes from index 6 onward are covered by a one-byte XOR checksum stored last, so the XOR of
 * bytes 6 to the end is 0. The Get...Command methods and GetResponseCommand produce frames to
 * send. The other methods check a received frame's header and checksum and return its payload, or
 * an empty array or false on mismatch.
 */
package com.brilavex.peripheral;

public class Command {
	public static byte[] GetPNoCommand() {
		// The fixed frames keep the checksum rule: 0x00^0x03^0x00^0x15 gives the last byte, 0x16.
		byte[] pNoCmd = new byte[] {
			(byte)0xAA,(byte) 0xAA, (byte)0xAA, (byte)0xAA,
			(byte)0x9A, (byte)0xA9, 0x00, 0x03,
			0x00, 0x15, 0x16 
		};
		return pNoCmd;
	}
	
	public static byte[] GetStartSynchronizedCommand() {
		byte[] synchronizedCmd = new byte[] {
			(byte)0xAA,(byte) 0xAA, (byte)0xAA, (byte)0xAA,
			(byte)0x9A, (byte) 0xA9, 0x00, 0x03, 0x01,
			0x30, 0x32
		};
		return synchronizedCmd;
	}

	public static  byte[] GetEndSynchronizedCommand() {
		byte[] synchronizedCmd = new byte[]{
			(byte)0xAA,(byte) 0xAA, (byte)0xAA, (byte)0xAA,
			(byte)0x9A, (byte)0xA9, 0x00, 0x03, 0x01,
			0x31, 0x33 };
		return synchronizedCmd;
	}

	public static  byte[] ReturnPNOValue(byte[] value) {
		byte[] tmpData = new byte[] { 
			(byte)0xAA,(byte) 0xAA, (byte)0xAA, (byte)0xAA,
			(byte)0x9A, (byte)0xA9, 0x00, 0x22, 0x00 
			};
		byte tmpCHK = 0;
		byte[] rData = new byte[32];
		// Only the first 9 bytes are matched. Then bytes 6 up to the second-to-last are XORed and
		// compared with the last byte. 32 bytes are copied from index 9, so value must hold at
		// least 41 bytes.
		if (Util.memcmp(tmpData, value, 9) == 0) {
			for (int i = 6; i <  value.length - 1; i++) {
				tmpCHK ^= value[i];
			}
			if (tmpCHK == value[value.length - 1]) {
				Util.memcpy(rData, 0, value, 9, 32);
				return rData;
			}
		}
		return new byte[0];
	}

	public static byte[]  GetMCommand(byte[] data) {
		if (data.length != 36) {
			return new byte[0];
		}
		
		byte[] tmpData = new byte[] { (byte)0xAA,(byte) 0xAA, (byte)0xAA, (byte)0xAA, (byte)0x9A, (byte)0xA9, 0x00, 0x27, 0x01, 0x06 };
		// The frame is 47 bytes: 10 header bytes, then 36 data bytes, then 1 checksum, which is
		// the XOR of indices 6 to 45.
		byte[] command = new byte[47];
		Util.memcpy(command, 0, tmpData, 0, tmpData.length);
		Util.memcpy(command, tmpData.length, data, 0, data.length);
		byte tmpCHK = 0;
		for (int i = 6; i < command.length - 1; i++) {
			tmpCHK ^= command[i];
		}
		command[command.length - 1] = tmpCHK;

		return command;
	}

	public static boolean ValidateSendResult(byte[] value) {
		byte[] tmpValue = new byte[] { (byte)0xAA,(byte) 0xAA, (byte)0xAA, (byte)0xAA, (byte)0x9A, (byte)0xA9, 0x00, 0x02, 0x00,
								0x02 };
		if (Util.memcmp(value, tmpValue, 9) == 0) {
			// Only the first 9 bytes and the received frame's last byte (against 0x02) are
			// checked, so frames of other lengths ending that way also pass.
			if (value[value.length - 1] == tmpValue[tmpValue.length - 1]) {
				return true;
			}
		}
		return false;
	}

	public static byte[] GetIValue(byte[] value) {
		byte[] tmpValue = new byte[] { (byte)0xAA,(byte) 0xAA, (byte)0xAA, (byte)0xAA, (byte)0x9A, (byte)0xA9, 0x00, 0x27, 0x01, 0x07 };
		byte[] data = new byte[36];
		// Only a 47-byte frame with a matching 10-byte header and checksum is accepted. It returns
		// the 36 bytes between header and checksum.
		if (value.length == 47) {
			if (Util.memcmp(value, tmpValue, 10) == 0) {
				byte tmpCHK = 0;
				for (int i = 6; i < value.length - 1; i++) {
					tmpCHK ^= value[i];
				}
				if (value[value.length - 1] == tmpCHK) {
					Util.memcpy(data, 0, value, 10, 36);
					return data;
				}
			}
		}
		return new byte[0];
	}

	/**
	 * Same layout as GetMCommand, differing only in the tenth header byte.
	 */
	public static byte[] GetHCommand(byte[] data) {
		if (data.length != 36) {
			return new byte[0];
		}
		byte[] tmpData = new byte[] { (byte)0xAA,(byte) 0xAA, (byte)0xAA, (byte)0xAA, (byte)0x9A, (byte)0xA9, 0x00, 0x27, 0x01, 0x08 };
		byte[] command = new byte[47];
		Util.memcpy(command, 0, tmpData, 0, tmpData.length);
		Util.memcpy(command, tmpData.length, data, 0, data.length);
		byte tmpCHK = 0;
		for (int i = 6; i < command.length - 1; i++) {
			tmpCHK ^= command[i];
		}
		command[command.length - 1] = tmpCHK;
		return command;
	}

	public static byte[] GetDValue(byte[] value) {
		byte[] dataBytes = new byte[2];
		Util.memcpy(dataBytes, 0, value, 6, 2);
		// Bytes 6 and 7 are read big-endian through a hex string; for example, 0x05,0x03 gives
		// "0503" and then 1283 (0x503).
		int dataLen = Integer.parseInt(Util.toHexStringNoSpace(dataBytes, 2), 16);
		if (dataLen == 0x503) {
			byte[] data = new byte[1280];
			// 1283 - 3 = 1280 must equal value.length - 11, so only a 1291-byte frame passes.
			// XORing through the last byte yields 0 exactly when the stored checksum matches bytes
			// 6 to 1289.
			if (dataLen - 3 == value.length - 11) {
				byte tmpCHK = 0;
				for (int i = 6; i < value.length; i++) {
					tmpCHK ^= value[i];
				}
				if (tmpCHK == 0) {
					Util.memcpy(data, 0, value, 10, 1280);
					return data;
				}
			}
		}
		return new byte[0];
	}

	public static boolean ValidFindCardCommand(byte[] value) {
		byte[] tmpData = new byte[] { (byte)0xAA,(byte) 0xAA, (byte)0xAA, (byte)0xAA, (byte)0x9A, (byte)0xA9, 0x00, 0x03, 0x01, 0x0C, 0x00 };
		byte tmpCHK = 0;
		// The template's checksum is computed at run time into index 10. The received frame is
		// compared on its first 10 bytes and on its byte at index 10, not on its last byte.
		for (int i = 6; i < tmpData.length - 1; i++) {
			tmpCHK ^= tmpData[i];
		}
		tmpData[tmpData.length - 1] = tmpCHK;
		if (Util.memcmp(value, tmpData, 10) == 0) {
			if (value[tmpData.length - 1] == tmpData[tmpData.length - 1]) {
				return true;
			}
		}
		return false;
	}

	public static byte[] GetResponseCommand(boolean state) {
		byte[] retData;
		// Both frames keep the checksum rule: 0x00^0x02^0x00 = 0x02 for true and 0x00^0x02^0x01 =
		// 0x03 for false.
		if (state) {
			retData = new byte[] { (byte)0xAA,(byte) 0xAA, (byte)0xAA, (byte)0xAA, (byte)0x9A, (byte)0xA9, 0x00, 0x02, 0x00, 0x02 };
		} else {
			retData = new byte[] { (byte)0xAA,(byte) 0xAA, (byte)0xAA, (byte)0xAA, (byte)0x9A, (byte)0xA9, 0x00, 0x02, 0x01, 0x03 };
		}
		return retData;
	}
}
