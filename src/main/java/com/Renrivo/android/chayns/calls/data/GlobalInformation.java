/*
 * Models device, user and app state as nested classes that hold data only and contain no logic. A
 * Gson-annotated top level splits it into three parts: device with display metrics, app user with
 * UAC groups, and app info with tabs, scheme colours and playback data.
 */
package com.Renrivo.android.chayns.calls.data;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GlobalInformation {

    /**
     * SerializedName maps these lower-case fields to the keys Device, AppUser and AppInfo. Fields
     * without the annotation match keys spelled exactly like the field, which is why most nested
     * names are capitalised.
     */
    @SerializedName("Device")
    protected NewDeviceInfo device;

    @SerializedName("AppUser")
    protected NewAppUser appUser;

    @SerializedName("AppInfo")
    protected NewAppInfo appInfo;

    /**
     * Device description plus a metrics block; the strings are copied as given, with no parsing or
     * checking.
     */
    protected class NewDeviceInfo {
        protected String Model, SystemVersion, SystemName, LanguageID, UID;
        protected NewDeviceMetrics Metrics;

        /**
         * NewFont and NewMargin are reused for several text styles and margins, so one change to
         * them affects H1, H2, BodyText, Title and Subtitle alike.
         */
        protected class NewDeviceMetrics {
            protected String FontFace;
            protected NewMargin ContentTileMargin;
            protected NewFont H2, H1, BodyText, Title, Subtitle;
            protected NewMargin TappIntroMargin;

            protected class NewFont {
                protected int LineHeight, Size;
                protected NewMargin Margin;
            }

            protected class NewMargin {
                protected int Top, Left, Right, Bottom;
            }
        }
    }

    /**
     * User identity, access tokens and the UAC groups the user belongs to; TobitUserID is an int
     * while PersonID is a string.
     */
    protected class NewAppUser {
        protected ArrayList<NewUACGroup> UACGroups;
        protected int TobitUserID;
        protected String LastName, FacebookID, FullName, TobitAccessToken, FirstName, FacebookAccessToken,
                FacebookUserName, PersonID;

        protected class NewUACGroup {
            protected String Name;
            protected int Active, GroupID;
        }
    }

    /**
     * Unlike its siblings, this class and its fields are public, so code outside the package can
     * read them, although its nested types stay protected.
     */
    public class NewAppInfo {
        public ArrayList<NewTab> Tapps;
        /**
         * subTapps starts with a lower-case letter and therefore maps to a key spelled that way,
         * unlike Tapps.
         */
        public ArrayList<NewTab> subTapps;
        public String domain, Title, Version;
        public int LocationID;
        public NewTab TappSelected;
        public NewSchemeColor SchemeColors;
        public int ColorScheme;
        public String color;
        public int colorMode;
        public int ChaynsProLicence;
        public NewPlaybackInfo PlaybackInfo;
        public String SiteID, FacebookAppID, FacebookPageID;

        protected class NewPlaybackInfo {
            protected String StreamURL;
            protected int IsAppControlVisible, PlayBackStatus;
        }

        protected class NewTab {
            protected String ShowName, customUrl, InternalName;
            protected int TappID, SortID;
            protected boolean isSubTapp, isExclusiveView, isKioskMode;
            protected ArrayList<Integer> UACGroupIDs;
        }

        protected class NewSchemeColor {
            protected String Text, C100, Menu, Background, C20, C30, C10, C80, StartScreenBackground, Item;
        }
    }
}
