/*
 * Turns an NFC discovery intent into the tag's ID as an uppercase hex string. getDataFromIntent
 * accepts only the three discovery actions and reads the raw ID extra. It then encodes each byte
 * as two characters from a fixed table.
 */
package com.Renrivo.android.nfc;

import android.content.Intent;
import android.nfc.NfcAdapter;

import com.Renrivo.android.helpers.Logger;

public class NFCReader {

	private static final byte[]	HEX_CHAR_TABLE	= { (byte) '0', (byte) '1', (byte) '2', (byte) '3', (byte) '4', (byte) '5',
			(byte) '6', (byte) '7', (byte) '8', (byte) '9', (byte) 'A', (byte) 'B', (byte) 'C', (byte) 'D', (byte) 'E', (byte) 'F' };

	public NFCReader() {
	}

	private static String getHexString(byte[] _raw, int _length) {
		byte[] hex = new byte[2 * _length];
		int index = 0;
		int pos = 0;

		for (byte b : _raw) {
			// Encoding stops after _length bytes, so a shorter length encodes only a prefix of the
			// array.
			if (pos >= _length) {
				break;
			}

			pos++;
			int v = b & 0xFF;
			// The high nibble comes first, then the low nibble; for example, 0x3C gives '3' and
			// then 'C'.
			hex[index++] = HEX_CHAR_TABLE[v >>> 4];
			hex[index++] = HEX_CHAR_TABLE[v & 0xF];
		}

		return new String(hex);
	}

	public String getDataFromIntent(Intent _intent) {
		Logger.enter();

		String strUserID = null;

		if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(_intent.getAction())
				|| NfcAdapter.ACTION_TAG_DISCOVERED.equals((_intent.getAction()))
				|| NfcAdapter.ACTION_NDEF_DISCOVERED.equals(_intent.getAction())) {
			byte[] baTagId = _intent.getByteArrayExtra(NfcAdapter.EXTRA_ID);
			if (baTagId != null) {
				strUserID = getHexString(baTagId, baTagId.length);
			}
		}

		// Null when the action is not a discovery action or when the intent carries no ID.
		return strUserID;
	}
}
