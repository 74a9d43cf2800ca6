/*
 * Forwards the web page's Bluetooth calls to the BluetoothManager singleton and the web view. Each
 * asynchronous operation first stores the caller's callback on the web view under its own
 * ChaynsWebViewCallback key (connect, write, enable, scan), then triggers the action. The result
 * comes back later through that stored callback. Scanning requires location permission and is
 * switched on and off with enableBluetoothScan on the web view.
 */
package com.Renrivo.android.slitte.web.call;

import com.Renrivo.android.bluetooth.models.Device;
import com.Renrivo.android.chayns.calls.data.BluetoothDevice;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.chayns.calls.factories.BluetoothFactory;
import com.Renrivo.android.slitte.manager.BluetoothManager;
import com.Renrivo.android.slitte.manager.PermissionManager;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.slitte.web.ChaynsWebView;
import com.Renrivo.android.slitte.web.ChaynsWebViewCallback;

public class ChaynsBluetoothFactory implements BluetoothFactory{

    /**
     * Holds the activity used for permission checks and the store of pending result callbacks.
     */
    private ChaynsWebView webView;

    public ChaynsBluetoothFactory(ChaynsWebView webView){
        this.webView = webView;
    }

    @Override
    public boolean isBluetoothEnabled() {
        return BluetoothManager.getInstance().isBluetoothEnabled();
    }

    @Override
    public void connectBluetoothDevice(String macAddress, String uuid, String heartbeat, final Callback<Object> connectionCallback) {
        // The callback is registered before connect is called, so the BLUETOOTH_CONNECT result has
        // a receiver when it arrives.
        webView.setCallback(ChaynsWebViewCallback.BLUETOOTH_CONNECT, new IValueCallback<Object>() {
            @Override
            public void callback(Object Value) {
               connectionCallback.callback(Value);
            }
        });
        BluetoothManager.getInstance().connect(macAddress,uuid,heartbeat);
    }

    @Override
    public void disconnectBluetoothDevice() {
        BluetoothManager.getInstance().disconnectFromDevice();
    }

    @Override
    public void scanForBluetoothDevices(final Callback<Object> foundDeviceCallback) {
        // Location permission is checked first. If it is denied, no callback is stored, no scan
        // starts, and foundDeviceCallback is never called.
        PermissionManager.checkPermission(webView.getActivity(), PermissionManager.PERMISSIONS.LOCATION, new IValueCallback<Boolean>() {
            @Override
            public void callback(Boolean Value) {
                if (Value) {
                    webView.setCallback(ChaynsWebViewCallback.BLUETOOTH, new IValueCallback<Object>() {
                        @Override
                        public void callback(Object Value) {
                            // Device results are turned into BluetoothDevice objects built from
                            // name, MAC address and UUIDs. Any other value is passed on unchanged.
                            if (Value instanceof Device) {
                                Device device = (Device) Value;
                                foundDeviceCallback.callback(new BluetoothDevice(device.getName(), device.getMacAddress(), device.getUUIDS()));
                            } else {
                                foundDeviceCallback.callback(Value);
                            }
                        }
                    });
                    webView.enableBluetoothScan(true);
                }
            }
        });
    }

    @Override
    public void stopBluetoothScan() {
        // This only turns the web view's scan flag off; the stored BLUETOOTH callback is not
        // touched here.
        webView.enableBluetoothScan(false);
    }

    @Override
    public void writeToBluetoothDevice(String data, final Callback<Object> connectionCallback) {
        webView.setCallback(ChaynsWebViewCallback.BLUETOOTH_WRITE, new IValueCallback<Object>() {
            @Override
            public void callback(Object Value) {
                connectionCallback.callback(Value);
            }
        });
        // The outcome of the write comes back through the BLUETOOTH_WRITE callback stored above.
        BluetoothManager.getInstance().write(data);
    }

    @Override
    public void enabledBluetooth(final Callback<Boolean> enabledCallback) {
        webView.setCallback(ChaynsWebViewCallback.BLUETOOTH_ENABLED, new IValueCallback<Boolean>() {
            @Override
            public void callback(Boolean Value) {
                enabledCallback.callback(Value);
            }
        });

        // The activity is passed on so BluetoothManager can ask the user; the answer arrives
        // through BLUETOOTH_ENABLED.
        BluetoothManager.getInstance().enableBluetooth(webView.getActivity());
    }
}
