/*
 * Holds one photo album's metadata and, optionally, its image list, and carries the album across
 * Android parcels. writeToParcel and the Parcel constructor move nine fields in one fixed order,
 * so the two must always change together. The image list, updated time, creation timestamp and
 * animation flag are not parceled, so they come back at their defaults. AlbumComperator orders
 * albums newest first by created or updated time. compareTo ranks an album against a single image.
 * setAllValues copies another album's state into this one.
 */
package com.Renrivo.android.slitte.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.Renrivo.android.helpers.Logger;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * A class for photo album related Info.
 */
public class Album implements Parcelable, Comparable<AlbumImage>
{

    /**
     * Chooses the timestamp AlbumComperator reads: UPDATED_TIME reads getUpdatedTime and
     * CREATED_TIME reads getCreatedTimestamp.
     */
    public enum eAlbumSortTypes
    {
        UPDATED_TIME, CREATED_TIME
    }

    /**
     * @brief CREATOR Creates Album objects from a parcel.
     */
    public static final Creator<Album>  CREATOR = new Creator<Album>()
                                                {
                                                    // Hands the parcel to the protected constructor,
                                                    // which reads the values in the order writeToParcel
                                                    // wrote them.
                                                    @Override
                                                    public Album createFromParcel(Parcel in)
                                                    {
                                                        return new Album(in);
                                                    }

                                                    @Override
                                                    public Album[] newArray(int size)
                                                    {
                                                        return new Album[size];
                                                    }
                                                };

    /**
     * @brief CreationTimestamp
     */
    private long                        m_lCreationTimestamp    = 0;

    /**
     * @brief Id
     */

    private long                        m_lId                   = 0;

    /**
     * @brief Name
     */
    private String                      m_strName               = null;

    /**
     * @brief timestamp
     */

    private long                        m_lTimestamp            = 0;

    /**
     * @brief Images
     */
    private ArrayList<AlbumImage>       m_alImages              = null;

    /**
     * @brief Deleted
     */
    private boolean                     m_bDeleted              = false;

    /**
     * @brief CreatedTimestamp
     */
    private long                        m_lCreatedTimestamp     = 0;

    /**
     * @brief CoverPhotoId
     */
    private String                      m_strCoverPhotoId       = null;

    /**
     * @brief ImageCount
     */
    private int                         m_iImageCount           = 0;

    /**
     * @brief Thumbnail
     */
    private String                      m_strThumbnail          = null;

    /**
     * @brief UpdateTime
     */

    private long                        m_lUpdatedTime          = 0;

    /**
     * @brief Description
     */
    private String                      m_strDescription        = null;

    /**
     * @brief hasAnimated
     */
    private boolean                     m_isAnimated            = false;

    /**
     * A comparator sorting albums descending by creation or updated time.
     * 
     */
    public static class AlbumComperator implements Comparator<Album>
    {
        /**
         * Starts as UPDATED_TIME, but the only constructor always replaces it with its argument.
         */
        private eAlbumSortTypes eSortType = eAlbumSortTypes.UPDATED_TIME;

        public AlbumComperator (eAlbumSortTypes _eSortType)
        {
            Logger.enter();
            eSortType = _eSortType;
        }

        @Override
        public int compare(Album lhs, Album rhs)
        {
            // Both branches sort newest first. With updated times of 200 for lhs and 100 for rhs
            // the result is -1, so lhs comes first. Equal times fall through to 0, and a stable
            // sort such as Collections.sort then keeps their input order.
            switch (eSortType) {
                // This branch compares getCreatedTimestamp(), not getCreationTimestamp(); the two
                // are separate fields.
                case CREATED_TIME: {

                    if (lhs.getCreatedTimestamp() > rhs.getCreatedTimestamp())
                        return -1;
                    else if (lhs.getCreatedTimestamp() < rhs.getCreatedTimestamp())
                        return 1;
                    break;
                }
                case UPDATED_TIME: {

                    if (lhs.getUpdatedTime() > rhs.getUpdatedTime())
                        return -1;
                    else if (lhs.getUpdatedTime() < rhs.getUpdatedTime())
                        return 1;
                    break;
                }
            }

            // Reached when the chosen timestamps of the two albums are equal.
            return 0;

        }
    }

    /**
     * Leaves every field at its declared default: zero ids, timestamps and count, null strings and
     * image list, and both flags false.
     */
    public Album()
    {

    }

    /**
     * Sets only the four given fields and leaves the others at their defaults.
     */
    private Album(long _lId, String _strName, String _strDescription, String _strThumbnail)
    {
        Logger.enter();
        this.m_lId = _lId;
        this.m_strThumbnail = _strThumbnail;
        this.m_strName = _strName;
        this.m_strDescription = _strDescription;
    }

    /**
     * The resulting album has all timestamps at 0, an image count of 0 and a null image list, so
     * callers must not rely on getImages here.
     */
    public static Album getDummyAlbum(long _lId, String _strName, String _strDescription,
            String _strThumbnail)
    {
        Logger.enter();
        return new Album(_lId, _strName, _strDescription, _strThumbnail);
    }

    /**
     * Reads nine values in exactly the order writeToParcel writes them. Reading one out of place
     * would shift every later value into the wrong field.
     */
    protected Album(Parcel in)
    {
        m_lId = in.readLong();
        m_strName = in.readString();
        m_lTimestamp = in.readLong();
        // The flag travels as one byte, and any nonzero byte reads back as true.
        m_bDeleted = in.readByte() != 0;
        m_lCreatedTimestamp = in.readLong();
        m_strCoverPhotoId = in.readString();
        m_iImageCount = in.readInt();
        m_strThumbnail = in.readString();
        m_strDescription = in.readString();
    }

    /**
     * @return the m_lId
     */
    public long getId()
    {
        return m_lId;
    }

    /**
     * @param _id the m_lId to set
     */
    public void setId(long _id)
    {
        this.m_lId = _id;
    }

    /**
     * @return the m_strName
     */
    public String getName()
    {
        return m_strName;
    }

    /**
     * @param _name the m_strName to set
     */
    public void setName(String _name)
    {
        this.m_strName = _name;
    }

    /**
     * @return the m_lTimestamp
     */
    public long getTimestamp()
    {
        return m_lTimestamp;
    }

    /**
     * @param _timestamp the m_lTimestamp to set
     */
    public void setTimestamp(long _timestamp)
    {
        this.m_lTimestamp = _timestamp;
    }

    /**
     * @return the CreatedTimeStamp
     */
    public long getCreatedTimestamp()
    {
        return m_lCreatedTimestamp;
    }

    /**
     * @param _createdTimeStamp the m_Created TimeStamp to set
     */
    public void setCreatedTimestamp(long _createdTimeStamp)
    {
        this.m_lCreatedTimestamp = _createdTimeStamp;
    }

    /**
     * @return the CoverPhotoId
     */
    public String getCoverPhotoId()
    {
        return m_strCoverPhotoId;
    }

    /**
     * @param _coverPhotoId the m_strCoverPhotoId to set
     */
    public void setCoverPhotoId(String _coverPhotoId)
    {

        this.m_strCoverPhotoId = _coverPhotoId;
    }

    /**
     * @param _imageCount the m_iImageCount to set
     */

    public void setImagecount(int _imageCount)
    {
        this.m_iImageCount = _imageCount;
    }

    /**
     * @param _thumbnail the m_strThumbnail to set
     */

    public void setThumbnail(String _thumbnail)
    {
        this.m_strThumbnail = _thumbnail;
    }

    /**
     * @param _updatedTime the Updated Time to set
     */
    public void setUpdatedTime(long _updatedTime)
    {
        this.m_lUpdatedTime = _updatedTime;
    }

    public void setDescription(String _description)
    {
        this.m_strDescription = _description;
    }

    /**
     * @param _alImages the m_alImages to set
     */
    public void setImages(ArrayList<AlbumImage> _alImages)
    {
        this.m_alImages = _alImages;
    }

    /**
     * @return the m_alImages
     */
    public ArrayList<AlbumImage> getImages()
    {
        return m_alImages;
    }

    public boolean isDeleted()
    {

        return m_bDeleted;
    }

    /**
     * @return the ImageCount
     */
    public int getImageCount()
    {
        return m_iImageCount;
    }

    /**
     * @return the Thumbnail
     */

    public String getThumbnail()
    {
        return m_strThumbnail;
    }

    /**
     * @return the CreationTimeStamp
     */

    public long getCreationTimestamp()
    {
        return m_lCreationTimestamp;
    }

    /**
     * Copies every field except m_lId and m_isAnimated, so the receiving album keeps its own id
     * and animation state. The image list is assigned by reference, so both albums then share one
     * ArrayList and a change made through either one shows in both.
     */
    public void setAllValues(Album _album)
    {
        this.m_lCreationTimestamp = _album.getCreationTimestamp();
        this.m_strName = _album.getName();
        this.m_lTimestamp = _album.getTimestamp();
        this.m_alImages = _album.getImages();
        this.m_bDeleted = _album.isDeleted();
        this.m_lCreatedTimestamp = _album.getCreatedTimestamp();
        this.m_strCoverPhotoId = _album.getCoverPhotoId();
        this.m_iImageCount = _album.getImageCount();
        this.m_strThumbnail = _album.getThumbnail();
        this.m_lUpdatedTime = _album.getUpdatedTime();
        this.m_strDescription = _album.getDescription();
    }

    public void setHasAnimated(boolean _isAnimated)
    {
        this.m_isAnimated = _isAnimated;

    }

    public boolean isHasAnimated()
    {
        return this.m_isAnimated;
    }

    /**
     * Nothing needing special parcel handling, such as a file descriptor, is written, so the
     * bitmask is 0.
     */
    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * A field added here must also be read at the same position in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeLong(m_lId);
        dest.writeString(m_strName);
        dest.writeLong(m_lTimestamp);
        // Written as 1 or 0, matching the nonzero test used when reading.
        dest.writeByte((byte) (m_bDeleted ? 1 : 0));
        dest.writeLong(m_lCreatedTimestamp);
        dest.writeString(m_strCoverPhotoId);
        dest.writeInt(m_iImageCount);
        dest.writeString(m_strThumbnail);
        dest.writeString(m_strDescription);
    }

    /**
     * Compares this album's creation timestamp with the image's timestamp, larger first: a
     * creation time of 500 against an image time of 300 gives -1. Because the two sides are
     * different types, this gives no order among albums themselves.
     */
    @Override
    public int compareTo(AlbumImage _another)
    {
        Logger.enter();
        if (this.m_lCreationTimestamp > _another.getTimestamp()) {
            return -1;
        } else if (this.m_lCreationTimestamp < _another.getTimestamp()) {
            return 1;
        }
        return 0;
    }

    /**
     * @return the UpdatedTime
     */
    public long getUpdatedTime()
    {
        return m_lUpdatedTime;
    }

    /**
     * @return the Description
     */
    public String getDescription()
    {
        return m_strDescription;
    }

}
