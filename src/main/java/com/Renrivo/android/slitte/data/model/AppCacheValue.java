/*
 * Bundles one cache entry: its key, an owning tapp id, a list of further tapp ids, the cache
 * visibility type and the cached payload object.
 */
package com.Renrivo.android.slitte.data.model;

import com.Renrivo.android.slitte.manager.AppCacheManager;

import java.util.ArrayList;

public class AppCacheValue
{
	private String     key     = null;
	private int        tappID  = 0;
	/**
	 * Defaults to PUBLIC, which the no-argument constructor keeps.
	 */
	private AppCacheManager.AppCacheType type   = AppCacheManager.AppCacheType.PUBLIC;
    private ArrayList<Integer> tappIDs = null;
	private Object     object  = null;

	public AppCacheValue()
	{
	}

	/**
	 * Stores the list and the payload as given. After construction only the tapp id can change,
	 * through setTappID.
	 */
	public AppCacheValue(String _key, int _tappID, AppCacheManager.AppCacheType _type, ArrayList<Integer> _tappIDs, Object _object)
	{
	    this.key = _key;
	    this.tappID = _tappID;
	    this.type = _type;
	    this.tappIDs = _tappIDs;
	    this.object = _object;
    }

    public String getKey()
    {
        return this.key;
    }

    public int getTappID()
    {
        return this.tappID;
    }

    public void setTappID(int _tappID)
    {
        this.tappID = _tappID;
    }

    public AppCacheManager.AppCacheType getType()
    {
        return this.type;
    }
    
    public ArrayList<Integer> getTappIDs()
    {
        return this.tappIDs;
    }

    public Object getObject()
    {
        return this.object;
    }

}
