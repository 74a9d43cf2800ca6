/*
 * Keeps the list of ID areas with their content, persists it as JSON in preferences and updates
 * the app icon badge from it. The singleton restores the list on creation. The area response
 * rebuilds the list, and the two content responses fill or clear each area's content. Each save
 * writes the JSON, stores the related timestamp where the response type has one, and posts
 * OnChaynsIDAreaUpdateEvent.
 */
package com.Renrivo.android.slitte.manager;

import com.Renrivo.android.chayns.api.models.response.ChaynsIDContentByIDResponse;
import com.Renrivo.android.chayns.api.models.response.ChaynsIDContentResponse;
import com.Renrivo.android.chayns.api.models.response.ChaynsIDResponse;
import com.Renrivo.android.helpers.BadgeUtils;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.model.ChaynsIDAreaData;
import com.Renrivo.android.slitte.network.events.OnChaynsIDAreaUpdateEvent;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class UserManager {

	private static UserManager INSTANCE;
	/**
	 * Null until loaded or first saved; the content methods ignore their responses while it is
	 * null.
	 */
	ArrayList<ChaynsIDAreaData> chaynsIDAreaDatas;
	private UserManager(){
		loadChaynsIDData();
	}
	public static UserManager getINSTANCE() {
	    if (INSTANCE == null) {
	    	INSTANCE = new UserManager();
        }
        return INSTANCE;
    }
	
	public int getChaynsIDAreaTimestamp(){
		return Preferences.getPreference(SlitteApp.getAppContext(), "PREF_CHAYNSID_AREA_TIMESTAMP", 0);
	}
	
	/**
	 * Replaces the list in response order. An area whose id already existed keeps its old content,
	 * new ones start with none, and areas missing from the response are dropped. Example: old ids
	 * 1 and 2 with content plus a response with ids 2 and 3 give 2 (old content) and 3 (empty).
	 */
	public synchronized void saveChaynsIDAreaResponse(ChaynsIDResponse response){
		if(response != null && response.getData() != null){
			ArrayList<ChaynsIDAreaData> data = new ArrayList<ChaynsIDAreaData>();
			for(int i=0;i<response.getData().size();i++){
				ChaynsIDAreaData chaynsIDAreaData = new ChaynsIDAreaData(response.getData().get(i));
				if(chaynsIDAreaDatas != null){
					// check if existing
					for(int y=0;y<chaynsIDAreaDatas.size();y++){
						// copy old data
						if(chaynsIDAreaData.getId() == chaynsIDAreaDatas.get(y).getId()){
							chaynsIDAreaData.setData(chaynsIDAreaDatas.get(y).getData());
							break;
						}
					}
				}
				data.add(chaynsIDAreaData);
			}
			chaynsIDAreaDatas = data;
			saveChaynsIDData();
			Preferences.setPreference(SlitteApp.getAppContext(), "PREF_CHAYNSID_AREA_TIMESTAMP", response.getTimestamp());
			EventBus.getInstance().post(new OnChaynsIDAreaUpdateEvent());
		}
	}
	
	public ArrayList<ChaynsIDAreaData> getChaynsIDAreaDatas(){
		ArrayList<ChaynsIDAreaData> retval = null;
		// Returns null when there are no areas, but an empty list when areas exist and none has
		// visible content; only areas whose content is marked visible are included.
		if(chaynsIDAreaDatas != null && chaynsIDAreaDatas.size() != 0){
			retval = new ArrayList<ChaynsIDAreaData>();
			for(int i=0;i<chaynsIDAreaDatas.size();i++){
				if(chaynsIDAreaDatas.get(i).getData() != null && chaynsIDAreaDatas.get(i).getData().isVisible())
					retval.add(chaynsIDAreaDatas.get(i));
			}
		}
		return retval;
	}
	
	public int getChaynsIDContentTimestamp(){
		return Preferences.getPreference(SlitteApp.getAppContext(), "PREF_CHAYNSID_AREA_CONTENT_TIMESTAMP", 0);
	}
	
	/**
	 * Updates only the area whose id matches the single content, leaves the others alone and
	 * stores no content timestamp. The badge is recalculated even when nothing was saved.
	 */
	public synchronized void saveChaynsIDContentResponse(ChaynsIDContentByIDResponse response){
		if(response != null && response.getData() != null && chaynsIDAreaDatas != null){
			for(int i=0;i<chaynsIDAreaDatas.size();i++){
				if(chaynsIDAreaDatas.get(i).getId() == response.getData().getId()){
					chaynsIDAreaDatas.get(i).setData(response.getData());
					break;
				}
			}
			saveChaynsIDData();
			EventBus.getInstance().post(new OnChaynsIDAreaUpdateEvent());
		}
		setIconBadge();
	}
	
	public synchronized void saveChaynsIDContentResponse(ChaynsIDContentResponse response){
		if(response != null && response.getData() != null && chaynsIDAreaDatas != null){
			for(int i=0;i<chaynsIDAreaDatas.size();i++){
				boolean found = false;
				for(int y=0;y<response.getData().size();y++){
					if(chaynsIDAreaDatas.get(i).getId() == response.getData().get(y).getId()){
						chaynsIDAreaDatas.get(i).setData(response.getData().get(y));
						found = true;
						break;
					}
				}
				// Areas not named in the full content response lose their content, which hides
				// them from getChaynsIDAreaDatas and drops them from the badge count.
				if(!found){
					chaynsIDAreaDatas.get(i).setData(null);   
				}
			}
			saveChaynsIDData();
			Preferences.setPreference(SlitteApp.getAppContext(), "PREF_CHAYNSID_AREA_CONTENT_TIMESTAMP", response.getTimestamp());
			EventBus.getInstance().post(new OnChaynsIDAreaUpdateEvent());
		}
		setIconBadge();
	}
	
	private void saveChaynsIDData(){
		Preferences.setPreference(SlitteApp.getAppContext(), "PREF_CHAYNSID_DATA", new Gson().toJson(chaynsIDAreaDatas));
	}
	
	private void loadChaynsIDData(){
		String strData = Preferences.getPreference(SlitteApp.getAppContext(), "PREF_CHAYNSID_DATA", null);
		if(strData != null){
			chaynsIDAreaDatas = new Gson().fromJson(strData, new TypeToken<ArrayList<ChaynsIDAreaData>>(){}.getType());
		}
	}
	
	private void setIconBadge(){
		int value = getBadgeCount();
		if(value>0){
			BadgeUtils.setBadge(SlitteApp.getAppContext(), value);
		}
		else{
			BadgeUtils.clearBadge(SlitteApp.getAppContext());
		}
	}
	
	/**
	 * Sums each area's content text read as an integer, and text that does not parse counts as 0.
	 * Example: texts "2", "new" and "3" give 5.
	 */
	public int getBadgeCount(){
		int retval = 0;
		if(chaynsIDAreaDatas != null && chaynsIDAreaDatas.size()>0){
			for(int i=0;i<chaynsIDAreaDatas.size();i++){
				if(chaynsIDAreaDatas.get(i) != null && chaynsIDAreaDatas.get(i).getData() != null){
					String text = chaynsIDAreaDatas.get(i).getData().getText();
					int tempValue = 0;
					try{
						tempValue = Integer.parseInt(text);
					}
					catch(Exception ex){
						ex.printStackTrace();
					}
					retval += tempValue;
				}
			}
		}
		return retval;
	}
}
