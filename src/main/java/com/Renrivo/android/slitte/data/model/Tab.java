/*
 * Holds the settings of one tab and moves them between components in three ways. Gson maps the
 * annotated url, icon, tappID, name, sortID and isExclusiveView fields, plus m_type under its own
 * field name, and skips every transient field. Parcelable writes a fixed subset of fields in an
 * order that the Parcel constructor reads back. The Tapp, copy and name/text constructors build
 * instances in code, and each one first assigns the same default set before laying its source over
 * it. Tabs sort by sort id, and hasChanged compares the visible content of two tabs.
 */
package com.Renrivo.android.slitte.data.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.Renrivo.android.chayns.api.models.LayoutOptions;
import com.Renrivo.android.chayns.api.models.Suffix;
import com.Renrivo.android.chayns.api.models.Tapp;
import com.Renrivo.android.slitte.Globals;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Tab implements Comparable<Tab>, Parcelable {
    // (R) Constants
    public static final String TAB_ARGS_PARCEL = "TAB_ARGS_PARCEL";
    public static final String TAB_ARGS_URL = "TAB_ARGS_URL";
    public static final String TAB_ARGS_TEXT = "TAB_ARGS_TEXT";
    public static final String TAB_ARGS_BROWSERS = "TAB_ARGS_BROWSERS";

    public static final String TAB_MORE = "More";
    public static final String TAB_KIOSK_MODE = "KioskMode";
    public static final String TAB_SCHEDULER = "Scheduler";
    public static final String TAB_TICKER = "Ticker";
    public static final String TAB_ACTIVE_CARDS = "ActiveCards";
    public static final String TAB_ROOMS = "Rooms";
    public static final String TAB_TABLES = "Tables";
    public static final String TAB_OPEN_BOOKINGS = "OpenBookings";
    public static final String TAB_ALBUMS = "Albums";
    public static final String TAB_CONFIG = "Config";
    public static final String TAB_LOCATION = "LocationData";
    public static final String TAB_ARTICLES = "Articles";
    public static final String TAB_INFO = "Info";
    public static final String TAB_ACCOUNT = "Account";
    public static final String TAB_ABOUT_APP = "About";
    public static final String TAB_ETICKETS = "eTickets";
    public static final String TAB_ORDER_NEW = "Tapps69609";

    /**
     * Differs from the -1 that every constructor assigns to m_iTappID when no tapp id is known.
     */
    public static final int TAB_ID_OPM = -2;

    public static final String[] TOBIT_TABS = {TAB_ALBUMS,
            TAB_LOCATION};

    // (M) Members
    @SerializedName("url")
    private String m_strUrl;
    @SerializedName("icon")
    private String m_strIcon;
    @SerializedName("tappID")
    private int m_iTappID;
    @SerializedName("name")
    private String m_strText;
    @SerializedName("sortID")
    private int m_iSortId;
    /**
     * Gson serializes this as isExclusiveView; the Tapp and copy constructors instead derive it
     * from layout options.
     */
    @SerializedName("isExclusiveView")
    private boolean m_isExclusiveTapp;

    /**
     * Gson skips transient fields. Of those below, only the name, display, timestamp, text,
     * browser, hint text, URL-loaded, selected, post-URL, authentication header,
     * load-on-first-show, inject header, sub tapp and resource caching values cross a Parcel, with
     * the layout options.
     */
    private transient boolean m_injectHeader;
    private transient boolean m_isSubTapp;
    private transient boolean m_isPostURLLoad;
    private transient boolean m_resourceCaching;
    private transient boolean m_hideTitleImage;
    private transient boolean m_initiallyOpened;
    private transient boolean m_hideFromMenu;
    private transient boolean m_requiresLogin;
    private transient boolean m_isSendAuthenticationHeader;
    private transient boolean m_loadOnFristShow;
    private transient boolean m_showOnlyAdminMode;
    private transient boolean m_bShowRSSDate;
    private transient boolean m_bUrlLoaded;
    private transient boolean m_bDisplay;
    private transient boolean m_bIsSelected;

    /**
     * Not transient and not annotated, so Gson reads and writes it under the key m_type.
     */
    private int m_type;
    private transient int m_iRssListType;
    private transient long m_lTimestamp;
    private transient String m_strHeadline;
    private transient String m_strBrowser;
    private transient String m_strHintText;
    private transient String m_strIntroText;
    private transient String m_strTappImage;
    private transient String m_strName;

    private transient SubTapp m_subTapp;
    /**
     * Null unless set through setChilds or built from nested tapps; never parcelled.
     */
    private transient ArrayList<Tab> m_children;
    /**
     * May stay null; read it through getLayoutOptions, which substitutes a default.
     */
    private transient TappLayoutOptions m_layoutOptions;
    private transient String m_customUrl;
    private transient Globals.eDataTypes m_dataType;
    /**
     * isOnlyInAdminUAC treats a list holding the single id 1 specially.
     */
    private transient ArrayList<Integer> m_UACIDs;
    private transient int m_SectionType;
    private transient Suffix m_suffix;

    // (M Constructors)
    public Tab() {
        // Defaults are a tapp id of -1, data type All, RSS date shown, authentication header sent
        // and resource caching on. Each of the five constructors repeats this block before laying
        // its source over it, so the default for a new field must be added to all of them.
        m_strName = null;
        m_bDisplay = false;
        m_lTimestamp = 0;
        m_iSortId = 0;
        m_strText = null;
        m_strUrl = null;
        m_bUrlLoaded = false;
        m_strBrowser = null;
        m_strIcon = null;
        m_type = 0;
        m_strHintText = null;
        m_bIsSelected = false;
        m_iRssListType = 0;
        m_bShowRSSDate = true;
        m_strIntroText = null;
        m_strTappImage = null;
        m_strHeadline = null;
        m_iTappID = -1;
        m_UACIDs = null;
        m_dataType = Globals.eDataTypes.All;
        m_showOnlyAdminMode = false;
        m_loadOnFristShow = false;

        m_isPostURLLoad = false;
        m_isSendAuthenticationHeader = true;
        m_injectHeader = false;
        m_resourceCaching = true;
    }

    /**
     * Rebuilds a tab from a Parcel written by writeToParcel. Reads must follow the exact write
     * order, since Parcel values carry no names and a shifted read would assign a neighbour's
     * value. Fields never written, such as children, UAC ids and section type, keep the defaults
     * set above.
     */
    protected Tab(Parcel in) {
        m_strName = null;
        m_bDisplay = false;
        m_lTimestamp = 0;
        m_iSortId = 0;
        m_strText = null;
        m_strUrl = null;
        m_bUrlLoaded = false;
        m_strBrowser = null;
        m_strIcon = null;
        m_type = 0;
        m_strHintText = null;
        m_bIsSelected = false;
        m_iRssListType = 0;
        m_bShowRSSDate = true;
        m_strIntroText = null;
        m_strTappImage = null;
        m_strHeadline = null;
        m_iTappID = -1;
        m_UACIDs = null;
        m_dataType = Globals.eDataTypes.All;
        m_showOnlyAdminMode = false;
        m_loadOnFristShow = false;

        m_isPostURLLoad = false;
        m_isSendAuthenticationHeader = true;
        m_injectHeader = false;
        m_resourceCaching = true;

        // Each boolean travels as one byte, 1 for true and 0 for false.
        m_strName = in.readString();
        m_bDisplay = in.readByte() != 0;
        m_lTimestamp = in.readLong();
        m_iSortId = in.readInt();
        m_strText = in.readString();
        m_strUrl = in.readString();
        m_bUrlLoaded = in.readByte() != 0;
        m_strBrowser = in.readString();
        m_strIcon = in.readString();
        m_type = in.readInt();
        m_strHintText = in.readString();
        m_bIsSelected = in.readByte() == 1;
        m_iTappID = in.readInt();
        m_isPostURLLoad = in.readByte() == 1;
        m_isSendAuthenticationHeader = in.readByte() == 1;
        m_loadOnFristShow = in.readByte() != 0;
        m_injectHeader = in.readByte() != 0;
        m_isExclusiveTapp = in.readByte() != 0;
        m_isSubTapp = in.readByte() != 0;
        m_resourceCaching = in.readByte() != 0;
        // Needs the TappLayoutOptions class loader so the platform can instantiate the object; a
        // null written by writeToParcel comes back as null, and getLayoutOptions then substitutes
        // a default.
        m_layoutOptions = in.readParcelable(TappLayoutOptions.class.getClassLoader());
    }

    /**
     * Builds a displayed tab from an API tapp model, copying its fields and recursing into its
     * nested tapps.
     */
    public Tab(Tapp _tapp) {
        m_strName = null;
        m_bDisplay = false;
        m_lTimestamp = 0;
        m_iSortId = 0;
        m_strText = null;
        m_strUrl = null;
        m_bUrlLoaded = false;
        m_strBrowser = null;
        m_strIcon = null;
        m_type = 0;
        m_strHintText = null;
        m_bIsSelected = false;
        m_iRssListType = 0;
        m_bShowRSSDate = true;
        m_strIntroText = null;
        m_strTappImage = null;
        m_strHeadline = null;
        m_iTappID = -1;
        m_UACIDs = null;
        m_dataType = Globals.eDataTypes.All;
        m_showOnlyAdminMode = false;
        m_loadOnFristShow = false;

        m_isPostURLLoad = false;
        m_isSendAuthenticationHeader = true;
        m_injectHeader = false;
        m_resourceCaching = true;

        m_strName = _tapp.getInternalName();
        m_bDisplay = true;
        m_iSortId = _tapp.getSortId();
        m_strText = _tapp.getShowName();
        m_strUrl = _tapp.getUrl();
        m_strIcon = _tapp.getIcon();
        m_type = _tapp.getType();
        m_strHintText = _tapp.getSubTitle();
        m_iRssListType = _tapp.getRssDisplayType();
        // Keeps only the image URL; a missing image leaves null.
        m_strTappImage = _tapp.getTappImage() != null ? _tapp.getTappImage().getUrl() : null;
        m_strHeadline = _tapp.getTitle();
        m_iTappID = _tapp.getId();
        m_UACIDs = _tapp.getUacGroupIds();
        m_showOnlyAdminMode = _tapp.isShowOnlyInAdminMode();

        m_isPostURLLoad = _tapp.isPostTobitAccessToken();
        m_isSendAuthenticationHeader = _tapp.isSendAuthenticationHeader();
        // Exclusive only when the tapp has layout options whose view mode is EXCLUSIVE; absent
        // options mean false.
        m_isExclusiveTapp = _tapp.getLayoutOptions() != null && _tapp.getLayoutOptions().getViewMode() == LayoutOptions.ViewModes.EXCLUSIVE;
        m_bShowRSSDate = _tapp.isShowRssDate();

        m_requiresLogin = _tapp.isRequiresLogin();
        m_resourceCaching = _tapp.isResourceCaching();

        // Each nested tapp becomes a child Tab through this same constructor, so the whole tree is
        // converted depth first. With no nested tapps, m_children stays null rather than empty.
        if (_tapp.getTapps() != null && _tapp.getTapps().size() > 0) {
            m_children = new ArrayList<>();
            for (int i = 0; i < _tapp.getTapps().size(); i++) {
                m_children.add(new Tab(_tapp.getTapps().get(i)));
            }
        }
        m_initiallyOpened = _tapp.isInitiallyOpened();
        m_hideFromMenu = _tapp.isHideFromMenu();
        m_customUrl = _tapp.getCustomUrl();
        // Wraps the tapp's options in a TappLayoutOptions, or leaves null when there are none.
        m_layoutOptions = _tapp.getLayoutOptions() != null ? new TappLayoutOptions(_tapp.getLayoutOptions()) : null;
        m_SectionType = _tapp.getSectionType();
        m_suffix = _tapp.getSuffix();
    }

    /**
     * Copy constructor. Lists and layout options are shared with the source, not cloned, and
     * m_bUrlLoaded, m_bIsSelected, m_bShowRSSDate, m_injectHeader,
     * m_hideTitleImage, m_children, m_subTapp and m_suffix keep their defaults.
     */
    public Tab(Tab _tab) {
        m_strName = null;
        m_bDisplay = false;
        m_lTimestamp = 0;
        m_iSortId = 0;
        m_strText = null;
        m_strUrl = null;
        m_bUrlLoaded = false;
        m_strBrowser = null;
        m_strIcon = null;
        m_type = 0;
        m_strHintText = null;
        m_bIsSelected = false;
        m_iRssListType = 0;
        m_bShowRSSDate = true;
        m_strIntroText = null;
        m_strTappImage = null;
        m_strHeadline = null;
        m_iTappID = -1;
        m_UACIDs = null;
        m_dataType = Globals.eDataTypes.All;
        m_showOnlyAdminMode = false;
        m_loadOnFristShow = false;

        m_isPostURLLoad = false;
        m_isSendAuthenticationHeader = true;
        m_injectHeader = false;
        m_resourceCaching = true;

        m_strName = _tab.getName();
        m_bDisplay = _tab.isDisplayed();
        m_lTimestamp = _tab.getTimestamp();
        m_iSortId = _tab.getSortId();
        m_strText = _tab.getText();
        m_strUrl = _tab.getUrl();
        m_strBrowser = _tab.getBrowser();
        m_strIcon = _tab.getIcon();
        m_type = _tab.getType();
        m_strHintText = _tab.getHintText();
        m_iRssListType = _tab.getRssDisplayType();
        m_strIntroText = _tab.getIntroText();
        m_strTappImage = _tab.getTappImage();
        m_strHeadline = _tab.getHeadline();
        m_iTappID = _tab.getTappID();
        m_UACIDs = _tab.getUACIDs();
        m_dataType = _tab.getDataType();
        m_showOnlyAdminMode = _tab.isShowOnlyAdminMode();
        m_loadOnFristShow = _tab.loadOnFirstShow();
        m_isPostURLLoad = _tab.isLoadPostURL();
        m_isSendAuthenticationHeader = _tab.isSendAuthenticationHeader();
        // Derived through getLayoutOptions rather than copied from the flag directly. When the
        // source holds no options, the result depends on the substitute that getLayoutOptions
        // builds from the source's flag.
        m_isExclusiveTapp = _tab.getLayoutOptions() != null && _tab.getLayoutOptions().getViewMode() == LayoutOptions.ViewModes.EXCLUSIVE;
        m_isSubTapp = _tab.isSubTapp();
        m_resourceCaching = _tab.isResourceCaching();
        m_hideFromMenu = _tab.isHideFromMenu();
        m_initiallyOpened = _tab.isInitiallyOpened();
        m_requiresLogin = _tab.requiresLogin();

        m_customUrl = _tab.getCustomUrl();
        // Takes the source's options object, or the substitute getLayoutOptions builds when the
        // source has none, so this copy never holds null here.
        m_layoutOptions = _tab.getLayoutOptions();

        m_SectionType = _tab.getSectionType();
    }

    /**
     * Creates a tab from just an internal name and a display text; everything else keeps its
     * default, including m_bDisplay as false.
     */
    public Tab(String _strName, String _strText) {
        m_strName = null;
        m_bDisplay = false;
        m_lTimestamp = 0;
        m_iSortId = 0;
        m_strText = null;
        m_strUrl = null;
        m_bUrlLoaded = false;
        m_strBrowser = null;
        m_strIcon = null;
        m_type = 0;
        m_strHintText = null;
        m_bIsSelected = false;
        m_iRssListType = 0;
        m_bShowRSSDate = true;
        m_strIntroText = null;
        m_strTappImage = null;
        m_strHeadline = null;
        m_iTappID = -1;
        m_UACIDs = null;
        m_dataType = Globals.eDataTypes.All;
        m_showOnlyAdminMode = false;
        m_loadOnFristShow = false;

        m_isPostURLLoad = false;
        m_isSendAuthenticationHeader = true;
        m_injectHeader = false;
        m_resourceCaching = true;

        m_strName = _strName;
        m_strText = _strText;
    }

    public String getName() {
        return m_strName;
    }

    public void setName(String _name) {
        m_strName = _name;
    }

    public void setDisplayed(boolean _bDisplayed) {
        m_bDisplay = _bDisplayed;
    }

    public boolean isDisplayed() {
        return m_bDisplay;
    }

    public void setRssDisplayType(int _type) {
        m_iRssListType = _type;
    }

    public int getRssDisplayType() {
        return m_iRssListType;
    }

    public void setTimestamp(long _lTimestamp) {
        m_lTimestamp = _lTimestamp;
    }

    public long getTimestamp() {
        return m_lTimestamp;
    }

    public void setSortId(int _iSortId) {
        m_iSortId = _iSortId;
    }

    public int getSortId() {
        return m_iSortId;
    }

    public void setText(String _strText) {
        m_strText = _strText;
    }

    public String getText() {
        return m_strText;
    }

    public boolean isSelected() {
        return m_bIsSelected;
    }

    public void setSelected(boolean _bSelected) {
        m_bIsSelected = _bSelected;
    }

    public String getUrl() {
        return m_strUrl;
    }

    public void setUrl(String _strUrl) {
        m_strUrl = _strUrl;
    }

    public boolean isURLHTTPS() {
        return m_strUrl != null && m_strUrl.toLowerCase().startsWith("https");
    }

    public void setIcon(String strIconPath) {
        m_strIcon = strIconPath;
    }

    /**
     * Wraps the timestamp as {"TimeStamp": value}. On a JSONException the stack trace is printed
     * and null is returned, so callers must handle null.
     */
    public JSONObject toJSONTimestamp() {
        JSONObject jsonTimestamp = null;
        try {
            jsonTimestamp = new JSONObject();

            jsonTimestamp.put("TimeStamp", getTimestamp());
        } catch (JSONException e) {
            e.printStackTrace();
            jsonTimestamp = null;
        }

        return jsonTimestamp;
    }

    /**
     * Reports whether text, URL, browser or icon differ from another tab, and in one case hint
     * text or headline too; a null argument gives false. Each string is compared by value when
     * both sides are non-empty, otherwise by whether exactly one side is empty, so null and ""
     * count as equal. Checks stop at the first difference found.
     */
    public boolean hasChanged(Tab _aTab) {
        boolean bHasChanged = false;

        if (_aTab != null) {
            if (!TextUtils.isEmpty(m_strText) && !TextUtils.isEmpty(_aTab.getText())) {
                bHasChanged = !m_strText.equals(_aTab.getText());
            } else {
                bHasChanged = TextUtils.isEmpty(m_strText) ^ TextUtils.isEmpty(_aTab.getText());
            }

            if (!bHasChanged) {
                if (!TextUtils.isEmpty(m_strUrl) && !TextUtils.isEmpty(_aTab.getUrl())) {
                    bHasChanged = !m_strUrl.equals(_aTab.getUrl());
                } else {
                    bHasChanged = TextUtils.isEmpty(m_strUrl) ^ TextUtils.isEmpty(_aTab.getUrl());
                }
            }

            if (!bHasChanged) {
                if (!TextUtils.isEmpty(m_strBrowser) && !TextUtils.isEmpty(_aTab.getBrowser())) {
                    bHasChanged = !m_strBrowser.equals(_aTab.getBrowser());
                } else {
                    bHasChanged = TextUtils.isEmpty(m_strBrowser) ^ TextUtils.isEmpty(_aTab.getBrowser());
                }
            }

            // In this last step, two non-empty icons are compared alone. Otherwise a change is
            // also reported when exactly one side lacks hint text or headline. Example: with both
            // icons null, hint text "a" against null gives true, but hint texts "a" and "b" give
            // false.
            if (!bHasChanged) {
                if (!TextUtils.isEmpty(m_strIcon) && !TextUtils.isEmpty(_aTab.getIcon())) {
                    bHasChanged = !m_strIcon.equals(_aTab.getIcon());
                } else if (TextUtils.isEmpty(m_strIcon) ^ TextUtils.isEmpty(_aTab.getIcon())
                        || TextUtils.isEmpty(m_strHintText) ^ TextUtils.isEmpty(_aTab.getHintText())
                        || TextUtils.isEmpty(m_strHeadline) ^ TextUtils.isEmpty(_aTab.getHeadline())) {
                    bHasChanged = true;
                } else {
                    bHasChanged = false;
                }
            }
        }

        return bHasChanged;
    }

    /**
     * Orders ascending by sort id through subtraction: sort ids 3 and 5 give -2, so 3 comes first.
     * Equal sort ids compare as 0.
     */
    @Override
    public int compareTo(Tab another) {
        return getSortId() - another.getSortId();
    }

    public String getBrowser() {
        return m_strBrowser;
    }

    public void setBrowser(String _browser) {
        m_strBrowser = _browser;
    }

    public String getIcon() {
        return m_strIcon;
    }

    public void setUrlLoaded(boolean _bUrlLoaded) {
        m_bUrlLoaded = _bUrlLoaded;
    }

    public boolean isUrlLoaded() {
        return m_bUrlLoaded;
    }

    public boolean isSubTapp() {
        return m_isSubTapp;
    }

    public void setIsSubTapp(boolean _value) {
        m_isSubTapp = _value;
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the fields in the order Tab(Parcel) reads them, so adding or moving a field needs the
     * same change on both sides. Children, UAC ids, section type, suffix, sub tapp, RSS settings,
     * intro text, tapp image, headline, custom URL, data type and several flags are not written,
     * so an unparcelled tab has their defaults.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(m_strName);
        dest.writeByte((byte) (m_bDisplay ? 1 : 0));
        dest.writeLong(m_lTimestamp);
        dest.writeInt(m_iSortId);
        dest.writeString(m_strText);
        dest.writeString(m_strUrl);
        dest.writeByte((byte) (m_bUrlLoaded ? 1 : 0));
        dest.writeString(m_strBrowser);
        dest.writeString(m_strIcon);
        dest.writeInt(m_type);
        dest.writeString(m_strHintText);
        dest.writeByte((byte) (m_bIsSelected ? 1 : 0));
        dest.writeInt(m_iTappID);
        dest.writeByte((byte) (m_isPostURLLoad ? 1 : 0));
        dest.writeByte((byte) (m_isSendAuthenticationHeader ? 1 : 0));
        dest.writeByte((byte) (m_loadOnFristShow ? 1 : 0));
        dest.writeByte((byte) (m_injectHeader ? 1 : 0));
        dest.writeByte((byte) (m_isExclusiveTapp ? 1 : 0));
        dest.writeByte((byte) (m_isSubTapp ? 1 : 0));
        dest.writeByte((byte) (m_resourceCaching ? 1 : 0));
        dest.writeParcelable(m_layoutOptions, flags);
    }

    /**
     * Required by the Parcelable contract; createFromParcel delegates to the Parcel constructor.
     */
    public static final Creator<Tab> CREATOR = new Creator<Tab>() {
        @Override
        public Tab createFromParcel(Parcel in) {
            return new Tab(in);
        }

        @Override
        public Tab[] newArray(int size) {
            return new Tab[size];
        }
    };

    public int getType() {
        return m_type;
    }

    public void setType(int _iTappTypeID) {
        m_type = _iTappTypeID;
    }

    public String getHintText() {
        return m_strHintText;
    }

    public void setHintText(String _strHintText) {
        m_strHintText = _strHintText;
    }

    public boolean getShowRSSDate() {
        return m_bShowRSSDate;
    }

    public void setShowRSSDate(boolean _value) {
        m_bShowRSSDate = _value;
    }

    public void setIntroText(String _value) {
        m_strIntroText = _value;
    }

    public String getIntroText() {
        return m_strIntroText;
    }

    public void setTappImage(String _value) {
        m_strTappImage = _value;
    }

    public String getTappImage() {
        return m_strTappImage;
    }

    public void setHeadline(String _value) {
        m_strHeadline = _value;
    }

    public String getHeadline() {
        return m_strHeadline;
    }

    public void setTappID(int _tappID) {
        m_iTappID = _tappID;
    }

    public int getTappID() {
        return m_iTappID;
    }

    public void setUACIDs(ArrayList<Integer> _uacIDs) {
        m_UACIDs = _uacIDs;
    }

    public ArrayList<Integer> getUACIDs() {
        return m_UACIDs;
    }

    public void setDataType(Globals.eDataTypes _type) {
        m_dataType = _type;
    }

    public Globals.eDataTypes getDataType() {
        return m_dataType;
    }

    public void setShowOnlyAdminMode(boolean _onlyAdmin) {
        m_showOnlyAdminMode = _onlyAdmin;
    }

    public boolean isShowOnlyAdminMode() {
        return m_showOnlyAdminMode;
    }

    public void setLoadOnFirstShow(boolean _loadOnFirstShow) {
        m_loadOnFristShow = _loadOnFirstShow;
    }

    public boolean loadOnFirstShow() {
        return m_loadOnFristShow;
    }

    public void setLoadPostURL(boolean _value) {
        m_isPostURLLoad = _value;
    }

    public boolean isLoadPostURL() {
        return m_isPostURLLoad;
    }

    public void setSendAuthenticationHeader(boolean _value) {
        m_isSendAuthenticationHeader = _value;
    }

    public boolean isSendAuthenticationHeader() {
        return m_isSendAuthenticationHeader;
    }

    public void setInjectHeader(boolean _injectHeader) {
        m_injectHeader = _injectHeader;
    }

    public boolean isInjectHeader() {
        return m_injectHeader;
    }

    public boolean requiresLogin() {
        return m_requiresLogin;
    }

    public void setRequiresLogin(boolean requiresLogin) {
        this.m_requiresLogin = requiresLogin;
    }

    public boolean isResourceCaching() {
        return m_resourceCaching;
    }

    public void setResourceCaching(boolean enabled) {
        this.m_resourceCaching = enabled;
    }

    public SubTapp getSubTapp() {
        return m_subTapp;
    }

    public void setSubTapp(SubTapp subTapp) {
        this.m_subTapp = subTapp;
    }

    public void setHideTitleImage(boolean hide) {
        m_hideTitleImage = hide;
    }

    public boolean isHideTitleImage() {
        return m_hideTitleImage;
    }

    /**
     * Returns the stored list itself, which is null unless children were set or converted from
     * nested tapps; changes to it change this tab.
     */
    public ArrayList<Tab> getChilds() {
        return m_children;
    }

    public void setChilds(ArrayList<Tab> children) {
        this.m_children = children;
    }

    public boolean isInitiallyOpened() {
        return m_initiallyOpened;
    }

    public boolean isHideFromMenu() {
        return m_hideFromMenu;
    }

    public void setCustomURL(String customURL) {
        this.m_customUrl = customURL;
    }

    public String getCustomUrl() {
        return m_customUrl;
    }

    /**
     * When no options are stored, builds a new TappLayoutOptions from the exclusive flag on every
     * call without keeping it, so edits to that returned object are lost.
     */
    public TappLayoutOptions getLayoutOptions() {
        return m_layoutOptions == null ? new TappLayoutOptions(m_isExclusiveTapp) : m_layoutOptions;
    }

    /**
     * Affects getLayoutOptions only while no options object is stored.
     */
    public void setExclusiveTapp(boolean exclusiveTapp) {
        this.m_isExclusiveTapp = exclusiveTapp;
    }

    /**
     * True only for a general-section tab, not limited to admin mode, whose UAC list holds exactly
     * the id 1. Example: [1] with the GENERAL ordinal and admin-only off gives true, while [1, 2]
     * or a null list gives false.
     */
    public boolean isOnlyInAdminUAC() {
        boolean retval = false;
        if (m_UACIDs != null
                && m_UACIDs.size() == 1
                && m_SectionType == Tapp.SECTION_TYPE.GENERAL.ordinal()
                && !m_showOnlyAdminMode
                && m_UACIDs.get(0) == 1) {
            retval = true;
        }
        return retval;
    }

    /**
     * Compared against Tapp.SECTION_TYPE ordinals, here and in TabGroup; defaults to 0.
     */
    public int getSectionType() {
        return m_SectionType;
    }

    public void setSectionType(int sectionType) {
        this.m_SectionType = sectionType;
    }

    /**
     * Only the Tapp constructor sets this; every other way of building a tab leaves it null.
     */
    public Suffix getSuffix() {
        return m_suffix;
    }
}
