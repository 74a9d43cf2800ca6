/*
 * Bridges JavaScript in a web view to native Android features. The page calls chaynsCall with a
 * string holding a numeric command id and comma-separated arguments, which is decoded, split and
 * dispatched by enum ordinal to one private handler per command. Handlers strip the quotes and
 * spaces the page leaves on arguments, then act through the owning activity, event bus posts,
 * singleton managers, services or the web view. Replies reach the page by loading a javascript:
 * URL that calls a callback name the page supplied, either at once or later from a callback
 * registered on the web view under a ChaynsWebViewCallback key. Every reply goes through
 * injectJavascript, and all handlers share the activity and web view given to the constructor.
 */
package com.Renrivo.android.slitte.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.Renrivo.android.barcode.activities.CameraActivity;
import com.Renrivo.android.barcode.core.BarcodeUtils;
import com.Renrivo.android.database.manager.DBBeaconHistoryManager;
import com.Renrivo.android.database.manager.DBBeaconManager;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.slidernine.Image;
import com.Renrivo.android.slidernine.SliderNine;
import com.Renrivo.android.slitte.BarcodeActivity;
import com.Renrivo.android.slitte.BaseActivity;
import com.Renrivo.android.slitte.BaseFragmentActivity;
import com.Renrivo.android.slitte.BaseFragmentWebActivity;
import com.Renrivo.android.slitte.FullScreenVideoActivity;
import com.Renrivo.android.slitte.Globals;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.SlittePreferenceActivity;
import com.Renrivo.android.slitte.TobitLoginActivity;
import com.Renrivo.android.slitte.WebActivity;
import com.Renrivo.android.slitte.data.FileManager;
import com.Renrivo.android.slitte.data.model.BeaconModel;
import com.Renrivo.android.slitte.data.model.Event;
import com.Renrivo.android.slitte.data.model.GlobalInformation;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.dialog.SlitteDatePicker;
import com.Renrivo.android.slitte.dialog.SlitteTimePicker;
import com.Renrivo.android.slitte.events.OnNFCEvent;
import com.Renrivo.android.slitte.events.OnSelectAlbumEvent;
import com.Renrivo.android.slitte.events.OnSelectTapEvent;
import com.Renrivo.android.slitte.events.OnShowPlayPauseButton;
import com.Renrivo.android.slitte.manager.AccountManager;
import com.Renrivo.android.slitte.manager.BluetoothManager;
import com.Renrivo.android.slitte.manager.ChaynsDialogManager;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.PermissionManager;
import com.Renrivo.android.slitte.manager.SettingsManager;
import com.Renrivo.android.slitte.service.AudioStreamService;
import com.Renrivo.android.slitte.service.SlitteDataService;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.web.call.ChaynsDataFactory;
import com.Renrivo.android.slitte.widgets.dialogs.callbacks.SelectDialogCallback;
import com.Renrivo.android.slitte.widgets.dialogs.models.ChaynsSelectDialogListItem;
import com.facebook.CallbackManager;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <h1>NewChaynsRequestHandler class.</h1>
 * <p/>
 * <div>
 * New WebView chaynsCalls for calling Android native functions.
 * </div>
 */

@SuppressWarnings("ALL")
public class NewChaynsRequestHandler {

    private static final String TAG = "ChaynsRequestHandler";
    private static final String JS_INTERFACE_OLD = "ChaynsApp";
    private static final String JS_INTERFACE_NEW = "chaynsApp";
    private static final String LABEL_UNKNOWN_CMD = "LABEL_UNKNOWN_CMD";

	/**
	 * Web view whose page sends the calls; callbacks are registered on it and every reply is
	 * loaded into it, and handlers that test it skip their work when it is null.
	 */
	private ChaynsWebView m_html5WebView 	= null;
	/**
	 * Owning activity, used to start intents and services and to show dialogs; its concrete
	 * subclass decides which UI helpers such as pull-to-refresh or the progress bar apply.
	 */
	private Activity m_Activity 			= null;
	/**
	 * Serializer used only by getJSONString.
	 */
	private Gson m_gson = new Gson();

    /**
     * Both references are stored as given; handlers that check them for null skip their work in
     * that case.
     */
    public NewChaynsRequestHandler(Activity _activity, ChaynsWebView _webview) {
		this.m_Activity = _activity;
		this.m_html5WebView = _webview;
	}

    /**
     * <p>Implementation of a new chaynscall. The parameters will be parsed to one of the ChaynsCommands shown
     * in the ChaynsCommands enum.</p>
     *
     * @param _strCall
     */
	@JavascriptInterface
	public void chaynsCall(String _strCall) {
		Logger.enter();
		// Null or empty input is ignored and nothing is sent back to the page.
		if (!TextUtils.isEmpty(_strCall)) {

			// parse chaynsCall
			String strTemp = _strCall;
			strTemp = Uri.decode(strTemp).replace("slitte://", "").replace("chayns://", "").replace("chaynsCall(", "");
			// Cuts the final character, the closing parenthesis, and hides backslash-escaped
			// single quotes behind a marker so they are not treated as quote boundaries during the
			// split; the marker turns back into a plain quote for each parameter, though not for
			// the command id.
			strTemp = strTemp.substring(0, strTemp.length()-1).replaceAll("\\\\'", "##apphigh##");
			
			// split on commas outside of quotes, using whichever quote style gives fewer parts
			String[] tmpstrSplit = strTemp.split(",(?=([^\"]*\"[^\"]*\")*[^\"]*$)");
			// Example: 1,'a,b',"c" gives four parts with the double-quote rule, because the comma
			// inside 'a,b' lies outside any double quotes, but three with the single-quote rule,
			// so the single-quote split is used; on a tie the single-quote split also wins.
			String[] tmpstrSplit2 = strTemp.split(",(?=([^']*'[^']*')*[^']*$)");
			String[] straSplit;
			
			if(tmpstrSplit.length < tmpstrSplit2.length){
				straSplit = tmpstrSplit;
			} else {
				straSplit = tmpstrSplit2;
			}

			ArrayList<String> alParams = new ArrayList<String>();

			if (straSplit.length > 0) {

				// parse command id
				int cmdId = Integer.valueOf(straSplit[0]);

				// parse parameter
				if (cmdId <= ChaynsCommands.values().length - 1) {

					// The id is the enum ordinal, so reordering or inserting constants in
					// ChaynsCommands changes which handler an existing page reaches; ids past the
					// last constant fall through without any reply.
					ChaynsCommands eCommand = ChaynsCommands.values()[cmdId];

					// Parameters keep their surrounding quotes and spaces here; each handler
					// strips them itself, mostly through trimString, so the exact stripping
					// differs from command to command.
					for (int i = 1; i < straSplit.length; i++){
						alParams.add(straSplit[i].replace("##apphigh##", "'"));
					}

					// Most cases require at least one parameter and do nothing otherwise; the
					// unguarded ones either ignore their parameters or accept an empty list, as
					// vibrate and tobitLogin do.
					switch (eCommand) {
					case ENABLE_PTR:

						if (!alParams.isEmpty()) enablePTR(Boolean.parseBoolean(alParams.get(0)));
						break;
						
					case SHOW_WAITCURSOR:
						
						// Spaces are removed first because Boolean.parseBoolean accepts only the
						// text true in any case; a value such as " true" left over from splitting
						// "1, true" would otherwise parse as false.
						if (!alParams.isEmpty()) showWaitcursor(Boolean.parseBoolean(alParams.get(0).replace(" ", "")));
						break;
					case SELECT_TAB:

                        if (!alParams.isEmpty()) selectTab(alParams.get(0), null);
						break;
                    case SELECT_ALBUM:

                        if (!alParams.isEmpty()) selectAlbum(alParams.get(0));
                        break;

					case SHOW_PICTURE:

						if (!alParams.isEmpty()) selectPicture(alParams.get(0));
						break;

					case EXTERNAL_LINK:

						if (!alParams.isEmpty()) startExternalLink(alParams.get(0));
						break;
						
					case SHOW_CAPTIONBUTTON:
						// Needs both the caption name and the callback function, each still
						// wrapped in its quotes, which ShowOrHideCaptionButton cuts off.
						if(alParams.size() > 1) ShowOrHideCaptionButton(true, alParams.get(0), alParams.get(1));
						break;
					case HIDE_CAPTIONBUTTON:
						
						ShowOrHideCaptionButton(false, null, null);
						break;
					case SHOW_BACKBUTTON:

						if (!alParams.isEmpty()) ShowOrHideBackButton(true, alParams.get(0));
						break;
					case HIDE_BACKBUTTON:
						
						ShowOrHideBackButton(false, null);
						break;
						
					case SELECT_TAB_WITH_PARAMS:
						
						// The second parameter is a quoted URL-parameter string; selectTab cuts
						// its first and last characters before passing it on.
						if(alParams.size() > 1) selectTab(alParams.get(0), alParams.get(1));
						break;
						
					case FACEBOOK_CONNECT:
						
						facebookConnect();
						break;

					case REQUEST_PERMISSIONS:

						if (!alParams.isEmpty()) requestPermissions(alParams);
						break;

					case REQUEST_GEO_LOCATION:

						if (!alParams.isEmpty()) requestLiveGeolocation(alParams.get(0));
						break;

					case SHOW_VIDEO:

						if (!alParams.isEmpty()) showVideo(alParams.get(0));
						break;
					case SHOW_DIALOG:
						
						if (!alParams.isEmpty()) showDialog(alParams);
						break;
					case IS_UACMEMBER:

						if (!alParams.isEmpty()) isUACMember(alParams);
						break;
					case GET_GLOBAL_INFORMATION:

						if (!alParams.isEmpty()) getGlobalInformation(alParams);
						break;
					case VIBRATE:

						vibrate(alParams);
						break;
					case NAVIGATEBACK:

						navigateBack();
						break;
					case FILE_CHOOSER:
						
						if(!alParams.isEmpty()) fileChooser(alParams);
						break;
					case PLAYBACK_CONTROL_SET_STREAMURL:

						if(!alParams.isEmpty()) setStreamURL(alParams);
						break;
					case PLAYBACK_CONTROL_SHOW_PLAY_ICON:

						if(!alParams.isEmpty()) setPlayPauseIcon(alParams);
						break;
					case PLAYBACK_CONTROL_PLAYPAUSE:

						if(!alParams.isEmpty()) setPlayPause(alParams);
						break;
					case SET_APP_SETTINGS:
						
						if(!alParams.isEmpty()) setSettings(alParams);
						break;
					case SAVE_EVENT:
						if(!alParams.isEmpty()) saveEvent(alParams);
						break;
					case DATETIME_PICKER:
						if(!alParams.isEmpty()) dateTimePicker(alParams);
						break;
					case SHOW_URL:
						if(!alParams.isEmpty()) showURL(alParams);
						break;
					case GET_SLITTE_DATA:
						if(!alParams.isEmpty()) getSlitteData(alParams);
						break;
					case CREATE_QR_CODE:
						if(!alParams.isEmpty()) createQRCode(alParams);
						break;
					case SCAN_QR_CODE:
						if(!alParams.isEmpty()) scanQRCode(alParams);
						break;
					case GET_BEACONHISTORY:
						if(!alParams.isEmpty()) getBeaconHistory(alParams);
						break;
					case NFC_CALLBACK_PERSONID:
						if(!alParams.isEmpty()) setNFCCallbackPersonID(alParams);
						break;
					case NFC_CALLBACK_RFID:
						if(!alParams.isEmpty()) setNFCCallbackRfid(alParams);
						break;
					case GET_BEACONS:
						if(!alParams.isEmpty()) getBeacons(alParams);
						break;
					case REQUEST_PERMISSIONS_SILENT:
						if(!alParams.isEmpty()) requestPermissionSilent(alParams);
						break;
					case BLUETOOTH_SEARCH:
						if(!alParams.isEmpty()) bluetoothSearch(alParams);
						break;
					case BLUETOOTH_CONNECT:
						if(!alParams.isEmpty()) bluetoothConnect(alParams);
						break;
					case BLUETOOTH_WRITE:
						if(!alParams.isEmpty()) bluetoothWrite(alParams);
						break;
					case BLUETOOTH_ENABLE:
						if(!alParams.isEmpty()) enableBluetooth(alParams);
						break;
					case BLUETOOTH_ENABLED:
						if(!alParams.isEmpty()) bluetoothEnabled(alParams);
						break;
					case BEACON_MONITORING_STATUS:
						if(!alParams.isEmpty()) getBeaconMonitoringStatus(alParams);
						break;
					case SHOW_SELECT_DIALOG:
						// One handler serves both select dialogs; the boolean switches it to the
						// friends-list variant, which reads its items as plain strings.
						if(!alParams.isEmpty()) showSelectDialog(alParams, false);
						break;
					case SHOW_FB_FRIENDS_SELECT_DIALOG:
						if(!alParams.isEmpty()) showSelectDialog(alParams, true);
						break;
					case TOBIT_WEBTOKEN_LOGIN:
						if (!alParams.isEmpty()) tobitWebTokenLogin(alParams);
						break;
					case TOBIT_FACEBOOK_LOGIN:
						tobitFacebookLogin();
						break;
					case TOBIT_LOGIN:
						tobitLogin(alParams);
						break;
					case TOBIT_ACCESSTOKEN_RENEW:
						tobitRenewToken();
						break;
					case LOGOUT:
						logout();
						break;
					case REFRESH_ACCOUNTDATA:
						refreshAccountData();
						break;
					case OPEN_USER_PAGE:
						openUserPage(alParams);
						break;
					default:
						break;
					}
				}
			}
		}
	}

	/**
	 * Parameters are not read; the call only switches to the tab with id Tab.TAB_ID_OPM through
	 * the event bus, and only when an activity exists.
	 */
	private void openUserPage(ArrayList<String> alParams) {
		if(m_Activity != null) {
			EventBus.getInstance().post(new OnSelectTapEvent(Tab.TAB_ID_OPM, null, OnSelectTapEvent.TapEventType.TAPPID, false));
		}
	}

	private void refreshAccountData() {
		AccountManager.getInstance().loadAccountData();
	}

	private void logout() {
		LoginManager.getInstance().logout(false);
	}

	/**
	 * The extra parameter RenewToken=true is set on the web view before the renewal is requested,
	 * so it is already present when the renewal runs.
	 */
	private void tobitRenewToken() {
		//Extra TobitLogin Parameter
		if (m_html5WebView != null) {
			m_html5WebView.setTobitLoginExtraParams("RenewToken=true");
		}
		LoginManager.getInstance().renewWebToken();
	}

	/**
	 * The optional first parameter becomes extra login parameters with all quotes and spaces
	 * removed, e.g. 'a=1 ' becomes a=1; the login itself starts whenever an activity exists, with
	 * or without that parameter, and passes false where facebookConnect passes true.
	 */
	private void tobitLogin(ArrayList<String> alParams) {
		Logger.e("TobitLogin Tobit Login");
		if (m_Activity != null) {
			if (m_html5WebView != null && alParams != null && alParams.size() > 0) {
				String param = alParams.get(0);
				if (param != null && param.length() > 0) {
					m_html5WebView.setTobitLoginExtraParams(trimString(param, true));
				}
			}
			LoginManager.getInstance().login(m_Activity, false);
		}
	}

	/**
	 * Acts only inside TobitLoginActivity and hands the activity's callback manager and the web
	 * view's requested Facebook permissions to the silent connect.
	 */
	private void tobitFacebookLogin()  {
		Logger.e("TobitLogin Silent Facebook");
		if (m_Activity instanceof TobitLoginActivity) {
			LoginManager.getInstance().silentFacebookConnect(getActivity(), getFacebookCallbackManager(), getWebView().getFBPermissions());
		}
	}

	/**
	 * Reads a JSON login structure from the first parameter and opens a session only when it holds
	 * TobitAccessToken, Alias and Password; inside TobitLoginActivity the activity is closed
	 * afterwards whether or not the data was complete.
	 */
	private void tobitWebTokenLogin(ArrayList<String> alParams) {
		Logger.e("TobitLogin WebToken");
		if(alParams.size() > 0) {
			if (m_Activity instanceof TobitLoginActivity) {

				// Quotes and spaces are removed before URL-decoding, so quotes that were
				// percent-encoded only appear after decoding; the check below cuts them off.
				String strLoginStruct = trimString(alParams.get(0), true);
				if (!TextUtils.isEmpty(strLoginStruct)) {
					try {
						strLoginStruct = URLDecoder.decode(strLoginStruct, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					// When the decoded text starts with a quote, one character is cut from each
					// end; the last character is removed without checking that it is a quote.
					if (strLoginStruct.charAt(0) == '\'' || strLoginStruct.charAt(0) == '"') {
						try {
							strLoginStruct = strLoginStruct.substring(1, strLoginStruct.length() - 1);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				// Malformed JSON leaves the object null, so no session is opened, but the activity
				// is still closed below.
				JSONObject jsonLoginStruct = null;
				try {
					jsonLoginStruct = new JSONObject(strLoginStruct);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String webToken = null;
				String userName = null;
				String password = null;
				if (jsonLoginStruct != null) {
					if (jsonLoginStruct.has("TobitAccessToken")) {
						try {
							webToken = jsonLoginStruct.getString("TobitAccessToken");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					if (jsonLoginStruct.has("Alias")) {
						try {
							userName = jsonLoginStruct.getString("Alias");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					if (jsonLoginStruct.has("Password")) {
						try {
							password = jsonLoginStruct.getString("Password");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				if (webToken != null && userName != null && password != null) {
					// An active Facebook login is logged out before the session is opened from the
					// token, user name and password.
					if (LoginManager.getInstance().isFBLoggedIn()) {
						LoginManager.getInstance().logout(true);
					}
					LoginManager.getInstance().openTobitSession(webToken, userName, password);
				}
				((TobitLoginActivity) m_Activity).closeActivity();
			}
		}
	}

	/**
	 * Expects the callback name, a dialog JSON object and an items JSON array, in that order; with
	 * fewer than three parameters, or a callback that is empty or the text null, nothing is shown
	 * and the page gets no reply.
	 */
	private void showSelectDialog(ArrayList<String> alParams, boolean _fbFriendsSelect) {
		if(alParams.size() > 2) {
			String callback = trimString(alParams.get(0), true);
			if (callback != null && !TextUtils.isEmpty(callback) && !callback.equalsIgnoreCase("null")) {
				// Parentheses are dropped so the name can be called with the selection array, e.g.
				// onSelect() becomes onSelect.
				callback = callback.replace("(", "").replace(")", "");
				// Unlike the callback, the JSON parameters skip trimString, so spaces inside texts
				// survive; they are only URL-decoded and unwrapped from one pair of outer quotes.
				String strDialogStruct = alParams.get(1);
				if (strDialogStruct != null) {
					try {
						strDialogStruct = URLDecoder.decode(strDialogStruct, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					if (strDialogStruct.charAt(0) == '\'' || strDialogStruct.charAt(0) == '"') {
						try {
							strDialogStruct = strDialogStruct.substring(1, strDialogStruct.length() - 1);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				// A parse failure leaves the object null, and that alone stops the dialog below.
				JSONObject jsonDialogStruct = null;
				try {
					jsonDialogStruct = new JSONObject(strDialogStruct);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String strDialogItems = alParams.get(2);
				if (strDialogItems != null) {
					try {
						strDialogItems = URLDecoder.decode(strDialogItems, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					if (strDialogItems.charAt(0) == '\'' || strDialogItems.charAt(0) == '"') {
						try {
							strDialogItems = strDialogItems.substring(1, strDialogItems.length() - 1);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				JSONArray jsonItems = null;
				try {
					jsonItems = new JSONArray(strDialogItems);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// A friends dialog may open without items; a normal dialog needs a non-empty
				// array.
				if (jsonDialogStruct != null && ((jsonItems != null && jsonItems.length() > 0) || _fbFriendsSelect)) {
					String title = null;
					String message = null;
					String positiveButton = null;
					String negativeButton = null;
					boolean quickfinder = false;
					boolean multiselection = false;
					boolean displayme = false;

					ArrayList<ChaynsSelectDialogListItem> items = new ArrayList<ChaynsSelectDialogListItem>();
					ArrayList<String> fbItems = new ArrayList<String>();

					if (jsonDialogStruct.has("Headline")) {
						try {
							title = jsonDialogStruct.getString("Headline");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					if (jsonDialogStruct.has("Text")) {
						try {
							message = jsonDialogStruct.getString("Text");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// Each button with both Text and Value is read: a Value above zero sets the
					// positive label and zero or less the negative one, so with several buttons of
					// one kind the last wins, and a Value that is not an int stays -1 and counts
					// as negative.
					if (jsonDialogStruct.has("Buttons")) {
						JSONArray buttons = null;
						try {
							buttons = jsonDialogStruct.getJSONArray("Buttons");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (buttons != null) {
							for (int i = 0; i < buttons.length(); i++) {
								JSONObject button = null;
								try {
									button = buttons.getJSONObject(i);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								if (button != null && button.has("Text") && button.has("Value")) {
									String text = null;
									try {
										text = button.getString("Text");
									} catch (JSONException e) {
										e.printStackTrace();
									}
									int value = -1;
									try {
										value = button.getInt("Value");
									} catch (JSONException e) {
										e.printStackTrace();
									}
									if (value > 0) {
										positiveButton = text;
									} else if (value <= 0) {
										negativeButton = text;
									}
								}
							}
						}
					}
					// Selection, Quickfind and DisplayMe are integer flags where any value above
					// zero means true; a missing or non-integer field leaves the default false.
					if (jsonDialogStruct.has("Selection")) {
						try {
							if (jsonDialogStruct.getInt("Selection") > 0) multiselection = true; else multiselection = false;
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					if (jsonDialogStruct.has("Quickfind")) {
						try {
							if (jsonDialogStruct.getInt("Quickfind") > 0) quickfinder = true; else quickfinder = false;
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					if (jsonDialogStruct.has("DisplayMe")) {
						try {
							if (jsonDialogStruct.getInt("DisplayMe") > 0) displayme = true; else displayme = false;
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// The friends dialog has quick-find forced on, whatever Quickfind said.
					if (_fbFriendsSelect) quickfinder = true;

					if (jsonItems != null) {
						for (int i = 0; i < jsonItems.length(); i++) {
							// In normal mode each entry must be an object; in friends mode each
							// entry is read as a plain string, and unreadable entries are skipped
							// after logging.
							if (!_fbFriendsSelect) {
								JSONObject item = null;
								try {
									item = jsonItems.getJSONObject(i);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								if (item != null) {
									String text = null;
									Object itemValue = null;
									boolean preselect = false;
									String imageURL = null;
									if (item.has("Text")) {
										try {
											text = item.getString("Text");
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
									if (item.has("Value")) {
										try {
											itemValue = item.get("Value");
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
									if (item.has("Preselect")) {
										try {
											preselect = item.getBoolean("Preselect");
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
									if (item.has("Image")) {
										try {
											imageURL = item.getString("Image");
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
									// Items without a Value are dropped. The item's own JSON is
									// stored on the list entry with setJSONObject, and the reply
									// is built from getJSONObject of each selected entry.
									if (itemValue != null) {
										ChaynsSelectDialogListItem dialogItem = new ChaynsSelectDialogListItem(imageURL, null, itemValue, text, preselect);
										dialogItem.setJSONObject(item);
										items.add(dialogItem);
									}
								}
							} else {
								try {
									fbItems.add(jsonItems.getString(i));
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					}
					// Copied to a final local so the anonymous callbacks can use it.
					final String finalCallback = callback;
					if (_fbFriendsSelect) {
						ChaynsDialogManager.showFBFriendsDialog(m_Activity, getFacebookCallbackManager(), title, message,
								positiveButton, null, negativeButton, null, multiselection, fbItems, displayme, 0,0,
								new IValueCallback<SelectDialogCallback>() {

								@Override
								public void callback(SelectDialogCallback Value) {
									// A null result or null selection replies with an empty array,
									// e.g. onSelect([]).
									JSONArray array = new JSONArray();
									if (Value != null && Value.getSelection() != null) {
										for (int i = 0; i < Value.getSelection().size(); i++) {
											array.put(Value.getSelection().get(i).getFBJSONObject());
										}
									}
									injectJavascript("javascript:" + finalCallback + "(" + array.toString() + ")");

								}
						});
					} else if (items.size() > 0) {
						// When every item lacked a Value the list is empty, so no dialog opens and
						// the page gets no reply.
						ChaynsDialogManager.showSelectDialog(m_Activity, title, message, positiveButton, null, negativeButton, null,
								multiselection, quickfinder, items, 0, 0,
								new IValueCallback<SelectDialogCallback>() {
								@Override
								public void callback(SelectDialogCallback Value) {
									JSONArray retval = new JSONArray();
									if (Value != null && Value.getSelection() != null) {
										for (int i = 0; i < Value.getSelection().size(); i++) {
											retval.put(Value.getSelection().get(i).getJSONObject());
										}
									}
									injectJavascript("javascript:" + finalCallback + "(" + retval.toString() + ")");
								}
						});
					}
				}
			}
		}
	}

    public void ShowOrHideBackButton(boolean _bShow, String _strFunction)
    {
		Logger.enter();
		if(m_html5WebView != null){
			String strUrl = "slitte://";
			if(_bShow)
			{
				strUrl += "showBackButton," + _strFunction.substring(1, _strFunction.length()-1);
			}
			else {
				strUrl += "hideBackButton";
			}
			m_html5WebView.initURLTabBackEvent(strUrl);
		}
    }

	public void ShowOrHideCaptionButton(boolean _bShow, String _strName, String _strFunction){
		Logger.enter();
		if(m_html5WebView != null){
			String strUrl = "slitte://";
			if(_bShow)
			{
				strUrl += "ShowCaptionButton="+ _strName.substring(1, _strName.length()-1) +","+ _strFunction.substring(1, _strFunction.length()-1);
			}
			else {
				strUrl += "HideCaptionButton";
			}
			m_html5WebView.initURLTabCaptionButton(strUrl);
		}
	}

	public void selectPicture(String _strPictureUrl) {
		Logger.enter();
        if (!TextUtils.isEmpty(_strPictureUrl)) {
            String s = _strPictureUrl.replace("'","").replace(" ", "");
            if(!s.startsWith("http://") && !s.startsWith("https://")) s ="http://" + s;

            SliderNine sliderNine = SliderNine.Builder.build();
            sliderNine.add(new Image(Uri.parse(s).toString()));
            sliderNine.start(m_Activity);
        }
    }

    /**
     * Normalizes the URL exactly as selectPicture does and passes it to the full-screen video
     * activity in INTENT_EXTRA_URL.
     */
    public void showVideo(String _strVideoUrl) {
        Logger.enter();
        if (!TextUtils.isEmpty(_strVideoUrl)) {
            String s = _strVideoUrl.replace("'","").replace(" ","");
            if(!s.startsWith("http://") && !s.startsWith("https://")) s ="http://" + s;
            Intent intent = new Intent(m_Activity, FullScreenVideoActivity.class);
            intent.putExtra("INTENT_EXTRA_URL", Uri.parse(s).toString());
            m_Activity.startActivity(intent);
        }
    }

	/**
	 * Pull-to-refresh exists on two activity types with differently spelled methods; any other
	 * activity ignores the call, and so does a missing web view.
	 */
	public void enablePTR(boolean _bEnabled) {
		Logger.enter();
		if(m_html5WebView != null && m_Activity != null){
			if (m_Activity instanceof SlitteActivity) ((SlitteActivity) m_Activity).pullToRefresh(_bEnabled);
			else if (m_Activity != null && m_Activity instanceof BaseFragmentWebActivity) ((BaseFragmentWebActivity)m_Activity).pulltoRefresh(_bEnabled);
		}
	}

	/**
	 * Progress bar control is limited to SlitteActivity and BaseFragmentWebActivity; any other
	 * activity ignores the call.
	 */
	public void showWaitcursor(boolean _bShow) {
		Logger.enter();
		if(m_Activity != null && m_Activity instanceof SlitteActivity){
			if(_bShow) ((SlitteActivity)m_Activity).showProgressBar();
			else       ((SlitteActivity)m_Activity).hideProgressBar();

		}else if(m_Activity != null && m_Activity instanceof BaseFragmentWebActivity){
			if(_bShow)((BaseFragmentWebActivity)m_Activity).showProgressBar();
			else 	  ((BaseFragmentWebActivity)m_Activity).hideProgressBar();
		}
	}

	/**
	 * The tab name loses all its single quotes; the optional URL parameters lose only their first
	 * and last characters, e.g. 'a=1&b=2' becomes a=1&b=2.
	 */
	public void selectTab(String _strTab, String _strUrlParams) {
		Logger.enter();

        if(!TextUtils.isEmpty(_strTab)) {

            if(!TextUtils.isEmpty(_strUrlParams)) {
                // Cut the '' at front and end of the string
                _strUrlParams = _strUrlParams.substring(1,_strUrlParams.length()-1);
            }

            final String f_strTab = _strTab.replace("'","");
            final String f_strUrlParams = _strUrlParams;

            if (getActivity() != null) {

                // The event is posted from the UI thread because this method runs on the
                // JavaScript bridge thread when reached from chaynsCall.
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        EventBus.getInstance().post(new OnSelectTapEvent(f_strTab, f_strUrlParams));
                    }
                });
            }
		}
	}

    /**
     * The album id loses its single quotes and is posted as an event; unlike selectTab, the post
     * happens on the calling thread.
     */
    public void selectAlbum(String _strAlbum) {
        Logger.enter();

        if (!TextUtils.isEmpty(_strAlbum)) {
            String s = _strAlbum.replace("'", "");
            EventBus.getInstance().post(new OnSelectAlbumEvent(s));
        }
    }

	public void startExternalLink(String strParams)	{
        Logger.enter();

        if(!TextUtils.isEmpty(strParams)) {

            String strURL = strParams.replaceAll("'", "");

            if(!strURL.startsWith("http://") && !strURL.startsWith("https://")) strURL ="http://" + strURL;

            Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(strURL));
            m_Activity.startActivity(intent);
        }
    }

    /**
     * A callback name starts live location updates, each reported to the page; the text null or a
     * missing name stops the updates and drops the callback. Nothing happens without a web view.
     */
    private void requestLiveGeolocation(String _strFunction) {

        if (m_html5WebView != null) {

            final String geoFunction = trimString(_strFunction);

            if (geoFunction != null && !geoFunction.equalsIgnoreCase("null")) {

                m_html5WebView.setCallback(ChaynsWebViewCallback.GEO_LOCATION,
                        new IValueCallback<Float>() {

                            @Override
                            public void callback(Float _speed) {

                                // Coordinates come from stored preferences, while the callback
                                // only supplies the speed; both coordinates default to -1.0 when
                                // nothing has been stored.
                                String strLong = Preferences.getPreference(SlitteApp.getAppContext(), "PREF_LOCATION_LONG", "-1.0");
                                String strLat = Preferences.getPreference(SlitteApp.getAppContext(), "PREF_LOCATION_LAT", "-1.0");

                                // Trace: onGeo() becomes onGeo( after the last character is cut,
                                // then onGeo before the parenthesis; a plain onGeo has no
                                // parenthesis after the cut, so the untouched name is used. Either
                                // way the call becomes onGeo("long","lat","speed"), with all three
                                // passed as strings.
                                String t_strFunction = geoFunction.substring(0,geoFunction.length()-1);
                                String strFunctionName = t_strFunction.indexOf("(") >= 0 ? t_strFunction.substring(0,t_strFunction.indexOf("(")) : geoFunction;
                                strFunctionName = strFunctionName + "(\"" + strLong + "\",\"" + strLat + "\",\"" + _speed + "\")";
                                injectJavascript("javascript:" + strFunctionName);
                            }
                        }
                );

                // The callback is registered before the permission check and updates start only
                // once location access is granted; a refusal leaves the callback registered but no
                // updates start.
                PermissionManager.checkPermission(getActivity(), PermissionManager.PERMISSIONS.LOCATION, new IValueCallback<Boolean>() {
                    @Override
                    public void callback(Boolean Value) {
                        if (Value) m_html5WebView.startLiveGeoLocation(true);
                    }
                });
            }
            else {
                m_html5WebView.stopLiveGeoLocation();
                m_html5WebView.removeCallback(ChaynsWebViewCallback.GEO_LOCATION);
            }
        }
    }

    /**
     * Behaves as if the user pressed the system back key in the owning activity.
     */
    private void navigateBack() {
        m_Activity.onBackPressed();
    }

	/**
	 * Parameter 0 is the callback and parameters 1 to 4 are caption, body, first and second button
	 * text; parameters beyond the fifth are ignored, and with fewer than two nothing is shown.
	 */
	public void showDialog(ArrayList<String> _arrayParams) {

		if(_arrayParams.size() >= 2){
			String captionText = null;
			String bodyText = null;
			String button1Text = null;
			String button2Text = null;
            boolean found = false;

			for(int i = 1; i < _arrayParams.size(); i++){
                String value = _arrayParams.get(i);

                // Trims, then removes one pair of surrounding quotes of either kind, e.g. "
                // 'Hello' " becomes Hello.
                value = value.trim();
                if ((value.startsWith("'") || value.startsWith("\"")) && (value.endsWith("'") || value.endsWith("\""))) {
                    value = value.substring(1, value.length()-1);
                }

                value = value.replaceAll("/^ +/gm","");

                // A value made only of spaces, such as '   ' after its quotes are removed, becomes
                // null so that dialog part is left unset; an empty string stays empty because the
                // loop never runs.
                found = false;
                for(int j = 0; j < value.length(); j++) {
                    if(value.substring(j,j+1).contentEquals(" ")) {
                        found = true;
                    }
                    else {
                        found = false;
                        break;
                    }
                }

                if(found) {
                    value = null;
                }

				switch (i) {
				case 1:
					captionText = value;
					break;
				case 2:
					bodyText = value;
					break;
				case 3:
					button1Text = value;
					break;
				case 4:
					button2Text = value;
					break;
				default:
					break;
				}
			}

			// The callback name loses parentheses, semicolons and both quote kinds, e.g.
			// 'onDlg();' becomes onDlg, which is then called with the integer the dialog reports.
			String jsFunction = _arrayParams.get(0);
			final String strFunctionName = jsFunction.replace("(", "").replace(")", "").replace(";", "").replace("'", "").replace("\"","");

			ChaynsDialogManager.showDialog(m_Activity, captionText, bodyText,
										button1Text, null, button2Text, null, 0,0, new IValueCallback<Integer>() {
										@Override
										public void callback(Integer Value) {
											injectJavascript("javascript:" + strFunctionName + "("+Value+")");
		                                }
		                              });
		}

	}

	/**
	 * Replies with the string 'true' or 'false'. A missing second parameter makes get(1) throw,
	 * which is caught and answered with 'false'. The group is tested both as a number and as the
	 * raw text, so either an id or a name can match; non-numeric text is also tested with id -1.
	 */
	private void isUACMember(ArrayList<String> _arrayParams) {

		if(_arrayParams.size() > 0){

			String strFunctionName = _arrayParams.get(0).replace("(", "").replace(")", "").replace(";", "").replace("'", "").replace("\"","");


			String checkValue = null;
			try{
				checkValue = _arrayParams.get(1);
			}
			catch(Exception e){
				e.printStackTrace();
			}

			if(checkValue != null){

				checkValue = checkValue.replace("'", "").replace("\"", "");

				int groupID = -1;
				try{
					groupID = Integer.parseInt(checkValue);
				}
				catch(Exception e){
					e.printStackTrace();
				}

				if(SlitteApp.isInUACGroup(groupID) || SlitteApp.isInUACGroup(checkValue)){
					injectJavascript("javascript:"+ strFunctionName +"('true')");
				}
				else{
					injectJavascript("javascript:"+ strFunctionName +"('false')");
				}
			}
			else{
				injectJavascript("javascript:"+ strFunctionName +"('false')");
			}
		}
	}

	/**
	 * When the web view is tagged with a Tab, setIsChaynsWebsite(true) is called and the tab is
	 * passed along; otherwise the information is built with a null tab. Its toString text is
	 * inserted directly as the callback argument, without quoting.
	 */
	private void getGlobalInformation(ArrayList<String> _arrayParams) {

		if(_arrayParams.size() > 0){

			String strFunctionName = _arrayParams.get(0).replace("(", "").replace(")", "").replace(";", "").replace("'", "").replace("\"","");

			Tab tab = null;

            if (m_html5WebView != null && m_html5WebView.getTag() instanceof Tab) {
                m_html5WebView.setIsChaynsWebsite(true);
                tab = ((Tab)m_html5WebView.getTag());
            }

			String result = GlobalInformation.getGlobalInformation(tab).toString();

			injectJavascript("javascript:"+ strFunctionName + "(" + result + ")");
		}
	}
    
    private void vibrate(ArrayList<String> _arrayParams) {
    	
    	// Default length in milliseconds when no parameter is given or it does not parse as an
    	// integer; e.g. '500' vibrates for 500 ms.
    	int duration = 200;
    	
    	if ( !_arrayParams.isEmpty() && _arrayParams.size() > 0 ) {
    		
    		String s = _arrayParams.get(0).replace(" ", "").replace("'", "").replace("\"", "");
    		
    		try {
                duration = Integer.valueOf(s);
            }
            catch (Exception e) {

            }
    	}
    	
    	// Any failure, such as a missing vibrator service, is swallowed and the page receives
    	// nothing.
    	try {
            Vibrator v = (Vibrator) SlitteApp.getAppContext().getSystemService(Context.VIBRATOR_SERVICE);
            // Start without a delay, then vibrate for the specified duration
            long[] pattern = { 0 , duration };

            // The '-1' here means to vibrate once, as '-1' is out of bounds in the pattern array
            v.vibrate(pattern, -1);
        }
        catch (Exception e) {

        }
    }
    
    /**
     * After the camera permission is granted, opens one chooser that combines picking from the
     * gallery with taking a new photo; the page's callback later receives the image value as a
     * JavaScript string, or '' when permission is refused.
     */
    private void fileChooser(ArrayList<String> _arrayParams) {

    	if(_arrayParams.size() > 0){
    		
    		String strFunctionName = _arrayParams.get(0).replace("(", "").replace(")", "").replace(";", "").replace("'", "").replace("\"","");

            final String f_strFunctionName = strFunctionName;

            PermissionManager.checkPermission(this.getActivity(), PermissionManager.PERMISSIONS.CAMERA, new IValueCallback<Boolean>(){

                @Override
                public void callback(Boolean Value) {

                    if (Value ) {
                        // Registered before the chooser starts so the result can reach the page;
                        // toJsStringLiteral quotes the value so quotes inside it cannot end the
                        // string early.
                        m_html5WebView.setCallback(ChaynsWebViewCallback.UPLOAD_IMAGE, new IValueCallback<String>() {
                            @Override
                            public void callback(String Value)
                            {
                                injectJavascript("javascript:"+ f_strFunctionName +"("+ toJsStringLiteral(Value) +")");
                            }
                        });

                        // Create the pick intent with image type
                        Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        pickIntent.setType("image/*");
                        // Create the Camera intent and save the taken photo
                        Intent takePhotoIntent = new Intent( android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                        // Every photo taken through this chooser targets the same fixed cache.jpg
                        // path.
                        File newdir = new File( FileManager.getImagePath(SlitteApp.getAppContext(), FileManager.eImageTypes.CameraPicture, "cache.jpg") );
                        try {
                            // Creates and at once deletes a temporary file in the
                            // images/cameratemp folder under the app path; an IOException, for
                            // example when that folder does not exist, is only logged and the
                            // chooser still opens.
                            File.createTempFile("cache.jpg", null, new File(FileManager.getAppPath(SlitteApp.getAppContext()) + "/images/cameratemp" ) ).delete();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        Uri ouputFile = Uri.fromFile(newdir);
                        takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, ouputFile);
                        String pickTitle = SlitteApp.getAppContext().getResources().getString(R.string.chaynscall_file_chooser);
                        Intent chooserIntent = Intent.createChooser(pickIntent, pickTitle);
                        // Add the camera options.
                        chooserIntent.putExtra( Intent.EXTRA_INITIAL_INTENTS ,  new Intent[]{ takePhotoIntent }  );

                        // The flag is set before startActivityForResult, so it is already in place
                        // when the result for ChaynsDataFactory.INTENT_IMAGE_CHOOSER comes back to
                        // the activity.
                        m_html5WebView.setIsChoosePicture( true );
                        m_Activity.startActivityForResult(chooserIntent, ChaynsDataFactory.INTENT_IMAGE_CHOOSER);
                    }
                    else {
                        injectJavascript("javascript:"+ f_strFunctionName +"('')");
                    }
                }
            } );
    	}
    }
    
    /**
     * Save current stream url to shared preferences
     * @param _arrayParams
     */
    private void setStreamURL(ArrayList<String> _arrayParams){

        // Exactly one parameter is required; the value loses spaces and both quote kinds, and the
        // text 0 clears the stored URL instead of saving it.
        if (_arrayParams != null && _arrayParams.size() == 1) {

            String streamURL = _arrayParams.get(0).replace(" ", "").replace("'", "").replace("\"", "");

            if(streamURL != null){
                if(streamURL.equalsIgnoreCase("0")){
                    Preferences.setPreference(SlitteApp.getAppContext(), "PREF_PLAYBACK_CONTROL_STREAMURL", null);
                }
                else{
                    Preferences.setPreference(SlitteApp.getAppContext(), "PREF_PLAYBACK_CONTROL_STREAMURL", streamURL);
                }
            }
        }
    }
    
    /**
     * show or hide the playpause button
     * @param _arrayParams
     */
    private void setPlayPauseIcon(ArrayList<String> _arrayParams){

        // Only 0 (hide) and 1 (show) post an event; other numbers are ignored and a non-numeric
        // value returns at once.
        if (_arrayParams != null && _arrayParams.size() == 1) {

            String tmpvalue = _arrayParams.get(0).replace(" ", "").replace("'", "").replace("\"", "");

            if(tmpvalue != null){

                int value = -1;
                try{
                    value = Integer.valueOf(tmpvalue);
                }
                catch(Exception e){
                    return;
                }

                if(value == 0){
                    EventBus.getInstance().post(new OnShowPlayPauseButton(false));
                }
                else if(value == 1){
                    EventBus.getInstance().post(new OnShowPlayPauseButton(true));
                }
            }
        }
    }

    /**
     * start or stop the stream
     * @param _arrayParams
     */
    private void setPlayPause(ArrayList<String> _arrayParams){

        // 0 stops and 1 starts the audio stream service, each only when SlitteApp.isPlayStream
        // shows the stream is not already in that state; any other value does nothing.
        if (_arrayParams != null && _arrayParams.size() == 1) {

            String tmpvalue = _arrayParams.get(0).replace(" ", "").replace("'", "").replace("\"", "");

            if(tmpvalue != null){

                int value = -1;
                try{
                    value = Integer.valueOf(tmpvalue);
                }
                catch(Exception e){
                    return;
                }

                if(value == 0){
                    if(SlitteApp.isPlayStream()){
                        Intent intent = new Intent(m_Activity, AudioStreamService.class);
                        intent.setAction("com.Renrivo.android.slitte.STOP_STREAM");
                        intent.putExtra("INTENT_EXTRA_STREAM_URL", "stop");
                        m_Activity.startService(intent);
                    }
                }
                else if(value == 1){

                    if(!SlitteApp.isPlayStream()){

                        // A stream URL from SettingsManager wins over the one saved by
                        // setStreamURL; with neither present the stream is not started.
                        String streamurl = Preferences.getPreference(SlitteApp.getAppContext(), "PREF_PLAYBACK_CONTROL_STREAMURL", null);
                        if(streamurl != null || SettingsManager.getINSTANCE().getStreamURL() != null){

                            if(SettingsManager.getINSTANCE().getStreamURL() != null) streamurl = SettingsManager.getINSTANCE().getStreamURL();

                            Intent intent = new Intent(m_Activity, AudioStreamService.class);
                            intent.setAction("com.Renrivo.android.slitte.START_STREAM");
                            intent.putExtra("INTENT_EXTRA_STREAM_URL", streamurl);
                            m_Activity.startService(intent);
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Save the app settings to sharedpreferences
     * @param _arrayParams
     */
    private void setSettings(ArrayList<String> _arrayParams){

    	// Each parameter is one key=value pair, e.g. 'PREF_AUDIO_PLAY_IN_BACKGROUND = 1' loses
    	// spaces and quotes, splits into key PREF_AUDIO_PLAY_IN_BACKGROUND and value 1, and is
    	// stored as true.
    	if(_arrayParams != null && _arrayParams.size() > 0){
    		
    		for(String string : _arrayParams){
    			
    			if (string != null) {
    				
    				String[] keys = string.replace(" ", "").replace("'", "").replace("\"", "").split("=");
    				
    				// Pairs without exactly one = are skipped, and keys other than
    				// PREF_AUDIO_PLAY_IN_BACKGROUND are ignored.
    				if(keys != null && keys.length == 2){
    					
    					String key = keys[0];
    					String tmpvalue = keys[1];
    					
    					if(key.equalsIgnoreCase("PREF_AUDIO_PLAY_IN_BACKGROUND") && tmpvalue != null){
    						
    						int value = -1;
    						
    						try{
    							value = Integer.valueOf(tmpvalue);
    						}
    						catch(Exception e){
    							// A non-numeric value ends the whole method, so later pairs are
    							// not read; a number other than 0 or 1 only skips this pair.
    							return;
    						}
    						
    						if(value != 0 && value != 1) continue;
    						
    						Preferences.setPreference(SlitteApp.getAppContext(), "PREF_AUDIO_PLAY_IN_BACKGROUND", value==1);
    					}
    				}
    			}
    		}
    	}
    }
    
    /**
     * Saves an event to calendar
     * @param _arrayParams
     */
    private void saveEvent(ArrayList<String> _arrayParams){
    	Logger.enter();
    	
    	// Needs exactly five parameters: name, location, description, start and end; the texts
    	// lose only their quotes and keep their spaces.
    	if(_arrayParams.size() == 5){
    		
    		String name = trimString(_arrayParams.get(0), false);
    		String location = trimString(_arrayParams.get(1), false);
    		String description = trimString(_arrayParams.get(2), false); 
    		
    		int start = -1;
    		try{
    			start = Integer.valueOf(trimString(_arrayParams.get(3)));
			}catch(Exception e){ e.printStackTrace(); }
			int end = -1;
			try{
				end = Integer.valueOf(trimString(_arrayParams.get(4)));
			}catch(Exception e){ e.printStackTrace(); }
    		
    		// Unparsed times stay -1, which fails start > 0; start must also not be after end,
    		// e.g. 100 and 200 pass while 200 and 100 do not.
    		if(name != null && location != null && description != null && start <= end && start > 0){
    			
    			Event event = new Event();
    			event.setName(name);
    			event.setLocation(location);
    			event.setDescription(description);
    			event.setStartTimeInt(start);
    			event.setEndTimeInt(end);
    			
    			StaticMethods.addEventToCalendar(event, m_Activity, true);
    		}
    	}
    }
    
    /**
     * Shows DatePicker or TimePicker. 
     * @param _arrayParams
     */
    private void dateTimePicker(ArrayList<String> _arrayParams){
    	
    	// Parameters are callback, mode, timestamp and optional minimum and maximum, all stripped
    	// of quotes and spaces. Times arrive in seconds and are turned into milliseconds for the
    	// pickers, e.g. 60 becomes 60000; an unparsable timestamp is passed as -1.
    	if(_arrayParams.size() >= 3){
    		
    		final String callback = trimString(_arrayParams.get(0), true);
    		if(callback != null) {
    			
    			String mode = trimString(_arrayParams.get(1), true);
    			String timestamp = trimString(_arrayParams.get(2), true);
    			
    			int iMode = -1;
    			try{
    				iMode = Integer.valueOf(mode);
    			}
    			catch(Exception e){
    				e.printStackTrace();
    			}
    			
    			long lTimestamp = -1;
    			try{
    				lTimestamp = Long.valueOf(timestamp)*1000;
    			}
    			catch(Exception e){
    				e.printStackTrace();
    			}

                // -1 is passed when a bound is missing or not a number.
                long tminDate = -1;
                long tmaxDate = -1;
                if(_arrayParams.size() >= 4) {
                    try {
                        tminDate = Long.valueOf(trimString(_arrayParams.get(3), true)) * 1000;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if(_arrayParams.size() >= 5) {
                    try {
                        tmaxDate = Long.valueOf(trimString(_arrayParams.get(4), true)) * 1000;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                final long minDate = tminDate;
                final long maxDate = tmaxDate;
    			
    			// Mode 1 shows a date picker, 2 a time picker and 3 a date picker followed by a
    			// time picker; any other mode, including unparsable text, shows nothing and sends
    			// no reply.
    			switch (iMode) {
				case 1:
					// Only DatePicker
					new SlitteDatePicker(m_Activity, lTimestamp, new IValueCallback<Long>() {
						
						@Override
						public void callback(final Long Value) {
							// The picker result is injected from a runnable posted to the UI
							// thread.
							m_Activity.runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									injectJavascript("javascript:" + callback + "("+String.valueOf(Value)+")");
								}
							});
						}
					},minDate,maxDate,null,null);
					break;
				case 2:
					// Only TimePicker
					new SlitteTimePicker(m_Activity, lTimestamp, new IValueCallback<Long>() {
						
						@Override
						public void callback(final Long Value) {
							m_Activity.runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									injectJavascript("javascript:" + callback + "("+String.valueOf(Value)+")");
								}
							});
						}
					}, true, minDate, maxDate,null, null);
					break;
				case 3:
					// DatePicker and TimePicker
					new SlitteDatePicker(m_Activity, lTimestamp, new IValueCallback<Long>() {
						
						@Override
						public void callback(final Long DValue) {
							// A non-negative date result is multiplied by 1000 to seed the time
							// picker, so it is handled as seconds; a negative result skips the
							// time picker and is sent to the page unchanged.
							if(DValue >= 0){
								new SlitteTimePicker(m_Activity, DValue * 1000, new IValueCallback<Long>() {
									
									@Override
									public void callback(final Long Value) {
										m_Activity.runOnUiThread(new Runnable() {
											
											@Override
											public void run() {
												injectJavascript("javascript:" + callback + "("+String.valueOf(Value)+")");
											}
										});
									}
								},false, minDate, maxDate,null, null);
							}
							else{
								m_Activity.runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									injectJavascript("javascript:" + callback + "("+String.valueOf(DValue)+")");
								}
								});
							}
						}
					}, minDate, maxDate, null,null);
					break;
				default:
					break;
				}
    		}
    	}
    }
    
    /**
     * Open webview with url and show title
     * @param _arrayParams
     */
    private void showURL(ArrayList<String> _arrayParams){
    	
    	// The URL loses quotes and spaces while the optional title keeps its spaces; without a
    	// title the string resource location_name is used. An icon is added only when the web view
    	// is tagged with a Tab, which is also what keeps the getTab cast valid.
    	if(_arrayParams.size() > 0){
    		
    		String url = trimString(_arrayParams.get(0));
    		
    		String title = null;
    		
    		if(_arrayParams.size() > 1) title = trimString(_arrayParams.get(1), false);
    		
    		Intent intent = new Intent(m_Activity, WebActivity.class);
    		intent.putExtra("INTENT_EXTRA_URL_EXTERN", url);
    		if(title == null) title = SlitteApp.getAppContext().getString(R.string.location_name);
    		intent.putExtra("INTENT_EXTRA_TITLE", title);
    		if (m_html5WebView != null && m_html5WebView.getTag() instanceof Tab) intent.putExtra("INTENT_EXTRA_ICON", getTab().getIcon());
    		m_Activity.startActivity(intent);
    	}
    }
    
    /**
     * Start slitte data service for different data types
     * @param _arrayParams
     */
    private void getSlitteData(ArrayList<String> _arrayParams){
    	
    	if(_arrayParams.size() > 0){
    		
    		// The type code picks what the data service loads: 0 all, 1 and 2 ticker, 5 album, 7
    		// tabs; other codes and unparsable text start nothing.
    		String strType = _arrayParams.get(0);
    		int type = -1;
    		try{
    			type = Integer.valueOf(trimString(strType, true));
    		}catch(Exception e){ e.printStackTrace(); }
    		
    		Intent getDataIntent = null;
    		
    		switch (type) {
			case 0: // All
				getDataIntent = SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.All);
				break;
			case 1: // Ticker
				getDataIntent = SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.Ticker);
				break;
			case 2:
				getDataIntent = SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.Ticker);
				break;
			case 5: // Album
				getDataIntent = SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.Album);
				break;
			case 7: // Tabs
				getDataIntent = SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.Tabs);
				break;
			default:
				break;
			}
    		
    		// The service is started from the application context, so this step does not need the
    		// activity.
    		if(getDataIntent != null ) SlitteApp.getAppContext().startService(getDataIntent);
    	}
    }

    /**
     * Creates a QR Code and returns it to a callback or shows it in the barcode activity
     * @param _arrayParams
     */
    private void createQRCode(ArrayList<String> _arrayParams) {

        // The data loses quotes and also spaces through the default trimString, so 'a b' is
        // encoded as ab.
        if(_arrayParams.size() > 0) {
            String strQRCodeData = _arrayParams.get(0);

            strQRCodeData = trimString(strQRCodeData);

            if (strQRCodeData != null && strQRCodeData.length() > 0 && !TextUtils.isEmpty(strQRCodeData)) {

                // With a second parameter the code is returned to the page as a 512 by 512 image
                // in base 64 wrapped in single quotes; without one, the barcode activity shows it
                // instead, provided an activity exists.
                if(_arrayParams.size() > 1) {

                    String strCallback = trimString(_arrayParams.get(1), true);

                    if (strCallback != null && m_html5WebView != null) {

                        strCallback = strCallback.replace("(", "").replace(")", "");

                        String qrCodeData = BarcodeUtils.createQRCodeBase64(strQRCodeData, 512, 512);
                        injectJavascript("javascript:" + strCallback + "('" + qrCodeData + "')");
                    }
                }
                else if (m_Activity != null) {

                    Intent barcodeIntent = new Intent(SlitteApp.getAppContext(), BarcodeActivity.class);
                    barcodeIntent.putExtra(BarcodeActivity.INTENT_QR_CODE_DATA,strQRCodeData);
                    m_Activity.startActivity(barcodeIntent);

                }
            }
        }
    }

    /**
     * Registers the QR_CODE callback before the camera opens; the scanned text reaches the page as
     * a quoted JavaScript string, and a refused camera permission sends nothing.
     */
    private void scanQRCode(ArrayList<String> _arrayParams) {

        if(_arrayParams.size() > 0) {

            final String qrCodeFunction = trimString(_arrayParams.get(0), true);

            if(m_html5WebView != null && m_Activity != null && qrCodeFunction != null && !TextUtils.isEmpty(qrCodeFunction)) {

                final String fqrCodeFunction = qrCodeFunction.replace("(","").replace(")","");

                m_html5WebView.setCallback(ChaynsWebViewCallback.QR_CODE, new IValueCallback<String>() {
                    @Override
                    public void callback(String Value) {
                        injectJavascript("javascript:" + fqrCodeFunction + "(" + toJsStringLiteral(Value) + ");");
                    }
                });
                PermissionManager.checkPermission(this.getActivity(),PermissionManager.PERMISSIONS.CAMERA,new IValueCallback<Boolean>(){

                    @Override
                    public void callback(Boolean Value) {

                        if (Value) {
                            Intent camera = new Intent(SlitteApp.getAppContext(), CameraActivity.class);
                            m_Activity.startActivityForResult(camera, CameraActivity.REQUEST_IMAGE_CAPTURE);
                        }
                    }
                });

            }
        }
    }

    /**
     * The optional second parameter is the database id handed to the history query, left at -1
     * when absent or not an integer. Beacons are sent as a JSON array built with toJSONForHistory;
     * a null list sends no reply and an empty one sends [].
     */
    private void getBeaconHistory(ArrayList<String> _arrayParams) {

        if(_arrayParams.size() > 0) {

            String callback = trimString(_arrayParams.get(0), true);

            if(m_html5WebView != null && callback != null && !TextUtils.isEmpty(callback)) {

                callback = callback.replace("(","").replace(")","");

                int dbid = -1;

                if(_arrayParams.size() > 1) {
                    try{
                        dbid = Integer.valueOf(trimString(_arrayParams.get(1), true));
                    }
                    catch(Exception e){
                        e.printStackTrace();
                    }
                }

                ArrayList<BeaconModel> beacons = DBBeaconHistoryManager.getInstance().getBeacons(dbid);

                if(beacons != null) {

                    JSONArray retval = new JSONArray();

                    for(int i = 0; i < beacons.size(); i++) {
                        retval.put(beacons.get(i).toJSONForHistory());
                    }

                    injectJavascript("javascript:" + callback + "(" + retval + ")");
                }
            }
        }
    }

    /**
     * Works like getBeaconHistory but for the configured beacons, serialized with toJSON and
     * queried without an id.
     */
    private void getBeacons(ArrayList<String> _arrayParams) {

        if(_arrayParams.size() > 0) {

            String callback = trimString(_arrayParams.get(0), true);

            if(m_html5WebView != null && callback != null && !TextUtils.isEmpty(callback)) {

                callback = callback.replace("(","").replace(")","");

                ArrayList<BeaconModel> beacons = DBBeaconManager.getInstance().getBeacons();

                if(beacons != null) {

                    JSONArray retval = new JSONArray();

                    for(int i = 0; i < beacons.size(); i++) {
                        retval.put(beacons.get(i).toJSON());
                    }

                    injectJavascript("javascript:" + callback + "(" + retval + ")");
                }
            }
        }
    }

    /**
     * On a device that passes the NFC check, a callback name posts OnNFCEvent(true) and registers
     * the person-id callback while removing the RFID one, so only one NFC callback is active at a
     * time; an empty or null name removes the person-id callback and posts OnNFCEvent(false).
     */
    private void setNFCCallbackPersonID(ArrayList<String> _arrayParams) {

        Logger.enter();

        if(_arrayParams.size() > 0 && StaticMethods.isNFCCompatible(SlitteApp.getAppContext())) {

            String callback = trimString(_arrayParams.get(0), true);

            if (m_html5WebView != null && callback != null && !TextUtils.isEmpty(callback) && !callback.equalsIgnoreCase("null")) {

                String fcallback = callback.replace("(","").replace(")","");

                EventBus.getInstance().post(new OnNFCEvent(true));

                m_html5WebView.setCallback(ChaynsWebViewCallback.NFC_PERSONID, new IValueCallback<String>() {
                    @Override
                    public void callback(String Value) {
                        injectJavascript("javascript:" + fcallback + "(" + toJsStringLiteral(Value) + ")");
                    }
                });
                m_html5WebView.removeCallback(ChaynsWebViewCallback.NFC_RFID);
            }
            else if(m_html5WebView != null) {
                m_html5WebView.removeCallback(ChaynsWebViewCallback.NFC_PERSONID);
                EventBus.getInstance().post(new OnNFCEvent(false));
            }
        }
    }

    /**
     * Mirrors setNFCCallbackPersonID for RFID values; registering either NFC callback removes the
     * other.
     */
    private void setNFCCallbackRfid(ArrayList<String> _arrayParams) {

        Logger.enter();

        if(_arrayParams.size() > 0 && StaticMethods.isNFCCompatible(SlitteApp.getAppContext())) {

            String callback = trimString(_arrayParams.get(0), true);

            if (m_html5WebView != null && callback != null && !TextUtils.isEmpty(callback) && !callback.equalsIgnoreCase("null")) {

                String fcallback = callback.replace("(","").replace(")","");

                EventBus.getInstance().post(new OnNFCEvent(true));

                m_html5WebView.setCallback(ChaynsWebViewCallback.NFC_RFID, new IValueCallback<String>() {
                    @Override
                    public void callback(String Value) {
                        injectJavascript("javascript:" + fcallback + "(" + toJsStringLiteral(Value) + ")");
                    }
                });
                m_html5WebView.removeCallback(ChaynsWebViewCallback.NFC_PERSONID);
            }
            else  if(m_html5WebView != null) {
                m_html5WebView.removeCallback(ChaynsWebViewCallback.NFC_RFID);
                EventBus.getInstance().post(new OnNFCEvent(false));
            }
        }
    }

    /**
     * Parameters without ExecCommand are permission names; one containing it is split on & and
     * turned into a query string. Example: 'email' and 'ExecCommand=1&x=2' give permissions
     * [email] and ?ExecCommand=1&x=2. Both parts must be present, otherwise nothing is requested.
     */
    private void requestPermissions(ArrayList<String> _arrayParams){

        Logger.enter();

        ArrayList<String> arrayPermissions = new ArrayList<String>();
        String arrayURLParams = "";

        for(String s: _arrayParams){

            String param = s.replace("'","").replace(" ","");

            if (!param.contains("ExecCommand")) {

                // Add slitte permissions to Arraylist
                if(!param.equals("")){
                    arrayPermissions.add(param);
                }
            }
            else {

                // Extract url params from param for tobit login
                String[] arrayExecCommand = param.split("&");

                for(String string : arrayExecCommand){

                    // The first piece opens the query with ? and later pieces are joined with &.
                    if (arrayURLParams == ""){
                        arrayURLParams += "?" + string;
                    }
                    else{
                        arrayURLParams += "&" + string;
                    }
                }
            }
        }

        if (arrayPermissions.size() != 0 && arrayURLParams != "") {

            if(m_html5WebView != null){
                m_html5WebView.setRequestPermissionURLParams(arrayURLParams);
            }

            LoginManager.getInstance().requestPermissions(getActivity(), getFacebookCallbackManager(), arrayPermissions);
        }
    }

    /**
     * The last parameter is always the callback and all earlier ones are permissions, e.g.
     * 'email','cb()' gives [email] and cb; with a single parameter there are no permissions and
     * nothing happens.
     */
    private void requestPermissionSilent(ArrayList<String> _arrayParams) {

        Logger.enter();

        ArrayList<String> arrayPermissions = new ArrayList<String>();
        String callback = null;

        for(int i = 0; i < _arrayParams.size(); i++){

            String param = _arrayParams.get(i);

            if(i == _arrayParams.size() - 1){
                callback = trimString(param, true);

                if(callback != null && !TextUtils.isEmpty(callback) && !callback.equalsIgnoreCase("null")) {
                    callback = callback.replace("(","").replace(")","");
                }
            }
            else{
                param = param.replace("'", "").replace(" ", "");

                if(!param.equals("")){
                    arrayPermissions.add(param);
                }
            }
        }

        if (arrayPermissions.size() != 0 && callback != null && callback != "") {

            if(m_html5WebView != null){
                final String fCallback = callback;
                // The result arrives later through the REQUEST_PERMISSION callback as cb(true) or
                // cb(false); without a web view the permissions are still requested but no reply
                // can be sent.
                m_html5WebView.setCallback(ChaynsWebViewCallback.REQUEST_PERMISSION, new IValueCallback<Boolean>() {
                    @Override
                    public void callback(Boolean Value) {
                        injectJavascript("javascript:" + fCallback + "(" + Value + ")");
                    }
                });
            }

            LoginManager.getInstance().requestPermissions(getActivity(), getFacebookCallbackManager(), arrayPermissions);
        }
    }

    /**
     * Sets the web view's connect flag before the login starts, so it is already set while the
     * login runs; this call passes true where tobitLogin passes false.
     */
    private void facebookConnect(){

        if(m_html5WebView != null){
            m_html5WebView.setHasInitiateFacebookConnect(true);
        }

        LoginManager.getInstance().login(m_Activity, true);
    }

    /**
     * A valid callback name is stored on the web view only after location permission is granted;
     * an empty or null name clears the stored function at once.
     */
    private void bluetoothSearch(ArrayList<String> _arrayParams){

        if(_arrayParams.size() > 0 && m_html5WebView != null){

            String callback = trimString(_arrayParams.get(0), true);
            if(callback != null && !TextUtils.isEmpty(callback) && !callback.equalsIgnoreCase("null")) {
                callback = callback.replace("(","").replace(")","");
            }
            else{
                callback = null;
            }

            if(callback != null){
                final String fCallback = callback;
                PermissionManager.checkPermission(this.getActivity(), PermissionManager.PERMISSIONS.LOCATION, new IValueCallback<Boolean>() {
                    @Override
                    public void callback(Boolean Value) {
                        if (Value) {
                            m_html5WebView.setBluetoothCallbackFunction(fCallback);
                        }
                    }
                });
            }
            else{
                m_html5WebView.setBluetoothCallbackFunction(callback);
            }
        }
        else{
            m_html5WebView.setBluetoothCallbackFunction(null);
        }
    }

    /**
     * Needs the address and the uuid; both lose quotes, spaces and parentheses, and an optional
     * third parameter is passed as the heartbeat with quotes and spaces removed.
     */
    private void bluetoothConnect(ArrayList<String> _arrayParams){

        if(_arrayParams.size() > 1 && m_html5WebView != null){

            String macAddress = trimString(_arrayParams.get(0), true);
            if(macAddress != null && !TextUtils.isEmpty(macAddress) && !macAddress.equalsIgnoreCase("null")) {
                macAddress = macAddress.replace("(","").replace(")","");
            }
            String uuid = trimString(_arrayParams.get(1), true);
            if(uuid != null && !TextUtils.isEmpty(uuid) && !uuid.equalsIgnoreCase("null")) {
                uuid = uuid.replace("(","").replace(")","");
            }

            String heartbeat = null;
            if(_arrayParams.size() > 2) {
                heartbeat = trimString(_arrayParams.get(2));
            }

            if(macAddress != null && uuid != null){
                BluetoothManager.getInstance().connect(macAddress, uuid, heartbeat);
            }
        }
    }

    /**
     * Only single quotes are removed, so spaces and double quotes in the payload reach the
     * Bluetooth manager unchanged.
     */
    private void bluetoothWrite(ArrayList<String> _arrayParams){

        if(_arrayParams.size() > 0 && m_html5WebView != null){

            String params = _arrayParams.get(0);

            if(params != null){
                params = params.replace("'", "");
                BluetoothManager.getInstance().write(params);
            }
        }
    }

    /**
     * When Bluetooth is off, a BLUETOOTH_ENABLED callback is registered that answers 1 or 0 and
     * enabling is requested from the activity; when it is already on, the page gets 1 straight
     * away.
     */
    private void enableBluetooth(ArrayList<String> _arrayParams){

        if(_arrayParams.size() > 0 && m_html5WebView != null && m_Activity != null){

            String callback = trimString(_arrayParams.get(0), true);
            if(callback != null && !TextUtils.isEmpty(callback) && !callback.equalsIgnoreCase("null")) {
                callback = callback.replace("(","").replace(")","");
            }

            if( !BluetoothManager.getInstance().isBluetoothEnabled() ) {
                final String fCallback = callback;
                m_html5WebView.setCallback(ChaynsWebViewCallback.BLUETOOTH_ENABLED, new IValueCallback<Boolean>() {

                    @Override
                    public void callback(Boolean Value) {
                        injectJavascript("javascript:" + fCallback + (Value ? "(1)" : "(0)"));
                    }
                });

                BluetoothManager.getInstance().enableBluetooth(m_Activity);
            }
            else if(callback != null) {
                injectJavascript("javascript:" + callback + "(1)");
            }
        }
    }

    /**
     * Answers 1 when Bluetooth is on and 0 otherwise.
     */
    private void bluetoothEnabled(ArrayList<String> _arrayParams){

        if(_arrayParams.size() > 0 && m_html5WebView != null){

            String callback = trimString(_arrayParams.get(0), true);
            if(callback != null && !TextUtils.isEmpty(callback) && !callback.equalsIgnoreCase("null")) {
                callback = callback.replace("(","").replace(")","");
            }

            boolean result = BluetoothManager.getInstance().isBluetoothEnabled();

            injectJavascript("javascript:" + callback + "(" + (result ? "1" : "0") + ")");
        }
    }

    /**
     * Checks run in order and the first failing one decides: Android below 4.3 gives 2, the
     * PREF_ENABLE_BLUETOOTH preference off gives 3, Bluetooth off gives 5, no stored beacons gives
     * 1, otherwise 0. The reply looks like {"Status":5,"StatusDescription":"Monitoring not
     * started"}.
     */
    private void getBeaconMonitoringStatus(ArrayList<String> _arrayParams){

        if(_arrayParams.size() > 0){

            String callback = trimString(_arrayParams.get(0), true);
            if(callback != null && !TextUtils.isEmpty(callback) && !callback.equalsIgnoreCase("null")) {
                callback = callback.replace("(","").replace(")","");
            }

            int statusCode = 0;
            String statusMessage = "Monitoring running";

            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2){
                statusCode = 2;
                statusMessage = "System doesn't support beacons";
            }
            else if(!Preferences.getPreference(SlitteApp.getAppContext(), "PREF_ENABLE_BLUETOOTH", true)) {
                statusCode = 3;
                statusMessage = "Authorization denied";
            }
            else if(!SlitteApp.isBluetoothOn()){
                statusCode = 5;
                statusMessage = "Monitoring not started";
            }
            else if(!DBBeaconManager.getInstance().hasBeacons()) {
                statusCode = 1;
                statusMessage = "No beacons configured for location";
            }

            JSONObject retval = new JSONObject();

            try {
                retval.put("Status", statusCode);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                retval.put("StatusDescription", statusMessage);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            injectJavascript("javascript:" + callback + "(" + retval + ")");
        }
    }

    public Activity getActivity() {
		return 	m_Activity;
    }

    /**
     * The activity types are checked in this order and the first match supplies its manager; any
     * other activity yields null, which the login manager calls receive unchanged.
     */
    public CallbackManager getFacebookCallbackManager() {
        return (m_Activity instanceof SlittePreferenceActivity)?
                ((SlittePreferenceActivity) m_Activity).getCallbackManager() : (m_Activity instanceof BaseActivity)?
                ((BaseActivity)m_Activity).getCallbackManager() : (m_Activity instanceof BaseFragmentActivity)?
                ((BaseFragmentActivity)m_Activity).getCallbackManager() : null;
    }

	public ChaynsWebView getWebView() {
		return (m_html5WebView);
    }


    public String getJSONString(Object _object) {
        return m_gson.toJson(_object);
    }

    /**
     * Casts the web view tag without checking its type, so callers should first confirm the tag is
     * a Tab, as showURL does; a missing web view gives null.
     */
    public Tab getTab() {
		Tab retval = null;

		if (m_html5WebView != null) {
			retval = (Tab)m_html5WebView.getTag();
		}

		return retval;
	}

    /**
     * Removes quotes and, if requested, spaces from the string.
     * @param _toTrim
     * @return
     */
    private String trimString(String _toTrim, boolean _withSpaces){
        // Every quote of both kinds is removed, not only those at the ends; with _withSpaces true
        // all spaces go as well, so 'my title' becomes mytitle, while false gives my title. Null
        // passes through unchanged.
        if(_toTrim != null){
            _toTrim = _toTrim.replace("'", "").replace("\"", "");

            if(_withSpaces){
                _toTrim = _toTrim.replace(" ", "");
            }
        }
        return _toTrim;
    }

    /**
     * Defaults to removing spaces as well.
     */
    private String trimString(String _toTrim){
        return trimString(_toTrim, true);
    }

    /**
     * Returns the value as a quoted javascript string literal for use in a javascript url.
     * @param _value
     * @return
     */
    private static String toJsStringLiteral(String _value) {
        return JSONObject.quote(String.valueOf(_value)).replace("%", "\\u0025");
    }

	/**
	 * Loads the given javascript url in the webview on the main thread.
	 * @param _value
	 */
	private void injectJavascript(final String _value) {
		// Replies are queued on the web view instead of loaded directly, because WebView methods
		// must run on its UI thread and handlers are reached from the JavaScript bridge thread or
		// from other callbacks.
		if(m_html5WebView != null) {

            m_html5WebView.post(new Runnable() {
                @Override
                public void run() {
                    // The load happens only when the runnable runs on the main thread; otherwise
                    // the reply is dropped.
                    if (Looper.myLooper() == Looper.getMainLooper()) {
                        m_html5WebView.loadUrl(_value);
                    }
                }
            });
		}
	}
}
