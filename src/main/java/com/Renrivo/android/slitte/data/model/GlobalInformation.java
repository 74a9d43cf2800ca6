/*
 * Collects the current app, device and user state into the snapshot shape defined by
 * com.Renrivo.android.chayns.calls.data.GlobalInformation, in two forms. The static
 * getGlobalInformation builds a nested JSON object through private static helper classes, while
 * the constructor fills the inherited appInfo, device and appUser fields with inner subclasses of
 * the base types. Both paths read the same singletons (LoginManager, SettingsManager, TabManager,
 * ColorManager, SlitteApp) at the moment of the call, so a snapshot reflects state only at
 * construction time. The JSON path catches exceptions per section, whereas the typed path lets
 * them reach the caller and also fills extra fields such as sub-tapps, domain, color mode and
 * kiosk flags.
 */
package com.Renrivo.android.slitte.data.model;

import android.os.Build;

import com.Renrivo.android.DeviceIdentifierLibrary.DeviceIdentifier;
import com.Renrivo.android.chayns.api.models.LayoutOptions;
import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.sdk.login.tobit.models.UACGroup;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.SettingsManager;
import com.Renrivo.android.slitte.manager.SubTappManager;
import com.Renrivo.android.slitte.manager.TabManager;
import com.Renrivo.android.slitte.utils.Preferences;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Typed snapshot whose three nested objects are built eagerly in the constructor; the JSON helpers
 * below produce an equivalent but narrower map without creating an instance.
 */
public class GlobalInformation extends com.Renrivo.android.chayns.calls.data.GlobalInformation
{
    /**
     * Builds the three parts in order; the inner classes are non-static, so they can only be
     * created here from an enclosing instance, and any exception thrown while reading state leaves
     * the constructor.
     */
    public GlobalInformation(Tab _tab)
    {
        appInfo = new NewAppInfo(_tab);
        device = new NewDeviceInfo();
        appUser = new NewAppUser();
    }

    /**
     * Assembles the JSON form from three independent sections, each under its own key; the given
     * tab only affects the "TappSelected" entry inside "AppInfo".
     */
    public static JSONObject getGlobalInformation(Tab _tab)
    {
        JSONObject retval = new JSONObject();
        // Each section has its own try so that one failing section still lets the later ones be
        // added; the section builders also catch internally, so a failure part-way through usually
        // yields a partly filled section rather than a missing key.
        try
        {
            retval.put("AppInfo", AppInfo.getAppInfo(_tab));
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        try
        {
            retval.put("Device", Device.getDevice());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        try
        {
            retval.put("AppUser", AppUser.getAppUser());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // Never null, but may be missing keys or hold partly filled sections when a builder
        // failed.
        return retval;
    }


    /**
     * JSON builder for the logged-in user's identity and group memberships.
     */
    private static class AppUser
    {
        /**
         * All values come from the LoginManager singleton; a failure in any getter stops filling
         * at that point, so only keys put before it remain, e.g. a failure in getPersonID leaves
         * just the three Facebook keys.
         */
        private static JSONObject getAppUser()
        {
            JSONObject retval = new JSONObject();
            try
            {
                retval.put("FacebookID", LoginManager.getInstance().getFBID());
                retval.put("FacebookAccessToken", LoginManager.getInstance().getFBAccessToken());
                retval.put("FacebookUserName", LoginManager.getInstance().getName());
                retval.put("PersonID", LoginManager.getInstance().getPersonID());
                // getUACGroups returns null when there are no groups, and org.json's put with a
                // null value removes the key, so "UACGroups" is absent rather than an empty array
                // in that case.
                retval.put("UACGroups", UACGroupData.getUACGroups());
                retval.put("TobitUserID", LoginManager.getInstance().getTobitUserID());
                retval.put("TobitAccessToken", LoginManager.getInstance().getWebToken());
                retval.put("FirstName", LoginManager.getInstance().getFirstName());
                retval.put("LastName", LoginManager.getInstance().getLastName());
                // getName feeds both "FacebookUserName" and "FullName", so the two keys always
                // carry the same value.
                retval.put("FullName", LoginManager.getInstance().getName());
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return retval;
        }

        /**
         * Converts the app-wide UAC group list into a JSON array of group objects.
         */
        private static class UACGroupData
        {
            /**
             * Returns null instead of an empty array when the list is null or empty; a group whose
             * JSON conversion throws is logged and skipped while the loop continues with the rest.
             */
            private static JSONArray getUACGroups()
            {
                JSONArray retval = null;
                if (SlitteApp.getUACGroups() != null && SlitteApp.getUACGroups().size() > 0)
                {
                    retval = new JSONArray();
                    for (UACGroup group : SlitteApp.getUACGroups())
                    {
                        try
                        {
                            // "Active" is encoded as 1 or 0 rather than a JSON boolean.
                            retval.put(new JSONObject().
                                    put("GroupID", group.getGroupID()).
                                    put("Name", group.getGroupName()).
                                    put("Active", group.isActive() ? 1 : 0));
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
                return retval;
            }
        }
    }

    /**
     * JSON builder for operating system, device identity, language and layout metrics.
     */
    private static class Device
    {
        private static JSONObject getDevice()
        {
            JSONObject retval = new JSONObject();
            try
            {
                retval.put("SystemName", "Android");
                retval.put("SystemVersion", Build.VERSION.RELEASE);
                // The device identifier and language id depend on the application context from
                // SlitteApp, so this needs the app to be initialised; an exception here leaves
                // only SystemName and SystemVersion in the result.
                retval.put("UID", DeviceIdentifier.getDeviceIdentifier(SlitteApp.getAppContext()));
                retval.put("LanguageID", SlitteApp.getAppContext().getString(R.string.language_id));
                retval.put("Model", Build.MODEL);
                retval.put("Metrics", DeviceMetrics.getDeviceMetrics());
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return retval;
        }

        /**
         * Reports text and spacing sizes converted to pixels from dimension resources.
         */
        private static class DeviceMetrics
        {


            /**
             * Each font entry combines a size, a line height and a margin; a zero argument means
             * no margin on that side (see Margin.getMargin).
             */
            private static JSONObject getDeviceMetrics()
            {
                JSONObject retval = new JSONObject();
                try
                {
                    retval.put("BodyText", Font.getFont(R.dimen.bodytext, R.dimen.default_margin, 0, 0, 0, R.dimen.text_line_height_default));
                    // Content tiles use the same padding resource on the left and right and no top
                    // margin.
                    retval.put("ContentTileMargin", Margin.getMargin(R.dimen.content_tile_margin_bottom, R.dimen.ticker_card_padding_left_right, 0, R.dimen.ticker_card_padding_left_right));
                    retval.put("FontFace", "sans-serif-light");
                    retval.put("H1", Font.getFont(R.dimen.headline_h1, R.dimen.headline_h1_margin_bottom, 0, 0, 0, R.dimen.text_line_height_h1));
                    retval.put("H2", Font.getFont(R.dimen.headline_h2, R.dimen.default_margin, 0, 0, 0, R.dimen.text_line_height_h2));
                    retval.put("Subtitle", Font.getFont(R.dimen.title_subline, R.dimen.default_margin, 0, 0, 0, R.dimen.text_line_height_title_subline));
                    // Unlike the font entries, the tapp intro margin sets all four sides, with top
                    // and bottom from separate resources.
                    retval.put("TappIntroMargin", Margin.getMargin(R.dimen.tapp_header_margin_bottom, R.dimen.default_margin, R.dimen.tapp_header_margin_top, R.dimen.default_margin));
                    retval.put("Title", Font.getFont(R.dimen.title, R.dimen.default_margin, 0, 0, 0, R.dimen.text_line_height_title));
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                return retval;
            }

            /**
             * Builds a four-sided margin object from dimension resource ids.
             */
            private static class Margin
            {
                /**
                 * Takes its arguments in the order bottom, left, top, right, which every caller in
                 * this class follows; a zero id is reported as 0 directly because 0 is never a
                 * valid Android resource id and must not be resolved.
                 */
                private static JSONObject getMargin(int _Bottom, int _Left, int _Top, int _Right)
                {
                    JSONObject retval = new JSONObject();
                    try
                    {
                        // Vertical sides pass false and horizontal sides pass true as the second
                        // dpToPx argument; keep that pairing when adding sides.
                        retval.put("Bottom", _Bottom == 0 ? 0 : StaticMethods.dpToPx(_Bottom, false));
                        retval.put("Left", _Left == 0 ? 0 : StaticMethods.dpToPx(_Left, true));
                        retval.put("Right", _Right == 0 ? 0 : StaticMethods.dpToPx(_Right, true));
                        retval.put("Top", _Top == 0 ? 0 : StaticMethods.dpToPx(_Top, false));
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    return retval;
                }
            }

            /**
             * Builds a font description from a text size resource, four margin resources and a
             * line height resource.
             */
            private static class Font
            {
                /**
                 * The size goes through spToPx while line height and margins go through dpToPx;
                 * margin ids are passed on to Margin.getMargin unchanged, so a zero id still
                 * yields a 0 side.
                 */
                private static JSONObject getFont(int _resourceID, int _resourceBottom, int _resourceLeft, int _resourceTop, int _resourceRight, int _resourceLineHeight)
                {
                    JSONObject retval = new JSONObject();
                    try
                    {
                        retval.put("LineHeight", StaticMethods.dpToPx(_resourceLineHeight, true));
                        retval.put("Margin", Margin.getMargin(_resourceBottom, _resourceLeft, _resourceTop, _resourceRight));
                        retval.put("Size", StaticMethods.spToPx(_resourceID));
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    return retval;
                }
            }
        }
    }

    /**
     * JSON builder for site identity, colors, visible tapps, playback state and the selected tapp.
     */
    private static class AppInfo
    {
        /**
         * Keys are put in order inside one try, so a failure in one getter drops every key after
         * it; the selected-tapp block has its own catch so a JSON error there leaves the earlier
         * keys intact.
         */
        private static JSONObject getAppInfo(Tab _tab)
        {
            JSONObject retval = new JSONObject();
            try
            {
                // Looks up the scheme id for the app's default color scheme color.
                retval.put("ColorScheme", SlitteApp.getColorSchemeID(SlitteApp.getDefaultColorSchemeColor()));
                retval.put("FacebookAppID", SlitteApp.getAppContext().getResources().getString(R.string.facebook_app_id));
                // A missing Facebook page id is sent as an empty string rather than being left
                // out.
                retval.put("FacebookPageID", SettingsManager.getINSTANCE().getFacebookID() != null ? SettingsManager.getINSTANCE().getFacebookID() : "");
                // The site id is the two string resources site_id1 and site_id2 joined with a
                // hyphen.
                retval.put("SiteID", SlitteApp.getAppContext().getResources().getString(R.string.site_id1) + "-" + SlitteApp.getAppContext().getResources().getString(R.string.site_id2));
                // getText returns a CharSequence that is put as is; the typed path converts it
                // with toString.
                retval.put("Title", SlitteApp.getAppContext().getResources().getText(R.string.location_name));
                // The numeric version code is sent as a string.
                retval.put("Version", String.valueOf(StaticMethods.getVersionCode(SlitteApp.getAppContext())));
                retval.put("SchemeColors", ColorScheme.getColorScheme());
                retval.put("Tapps", TappInfo.getTappInfo());
                retval.put("PlaybackInfo", PlaybackInfo.getPlaybackInfo());
                // The licence flag is encoded as 1 or 0.
                retval.put("ChaynsProLicence", SettingsManager.getINSTANCE().isChaynsProLicence() ? 1 : 0);
                retval.put("LocationID", SlitteApp.getAppContext().getResources().getInteger(R.integer.locationid));
                // "TappSelected" is only written when a tab is given; without one the key is
                // absent.
                if (_tab != null)
                {
                    try
                    {
                        retval.put("TappSelected", new JSONObject()
                                .put("InternalName", _tab.getName())
                                .put("ShowName", _tab.getText())
                                .put("SortID", _tab.getSortId())
                                .put("TappID", _tab.getTappID()));
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return retval;
        }

        /**
         * JSON builder for the stream playback control state.
         */
        private static class PlaybackInfo
        {
            /**
             * Visibility comes from a stored preference (false when unset) and playback status
             * from SlitteApp, both encoded as 1 or 0.
             */
            private static JSONObject getPlaybackInfo()
            {
                JSONObject retval = new JSONObject();
                try
                {
                    retval.put("IsAppControlVisible", Preferences.getPreference(SlitteApp.getAppContext(), "PREF_PLAYBACK_BUTTON_VISIBLE", false) ? 1 : 0);
                    retval.put("PlayBackStatus", SlitteApp.isPlayStream() ? 1 : 0);
                    // A stored stream URL preference takes precedence; the settings URL is only
                    // used when no preference is stored. If both are null, put removes
                    // "StreamURL", so the key is absent.
                    String streamURL = Preferences.getPreference(SlitteApp.getAppContext(), "PREF_PLAYBACK_CONTROL_STREAMURL", null);
                    if (streamURL == null && SettingsManager.getINSTANCE().getStreamURL() != null)
                        streamURL = SettingsManager.getINSTANCE().getStreamURL();
                    retval.put("StreamURL", streamURL);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                return retval;
            }
        }

        /**
         * JSON builder for the current color palette as hex strings.
         */
        private static class ColorScheme
        {
            /**
             * Every value is masked to its lower 24 bits before formatting, dropping the alpha
             * byte; for example an ARGB int 0xFF3366CC becomes "#3366CC", and a negative int from
             * an opaque color still gives six hex digits.
             */
            private static JSONObject getColorScheme()
            {
                JSONObject retval = new JSONObject();
                try
                {
                    retval.put("Background", String.format("#%06X", 0xFFFFFF & ColorManager.getINSTANCE().getTappBackground()));
                    retval.put("C100", String.format("#%06X", 0xFFFFFF & ColorManager.getINSTANCE().getColor(1)));
                    retval.put("C80", String.format("#%06X", 0xFFFFFF & ColorManager.getINSTANCE().getColor(.8f)));
                    retval.put("C30", String.format("#%06X", 0xFFFFFF & ColorManager.getINSTANCE().getColor(.3f)));
                    retval.put("C20", String.format("#%06X", 0xFFFFFF & ColorManager.getINSTANCE().getColor(.2f)));
                    retval.put("C10", String.format("#%06X", 0xFFFFFF & ColorManager.getINSTANCE().getColor(.1f)));
                    retval.put("Item", String.format("#%06X", 0xFFFFFF & ColorManager.getINSTANCE().getEntryBackground()));
                    // "Menu" uses the same getColor(.1f) call as "C10", so both hold the same
                    // value.
                    retval.put("Menu", String.format("#%06X", 0xFFFFFF & ColorManager.getINSTANCE().getColor(.1f)));
                    retval.put("Text", String.format("#%06X", 0xFFFFFF & ColorManager.getINSTANCE().getBodyText()));
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                return retval;
            }
        }

        /**
         * JSON builder for the list of tapps currently shown to the user.
         */
        private static class TappInfo
        {
            /**
             * Returns null when TabManager has no tapps, which removes the "Tapps" key; if tapps
             * exist but none is displayed, the result is an empty array instead.
             */
            private static JSONArray getTappInfo()
            {
                JSONArray retval = null;
                ArrayList<Tab> tapps = TabManager.getINSTANCE().getTapps();
                if (tapps != null && tapps.size() > 0)
                {
                    retval = new JSONArray();
                    for (Tab tab : tapps)
                    {
                        // Hidden tapps are left out completely; a tapp whose JSON building throws
                        // is logged and skipped.
                        if (tab.isDisplayed())
                        {
                            try
                            {
                                JSONObject tapp = new JSONObject()
                                        .put("InternalName", tab.getName())
                                        .put("ShowName", tab.getText())
                                        .put("SortID", tab.getSortId())
                                        .put("TappID", tab.getTappID());
                                // UAC ids are copied unfiltered and only when present; the typed
                                // NewTab below drops ids 0 and -1 instead.
                                if (tab.getUACIDs() != null && tab.getUACIDs().size() > 0)
                                {
                                    JSONArray uacgroupIds = new JSONArray();
                                    for (Integer uacid : tab.getUACIDs())
                                    {
                                        uacgroupIds.put(uacid);
                                    }
                                    tapp.put("UACGroupIDs", uacgroupIds);
                                }
                                retval.put(tapp);
                            }
                            catch (JSONException e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                return retval;
            }
        }
    }

    /**
     * Typed user section with the same values as AppUser.getAppUser, stored in fields inherited
     * from the base type.
     */
    private class NewAppUser extends com.Renrivo.android.chayns.calls.data.GlobalInformation.NewAppUser
    {
        public NewAppUser()
        {
            super();
            this.FacebookID = LoginManager.getInstance().getFBID();
            this.FacebookAccessToken = LoginManager.getInstance().getFBAccessToken();
            this.FacebookUserName = LoginManager.getInstance().getName();
            this.PersonID = LoginManager.getInstance().getPersonID();
            // Null entries in the app-wide group list are skipped; when there are no groups,
            // UACGroups keeps whatever the base constructor set.
            if (SlitteApp.getUACGroups() != null && SlitteApp.getUACGroups().size() > 0)
            {
                this.UACGroups = new ArrayList<>();
                for (UACGroup group : SlitteApp.getUACGroups())
                {
                    if (group != null)
                        this.UACGroups.add(new NewUACGroup(group));
                }
            }
            this.TobitUserID = LoginManager.getInstance().getTobitUserID();
            this.TobitAccessToken = LoginManager.getInstance().getWebToken();
            this.FirstName = LoginManager.getInstance().getFirstName();
            this.LastName = LoginManager.getInstance().getLastName();
            this.FullName = LoginManager.getInstance().getName();
        }

        /**
         * Copies one group's id, name and active flag, with the flag as 1 or 0.
         */
        private class NewUACGroup extends com.Renrivo.android.chayns.calls.data.GlobalInformation.NewAppUser.NewUACGroup
        {
            public NewUACGroup(UACGroup _group)
            {
                super();
                this.GroupID = _group.getGroupID();
                this.Name = _group.getGroupName();
                this.Active = _group.isActive() ? 1 : 0;
            }
        }
    }

    /**
     * Typed device section with the same values as Device.getDevice.
     */
    private class NewDeviceInfo extends com.Renrivo.android.chayns.calls.data.GlobalInformation.NewDeviceInfo
    {
        public NewDeviceInfo()
        {
            super();
            this.SystemName = "Android";
            this.SystemVersion = Build.VERSION.RELEASE;
            this.UID = DeviceIdentifier.getDeviceIdentifier(SlitteApp.getAppContext());
            this.LanguageID = SlitteApp.getAppContext().getString(R.string.language_id);
            this.Model = Build.MODEL;
            this.Metrics = new NewDeviceMetrics();
        }

        /**
         * Typed layout metrics using the same resources and argument order as
         * DeviceMetrics.getDeviceMetrics.
         */
        private class NewDeviceMetrics extends com.Renrivo.android.chayns.calls.data.GlobalInformation.NewDeviceInfo.NewDeviceMetrics
        {
            public NewDeviceMetrics()
            {
                super();
                this.BodyText = new NewFont(R.dimen.bodytext, R.dimen.default_margin, 0, 0, 0, R.dimen.text_line_height_default);
                this.ContentTileMargin = new NewMargin(R.dimen.content_tile_margin_bottom, R.dimen.ticker_card_padding_left_right, 0, R.dimen.ticker_card_padding_left_right);
                this.FontFace = "sans-serif-light";
                this.H1 = new NewFont(R.dimen.headline_h1, R.dimen.headline_h1_margin_bottom, 0, 0, 0, R.dimen.text_line_height_h1);
                this.H2 = new NewFont(R.dimen.headline_h2, R.dimen.default_margin, 0, 0, 0, R.dimen.text_line_height_h2);
                this.Subtitle = new NewFont(R.dimen.title_subline, R.dimen.default_margin, 0, 0, 0, R.dimen.text_line_height_title_subline);
                this.TappIntroMargin = new NewMargin(R.dimen.tapp_header_margin_bottom, R.dimen.default_margin, R.dimen.tapp_header_margin_top, R.dimen.default_margin);
                this.Title = new NewFont(R.dimen.title, R.dimen.default_margin, 0, 0, 0, R.dimen.text_line_height_title);
            }

            /**
             * Typed font entry: size through spToPx, line height through dpToPx, and margins
             * through NewMargin.
             */
            private class NewFont extends com.Renrivo.android.chayns.calls.data.GlobalInformation.NewDeviceInfo.NewDeviceMetrics.NewFont
            {
                public NewFont(int _resourceID, int _resourceBottom, int _resourceLeft, int _resourceTop, int _resourceRight, int _resourceLineHeight)
                {
                    super();
                    this.LineHeight = StaticMethods.dpToPx(_resourceLineHeight, true);
                    this.Margin = new NewMargin(_resourceBottom, _resourceLeft, _resourceTop, _resourceRight);
                    this.Size = StaticMethods.spToPx(_resourceID);
                }
            }

            /**
             * Typed margin; arguments are ordered bottom, left, top, right, and a zero resource id
             * gives 0 without a lookup.
             */
            public class NewMargin extends com.Renrivo.android.chayns.calls.data.GlobalInformation.NewDeviceInfo.NewDeviceMetrics.NewMargin
            {
                public NewMargin(int _Bottom, int _Left, int _Top, int _Right)
                {
                    super();
                    this.Bottom = _Bottom == 0 ? 0 : StaticMethods.dpToPx(_Bottom, false);
                    this.Left = _Left == 0 ? 0 : StaticMethods.dpToPx(_Left, true);
                    this.Right = _Right == 0 ? 0 : StaticMethods.dpToPx(_Right, true);
                    this.Top = _Top == 0 ? 0 : StaticMethods.dpToPx(_Top, false);
                }
            }
        }
    }

    /**
     * Typed app section; it carries everything in AppInfo.getAppInfo plus sub-tapps, domain,
     * default color and color mode.
     */
    private class NewAppInfo extends com.Renrivo.android.chayns.calls.data.GlobalInformation.NewAppInfo
    {
        /**
         * Reads the same sources as AppInfo.getAppInfo, but with no catch, so a failing getter
         * aborts construction of the whole snapshot.
         */
        public NewAppInfo(Tab _tab)
        {
            super();
            this.ColorScheme = SlitteApp.getColorSchemeID(SlitteApp.getDefaultColorSchemeColor());
            this.FacebookAppID = SlitteApp.getAppContext().getResources().getString(R.string.facebook_app_id);
            this.FacebookPageID = SettingsManager.getINSTANCE().getFacebookID() != null ? SettingsManager.getINSTANCE().getFacebookID() : "";
            this.SiteID = SlitteApp.getAppContext().getResources().getString(R.string.site_id1) + "-" + SlitteApp.getAppContext().getResources().getString(R.string.site_id2);
            this.Title = SlitteApp.getAppContext().getResources().getText(R.string.location_name).toString();
            this.Version = String.valueOf(StaticMethods.getVersionCode(SlitteApp.getAppContext()));
            this.SchemeColors = new NewSchemeColor();
            this.Tapps = new ArrayList<>();
            this.LocationID = SlitteApp.getAppContext().getResources().getInteger(R.integer.locationid);
            // The ids gathered here go into a local list that is not assigned to any field, so
            // this block does not affect the result.
            ArrayList<UACGroup> uacGroups = SlitteApp.getUACGroups();
            if (uacGroups != null && uacGroups.size() > 0)
            {
                ArrayList<Integer> uacIDs = new ArrayList<>();
                for (UACGroup group : uacGroups)
                {
                    if (group != null)
                        uacIDs.add(group.getGroupID());
                }
            }



            // Only displayed tapps are added, in the order TabManager returns them; Tapps stays an
            // empty list, never null, when there are none.
            ArrayList<Tab> tapps = TabManager.getINSTANCE().getTapps();
            if (tapps != null && tapps.size() > 0)
            {
                for (Tab tab : tapps)
                {
                    if (tab.isDisplayed())
                    {
                        this.Tapps.add(new NewTab(tab));
                    }
                }
            }

            this.PlaybackInfo = new NewPlaybackInfo();
            this.ChaynsProLicence = SettingsManager.getINSTANCE().isChaynsProLicence() ? 1 : 0;
            // Unlike the JSON path, the selected tapp is always built from the given tab, with no
            // null check.
            this.TappSelected = new NewTab(_tab);

            // subTapps is only assigned when SubTappManager has sub-tapps; every one of them is
            // included, with no displayed filter.
            ArrayList<SubTapp> activeSubTapps = SubTappManager.getINSTANCE().getSubTapps();
            if (activeSubTapps != null && activeSubTapps.size() > 0) {
                subTapps = new ArrayList<>();
                for (SubTapp tapp : activeSubTapps) {
                    subTapps.add(new NewTab(tapp));
                }
            }

            domain = SettingsManager.getINSTANCE().getDomain();

            // The default scheme color is masked to 24 bits and formatted as "#RRGGBB", the same
            // way as the palette entries.
            color = String.format("#%06X", 0xFFFFFF & SlitteApp.getDefaultColorSchemeColor());

            // a stored dark mode test preference overrides the theme mode from the settings
            ColorManager.MODE mode = SettingsManager.getINSTANCE().getThemeMode();
            if(Preferences.exists(SlitteApp.getAppContext(), "PREF_DARK_MODE_TEST")) {
                if(Preferences.getPreference(SlitteApp.getAppContext(), "PREF_DARK_MODE_TEST", false)) {
                    mode = ColorManager.MODE.DARK;
                } else {
                    mode = ColorManager.MODE.LIGHT;
                }
            }
            // Only LIGHT maps to 0; DARK, and any other mode value, maps to 1. For example, a
            // stored test preference of true forces DARK and gives 1.
            colorMode = (mode == ColorManager.MODE.LIGHT) ? 0 : 1;
        }

        /**
         * Typed palette with the same values and masking as ColorScheme.getColorScheme, including
         * Menu sharing the getColor(.1f) value with C10.
         */
        private class NewSchemeColor extends com.Renrivo.android.chayns.calls.data.GlobalInformation.NewAppInfo.NewSchemeColor
        {
            public NewSchemeColor()
            {
                super();
                this.Background = String.format("#%06X", 0xFFFFFF & ColorManager.getINSTANCE().getTappBackground());
                this.C100 = String.format("#%06X", 0xFFFFFF & ColorManager.getINSTANCE().getColor(1));
                this.C80 = String.format("#%06X", 0xFFFFFF & ColorManager.getINSTANCE().getColor(.8f));
                this.C30 = String.format("#%06X", 0xFFFFFF & ColorManager.getINSTANCE().getColor(.3f));
                this.C20 = String.format("#%06X", 0xFFFFFF & ColorManager.getINSTANCE().getColor(.2f));
                this.C10 = String.format("#%06X", 0xFFFFFF & ColorManager.getINSTANCE().getColor(.1f));
                this.Item = String.format("#%06X", 0xFFFFFF & ColorManager.getINSTANCE().getEntryBackground());
                this.Menu = String.format("#%06X", 0xFFFFFF & ColorManager.getINSTANCE().getColor(.1f));
                this.Text = String.format("#%06X", 0xFFFFFF & ColorManager.getINSTANCE().getBodyText());
            }
        }

        /**
         * Typed tapp entry; the two constructors hold identical logic, one for a Tab and one for a
         * SubTapp, so a change to one has to be repeated in the other.
         */
        private class NewTab extends com.Renrivo.android.chayns.calls.data.GlobalInformation.NewAppInfo.NewTab
        {
            public NewTab(Tab _tab)
            {
                super();
                this.InternalName = _tab.getName();
                this.ShowName = _tab.getText();
                this.SortID = _tab.getSortId();
                this.TappID = _tab.getTappID();
                // UAC ids 0 and -1 are dropped, and the list is only created on the first kept id;
                // for example [0, 5, -1] yields [5], while [0, -1] leaves UACGroupIDs at the base
                // default.
                ArrayList<Integer> uacGroups = _tab.getUACIDs();
                if (uacGroups != null && uacGroups.size() > 0)
                {
                    for (Integer groupID : uacGroups)
                    {
                        if (groupID != 0 && groupID != -1)
                        {
                            if (this.UACGroupIDs == null)
                                this.UACGroupIDs = new ArrayList<>();
                            this.UACGroupIDs.add(groupID);
                        }
                    }
                }

                // isKioskMode is only ever set to true here, when app mode is enabled and its tapp
                // id matches this tapp; otherwise the base default is kept.
                int kioskTappID = SlitteApp.getAppModeSettings().getTappId();
                if (kioskTappID == _tab.getTappID() && SlitteApp.getAppModeSettings().isEnabled())
                    isKioskMode = true;

                // Exclusive view is true only for the EXCLUSIVE view mode; this requires the tab
                // to have layout options.
                this.isExclusiveView = (_tab.getLayoutOptions().getViewMode() == LayoutOptions.ViewModes.EXCLUSIVE);
                this.isSubTapp = _tab.isSubTapp();
                this.customUrl = _tab.getCustomUrl();
            }

            /**
             * Same mapping as the Tab constructor, applied to a sub-tapp from SubTappManager.
             */
            public NewTab(SubTapp _tab)
            {
                super();
                this.InternalName = _tab.getName();
                this.ShowName = _tab.getText();
                this.SortID = _tab.getSortId();
                this.TappID = _tab.getTappID();
                ArrayList<Integer> uacGroups = _tab.getUACIDs();
                if (uacGroups != null && uacGroups.size() > 0)
                {
                    for (Integer groupID : uacGroups)
                    {
                        if (groupID != 0 && groupID != -1)
                        {
                            if (this.UACGroupIDs == null)
                                this.UACGroupIDs = new ArrayList<>();
                            this.UACGroupIDs.add(groupID);
                        }
                    }
                }

                int kioskTappID = SlitteApp.getAppModeSettings().getTappId();
                if (kioskTappID == _tab.getTappID() && SlitteApp.getAppModeSettings().isEnabled())
                    isKioskMode = true;

                this.isExclusiveView = (_tab.getLayoutOptions().getViewMode() == LayoutOptions.ViewModes.EXCLUSIVE);
                this.isSubTapp = _tab.isSubTapp();
                this.customUrl = _tab.getCustomUrl();
            }
        }

        /**
         * Typed playback section with the same sources and fallback as
         * PlaybackInfo.getPlaybackInfo.
         */
        private class NewPlaybackInfo extends com.Renrivo.android.chayns.calls.data.GlobalInformation.NewAppInfo.NewPlaybackInfo
        {
            public NewPlaybackInfo()
            {
                super();
                this.IsAppControlVisible = Preferences.getPreference(SlitteApp.getAppContext(), "PREF_PLAYBACK_BUTTON_VISIBLE", false) ? 1 : 0;
                this.PlayBackStatus = SlitteApp.isPlayStream() ? 1 : 0;
                // The stored preference URL wins, and the settings URL is only used when no
                // preference is set; the field stays null when neither exists.
                String streamURL = Preferences.getPreference(SlitteApp.getAppContext(), "PREF_PLAYBACK_CONTROL_STREAMURL", null);
                if (streamURL == null && SettingsManager.getINSTANCE().getStreamURL() != null)
                    streamURL = SettingsManager.getINSTANCE().getStreamURL();
                this.StreamURL = streamURL;
            }
        }
    }
}
