package com.Renrivo.android.slitte.manager;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.Renrivo.android.chayns.api.models.Tapp;
import com.Renrivo.android.chayns.api.models.response.TappsResponse;
import com.Renrivo.android.sdk.login.tobit.models.UACGroup;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.model.SubTapp;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.data.model.TabGroup;
import com.Renrivo.android.slitte.fragments.New.PhotosTapp;
import com.Renrivo.android.slitte.fragments.New.RSSTapp;
import com.Renrivo.android.slitte.fragments.NewURLFragment;
import com.Renrivo.android.slitte.utils.Preferences;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The Tab Manager is a static collection of Tabs. <br>
 * */
public class TabManager {
    /** The private static member instance. */
    private static TabManager INSTANCE;
    /**
     * The private member Tabs. <br>
     * This collection of Tabs contains the symbolic list
     * of all Tabs of the current locatio. <br>
     * */
    private ArrayList<Tab> tapps;

    /** The timestamp. */
    private int timestamp;

    /**
     * The private constructor of the Tab Manager. <br>
     * This private constructor loads the cashed Tabs data
     * from the medium and initializes the Tabs. <br>
     * If the cashed data is not available a local Tabs dataset
     * is loaded as a data fallback.
     * */
    private TabManager() {
        // load data
        String strTapps = Preferences.getPreference(SlitteApp.getAppContext(), "PREF_SAVED_TAPPS", null);
        // The cached server response is tried first.
        if (strTapps != null) {
            TappsResponse retval = new Gson().fromJson(strTapps, TappsResponse.class);
            fillData(retval);
        }
        // if serialized data is null load local data
        if (tapps == null) {
            // fillData leaves the list null when the response is null or has no data. In that case
            // the bundled resource dataset is used.
            fillData(getLocalTapps());
        }
    }

    /**
     * Gets the single instance of TabManager.
     *
     * @return single instance of TabManager
     */
    public static TabManager getINSTANCE() {
        // Lazy creation with no locking. After clearInstance, the next call rebuilds the manager
        // from the cached response.
        if (INSTANCE == null) {
            INSTANCE = new TabManager();
        }
        return INSTANCE;
    }

    /**
     * Clears the singleton instance.
     */
    public void clearInstance() {
        INSTANCE = null;
    }

    /**
     * The private method fillData fills the loaded Tabs data of the server response or local data into
     * the data lists. <br>
     * This method has a failsafe cleanup mechanism for outdated Tabs and initializes
     * the parent Tabs and Child Tabs.
     *
     * @param tappsResponse .
     *            The complete server response of the boot process must be
     *            entered in this parameter.<br>
     *            If the parameter is not set the old Tabs are used.
     */
    private void fillData(TappsResponse tappsResponse) {
        // A null or empty response leaves both the current list and the timestamp unchanged.
        if (tappsResponse != null && tappsResponse.getData() != null && tappsResponse.getData().size() > 0) {
            if (tapps != null) {
                tapps.clear();
            }
            for (int i = 0; i < tappsResponse.getData().size(); i++) {
                // add parent to tabs
                if (tapps == null) {
                    tapps = new ArrayList<>();
                }
                // Every entry is wrapped in a new Tab. Entries that isTappOutdated rejects are
                // skipped, and so are all of their children.
                Tab tab = new Tab(tappsResponse.getData().get(i));
                // proof tab out of date
                if (!isTappOutdated(tab)) {
                    // Tapp ID 2 gets default album texts, but only where the headline or hint is
                    // missing. Values that are already set are kept.
                    if (tab.getTappID() == 2) {
                        if (tab.getHeadline() == null) {
                            tab.setHeadline(SlitteApp.getAppContext().getString(R.string.STR_DEFAULT_TITLE_ALBUMS,
                                    SlitteApp.getAppContext().getString(R.string.location_name)));
                        }
                        if (tab.getHintText() == null) {
                            tab.setHintText(SlitteApp.getAppContext().getString(R.string.STR_DEFAULT_SUBTITLE_ALBUMS));
                        }
                    }
                    // add childs to parent
                    if (tab.getChilds() != null && tab.getChilds().size() > 0) {
                        // Outdated children are removed only after the loop, so the child list is
                        // never changed while it is being indexed.
                        ArrayList<Tab> removedChilds = new ArrayList<>();
                        for (int y = 0; y < tab.getChilds().size(); y++) {
                            Tab child = tab.getChilds().get(y);
                            // check child
                            if (!isTappOutdated(child)) {
                                if (child.getTappID() == 2) {
                                    if (child.getHeadline() == null) {
                                        child.setHeadline(SlitteApp.getAppContext().getString(R.string.STR_DEFAULT_TITLE_ALBUMS,
                                                SlitteApp.getAppContext().getString(R.string.location_name)));
                                    }
                                    if (child.getHintText() == null) {
                                        child.setHintText(SlitteApp.getAppContext().getString(R.string.STR_DEFAULT_SUBTITLE_ALBUMS));
                                    }
                                }
                            } else {
                                removedChilds.add(child);
                            }
                        }
                        for (Tab remove : removedChilds) {
                            tab.getChilds().remove(remove);
                        }
                    }
                    tapps.add(tab);
                }
            }
            // The timestamp is taken only from a response that actually filled the list.
            timestamp = tappsResponse.getTimestamp();
        }
    }

    /**
     * Saves the received data of a server request
     *
     * @param tappsResponse the new response
     */
    public void saveResponse(TappsResponse tappsResponse) {
        // The raw response is stored even when fillData ignored it. Gson writes a null response as
        // the text null, which reads back as null and triggers the local fallback on the next
        // start.
        fillData(tappsResponse);
        // save data
        Preferences.setPreference(SlitteApp.getAppContext(), "PREF_SAVED_TAPPS", new Gson().toJson(tappsResponse));

    }

    /**
     * Saves a single tapp.
     *
     * @param tappsResponse the tapps response
     */
    public void saveSingleResponse(TappsResponse tappsResponse) {
        // Each incoming entry replaces every top-level tab with the same ID. Children are not
        // searched, outdated filtering and album defaults are not applied, and nothing is
        // persisted.
        if (tappsResponse != null && tappsResponse.getData() != null && tappsResponse.getData().size() > 0) {
            if (tapps != null) {
                for (int i = 0; i < tappsResponse.getData().size(); i++) {
                    for (int y = 0; y < tapps.size(); y++) {
                        if (tapps.get(y).getTappID() == tappsResponse.getData().get(i).getId()) {
                            tapps.set(y, new Tab(tappsResponse.getData().get(i)));
                        }
                    }
                }
            }
        }
    }

    /**
     * Gets the timestamp.
     *
     * @return the timestamp
     */
    public int getTimestamp() {
        return timestamp;
    }

    /**
     * Tab groups list.
     *
     * @return the list holding the tabs of the UI
     */
    public synchronized ArrayList<TabGroup> getTabGroups() {
        // Returns null when there are no tabs, or when none of them pass the checks below.
        ArrayList<TabGroup> retval = null;
        ArrayList<Integer> uacIDs = null;
        // The user's UAC group IDs stay null when the session has no groups. checkTappUAC then
        // denies every restricted tab.
        ArrayList<UACGroup> uacGroups = com.Renrivo.android.slitte.manager.LoginManager.getInstance().getTobitSession().getUACGroups();
        if (uacGroups != null) {
            for (int i = 0; i < uacGroups.size(); i++) {
                if (uacIDs == null) {
                    uacIDs = new ArrayList<>();
                }
                uacIDs.add(uacGroups.get(i).getGroupID());
            }
        }
        if (tapps != null && tapps.size() > 0) {
            // Only the list is copied. The Tab objects are the stored ones, so clearing their
            // subtapps here changes the cached tabs, and assignments from an earlier call are
            // dropped.
            ArrayList<Tab> tempTabs = new ArrayList<>(tapps);
            for (int i = 0; i < tempTabs.size(); i++) {
                if (tempTabs.get(i).getSubTapp() != null) {
                    tempTabs.get(i).setSubTapp(null);
                }
                if (tempTabs.get(i).getChilds() != null) {
                    for (int y = 0; y < tempTabs.get(i).getChilds().size(); y++) {
                        if (tempTabs.get(i).getChilds().get(y).getSubTapp() != null) {
                            tempTabs.get(i).getChilds().get(y).setSubTapp(null);
                        }
                    }
                }
            }
            // Subtapps that do not replace a parent are added as tabs of their own. Replacing
            // subtapps are attached to their parent further down.
            ArrayList<SubTapp> subTapps = SubTappManager.getINSTANCE().getSubTapps(false);
            if (subTapps.size() > 0) {
                for (SubTapp subTapp : subTapps) {
                    if (!subTapp.isReplaceParent()) {
                        tempTabs.add(subTapp);
                    }
                }
            }
            // Sorting must happen before grouping, because runs of adjacent tabs are merged into
            // groups.
            Collections.sort(tempTabs);
            // Each dummy group gets the next ID counting up from Integer.MIN_VALUE. The first is
            // -2147483648, the second -2147483647. This keeps them apart from real tapp IDs.
            int dummyTappID = Integer.MIN_VALUE;
            ArrayList<Tab> dummyGroupTabs = new ArrayList<>();
            for (int i = 0; i < tempTabs.size(); i++) {
                if (tempTabs.get(i).getType() != Tapp.TAPP_TYPE.UNKNOWN.ordinal()) {
                    // Ordinary tapps are gathered into a pending run. Group and admin-group tabs
                    // become their own entries.
                    if (tempTabs.get(i).getType() != Tapp.TAPP_TYPE.ADMIN_GROUP.ordinal()
                            && tempTabs.get(i).getType() != Tapp.TAPP_TYPE.GROUP.ordinal()) {
                        // check if normal tapp or adminGroup/Mygroup
                        if (checkTappUAC(tempTabs.get(i), uacIDs)) {
                            if (subTapps.size() > 0) {
                                for (SubTapp subTapp : subTapps) {
                                    if (subTapp.isReplaceParent()) {
                                        // Only the first matching replacing subtapp is attached.
                                        if (subTapp.isMySubTapp(tempTabs.get(i).getTappID())) {
                                            tempTabs.get(i).setSubTapp(subTapp);
                                            break;
                                        }
                                    }
                                }
                            }
                            // check if we have the same sectiontype
                            boolean otherSectionType = false;
                            // Every tab in the pending run shares one section type, so any
                            // difference means the run ends here. The run is flushed as a dummy
                            // group before the current tab starts a new run.
                            for (int y = 0; y < dummyGroupTabs.size(); y++) {
                                if (dummyGroupTabs.get(y).getSectionType() != tempTabs.get(i).getSectionType()) {
                                    otherSectionType = true;
                                    break;
                                }
                            }
                            if (otherSectionType) {
                                if (dummyGroupTabs.size() > 0) {
                                    if (retval == null) {
                                        retval = new ArrayList<>();
                                    }
                                    Tab dummyTab = new Tab();
                                    dummyTab.setSectionType(dummyGroupTabs.get(0).getSectionType());
                                    dummyTab.setTappID(dummyTappID);
                                    dummyTab.setChilds(new ArrayList<>(dummyGroupTabs));
                                    Collections.sort(dummyTab.getChilds());
                                    retval.add(new TabGroup(TabGroup.TYPE.DUMMY, dummyTab));
                                    dummyTappID++;
                                    dummyGroupTabs.clear();
                                }
                            }
                            dummyGroupTabs.add(tempTabs.get(i));
                        }
                    } else {
                        // add child to new group
                        if (retval == null) {
                            retval = new ArrayList<>();
                        }
                        // check if we have previous dummy
                        if (dummyGroupTabs.size() > 0) {
                            Tab dummyTab = new Tab();
                            dummyTab.setTappID(dummyTappID);
                            dummyTab.setSectionType(dummyGroupTabs.get(0).getSectionType());
                            dummyTab.setChilds(new ArrayList<>(dummyGroupTabs));
                            Collections.sort(dummyTab.getChilds());
                            retval.add(new TabGroup(TabGroup.TYPE.DUMMY, dummyTab));
                            dummyTappID++;
                            dummyGroupTabs.clear();
                        }
                        // check if group has RightsRequired or Childs
                        if (checkTappUAC(tempTabs.get(i), uacIDs)) {
                            // Children are filtered individually by UAC, and a group with no
                            // visible children is left out entirely.
                            ArrayList<Tab> childs = new ArrayList<>();
                            if (tempTabs.get(i).getChilds() != null) {
                                for (int y = 0; y < tempTabs.get(i).getChilds().size(); y++) {
                                    if (checkTappUAC(tempTabs.get(i).getChilds().get(y), uacIDs)) {
                                        if (subTapps.size() > 0) {
                                            for (SubTapp subTapp : subTapps) {
                                                if (subTapp.isReplaceParent()) {
                                                    if (subTapp.isMySubTapp(tempTabs.get(i).getChilds().get(y).getTappID())) {
                                                        tempTabs.get(i).getChilds().get(y).setSubTapp(subTapp);
                                                        break;
                                                    }
                                                }
                                            }
                                        }

                                        childs.add(tempTabs.get(i).getChilds().get(y));
                                    }
                                }
                            }
                            if (childs != null && childs.size() > 0) {
                                // A copy of the group is given the filtered children, so the
                                // stored group keeps its full child list.
                                Tab group = new Tab(tempTabs.get(i));
                                group.setChilds(childs);
                                Collections.sort(group.getChilds());
                                // Admin groups and ordinary groups get different group types.
                                retval.add(new TabGroup(group.getType() == Tapp.TAPP_TYPE.ADMIN_GROUP.ordinal() ? TabGroup.TYPE.ADMIN
                                        : TabGroup.TYPE.OTHER, group));
                            }
                        }
                    }
                }
            }
            // just in case we have no last tab...
            if (dummyGroupTabs.size() > 0) {
                Tab dummyTab = new Tab();
                dummyTab.setSectionType(dummyGroupTabs.get(0).getSectionType());
                dummyTab.setTappID(dummyTappID);
                dummyTab.setChilds(new ArrayList<>(dummyGroupTabs));
                if (retval == null) {
                    retval = new ArrayList<>();
                }
                Collections.sort(dummyTab.getChilds());
                retval.add(new TabGroup(TabGroup.TYPE.DUMMY, dummyTab));
                dummyGroupTabs.clear();
            }
        }

        return retval;
    }

    /**
     * Get tabs shown in Slitte.
     *
     * @return list of tabs
     */
    public ArrayList<Tab> getTapps() {
        // Returns a flat list. Groups are replaced by their visible children, admin groups and
        // unknown types are skipped, and the result is null when nothing qualifies.
        ArrayList<Tab> retval = null;
        ArrayList<Integer> uacIDs = null;
        ArrayList<UACGroup> uacGroups = com.Renrivo.android.slitte.manager.LoginManager.getInstance().getTobitSession().getUACGroups();
        if (uacGroups != null) {
            for (int i = 0; i < uacGroups.size(); i++) {
                if (uacIDs == null) {
                    uacIDs = new ArrayList<>();
                }
                uacIDs.add(uacGroups.get(i).getGroupID());
            }
        }
        if (tapps != null && tapps.size() > 0) {
            for (int i = 0; i < tapps.size(); i++) {
                // check if tab is group or tapp
                if (tapps.get(i).getType() == Tapp.TAPP_TYPE.ADMIN_GROUP.ordinal()
                        || tapps.get(i).getType() == Tapp.TAPP_TYPE.UNKNOWN.ordinal()) {
                } else if (tapps.get(i).getType() == Tapp.TAPP_TYPE.GROUP.ordinal()) {
                    // Only the children's UAC is checked here, not the group's own.
                    if (tapps.get(i).getChilds() != null) {
                        // add children to normal list
                        for (int y = 0; y < tapps.get(i).getChilds().size(); y++) {
                            if (checkTappUAC(tapps.get(i).getChilds().get(y), uacIDs)) {
                                if (retval == null) {
                                    retval = new ArrayList<>();
                                }
                                retval.add(tapps.get(i).getChilds().get(y));
                            }
                        }
                    }
                } else {
                    // add a normal tapp to the normal lists
                    if (checkTappUAC(tapps.get(i), uacIDs)) {
                        if (retval == null) {
                            retval = new ArrayList<>();
                        }
                        retval.add(tapps.get(i));
                    }
                }
            }
            if (retval != null) {
                Collections.sort(retval);
            }
        }
        return retval;
    }

    /**
     * Checks if is tapp uac.
     *
     * @param tab the tapp
     * @param uacIDs the uacI ds
     * @return true, if is tapp uac
     */
    private boolean checkTappUAC(Tab tab, ArrayList<Integer> uacIDs) {
        boolean retval = false;
        // check login status
        if (!tab.requiresLogin() || com.Renrivo.android.slitte.manager.LoginManager.getInstance().isLoggedIn()) {
            // A restricted tab is shown only if it shares at least one group ID with the user.
            if (tab.getUACIDs() != null && tab.getUACIDs().size() != 0) {
                if (uacIDs != null && uacIDs.size() > 0) {
                    for (int i = 0; i < uacIDs.size(); i++) {
                        if (tab.getUACIDs().contains(uacIDs.get(i))) {
                            retval = true;
                            break;
                        }
                    }
                }
            } else {
                // in case of empty uacIDs we have no restrictions
                retval = true;
            }
        }
        return retval;
    }

    /**
     * Gets the specified tab with ID.
     *
     * @param id the requested id
     * @return the tab object
     */
    public Tab getTapp(int id) {
        // Top-level tabs and their children are both searched. A parent is matched before its own
        // children.
        if (tapps != null && tapps.size() > 0) {
            for (int i = 0; i < tapps.size(); i++) {
                if (tapps.get(i).getTappID() == id) {
                    return tapps.get(i);
                }
                // check moved childs in other parents
                if (tapps.get(i).getChilds() != null && tapps.get(i).getChilds().size() > 0) {
                    for (int y = 0; y < tapps.get(i).getChilds().size(); y++) {
                        if (tapps.get(i).getChilds().get(y).getTappID() == id) {
                            return tapps.get(i).getChilds().get(y);
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Gets the specified tab with internal name.
     *
     * @param internalName the internal name of the tapp to get
     * @return the tab object
     */
    public Tab getTapp(String internalName) {
        if (internalName != null && tapps != null && tapps.size() > 0) {
            for (int i = 0; i < tapps.size(); i++) {
                // check moved childs in other parents
                if (tapps.get(i).getChilds() != null && tapps.get(i).getChilds().size() > 0) {
                    for (int y = 0; y < tapps.get(i).getChilds().size(); y++) {
                        if (tapps.get(i).getChilds().get(y).getName() != null
                                && tapps.get(i).getChilds().get(y).getName().equalsIgnoreCase(internalName)) {
                            return tapps.get(i).getChilds().get(y);
                        }
                    }
                } else if (tapps.get(i).getName() != null && tapps.get(i).getName().equalsIgnoreCase(internalName)) {
                    return tapps.get(i);
                }
            }
        }
        return null;
    }

    /**
     * Gets the TappIDs.
     *
     * @return the tapp ids
     */
    public ArrayList<Integer> getTappIds() {
        // Parents with children contribute only their children's IDs. Returns null when no tabs
        // are loaded.
        if (tapps != null && tapps.size() > 0) {
            ArrayList<Integer> retval = new ArrayList<>();
            for (int i = 0; i < tapps.size(); i++) {
                // check moved childs in other parents
                if (tapps.get(i).getChilds() != null && tapps.get(i).getChilds().size() > 0) {
                    for (int y = 0; y < tapps.get(i).getChilds().size(); y++) {
                        retval.add(tapps.get(i).getChilds().get(y).getTappID());
                    }
                } else {
                    retval.add(tapps.get(i).getTappID());
                }
            }
            return retval;
        }
        return null;
    }

    /**
     * Gets the rss tapps.
     *
     * @return the rss tapps
     */
    public ArrayList<Tab> getRssTapps() {
        ArrayList<Tab> retval = null;
        if (tapps != null && tapps.size() > 0) {
            for (int i = 0; i < tapps.size(); i++) {
                // check moved childs in other parents
                if (tapps.get(i).getChilds() != null && tapps.get(i).getChilds().size() > 0) {
                    for (int y = 0; y < tapps.get(i).getChilds().size(); y++) {
                        if (tapps.get(i).getChilds().get(y).getType() == Tapp.TAPP_TYPE.RSS.ordinal()) {
                            if (retval == null) {
                                retval = new ArrayList<>();
                            }
                            retval.add(tapps.get(i).getChilds().get(y));
                        }
                    }
                } else if (tapps.get(i).getType() == Tapp.TAPP_TYPE.RSS.ordinal()) {
                    if (retval == null) {
                        retval = new ArrayList<>();
                    }
                    retval.add(tapps.get(i));
                }
            }
        }
        return retval;
    }

    /**
     * Gets the local tapps.
     *
     * @return the tapps
     */
    private TappsResponse getLocalTapps() {
        TappsResponse retval = null;
        try {
            // If the bundled resource cannot be parsed, the stack trace is printed and null is
            // returned, which leaves the tab list null.
            retval = new Gson().fromJson(SlitteApp.getAppContext().getString(R.string.taborder4), TappsResponse.class);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return retval;
    }

    /**
     * Tells us if a single tapp is not supported via the app for example config tapps
     *
     * @param tab the tapp
     * @return true, if the tapp is not supported, otherwise false
     */
    private boolean isTappOutdated(Tab tab) {
        boolean retval = false;
        // A null tab counts as not outdated. Unknown types and the listed names count as outdated,
        // with names compared case-insensitively.
        if (tab != null) {
            if (tab.getType() == Tapp.TAPP_TYPE.UNKNOWN.ordinal()) {
                retval = true;
            } else if (tab.getName() != null) {
                if (tab.getName().equalsIgnoreCase("Config")) { // Config
                    retval = true;
                } else if (tab.getName().equalsIgnoreCase("Account")) { // Account
                    retval = true;
                } else if (tab.getName().equalsIgnoreCase("Account")) { // Account
                    retval = true;
                } else if (tab.getName().equalsIgnoreCase("Scheduler")) { // Scheduler
                    retval = true;
                } else if (tab.getName().equalsIgnoreCase("eTickets")) { // eTickets
                    retval = true;
                } else if (tab.getName().equalsIgnoreCase("ActiveCards")) { // AktiveKarten
                    retval = true;
                } else if (tab.getName().equalsIgnoreCase("OpenBookings")) { // Open Bookings
                    retval = true;
                } else if (tab.getName().equalsIgnoreCase("KioskMode")) { // KioskModus
                    retval = true;
                } else if (tab.getName().equalsIgnoreCase("Ticker")) { // Ticker
                    retval = true;
                } else if (tab.getName().equalsIgnoreCase("Articles")) { // Articles
                    retval = true;
                }
            }
        }
        return retval;
    }

    /**
     * Creates the view fragment.
     *
     * @param _tab the _tab
     * @return the fragment
     */
    public static Fragment createViewFragment(Tab _tab) {
        // Returns null for every type other than RSS, album and URL. The tab must not be null.
        Fragment returnFragment = null;

        if (_tab.getType() == Tapp.TAPP_TYPE.RSS.ordinal()) {
            returnFragment = Fragment.instantiate(SlitteApp.getAppContext(), RSSTapp.class.getName(), buildBundle(_tab));
        } else if (_tab.getType() == Tapp.TAPP_TYPE.ALBUM.ordinal()) {
            returnFragment = Fragment.instantiate(SlitteApp.getAppContext(), PhotosTapp.class.getName(), buildBundle(_tab));
        } else if (_tab.getType() == Tapp.TAPP_TYPE.URL.ordinal()) {
            returnFragment = Fragment.instantiate(SlitteApp.getAppContext(), NewURLFragment.class.getName(), buildBundle(_tab));
        }

        return returnFragment;
    }

    /**
     * Builds the bundle.
     *
     * @param _tab the _tab
     * @return the bundle
     */
    private static Bundle buildBundle(Tab _tab) {
        Bundle bundleFragmentArgs = new Bundle();
        // Each fragment reads the tab back from its arguments under this key.
        bundleFragmentArgs.putParcelable("TAB_ARGS_PARCEL", _tab);
        return bundleFragmentArgs;
    }
}
