/*
 * Reacts to connectivity-change broadcasts in two independent steps. While a stream is playing, a
 * copy of the broadcast intent is redirected to AudioStreamService. The new state is then posted
 * on the EventBus as an OnNetworkChangeEvent. It reports NO_NETWORK and not connected when the
 * noConnectivity extra is true or no NetworkInfo is available. Otherwise it carries the type
 * mapped from the network's type and subtype together with its connected flag.
 */
package com.Renrivo.android.slitte.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.helpers.NetworkUtils;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.events.OnNetworkChangeEvent;
import com.Renrivo.android.slitte.service.AudioStreamService;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.web.call.ChaynsNetworkFactory;

public class NetworkStateChangedBroadcastReceiver extends BroadcastReceiver {
  public NetworkStateChangedBroadcastReceiver() {
    Logger.enter();
  }

  @Override
  public void onReceive(Context _context, Intent _intent) {
    Logger.enter();

    if (_intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
      if (SlitteApp.isPlayStream()) {
        // Copying keeps the original action and extras, while setClass turns it into an explicit
        // intent for the service.
        Intent networkStareIntent = new Intent(_intent);
       networkStareIntent.setClass(_context, AudioStreamService.class);
      _context.startService(networkStareIntent);
      }
    }

    if (_intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
      if (_intent.hasExtra("noConnectivity") && _intent.getBooleanExtra("noConnectivity", false)) {

        EventBus.getInstance().post(new OnNetworkChangeEvent(new ChaynsNetworkFactory.RegisterNetworkListenerResponse(NetworkUtils.NETWORK_TYPE.NO_NETWORK, false)));
      } else {

        NetworkInfo networkInfo = NetworkUtils.getNetworkInfo(_context);
        if (networkInfo != null) {
          EventBus.getInstance().post(new OnNetworkChangeEvent(new ChaynsNetworkFactory.RegisterNetworkListenerResponse(NetworkUtils.getType(networkInfo.getType(), networkInfo.getSubtype()), networkInfo.isConnected())));
        } else {
          EventBus.getInstance().post(new OnNetworkChangeEvent(new ChaynsNetworkFactory.RegisterNetworkListenerResponse(NetworkUtils.NETWORK_TYPE.NO_NETWORK, false)));
        }
      }
    }
  }
}
