/*
 * Waits for a scanned NFC card to be held and then removed, and reports both moments. It reads the
 * original NFC dispatch Intent from an extra and gets the card id through NFCManager. It then
 * connects to the tag, polls until the tag disconnects, and posts an OnNFCCardRecognitionEvent on
 * each side of that wait. The work runs on the IntentService worker thread, so a held card blocks
 * only later intents queued for this service.
 */
package com.Renrivo.android.slitte.service;

import android.app.IntentService;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;

import com.Renrivo.android.slitte.events.OnNFCCardRecognitionEvent;
import com.Renrivo.android.slitte.manager.NFCManager;
import com.Renrivo.android.slitte.utils.events.EventBus;

public class NFCRecognitionCheckService extends IntentService {
    /*----------------------------------------------------------------------------------------*/
    public static final String          INTENT_EXTRA_NFC_DATA                       = "INTENT_EXTRA_NFC_DATA";
    /**
     * Optional boolean key passed on to getRFID; when missing, true is used.
     */
    public static final String          INTENT_EXTRA_VIBRATE                        = "INTENT_EXTRA_VIBRATE";
    /**
     * Optional int key giving the milliseconds between connection checks in the NdefFormatable
     * loop; when missing, 200 is used.
     */
    public static final String          INTENT_EXTRA_INTERVAL                       = "INTENT_EXTRA_INTERVAL";

    /*----------------------------------------------------------------------------------------*/
    public NFCRecognitionCheckService() {
        // The name given to IntentService is used for its worker thread.
        super(NFCRecognitionCheckService.class.getSimpleName());
    }

    /*----------------------------------------------------------------------------------------*/
    @Override
    protected void onHandleIntent(Intent _intent) {
        // An intent without the NFC extra is ignored and no event is posted.
        if(_intent.hasExtra(INTENT_EXTRA_NFC_DATA)){
            Intent nfc = (Intent) _intent.getParcelableExtra(INTENT_EXTRA_NFC_DATA);
            if (nfc != null) {
                boolean m_vibrate = true;
                if(_intent.hasExtra(INTENT_EXTRA_VIBRATE)){
                    m_vibrate = _intent.getBooleanExtra(INTENT_EXTRA_VIBRATE, true);
                }

                int m_sleepyInterval = 200;
                if(_intent.hasExtra(INTENT_EXTRA_INTERVAL)){
                    m_sleepyInterval = _intent.getIntExtra(INTENT_EXTRA_INTERVAL, 200);
                }

                String cardGUID = null;

                try{
                    // The returned id is put into every event below. If getRFID throws, the
                    // handler returns before connecting, so listeners get no event for that scan.
                    cardGUID = NFCManager.getInstance().getRFID(nfc, m_vibrate);
                }
                catch(Exception e){
                    e.printStackTrace();
                    return;
                }

                // Without a tag no event is posted, even when a card id was read.
                Tag tag = (Tag) nfc.getParcelableExtra(NfcAdapter.EXTRA_TAG);
                if (tag != null) {
                    // NdefFormatable is tried first and Ndef only when the tag does not offer it,
                    // so one scan polls through at most one technology.
                    NdefFormatable tech = NdefFormatable.get(tag);
                    if (tech != null) {
                        try {
                            tech.connect();
                            // The first event carries isConnected as read right after connect,
                            // which normally reports the card as present.
                            EventBus.getInstance().post(new OnNFCCardRecognitionEvent(cardGUID, tech.isConnected()));
                            // Polls until the tag leaves the field, holding the worker thread the
                            // whole time. An interrupt is only logged and polling goes on.
                            while (tech.isConnected()) {
                                try {
                                    Thread.sleep(m_sleepyInterval);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            // Once connect has been tried, a false event is posted on the normal
                            // path and also in the catch below, so listeners always receive the
                            // removal.
                            EventBus.getInstance().post(new OnNFCCardRecognitionEvent(cardGUID, false));
                        } catch (Exception e) {
                            e.printStackTrace();
                            EventBus.getInstance().post(new OnNFCCardRecognitionEvent(cardGUID, false));
                        } finally {
                            try {
                                // Closing in finally releases the tag technology even when connect
                                // or polling failed. Errors on close are only logged.
                                tech.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // Fallback with the same connect, event, poll and close sequence. If the
                        // tag offers neither technology, nothing is posted.
                        Ndef ndef = Ndef.get(tag);
                        if (ndef != null) {
                            try {
                                ndef.connect();
                                EventBus.getInstance().post(new OnNFCCardRecognitionEvent(cardGUID, ndef.isConnected()));
                                while (ndef.isConnected()) {
                                    try {
                                        Thread.sleep(200);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                                EventBus.getInstance().post(new OnNFCCardRecognitionEvent(cardGUID, false));
                            } catch (Exception e) {
                                e.printStackTrace();
                                EventBus.getInstance().post(new OnNFCCardRecognitionEvent(cardGUID, false));
                            } finally {
                                try {
                                    ndef.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
