/*
 * Shows and edits the settings of an app mode whose whole configuration is one AppModeSettings
 * object. onCreate reads that object from a JSON string in the app preferences, and onCreateView
 * builds the preference screen in code from its values. Each preference listener changes
 * m_appModeSettings, updates its own checked state or summary, and then calls saveAppModeSettings,
 * which writes the whole object back as JSON under the same key. Choosing a tapp goes through
 * showTappSelectDialog: it loads and filters the tab list on a background thread, shows a select
 * dialog, and returns a Tab holding only an id and a text, or null.
 */
package com.Renrivo.android.slitte.fragments.preference;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.model.AppModeSettings;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.manager.ChaynsDialogManager;
import com.Renrivo.android.slitte.manager.DialogManager;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.TabManager;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.slitte.widgets.dialogs.callbacks.SelectDialogCallback;
import com.Renrivo.android.slitte.widgets.dialogs.models.ChaynsSelectDialogListItem;
import com.google.gson.Gson;

import java.util.ArrayList;

public class AppModePreferenceFragment extends PreferenceFragment {

	/**
	 * Used in both directions: fromJson in onCreate and toJson in saveAppModeSettings.
	 */
	private Gson m_gson;
	/**
	 * The single settings object that every listener reads and changes. It is set in onCreate, so
	 * building the screen depends on onCreate having run first.
	 */
	private AppModeSettings m_appModeSettings;
	/**
	 * Shown while tapps are loading. showTappSelectDialog also checks it, so a second selection
	 * cannot start while one is still loading.
	 */
	private ProgressDialog m_progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.m_gson = new Gson();

		// The null default means nothing has been saved yet, and the else branch then falls back
		// to a new AppModeSettings with its defaults. The key must match the one in
		// saveAppModeSettings.
		String strAppModeSettings = Preferences.getPreference(
				SlitteApp.getAppContext(),
				"PREF_SETTINGS_APP_MODE", null);

		if (strAppModeSettings != null) {
			this.m_appModeSettings = this.m_gson.fromJson(strAppModeSettings,
					AppModeSettings.class);
		} else
			this.m_appModeSettings = new AppModeSettings();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_preference_pg, container,
				false);
		// The hierarchy is rebuilt each time the view is created, so every title, summary and
		// checked state comes from the current m_appModeSettings.
		this.setPreferenceScreen(this.createPreferenceHierarchy());
		return view;
	}

	/**
	 * Builds three groups of preferences in order: tapp, dialog and global. Each listener captures
	 * its own preference as a final local so that it can update it later, sometimes from a dialog
	 * callback.
	 */
	private PreferenceScreen createPreferenceHierarchy() {

		PreferenceScreen root = this.getPreferenceManager()
				.createPreferenceScreen(getActivity());
		// Final so the enable switch and the choose preference can put the chosen tapp's name into
		// this title from their callbacks.
		final PreferenceCategory prefCatTapp;

		// Kategorie Tapp
		{
			prefCatTapp = new PreferenceCategory(this.getActivity());

			// Aktiviere
			final SwitchPreference prefEnabled = new SwitchPreference(
					getActivity());
			prefEnabled.setTitle("Aktivieren");

			prefEnabled.setChecked(m_appModeSettings.isEnabled());

			prefEnabled
					.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
						@Override
						public boolean onPreferenceChange(Preference preference,
														  Object newValue) {

							// Turning the switch on needs a tapp id above zero. If none is stored,
							// the select dialog opens first, and the mode is enabled only after a
							// tapp has been picked in it.
							if ((Boolean) newValue) {
								if (AppModePreferenceFragment.this.m_appModeSettings
										.getTappId() > 0) {
									AppModePreferenceFragment.this.m_appModeSettings
											.setEnabled(true);
									prefEnabled.setChecked(true);
									AppModePreferenceFragment.this
											.saveAppModeSettings();
								} else {
									showTappSelectDialog(new IValueCallback<Tab>() {
										@Override
										public void callback(Tab Value) {
											// A null Value means nothing was selected, so the
											// switch is put back to off and nothing is saved.
											if (Value != null) {
												prefCatTapp
														.setTitle(getString(
																R.string.STR_SETTINGS_APPMODE_CAT_TAPP,
																"(" + Value.getText()
																		+ ")"));
												AppModePreferenceFragment.this.m_appModeSettings
														.setTappId(Value.getTappID());
												AppModePreferenceFragment.this.m_appModeSettings
														.setEnabled(true);
												prefEnabled.setChecked(true);
												AppModePreferenceFragment.this
														.saveAppModeSettings();
											} else {
												prefEnabled.setChecked(false);
											}
										}
									});
								}
							} else {
								// Turning the switch off needs a confirmation. Only the yes
								// listener clears the flag and saves; the other listener is null,
								// so declining changes nothing.
								DialogManager
										.showYesNoDialog(
												AppModePreferenceFragment.this
														.getActivity(),
												-1,
												"Den KioskModus wirklich deaktivieren?",
												new View.OnClickListener() {
													@Override
													public void onClick(
															View v) {
														prefEnabled
																.setChecked(false);
														AppModePreferenceFragment.this.m_appModeSettings
																.setEnabled(false);
														AppModePreferenceFragment.this
																.saveAppModeSettings();
													}
												}, null, true);
							}

							// Returning false stops the framework from changing the switch itself.
							// The checked state changes only through the setChecked calls above,
							// after a confirmed choice.
							return false;
						}
					});
			root.addPreference(prefEnabled);

			// Tapp-Kategorie
			prefCatTapp.setTitle(getString(
					R.string.STR_SETTINGS_APPMODE_CAT_TAPP, ""));

			// A stored tapp id is checked against the TabManager. If the tapp is not found, the id
			// is reset to -1 and saved, so enabling will ask for a tapp again. The enabled flag
			// itself is left unchanged.
			if (this.m_appModeSettings.getTappId() > 0) {
				Tab tapp = TabManager.getINSTANCE().getTapp(
						this.m_appModeSettings.getTappId());

				if (tapp != null)
					prefCatTapp.setTitle(getString(
							R.string.STR_SETTINGS_APPMODE_CAT_TAPP, "("
									+ tapp.getText() + ")"));
				else {
					this.m_appModeSettings.setTappId(-1);
					this.saveAppModeSettings();
				}
			}
			root.addPreference(prefCatTapp);

			// Tapp auswählen
			Preference prefTappChoose = new Preference(getActivity());
			prefTappChoose
					.setTitle(R.string.STR_SETTINGS_APPMODE_TAPP_CHOOSE);
			prefTappChoose
					.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
						@Override
						public boolean onPreferenceClick(
								Preference preference) {
							// Unlike the enable switch, choosing here changes only the tapp id and
							// the category title, not the enabled flag. A null result leaves
							// everything as it was.
							showTappSelectDialog(new IValueCallback<Tab>() {
								@Override
								public void callback(Tab Value) {
									if (Value != null) {
										prefCatTapp
												.setTitle(getString(
														R.string.STR_SETTINGS_APPMODE_CAT_TAPP,
														"("
																+ Value.getText()
																+ ")"));
										AppModePreferenceFragment.this.m_appModeSettings
												.setTappId(Value.getTappID());
										AppModePreferenceFragment.this
												.saveAppModeSettings();
									}
								}
							});
							return false;
						}
					});
			prefCatTapp.addPreference(prefTappChoose);

			// Automatischer Neustart
			final SwitchPreference prefForceRestart = new SwitchPreference(
					this.getActivity());
			prefForceRestart.setTitle("Automatischer Neustart");
			prefForceRestart.setSummary("App startet neu, wenn sie in den Hintergrund geht");
			prefForceRestart.setChecked(this.m_appModeSettings
					.isForceRestartAfterLeaving());
			prefForceRestart
					.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
						@Override
						public boolean onPreferenceChange(Preference preference,
														  Object newValue) {

							// The checked state is set from the stored value, and false is
							// returned so the framework does not toggle the switch a second time.
							AppModePreferenceFragment.this.m_appModeSettings
									.setForceRestartAfterLeaving((Boolean) newValue);
							prefForceRestart
									.setChecked(AppModePreferenceFragment.this.m_appModeSettings
											.isForceRestartAfterLeaving());
							AppModePreferenceFragment.this.saveAppModeSettings();
							return false;
						}
					});
			prefCatTapp.addPreference(prefForceRestart);

			// Automatischer Reload
			final Preference prefTappAutomaticReload = new Preference(
					this.getActivity());
			prefTappAutomaticReload.setTitle("Automatischer Reload");
			// The interval is shown in seconds with an "s" suffix, for example a stored 30 is
			// shown as "30s".
			prefTappAutomaticReload
					.setSummary(this.m_appModeSettings.getAutomaticReload()
							+ "s");
			prefTappAutomaticReload
					.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
						@Override
						public boolean onPreferenceClick(Preference preference) {

							// The input dialog is prefilled with the current interval as a string.
							// The trailing true and 60 are passed to DialogManager unchanged.
							DialogManager.showInputDialog(
									AppModePreferenceFragment.this.getActivity(),
									new IValueCallback<String>() {
										@Override
										public void callback(String Value) {
											if (Value != null) {
												
												// Non-numeric text and values below 5 are ignored,
												// and the previous reload interval and summary stay
												// as they were.
												int intvalue;
												try {
													intvalue = Integer.parseInt(Value);
												} catch (NumberFormatException e) {
													return;
												}
												if (intvalue >= 5) {
													AppModePreferenceFragment.this.m_appModeSettings
															.setAutomaticReload(intvalue);
													// The summary is rebuilt from the stored value
													// rather than from the typed text. For example,
													// typing "10" stores 10 and shows "10s", while
													// typing "4" leaves the old "30s".
													prefTappAutomaticReload
															.setSummary(AppModePreferenceFragment.this.m_appModeSettings
																	.getAutomaticReload()
																	+ "s");
													AppModePreferenceFragment.this
															.saveAppModeSettings();
												}
												
											}
										}
									},
									""
											+ AppModePreferenceFragment.this.m_appModeSettings
											.getAutomaticReload(),
									true, 60);
							return false;
						}
					});
			prefCatTapp.addPreference(prefTappAutomaticReload);

		}

		// Kategorie Dialog
		{
			PreferenceCategory prefCatDialog = new PreferenceCategory(
					this.getActivity());
			prefCatDialog.setTitle(R.string.STR_SETTINGS_APPMODE_CAT_DIALOG);
			root.addPreference(prefCatDialog);

			// Passwort
			final Preference prefPassword = new Preference(this.getActivity());
			prefPassword.setTitle(R.string.STR_SETTINGS_APPMODE_PASSWORD);
			// The password is masked with one asterisk per character, for example "abcd" becomes
			// "****". When no password is stored, the summary is empty.
			String password = "";
			if (m_appModeSettings.getPassword() != null)
				for (int i = 0; i < m_appModeSettings.getPassword().length(); i++)
					password += "*";
			prefPassword.setSummary(password);
			prefPassword
					.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
						@Override
						public boolean onPreferenceClick(Preference preference) {
							DialogManager
									.showInputDialog(
											AppModePreferenceFragment.this
													.getActivity(),
											new IValueCallback<String>() {
												@Override
												public void callback(
														String Value) {
													if (Value != null) {
														// Entering an empty string clears the password by
														// storing null, so the masked summary becomes empty
														// as well.
														String s = Value
																.length() == 0 ? null
																: Value;
														AppModePreferenceFragment.this.m_appModeSettings
																.setPassword(s);
														AppModePreferenceFragment.this
																.saveAppModeSettings();
														String password = "";
														if (AppModePreferenceFragment.this.m_appModeSettings
																.getPassword() != null)
															for (int i = 0; i < AppModePreferenceFragment.this.m_appModeSettings
																	.getPassword()
																	.length(); i++)
																password += "*";
														prefPassword
																.setSummary(password);
													}
												}
											},
											AppModePreferenceFragment.this.m_appModeSettings
													.getPassword());
							return false;
						}
					});
			prefCatDialog.addPreference(prefPassword);

			// Tap Count
			final Preference prefDialogCount = new Preference(
					this.getActivity());
			prefDialogCount.setTitle(R.string.STR_SETTINGS_APPMODE_TAPCOUNT);
			// The summary is the bare number, for example "3", with no unit.
			prefDialogCount
					.setSummary(""
							+ AppModePreferenceFragment.this.m_appModeSettings
							.getTapCount());
			prefDialogCount
					.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
						@Override
						public boolean onPreferenceClick(Preference preference) {

							DialogManager
									.showInputDialog(
											AppModePreferenceFragment.this
													.getActivity(),
											new IValueCallback<String>() {
												@Override
												public void callback(
														String Value) {
													if (Value != null) {
														// Unlike the reload interval, the tap count has no
														// lower bound here. Zero or a negative number is
														// stored as entered, and text that is not a number
														// is ignored.
														int intvalue;
														try {
															intvalue = Integer.parseInt(Value);
														} catch (NumberFormatException e) {
															return;
														}
														AppModePreferenceFragment.this.m_appModeSettings
																.setTapCount(intvalue);
														prefDialogCount
																.setSummary(""
																		+ AppModePreferenceFragment.this.m_appModeSettings
																		.getTapCount());
														AppModePreferenceFragment.this
																.saveAppModeSettings();
													}
												}
											},
											""
													+ AppModePreferenceFragment.this.m_appModeSettings
													.getTapCount(), true, 10);
							return false;
						}
					});
			prefCatDialog.addPreference(prefDialogCount);

			// Fenster schließen (automatisch nach X Sekunden)
			final Preference prefDialogAutomaticClose = new Preference(
					this.getActivity());
			prefDialogAutomaticClose
					.setTitle(R.string.STR_SETTINGS_APPMODE_DIALOG_AUTO_CLOSE);
			// The number is put into the string resource as text, so how it is worded comes from
			// the resource.
			prefDialogAutomaticClose
					.setSummary(getString(
							R.string.STR_SETTINGS_APPMODE_DIALOG_AUTO_CLOSE_SUMMARY,
							""
									+ AppModePreferenceFragment.this.m_appModeSettings
									.getAutomaticClose()));
			prefDialogAutomaticClose
					.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
						@Override
						public boolean onPreferenceClick(
								Preference preference) {

							DialogManager
									.showInputDialog(
											AppModePreferenceFragment.this
													.getActivity(),
											new IValueCallback<String>() {
												@Override
												public void callback(
														String Value) {
													if (Value != null) {
														// Like the tap count, this value has no range check:
														// any integer is stored and shown, and text that is
														// not a number is ignored.
														int intvalue;
														try {
															intvalue = Integer.parseInt(Value);
														} catch (NumberFormatException e) {
															return;
														}
														AppModePreferenceFragment.this.m_appModeSettings
																.setAutomaticClose(intvalue);
														prefDialogAutomaticClose
																.setSummary(getString(
																		R.string.STR_SETTINGS_APPMODE_DIALOG_AUTO_CLOSE_SUMMARY,
																		""
																				+ AppModePreferenceFragment.this.m_appModeSettings
																				.getAutomaticClose()));
														AppModePreferenceFragment.this
																.saveAppModeSettings();
													}
												}
											},
											""
													+ AppModePreferenceFragment.this.m_appModeSettings
													.getAutomaticClose(), true, 60);
							return false;
						}
					});
			prefCatDialog.addPreference(prefDialogAutomaticClose);
		}

		// Kategorie Übergreifend
		{
			PreferenceCategory prefCatGlobal = new PreferenceCategory(
					this.getActivity());
			prefCatGlobal.setTitle(R.string.STR_SETTINGS_APPMODE_CAT_GLOBAL);
			root.addPreference(prefCatGlobal);

			// Kein Login
			final CheckBoxPreference prefNoLogin = new CheckBoxPreference(
					this.getActivity());
			prefNoLogin.setTitle(R.string.STR_SETTINGS_APPMODE_NO_LOGIN);
			// The ternary falls back to unchecked when the settings object is null. The listeners
			// below, however, call it directly.
			prefNoLogin.setChecked(this.m_appModeSettings != null ? this.m_appModeSettings
					.isDeactivateLogin() : false);
			// Unlike the switches, these check boxes return true, so the framework applies the new
			// checked state itself after the value has been saved.
			prefNoLogin.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					AppModePreferenceFragment.this.m_appModeSettings.setDeactivateLogin((Boolean) newValue);
					AppModePreferenceFragment.this.saveAppModeSettings();

					// falls der Benutzer eingeloggt ist, auch ausloggen
					if (m_appModeSettings.isDeactivateLogin() && LoginManager.getInstance()
							.isLoggedIn())
						LoginManager.getInstance().logout(false);
					// Unchecking "no login" only saves the flag and does not log anyone in again.
					return true;
				}
			});
			prefCatGlobal.addPreference(prefNoLogin);

			// Kein Logout
			final CheckBoxPreference prefNoLogout = new CheckBoxPreference(
					this.getActivity());
			prefNoLogout.setTitle(R.string.STR_SETTINGS_APPMODE_NO_LOGOUT);
			prefNoLogout.setChecked(this.m_appModeSettings != null ? this.m_appModeSettings
					.isDeactivateLogout()
					: false);
			prefNoLogout.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					AppModePreferenceFragment.this.m_appModeSettings.setDeactivateLogout((Boolean) newValue);
					// Stored and saved in the same way as "no login", but without any logout step.
					AppModePreferenceFragment.this.saveAppModeSettings();
					return true;
				}
			});
			prefCatGlobal.addPreference(prefNoLogout);

			// NFC immer aktiv
			final CheckBoxPreference prefNFC = new CheckBoxPreference(
					this.getActivity());
			prefNFC.setTitle("NFC immer aktiv");
			prefNFC.setChecked(this.m_appModeSettings != null ? this.m_appModeSettings
					.isNFCAlwaysEnabled()
					: false);
			prefNFC.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					AppModePreferenceFragment.this.m_appModeSettings.setNfcAlwaysEnabled((Boolean) newValue);
					AppModePreferenceFragment.this.saveAppModeSettings();
					return true;
				}
			});
			prefCatGlobal.addPreference(prefNFC);

		}

		return root;
	}

	/**
	 * Does nothing when the callback is null or a load is already showing its progress dialog. In
	 * either case the callback is never invoked.
	 */
	private void showTappSelectDialog(final IValueCallback<Tab> callback) {

		if ((callback != null)
				&& (this.m_progressDialog == null || !this.m_progressDialog
				.isShowing())) {

			// Progress-Dialog anzeigen
			this.m_progressDialog = DialogManager.showProgressDialog(
					this.getActivity(), null, null);

			// Tapps ermitteln
			new AsyncTask<Void, Void, ArrayList<Tab>>() {
				@Override
				protected ArrayList<Tab> doInBackground(Void... params) {
					// Runs on the AsyncTask worker thread, so the UI thread is not blocked while
					// the list is fetched.
					ArrayList<Tab> list = TabManager.getINSTANCE()
							.getTapps();

					if (list != null && list.size() > 0) {
						ArrayList<Tab> newlist = new ArrayList<Tab>();

						for (Tab tapp : list) {
							// Keeps only tapps that have a non-null name, a tapp id above zero and
							// a type other than 6. Tapps named Albums, Articles or Ticker are
							// dropped, in any letter case.
							if (tapp != null && tapp.getName() != null
									&& !tapp.getName().equalsIgnoreCase("Albums")
									&& !tapp.getName().equalsIgnoreCase("Articles")
									&& !tapp.getName().equalsIgnoreCase("Ticker")
									&& !(tapp.getType() == 6)
									&& tapp.getTappID() > 0)
								newlist.add(tapp);
						}

						// A filtered list can end up empty. An empty or null source list becomes
						// null, and in both cases onPostExecute shows no dialog and never calls
						// the callback, so the enable switch stays off.
						list = newlist;
					} else
						list = null;

					return list;
				}

				@Override
				protected void onPostExecute(ArrayList<Tab> result) {
					// Progress-Dialog schließen
					AppModePreferenceFragment.this.m_progressDialog.dismiss();
					// Without an activity no dialog can be shown, so the method returns without
					// calling the callback.
					if (AppModePreferenceFragment.this.getActivity() == null)
						return;

					if (result != null && result.size() > 0) {
						final ArrayList<ChaynsSelectDialogListItem> items = new ArrayList<ChaynsSelectDialogListItem>();
						for (Tab tapp : result)
							if (tapp != null) {
								// Each item uses the tapp id as its key and the tapp text as its
								// label. It is preselected when its id equals the stored tapp id.
								ChaynsSelectDialogListItem dialogItem = new ChaynsSelectDialogListItem(
										tapp.getIcon(),
										null,
										tapp.getTappID(),
										tapp.getText(),
										AppModePreferenceFragment.this.m_appModeSettings
												.getTappId() == tapp
												.getTappID());
								items.add(dialogItem);
							}

						// Select-Dialog anzeigen
						ChaynsDialogManager.showSelectDialog(AppModePreferenceFragment.this.getActivity(),
								null,
								null,
								null,
								null,
								AppModePreferenceFragment.this.getActivity().getString(R.string.cancel),
								null,
								false,
								true,
								items, 0, 0,
								new IValueCallback<SelectDialogCallback>() {
									@Override
									public void callback(SelectDialogCallback Value) {

										Tab retval = null;
										// A null callback value or an empty selection, for example
										// after cancel, passes null to the caller.
										if (Value != null && Value.getSelection() != null && Value.getSelection().size() > 0) {
											retval = new Tab();
											// The key is cast back to Integer because the items
											// were keyed by tapp id. Only the id and the text are
											// set, which is all the callers read.
											retval.setTappID((Integer) Value.getSelection().get(0).getKey());
											retval.setText(Value.getSelection().get(0).getValue());
										}

										callback.callback(retval);
									}
								});

					}

				}
			}.execute();
		}
	}

	/**
	 * Serializes the whole settings object and overwrites the single JSON entry that onCreate
	 * reads, so every change saves all fields together.
	 */
	private void saveAppModeSettings() {
		String strAppModeSettings = this.m_gson
				.toJson(this.m_appModeSettings);
		Preferences
				.setPreference(SlitteApp.getAppContext(),
						"PREF_SETTINGS_APP_MODE",
						strAppModeSettings);
	}
}
