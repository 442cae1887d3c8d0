package com.brilavex.peripheral;

import com.brilavex.tool.Log;

import java.util.HashMap;

/**
 * Contact IC card through the peripheral box, over the Communication that the app has opened to
 * the box and handed in mCommunication (the app still closes it with Destroy()).
 *
 * The box's frames are Command's frame:
 * Request: AA AA AA AA 9A A9 | L1 L0 | 03 | P | DATA | X
 *   L is the length of DATA plus 3, big-endian; X is the XOR of every byte from L1 to the last of
 *   DATA. P: 01 opens contact-card mode, 02 closes it, 03 powers the card up, 04 powers it down,
 *   05 sends an APDU. For 03, 04 and 05 DATA starts with the slot byte; for 05 the C-APDU follows.
 * Reply: AA AA AA AA 9A A9 | L1 L0 | S | DATA | X
 *   L is the length of DATA plus 2; S is 00 on success. For 03 DATA is the ATR; for 05 it is the
 *   R-APDU padded to whole 16-byte blocks: the R-APDU, filler bytes, and a last byte counting the
 *   filler.
 */
public class ComShell {
	private static final String TAG = "ComShell";
	private static final byte[] HEAD = { (byte) 0xAA, (byte) 0xAA, (byte) 0xAA, (byte) 0xAA, (byte) 0x9A, (byte) 0xA9 };
	private static final int TIMEOUT_MS = 3000;

	private static final byte OPEN_MODE = 0x01;
	private static final byte CLOSE_MODE = 0x02;
	private static final byte VOLT_UP = 0x03;
	private static final byte VOLT_DOWN = 0x04;
	private static final byte APDU = 0x05;

	/** The app's link to the box. */
	public static Communication mCommunication = null;

	public static boolean OpenJckMode() {
		return exchange(OPEN_MODE, new byte[0], 0, new byte[0], new int[1], TIMEOUT_MS) == BrilavexError.OK;
	}

	public static boolean CloseJckMode() {
		return exchange(CLOSE_MODE, new byte[0], 0, new byte[0], new int[1], TIMEOUT_MS) == BrilavexError.OK;
	}

	/** Powers the card in slot up; its ATR goes into atr. */
	public static int JckVoltUp(byte[] atr, int slot) {
		return exchange(VOLT_UP, new byte[] { (byte) slot }, 1, atr, new int[1], TIMEOUT_MS);
	}

	public static int JckVoltDown(int slot) {
		return exchange(VOLT_DOWN, new byte[] { (byte) slot }, 1, new byte[0], new int[1], TIMEOUT_MS);
	}

	/** 0 with the box's reply data in reply and its length in replyLen[0], -1 on any failure. */
	public static int sendApdu(int slot, byte[] apdu, int len, byte[] reply, int[] replyLen, int timeoutMs) {
		byte[] data = new byte[len + 1];
		data[0] = (byte) slot;
		Util.memcpy(data, 1, apdu, 0, len);
		return exchange(APDU, data, data.length, reply, replyLen, timeoutMs) == BrilavexError.OK ? 0 : -1;
	}

	/** Sends one request and reads its reply; gives a BrilavexError code. */
	private static int exchange(byte p, byte[] data, int dataLen, byte[] reply, int[] replyLen, int timeoutMs) {
		Communication comm = mCommunication;
		if (comm == null) {
			return BrilavexError.DEVICE_NOT_OPEN;
		}
		int l = dataLen + 3;
		byte[] frame = new byte[HEAD.length + 2 + l];
		Util.memcpy(frame, 0, HEAD, 0, HEAD.length);
		frame[6] = (byte) (l >> 8);
		frame[7] = (byte) l;
		frame[8] = 0x03;
		frame[9] = p;
		Util.memcpy(frame, 10, data, 0, dataLen);
		frame[frame.length - 1] = xor(frame, 6, frame.length - 1);
		try {
			comm.ClearBuff();
			comm.SendMessage(frame, frame.length);
			byte[] head = receive(comm, HEAD.length + 2, timeoutMs);
			if (head == null) {
				return BrilavexError.TIMEOUT;
			}
			if (Util.memcmp(head, HEAD, HEAD.length) != 0) {
				return BrilavexError.COMM_WRONG_HEAD;
			}
			l = ((head[6] & 0xFF) << 8) | (head[7] & 0xFF);
			if (l < 2 || l - 2 > reply.length) {
				return BrilavexError.COMM_INVALID_DATA_SIZE;
			}
			byte[] body = receive(comm, l, timeoutMs);
			if (body == null) {
				return BrilavexError.TIMEOUT;
			}
			if ((byte) (head[6] ^ head[7] ^ xor(body, 0, l - 1)) != body[l - 1]) {
				return BrilavexError.COMM_INVALID_CHECKSUM;
			}
			if (body[0] != 0) {
				return BrilavexError.FAIL;
			}
			Util.memcpy(reply, 0, body, 1, l - 2);
			replyLen[0] = l - 2;
			return BrilavexError.OK;
		} catch (Exception e) {
			Log.w(TAG, "exchange failed: " + e.getMessage());
			return BrilavexError.FAIL;
		}
	}

	private static byte[] receive(Communication comm, int len, int timeoutMs) throws Exception {
		HashMap<String, Object> hm = comm.ReceiveMessage(len, timeoutMs);
		return hm.get("recvBuffLen") == null ? null : (byte[]) hm.get("recvData");
	}

	private static byte xor(byte[] buf, int from, int to) {
		byte x = 0;
		for (int i = from; i < to; i++) {
			x ^= buf[i];
		}
		return x;
	}
}
