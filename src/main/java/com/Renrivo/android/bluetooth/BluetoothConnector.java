/*
 * Runs classic Bluetooth discovery and manages one outgoing connection, reporting results and
 * failures through the shared EventBus instead of return values or exceptions. startScan registers
 * the receiver, which caches each found device by MAC address and posts a found event.
 * connectToDevice can only reach a device cached this way, and it hands that device to a
 * BluetoothConnectThread that owns the socket. writeToDevice and disconnectFromDevice act on that
 * single thread. The adapter field is set only by startScan, so a scan must run before connecting.
 */
package com.Renrivo.android.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.Renrivo.android.bluetooth.events.OnBluetoothDeviceFoundEvent;
import com.Renrivo.android.bluetooth.events.OnBluetoothErrorEvent;
import com.Renrivo.android.bluetooth.models.Device;
import com.Renrivo.android.slitte.utils.events.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

public class BluetoothConnector {

    private BluetoothConnectThread m_connectThread;
    private BluetoothAdapter m_BluetoothAdapter;

    /**
     * Devices seen by discovery, keyed by MAC address. A device found again replaces its entry,
     * and nothing here clears the map between scans.
     */
    private HashMap<String, BluetoothDevice> m_devices = new HashMap<>();

	// Create a BroadcastReceiver for ACTION_FOUND
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // When discovery finds a device
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // Get the BluetoothDevice object from the Intent
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                m_devices.put(device.getAddress(), device);

                // The list stays null rather than empty when the device reports no service UUIDs.
                ArrayList<String> uuids = null;
                if (device.getUuids() != null && device.getUuids().length > 0) {
                    uuids = new ArrayList<>();
                    for (int i = 0; i < device.getUuids().length; i++) {
                        uuids.add(device.getUuids()[i].getUuid().toString());
                    }
                }

                EventBus.getInstance().post(new OnBluetoothDeviceFoundEvent(new Device(device.getName(), device.getAddress(), uuids)));
            }
        }
    };

    /**
     * Starts scan
     * 
     * @param _context
     */
    public void startScan(Context _context) {
        // Get the local Bluetooth adapter
        m_BluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // If the adapter is null, then Bluetooth is not supported
        if (m_BluetoothAdapter == null) {
            // On either failure the receiver is not registered and discovery is not started.
            EventBus.getInstance().post(new OnBluetoothErrorEvent(BluetoothError.BLUETOOTH_NOT_AVAILABLE));
            return;
        }

        if (!m_BluetoothAdapter.isEnabled()) {
            EventBus.getInstance().post(new OnBluetoothErrorEvent(BluetoothError.BLUETOOTH_NOT_ENABLED));
            return;
        }

        // Register the BroadcastReceiver
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        _context.registerReceiver(mReceiver, filter);

        m_BluetoothAdapter.startDiscovery();
    }

    /**
     * Stops scan
     * 
     * @param _context
     */
    public void stopScan(Context _context) {
        // The receiver is unregistered also when discovery has already ended by itself.
        if (m_BluetoothAdapter != null) {
            m_BluetoothAdapter.cancelDiscovery();

            try {
                _context.unregisterReceiver(mReceiver);
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
            }

        }
    }

    /**
     * Starts connection
     * 
     * @param _macAddress
     * @param _uuid
     * @param _hearbeat
     */
    public void connectToDevice(String _macAddress, String _uuid, String _hearbeat) {
        BluetoothDevice device = m_devices.get(_macAddress);
        // The checks run in this order, and each posts its own error and returns: unknown MAC,
        // null UUID, then a live connection thread. A thread that has ended after an error is no
        // longer alive, so a new connection is allowed.
        if (device == null) {
            EventBus.getInstance().post(new OnBluetoothErrorEvent(BluetoothError.DEVICE_NOT_FOUND));
            return;
        }

        if (_uuid == null) {
            EventBus.getInstance().post(new OnBluetoothErrorEvent(BluetoothError.UUID_NULL));
            return;
        }

        if (m_connectThread != null && m_connectThread.isAlive()) {
            EventBus.getInstance().post(new OnBluetoothErrorEvent(BluetoothError.CONNECTION_ALREADY_ESTABLISHED));
            return;
        }

        // Cancel discovery before connecting
        m_BluetoothAdapter.cancelDiscovery();

        // _uuid must be in standard UUID text form, because UUID.fromString throws otherwise.
        m_connectThread = new BluetoothConnectThread(device, UUID.fromString(_uuid), _hearbeat);
        m_connectThread.start();
    }

    /**
     * Writes to device
     * 
     * @param _value
     */
    public void writeToDevice(String _value) {
        // With no connection thread the value is dropped silently. If the thread has not connected
        // yet, it posts WRITE_ERROR instead.
        if (m_connectThread != null) {
            m_connectThread.write(_value);
        }
    }

    /**
     * Disconnects from device
     */
    public void disconnectFromDevice() {
        if (m_connectThread != null) {
            // Clearing the field after cancel turns later writes into no-ops and lets
            // connectToDevice start a new thread.
            m_connectThread.cancel();
            m_connectThread = null;
        }
    }
}
