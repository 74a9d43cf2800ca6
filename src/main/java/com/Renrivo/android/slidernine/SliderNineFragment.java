/*
 * Shows one gallery image loaded with Picasso, a short description strip and an expandable full
 * description, and lets the user share the image. The host activity, reached through
 * IVisibilityCallback, owns the shared controls state. Single taps on the image area toggle the
 * toolbar and the strip together, while double taps and flings cancel a toggle still pending.
 * Sharing checks storage permission, then loads the bitmap, inserts it into the media store and
 * opens a chooser.
 */
package com.Renrivo.android.slidernine;

import android.Manifest;
import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Layout;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;

/**
 * Shows a single image of the gallery with its description.
 */
public class SliderNineFragment extends Fragment {

    static String BUNDLE_IMAGE_DATA = "BUNDLE_IMAGE_DATA";
    
    private SliderNineImageView ivImage;
    private ImageView ivPlaceholder;
    private View rlContainerFullDescription;
    private View rlContainerBottom;

    private Image image;
    private IVisibilityCallback visibilityCallback;
    private Handler handler;

    /**
     * Kept in a field so the target stays strongly reachable while loading, since Picasso holds
     * targets only weakly.
     */
    private Target shareTarget;

    /**
     * @see Fragment
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Load argument
        Bundle arguments = getArguments();

        if(arguments != null) {
            // The arguments must carry an Image under BUNDLE_IMAGE_DATA, because every later step
            // reads image.
            image = arguments.getParcelable(BUNDLE_IMAGE_DATA);
        }

        // Uses the main looper so the toggle runnable runs on the UI thread and a pending post can
        // still be removed.
        handler = new Handler(Looper.getMainLooper());

        // Needed so that onCreateOptionsMenu is called and the share item appears.
        setHasOptionsMenu(true);
    }

    /**
     * @see Fragment
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate view
        View view = inflater.inflate(R.layout.fragment_slider_nine, container, false);

        // Get callback
        visibilityCallback = (IVisibilityCallback) getActivity();

        // Load views
        ivImage = (SliderNineImageView) view.findViewById(R.id.ivImage);
        ivPlaceholder = (ImageView) view.findViewById(R.id.ivPlaceholder);

        // Load image with picasso
        Picasso.with(getContext())
                .load(image.getUrl())
                .into(ivImage, new Callback() {
                    @Override
                    public void onSuccess() {
                        // The placeholder is hidden only after a successful load. Its visibility
                        // then acts as the "image loaded" flag for forwarding touches below.
                        ivPlaceholder.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError() {
                    }
                });

        final TextView tvImageDescription = (TextView) view.findViewById(R.id.tvImageDescription);
        TextView tvImageFullDescription = (TextView) view.findViewById(R.id.tvImageFullDescription);
        View rlDummy = view.findViewById(R.id.rlDummy);
        rlContainerFullDescription = view.findViewById(R.id.rlContainerFullDescription);
        rlContainerBottom = view.findViewById(R.id.rlContainerBottom);

        // Set alpha
        if(!visibilityCallback.areControlsShown()) {
            // A zero duration applies the hidden state at once, so a page created while controls
            // are off starts with its strip invisible.
            rlContainerBottom.animate().alpha(0f).setDuration(0);
        }

        // Control view touches
        rlDummy.setOnTouchListener(new OnControlsTouchListener(getContext()) {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Zoom gestures reach the image only once loading has succeeded and the
                // placeholder is gone.
                if(ivPlaceholder.getVisibility() == View.GONE) {
                    ivImage.onTouch(v, event);
                }

                return super.onTouch(v, event);
            }

            @Override
            public void onDownTouch() {
                // Queues the combined toggle of toolbar and strip on the main thread; cancelTouch
                // removes it if it is still pending.
                handler.post(showHideDescriptionRunnable);
            }

            @Override
            public void cancelTouch() {
                handler.removeCallbacks(showHideDescriptionRunnable);
            }
        });


        // Show description only in case we have one
        if(image.getDescription() != null && image.getDescription().trim().length() > 0) {
            tvImageDescription.setText(image.getDescription());
            tvImageFullDescription.setText(image.getDescription());

            // Open image description on click
            rlContainerBottom.setOnTouchListener(new OnControlsTouchListener(getContext()) {

                @Override
                public void onDownTouch() {
                    // The layout is null until the text has been measured, so taps before that do
                    // nothing.
                    Layout layout = tvImageDescription.getLayout();

                    if(layout != null) {
                        int lines = layout.getLineCount();

                        if(lines > 0) {
                            // Expands only when the last visible line is ellipsized, meaning the
                            // text was cut off; a description that fits causes no expansion.
                            if(layout.getEllipsisCount(lines-1) > 0) {
                                toggleFullDescription(true);
                            }
                        }
                    }
                }
            });

            // Close image description controls on click
            rlContainerFullDescription.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // While the full description is open, a touch closes it and is consumed; while
                    // it is closed, touches pass through to the views beneath.
                    return onBackPressed() || rlContainerFullDescription.getVisibility() == View.VISIBLE;
                }
            });

        }
        else {
            rlContainerBottom.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Call to override back press / use another back press
     */
    public boolean onBackPressed() {
        // Returns true only when the full description was open and is now closing, which tells the
        // activity to skip its default back handling.
        boolean handled = false;

        if(rlContainerFullDescription.getVisibility() == View.VISIBLE) {
            toggleFullDescription(false);
            handled = true;
        }

        return handled;
    }

    /**
     * @see Fragment
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // ivImage is null until onCreateView, since the hint can change before the view exists.
        // The zoom is reset on every visibility change, so a page always returns unzoomed.
        if(ivImage != null) {
            ivImage.resetZoom();
        }

        // On becoming visible, the image is requested again and the page is synced with the shared
        // controls state, which may have been toggled on another page.
        if(isVisibleToUser && ivImage != null) {
            // Load image with picasso
            Picasso.with(getContext())
                    .load(image.getUrl())
                    .into(ivImage, new Callback() {
                        @Override
                        public void onSuccess() {
                            ivPlaceholder.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                        }
                    });

            if(visibilityCallback != null) {
                // Applied instantly, so the strip matches the current controls state before the
                // page is seen.
                rlContainerBottom.animate().alpha(visibilityCallback.areControlsShown() ? 1f : 0f).setDuration(0);
                // Any open full description fades out and is removed when the animation ends, so
                // each page shown starts collapsed.
                rlContainerFullDescription.animate().alpha(0f).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // Nothing here
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        rlContainerFullDescription.setVisibility(View.GONE);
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

        }
    }

    /**
     * @see Fragment
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.main, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * @see Fragment
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        int id = item.getItemId();

        // Process menu click
        if(id == R.id.item_share) {
            // 6.0
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Permission already granted
                if(ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    // From Android 6.0, storage permission is granted at run time, so it is
                    // checked first; if it is already granted, sharing starts at once.
                    fireShareIntent();
                }
                // Request permission
                else {
                    if(visibilityCallback != null) {
                        // The activity asks the user. Sharing runs only if the callback reports a
                        // grant; a denial does nothing.
                        visibilityCallback.requestStoragePermission(new ICallback() {
                            @Override
                            public void callback(boolean success) {
                                if(success) {
                                    fireShareIntent();
                                }
                            }
                        });
                    }
                }
            }
            // Lower than 6.0
            else {
                // Below 6.0 the permission comes from install time, so no check is made.
                fireShareIntent();
            }

            // The share item counts as handled even while the permission prompt is pending or
            // after it was refused.
            handled = true;
        }
        else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    /**
     * Fire file share intent.
     * To work properly: write permission should be granted before.
     */
    private void fireShareIntent() {
        // Prepare target
        shareTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {

                // Build path for bitmap
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    // Below KitKat, this directory under external storage is created first if it
                    // is absent, before the image is inserted.
                    File path = new File(Environment.getExternalStorageDirectory(), "DCIM/CAMERA");

                    if (!path.exists()) {
                        path.mkdirs();
                    }
                }

                // Insert image data
                String bitmapPath = MediaStore.Images.Media.insertImage(getContext().getContentResolver(), bitmap, image.getUrl(), null);

                if(bitmapPath != null) {

                    // Share bitmap
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);

                    if(image.getDescription() != null) {
                        shareIntent.putExtra(Intent.EXTRA_TEXT, image.getDescription());
                    }

                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(bitmapPath));
                    shareIntent.setType("image/*");

                    startActivity(Intent.createChooser(shareIntent, getContext().getString(R.string.menu_item_share)));
                }
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                // Nothing here
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
                // Nothing here
            }
        };

        // Load bitmap, fire intent afterwards
        Picasso.with(getContext())
                .load(image.getUrl())
                .into(shareTarget);
    }

    /**
     * Toggles the full description layout.
     *
     * @param show
     */
    private void toggleFullDescription(final boolean show) {
        // Cross-fades the two views: opening fades the strip out and the full description in, and
        // closing does the reverse.
        rlContainerBottom.animate().alpha(show ? 0f : 1f);
        rlContainerFullDescription.animate().alpha(show ? 1f : 0f).setListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                // Visibility switches at the animation edges: VISIBLE before a fade-in and GONE
                // after a fade-out. GONE therefore marks a closed description for the checks
                // elsewhere.
                if(show) {
                    rlContainerFullDescription.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if(!show) {
                    rlContainerFullDescription.setVisibility(View.GONE);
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

        if(visibilityCallback != null) {
            // The toolbar is hidden while the full description is open and shown again when it
            // closes.
            visibilityCallback.toggleToolbar(!show);
        }
    }

    /**
     * Toggles the toolbar.
     */
    private Runnable showHideDescriptionRunnable = new Runnable() {

        @Override
        public void run() {

            // Taps are ignored while the full description is open; closing it goes through that
            // view's own touch listener.
            if(rlContainerFullDescription.getVisibility() == View.GONE) {
                // The strip's target alpha comes from the state before the toggle: controls shown
                // gives alpha 0, and hidden gives 1.
                rlContainerBottom.animate().alpha(visibilityCallback.areControlsShown() ? 0f : 1f);

                if(visibilityCallback != null) {
                    // Flipping the shared state updates controlsShown in the activity, so the next
                    // tap and the other pages see the new value.
                    visibilityCallback.toggleToolbar(!visibilityCallback.areControlsShown());
                }
            }
        }
    };

    // DEPENDENCIES

    /**
     * Interface for callback, needed to trigger toolbar visibility.
     */
    interface IVisibilityCallback {
        /**
         * The host activity must implement these methods, since onCreateView casts it to this
         * type. toggleToolbar fades the top controls and records the new shared state.
         */
        void toggleToolbar(boolean show);
        /**
         * Asks for write access to external storage and reports the outcome once, through the
         * given callback.
         */
        void requestStoragePermission(ICallback callback);
        /**
         * The current shared controls state, read by every page when it creates or syncs its
         * views.
         */
        boolean areControlsShown();
    }

    // UTILS

    /**
     * Adds gesture detector to fragment views
     */
    class OnControlsTouchListener implements View.OnTouchListener{

        private final GestureDetector gestureDetector;

        public OnControlsTouchListener(Context context) {
            gestureDetector = new GestureDetector(context, new GestureListener());
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return gestureDetector.onTouchEvent(event);
        }

        public void onDownTouch() {
            // Nothing here
        }

        /**
         * Hook for double taps and flings, used to cancel work that a tap may have queued; the
         * default does nothing.
         */
        public void cancelTouch() {
            // Nothing here
        }

        private class GestureListener extends GestureDetector.SimpleOnGestureListener {

            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event makes onTouchEvent return true, so the detector keeps
                // receiving the gesture and can recognise taps and flings.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // A confirmed single tap arrives only after the double-tap timeout, so a double
                // tap never triggers the toggle.
                onDownTouch();
                return super.onSingleTapConfirmed(e);
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                cancelTouch();
                return super.onDoubleTap(e);
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                cancelTouch();
                return super.onFling(e1, e2, velocityX, velocityY);
            }
        }
    }

}
