/*
 * Gives web calls the beacons stored in the database. Current beacons come from DBBeaconManager
 * and past ones come from DBBeaconHistoryManager for one subNumber. Each non-null BeaconModel is
 * copied into the call-layer Beacon type through BeaconCallModel. Both list methods return null,
 * not an empty list, when the database gives null or no rows.
 */
package com.Renrivo.android.slitte.web.call;

import com.Renrivo.android.chayns.calls.data.Beacon;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.chayns.calls.factories.BeaconFactory;
import com.Renrivo.android.database.manager.DBBeaconHistoryManager;
import com.Renrivo.android.database.manager.DBBeaconManager;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.model.BeaconModel;
import com.Renrivo.android.slitte.utils.Preferences;

import java.util.ArrayList;

/**
 * beacon factory for chayns call
 */
public class ChaynsBeaconFactory implements BeaconFactory{

    @Override
    public boolean isBluetoothAvailable() {
        // Bluetooth counts as available only if the user preference is on (it defaults to true)
        // and the adapter is switched on.
        return Preferences.getPreference(SlitteApp.getAppContext(), "PREF_ENABLE_BLUETOOTH",true) && SlitteApp.isBluetoothOn();
    }

    @Override
    public boolean hasBeacons() {
        return DBBeaconManager.getInstance().hasBeacons();
    }

    @Override
    public void getBeaconHistory(int subNumber, Callback<ArrayList<Beacon>> callback) {
        ArrayList<BeaconModel> beacons = DBBeaconHistoryManager.getInstance().getBeacons(subNumber);
        // Stays null for a null or empty result, and null rows are skipped, so the list can be
        // shorter than the source.
        ArrayList<Beacon> beaconList = null;
        if(beacons != null && beacons.size()>0){
            beaconList = new ArrayList<>();
            for(int i=0;i<beacons.size();i++){
               if(beacons.get(i) != null) {
                   beaconList.add(new BeaconCallModel(beacons.get(i)));
               }
            }
        }
        // The history is read synchronously, and the callback fires before this method returns.
        callback.callback(beaconList);
    }

    @Override
    public ArrayList<Beacon> getBeacons() {
        ArrayList<BeaconModel> beacons = DBBeaconManager.getInstance().getBeacons();
        ArrayList<Beacon> beaconList = null;
        if(beacons != null && beacons.size()>0){
            beaconList = new ArrayList<>();
            for(int i=0;i<beacons.size();i++){
                if(beacons.get(i) != null) {
                    beaconList.add(new BeaconCallModel(beacons.get(i)));
                }
            }
        }
        return beaconList;
    }

    /**
     * Copies one database row into the fields of the call-layer Beacon.
     */
    private class BeaconCallModel extends Beacon{
        public BeaconCallModel(BeaconModel _beacon){
            this.id = _beacon.getID();
            this.uuid = _beacon.getUUID();
            this.showName = _beacon.getShowName();
            this.subNumber = _beacon.getSubNumber();
            this.timestamp = _beacon.getLastFound();

            // If both values of the model's second major/minor pair are -1, that pair counts as
            // absent and the plain major/minor are used. Otherwise the second pair becomes
            // major/minor and the plain values move to majorV2/minorV2. For example, a second pair
            // of 5/7 with a plain pair of 100/200 gives major 5, minor 7, majorV2 100 and minorV2
            // 200.
            if(_beacon.getTobitMajor() == -1 && _beacon.getTobitMinor() == -1) {
                this.major = _beacon.getMajor();
                this.minor = _beacon.getMinor();
            }else{
                this.major = _beacon.getTobitMajor();
                this.minor = _beacon.getTobitMinor();
                this.majorV2 = _beacon.getMajor();
                this.minorV2 = _beacon.getMinor();
            }
        }
    }

}
