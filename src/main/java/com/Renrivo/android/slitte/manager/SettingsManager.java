/*
 * Caches location, device and push settings in memory and mirrors each one to a JSON string
 * preference, so the lazily created singleton starts from the last saved state. Location and
 * device settings arrive as response wrappers and are accepted only when the response reports
 * success. Their data backs a long list of getters, each of which falls back to a fixed default
 * when nothing is loaded. Push settings are a list of entries keyed by push type id; the list is
 * seeded from the location settings' push types when it is empty and is then updated one entry at
 * a time. sendPushSettings clears a persisted saved flag and hands off to SlitteDataService;
 * setPushSaved is the setter for that flag.
 */
package com.Renrivo.android.slitte.manager;

import android.content.Intent;

import com.Renrivo.android.chayns.api.models.DeviceSettings;
import com.Renrivo.android.chayns.api.models.Imprint;
import com.Renrivo.android.chayns.api.models.LocationSettings;
import com.Renrivo.android.chayns.api.models.Logging;
import com.Renrivo.android.chayns.api.models.PushSetting;
import com.Renrivo.android.chayns.api.models.PushType;
import com.Renrivo.android.chayns.api.models.VersionInfo;
import com.Renrivo.android.chayns.api.models.response.DeviceSettingsResponse;
import com.Renrivo.android.chayns.api.models.response.LocationSettingsResponse;
import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.service.SlitteDataService;
import com.Renrivo.android.slitte.utils.Preferences;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * managing settings
 */
public class SettingsManager {

    private static SettingsManager INSTANCE;

    private LocationSettings locationSettings;
    private DeviceSettings deviceSettings;
    private List<PushSetting> pushSettings;

    private boolean pushSaved;

    private Gson gson = new Gson();

    /**
     * Runs once per process through getINSTANCE. When no location settings are stored, the bundled
     * string resource is parsed and saved, which fills locationSettings and also writes the
     * preference, so later starts read it from storage.
     */
    private SettingsManager() {
        String strLocationSettings = Preferences.getPreference(SlitteApp.getAppContext(), "PREF_SETTINGS_LOCATION", null);
        if (strLocationSettings != null) {
            LocationSettingsResponse locationSettingsResponse = gson.fromJson(strLocationSettings, LocationSettingsResponse.class);
            // A stored response whose success flag is false leaves locationSettings null, so every
            // location getter returns its default.
            if (locationSettingsResponse != null && locationSettingsResponse.isSuccess()) {
                locationSettings = locationSettingsResponse.getData();
            }
        } else {
            saveLocationSetttingsResponse(getLocalSettings());
        }

        String strDeviceSettings = Preferences.getPreference(SlitteApp.getAppContext(), "PREF_SETTINGS_DEVICE", null);
        if (strDeviceSettings != null) {
            DeviceSettingsResponse deviceSettingsResponse = gson.fromJson(strDeviceSettings, DeviceSettingsResponse.class);
            if (deviceSettingsResponse != null && deviceSettingsResponse.isSuccess()) {
                deviceSettings = deviceSettingsResponse.getData();
            }
        }

        String strPushSettings = Preferences.getPreference(SlitteApp.getAppContext(), "PREF_SETTINGS_PUSH", null);
        if (strPushSettings != null) {
            // TypeToken carries the generic ArrayList<PushSetting> type, which Gson cannot recover
            // from a plain class literal because of type erasure.
            pushSettings = gson.fromJson(strPushSettings, new TypeToken<ArrayList<PushSetting>>(){}.getType());
        } else {
            // Starts with an empty list so savePushSetting and getPushSetting can iterate when
            // nothing was stored.
            pushSettings = new ArrayList<>();
        }

        pushSaved = Preferences.getPreference(SlitteApp.getAppContext(), "PREF_SETTINGS_PUSH_SAVED", false);
    }

    /**
     * Parse errors are caught and printed and null is returned; saveLocationSetttingsResponse
     * ignores null, so locationSettings then stays unset.
     */
    private LocationSettingsResponse getLocalSettings() {
        LocationSettingsResponse retval = null;

        try {
			String settings = SlitteApp.getAppContext().getString(R.string.locationsettingsv4);
            retval = new Gson().fromJson(settings, LocationSettingsResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return retval;
    }

    public static SettingsManager getINSTANCE() {
        if (INSTANCE == null)
            INSTANCE = new SettingsManager();
        return INSTANCE;
    }

    /**
     * Null and unsuccessful responses are ignored, so a failed fetch does not overwrite cached
     * settings. The whole response is stored, not just its data, because the constructor parses it
     * back as a response.
     */
    public void saveLocationSetttingsResponse(LocationSettingsResponse locationSettingsResponse) {
        if (locationSettingsResponse != null && locationSettingsResponse.isSuccess()) {
            locationSettings = locationSettingsResponse.getData();
            Preferences.setPreference(SlitteApp.getAppContext(), "PREF_SETTINGS_LOCATION", gson.toJson(locationSettingsResponse));
        }
    }

    public void saveDeviceSettingsResponse(DeviceSettingsResponse deviceSettingsResponse) {
        if (deviceSettingsResponse != null && deviceSettingsResponse.isSuccess()) {
            deviceSettings = deviceSettingsResponse.getData();
            Preferences.setPreference(SlitteApp.getAppContext(), "PREF_SETTINGS_DEVICE", gson.toJson(deviceSettingsResponse));
        }
    }

    /**
     * Replaces the list wholesale, even with null or an empty list, and persists it as JSON.
     */
    public void saveUserPushSettings(List<PushSetting> aPushSettings) {
        pushSettings = aPushSettings;
        Preferences.setPreference(SlitteApp.getAppContext(), "PREF_SETTINGS_PUSH", gson.toJson(pushSettings));
    }

    public int getFacebookConnect() {
        return (locationSettings != null && locationSettings.isFacebookConnect()) ? 1 : 0;
    }

    public String getStreamURL() {
        return (locationSettings != null) ? locationSettings.getRadioStream() : null;
    }

    public String getLocationPersonID() {
        return (locationSettings != null) ? locationSettings.getLocationPersonId() : null;
    }

    public boolean showLoginButton() {
        return (locationSettings != null && locationSettings.isShowLoginButton());
    }

    public String getCheckInNotice() {
        return (locationSettings != null) ? locationSettings.getCheckInNotice() : null;
    }

    public String getFacebookID() {
        return (locationSettings != null) ? locationSettings.getFacebookId() : null;
    }

    public int getMaxCheckInDistance() {
        return (locationSettings != null) ? locationSettings.getMaxCheckInDistance() : -1;
    }

    public double getLatitude() {
        return (locationSettings != null && locationSettings.getPosition() != null) ? locationSettings.getPosition().getLatitude() : 0;
    }

    public double getLongitude() {
        return (locationSettings != null && locationSettings.getPosition() != null) ? locationSettings.getPosition().getLongitude() : 0;
    }

    public boolean isChaynsProLicence() {
        return (locationSettings != null && locationSettings.isChaynsProLicence());
    }

    public boolean isAllowGoogleAnalytics() {
        return (locationSettings != null && locationSettings.isAllowGoogleAnalytics());
    }

    public int getLayoutMode() {
        return (locationSettings != null && locationSettings.getDesign() != null) ? locationSettings.getDesign().getLayoutMode() : 0;
    }

    /**
     * Unlike the other flags, this one defaults to true, so caching stays on until loaded location
     * settings turn it off.
     */
    public boolean isResourceCaching() {
        return (locationSettings == null || locationSettings.isResourceCaching());
    }

    public VersionInfo getVersionInfo() {
        return (locationSettings != null) ? locationSettings.getVersionInfo() : null;
    }

    public String getDomain() {
        return (locationSettings != null) ? locationSettings.getDomain() : null;
    }

    /**
     * Prefixes the stored color with #; for example, a stored value of ff0000 would yield #ff0000.
     */
    public String getThemeColor() {
        return (locationSettings != null && locationSettings.getDesign() != null && locationSettings.getDesign().getColor() != null) ? "#" + locationSettings.getDesign().getColor() : null;
    }

    /**
     * colorMode 1 maps to DARK; 0 and any other value give LIGHT, which is also the result when no
     * design is loaded.
     */
    public ColorManager.MODE getThemeMode() {
        ColorManager.MODE retval = ColorManager.MODE.LIGHT;

        if (locationSettings != null && locationSettings.getDesign() != null) {
            switch (locationSettings.getDesign().getColorMode()) {
                case 0:
                    retval = ColorManager.MODE.LIGHT;
                    break;
                case 1:
                    retval = ColorManager.MODE.DARK;
                    break;
            }
        }

        return retval;
    }

    public Imprint getImprint() {
        return (locationSettings != null && locationSettings.getImprint() != null) ? locationSettings.getImprint() : null;
    }

    /**
     * Returns a new default Logging rather than null, so callers can read it without a null check.
     */
    public Logging getLogging() {
        return (deviceSettings != null && deviceSettings.getLogging() != null) ? deviceSettings.getLogging() : new Logging();
    }

    /**
     * When the list is null or empty and push types are known, it is seeded with one entry per
     * push type that carries only the type's id. The seeded list is kept in memory but not written
     * to preferences here. With no push types, the list is returned as it is, whether empty or
     * null.
     */
    public List<PushSetting> getPushSettings() {
        if ((pushSettings == null || pushSettings.size() == 0) && getPushTypes() != null) {
            if (pushSettings == null) {
                pushSettings = new ArrayList<>();
            }

            for (int i = 0; i < getPushTypes().size(); i++) {
                PushSetting pushsetting = new PushSetting();
                pushsetting.setId(getPushTypes().get(i).getId());
                pushSettings.add(pushsetting);
            }
        }

        return pushSettings;
    }

    /**
     * Returns the stored entry for the id if there is one; otherwise returns a new PushSetting
     * with only that id set, which is not added to the list. Expects pushSettings to be non-null,
     * which holds after construction.
     */
    public PushSetting getPushSetting(int pushTypeId) {
        PushSetting newPushsettings = null;

        for (int i = 0; i < pushSettings.size(); i++) {
            if (pushTypeId == pushSettings.get(i).getId()) {
                newPushsettings = pushSettings.get(i);
                return newPushsettings;
            }
        }

        newPushsettings = new PushSetting();
        newPushsettings.setId(pushTypeId);
		return newPushsettings;
    }

    /**
     * The cleared flag is persisted before the service starts, so the settings read as unsaved
     * until setPushSaved(true) is called.
     */
    public void sendPushSettings() {
        pushSaved = false;
        Preferences.setPreference(SlitteApp.getAppContext(), "PREF_SETTINGS_PUSH_SAVED", pushSaved);

        Intent saveIntent = new Intent(SlitteApp.getAppContext(), SlitteDataService.class);
        saveIntent.putExtra("SLITTE_SETTING", 1);
        SlitteApp.getAppContext().startService(saveIntent);
    }

    /**
     * Replaces an entry with the same id in place or appends a new one, then persists the whole
     * list; a null argument is ignored.
     */
    public void savePushSetting(PushSetting pushsetting) {
        if (pushsetting != null) {
            boolean exist = false;

            for (int i = 0; i < pushSettings.size(); i++) {
                if (pushsetting.getId() == pushSettings.get(i).getId()) {
                    exist = true;
                    pushSettings.set(i, pushsetting);
                    break;
                }
            }

            if (!exist) {
                pushSettings.add(pushsetting);
            }

            Preferences.setPreference(SlitteApp.getAppContext(), "PREF_SETTINGS_PUSH", gson.toJson(pushSettings));
        }
    }

    /**
     * Written to the same preference the constructor reads, so the flag survives restarts.
     */
    public void setPushSaved(boolean pushSaved) {
        this.pushSaved = pushSaved;
        Preferences.setPreference(SlitteApp.getAppContext(), "PREF_SETTINGS_PUSH_SAVED", this.pushSaved);
    }

    public boolean isPushSaved() {
        return pushSaved;
    }

    /**
     * Returns null when no location settings are loaded; getPushSettings relies on this to skip
     * seeding.
     */
    public List<PushType> getPushTypes() {
        if (locationSettings != null) {
            return locationSettings.getPushTypes();
        } else {
            return null;
        }
    }

    public long getBeaconTimestamp() {
        return (locationSettings != null) ? locationSettings.getBeaconTimestamp() : 0;
    }

    public String getLoginDialogUrl() {
        return (locationSettings != null) ? locationSettings.getLoginDialogUrl() : null;
    }

    public List<String> getGaIds() {
        return (locationSettings != null) ? locationSettings.getGaIds() : null;
    }

}
