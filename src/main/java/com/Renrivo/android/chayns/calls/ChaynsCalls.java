/*
 * Routes every call of the All interface to whichever object, supplied at construction, implements
 * the matching factory interface. The constructor sorts a mixed list of objects by runtime type
 * into fourteen typed fields, and no shown code writes those fields afterwards. Each method checks
 * its field first and, when the capability is present, passes its arguments through unchanged.
 * When it is absent the method does one of three things: it does nothing, returns a fixed fallback
 * (false, null, -1 or 0), or answers the callback at once with a fallback value. Any subset of
 * capabilities can therefore be supplied, and a missing one does not raise an error from these
 * checks.
 */
package com.Renrivo.android.chayns.calls;

import android.content.Intent;

import com.Renrivo.android.chayns.calls.action.general.AddErrorListenerCall;
import com.Renrivo.android.chayns.calls.action.general.CloseInternalURLCall;
import com.Renrivo.android.chayns.calls.action.general.FTLPlaySoundCall;
import com.Renrivo.android.chayns.calls.action.general.FTLStartCall;
import com.Renrivo.android.chayns.calls.action.general.FileUploadCall;
import com.Renrivo.android.chayns.calls.action.general.NFCScanCardRecognitionCall;
import com.Renrivo.android.chayns.calls.action.general.OnTappVisibilityChanged;
import com.Renrivo.android.chayns.calls.action.general.QRScanCall;
import com.Renrivo.android.chayns.calls.action.general.RegisterNetworkListenerCall;
import com.Renrivo.android.chayns.calls.action.general.RequestGeoLocationCall;
import com.Renrivo.android.chayns.calls.action.general.ShowDialogCall;
import com.Renrivo.android.chayns.calls.action.general.ShowFBFriendsSelectDialogCall;
import com.Renrivo.android.chayns.calls.action.general.ShowInputDialogCall;
import com.Renrivo.android.chayns.calls.action.general.ShowSelectDialogCall;
import com.Renrivo.android.chayns.calls.action.general.ShowSnackbarCall;
import com.Renrivo.android.chayns.calls.action.general.UploadImageCall;
import com.Renrivo.android.chayns.calls.action.general.WatchdogCall;
import com.Renrivo.android.chayns.calls.action.payment.PaylevenPaymentCall;
import com.Renrivo.android.chayns.calls.data.All;
import com.Renrivo.android.chayns.calls.data.Beacon;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.chayns.calls.data.GlobalInformation;
import com.Renrivo.android.chayns.calls.data.SelectDialogListItem;
import com.Renrivo.android.chayns.calls.data.Tapp;
import com.Renrivo.android.chayns.calls.factories.AudioFactory;
import com.Renrivo.android.chayns.calls.factories.BeaconFactory;
import com.Renrivo.android.chayns.calls.factories.BluetoothFactory;
import com.Renrivo.android.chayns.calls.factories.DataFactory;
import com.Renrivo.android.chayns.calls.factories.DialogFactory;
import com.Renrivo.android.chayns.calls.factories.FTLFactory;
import com.Renrivo.android.chayns.calls.factories.GeoLocationFactory;
import com.Renrivo.android.chayns.calls.factories.LoginFactory;
import com.Renrivo.android.chayns.calls.factories.NFCFactory;
import com.Renrivo.android.chayns.calls.factories.NetworkFactory;
import com.Renrivo.android.chayns.calls.factories.QRCodeFactory;
import com.Renrivo.android.chayns.calls.factories.TappFactory;
import com.Renrivo.android.chayns.calls.factories.UIFactory;
import com.Renrivo.android.chayns.calls.factories.UiActionFactory;

import java.util.ArrayList;
import java.util.Currency;

/**
 * Keeps no state besides the factory references, so its own behaviour is limited to choosing a
 * factory and, when that factory is missing, choosing a fallback.
 */
public class ChaynsCalls implements All {

    /**
     * Each field stays null unless the constructor finds an object of that type, which is why
     * every method below tests its field before using it.
     */
    private BluetoothFactory bluetoothFactory;
    private BeaconFactory beaconFactory;
    private UIFactory uiFactory;
    private DialogFactory dialogFactory;
    private UiActionFactory uiActionFactory;
    private AudioFactory audioFactory;
    private DataFactory dataFactory;
    private LoginFactory loginFactory;
    private NFCFactory nfcFactory;
    private TappFactory tappFactory;
    private QRCodeFactory qrCodeFactory;
    private NetworkFactory networkFactory;
    private GeoLocationFactory geoLocationFactory;
    private FTLFactory ftlFactory;

    /**
     * Fills the fields from an untyped list whose order matters only for duplicates: if two
     * entries implement the same interface, the later one wins. For example, with [a, b] where
     * both are DataFactory, dataFactory ends up as b. A null element fails every instanceof test
     * and is skipped. A null list makes the for-each throw NullPointerException.
     */
    public ChaynsCalls(ArrayList<Object> factories) {
        for (Object factory : factories) {
            // The checks are separate ifs, not an else-if chain, so one object that implements
            // several factory interfaces is stored in every matching field.
            if (factory instanceof BluetoothFactory) bluetoothFactory = (BluetoothFactory) factory;
            if (factory instanceof BeaconFactory) beaconFactory = (BeaconFactory) factory;
            if (factory instanceof UIFactory) uiFactory = (UIFactory) factory;
            if (factory instanceof DialogFactory) dialogFactory = (DialogFactory) factory;
            if (factory instanceof UiActionFactory) uiActionFactory = (UiActionFactory) factory;
            if (factory instanceof AudioFactory) audioFactory = (AudioFactory) factory;
            if (factory instanceof DataFactory) dataFactory = (DataFactory) factory;
            if (factory instanceof LoginFactory) loginFactory = (LoginFactory) factory;
            if (factory instanceof NFCFactory) nfcFactory = (NFCFactory) factory;
            if (factory instanceof TappFactory) tappFactory = (TappFactory) factory;
            if (factory instanceof QRCodeFactory) qrCodeFactory = (QRCodeFactory) factory;
            if (factory instanceof NetworkFactory) networkFactory = (NetworkFactory) factory;
            if (factory instanceof GeoLocationFactory) geoLocationFactory = (GeoLocationFactory) factory;
            if (factory instanceof FTLFactory) ftlFactory = (FTLFactory) factory;
        }
    }

    /**
     * Without a login factory the registration is silently skipped, so the callback is never
     * called.
     */
    @Override
    public void registerAccessTokenChange(Callback<Void> callback) {
        if (loginFactory != null) {
            loginFactory.registerAccessTokenChange(callback);
        }
    }

    @Override
    public void unregisterAccessTokenChange() {
        if (loginFactory != null) {
            loginFactory.unregisterAccessTokenChange();
        }
    }

    /**
     * When no data factory exists, the callback is answered immediately with null. The callback
     * must therefore be non-null even in that case, or callback.callback throws.
     */
    @Override
    public void getAppCache(String key, int accessMode, Callback<Object> callback) {
        if (dataFactory != null) {
            dataFactory.getAppCache(key, accessMode, callback);
        } else {
            callback.callback(null);
        }
    }

    /**
     * Writes go nowhere without a data factory. No error or result is reported, because this
     * method has no callback.
     */
    @Override
    public void setAppCache(String key, Object value, int accessMode, ArrayList<Integer> tappIds) {
        if (dataFactory != null) {
            dataFactory.setAppCache(key, value, accessMode, tappIds);
        }
    }

    /**
     * Only forwards the event. Whether a callback registered through registerBackButtonClick is
     * involved is decided by the UI factory, not here.
     */
    @Override
    public void onBackButtonPressed() {
        if (uiFactory != null) {
            uiFactory.onBackButtonPressed();
        }
    }

    @Override
    public void registerBackButtonClick(Callback<Void> callback) {
        if (uiFactory != null) {
            uiFactory.registerBackButtonClick(callback);
        }
    }

    @Override
    public void unregisterBackButtonClick() {
        if (uiFactory != null) {
            uiFactory.unregisterBackButtonClick();
        }
    }

    /**
     * Badge updates and clearBadge both depend on the data factory and are dropped without one.
     */
    @Override
    public void setBadge(int number) {
        if (dataFactory != null) {
            dataFactory.setBadge(number);
        }
    }

    @Override
    public void clearBadge() {
        if (dataFactory != null) {
            dataFactory.clearBadge();
        }
    }

    @Override
    public boolean isBluetoothEnabled() {
        // The && short-circuits, so a missing Bluetooth factory gives false without a call, the
        // same as a factory reporting Bluetooth as disabled.
        return bluetoothFactory != null && bluetoothFactory.isBluetoothEnabled();
    }

    @Override
    public boolean isBluetoothAvailable() {
        // Asks the beacon factory, not the Bluetooth factory. With only a Bluetooth factory
        // supplied, this still returns false, even when isBluetoothEnabled returns true.
        return beaconFactory != null && beaconFactory.isBluetoothAvailable();
    }

    @Override
    public boolean hasBeacons() {
        return beaconFactory != null && beaconFactory.hasBeacons();
    }

    /**
     * A missing beacon factory yields a null list through the callback, not an empty list.
     * Receivers must check for null.
     */
    @Override
    public void getBeaconHistory(int subNumber, Callback<ArrayList<Beacon>> callback) {
        if (beaconFactory != null) {
            beaconFactory.getBeaconHistory(subNumber, callback);
        } else {
            callback.callback(null);
        }
    }

    @Override
    public ArrayList<Beacon> getBeacons() {
        // Returns null, not an empty list, when beacons are unsupported, so iterating the result
        // directly can throw.
        return beaconFactory != null ? beaconFactory.getBeacons() : null;
    }

    /**
     * The callback is not invoked without a Bluetooth factory, unlike scanForBluetoothDevices and
     * writeToBluetoothDevice, which answer with null.
     */
    @Override
    public void connectBluetoothDevice(String mac, String uuid, String heartbeat, Callback<Object> callback) {
        if (bluetoothFactory != null) {
            bluetoothFactory.connectBluetoothDevice(mac, uuid, heartbeat, callback);
        }
    }

    @Override
    public void disconnectBluetoothDevice() {
        if (bluetoothFactory != null) {
            bluetoothFactory.disconnectBluetoothDevice();
        }
    }

    /**
     * Without a Bluetooth factory the scan callback receives null once. stopBluetoothScan then has
     * nothing to stop and also does nothing.
     */
    @Override
    public void scanForBluetoothDevices(Callback<Object> callback) {
        if (bluetoothFactory != null) {
            bluetoothFactory.scanForBluetoothDevices(callback);
        } else {
            callback.callback(null);
        }
    }

    @Override
    public void stopBluetoothScan() {
        if (bluetoothFactory != null) {
            bluetoothFactory.stopBluetoothScan();
        }
    }

    /**
     * The data string and callback are handed over unchanged. The fallback null reply is the only
     * answer when the factory is missing.
     */
    @Override
    public void writeToBluetoothDevice(String data, Callback<Object> callback) {
        if (bluetoothFactory != null) {
            bluetoothFactory.writeToBluetoothDevice(data, callback);
        } else {
            callback.callback(null);
        }
    }

    /**
     * Without a UI factory no button appears and the click callback is never called.
     */
    @Override
    public void showCaptionButton(String name, Callback<Void> callback) {
        if (uiFactory != null) {
            uiFactory.showCaptionButton(name, callback);
        }
    }

    @Override
    public void hideCaptionButton() {
        if (uiFactory != null) {
            uiFactory.hideCaptionButton();
        }
    }

    @Override
    public void updateChaynsIdArea(int id) {
        if (dataFactory != null) {
            dataFactory.updateChaynsIdArea(id);
        }
    }

    /**
     * Two overloads reach the UI action factory: this one forwards the parameter object, and the
     * one at 252 takes none. Which factory method runs depends only on the argument list the
     * caller uses.
     */
    @Override
    public void closeCurrentView(CloseInternalURLCall.CloseInternalURLCallData params) {
        if (uiActionFactory != null) {
            uiActionFactory.closeCurrentView(params);
        }
    }

    @Override
    public void removeSubTapp(int tappID) {
        if (uiActionFactory != null) {
            uiActionFactory.removeSubTapp(tappID);
        }
    }

    @Override
    public void closeCurrentView() {
        if (uiActionFactory != null) {
            uiActionFactory.closeCurrentView();
        }
    }

    /**
     * The Tapp object is passed as-is. Whether it creates or updates an entry is decided inside
     * the UI action factory.
     */
    @Override
    public void createOrUpdateSubTapp(Tapp subTapp) {
        if (uiActionFactory != null) {
            uiActionFactory.createOrUpdateSubTapp(subTapp);
        }
    }

    @Override
    public void createTappShortcut(String name, String imageUrl) {
        if (uiActionFactory != null) {
            uiActionFactory.createTappShortcut(name, imageUrl);
        }
    }

    /**
     * -1L is the fallback answer for a missing dialog factory. It comes back through the same Long
     * callback that otherwise carries the chosen time, so receivers must treat -1 as no selection.
     * showDateDialog uses the same value.
     */
    @Override
    public void showTimeDialog(long selectedTime, long min, long max, boolean resetDate, String title, String message, Callback<Long> callback) {
        if (dialogFactory != null) {
            dialogFactory.showTimeDialog(selectedTime, min, max, resetDate, title, message, callback);
        } else {
            callback.callback(-1L);
        }
    }

    @Override
    public void showDateDialog(long selectedTime, long min, long max, String title, String message, Callback<Long> callback) {
        if (dialogFactory != null) {
            dialogFactory.showDateDialog(selectedTime, min, max, title, message, callback);
        } else {
            callback.callback(-1L);
        }
    }

    /**
     * With no dialog factory the callback is told that CANCEL was pressed. The caller cannot tell
     * this apart from a user actually cancelling.
     */
    @Override
    public void showDialog(ShowDialogCall.Dialog dialog, Callback<ShowDialogCall.ButtonTypes> callback) {
        if (dialogFactory != null) {
            dialogFactory.showDialog(dialog, callback);
        } else {
            callback.callback(ShowDialogCall.ButtonTypes.CANCEL);
        }
    }

    /**
     * A missing dialog factory gives a null response object; the preselection list is not passed
     * anywhere.
     */
    @Override
    public void showFBFriendsDialog(ShowDialogCall.Dialog dialog, ArrayList<String> preSelection, Callback<ShowFBFriendsSelectDialogCall.ShowFBFriendsSelectDialogCallResponse> callback) {
        if (dialogFactory != null) {
            dialogFactory.showFBFriendsDialog(dialog, preSelection, callback);
        } else {
            callback.callback(null);
        }
    }

    /**
     * A null response here means no dialog factory was available.
     */
    @Override
    public void showInputDialog(ShowDialogCall.Dialog dialog, Callback<ShowInputDialogCall.DialogInputResponse> callback) {
        if (dialogFactory != null) {
            dialogFactory.showInputDialog(dialog, callback);
        } else {
            callback.callback(null);
        }
    }

    /**
     * The items list goes straight to the factory; without one, the callback receives null rather
     * than an empty selection.
     */
    @Override
    public void showSelectDialog(ShowDialogCall.Dialog dialog, ArrayList<SelectDialogListItem> items, Callback<ShowSelectDialogCall.ShowSelectDialogCallResponse> callback) {
        if (dialogFactory != null) {
            dialogFactory.showSelectDialog(dialog, items, callback);
        } else {
            callback.callback(null);
        }
    }

    /**
     * All nine display arguments are forwarded in order. Without a dialog factory, the snackbar is
     * not shown and the callback gets null.
     */
    @Override
    public void showSnackbar(String message, int messageColor, String icon, int iconColor, String button, int buttonColor, int backgroundColor, boolean permanent, int duration, Callback<ShowSnackbarCall.Response> callback) {
        if (dialogFactory != null) {
            dialogFactory.showSnackbar(message, messageColor, icon, iconColor, button, buttonColor, backgroundColor, permanent, duration, callback);
        } else {
            callback.callback(null);
        }
    }

    @Override
    public void setKeepScreenOn(boolean keepScreenOn) {
        if (uiFactory != null) {
            uiFactory.setKeepScreenOn(keepScreenOn);
        }
    }

    /**
     * Answers false immediately when no Bluetooth factory exists. That is the same value a factory
     * would report for Bluetooth that did not get enabled.
     */
    @Override
    public void enabledBluetooth(Callback<Boolean> callback) {
        if (bluetoothFactory != null) {
            bluetoothFactory.enabledBluetooth(callback);
        } else {
            callback.callback(false);
        }
    }

    /**
     * Error-listener registration and setWatchDog both belong to the tapp factory and are skipped
     * without it. In that case the listener callback is never invoked.
     */
    @Override
    public void registerJSErroListener(String filter, Callback<AddErrorListenerCall.AddErrorListenerCallResponse> callback) {
        if (tappFactory != null) {
            tappFactory.registerJSErroListener(filter, callback);
        }
    }

    @Override
    public void setWatchDog(WatchdogCall.WatchDogOptions options) {
        if (tappFactory != null) {
            tappFactory.setWatchDog(options);
        }
    }

    /**
     * Start and end times are ints, passed on without conversion. Their unit is defined by the
     * data factory.
     */
    @Override
    public void saveEvent(String name, String location, String description, int startTime, int endTime) {
        if (dataFactory != null) {
            dataFactory.saveEvent(name, location, description, startTime, endTime);
        }
    }

    @Override
    public boolean isFTLRegistered() {
        // Short-circuits to false when no FTL factory is present.
        return ftlFactory != null && ftlFactory.isFTLRegistered();
    }

    /**
     * This overload takes an FTL sound value and goes to the FTL factory. The overload at 636
     * takes a URL and goes to the audio factory, so the two can be supplied independently.
     */
    @Override
    public void playSound(FTLPlaySoundCall.FTLSounds sound) {
        if (ftlFactory != null) {
            ftlFactory.playSound(sound);
        }
    }

    /**
     * Without an FTL factory the start callback is never called, so no response object is
     * delivered.
     */
    @Override
    public void startFTLGame(Callback<FTLStartCall.FTLStartCallResponse> callback) {
        if (ftlFactory != null) {
            ftlFactory.startFTLGame(callback);
        }
    }

    @Override
    public void stopFTLGame() {
        if (ftlFactory != null) {
            ftlFactory.stopFTLGame();
        }
    }

    /**
     * The volume float is forwarded unchecked; its range is enforced, if at all, by the FTL
     * factory.
     */
    @Override
    public void setFTLVolume(float volume) {
        if (ftlFactory != null) {
            ftlFactory.setFTLVolume(volume);
        }
    }

    /**
     * Colours arrive as strings and are passed through unparsed. Without a UI factory the click
     * callback never fires.
     */
    @Override
    public void showFABButton(String text, String icon, String color, String colorText, Callback<Void> callback) {
        if (uiFactory != null) {
            uiFactory.showFABButton(text, icon, color, colorText, callback);
        }
    }

    @Override
    public void hideFABButton() {
        if (uiFactory != null) {
            uiFactory.hideFABButton();
        }
    }

    @Override
    public RequestGeoLocationCall.GeoLocation getCurrentGeoLocation() {
        // Returns null when location support is absent. Callers must distinguish this from a real
        // location before reading it.
        return geoLocationFactory != null ? geoLocationFactory.getCurrentGeoLocation() : null;
    }

    /**
     * Change notifications need the geo-location factory. Without one, registering and
     * unregistering both do nothing.
     */
    @Override
    public void registerGeoLocationChange(Callback<RequestGeoLocationCall.GeoLocation> callback) {
        if (geoLocationFactory != null) {
            geoLocationFactory.registerGeoLocationChange(callback);
        }
    }

    @Override
    public void unregisterGeoLocationChange() {
        if (geoLocationFactory != null) {
            geoLocationFactory.unregisterGeoLocationChange();
        }
    }

    @Override
    public void setIsChaynsTapp() {
        if (dataFactory != null) {
            dataFactory.setIsChaynsTapp();
        }
    }

    @Override
    public GlobalInformation getGlobalInformation() {
        // Null when there is no data factory, so every caller dereferencing the result must check
        // for null first.
        return dataFactory != null ? dataFactory.getGlobalInformation() : null;
    }

    /**
     * The upload callback is not called without a data factory; no fallback response is produced.
     */
    @Override
    public void uploadFile(String serverUrl, String mimeType, Callback<FileUploadCall.Response> callback) {
        if (dataFactory != null) {
            dataFactory.uploadFile(serverUrl, mimeType, callback);
        }
    }

    /**
     * Both the navigation and its string callback depend on the UI action factory; without it the
     * callback is never invoked.
     */
    @Override
    public void openInternalURL(String url, String title, boolean exclusiveView, Callback<String> callback) {
        if (uiActionFactory != null) {
            uiActionFactory.openInternalURL(url, title, exclusiveView, callback);
        }
    }

    @Override
    public void silentFacebookConnect() {
        if (loginFactory != null) {
            loginFactory.silentFacebookConnect();
        }
    }

    @Override
    public boolean isLoggedIn() {
        // False both when no login factory exists and when the factory reports no login.
        return loginFactory != null && loginFactory.isLoggedIn();
    }

    @Override
    public boolean isFBLoggedIn() {
        return loginFactory != null && loginFactory.isFBLoggedIn();
    }

    /**
     * Permission requests and facebookLogin leave their Boolean callback uncalled when no login
     * factory exists. This differs from login below, which answers false.
     */
    @Override
    public void requestPermissions(String urlParam, ArrayList<String> permissions, Callback<Boolean> callback) {
        if (loginFactory != null) {
            loginFactory.requestPermissions(urlParam, permissions, callback);
        }
    }

    @Override
    public void facebookLogin(String urlParam, ArrayList<String> permissions, Callback<Boolean> callback) {
        if (loginFactory != null) {
            loginFactory.facebookLogin(urlParam, permissions, callback);
        }
    }

    /**
     * The only login call that answers its callback without a factory: false comes back at once,
     * so a caller waiting on login always gets a reply.
     */
    @Override
    public void login(String urlParams, Callback<Boolean> callback) {
        if (loginFactory != null) {
            loginFactory.login(urlParams, callback);
        } else {
            callback.callback(false);
        }
    }

    @Override
    public void logout() {
        if (loginFactory != null) {
            loginFactory.logout();
        }
    }

    /**
     * The token, alias and password are forwarded verbatim and are not stored in this class.
     */
    @Override
    public void openTobitSession(String tobitAccessToken, String alias, String password) {
        if (loginFactory != null) {
            loginFactory.openTobitSession(tobitAccessToken, alias, password);
        }
    }

    @Override
    public void logoutUser() {
        if (loginFactory != null) {
            loginFactory.logoutUser();
        }
    }

    @Override
    public boolean isNFCAvailable() {
        // False without an NFC factory. enableNFC and disableNFC likewise do nothing in that case.
        return nfcFactory != null && nfcFactory.isNFCAvailable();
    }

    @Override
    public void enableNFC() {
        if (nfcFactory != null) {
            nfcFactory.enableNFC();
        }
    }

    @Override
    public void disableNFC() {
        if (nfcFactory != null) {
            nfcFactory.disableNFC();
        }
    }

    /**
     * Interval, vibration flag and silent callback name are forwarded together; without an NFC
     * factory, recognition is not registered and the callback never fires.
     */
    @Override
    public void registerNFCRecognition(int interval, boolean vibrate, String silentJSCallback, Callback<NFCScanCardRecognitionCall.NFCRecognitionModel> callback) {
        if (nfcFactory != null) {
            nfcFactory.registerNFCRecognition(interval, vibrate, silentJSCallback, callback);
        }
    }

    /**
     * Both NFC scan methods reply null without a factory, so a null id means either no NFC support
     * or a factory-side null result.
     */
    @Override
    public void scanNFCPersonId(Callback<String> callback) {
        if (nfcFactory != null) {
            nfcFactory.scanNFCPersonId(callback);
        } else {
            callback.callback(null);
        }
    }

    @Override
    public void scanNFCRfid(Callback<String> callback) {
        if (nfcFactory != null) {
            nfcFactory.scanNFCRfid(callback);
        } else {
            callback.callback(null);
        }
    }

    @Override
    public RegisterNetworkListenerCall.NetworkInfo getNetworkInfo() {
        // Null stands for missing network support; registerNetworkChange likewise does nothing
        // without the factory.
        return networkFactory != null ? networkFactory.getNetworkInfo() : null;
    }

    @Override
    public void registerNetworkChange(Callback<RegisterNetworkListenerCall.NetworkInfo> callback) {
        if (networkFactory != null) {
            networkFactory.registerNetworkChange(callback);
        }
    }

    /**
     * Uses the QR code factory; the related openOPMTapp below goes to the login factory instead.
     */
    @Override
    public void showOPMQRCode() {
        if (qrCodeFactory != null) {
            qrCodeFactory.showOPMQRCode();
        }
    }

    /**
     * Routed through the login factory, so supplying only a QR code factory does not enable this
     * call.
     */
    @Override
    public void openOPMTapp(ArrayList<String> params) {
        if (loginFactory != null) {
            loginFactory.openOPMTapp(params);
        }
    }

    @Override
    public void openExternalUrl(String url) {
        if (uiActionFactory != null) {
            uiActionFactory.openExternalUrl(url);
        }
    }

    @Override
    public void setScreenOrientation(int orientation) {
        if (uiFactory != null) {
            uiFactory.setScreenOrientation(orientation);
        }
    }

    @Override
    public int getScreenOrientation() {
        // -1 is the fallback when no UI factory exists. It is returned where an orientation value
        // would otherwise be expected, so callers should check for it before applying it.
        return uiFactory != null ? uiFactory.getScreenOrientation() : -1;
    }

    @Override
    public int getSavedScreenOrientation() {
        // Uses the same -1 fallback as getScreenOrientation. saveScreenOrientation is skipped
        // without a UI factory, so later reads stay -1 in that case.
        return uiFactory != null ? uiFactory.getSavedScreenOrientation() : -1;
    }

    @Override
    public void saveScreenOrientation(int orientation) {
        if (uiFactory != null) {
            uiFactory.saveScreenOrientation(orientation);
        }
    }

    @Override
    public boolean isPaylevenAvailable() {
        return false;
    }

    @Override
    public void doPaylevenPayment(String apiKey, String orderId, int amount, Currency currency, String description, String email, Callback<PaylevenPaymentCall.STATUS> responseCallback) {
    }

    /**
     * Plays by URL through the audio factory. Without one, the completion callback is never
     * called.
     */
    @Override
    public void playSound(String url, boolean playOnMute, Callback<Void> callback) {
        if (audioFactory != null) {
            audioFactory.playSound(url, playOnMute, callback);
        }
    }

    @Override
    public boolean isPlayingRadioStream() {
        // Short-circuits to false when no audio factory exists. The radio control methods below
        // also do nothing in that case.
        return audioFactory != null && audioFactory.isPlayingRadioStream();
    }

    @Override
    public void startRadioStream() {
        if (audioFactory != null) {
            audioFactory.startRadioStream();
        }
    }

    @Override
    public void stopRadioStream() {
        if (audioFactory != null) {
            audioFactory.stopRadioStream();
        }
    }

    /**
     * The stream URL is forwarded, not kept here; startRadioStream relies entirely on the audio
     * factory for any remembered URL.
     */
    @Override
    public void setRadioStreamUrl(String url) {
        if (audioFactory != null) {
            audioFactory.setRadioStreamUrl(url);
        }
    }

    @Override
    public void setRadioStreamBackgroundPlaying(boolean enabled) {
        if (audioFactory != null) {
            audioFactory.setRadioStreamBackgroundPlaying(enabled);
        }
    }

    @Override
    public void showRadioStreamButton() {
        if (audioFactory != null) {
            audioFactory.showRadioStreamButton();
        }
    }

    @Override
    public void hideRadioStreamButton() {
        if (audioFactory != null) {
            audioFactory.hideRadioStreamButton();
        }
    }

    /**
     * Forwards the enabled flag to the UI factory unchanged.
     */
    @Override
    public void enablePTR(boolean enabled) {
        if (uiFactory != null) {
            uiFactory.enablePTR(enabled);
        }
    }

    /**
     * showQRCode only displays text. generateQRCode below returns a string through its callback
     * and answers null without a QR code factory.
     */
    @Override
    public void showQRCode(String text) {
        if (qrCodeFactory != null) {
            qrCodeFactory.showQRCode(text);
        }
    }

    @Override
    public void generateQRCode(String text, Callback<String> callback) {
        if (qrCodeFactory != null) {
            qrCodeFactory.generateQRCode(text, callback);
        } else {
            callback.callback(null);
        }
    }

    /**
     * The camera choice is forwarded; a missing QR code factory yields a null scan result
     * immediately.
     */
    @Override
    public void scanQRCode(QRScanCall.CameraType cameraType, Callback<String> callback) {
        if (qrCodeFactory != null) {
            qrCodeFactory.scanQRCode(cameraType, callback);
        } else {
            callback.callback(null);
        }
    }

    /**
     * Album and tapp selection methods all go to the UI action factory. Without it, none of them
     * navigates and none reports failure.
     */
    @Override
    public void selectAlbumById(long id) {
        if (uiActionFactory != null) {
            uiActionFactory.selectAlbumById(id);
        }
    }

    @Override
    public void selectAlbumByName(String name) {
        if (uiActionFactory != null) {
            uiActionFactory.selectAlbumByName(name);
        }
    }

    /**
     * The params string is forwarded untouched with each selection variant. Id, name, show name
     * and position only decide which factory method runs.
     */
    @Override
    public void selectTappById(int id, String params) {
        if (uiActionFactory != null) {
            uiActionFactory.selectTappById(id, params);
        }
    }

    @Override
    public void selectTappByName(String name, String params) {
        if (uiActionFactory != null) {
            uiActionFactory.selectTappByName(name, params);
        }
    }

    @Override
    public void selectTappByShowName(String showName, String params) {
        if (uiActionFactory != null) {
            uiActionFactory.selectTappByShowName(showName, params);
        }
    }

    @Override
    public void selectTappByPositition(int position, String params) {
        if (uiActionFactory != null) {
            uiActionFactory.selectTappByPositition(position, params);
        }
    }

    /**
     * The type int and the tapp id in updateTapp are passed through; their meaning lives in the
     * data factory.
     */
    @Override
    public void updateServerData(int type) {
        if (dataFactory != null) {
            dataFactory.updateServerData(type);
        }
    }

    @Override
    public void updateTapp(int tappId) {
        if (dataFactory != null) {
            dataFactory.updateTapp(tappId);
        }
    }

    @Override
    public void updateAccountData() {
        if (dataFactory != null) {
            dataFactory.updateAccountData();
        }
    }

    /**
     * Settings are written only through the data factory. Without one, the key and value are
     * discarded.
     */
    @Override
    public void setSetting(String key, String value) {
        if (dataFactory != null) {
            dataFactory.setSetting(key, value);
        }
    }

    /**
     * Without a data factory the callback gets null instead of a path.
     */
    @Override
    public void getShareImagePath(String url, Callback<String> callback) {
        if (dataFactory != null) {
            dataFactory.getShareImagePath(url, callback);
        } else {
            callback.callback(null);
        }
    }

    /**
     * The intent and flag are handed over unchanged; sharing does nothing without a data factory.
     */
    @Override
    public void shareContent(Intent intent, boolean systemShare) {
        if (dataFactory != null) {
            dataFactory.shareContent(intent, systemShare);
        }
    }

    @Override
    public ArrayList<String> getSharingApps() {
        // Null, not an empty list, when no data factory exists.
        return dataFactory != null ? dataFactory.getSharingApps() : null;
    }

    /**
     * The start index is not checked against the URL list here, so any bounds handling belongs to
     * the UI action factory.
     */
    @Override
    public void showImageViewer(int startIndex, ArrayList<String> urls) {
        if (uiActionFactory != null) {
            uiActionFactory.showImageViewer(startIndex, urls);
        }
    }

    @Override
    public boolean isSpeechRecognitionAvailable() {
        // Availability and startSpeechRecognition both depend on the audio factory. The start call
        // returns a null result list without it.
        return audioFactory != null && audioFactory.isSpeechRecognitionAvailable();
    }

    @Override
    public void startSpeechRecognition(Intent intent, Callback<ArrayList<String>> callback) {
        if (audioFactory != null) {
            audioFactory.startSpeechRecognition(intent, callback);
        } else {
            callback.callback(null);
        }
    }

    /**
     * Visibility events are only delivered when a tapp factory exists; otherwise the callback is
     * never registered.
     */
    @Override
    public void registerTappVisibilityChange(Callback<OnTappVisibilityChanged.TappEvent> callback) {
        if (tappFactory != null) {
            tappFactory.registerTappVisibilityChange(callback);
        }
    }

    @Override
    public int getAudioRingerMode() {
        // 0 is the fallback when no audio factory exists, and it cannot be told apart from a
        // factory that reports mode 0.
        return audioFactory != null ? audioFactory.getAudioRingerMode() : 0;
    }

    /**
     * Language code and text go straight to the audio factory; nothing happens without it.
     */
    @Override
    public void startTextToSpeech(final String languageCode, final String text) {
        if (audioFactory != null) {
            audioFactory.startTextToSpeech(languageCode, text);
        }
    }

    @Override
    public void toggleTitleImage(boolean show) {
        if (uiFactory != null) {
            uiFactory.toggleTitleImage(show);
        }
    }

    /**
     * Renewal is requested only through the login factory; no result is reported back.
     */
    @Override
    public void renewTobitAccessToken() {
        if (loginFactory != null) {
            loginFactory.renewTobitAccessToken();
        }
    }

    /**
     * Answers null through the callback when no data factory exists, so a null reply can also mean
     * the capture path was unavailable.
     */
    @Override
    public void takePictureAndUpload(UploadImageCall.Options options, Callback<String> callback) {
        if (dataFactory != null) {
            dataFactory.takePictureAndUpload(options, callback);
        } else {
            callback.callback(null);
        }
    }

    /**
     * The pattern array reference is passed to the factory as-is. Vibration and showVideo both
     * need the UI action factory.
     */
    @Override
    public void vibrate(long[] pattern) {
        if (uiActionFactory != null) {
            uiActionFactory.vibrate(pattern);
        }
    }

    @Override
    public void showVideo(String url) {
        if (uiActionFactory != null) {
            uiActionFactory.showVideo(url);
        }
    }

    /**
     * Forwards the show flag; without a UI factory no wait cursor is shown or hidden.
     */
    @Override
    public void showWaitcursor(final boolean show) {
        if (uiFactory != null) {
            uiFactory.showWaitcursor(show);
        }
    }

    @Override
    public int getWebViewBackgroundColor() {
        // Returns 0 without a tapp factory. A real colour value of 0 is therefore
        // indistinguishable from the fallback.
        return tappFactory != null ? tappFactory.getWebViewBackgroundColor() : 0;
    }

    @Override
    public int getWebViewScrollMode() {
        // Also falls back to 0, so a caller cannot tell a real mode 0 from a missing tapp factory.
        return tappFactory != null ? tappFactory.getWebViewScrollMode() : 0;
    }

    /**
     * The setters for WebView colour and over-scroll mode are both skipped without a tapp factory.
     * The getters above then keep returning 0.
     */
    @Override
    public void setWebViewBackgroundColor(final int color) {
        if (tappFactory != null) {
            tappFactory.setWebViewBackgroundColor(color);
        }
    }

    @Override
    public void setWebViewOverScrollMode(final int mode) {
        if (tappFactory != null) {
            tappFactory.setWebViewOverScrollMode(mode);
        }
    }
}
