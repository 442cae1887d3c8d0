package com.brilavex.peripheral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class M03PForBankTest {
	private static final String ARQC = "9F2608A1B2C3D4E5F60718";
	private Box box;
	private final M03PForBank bank = new M03PForBank();

	/** The card answers 80 A1 to A4 with text, then 90 00. */
	private static byte[] answer(String text) {
		byte[] bytes = Arrays.copyOf(text.getBytes(), text.length() + 2);
		bytes[text.length()] = (byte) 0x90;
		return bytes;
	}

	/** The text of a C-APDU 80 INS 00 00 Lc DATA 00: INS and DATA. */
	private String sent(int i) {
		byte[] apdu = box.apdus.get(i);
		assertEquals(apdu[4] + 6, apdu.length);
		return Integer.toHexString(apdu[1] & 0xFF).toUpperCase() + ":" + new String(apdu, 5, apdu[4]);
	}

	private static String text(byte[] buffer) {
		return new String(buffer).trim();
	}

	@Before
	public void linkTheBox() throws Exception {
		box = Box.linked();
		box.card = apdu -> {
			switch (apdu[1]) {
				case (byte) 0xA1: return answer("NAME=ZHANG");
				case (byte) 0xA2: return answer("DETAIL-1");
				case (byte) 0xA3: return answer("3" + ARQC + "5A00|APPDATA");
				default: return answer("SCRIPT-OK|TC-99");
			}
		};
	}

	@Test
	public void readsCardInfoAndDetail() {
		byte[] userInfo = new byte[64];
		assertEquals(0, bank.SDSS_GetICCardInfo(1, "A000000333".getBytes(), new byte[] {'5', 'A', 0, 'X'}, userInfo, new byte[64]));
		assertEquals("NAME=ZHANG", text(userInfo));
		assertEquals("A1:A000000333|5A", sent(0));
		assertEquals(Arrays.asList(1, 3, 5), box.requests);

		byte[] detail = new byte[64];
		assertEquals(0, bank.SDSS_GetDetail(1, "A000000333".getBytes(), detail));
		assertEquals("DETAIL-1", text(detail));
		assertEquals("A2:A000000333", sent(1));
	}

	@Test
	public void getsTheArqcWithAndWithoutACardNumber() {
		byte[] arqc = Arrays.copyOf("166222021234567890".getBytes(), 128);
		byte[] appData = new byte[64];
		assertEquals(0, bank.SDSS_GetARQC(1, "TX=100".getBytes(), "A000000333".getBytes(), arqc, appData));
		// the length of the ARQC's text in bytes ("13") in hex, then the card number in tag 5A
		assertEquals("3133" + "3" + ARQC + "5A086222021234567890", text(arqc));
		assertEquals("APPDATA", text(appData));
		assertEquals("A3:TX=100|", sent(0));
		assertFalse(ShadowLog.getLogs().toString().contains("6222021234567890"));

		arqc = new byte[128];
		assertEquals(0, bank.SDSS_GetARQC(1, "TX=100".getBytes(), new byte[0], arqc, appData));
		assertEquals("3133" + "3" + ARQC + "5A00", text(arqc));

		// a tag in lower case, and 5A 00 again inside the cryptogram
		box.card = apdu -> answer("5a009f2608a15a00c3d4e5f607|APPDATA");
		arqc = Arrays.copyOf("166222021234567890".getBytes(), 128);
		assertEquals(0, bank.SDSS_GetARQC(1, "TX=100".getBytes(), "A000000333".getBytes(), arqc, appData));
		assertEquals("3133" + "5A086222021234567890" + "9F2608A15A00C3D4E5F607", text(arqc));
	}

	@Test
	public void executesTheIssuerScript() {
		byte[] result = new byte[32];
		byte[] tc = new byte[32];
		assertEquals(0, bank.SDSS_ExecuteScript(1, "TX=100".getBytes(), "ARPC1".getBytes(), "".getBytes(), result, tc));
		assertEquals("SCRIPT-OK", text(result));
		assertEquals("TC-99", text(tc));
		assertEquals("A4:TX=100|ARPC1|", sent(0));
		assertEquals(-1, bank.SDSS_ExecuteScript(1, "TX=100".getBytes(), new byte[0], new byte[0], result, tc));
	}

	@Test
	public void retriesAnEmptyAnswerOnceThenFails() {
		box.card = apdu -> new byte[] {0x6A, (byte) 0x82};
		assertEquals(-1, bank.SDSS_GetICCardInfo(1, "A0".getBytes(), "5A".getBytes(), new byte[64], new byte[64]));
		assertEquals(2, box.apdus.size());
		byte[] longAidList = new byte[256];
		Arrays.fill(longAidList, (byte) 'A');
		// DATA over 255 bytes fails before anything is sent
		assertEquals(-1, bank.SDSS_GetDetail(1, longAidList, new byte[64]));
		assertEquals(2, box.apdus.size());
	}

	@Test
	public void powersTheCardOff() {
		assertEquals(0, bank.SDSS_ICPowerOff(1));
		assertEquals(Arrays.asList(4, 2), box.requests);
		box.status = 1;
		assertEquals(BrilavexError.FAIL, bank.SDSS_ICPowerOff(1));
	}
}
