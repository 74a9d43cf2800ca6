package com.Renrivo.android.slitte.manager;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Handler;

import com.Renrivo.android.bluetooth.BluetoothConnector;
import com.Renrivo.android.bluetooth.events.OnBluetoothErrorEvent;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.web.ChaynsWebView;
import com.squareup.otto.Subscribe;

public class BluetoothManager {

    private static BluetoothManager INSTANCE;

    private boolean m_isActive = false;
    /**
     * While m_isActive is true, BeaconHandler.start does not start beacon scanning, so the two
     * scans do not run at the same time.
     */
    private BluetoothConnector m_blConnector = new BluetoothConnector();

    private BluetoothManager() {
        EventBus.getInstance().register(this);
    }

    /**
     * Get the one and only instance
     *
     * @return Singleton instance
     */
    public static BluetoothManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new BluetoothManager();
        }

        return INSTANCE;
    }

    /**
     * Start the bluetooth scan
     */
    public void startScan() {
        //Start scan
        m_isActive = true;

        //stop beacon scan
        BeaconHandler.getInstance().stop();

        //start bluetooth scan
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                m_blConnector.startScan(SlitteApp.getAppContext());
            }
        }, 500);
    }

    /**
     * Disconnect from the connected BT device
     */
    public void disconnectFromDevice() {
        m_blConnector.disconnectFromDevice();
    }

    /**
     * Stop BT scan
     */
    public void stopScan() {
        Logger.enter();
        // The flag is cleared before the device is disconnected and the scan stops, so a beacon
        // restart is not blocked afterwards.
        m_isActive = false;
        m_blConnector.disconnectFromDevice();
        m_blConnector.stopScan(SlitteApp.getAppContext());
        //start beacon scan
        BeaconHandler.getInstance().start(null);
    }


    /**
     * Connect to BT device
     */
    public void connect(final String _macAddress, final String _uuid, final String _heartbeat) {
        m_blConnector.connectToDevice(_macAddress, _uuid, _heartbeat);
    }

    /**
     * Write to BT device
     *
     * @param _params Parameters to send
     */
    public void write(String _params) {
        m_blConnector.writeToDevice(_params);
    }

    /**
     * Check if bluetooth is scanning
     *
     * @return True if bluetooth scan is running
     */
    public boolean isActive() {
        return m_isActive;
    }

    /**
     * Check if if Bluetooth is enabled
     *
     * @return True if Bluetooth is enabled in the smartphone settings
     */
    public boolean isBluetoothEnabled() {
        boolean retval = false;

        final BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        //Check if Devices supports bluetooth
        if (mBluetoothAdapter != null) {
            retval = mBluetoothAdapter.isEnabled();
        }

        return retval;
    }

    /**
     * Enable bluetooth
     *
     * @param _activity Current activity
     */
    public void enableBluetooth(Activity _activity) {
        final BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        //Check if Devices supports bluetooth
        if (mBluetoothAdapter != null) {
            final Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // The result arrives in the activity's onActivityResult with this request code.
            // Nothing happens on devices with no Bluetooth adapter.
            _activity.startActivityForResult(enableBtIntent, ChaynsWebView.INTENT_ACTION_BLUETOOTH_ENABLE);
        }
    }


    /**
     * On bluetooth error event
     *
     * @param _event BluetoothErrorEvent
     */
    @Subscribe
    public void onBluetootErrorEvent(OnBluetoothErrorEvent _event) {
        stopScan();
    }

}
