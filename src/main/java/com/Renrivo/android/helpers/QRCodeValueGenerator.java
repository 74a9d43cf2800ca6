/*
 * Packs LocationID, PersonID and Timestamp into "id|person|timestamp|crc", where crc is the
 * lowercase hex CRC32 of the first three fields in UTF-16LE. Those bytes are XORed with PWD by
 * cryptB and then Base64-encoded. decodeForAccount reverses these steps, checks the CRC and fills
 * the public fields, reporting the result as a DESERILAZIONSTATE.
 */
package com.Renrivo.android.helpers;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.zip.CRC32;

public class QRCodeValueGenerator {

    private static final String PWD = "QR_CODE_PASSWORD_PLACEHOLDER";
    /**
     * The checksum must be taken over these same UTF-16LE bytes on both sides for decoding to
     * match.
     */
    private static final Charset UNICODE_CHARSET = Charset.forName("UTF-16LE");

    public int LocationID = 0;
    public String PersonID = null;
    public long Timestamp = 0;
    public int Tan = 0;

    private static final int CHECKSUM_LENGTH = 8;

    public enum DESERILAZIONSTATE {
        OK,
        FAILED,
        CHECKSUMFAILED,
        DATAFAILED
    }

    /**
     * A null value returns OK without touching any field. Fields are set one by one, so a later
     * failure can leave earlier ones already overwritten.
     */
    public DESERILAZIONSTATE decodeForAccount(String _value) {

        if (_value != null) {

            byte[] dataCrypted;

            try {
                dataCrypted = Base64.decode(_value, Base64.DEFAULT);
            } catch (Exception e) {
                e.printStackTrace();
                return DESERILAZIONSTATE.DATAFAILED;
            }

            byte[] dataUnicode = cryptB(dataCrypted, PWD);
            String dataString = null;
            try {
                dataString = new String(dataUnicode, "UTF-16LE");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            if (dataString == null)
                return DESERILAZIONSTATE.DATAFAILED;

            // The checksum is the text after the last "|". The "#" prefix makes Long.decode read
            // it as hex, so "1f" becomes 31.
            int indexOfStoredChecksum = dataString.lastIndexOf("|");
            indexOfStoredChecksum++;

            String storedChecksum = dataString.substring(indexOfStoredChecksum);

            long lCheckSum = 0l;
            try {
                lCheckSum = Long.decode("#" + storedChecksum);
            } catch (Exception ex) {
                ex.printStackTrace();
                return DESERILAZIONSTATE.DATAFAILED;
            }

            // Steps back onto the "|" so that the separator and checksum are both cut off, leaving
            // the bytes the encoder hashed.
            indexOfStoredChecksum--;
            dataString = dataString.substring(0, indexOfStoredChecksum);

            CRC32 crc = new CRC32();
            crc.update(dataString.getBytes(UNICODE_CHARSET));

            if (lCheckSum != crc.getValue())
                return DESERILAZIONSTATE.CHECKSUMFAILED;

            String[] data = dataString.split("\\|");

            try{
                LocationID = Integer.valueOf(data[0]);
            } catch (Exception e) {
                e.printStackTrace();
                return DESERILAZIONSTATE.DATAFAILED;
            }

            PersonID = data[1];

            try{
                Timestamp = Long.valueOf(data[2]);
            } catch (Exception e) {
                // A third field of the form "T<number>" sets Tan instead, and Timestamp keeps its
                // previous value.
                if (data[2] != null && data[2].startsWith("T")) {
                    try {
                        String tan = data[2].substring(1);
                        Tan = Integer.valueOf(tan);
                    } catch (Exception ex) {
                        return DESERILAZIONSTATE.DATAFAILED;
                    }
                } else {
                    e.printStackTrace();
                    return DESERILAZIONSTATE.DATAFAILED;
                }
            }
        }

        return DESERILAZIONSTATE.OK;
    }

    public String encodeForAccount() {
        String value = LocationID + "|" + PersonID + "|" + Timestamp;
        CRC32 crc = new CRC32();
        crc.update(value.getBytes(UNICODE_CHARSET));

        long checksum = crc.getValue();
        // Written without leading zeros, which Long.decode still accepts when decoding.
        String hexChecksum = Long.toHexString(checksum);

        value += "|" + hexChecksum;

        // Base64.DEFAULT inserts line breaks into the output, and Base64.decode accepts them on
        // the way back.
        return Base64.encodeToString(cryptB(value.getBytes(UNICODE_CHARSET), PWD), Base64.DEFAULT);

    }

    /**
     * XORs each byte with the low eight bits of the key character at position i modulo the key
     * length. Applying it twice restores the input, so the same method both encodes and decodes.
     * The key must not be empty, or i % plen throws ArithmeticException.
     */
    public static byte[] cryptB(byte[] data, String pwd) {
        final int dlen = data.length, plen = pwd.length();
        byte[] rdat = new byte[dlen];

        for (int i = 0; i < dlen; i++)
            rdat[i] = (byte) (data[i] ^ pwd.charAt(i % plen));

        return rdat;
    }

}
