package com.Renrivo.android.standin;

/*
 * Stands in for the time server (pool.ntp.org) that manager/TimeManager asks through
 * NTPLibrary/SntpClient: answers each SNTP request (RFC 4330) on UDP port 123 of the address the
 * host names lead to (target/hosts) as a stratum 1 server whose clock is this machine's clock plus
 * the offset the run sets, the request's transmit time copied as originate time.
 */

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class SntpStandIn
{
	/** Seconds from 1900-01-01 (NTP era) to 1970-01-01. */
	private static final long OFFSET_1900_TO_1970 = ((365L * 70L) + 17L) * 24L * 60L * 60L;

	/** added to this machine's clock, in ms */
	public volatile long offsetMillis;
	private DatagramSocket socket;

	public synchronized SntpStandIn start() throws Exception
	{
		socket = new DatagramSocket(new InetSocketAddress(InetAddress.getByName("pool.ntp.org"), 123));
		final DatagramSocket s = socket;
		Thread t = new Thread(() -> serve(s), "SntpStandIn");
		t.setDaemon(true);
		t.start();
		return this;
	}

	public synchronized void stop()
	{
		if(socket != null)
		{
			socket.close();
			socket = null;
		}
	}

	private void serve(DatagramSocket s)
	{
		byte[] buf = new byte[48];
		while(!s.isClosed())
		{
			try
			{
				DatagramPacket request = new DatagramPacket(buf, buf.length);
				s.receive(request);
				if(request.getLength() < 48 || (buf[0] & 0x7) != 3)
				{
					continue;
				}
				long now = System.currentTimeMillis() + offsetMillis;
				byte[] answer = new byte[48];
				// leap indicator 0, the client's version, server mode; stratum 1
				answer[0] = (byte) ((buf[0] & 0x38) | 4);
				answer[1] = 1;
				System.arraycopy(buf, 40, answer, 24, 8);
				writeTimeStamp(answer, 32, now);
				writeTimeStamp(answer, 40, now);
				s.send(new DatagramPacket(answer, answer.length, request.getSocketAddress()));
			}
			catch(Exception e)
			{
				if(!s.isClosed())
				{
					e.printStackTrace();
				}
			}
		}
	}

	private static void writeTimeStamp(byte[] b, int at, long millis)
	{
		long seconds = millis / 1000L + OFFSET_1900_TO_1970;
		long fraction = ((millis % 1000L) << 32) / 1000L;
		for(int i = 0; i < 4; i++)
		{
			b[at + i] = (byte) (seconds >> (24 - 8 * i));
			b[at + 4 + i] = (byte) (fraction >> (24 - 8 * i));
		}
	}
}
