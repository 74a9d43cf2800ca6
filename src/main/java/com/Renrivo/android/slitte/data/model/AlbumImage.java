/*
 * Builds an album image from the current row of a database cursor, and deletes an image's stored
 * files. The constructor looks up columns by name, so it accepts any projection, and a column
 * missing from the cursor leaves its field at the default. deleteImages is static and works
 * without an instance. It reduces the source and thumbnail paths to file names and deletes the
 * matching files from album-image storage.
 */
package com.Renrivo.android.slitte.data.model;

import android.database.Cursor;
import android.text.TextUtils;

import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.FileManager;

public class AlbumImage
{
    private long   m_lId        = 0;
    private String m_strName    = null;
    private long   m_lAlbumId   = 0;
    private long   m_lTimestamp = 0;
    private int    m_iPosition  = 0;
    private String m_strSource  = null;
    private int    m_iWidth     = 0;
    private int    m_iHeight    = 0;
    private String m_strThumbnail = null;
    /**
     * Never read from the cursor, so isDeleted returns false for every instance built by the
     * constructor.
     */
    private boolean    m_bDeleted    = false;

    public AlbumImage(Cursor _cursor)
    {
        // getColumnIndex returns -1 for an absent column, and each lookup is guarded. A projection
        // of only _id and name still builds an image, with albumid, timestamp, position, width and
        // height at 0 and the strings null. The cursor must already be positioned on a row.
        int iCursorColumnIndex = _cursor.getColumnIndex("_id");
        if (iCursorColumnIndex != -1)
        {
            this.m_lId = _cursor.getLong(iCursorColumnIndex);   
        }

        iCursorColumnIndex = _cursor.getColumnIndex("name");
        if (iCursorColumnIndex != -1)
        {
            this.m_strName = _cursor.getString(iCursorColumnIndex);   
        }

        iCursorColumnIndex = _cursor.getColumnIndex("albumid");
        if (iCursorColumnIndex != -1)
        {
            this.m_lAlbumId = _cursor.getLong(iCursorColumnIndex);   
        }

        iCursorColumnIndex = _cursor.getColumnIndex("timestamp");
        if (iCursorColumnIndex != -1)
        {
            this.m_lTimestamp = _cursor.getLong(iCursorColumnIndex);   
        }

        iCursorColumnIndex = _cursor.getColumnIndex("position");
        if (iCursorColumnIndex != -1)
        {
            this.m_iPosition = _cursor.getInt(iCursorColumnIndex);   
        }
        
        
        iCursorColumnIndex = _cursor.getColumnIndex("source");
        if (iCursorColumnIndex != -1)
        {
            this.m_strSource = _cursor.getString(iCursorColumnIndex);   
        }
        
        iCursorColumnIndex = _cursor.getColumnIndex("width");
        if (iCursorColumnIndex != -1)
        {
            this.m_iWidth = _cursor.getInt(iCursorColumnIndex);   
        }
        
        iCursorColumnIndex = _cursor.getColumnIndex("height");
        if (iCursorColumnIndex != -1)
        {
            this.m_iHeight = _cursor.getInt(iCursorColumnIndex);   
        }
        
        iCursorColumnIndex = _cursor.getColumnIndex("thumbnail");
        if (iCursorColumnIndex != -1)
        {
            this.m_strThumbnail = _cursor.getString(iCursorColumnIndex);   
        }
    }

    public long getId()
    {
        return m_lId;
    }

    public String getName()
    {
        return m_strName;
    }

    public long getAlbumId()
    {
        return m_lAlbumId;
    }

    public long getTimestamp()
    {
        return m_lTimestamp;
    }

    public int getPosition()
    {
        return m_iPosition;
    }

    public String getSource()
    {
        return m_strSource;
    }
    
    public int getWidth()
    {
        return m_iWidth;
    }

    public int getHeight()
    {
        return m_iHeight;
    }
    
    public String getThumbnail()
    {
        return m_strThumbnail;
    }
    
    public boolean isDeleted()
    {
       return this.m_bDeleted;
    }
    
    /**
     * Null or empty paths are skipped. From any other path only the part after the last slash is
     * kept: "albums/12/photo.jpg" gives "photo.jpg". A trailing slash is ignored because split
     * drops trailing empty strings, so "a/b/" gives "b".
     */
    public static void deleteImages(String _strSource, String _strThumbnail)

    {
        String [] straSplits = null;
        
        if (!TextUtils.isEmpty(_strSource))
        {
            straSplits = _strSource.split( "/" );
            if (straSplits != null)
            {
                FileManager.deleteFile(FileManager.getImagePath(SlitteApp.getAppContext(), FileManager.eImageTypes.AlbumImage , straSplits[straSplits.length - 1]));
            }
        }
        
        if (!TextUtils.isEmpty(_strThumbnail))
        {
            straSplits = _strThumbnail.split( "/" );
            if (straSplits != null)
            {
                // The thumbnail name is resolved with the same AlbumImage image type as the
                // source, so both files are looked up in the same storage.
                FileManager.deleteFile(FileManager.getImagePath(SlitteApp.getAppContext(), FileManager.eImageTypes.AlbumImage , straSplits[straSplits.length - 1]));
            }
        }
    }
}
