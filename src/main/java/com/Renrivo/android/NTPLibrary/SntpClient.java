package com.Renrivo.android.NTPLibrary;

import android.os.SystemClock;
import android.util.Log;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Asks an NTP server for the time with one SNTP (RFC 4330) request over UDP.
 */
public class SntpClient {

	private static final String TAG = "SntpClient";

	private static final int NTP_PACKET_SIZE = 48;
	private static final int NTP_MODE_CLIENT = 3;
	private static final int NTP_VERSION = 3;
	private static final int ORIGINATE_TIME_OFFSET = 24;
	private static final int RECEIVE_TIME_OFFSET = 32;
	private static final int TRANSMIT_TIME_OFFSET = 40;

	/** Seconds from 1900-01-01 (NTP era) to 1970-01-01 (Unix epoch). */
	private static final long OFFSET_1900_TO_1970 = ((365L * 70L) + 17L) * 24L * 60L * 60L;

	/** Server time in ms since 1970 at the moment of getNtpTimeReference. */
	private long m_lNtpTime;
	/** SystemClock.elapsedRealtime() when the answer arrived. */
	private long m_lNtpTimeReference;

	/**
	 * Sends the request and waits up to _iTimeout ms for the answer.
	 *
	 * @return true if a valid answer was received; the time is then in getNtpTime
	 */
	public boolean requestTime(String _strHost, int _iPort, int _iTimeout) {
		DatagramSocket socket = null;
		try {
			InetAddress address = InetAddress.getByName(_strHost);
			socket = new DatagramSocket();
			socket.setSoTimeout(_iTimeout);
			byte[] baBuffer = new byte[NTP_PACKET_SIZE];
			DatagramPacket request = new DatagramPacket(baBuffer, baBuffer.length, address, _iPort);

			// leap indicator 0, version, client mode
			baBuffer[0] = NTP_MODE_CLIENT | (NTP_VERSION << 3);

			long lRequestTime = System.currentTimeMillis();
			long lRequestTicks = SystemClock.elapsedRealtime();
			writeTimeStamp(baBuffer, TRANSMIT_TIME_OFFSET, lRequestTime);

			socket.send(request);

			DatagramPacket response = new DatagramPacket(baBuffer, baBuffer.length);
			socket.receive(response);
			long lResponseTicks = SystemClock.elapsedRealtime();
			long lResponseTime = lRequestTime + (lResponseTicks - lRequestTicks);

			int iMode = baBuffer[0] & 0x7;
			int iStratum = baBuffer[1] & 0xff;
			// only a server (4) or broadcast (5) answer with a known stratum is usable
			if ((iMode != 4 && iMode != 5) || iStratum == 0 || iStratum > 15) {
				Log.e(TAG, "invalid answer, mode " + iMode + ", stratum " + iStratum);
				return false;
			}

			long lOriginateTime = readTimeStamp(baBuffer, ORIGINATE_TIME_OFFSET);
			long lReceiveTime = readTimeStamp(baBuffer, RECEIVE_TIME_OFFSET);
			long lTransmitTime = readTimeStamp(baBuffer, TRANSMIT_TIME_OFFSET);

			long lClockOffset = ((lReceiveTime - lOriginateTime) + (lTransmitTime - lResponseTime)) / 2;

			m_lNtpTime = lResponseTime + lClockOffset;
			m_lNtpTimeReference = lResponseTicks;
		} catch (Exception e) {
			Log.e(TAG, "request failed: " + e);
			return false;
		} finally {
			if (socket != null) {
				socket.close();
			}
		}
		return true;
	}

	public long getNtpTime() {
		return m_lNtpTime;
	}

	public long getNtpTimeReference() {
		return m_lNtpTimeReference;
	}

	private long read32(byte[] _baBuffer, int _iOffset) {
		return ((long) (_baBuffer[_iOffset] & 0xff) << 24)
				| ((long) (_baBuffer[_iOffset + 1] & 0xff) << 16)
				| ((long) (_baBuffer[_iOffset + 2] & 0xff) << 8)
				| (long) (_baBuffer[_iOffset + 3] & 0xff);
	}

	/**
	 * Reads an NTP timestamp (seconds since 1900 and a 32 bit fraction) as ms since 1970.
	 */
	private long readTimeStamp(byte[] _baBuffer, int _iOffset) {
		long lSeconds = read32(_baBuffer, _iOffset);
		long lFraction = read32(_baBuffer, _iOffset + 4);
		return ((lSeconds - OFFSET_1900_TO_1970) * 1000) + ((lFraction * 1000L) >>> 32);
	}

	/**
	 * Writes ms since 1970 as NTP timestamp.
	 */
	private void writeTimeStamp(byte[] _baBuffer, int _iOffset, long _lTime) {
		long lSeconds = _lTime / 1000L;
		long lMilliseconds = _lTime - lSeconds * 1000L;
		lSeconds += OFFSET_1900_TO_1970;

		_baBuffer[_iOffset++] = (byte) (lSeconds >> 24);
		_baBuffer[_iOffset++] = (byte) (lSeconds >> 16);
		_baBuffer[_iOffset++] = (byte) (lSeconds >> 8);
		_baBuffer[_iOffset++] = (byte) (lSeconds);

		long lFraction = (lMilliseconds << 32) / 1000L;
		_baBuffer[_iOffset++] = (byte) (lFraction >> 24);
		_baBuffer[_iOffset++] = (byte) (lFraction >> 16);
		_baBuffer[_iOffset++] = (byte) (lFraction >> 8);
		_baBuffer[_iOffset] = (byte) (lFraction);
	}
}
