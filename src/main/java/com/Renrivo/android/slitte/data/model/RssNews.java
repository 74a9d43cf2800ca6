/*
 * Holds one RSS news entry (id, creation timestamp, name, caption, message, link, images and image
 * position) and moves it between Android components as a Parcelable. writeToParcel and the Parcel
 * constructor must write and read the fields in the same order, and only those fields survive; the
 * animation flag, the cached formatted time and the placeholder flag come back at their defaults.
 * Entries sort newest first by creation timestamp, and setAllValues refreshes an existing entry's
 * content in place while keeping its id and timestamp.
 */
package com.Renrivo.android.slitte.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.Renrivo.android.helpers.StaticMethods;

import java.util.ArrayList;

// Datenklasse um RSS messages abspeichern zu können

public class RssNews implements Parcelable, Comparable<RssNews> {
    /**
     * Used by Android to rebuild entries from a Parcel through the protected constructor, and to
     * create typed arrays.
     */
    public static final Parcelable.Creator<RssNews> CREATOR = new Parcelable.Creator<RssNews>() {
        @Override
        public RssNews createFromParcel(Parcel in) {
            return new RssNews(in);
        }

        @Override
        public RssNews[] newArray(int size) {
            return new RssNews[size];
        }
    };

    public static final int TYPE = 50;

    private long m_lId = 0;
    private long m_lCreationTimestamp = 0;
    private String m_strName = null;
    private String m_strCaption = null;
    private String m_strMessage = null;
    private String m_strUrl = null;

    private ArrayList<NewsImage> m_alImageUrls = null;

    /**
     * Stores the ordinal of eImagePosition, so NONE is 4; reordering the enum constants would
     * change the meaning of values already stored or parceled.
     */
    private int m_iImagePosition = eImagePosition.NONE.ordinal();

    private boolean m_bHasAnimated = false;

    private String m_strFormatedTime = null;

    private boolean m_isPlaceHolder = false;

    public enum eImagePosition {
        TOP, BOTTOM, LEFT, RIGHT, NONE
    }

    public RssNews() {
    }

    protected RssNews(Parcel in) {
        this.m_lId = in.readLong();
        this.m_lCreationTimestamp = in.readLong();
        this.m_strName = in.readString();
        this.m_strCaption = in.readString();
        this.m_strMessage = in.readString();
        this.m_strUrl = in.readString();
        this.m_iImagePosition = in.readInt();
        // A fresh list is always filled here, so a null image list on the writing side arrives as
        // an empty list.
        this.m_alImageUrls = new ArrayList<NewsImage>();
        in.readList(m_alImageUrls, null);
    }

    public boolean equalBaseInfos(RssNews _news) {
        if (_news == this) {
            return true;
        }
        // Caption, image position and animation state are ignored. This entry's own fields are
        // dereferenced, so a null name, message, image list or URL here throws
        // NullPointerException; since NewsImage does not override equals, image lists match only
        // when they hold the same image objects.
        return this.m_lId == _news.getId()
                && this.m_lCreationTimestamp == _news.getCreationTimestamp()
                && this.m_strName.equals(_news.getName())
                && this.m_strMessage.equals(_news.getMessage())
                && this.m_alImageUrls.equals(_news.getImageUrls())
                && this.m_strUrl.equals(_news.getUrl());
    }

    public long getId() {
        return m_lId;
    }

    public void setId(long _id) {
        this.m_lId = _id;
    }

    public long getCreationTimestamp() {
        return m_lCreationTimestamp;
    }

    public void setCreationTimeStamp(long _timestamp) {
        this.m_lCreationTimestamp = _timestamp;
    }

    public String getName() {
        return m_strName;
    }

    public void setName(String _name) {
        this.m_strName = _name;
    }

    public String getCaption() {
        return m_strCaption;
    }

    public void setCaption(String _caption) {
        this.m_strCaption = _caption;
    }

    public String getMessage() {
        return m_strMessage;
    }

    public void setUrl(String _strUrl) {
        this.m_strUrl = _strUrl;
    }

    public String getUrl() {
        return m_strUrl;
    }

    public ArrayList<NewsImage> getImageUrls() {
        return m_alImageUrls;
    }

    public void setAllImageUrls(ArrayList<NewsImage> _alAllUrls) {
        // Keeps the caller's list itself, so later changes to that list show up in this entry.
        this.m_alImageUrls = _alAllUrls;
    }

    public int getImagePosition() {
        return m_iImagePosition;
    }

    public void setImagePosition(int _iImagePosition) {
        this.m_iImagePosition = _iImagePosition;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.m_lId);
        dest.writeLong(this.m_lCreationTimestamp);
        dest.writeString(this.m_strName);
        dest.writeString(this.m_strCaption);
        dest.writeString(this.m_strMessage);
        dest.writeString(this.m_strUrl);
        dest.writeInt(this.m_iImagePosition);
        dest.writeList(this.m_alImageUrls);
    }

    @Override
    public int compareTo(RssNews _another) {
        // Larger timestamps come first: comparing 200 with 100 gives -1, so sorting puts the newer
        // entry ahead.
        if (this.m_lCreationTimestamp > _another.getCreationTimestamp()) {
            return -1;
        } else if (this.m_lCreationTimestamp < _another.getCreationTimestamp()) {
            return 1;
        }
        return 0;
    }

    public boolean isHasAnimated() {
        return m_bHasAnimated;
    }

    public void setHasAnimated(boolean _bHasAnimated) {
        this.m_bHasAnimated = _bHasAnimated;
    }

    public void setMessages(String _strMessage) {
        m_strMessage = _strMessage;
    }

    public String getFormatedTime() {
        // Computed once and cached; a later setCreationTimeStamp does not refresh it, only
        // setAllValues rebuilds it.
        if (m_strFormatedTime == null) {
            m_strFormatedTime = prepareFormatedTime(this);
        }
        return m_strFormatedTime;
    }

    private String prepareFormatedTime(RssNews _news) {
        return StaticMethods.getNewsDateTime(_news.getCreationTimestamp());
    }

    public void setAllValues(RssNews _newNews) {
        // Copies content but not the id or creation timestamp, and shares the other entry's image
        // list instead of copying it.
        this.m_strName = _newNews.getName();
        this.m_strCaption = _newNews.getCaption();
        this.m_strMessage = _newNews.getMessage();
        this.m_strUrl = _newNews.getUrl();
        this.m_alImageUrls = _newNews.getImageUrls();
        this.m_iImagePosition = _newNews.getImagePosition();
        this.m_bHasAnimated = _newNews.isHasAnimated();
        // The formatted time is rebuilt from this entry's own timestamp.
        this.m_strFormatedTime = prepareFormatedTime(this);
    }

    public boolean isPlaceholder() {
        return m_isPlaceHolder;
    }
}
