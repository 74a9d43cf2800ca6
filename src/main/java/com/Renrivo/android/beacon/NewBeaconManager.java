/*
 * Monitors a set of beacon regions through the AltBeacon library and turns each region entry or
 * exit into a SlitteBeacon for the single registered listener. The constructor adds a parser
 * layout to the shared BeaconManager. start builds one Region per beacon and hands them to a
 * RegionBootstrap, which calls back into didEnterRegion and didExitRegion. Those callbacks stamp
 * the current time and, for one fixed UUID, derive extra subnumbers before notifying.
 * registerListener should come before start, because callbacks with no listener are only logged.
 */
package com.Renrivo.android.beacon;

import android.content.Context;
import android.util.Log;

import com.Renrivo.android.beacon.models.SlitteBeacon;

import java.util.ArrayList;
import java.util.UUID;

import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.powersave.BackgroundPowerSaver;
import org.altbeacon.beacon.startup.BootstrapNotifier;
import org.altbeacon.beacon.startup.RegionBootstrap;

public class NewBeaconManager implements BootstrapNotifier {

	private static final String TAG = NewBeaconManager.class.getSimpleName();
    private BackgroundPowerSaver powerSaver;
    private IBeaconListener listener;
    private Context context;
    /**
     * Regions of the latest start call, cleared and rebuilt on every call.
     */
    private ArrayList<Region> mRegions = new ArrayList<>();
    private RegionBootstrap regionBootstrap;

    /**
     * Beacons whose UUID equals this value, ignoring case, get the subnumber split done by
     * getTobitSubnumber.
     */
    private static String TOBIT_UUID = "7a07e17a-a188-416e-b7a0-5a3606513e57";

    private BeaconManager beaconManager;

	public NewBeaconManager(Context _context) {
        context = _context;
        beaconManager = BeaconManager.getInstanceForApplication(context);
        beaconManager.getBeaconParsers().add(new BeaconParser().
                setBeaconLayout("m:0-3=4c000215,i:4-19,i:20-21,i:22-23,p:24-24"));

        powerSaver = new BackgroundPowerSaver(context);
	}

    public void registerListener(IBeaconListener _listener) {
		listener = _listener;
	}

    public void start(ArrayList<SlitteBeacon> _beacons) {

        // A null list leaves any running monitoring untouched, whereas an empty list stops it
        // through the disable calls below.
        if (_beacons == null) {
            return;
        }

        if (regionBootstrap != null) {
            regionBootstrap.disable();
        }
        mRegions.clear();
        for (SlitteBeacon b : _beacons) {
            try {
                // Each region gets a random unique id, so ids differ between calls. A beacon whose
                // UUID fails to parse is skipped and logged, and the remaining beacons still load.
                mRegions.add(new Region(UUID.randomUUID().toString(),
                        Identifier.parse(b.getUUID()),
                        Identifier.fromInt(b.getMajor()),
                        Identifier.fromInt(b.getMinor())));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        if (mRegions.size() > 0) {
            // Any earlier bootstrap has already been disabled above before being replaced here.
            regionBootstrap = new RegionBootstrap(this, mRegions);
        } else {
            if (regionBootstrap != null) {
                regionBootstrap.disable();
            }
        }
	}

    /**
     * Disables monitoring but keeps the region list and the listener; calling start again rebuilds
     * the regions.
     */
    public void stop() {
        if (regionBootstrap != null) {
            regionBootstrap.disable();
        }
    }

    @Override
    public void didEnterRegion(Region region) {
        Log.e(TAG, "didEnterRegion " + region.getId1() + " " + region.getId2() + " " + region.getId3());
        if (listener != null) {
            // The beacon is rebuilt from the region's three identifiers, with major and minor read
            // back as ints, and the region's Bluetooth address is passed as the MAC.
            SlitteBeacon beacon = new SlitteBeacon(region.getBluetoothAddress(), region.getId1().toString(), region.getId2().toInt(),
                    region.getId3().toInt());
            beacon.setLastFound(System.currentTimeMillis());

            if (beacon.getUUID().equalsIgnoreCase(TOBIT_UUID)) {
                getTobitSubnumber(beacon);
            }

            listener.inRange(beacon);
        }
    }

    @Override
    public void didExitRegion(Region region) {
        Log.e(TAG, "didExitRegion " + region.getId1() + " " + region.getId2() + " " + region.getId3());
        if (listener != null) {
            SlitteBeacon beacon = new SlitteBeacon(region.getBluetoothAddress(), region.getId1().toString(), region.getId2().toInt(),
                    region.getId3().toInt());
            // The exit event also stamps the current time, so lastFound records the latest event
            // of either kind, not only sightings.
            beacon.setLastFound(System.currentTimeMillis());

            if (beacon.getUUID().equalsIgnoreCase(TOBIT_UUID)) {
                getTobitSubnumber(beacon);
            }

            listener.outRange(beacon);
        }
    }

    @Override
    public void didDetermineStateForRegion(int i, Region region) {
    }

    @Override
    public Context getApplicationContext() {
        // BootstrapNotifier requires this; the library receives the application context of the
        // context given to the constructor.
        return context.getApplicationContext();
    }

    /*
     * Splits the beacon's major/minor into the Tobit major (upper bits of minor
     * joined with major) and the Tobit minor (lower 12 bits of minor).
     */
    private void getTobitSubnumber(SlitteBeacon _beacon) {
        // When both values are 0, the subnumbers keep their -1 defaults. Because >> binds tighter
        // than |, major 1 and minor 0x5123 give (0x5 | 0x10) = 21 and a minor of 0x123 = 291.
        if (_beacon.getMinor() > 0 || _beacon.getMajor() > 0) {
            int major = (_beacon.getMinor() >> 12 | (_beacon.getMajor() << 4));
            int minor = _beacon.getMinor() & 0x0fff;

            _beacon.setTobitMajor(major);
            _beacon.setTobitMinor(minor);
        }
    }
}
