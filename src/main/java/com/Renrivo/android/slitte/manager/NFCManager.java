/*
 * Reads an RFID string from an NFC intent through NFCReader, accepting only the three NFC
 * discovery actions. It can vibrate the device when something was read, and callers reach it
 * through a lazily created singleton.
 */
package com.Renrivo.android.slitte.manager;

import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.Vibrator;

import com.Renrivo.android.nfc.NFCReader;
import com.Renrivo.android.sdk.account.models.AccountData;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.network.SlitteDataConnector;

public class NFCManager {

    private static NFCManager INSTANCE = null;

    private SlitteDataConnector m_dataConnector = new SlitteDataConnector();
    private AccountData m_accountData;
    private boolean m_isScanForCheck;


    private NFCManager() {
    }

    public static NFCManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new NFCManager();
        }
        return INSTANCE;
    }


	/**
	 * Returns null for a null intent, any other action, or when the reader finds nothing;
	 * vibration only follows a non-null result.
	 */
	public String getRFID(Intent _intent, boolean vibrate){
		String retval = null;

		if(_intent != null){

			// look for three different actions
			String strIntentAction	= _intent.getAction();
			if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(strIntentAction) ||
					NfcAdapter.ACTION_TAG_DISCOVERED.equals(strIntentAction) ||
					NfcAdapter.ACTION_NDEF_DISCOVERED.equals(strIntentAction)
					) {

				NFCReader nfcReader = new NFCReader();
				retval = nfcReader.getDataFromIntent(_intent);
				
				if(retval != null){
					//vibrate
					if(vibrate){
						vibrate();
					}
				}
			}
		}
		return retval;
	}

    private void vibrate(){
    	Vibrator v = (Vibrator) SlitteApp.getAppContext().getSystemService(Context.VIBRATOR_SERVICE);
    	// Pattern of 0 ms delay, 150 ms on, 100 ms off, 150 ms on, 100 ms off; the -1 passed below
    	// plays it once without repeating.
    	long[] pattern = {0, 150, 100, 150, 100};
    	v.vibrate(pattern, -1);
    }
}
