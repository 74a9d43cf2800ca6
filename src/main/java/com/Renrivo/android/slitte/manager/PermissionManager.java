/*
 * Requests Android runtime permission groups and reports the outcome through a Boolean callback.
 * Each enum group carries the manifest permission strings it covers. checkPermission stores the
 * caller's callback in a static SparseArray keyed by the enum ordinal, then answers true at once
 * if the group already counts as granted, or otherwise asks the system with a group-specific
 * request code. The hosting activity must forward its onRequestPermissionsResult to the static
 * method here, which maps the request code back to the group, fires the stored callback and
 * removes it. The map holds one callback per group, so a second request for the same group before
 * the answer replaces the first callback.
 */
package com.Renrivo.android.slitte.manager;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;

/**
 * managing permission on Android 6+
 */
public class PermissionManager {

    /**
     * Each group has its own request code so the system's answer can be mapped back to a group;
     * the switch in checkPermission and the one in onRequestPermissionsResult must stay in step
     * with these values.
     */
    private static final int PERMISSION_REQUEST_STORAGE = 246;
    private static final int PERMISSION_REQUEST_SMS = 247;
    private static final int PERMISSION_REQUEST_SENSORS = 248;
    private static final int PERMISSION_REQUEST_PHONE = 249;
    private static final int PERMISSION_REQUEST_MICROPHONE = 250;
    private static final int PERMISSION_REQUEST_LOCATION = 251;
    private static final int PERMISSION_REQUEST_CONTACTS = 252;
    private static final int PERMISSION_REQUEST_CAMERA = 253;
    private static final int PERMISSION_REQUEST_CALENDAR = 254;

    /**
     * Pending callbacks, one slot per group keyed by PERMISSIONS.ordinal(); an entry lives from
     * checkPermission until that group is answered.
     */
    private static SparseArray<IValueCallback<Boolean>> m_callbacks = new SparseArray<>();

    /**
     * Permission groups, each listing the manifest permissions that are requested together in one
     * system dialog.
     */
    public enum PERMISSIONS {
        CALENDAR(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR),
        CAMERA(Manifest.permission.CAMERA),
        CONTACTS(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS, Manifest.permission.GET_ACCOUNTS),
        LOCATION(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
        MICROPHONE(Manifest.permission.RECORD_AUDIO),
        PHONE(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE, Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG, Manifest.permission.ADD_VOICEMAIL, Manifest.permission.USE_SIP, Manifest.permission.PROCESS_OUTGOING_CALLS),
        SENSORS(Manifest.permission.BODY_SENSORS),
        SMS(Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_WAP_PUSH, Manifest.permission.RECEIVE_MMS, "android.permission.READ_CELL_BROADCASTS"),
        STORAGE(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);


        String[] value;

        PERMISSIONS(String... value) {

            this.value = value;
        }

        /**
         * Returns true as soon as any single permission of the group is granted, not only when all
         * are; for example, LOCATION with only coarse location granted yields true. The check uses
         * the application context, so no activity is needed.
         */
        public boolean hasPermission() {
            boolean hasPerm = false;

            for (String permission : this.value) {
                if (ContextCompat.checkSelfPermission(SlitteApp.getAppContext(), permission) == PackageManager.PERMISSION_GRANTED) {
                    hasPerm = true;
                    break;
                }
            }

            return hasPerm;
        }
    }

    public static void checkPermission(Activity activity, PERMISSIONS permission, IValueCallback<Boolean> callback) {
        checkPermission(activity, permission, callback, null);
    }

    /**
     * If activity, permission or callback is null, the call returns without storing or invoking
     * anything.
     */
    public static void checkPermission(Activity activity, PERMISSIONS permission, IValueCallback<Boolean> callback, String rationale) {
		if (activity != null && permission != null && callback != null) {
			// The callback is stored before the check so that both the immediate answer and the
			// later system result go through the same map entry.
			m_callbacks.put(permission.ordinal(), callback);

			if (!permission.hasPermission()) {

				int requestCode = 0;
				switch (permission) {
					case STORAGE:
						requestCode = PERMISSION_REQUEST_STORAGE;
						break;
					case SMS:
						requestCode = PERMISSION_REQUEST_SMS;
						break;
					case SENSORS:
						requestCode = PERMISSION_REQUEST_SENSORS;
						break;
					case PHONE:
						requestCode = PERMISSION_REQUEST_PHONE;
						break;
					case MICROPHONE:
						requestCode = PERMISSION_REQUEST_MICROPHONE;
						break;
					case LOCATION:
						requestCode = PERMISSION_REQUEST_LOCATION;
						break;
					case CONTACTS:
						requestCode = PERMISSION_REQUEST_CONTACTS;
						break;
					case CAMERA:
						requestCode = PERMISSION_REQUEST_CAMERA;
						break;
					case CALENDAR:
						requestCode = PERMISSION_REQUEST_CALENDAR;
						break;
				}

				// The answer arrives asynchronously in the activity's onRequestPermissionsResult,
				// which must pass its arguments to this class's static method.
				ActivityCompat.requestPermissions(activity, permission.value, requestCode);

			} else {
				// Already granted: answer true synchronously and drop the entry so it does not
				// linger in the map.
				m_callbacks.get(permission.ordinal()).callback(true);
				m_callbacks.remove(permission.ordinal());
			}
		}
    }

    /**
     * An unknown request code leaves permission null, so results for requests not made here are
     * ignored; a result for a group with no stored callback is ignored too.
     */
    public static void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		PERMISSIONS permission = null;
		switch (requestCode) {
			case PERMISSION_REQUEST_STORAGE:
				permission = PERMISSIONS.STORAGE;
				break;
			case PERMISSION_REQUEST_SMS:
				permission = PERMISSIONS.SMS;
				break;
			case PERMISSION_REQUEST_SENSORS:
				permission = PERMISSIONS.SENSORS;
				break;
			case PERMISSION_REQUEST_PHONE:
				permission = PERMISSIONS.PHONE;
				break;
			case PERMISSION_REQUEST_MICROPHONE:
				permission = PERMISSIONS.MICROPHONE;
				break;
			case PERMISSION_REQUEST_LOCATION:
				permission = PERMISSIONS.LOCATION;
				break;
			case PERMISSION_REQUEST_CONTACTS:
				permission = PERMISSIONS.CONTACTS;
				break;
			case PERMISSION_REQUEST_CAMERA:
				permission = PERMISSIONS.CAMERA;
				break;
			case PERMISSION_REQUEST_CALENDAR:
				permission = PERMISSIONS.CALENDAR;
				break;
		}

		if (permission != null && m_callbacks.get(permission.ordinal()) != null) {
			// Any one granted entry counts as success, matching hasPermission; for example,
			// grantResults {DENIED, GRANTED} fires true. An empty array falls through to false.
			if (grantResults.length > 0) {
				for (int grantResult : grantResults) {
					if (grantResult == PackageManager.PERMISSION_GRANTED) {
						m_callbacks.get(permission.ordinal()).callback(true);
						m_callbacks.remove(permission.ordinal());
						// Return after the first grant so the callback fires only once.
						return;
					}
				}
			}

			m_callbacks.get(permission.ordinal()).callback(false);
			m_callbacks.remove(permission.ordinal());
		}
    }
}
