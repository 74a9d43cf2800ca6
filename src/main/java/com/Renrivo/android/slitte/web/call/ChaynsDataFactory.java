/*
 * Handles the web page's data calls. These cover app-cache reads and writes scoped to the current
 * tab's tapp, refresh requests to SlitteDataService by data type, one setting, badges, calendar
 * events, sharing, and image and file uploads. Calls that need the user first check runtime
 * permissions and store a result callback on the web view under a ChaynsWebViewCallback key. They
 * then start a chooser with INTENT_IMAGE_CHOOSER or INTENT_FILE_CHOOSER, so the activity's result
 * handling must use these request codes to finish them. In the cache methods, scope 1 means
 * protected, 2 means private, and any other value means public.
 */
package com.Renrivo.android.slitte.web.call;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;

import com.Renrivo.android.chayns.calls.action.general.FileUploadCall;
import com.Renrivo.android.chayns.calls.action.general.UploadImageCall;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.chayns.calls.data.GlobalInformation;
import com.Renrivo.android.chayns.calls.factories.DataFactory;
import com.Renrivo.android.helpers.BadgeUtils;
import com.Renrivo.android.helpers.PackageUtils;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.slitte.Globals;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.FileManager;
import com.Renrivo.android.slitte.data.model.AppCacheValue;
import com.Renrivo.android.slitte.data.model.Event;
import com.Renrivo.android.slitte.data.model.FileUploadResponse;
import com.Renrivo.android.slitte.manager.AccountManager;
import com.Renrivo.android.slitte.manager.AppCacheManager;
import com.Renrivo.android.slitte.manager.PermissionManager;
import com.Renrivo.android.slitte.service.SlitteDataService;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.slitte.web.ChaynsWebView;
import com.Renrivo.android.slitte.web.ChaynsWebViewCallback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * data factory for chayns call
 */
public class ChaynsDataFactory implements DataFactory{

    /**
     * Request codes for the image and file choosers; the activity result handling matches them to
     * the stored UPLOAD_IMAGE and FILE_CHOOSER callbacks.
     */
    public static final int INTENT_IMAGE_CHOOSER = 8247;
    public static final int INTENT_FILE_CHOOSER = 8248;

    private ChaynsWebView webView;

    public ChaynsDataFactory(ChaynsWebView webView){
        this.webView = webView;
    }

    @Override
    public void getAppCache(String key, int scope, final Callback<Object> callback) {
        // PUBLIC is the default, so scope 0 or an unknown value such as 5 reads the public cache.
        AppCacheManager.AppCacheType appCacheType = AppCacheManager.AppCacheType.PUBLIC;
        switch (scope){
            case 1:
                appCacheType = AppCacheManager.AppCacheType.PROTECTED;
                break;
            case 2:
                appCacheType = AppCacheManager.AppCacheType.PRIVATE;
                break;
        }

        // Looks up the entry by key and the current tab's tapp ID; a missing entry answers the
        // callback with null.
        AppCacheValue value = AppCacheManager.getINSTANCE().getValue(key,webView.getTab().getTappID(),appCacheType);
        callback.callback(value != null?value.getObject():null);
    }

    @Override
    public void setAppCache(String key, Object object, int scope, ArrayList<Integer> tapIds) {
        // When scope equals the ordinal of PROTECTED, a null or empty tapIds list ends the call
        // without storing anything.
        if(scope == AppCacheManager.AppCacheType.PROTECTED.ordinal()){
            if(tapIds == null || tapIds.size() == 0){
                return;
            }
        }

        AppCacheManager.AppCacheType appCacheType = AppCacheManager.AppCacheType.PUBLIC;
        switch (scope){
            case 1:
                appCacheType = AppCacheManager.AppCacheType.PROTECTED;
                break;
            case 2:
                appCacheType = AppCacheManager.AppCacheType.PRIVATE;
                break;
        }

        // The stored value records the owning tapp ID, the scope and the tapIds list along with
        // the object.
        AppCacheValue appCacheValue = new AppCacheValue(key, webView.getTab().getTappID(),appCacheType,tapIds,object);
        AppCacheManager.getINSTANCE().setValue(appCacheValue);
    }

    @Override
    public void updateServerData(int dataType) {
        Intent getDataIntent = null;
        // Maps the type to a request: 0 is All, 1 and 2 are Ticker, 5 is Album and 7 is Tabs. Any
        // other value, such as 3, leaves the intent null, so no service is started.
        switch (dataType){
            case 0:
                getDataIntent = SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.All);
                break;
            case 1:
                getDataIntent = SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.Ticker);
                break;
            case 2:
                getDataIntent = SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.Ticker);
                break;
            case 5:
                getDataIntent = SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.Album);
                break;
            case 7:
                getDataIntent = SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.Tabs);
            default:
                break;
        }
        if(getDataIntent != null){
            SlitteApp.getAppContext().startService(getDataIntent);
        }
    }

    @Override
    public void updateTapp(final int tappId) {
       // Requests a refresh of the one tapp with this ID from SlitteDataService.
       SlitteApp.getAppContext().startService(SlitteDataService.DataIntentFactory.createTappRequest(tappId));
    }

    @Override
    public void updateAccountData() {
        AccountManager.getInstance().loadAccountData();
    }

    @Override
    public void setSetting(String key, String value) {

        // Only the PREF_AUDIO_PLAY_IN_BACKGROUND key is handled, compared without regard to case.
        // Its value must parse to 0 or 1: "1" stores true and "0" stores false. A non-number such
        // as "yes" fails to parse and stays -1, so it is ignored, and so is any other key.
        if(key != null && key.equalsIgnoreCase("PREF_AUDIO_PLAY_IN_BACKGROUND") && value != null){
            int background = -1;
            try {
                background = Integer.valueOf(value);
            }catch (Exception e){
                e.printStackTrace();
            }
            if(background == 0 || background == 1){
                Preferences.setPreference(SlitteApp.getAppContext(),"PREF_AUDIO_PLAY_IN_BACKGROUND",background!= 1?false:true);
            }
        }
    }

    @Override
    public void takePictureAndUpload(final UploadImageCall.Options options, final Callback<String> callback) {
        //check for permission to read/write storage
        PermissionManager.checkPermission(webView.getActivity(), PermissionManager.PERMISSIONS.STORAGE, new IValueCallback<Boolean>() {
            @Override
            public void callback(Boolean Value) {
                if(Value){
                    //check for permission to access the camera
                    PermissionManager.checkPermission(webView.getActivity(), PermissionManager.PERMISSIONS.CAMERA, new IValueCallback<Boolean>() {
                        @Override
                            public void callback(Boolean Value) {
                            if(Value){
                                // The callback and image options are stored before the chooser
                                // starts, so the result handler can use them when the picture
                                // comes back.
                                webView.setCallback(ChaynsWebViewCallback.UPLOAD_IMAGE, new IValueCallback<String>() {
                                    @Override
                                    public void callback(String Value) {
                                        callback.callback(Value);
                                    }
                                });

                                webView.setImageOptions(options);

                                // intent for photo gallery
                                Intent pickIntent = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                pickIntent.setType("image/*");

                                // select picture from gallery or take photo and add it to extra gallery intents.
                                Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                // A camera photo is written to a fixed cache.jpg path in the
                                // camera-picture image folder.
                                File newdir = new File(FileManager.getImagePath(SlitteApp.getAppContext(), FileManager.eImageTypes.CameraPicture, "cache.jpg"));
                                try {
                                    // Creates a temporary file in images/cameratemp and deletes it
                                    // at once. An IOException, for example when that folder cannot
                                    // be written, is only printed.
                                    File.createTempFile("cache.jpg", null, new File(FileManager.getAppPath(SlitteApp.getAppContext()) +
                                            "/images/cameratemp")).delete();
                                }catch (IOException e){
                                    e.printStackTrace();
                                }

                                Uri ouputFile = Uri.fromFile(newdir);
                                takePhotoIntent.putExtra( MediaStore.EXTRA_OUTPUT, ouputFile);

                                String pickTitle = SlitteApp.getAppContext().getResources().getString(R.string.chaynscall_file_chooser);
                                Intent chooserIntent = Intent.createChooser(pickIntent, pickTitle);

                                // The chooser lists gallery pickers and adds the camera capture as
                                // an extra entry, so the user can either pick an image or take a
                                // new photo.
                                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{takePhotoIntent});

                                // Marks the pending activity result as a picture choice for the
                                // web view's result handling.
                                webView.setIsChoosePicture(true);
                                webView.getActivity().startActivityForResult(chooserIntent, INTENT_IMAGE_CHOOSER);

                            }else{
                                callback.callback(null);
                            }
                        }
                    });
                }else{
                    callback.callback(null);
                }
            }
        });
    }

    @Override
    public void updateChaynsIdArea(int areaId) {
        // Asks SlitteDataService to reload chayns ID data for the given area.
        SlitteApp.getAppContext().startService(SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.ChaynsId, areaId));
    }

    @Override
    public void saveEvent(String name, String location, String description, int start, int end) {
        // Builds the event from the given integer start and end times and hands it to the calendar
        // helper with the current activity.
        Event event = new Event();
        event.setName(name);
        event.setLocation(location);
        event.setDescription(description);
        event.setStartTimeInt(start);
        event.setEndTimeInt(end);
        StaticMethods.addEventToCalendar(event, webView.getActivity(),true);
    }

    @Override
    public void setBadge(int count) {
        BadgeUtils.setBadge(SlitteApp.getAppContext(), count);
    }

    @Override
    public void clearBadge() {
        BadgeUtils.clearBadge(SlitteApp.getAppContext());
    }

    /**
     * Picasso holds targets only weakly, so this field keeps the Target alive until the load ends.
     */
    private Target shareImageTarget;
    @Override
    public void getShareImagePath(String imageURL, final Callback<String> callback) {

        shareImageTarget = new Target() {
            @Override
            public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                // The image is always saved to the same shared.png path, so each call overwrites
                // the last shared image and returns the same path.
                FileManager.saveImage(FileManager.getImagePath(SlitteApp.getAppContext(), FileManager.eImageTypes.ShareImage, "shared.png"), bitmap);
                callback.callback(FileManager.getImagePath(SlitteApp.getAppContext(), FileManager.eImageTypes.ShareImage, "shared.png"));
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                callback.callback(null);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        };

        webView.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The Picasso load is started on the UI thread.
                Picasso.with(webView.getActivity())
                        .load(imageURL)
                        .into(shareImageTarget);
            }
        });

    }

    @Override
    public void shareContent(Intent content, boolean shareExtern) {
        // With shareExtern the intent is wrapped in a chooser titled with title_share; otherwise
        // it is launched directly.
        webView.getActivity().startActivity(shareExtern?Intent.createChooser(content,SlitteApp.getAppContext().getString(R.string.title_share)):content);
    }

    @Override
    public ArrayList<String> getSharingApps() {
        // A sample text/plain ACTION_SEND intent serves only as a probe; the method returns the
        // package names of apps that can handle it.
        Intent shareTestIntent = new Intent();
        shareTestIntent.setAction(Intent.ACTION_SEND);
        shareTestIntent.putExtra(Intent.EXTRA_TEXT, "Hey i'am a chayns App");
        shareTestIntent.setType("text/plain");

        return PackageUtils.getShareAppsPackageName(webView.getActivity(), shareTestIntent);
    }

    @Override
    public void setIsChaynsTapp() {
        // Marks the web view as showing a chayns website.
        webView.setIsChaynsWebsite(true);
    }

    @Override
    public GlobalInformation getGlobalInformation(){
        // Builds the app's GlobalInformation model from the current tab.
        return new com.Renrivo.android.slitte.data.model.GlobalInformation(webView.getTab());
    }

    @Override
    public void uploadFile(String url, String fileTypeFilter, final Callback<FileUploadCall.Response> callback){
        //check for permission to read/write storage
        PermissionManager.checkPermission(webView.getActivity(), PermissionManager.PERMISSIONS.STORAGE, new IValueCallback<Boolean>() {
            @Override
            public void callback(Boolean Value) {
                // Without storage permission, or when no activity can pick a file, the callback
                // gets a Response wrapping null.
                if(Value){
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType(fileTypeFilter);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    try {
                        // The chooser is started before the URL and callback are stored, so an
                        // ActivityNotFoundException skips storing them. The picked file comes back
                        // later through the activity result.
                        webView.getActivity().startActivityForResult(Intent.createChooser(intent,
                                "Platzhalter"), INTENT_FILE_CHOOSER);
                        webView.setFileUploadServerUrl(url);
                        webView.setCallback(ChaynsWebViewCallback.FILE_CHOOSER, new IValueCallback<FileUploadResponse>() {
                            @Override
                            public void callback(FileUploadResponse Value) {
                                callback.callback(new FileUploadCall.Response(Value));
                            }
                        });
                    } catch (ActivityNotFoundException ex) {
                           callback.callback(new FileUploadCall.Response(null));
                    }
                }else{
                    callback.callback(new FileUploadCall.Response(null));
                }
            }
        });

    }

}
