/*
 * Links the beacons stored in the database to the app's beacon scanner. The singleton registers
 * itself as the listener and calls start once when it is created. start turns the stored beacons
 * into scan targets and asks for location permission where it is needed. It stops the scanner if
 * Bluetooth is off, disabled in preferences or unsupported, or if no beacons are stored, and does
 * nothing while BluetoothManager's own scan is active. inRange and outRange match a reported
 * beacon to a stored one and record it in the history on a background task. inRange may also raise
 * a push notification.
 */
package com.Renrivo.android.slitte.manager;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;

import com.Renrivo.android.beacon.IBeaconListener;
import com.Renrivo.android.beacon.models.SlitteBeacon;
import com.Renrivo.android.database.manager.DBBeaconHistoryManager;
import com.Renrivo.android.database.manager.DBBeaconManager;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.model.BeaconModel;
import com.Renrivo.android.slitte.service.QRCodeUpdateService;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.utils.thread.TaskExecutor;

import java.util.ArrayList;

/**
 * handler to communicate with BeaconManager
 */
public class BeaconHandler implements IBeaconListener {
    private static BeaconHandler INSTANCE = null;

    /**
     * hidden
     */
    private BeaconHandler() {
        // Registering comes before start, so events from the scan that start begins reach this
        // handler.
        SlitteApp.getBeaconManager().registerListener(this);
        //start initially
        start(null);
    }

    /**
     * @return INSTANCE
     */
    public static BeaconHandler getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new BeaconHandler();
        }

        return INSTANCE;
    }

    /**
     * start scanning for beacons
     */
    public void start(final Activity activity) {
        //check bluetooth prefs
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 || !Preferences.getPreference(SlitteApp.getAppContext(), "PREF_ENABLE_BLUETOOTH", true) || !SlitteApp.isBluetoothOn()) {
            // JELLY_BEAN_MR2 is the first level with Bluetooth LE. The preference defaults to
            // true, so scanning is allowed until it is switched off.
            stop();
        } else {
            //check if slitte bluetooth is active
            if (!BluetoothManager.getInstance().isActive()) {
                //get beacons from database
                ArrayList<BeaconModel> beacons = DBBeaconManager.getInstance().getBeacons();

                //check if there are beacons
                if (beacons != null && beacons.size() > 0) {
                    //convert beacons
                    final ArrayList<SlitteBeacon> slitteBeacons = new ArrayList<>();
                    for (int i = 0; i < beacons.size(); i++) {
                        // Only the UUID, major and minor are copied. The first argument is left
                        // null.
                        slitteBeacons.add(new SlitteBeacon(null, beacons.get(i).getUUID(), beacons.get(i).getMajor(), beacons.get(i).getMinor()));
                    }

                    //check if location permission is needed
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !PermissionManager.PERMISSIONS.LOCATION.hasPermission()) {
                        // The dialog needs an activity. When start is called with null, as from
                        // the constructor, scanning does not begin while the permission is
                        // missing.
                        if (Preferences.getPreference(SlitteApp.getAppContext(), "PREF_PERMISSION_LOCATION_BEACON_DIALOG", true) && activity != null) {
                            DialogManager.showPermissionReasonDialog(activity, R.string.STR_PERMISSION_DIALOG_LOCATION_BEACON, new IValueCallback<Integer>() {
                                @Override
                                public void callback(Integer Value) {
                                    // -1 switches the dialog off for good, 1 requests the
                                    // permission and starts scanning only if it is granted, and
                                    // any other value does nothing.
                                    switch (Value) {
                                        case -1:
                                            Preferences.setPreference(SlitteApp.getAppContext(), "PREF_PERMISSION_LOCATION_BEACON_DIALOG", false);
                                            break;
                                        case 1:
                                            PermissionManager.checkPermission(activity, PermissionManager.PERMISSIONS.LOCATION, new IValueCallback<Boolean>() {
                                                @Override
                                                public void callback(Boolean Value) {
                                                    if (Value) {
                                                        SlitteApp.getBeaconManager().start(slitteBeacons);
                                                    }
                                                }
                                            });
                                            break;
                                    }
                                }
                            });
                        }
                    } else {
                        // Reached below Android M or once the permission is granted.
                        SlitteApp.getBeaconManager().start(slitteBeacons);
                    }
                } else {
                    // With no stored beacons there is nothing to scan for, so any running scan is
                    // stopped.
                    stop();
                }
            }
        }
    }

    /**
     * stop beacon scanning
     */
    public void stop() {
        SlitteApp.getBeaconManager().stop();
    }

    @Override
    public void inRange(final SlitteBeacon beacon) {
        //get beacons from database
        final ArrayList<BeaconModel> dbBeacons = DBBeaconManager.getInstance().getBeacons();
        if (dbBeacons != null && dbBeacons.size() > 0) {
            for (BeaconModel db : dbBeacons) {
                // A stored beacon matches on UUID, ignoring case, plus an exact major and minor.
                if (db.getUUID().equalsIgnoreCase(beacon.getUUID()) && db.getMajor() == beacon.getMajor() && db.getMinor() == beacon.getMinor()) {
                    final BeaconModel originalBeacon = db;
                    // The history write runs off the calling thread, and the notification check
                    // follows in onPostExecute with the history result.
                    TaskExecutor.executeAsyncTask(new AsyncTask<Object, Object, BeaconModel>() {
                        @Override
                        protected BeaconModel doInBackground(Object... params) {
                            //save in beacon history
                            return DBBeaconHistoryManager.getInstance().addBeacon(originalBeacon);
                        }

                        @Override
                        protected void onPostExecute(BeaconModel dbBeacon) {
                            // Only stored beacons with a non-empty push message can raise a
                            // notification.
                            if (originalBeacon.getPushMessage() != null && originalBeacon.getPushMessage().length() > 0) {
                                //check beacon history for time difference -> we do not want to show the notification more than every 10min
                                //get current timestamp in sec
                                long lastFound = beacon.getLastFound() / 1000L;
                                int maxTime = 600;
                                // Example: with lastFound at 10000 seconds, a history time of 9500
                                // gives 500, which is not over 600, so nothing is shown. A history
                                // time of 9300 gives 700, so the notification is shown. A null
                                // history result always shows it.
                                if ((dbBeacon != null && lastFound - dbBeacon.getLastFound() > maxTime) || dbBeacon == null) {
                                    SlitteApp.setShowBeaconNoti(true);
                                    // The message, action and parameter are set before
                                    // QRCodeUpdateService is started.
                                    NotificationManager.getInstace().setBeaconNotiMessage(originalBeacon.getPushMessage());
                                    NotificationManager.getInstace().setBeaconNotiAction(originalBeacon.getAction());
                                    NotificationManager.getInstace().setBeaconNotiParam(originalBeacon.getActionParameter());

                                    SlitteApp.getAppContext().startService(new Intent(SlitteApp.getAppContext(), QRCodeUpdateService.class));
                                }
                            }
                        }
                    });

                    // Only the first matching stored beacon is handled, so each event writes at
                    // most one history entry.
                    break;
                }
            }
        }
    }

    @Override
    public void outRange(final SlitteBeacon beacon) {
        //get beacons from database
        final ArrayList<BeaconModel> dbBeacons = DBBeaconManager.getInstance().getBeacons();
        if (dbBeacons != null && dbBeacons.size() > 0) {
            for (BeaconModel db : dbBeacons) {
                if (db.getUUID().equalsIgnoreCase(beacon.getUUID()) && db.getMajor() == beacon.getMajor() && db.getMinor() == beacon.getMinor()) {
                    final BeaconModel originalBeacon = db;
                    // Leaving range only records history and never raises a notification.
                    TaskExecutor.executeAsyncTask(new AsyncTask<Object, Object, Void>() {
                        @Override
                        protected Void doInBackground(Object... params) {
                            //save in beacon history
                            DBBeaconHistoryManager.getInstance().addBeacon(originalBeacon);
                            return null;
                        }
                    });

                    break;
                }
            }
        }
    }
}
