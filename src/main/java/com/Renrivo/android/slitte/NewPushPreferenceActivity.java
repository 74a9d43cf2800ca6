/*
 * Shows the push notification types as a list whose first entry is a global switch and whose other
 * entries each stand for one push type. initPrefs fills the adapter from the push types and
 * per-type settings that SettingsManager holds. Tapping the global entry turns every type entry on
 * or off. Tapping an enabled type entry opens a checkbox dialog for display, sound, vibration and,
 * where present, speech, and its callback writes the changes straight into the adapter's items.
 * Each entry's settings are saved when the dialog closes, all type entries are saved again in
 * onStop, and then the settings are sent.
 */
package com.Renrivo.android.slitte;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.Renrivo.android.chayns.api.models.PushSetting;
import com.Renrivo.android.chayns.api.models.PushType;
import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.interfaces.IPushPreferenceChange;
import com.Renrivo.android.slitte.adapters.DialogCheckBoxAdapter;
import com.Renrivo.android.slitte.adapters.PreferenceAdapter;
import com.Renrivo.android.slitte.data.model.DialogCheckBox;
import com.Renrivo.android.slitte.data.model.ThreeStateCheckBoxPreference;
import com.Renrivo.android.slitte.manager.DialogManager;
import com.Renrivo.android.slitte.manager.SettingsManager;

import java.util.ArrayList;
import java.util.List;

public class NewPushPreferenceActivity extends BaseActivity implements AdapterView.OnItemClickListener {


    /**
     * Index 0 holds the global entry and each later index holds one push type, so every loop over
     * the types starts at 1.
     */
    private PreferenceAdapter preferenceAdapter;

    @Override
    protected void onCreate(Bundle _args) {
        super.onCreate(_args);
        setContentView(R.layout.activity_preference);
        findViewById(android.R.id.content).setBackgroundColor(ColorManager.getINSTANCE().getColor(0.07f));

        ListView lvPushPreferences = (ListView) findViewById(R.id.lvPushPreferences);
        // Starts empty; initPrefs replaces the contents once the push types are known.
        preferenceAdapter = new PreferenceAdapter(getApplicationContext(), R.id.lvPushPreferences, new ArrayList<ThreeStateCheckBoxPreference>());
        lvPushPreferences.setAdapter(preferenceAdapter);
        lvPushPreferences.setOnItemClickListener(this);

        initPrefs();
    }


    @Override
    protected void onStop() {
        super.onStop();

        // Starts at 1 because the global entry's settings object is built locally in initPrefs and
        // is not a stored push setting.
        for (int i = 1; i < preferenceAdapter.getCount(); i++) {
            SettingsManager.getINSTANCE().savePushSetting(preferenceAdapter.getItem(i).getSettings());
        }
        // Sent only after every type entry has been saved, so the request carries all current
        // values.
        SettingsManager.getINSTANCE().sendPushSettings();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    
    @Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        final ThreeStateCheckBoxPreference item = preferenceAdapter.getItem(position);

        // Deactivates and activate all listed preferences
        if (item.getKey() == 0) {
            // Only the global flag flips here; the type entries keep their own flags and just
            // follow it through their enabled state.
            item.setActivePush(!item.getActivePush());
            for (int i = 1; i < preferenceAdapter.getCount(); i++) {
                preferenceAdapter.getItem(i).setEnabled(item.getActivePush());
            }
            preferenceAdapter.notifyDataSetChanged();
        } else {
            // Disabled entries ignore taps, so no dialog opens while the global switch is off.
            if(item.isEnabled()) {
                final DialogCheckBoxAdapter dialogCheckBoxAdapter = new DialogCheckBoxAdapter(this, 0, new ArrayList<DialogCheckBox>());
                dialogCheckBoxAdapter.add(new DialogCheckBox(getString(R.string.title_push_display), item.getActivePush()));
                // The order of these adds fixes the dialog positions 0 to 3 that the callback
                // switch below relies on.
                dialogCheckBoxAdapter.add(new DialogCheckBox("Sound", item.getActiveSound()));
                dialogCheckBoxAdapter.add(new DialogCheckBox(getString(R.string.title_push_vibration), item.getActiveVibrate()));
                // The speech row is added only when the entry has a speech value, so position 3 is
                // reported only for such entries.
                if(item.getActiveSpeech() != null) {
                    dialogCheckBoxAdapter.add(new DialogCheckBox(getString(R.string.title_push_language), item.getActiveSpeech()));
                }

    			DialogManager.showComboBoxDialogNew(this, dialogCheckBoxAdapter, new IPushPreferenceChange() {

    				@Override
    				public void callback(int dialogPostition, boolean _isChecked) {
    					switch (dialogPostition) {
    					case 0:
                            // The display option switches all options of this entry
                            preferenceAdapter.getItem(position).setActivePush(_isChecked);
                            preferenceAdapter.getItem(position).setActiveSound(_isChecked);
                            preferenceAdapter.getItem(position).setActiveVibrate(_isChecked);
                            if(preferenceAdapter.getItem(position).getActiveSpeech() != null) {
                                preferenceAdapter.getItem(position).setActiveSpeech(_isChecked);
                            }
                            // Mirrors the change into the dialog's own checkboxes so the open
                            // dialog shows the other options switching as well.
                            for(int i = 0; i < dialogCheckBoxAdapter.getCount(); i++) {
                            	dialogCheckBoxAdapter.getItem(i).setActive(_isChecked);
                            }

    						dialogCheckBoxAdapter.notifyDataSetChanged();

    						break;
    					case 1:
    						preferenceAdapter.getItem(position).setActiveSound(_isChecked);

    						break;
    					case 2:
    						preferenceAdapter.getItem(position).setActiveVibrate(_isChecked);

    						break;
    					case 3:
    						preferenceAdapter.getItem(position).setActiveSpeech(_isChecked);

    						break;
    					default:
    						break;
    					}

    					// Recomputes the global entry from the type entries: for example, with two
    					// types both showing display off, the global switch turns off and every
    					// type entry, this one included, is disabled.
    					boolean allDeactivated = true;
    					for (int i = 1; i < preferenceAdapter.getCount(); i++) {
    						if (preferenceAdapter.getItem(i).getActivePush()) {
    							allDeactivated = false;
    							break;
    						}
    					}
    					if (allDeactivated) {
    						preferenceAdapter.getItem(0).setActivePush(false);
    						for (int i = 1; i < preferenceAdapter.getCount(); i++) {
    							preferenceAdapter.getItem(i).setEnabled(false);
    						}
    					} else {
    						preferenceAdapter.getItem(0).setActivePush(true);
    					}

    					preferenceAdapter.notifyDataSetChanged();
    				}

    				@Override
    				public void dialogClosed() {
    					// Saves only this entry; sending happens later, in onStop.
    					SettingsManager.getINSTANCE().savePushSetting(preferenceAdapter.getItem(position).getSettings());
    				}

    			});
            }	
        }
    }


    /**
     * Load all available push preferences
     */
    private void initPrefs() {
        // On a null or empty list the adapter is left as it was, which is empty on first load.
        List<PushType> pushTypes = SettingsManager.getINSTANCE().getPushTypes();
        if (pushTypes != null && pushTypes.size() > 0) {
            List<ThreeStateCheckBoxPreference> preferenceList = new ArrayList<ThreeStateCheckBoxPreference>();

            PushSetting global = new PushSetting();
            preferenceList.add(new ThreeStateCheckBoxPreference(getString(R.string.c2dm_name), getString(R.string.push_summery), 0, global));
            // Counts loaded types whose display flag is off; types without stored settings are
            // skipped and not counted.
            int deactivateCount = 0;
            for (int i = 0; i < pushTypes.size(); i++) {
                PushSetting pushSettings = SettingsManager.getINSTANCE().getPushSetting(pushTypes.get(i).getId());
                if (pushSettings != null) {
                    if(pushSettings.isDisplay() == false) {
                        deactivateCount++;
                    }
                    preferenceList.add(new ThreeStateCheckBoxPreference(pushTypes.get(i).getName(), pushTypes.get(i).getSummary(), pushTypes.get(i).getId(), pushSettings));
                }
            }

            // With three types, all with settings and display off, the count is 3 and matches, so
            // global is turned off. If one of them has no settings, the count reaches at most 2
            // and global stays on.
            if(deactivateCount == pushTypes.size()) {
                global.setDisplay(false);
                for (int i = 1; i < preferenceList.size(); i++) {
                    preferenceList.get(i).setEnabled(false);
                }
            }
            else {
                global.setDisplay(true);
            }

            // Clearing first keeps a second call from adding the entries twice.
            preferenceAdapter.clear();
            preferenceAdapter.addAll(preferenceList);

            preferenceAdapter.notifyDataSetChanged();
        }
    }
}
