/*
 * Turns UI actions from web calls into app navigation. Album and tapp selections are posted as
 * events on the EventBus, while image, video, external and internal URLs open their own screens.
 * Sub-tapps and shortcuts are built from the current tab. Several methods act only when the web
 * view's activity is a WebActivity or a SlitteActivity and do nothing otherwise. openInternalURL
 * pairs a CLOSE_INTERNAL callback on the web view with an activity started using
 * INTERNAL_URL_CLOSE_RESULT as its request code.
 */
package com.Renrivo.android.slitte.web.call;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Vibrator;
import android.support.customtabs.CustomTabsIntent;

import com.Renrivo.android.chayns.calls.action.general.CloseInternalURLCall;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.chayns.calls.data.Tapp;
import com.Renrivo.android.chayns.calls.factories.UiActionFactory;
import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.helpers.ShortcutBuilder;
import com.Renrivo.android.slidernine.Image;
import com.Renrivo.android.slidernine.SliderNine;
import com.Renrivo.android.slitte.ExclusiveActivity;
import com.Renrivo.android.slitte.FullScreenVideoActivity;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.WebActivity;
import com.Renrivo.android.slitte.data.model.SubTapp;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.events.OnSelectAlbumEvent;
import com.Renrivo.android.slitte.events.OnSelectTapEvent;
import com.Renrivo.android.slitte.manager.SubTappManager;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.web.ChaynsWebView;
import com.Renrivo.android.slitte.web.ChaynsWebViewCallback;
import com.google.gson.Gson;

import java.util.ArrayList;

public class ChaynsUIActionFactory implements UiActionFactory {
    private ChaynsWebView webView;

    /**
     * Request code used when openInternalURL starts the internal web screen.
     */
    public static int INTERNAL_URL_CLOSE_RESULT = 6347;

    public ChaynsUIActionFactory(ChaynsWebView webView) {
        this.webView = webView;
    }

    @Override
    public void selectAlbumById(long albumID) {
        // The ID is sent as a string, so selecting an album by ID and by title use the same event;
        // 42 becomes "42".
        EventBus.getInstance().post(new OnSelectAlbumEvent("" + albumID));
    }

    @Override
    public void selectAlbumByName(String albumTitle) {
        EventBus.getInstance().post(new OnSelectAlbumEvent(albumTitle));
    }


    @Override
    public void selectTappById(int tappID, String params) {
        // Lookups by ID and by position use the constructor that takes an extra flag, passed as
        // false here; lookups by name and by display text use the shorter constructor.
        EventBus.getInstance().post(new OnSelectTapEvent(tappID, params, OnSelectTapEvent.TapEventType.TAPPID, false));
    }

    @Override
    public void selectTappByName(String tappName, String params) {
        EventBus.getInstance().post(new OnSelectTapEvent(tappName, params, OnSelectTapEvent.TapEventType.NAME));
    }

    @Override
    public void selectTappByShowName(String tappShowName, String params) {
        EventBus.getInstance().post(new OnSelectTapEvent(tappShowName, params, OnSelectTapEvent.TapEventType.TEXT));
    }

    @Override
    public void selectTappByPositition(int position, String params) {
        EventBus.getInstance().post(new OnSelectTapEvent(position, params, OnSelectTapEvent.TapEventType.POSITION, false));
    }

    @Override
    public void showImageViewer(int position, ArrayList<String> images) {
        SliderNine sliderNine = SliderNine.Builder.build();
        // Null entries are skipped before the start position is applied, so the position indexes
        // the filtered list: for ["a", null, "b"], position 1 opens "b".
        for (String image : images) {
            if (image != null) {
                sliderNine.add(new Image(image));
            }
        }

        sliderNine.setStartPosition(position);

        sliderNine.start(webView.getActivity());
    }

    @Override
    public void closeCurrentView(CloseInternalURLCall.CloseInternalURLCallData close) {
        // Only a WebActivity host is closed. The close data is handed to it before finish is
        // called, and any other host receives neither.
        if (webView.getActivity() instanceof WebActivity) {
            ((WebActivity) webView.getActivity()).setChaynsCallResultData(close);
            webView.getActivity().finish();
        }
    }


    @Override
    public void removeSubTapp(int tappID) {
        // The sub-tapp is always removed from the manager. The screen is closed only when it shows
        // that same tapp and is a WebActivity.
        SubTappManager.getINSTANCE().removeSubTapp(tappID);

        if (webView.getTab().getTappID() == tappID) {
            if (webView.getActivity() instanceof WebActivity) {
                webView.getActivity().finish();
            }
        }
    }


    @Override
    public void closeCurrentView() {
        if (webView.getActivity() instanceof WebActivity) {
            webView.getActivity().finish();
        }
    }

    @Override
    public void createOrUpdateSubTapp(Tapp subTapp) {
        // Other hosts ignore the call. The new sub-tapp gets the current tab as its parent, is
        // forced to the URL type and is named from its ID, so ID 7 becomes "SubTapp7".
        if (webView.getActivity() instanceof SlitteActivity) {
            SubTapp tapp = new SubTapp(subTapp);
            tapp.setParentTappID(webView.getTab().getTappID());
            tapp.setType(com.Renrivo.android.chayns.api.models.Tapp.TAPP_TYPE.URL.ordinal());
            tapp.setName("SubTapp" + tapp.getTappID());

            SubTappManager.getINSTANCE().addSubTapp(tapp);
        }
    }

    @Override
    public void createTappShortcut(String title, String iconURL) {
        if (webView.getActivity() instanceof SlitteActivity) {
            Tab tab = webView.getTab();
            // A null or blank title keeps the tab's current text. Otherwise the tab returned by
            // getTab gets the new title before the shortcut is built.
            if (title != null && title.trim().length() > 0) {
                tab.setText(title);
            }
            ShortcutBuilder.createShortcut(tab, iconURL);
        }
    }

    @Override
    public void openExternalUrl(String url) {
        // The custom tab takes its toolbar color from the ColorManager and opens in the web view's
        // activity.
        CustomTabsIntent.Builder intentBuilder = new CustomTabsIntent.Builder(null);
        intentBuilder.setToolbarColor(ColorManager.getINSTANCE().getToolbar());
        CustomTabsIntent customTabsIntent = intentBuilder.build();
        customTabsIntent.launchUrl(webView.getActivity(), Uri.parse(url));
    }

    @Override
    public void openInternalURL(String url, String title, boolean isExclusiveViewHelper, final Callback<String> callback) {
        // Exclusive view helper requests open ExclusiveActivity, and all others open WebActivity.
        // A null title falls back to the location_name string, and the icon is added only when the
        // web view's tag is a Tab.
        Intent intent = new Intent(webView.getActivity(), (isExclusiveViewHelper ? ExclusiveActivity.class : WebActivity.class));
        intent.putExtra("INTENT_EXTRA_URL_EXTERN", url);
        intent.putExtra("INTENT_EXTRA_TITLE", title == null ? SlitteApp.getAppContext().getString(R.string.location_name) : title);
        if (webView.getTag() instanceof Tab) intent.putExtra("INTENT_EXTRA_ICON", webView.getTab().getIcon());

        // Registered before the activity starts. The string that arrives in this slot is passed to
        // the web callback unchanged, even when it cannot be parsed as close data.
        webView.setCallback(ChaynsWebViewCallback.CLOSE_INTERNAL, new IValueCallback<String>() {
            @Override
            public void callback(String value) {
                try {
                    CloseInternalURLCall.CloseInternalURLCallData closeData = new Gson().fromJson(value, CloseInternalURLCall.CloseInternalURLCallData.class);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                callback.callback(value);
            }
        });


        webView.getActivity().startActivityForResult(intent, INTERNAL_URL_CLOSE_RESULT);
    }

    @Override
    public void showVideo(String videoUrl) {
        Intent intent = new Intent(webView.getActivity(), FullScreenVideoActivity.class);
        intent.putExtra("INTENT_EXTRA_URL", Uri.parse(videoUrl).toString());
        webView.getActivity().startActivity(intent);
    }

    @Override
    public void vibrate(long[] pattern) {
        try {
            Vibrator v = (Vibrator) SlitteApp.getAppContext().getSystemService(Context.VIBRATOR_SERVICE);
            // A repeat index of -1 plays the pattern once and does not loop. Any exception from
            // getting the service or vibrating is printed and ignored.
            v.vibrate(pattern, -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
