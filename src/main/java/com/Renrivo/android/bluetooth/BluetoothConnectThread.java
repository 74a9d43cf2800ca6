package com.Renrivo.android.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.Renrivo.android.bluetooth.events.OnBluetoothDeviceReadDataEvent;
import com.Renrivo.android.bluetooth.events.OnBluetoothErrorEvent;
import com.Renrivo.android.slitte.utils.events.EventBus;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.UUID;

/**
 * Connects over RFCOMM on its own thread, then reads until end of stream or an error, posting data
 * and errors to the EventBus.
 */
public class BluetoothConnectThread extends Thread {

    private final BluetoothSocket mmSocket;
    private final BluetoothDevice mmDevice;

    private InputStream m_inputStream;
    private volatile OutputStream m_outputStream;

    private String m_heartbeat;

    /**
     * @param _device
     * @param _uuid
     * @param _hearbeat
     */
    public BluetoothConnectThread(BluetoothDevice _device, UUID _uuid, String _hearbeat) {
        BluetoothSocket tmp = null;
        mmDevice = _device;
        m_heartbeat = _hearbeat;

        try {
            // If socket creation fails, mmSocket stays null and connect in run throws, which ends
            // as CONNECT_ERROR.
            tmp = _device.createInsecureRfcommSocketToServiceRecord(_uuid);
        } catch (IOException e) {
            e.printStackTrace();
        }
        mmSocket = tmp;
    }

    @Override
    public void run() {
        try {
            // Connect the device through the socket. This will block
            // until it succeeds or throws an exception
            mmSocket.connect();
        } catch (Exception connectException) {
            // Unable to connect; close the socket and get out
            connectException.printStackTrace();
            EventBus.getInstance().post(new OnBluetoothErrorEvent(BluetoothError.CONNECT_ERROR));
            cancel();
            return;
        }

        // Do work to manage the connection
        manageConnectedSocket(mmSocket);
    }

    public void cancel() {
        if (mmSocket != null) {
            try {
                mmSocket.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The interrupt does not unblock a read in progress; closing the socket does that.
        this.interrupt();
    }

    /**
     * @param _socket
     */
    private void manageConnectedSocket(BluetoothSocket _socket) {
        try {
            m_inputStream = _socket.getInputStream();
            m_outputStream = _socket.getOutputStream();
        } catch (IOException e) {
            e.printStackTrace();
            EventBus.getInstance().post(new OnBluetoothErrorEvent(BluetoothError.CONNECT_ERROR));
            cancel();
            return;
        }

        // Keep listening to the InputStream until an exception occurs
        read();
    }

    private void read() {
        int bytes; // bytes returned from read()
        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize]; // buffer store for the stream

        // Keep listening to the InputStream until an exception occurs
        while (true) {
            try {
                // Read from the InputStream
                bytes = m_inputStream.read(buffer);

                // End of stream ends the loop without posting an error event.
                if (bytes == -1){
                    break;
                }

                // The whole buffer is decoded, not just the bytes read, so trim strips the zero
                // padding that remains after a short read.
                String text = new String(buffer, Charset.forName("UTF-8"));
                text = text.trim();

                EventBus.getInstance().post(new OnBluetoothDeviceReadDataEvent(text));
                // A fresh buffer stops shorter messages from showing leftovers of earlier, longer
                // ones.
                buffer = new byte[bufferSize];

                // The heartbeat is sent after every received chunk, so the device gets one reply
                // per read.
                if (m_heartbeat != null) {
                    write(m_heartbeat);
                }

            } catch (IOException e) {
                e.printStackTrace();
                EventBus.getInstance().post(new OnBluetoothErrorEvent(BluetoothError.READ_ERROR));
                cancel();
                break;
            }
        }
    }

    /**
     * @param _value
     */
    public void write(String _value) {

        try {
            // Uses the platform default charset, while reads are decoded as UTF-8.
            byte[] bytes = _value.getBytes();
            // Called before a connection is set up, m_outputStream is still null, so the write is
            // reported as an error and nothing is sent.
            OutputStream outputStream = m_outputStream;
            if (outputStream == null) {
                EventBus.getInstance().post(new OnBluetoothErrorEvent(BluetoothError.WRITE_ERROR));
                return;
            }
            outputStream.write(bytes);
        } catch (IOException e) {
            e.printStackTrace();
            EventBus.getInstance().post(new OnBluetoothErrorEvent(BluetoothError.WRITE_ERROR));
            cancel();
        }
    }
}
