/*
 * Keeps a per-app cache of AppCacheValue entries and persists it as JSON under PREF_APP_CACHE,
 * reloading it when the singleton is created. getValue finds an entry by key, type and tapp ID.
 * PRIVATE entries need an exact ID match, PROTECTED entries also match their linked IDs, and
 * PUBLIC entries match any ID. setValue replaces or deletes the matching entry and saves the list.
 * checkCache prunes, on a background thread, entries whose IDs are not among TabManager's current
 * tapp IDs. getValue, setValue and the prune all lock the manager.
 */
package com.Renrivo.android.slitte.manager;

import android.os.AsyncTask;

import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.model.AppCacheValue;
import com.Renrivo.android.slitte.utils.Preferences;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class AppCacheManager {

	public static final String PREF_APP_CACHE = "PREF_APP_CACHE";

	public enum AppCacheType
	{
		/**
		 * Gson writes and reads each constant as the given string, so the stored JSON holds "0",
		 * "1" or "2" rather than the constant names.
		 */
		@SerializedName("0")
		PUBLIC, 
		@SerializedName("1")
		PROTECTED, 
		@SerializedName("2")
		PRIVATE
	}

	
	private static AppCacheManager INSTANCE = null;
	
	private Gson m_gson = new Gson();
	
	private ArrayList<AppCacheValue> m_appCache;
	private Type m_cacheType;
	
	private AppCacheManager()
	{
		String strAppCache = Preferences.getPreference(SlitteApp.getAppContext(), PREF_APP_CACHE, null);
		m_appCache = new ArrayList<AppCacheValue>();
		// The TypeToken keeps the generic element type, so Gson rebuilds AppCacheValue objects
		// instead of plain maps.
		m_cacheType = new TypeToken<ArrayList<AppCacheValue>>() {}.getType();
		
		if(strAppCache != null)
		{
			m_appCache = m_gson.fromJson(strAppCache, m_cacheType);
		}
		
	}
	
	public static AppCacheManager getINSTANCE()
	{
		if(INSTANCE == null)
			INSTANCE = new AppCacheManager();
		
		return INSTANCE;
	}

	/**
	 * The next getINSTANCE builds a new manager, which reloads the list from preferences.
	 */
	public void clearInstance()
	{
		INSTANCE = null;
	}

	
	public synchronized AppCacheValue getValue(String _key, int _tappID, AppCacheType _type)
	{
		AppCacheValue retval = null;
		
		if(_key != null && _type != null)
		{
			// The loop does not stop at a match, so if several entries match, the last one in the
			// list is returned.
			for(int i=0; i<m_appCache.size(); i++)
			{
				if(m_appCache.get(i).getKey().equals(_key) && m_appCache.get(i).getType() == _type)
				{
					switch(m_appCache.get(i).getType())
					{
						case PRIVATE:
							if(m_appCache.get(i).getTappID() == _tappID)
							{
								retval = m_appCache.get(i);
							}
							break;
						// Example: an entry with tapp ID 5 and linked IDs [7, 9] is returned for a
						// request with ID 5, 7 or 9.
						case PROTECTED:
							if(m_appCache.get(i).getTappID() == _tappID)
							{
								retval = m_appCache.get(i);
							}
							else//check if a linked app has the value
							{
								if(m_appCache.get(i).getTappIDs() != null)
								{
									for(int y=0; y<m_appCache.get(i).getTappIDs().size(); y++)
									{
										if(m_appCache.get(i).getTappIDs().get(y) == _tappID)
										{
											retval = m_appCache.get(i);
											break;
										}
									}
								}
							}
							break;
						// PUBLIC entries are returned whatever tapp ID is asked for.
						default:
							retval = m_appCache.get(i);
							break;
					}
					
					
				}
			}
		}
		return retval;
	}
	
	public synchronized void setValue(AppCacheValue _value)
	{
		if(_value != null)
		{
			AppCacheValue cachedValue = getValue(_value.getKey(), _value.getTappID(), _value.getType());
			if(cachedValue != null)
			{
				m_appCache.remove(cachedValue);
			}
		
			// A value whose object is null only removes the old entry, so it works as a delete.
			if(_value.getObject() != null)
			{
				// Example: an entry owned by ID 5 and linked to 7, set again with ID 7, is stored
				// back under owner ID 5.
				if(cachedValue != null && _value.getTappID() != cachedValue.getTappID())
				{
					_value.setTappID(cachedValue.getTappID());
				}
				
				m_appCache.add(_value);
			}
			
			saveAppCache();
		}
	}

	
	public void checkCache()
	{
		new CheckAppCacheTask().execute();
	}
	
	
	private class CheckAppCacheTask extends AsyncTask<Void, Void, Void>
	{

		@Override
		protected Void doInBackground(Void... arg) {
		
			// This runs on a background thread and holds the manager's lock while it changes the
			// shared list, as getValue and setValue do.
			synchronized(AppCacheManager.this) {
			if(m_appCache != null && m_appCache.size() > 0)
			{
				ArrayList<Integer> tappIDs = TabManager.getINSTANCE().getTappIds();
				
				if(tappIDs != null)
				{
					// Removals are collected first and applied after the loop, so removing entries
					// does not shift the indices being walked.
					ArrayList<AppCacheValue> removedObject = null;
					boolean found = false;
			
					for(int i=0; i<m_appCache.size(); i++)
					{
						found = false;
						
						for(int y=0; y<tappIDs.size(); y++)
						{
							if(m_appCache.get(i).getTappID() == tappIDs.get(y))
							{
								found = true;
								break;
							}
							
							// A PROTECTED entry also stays if any of its linked IDs is among the
							// current tapp IDs.
							if(m_appCache.get(i).getType() == AppCacheType.PROTECTED && m_appCache.get(i).getTappIDs() != null)
							{
								for(int j=0; j<m_appCache.get(i).getTappIDs().size(); j++)
								{
									if(tappIDs.get(y).equals(m_appCache.get(i).getTappIDs().get(j)))
									{
										found = true;
										break;
									}
								}
							}
						}
						
						if(found == false)
						{
							if(removedObject == null)
							{
								removedObject = new ArrayList<AppCacheValue>();
							}
							
							removedObject.add(m_appCache.get(i));
						}
					}
					
					
					if(removedObject != null)
					{
						for(int i=0; i<removedObject.size(); i++)
						{
							m_appCache.remove(removedObject.get(i));
						}
						
						saveAppCache();
					}
				}
			}
			}
			return null;
		}
		
	}
	
	
	private void saveAppCache()
	{
		Preferences.setPreference(SlitteApp.getAppContext(), PREF_APP_CACHE, m_gson.toJson(m_appCache));
	}
	
	
	
}
