/*
 * Hosts one NewURLFragment web page built from the launching intent and relays activity results
 * back into that page's web view. onCreate turns the intent extras into a Tab through handleIntent
 * and hands it to the fragment as a parcel. It finishes at once when no Tab results.
 * onActivityResult routes speech, QR scan, internal-URL close and Bluetooth results to the
 * inherited m_urlFragment's web view or to the event bus. finish always reports RESULT_OK,
 * carrying the JSON of any data stored through setChaynsCallResultData.
 */
package com.Renrivo.android.slitte;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Parcelable;
import android.speech.RecognizerIntent;
import android.widget.ProgressBar;

import com.Renrivo.android.barcode.activities.CameraActivity;
import com.Renrivo.android.chayns.calls.action.general.CloseInternalURLCall;
import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.events.OnBluetoothEnabledCallback;
import com.Renrivo.android.slitte.fragments.NewURLFragment;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.web.ChaynsWebView;
import com.Renrivo.android.slitte.web.call.ChaynsAudioFactory;
import com.Renrivo.android.slitte.web.call.ChaynsUIActionFactory;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * Base activity which can display a web view.
 */
public class WebActivity extends BaseFragmentWebActivity {

    /**
     * Intent extra keys read by handleIntent: a parcelable Tab, an action bar title, an external
     * URL string that replaces any Tab, and an icon string applied to the Tab.
     */
    public static final String INTENT_EXTRA_TAPP = "INTENT_EXTRA_TAPP";
    public static final String INTENT_EXTRA_TITLE = "INTENT_EXTRA_TITLE";
    public static final String INTENT_EXTRA_URL_EXTERN = "INTENT_EXTRA_URL_EXTERN";
    public static final String INTENT_EXTRA_ICON = "INTENT_EXTRA_ICON";

    /**
     * Key under which finish writes the JSON result string, and under which onActivityResult reads
     * one back.
     */
    public static final String BUNDLE_RESULT_OBJECT = "BUNDLE_RESULT_OBJECT";

    /**
     * Set through setChaynsCallResultData; while it is null, finish returns an empty extras
     * bundle.
     */
    private CloseInternalURLCall.CloseInternalURLCallData m_chaynsCallResultData;

    @Override
    protected void onCreate(Bundle _bundle) {
        Logger.enter();
        super.onCreate(_bundle);
        setContentView(R.layout.base_activity);

        // The fragment gets its Tab from these arguments under TAB_ARGS_PARCEL; the bundle stays
        // empty when the intent yields no Tab.
        Bundle m_urlFragmentArgs = new Bundle();
        Tab tab = null;

        if (getIntent() != null) {
            tab = handleIntent(getIntent());
            if (tab != null) {
                tab.setLoadOnFirstShow(true);
                m_urlFragmentArgs.putParcelable("TAB_ARGS_PARCEL", tab);
            }

        }

        // Without a Tab there is nothing to show, so the activity closes right away, and finish
        // still reports RESULT_OK with empty extras.
        if (tab == null) {
            finish();
        } else {
            // m_urlFragment and m_waitCursor are inherited fields; the fragment is only added into
            // llFragmentContainer on this path.
            m_urlFragment = (NewURLFragment) NewURLFragment.instantiate(SlitteApp.getAppContext(), NewURLFragment.class.getName(), m_urlFragmentArgs);
            getSupportFragmentManager().beginTransaction().add(R.id.llFragmentContainer, m_urlFragment).commit();

            m_waitCursor = (ProgressBar) findViewById(R.id.pbSlitteActivity);
            // SRC_ATOP keeps the spinner drawable's shape and replaces its color with
            // ColorManager's wait-cursor color.
            m_waitCursor.getIndeterminateDrawable().setColorFilter(ColorManager.getINSTANCE().getWaitcursor(), PorterDuff.Mode.SRC_ATOP);

            LoginManager.getInstance().getSession(this, _bundle);
        }
    }

    @Override
    protected void onNewIntent(Intent _intent) {
        Logger.enter();
        super.onNewIntent(_intent);
        // The returned Tab is dropped here, so a new intent only changes the action bar title and
        // the loaded page stays as it was.
        handleIntent(_intent);
    }

    @Override
    public void finish() {
        Bundle b = new Bundle();

        // Gson serializes the stored close data into the string that the caller's onActivityResult
        // reads under BUNDLE_RESULT_OBJECT.
        if (m_chaynsCallResultData != null) {
            b.putString(BUNDLE_RESULT_OBJECT, new Gson().toJson(m_chaynsCallResultData));
        }

        Intent mIntent = new Intent();
        mIntent.putExtras(b);
        setResult(RESULT_OK, mIntent);
        super.finish();
    }

    @Override
    protected void onActivityResult(int _iRequestCode, int _iResultCode, Intent _intent) {
        Logger.enter();
        super.onActivityResult(_iRequestCode, _iResultCode, _intent);

        // Reads the result under the same key that finish writes and hands it to the web view's
        // close handler; it is null when that key is absent.
        if (_iRequestCode == ChaynsUIActionFactory.INTERNAL_URL_CLOSE_RESULT) {
            if (_intent != null) {
                String result = _intent.getExtras().getString(BUNDLE_RESULT_OBJECT);

                if (m_urlFragment != null && m_urlFragment.getWebView() != null) {
                    m_urlFragment.getWebView().closeInternalFired(result);
                }
            }
        }

        // result of the speech recognition
        if (_iRequestCode == ChaynsAudioFactory.INTENT_ACTIVITY_RESULT_SPEECH2TEXT) {
            // A cancelled or data-less result still calls the callback, with null, so the page
            // always gets an answer.
            if (_iResultCode == RESULT_OK && _intent != null) {
                ArrayList<String> results = _intent.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

                if (m_urlFragment != null && m_urlFragment.getWebView() != null) {
                    m_urlFragment.getWebView().fireSpeechToTextCallback(results);
                }
            } else {
                if (m_urlFragment != null && m_urlFragment.getWebView() != null) {
                    m_urlFragment.getWebView().fireSpeechToTextCallback(null);
                }
            }
        }

        // result of the QR code scan; no code in the result answers the page with null
        if (_iRequestCode == CameraActivity.REQUEST_IMAGE_CAPTURE) {
            if (m_urlFragment != null && m_urlFragment.getWebView() != null) {
                m_urlFragment.getWebView().fireQRCodeResult(_intent != null ? _intent.getStringExtra(CameraActivity.INTENT_QR_CODE_RESULT) : null);
            }
        }

        // result of the request to turn Bluetooth on
        if (_iRequestCode == ChaynsWebView.INTENT_ACTION_BLUETOOTH_ENABLE) {
            // Posted for any result code, whether or not Bluetooth was actually turned on.
            EventBus.getInstance().post(new OnBluetoothEnabledCallback());
        }
    }

    /**
     * Returns null when neither INTENT_EXTRA_TAPP nor INTENT_EXTRA_URL_EXTERN is present. An
     * external URL wins and replaces any parceled Tab with a fresh Tab holding only that URL. The
     * icon goes to whichever Tab results, and the title goes to the action bar only when one
     * exists.
     */
    private Tab handleIntent(Intent _intent) {
        Logger.enter();
        Tab tab = null;
        if (_intent.hasExtra(INTENT_EXTRA_TAPP)) {
            Parcelable p = _intent.getParcelableExtra(INTENT_EXTRA_TAPP);
            tab = (Tab) p;
        }

        if (_intent.hasExtra(INTENT_EXTRA_TITLE) && getSupportActionBar() != null) {
            getSupportActionBar().setTitle(_intent.getStringExtra(INTENT_EXTRA_TITLE));
        }

        if (_intent.hasExtra(INTENT_EXTRA_URL_EXTERN)) {
            tab = new Tab();
            tab.setUrl(_intent.getStringExtra(INTENT_EXTRA_URL_EXTERN));
        }

        if (tab != null) {
            if (_intent.hasExtra(INTENT_EXTRA_ICON)) {
                tab.setIcon(_intent.getStringExtra(INTENT_EXTRA_ICON));
            }
        }

        return tab;
    }

    /**
     * Stores the data that finish later serializes into the activity result; a later call replaces
     * the earlier value.
     */
    public void setChaynsCallResultData(CloseInternalURLCall.CloseInternalURLCallData _object) {
        this.m_chaynsCallResultData = _object;
    }

    /**
     * Returns the Tab kept as the web view's tag, or null when the fragment, its web view or the
     * tag is missing; the cast assumes the tag is a Tab.
     */
    protected Tab getTab() {
        if (m_urlFragment != null && m_urlFragment.getWebView() != null && m_urlFragment.getWebView().getTag() != null) {
            return (Tab) m_urlFragment.getWebView().getTag();
        }
        return null;
    }
}
