/*
 * Hosts the gallery: it reads the image list and start index from its intent and pages through one
 * fragment per image. It also serves those fragments as their IVisibilityCallback. Fragments ask
 * it to fade the top controls, to request storage permission and to report whether controls are
 * shown, so controlsShown is the single state every page reads. Back presses go first to the
 * fragment of the current page.
 */
package com.Renrivo.android.slidernine;

import android.Manifest;
import android.animation.Animator;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import java.util.ArrayList;

/**
 * Shows a gallery of images with descriptions.
 * Requires a single argument of an ArrayList.
 */
public class SliderNineActivity extends AppCompatActivity implements SliderNineFragment.IVisibilityCallback {

    static final String INTENT_IMAGE_DATA = "INTENT_IMAGE_DATA";
    static final String INTENT_START_POSITION = "INTENT_START_POSITION";

    /**
     * Tags the storage permission request so its result can be matched in
     * onRequestPermissionsResult.
     */
    static final int REQUEST_CODE_PERMISSION = 242;

    private ViewPager vpImagePager;
    private SliderNinePagerAdapter adapter;
    private View rlContainerTop;

    /**
     * Holds only the callback of the latest request; a new request replaces it.
     */
    private ICallback permissionCallback;
    private boolean controlsShown = true;

    /**
     * @see SliderNineActivity
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no image extra, or with an empty list, there is nothing to show, so the activity
        // closes before any layout is set.
        if(getIntent() == null || !getIntent().hasExtra(INTENT_IMAGE_DATA)) {
            finish();
        }
        else {
            ArrayList<Image> images = getIntent().getParcelableArrayListExtra(INTENT_IMAGE_DATA);

            if(images == null || images.size() == 0) {
                finish();
            }
            else {
                // Layout
                setContentView(R.layout.activity_slider_nine);
                Toolbar tbMain = (Toolbar) findViewById(R.id.tbMain);
                setSupportActionBar(tbMain);
                getSupportActionBar().setTitle(null);

                // Import views
                vpImagePager = (ViewPager) findViewById(R.id.vpImagePager);
                rlContainerTop = findViewById(R.id.rlContainerTop);

                // Set page margin
                final int margin = 20;
                // Leaves a gap of 20 pixels between neighbouring pages while swiping.
                vpImagePager.setPageMargin(margin);

                adapter = new SliderNinePagerAdapter(this, getSupportFragmentManager(), images);
                vpImagePager.setAdapter(adapter);

                // Set position from start position
                if(getIntent().hasExtra(INTENT_START_POSITION)) {
                    vpImagePager.setCurrentItem(getIntent().getIntExtra(INTENT_START_POSITION, 0));
                }
            }
        }
    }

    /**
     * @see ActivityCompat.OnRequestPermissionsResultCallback
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The callback gets true only for this request code with a granted first result. Any other
        // code, a denial or an empty result array delivers false.
        if(requestCode == REQUEST_CODE_PERMISSION && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if(permissionCallback != null) {
                permissionCallback.callback(true);
            }
        }
        else {
            if(permissionCallback != null) {
                permissionCallback.callback(false);
            }
        }
    }

    /**
     * @see SliderNineFragment.IVisibilityCallback
     */
    @Override
    public void toggleToolbar(final boolean show) {
        // Stored before the fade starts, so areControlsShown already reports the new state while
        // the animation runs.
        controlsShown = show;

        // The container is made visible when a fade-in starts and removed only after a fade-out
        // ends, so both fades can be seen.
        rlContainerTop.animate().alpha(show ? 1f : 0f).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if(show) {
                    rlContainerTop.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if(!show) {
                    rlContainerTop.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // Nothing here
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                // Nothing here
            }
        });
    }

    /**
     * @see SliderNineFragment.IVisibilityCallback
     */
    @Override
    public void requestStoragePermission(ICallback callback) {
        // Stored first because the result arrives later, in onRequestPermissionsResult.
        this.permissionCallback = callback;

        ActivityCompat.requestPermissions(
                this,
                new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                REQUEST_CODE_PERMISSION
        );
    }

    @Override
    public boolean areControlsShown() {
        return controlsShown;
    }

    @Override
    public void onBackPressed() {
        SliderNineFragment fragment = null;

        if(adapter != null) {
            // Asks the adapter for the fragment of the page now shown; the result may be null.
            fragment = (SliderNineFragment) adapter.getSavedFragment(vpImagePager.getCurrentItem());
        }

        // The fragment gets the first chance, for example to close an open full description. Only
        // when it declines, or none exists, does the default back handling run.
        if(fragment == null || !fragment.onBackPressed()) {
            super.onBackPressed();
        }
    }
}
