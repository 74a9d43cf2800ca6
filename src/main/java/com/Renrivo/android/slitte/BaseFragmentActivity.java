/*
 * Base for fragment-hosting screens, with the same toolbar, status bar and task setup as
 * BaseActivity, but tolerant of a missing action bar. Its main work is in onActivityResult, which
 * takes picture results (code 8247) and file results (code 8248). It resolves the returned content
 * to a local file path on a background thread and hands it to SlitteDataConnector for upload.
 * Cancelled picks instead post an event on EventBus. Upload options come from an IActivityResult
 * that a subclass registers with setActivityResultInterface.
 */
package com.Renrivo.android.slitte;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;

import com.Renrivo.android.chayns.calls.action.general.UploadImageCall;
import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.data.FileManager;
import com.Renrivo.android.slitte.events.OnChoosePictureEvent;
import com.Renrivo.android.slitte.events.OnFileUploadResultEvent;
import com.Renrivo.android.slitte.manager.PermissionManager;
import com.Renrivo.android.slitte.network.SlitteDataConnector;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.web.call.ChaynsDataFactory;
import com.Renrivo.android.utils.thread.TaskExecutor;
import com.facebook.CallbackManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class BaseFragmentActivity extends AppCompatActivity
{
	public static String INTENT_ACTION_RECREATE_ACTIVITY = "INTENT_ACTION_RECREATE_ACTIVITY";
	/**
	 * onActivityResult matches this code only to leave such results untouched.
	 */
	public static int    REQUEST_CODE_RECOVER_PLAY_SERVICES = 3453;

	private CallbackManager    m_callbackManager;
	/**
	 * May stay null. Then pictures are sent with null options and files with a null server.
	 */
	private IActivityResult    m_activityResult;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		Logger.enter();

		super.onCreate(savedInstanceState);

		// Unlike BaseActivity, this class also works with a theme that has no action bar.
		if(getSupportActionBar() != null)
		{
			getSupportActionBar().setDisplayShowTitleEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);

			getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ColorManager.getINSTANCE().getToolbar()));
		}

		m_callbackManager = CallbackManager.Factory.create();

		//noinspection ConstantConditions
		if (Build.VERSION.SDK_INT >= 21)
		{
			getWindow().setStatusBarColor(ColorManager.getINSTANCE().getStatusBar());

			Bitmap     bm = BitmapFactory.decodeResource(getResources(), R.drawable.icon_286x286);
			ActivityManager.TaskDescription taskDesc = new ActivityManager.TaskDescription(getString(R.string.location_name), bm, ColorManager.getINSTANCE().getToolbar());
			setTaskDescription(taskDesc);
		}
	}

	/**
	 * Listener für Activity Result Result
	 *
	 * @param _activityResult
	 */
	protected void setActivityResultInterface(IActivityResult _activityResult)
	{
		// The background upload tasks read the field when they run, not when the result arrives,
		// so the listener set at that moment is the one used.
		m_activityResult = _activityResult;
	}

	public CallbackManager getCallbackManager()
	{
		return m_callbackManager;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		m_callbackManager.onActivityResult(requestCode, resultCode, data);

		// Bild von Kamera oder Galerie
		if (requestCode == ChaynsDataFactory.INTENT_IMAGE_CHOOSER)
		{
			if (resultCode == Activity.RESULT_OK)
			{
				// Content resolver queries and stream copies run off the main thread through
				// TaskExecutor.
				TaskExecutor.executeAsynchronous(new Runnable()
				{
					@Override
					public void run()
					{
						UploadImageCall.Options imageOption = null;
						String                  path        = null;

						try
						{
							if (data != null && data.getData() != null)
							{
								Uri    selectedImage = data.getData();
								String filePath      = null;

								// DATA gives a file path directly, and DISPLAY_NAME is only
								// checked for existence in the Google gallery branch.
								String[] filePathColumn = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME};

								// Get the cursor
								Cursor cursor = null;
								cursor = getContentResolver().query(selectedImage,
									filePathColumn, null, null, null);

								if (selectedImage.toString().startsWith("content://com.android.gallery3d.provider") || selectedImage.toString().startsWith("content://com.google.android.gallery3d"))
								{
									selectedImage = Uri.parse(selectedImage.toString().replace("com.android.gallery3d", "com.google.android.gallery3d"));
								}

								if (cursor != null)
								{
									cursor.moveToFirst();

									int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);



									// For Google gallery or Photos URIs the DATA column is
									// ignored. The content is copied into cache.png in the
									// CameraPicture folder, but only when the cursor has a
									// DISPLAY_NAME column; otherwise filePath stays null.
									if (selectedImage.toString().startsWith("content://com.google.android.gallery3d") || selectedImage.toString().startsWith("content://com.google.android.apps.photos.content"))
									{
										int columnIndexName = cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);
										cursor.close();
										if (columnIndexName != -1)
										{
											filePath = getBitmap(FileManager.getImagePath(SlitteApp.getAppContext(), FileManager.eImageTypes.CameraPicture, "cache.png"), selectedImage);
										}
									}
									else
									{
										// For other providers the DATA column of the first row is
										// taken as the path.
										try
										{
											filePath = cursor.getString(columnIndex);
										}
										finally
										{
											cursor.close();
										}

									}
								}
								else if (selectedImage != null && selectedImage.toString().length() > 0)
								{
									// With no cursor, any non-empty URI is copied into cache.png
									// instead.
									filePath = getBitmap(FileManager.getImagePath(SlitteApp.getAppContext(), FileManager.eImageTypes.CameraPicture, "cache.png"), selectedImage);
								}

								path = filePath;
							}
							else
							{
								// With no data URI in the result, the fixed cache.jpg path in the
								// CameraPicture folder is used as the picture's location.
								path = FileManager.getImagePath(SlitteApp.getAppContext(), FileManager.eImageTypes.CameraPicture, "cache.jpg");
							}
						}
						catch (Exception e)
						{
							// On an exception before path is assigned, path stays null, and
							// sendTakenPicture below is still called with it.
							e.printStackTrace();
						}

						if (m_activityResult != null)
						{
							imageOption = m_activityResult.getImageOptions();
						}

						SlitteDataConnector dataConnector = new SlitteDataConnector();
						dataConnector.sendTakenPicture(path, imageOption);
					}
				});
			}
			else
			{
				// A cancelled or failed pick posts OnChoosePictureEvent with null so that
				// listeners stop waiting.
				EventBus.getInstance().post(new OnChoosePictureEvent(null));
			}
		}
		else if(requestCode == REQUEST_CODE_RECOVER_PLAY_SERVICES)
		{
			// Nichts zu tun
		}
		// Datei-Upload
		else if (requestCode == ChaynsDataFactory.INTENT_FILE_CHOOSER)
		{
			if (resultCode == Activity.RESULT_OK)
			{
				TaskExecutor.executeAsynchronous(new Runnable()
				{
					@Override
					public void run()
					{
						Uri uri = data.getData();

						try
						{
							// FileManager.getPath turns the picked URI into a file system path
							// before sending.
							String                  filePath      = FileManager.getPath(SlitteApp.getAppContext(), uri);
							SlitteDataConnector dataConnector = new SlitteDataConnector();

							dataConnector.sendFile(filePath, m_activityResult != null ? m_activityResult.getFileUploadServer() : null);
						}
						catch (Exception e)
						{
							e.printStackTrace();

							// A failure posts the same empty OnFileUploadResultEvent as a
							// cancelled pick does below.
							EventBus.getInstance().post(new OnFileUploadResultEvent());
						}
					}
				});
			}
			else
			{
				EventBus.getInstance().post(new OnFileUploadResultEvent());
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/**
	 * Kopiert das Bild an den angegebenen Pfad
	 */
	private String getBitmap(String _path, Uri _url)
	{
		OutputStream output = null;
		InputStream  input  = null;
		String       path   = null;

		try
		{
			File targetFile = new File(_path);
			try
			{
				if (_url.toString().startsWith("content://com.google.android.gallery3d") || _url.toString().startsWith("content://com.google.android.apps.photos.content") || "content".equals(_url.getScheme()))
				{
					input = getContentResolver().openInputStream(_url);
				}
				else
				{
					URL url = new URL(_url.toString());

					input = url.openStream();
				}

				output = new FileOutputStream(targetFile);

				// The copy runs in 1024-byte chunks until read returns -1.
				byte[] buffer = new byte[1024];

				int len1;//buffer length

				while ((len1 = input.read(buffer)) != -1)
				{
					output.write(buffer, 0, len1);
				}
				path = targetFile.getAbsolutePath();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		finally
		{
			// Both streams are closed whether or not the copy succeeded. Errors while closing are
			// only printed, so the path already set is still returned.
			if (output != null)
			{
				try
				{
					output.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}

			if (input != null)
			{
				try
				{
					input.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}

		return path;
	}

	public FrameLayout getHTML5VideoContainer()
	{
		// Returns null when the current layout has no customViewContainer view.
		return (FrameLayout) findViewById(R.id.customViewContainer);
	}

	/**
	 * Implemented by subclasses to supply upload settings to onActivityResult. getImageOptions
	 * feeds sendTakenPicture, and getFileUploadServer feeds sendFile.
	 */
	public interface IActivityResult
	{
		UploadImageCall.Options getImageOptions();

		String getFileUploadServer();

		View getSnackbarContainer();
	}

	public IActivityResult getActivityResult()
	{
		return m_activityResult;
	}
}
