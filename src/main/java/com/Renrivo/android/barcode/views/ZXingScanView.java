package com.Renrivo.android.barcode.views;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.util.List;

/**
 * Camera preview that scans barcodes. startCamera opens the front or back camera and shows its
 * preview in a SurfaceView; each preview frame (NV21, whose first width * height bytes are the
 * luminance) is decoded with ZXing, and the next frame is requested only while nothing was found.
 * The first result is handed to the ResultHandler on the main thread.
 */
public class ZXingScanView extends FrameLayout implements SurfaceHolder.Callback, Camera.PreviewCallback
{
    private static final String TAG = "ZXingScanView";

    public interface ResultHandler
    {
        void handleResult(Result rawResult);
    }

    private final SurfaceView mSurfaceView;
    private final MultiFormatReader mReader = new MultiFormatReader();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private ResultHandler mResultHandler;
    private Camera mCamera;
    private int mCameraId;
    private boolean mSurfaceReady;
    private boolean mFlash;

    public ZXingScanView(Context context)
    {
        this(context, null);
    }

    public ZXingScanView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mSurfaceView = new SurfaceView(context);
        mSurfaceView.getHolder().addCallback(this);
        addView(mSurfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setResultHandler(ResultHandler resultHandler)
    {
        mResultHandler = resultHandler;
    }

    /**
     * Opens the first camera facing the asked way (the first camera if none does) and starts
     * scanning once the preview surface exists. Does nothing if the device has no camera or it
     * cannot be opened.
     */
    public void startCamera(boolean front)
    {
        if (mCamera != null) {
            return;
        }
        int count = Camera.getNumberOfCameras();
        if (count == 0) {
            return;
        }
        int facing = front ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo info = new Camera.CameraInfo();
        mCameraId = 0;
        for (int i = 0; i < count; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                mCameraId = i;
                break;
            }
        }
        try {
            mCamera = Camera.open(mCameraId);
        } catch (RuntimeException e) {
            Log.e(TAG, "camera " + mCameraId + " cannot be opened", e);
            mCamera = null;
            return;
        }

        Camera.Parameters parameters = mCamera.getParameters();
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            mCamera.setParameters(parameters);
        }
        mCamera.setDisplayOrientation(getDisplayOrientation());
        if (mFlash) {
            enableFlash(true);
        }
        mCamera.setOneShotPreviewCallback(this);
        if (mSurfaceReady) {
            startPreview();
        }
    }

    public void stopCamera()
    {
        if (mCamera == null) {
            return;
        }
        mCamera.setPreviewCallback(null);
        mCamera.stopPreview();
        mCamera.release();
        mCamera = null;
    }

    /**
     * @return whether the open camera has a torch, which is what the flash toggle switches
     */
    public boolean canToggleFlashMode()
    {
        if (mCamera == null) {
            return false;
        }
        List<String> flashModes = mCamera.getParameters().getSupportedFlashModes();
        return flashModes != null && flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH);
    }

    /**
     * Switches the torch; the choice is kept and applied again when the camera is restarted.
     */
    public void enableFlash(boolean enabled)
    {
        mFlash = enabled;
        if (!canToggleFlashMode()) {
            return;
        }
        Camera.Parameters parameters = mCamera.getParameters();
        parameters.setFlashMode(enabled ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
        mCamera.setParameters(parameters);
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera)
    {
        Camera.Size size = camera.getParameters().getPreviewSize();
        Result result = null;
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                    0, 0, size.width, size.height, false);
            result = mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            // nothing readable in this frame
        } finally {
            mReader.reset();
        }

        if (result == null) {
            if (camera == mCamera) {
                camera.setOneShotPreviewCallback(this);
            }
            return;
        }

        final Result found = result;
        mMainHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (mResultHandler != null) {
                    mResultHandler.handleResult(found);
                }
            }
        });
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        mSurfaceReady = true;
        if (mCamera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        mSurfaceReady = false;
        if (mCamera != null) {
            mCamera.stopPreview();
        }
    }

    private void startPreview()
    {
        try {
            mCamera.setPreviewDisplay(mSurfaceView.getHolder());
            mCamera.startPreview();
        } catch (IOException e) {
            Log.e(TAG, "preview cannot be shown", e);
        }
    }

    /**
     * Degrees to turn the preview so it stands upright on the screen in its current rotation.
     */
    private int getDisplayOrientation()
    {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(mCameraId, info);
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        // Surface.ROTATION_0 .. ROTATION_270 are 0 .. 3
        int degrees = windowManager.getDefaultDisplay().getRotation() * 90;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // the front preview is mirrored
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }
}
