/*
 * Barcode scanner screen that returns the first decoded text to its caller and closes. The
 * ZXingScanView from the layout gets this activity as result handler and is started in onResume
 * and stopped in onPause. handleResult vibrates, packs the text into the result intent and
 * finishes. A toolbar flash item, shown only when the view can toggle flash, flips a flag kept in
 * default shared preferences, so the choice carries over to later scans.
 */
package com.Renrivo.android.barcode.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.Renrivo.android.barcode.R;
import com.Renrivo.android.barcode.views.ZXingScanView;
import com.google.zxing.Result;

public class CameraActivity extends AppCompatActivity implements ZXingScanView.ResultHandler
{
    /**
     * Passed to setResult as the result code, so the caller must compare resultCode against this
     * value rather than RESULT_OK.
     */
    public static int REQUEST_IMAGE_CAPTURE = 44812;
    public static String INTENT_QR_CODE_RESULT = "INTENT_QR_CODE_RESULT";

    /**
     * Only the presence of this extra is checked; its value is ignored.
     */
    public static String INTENT_EXTRA_FRONT_CAMERA = "INTENT_EXTRA_FRONT_CAMERA";

    /**
     * Key of the stored flash choice, which defaults to false.
     */
    private static final String PREF_BARCODE_CAMERA_FLASH = "PREF_BARCODE_CAMERA_FLASH";

    private ZXingScanView mScannerView;
    /**
     * Set when the menu is created and used again when the flash item is tapped.
     */
    private MenuItem flashMenuItem;


    private boolean mFrontCamera;

    @Override
    public void onCreate(Bundle state)
    {
        super.onCreate(state);
        mScannerView = new ZXingScanView(this);
        setContentView(R.layout.activity_camera);

        mScannerView = (ZXingScanView) findViewById(R.id.zxingCamera);
        // TODO: validation for qr code (e.g. http(s):// starting or set reg exp through parameter)

        if(getIntent() != null && getIntent().hasExtra(INTENT_EXTRA_FRONT_CAMERA)) {
            mFrontCamera = true;
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.tbMain);

        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(null);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The handler and camera are set up on every resume and the camera released on every
        // pause, so it is not held while the activity is in the background.
        mScannerView.setResultHandler(this); // Register ourselves as a handler for scan results.
        mScannerView.startCamera(mFrontCamera); // Start camera on resume
    }

    @Override
    public void onPause()
    {
        super.onPause();
        mScannerView.stopCamera(); // Stop camera on pause
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        flashMenuItem = menu.findItem(R.id.item_menu_flash);

        if(mScannerView.canToggleFlashMode()) {
            Drawable drawable = flashMenuItem.getIcon();

            SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(this);

            boolean enabled = mPrefs.getBoolean(PREF_BARCODE_CAMERA_FLASH, false);

            // Icon opacity shows the state: 255 for on, 100 (dimmed) for off.
            drawable.setAlpha(enabled ? 255 : 100);
            flashMenuItem.setIcon(drawable);

            mScannerView.enableFlash(enabled);

        } else {
            // Devices that cannot toggle flash get no flash item at all.
            flashMenuItem.setVisible(false);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, as long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.item_menu_flash) {
            SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(this);

            // Flips the stored value, e.g. false becomes true; it is committed synchronously
            // before the camera and icon are updated.
            boolean enabled = !mPrefs.getBoolean(PREF_BARCODE_CAMERA_FLASH, false);

            SharedPreferences.Editor ed = mPrefs.edit();

            ed.putBoolean(PREF_BARCODE_CAMERA_FLASH, enabled);
            ed.commit();

            mScannerView.enableFlash(enabled);

            Drawable drawable = flashMenuItem.getIcon();
            drawable.setAlpha(enabled ? 255 : 100);
            flashMenuItem.setIcon(drawable);

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void handleResult(Result rawResult)
    {
        Vibrator v = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrates for 200 ms as feedback for a successful scan.
        v.vibrate(200);

        Bundle extras = new Bundle();
        extras.putString(INTENT_QR_CODE_RESULT, rawResult.getText());
        Intent returnIntent = new Intent();
        returnIntent.putExtras(extras);
        setResult(REQUEST_IMAGE_CAPTURE, returnIntent);
        // Ending the activity after the first result means each launch yields exactly one scan.
        finish();
    }
}
