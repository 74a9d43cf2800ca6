/*
 * Wraps one PushSetting and presents it as a three-state checkbox row. Its getters and setters
 * read and write the push, sound, vibration and voice flags directly on the shared PushSetting.
 * getDrawable turns the current mix of flags into a checked, unchecked or tristate icon. Labels
 * and the three icons are loaded from SlitteApp's context when the object is built, so that
 * context must exist by then.
 */
package com.Renrivo.android.slitte.data.model;

import android.graphics.drawable.Drawable;

import com.Renrivo.android.chayns.api.models.PushSetting;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;

public class ThreeStateCheckBoxPreference {


    public enum States {
        UNCHECKED,
        CHECKED,
        TRISTATE
    }

    private String m_title = null;
    private String m_summary = null;
    private boolean enabled = true;
    /**
     * Held by reference, so every setter changes the caller's PushSetting object.
     */
    private PushSetting settings;
    /**
     * Key 0 selects the push-only icon rule in getDrawable.
     */
    private int key;

    private String m_sActiveSound = "Sound";
    private String m_sActiveVibrate = SlitteApp.getAppContext().getString(R.string.title_push_vibration);
    private String m_sText2Speech = SlitteApp.getAppContext().getString(R.string.title_push_language);

    private Drawable m_dUnChecked = SlitteApp.getAppContext().getResources().getDrawable(R.drawable.checkbox_normal);
    private Drawable m_dChecked = SlitteApp.getAppContext().getResources().getDrawable(R.drawable.checkbox_checked);
    private Drawable m_dTristate = SlitteApp.getAppContext().getResources().getDrawable(R.drawable.checkbox_tristate);

    public ThreeStateCheckBoxPreference(final String _title, final String _summary, final int _key, final PushSetting settings) {
        m_title = _title;
        m_summary = _summary;
        key = _key;
        this.settings = settings;
    }

    public String getTitle() {
        return m_title;
    }

    public String getSummary() {
        return m_summary;
    }

    public void setSummary(final String _summary) {
        this.m_summary = _summary;
    }

    public int getKey() {
        return key;
    }

    public Drawable getDrawable() {

        // Key 0 looks only at push. Any other key gives checked when push, sound and vibration are
        // on and voice is either on or null. It gives tristate when at least one flag is on, and
        // unchecked otherwise. For example, sound on with vibration and push off gives tristate.
        Drawable retval = m_dUnChecked;


        if (this.key == 0) {
            if (getActivePush()) {
                retval = m_dChecked;
            } else {
                retval = m_dUnChecked;
            }
        } else if (getActiveSound() && getActiveVibrate() && getActivePush()
                && (getActiveSpeech() == null || getActiveSpeech())) {
            retval = m_dChecked;
        } else if (getActiveSound()) {
            retval = m_dTristate;
        } else if (getActiveVibrate()) {
            retval = m_dTristate;
        } else if (getActivePush()) {
            retval = m_dTristate;
        } else if (getActiveSpeech() != null && getActiveSpeech()) {
            retval = m_dTristate;
        }
        return retval;
    }

    public boolean getActivePush() {
        return settings.isDisplay();
    }

    public void setActivePush(final boolean _value) {
        settings.setDisplay(_value);
    }

    public boolean getActiveSound() {
        return settings.isSound();
    }

    public void setActiveSound(final boolean _value) {
        settings.setSound(_value);
    }

    public boolean getActiveVibrate() {
        return settings.isVibration();
    }

    /**
     * Returns a Boolean that may be null; getDrawable and setEnabled treat null as a flag to skip.
     */
    public Boolean getActiveSpeech() {
        return settings.getVoice();
    }

    public void setActiveVibrate(final boolean _value) {
        settings.setVibration(_value);
    }

    public void setActiveSpeech(final boolean _value) {
        settings.setVoice(_value);
    }

    public String getActiveSoundString() {
        return m_sActiveSound;

    }

    public String getActiveVibrateString() {
        return m_sActiveVibrate;

    }

    public String getActiveSpeachString() {
        return m_sText2Speech;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Sets push, sound and vibration to the given value, and voice too unless it is null, so a
     * voice setting that is null stays null.
     */
    public void setEnabled(boolean _value) {
        if (_value) {
            setActivePush(true);
            setActiveSound(true);
            setActiveVibrate(true);
            if (getActiveSpeech() != null) {
                setActiveSpeech(true);
            }

        } else {
            setActivePush(false);
            setActiveSound(false);
            setActiveVibrate(false);
            if (getActiveSpeech() != null) {
                setActiveSpeech(false);
            }
        }
    }

    public PushSetting getSettings() {
        return settings;
    }
}
