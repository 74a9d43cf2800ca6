/*
 * Runs background data requests on the service's single worker thread, one intent at a time, and
 * posts an update-complete event on the event bus for each typed request. Callers build intents
 * with DataIntentFactory, which stores the data type as an enum ordinal that onHandleIntent turns
 * back into a Globals.eDataTypes value and dispatches on. Some types run their connector calls
 * synchronously, and others queue them through TaskExecutor and return at once. One
 * SlitteDataConnector is shared by the worker thread, the queued tasks and the stop-transfer
 * handler. The service listens on the event bus only between onCreate and onDestroy.
 */
package com.Renrivo.android.slitte.service;

import android.app.IntentService;
import android.content.Intent;

import com.Renrivo.android.C2DMLibrary.C2DMBaseReceiver;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.slitte.Globals;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.events.OnStopDataTransferEvent;
import com.Renrivo.android.slitte.events.OnUpdateCompleteEvent;
import com.Renrivo.android.slitte.manager.SettingsManager;
import com.Renrivo.android.slitte.network.SlitteDataConnector;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.utils.thread.TaskExecutor;
import com.squareup.otto.Subscribe;

public class SlitteDataService extends IntentService {

    public static final String SLITTE_DATA_TYPE = "SLITTE_DATA_TYPE";
    public static final String EXTRA_CHAYNS_AREA_ID = "EXTRA_CHAYNS_AREA_ID";
    public static final String SLITTE_SAVE_DEVICE_NAME = "SLITTE_SAVE_DEVICE_NAME";
    public static final String CHAYNS_SAVE_LOCAL_TAPPS = "CHAYNS_SAVE_LOCAL_TAPPS";
    public static final String EXTRA_TAPP_ID = "EXTRA_TAPP_ID";
    public static final String SLITTE_SETTING = "SLITTE_SETTING";
    /**
     * Created once per service instance in the constructor and used by every request that instance
     * handles, including tasks still running on TaskExecutor after onHandleIntent has returned.
     */
    private SlitteDataConnector m_sdcDataService = null;

    public SlitteDataService() {
        super("SlitteDataService");
        Logger.enter();
        m_sdcDataService = new SlitteDataConnector();
    }

    @Override
    public void onCreate() {
        Logger.enter();
        super.onCreate();
        // Registering here and unregistering in onDestroy keeps onStopTransfer subscribed only
        // while the service instance exists.
        EventBus.getInstance().register(this);
    }

    @Override
    public void onDestroy() {
        Logger.enter();
        super.onDestroy();

        EventBus.getInstance().unregister(this);
    }

    @Override
    protected void onHandleIntent(Intent _intent) {
        Logger.enter();

        if (_intent != null) {
            // Refreshed synchronously before any dispatch, so the connector calls for this intent,
            // including those queued below, run after this refresh has returned.
            m_sdcDataService.updateAccessToken();
            if (_intent.hasExtra(SLITTE_DATA_TYPE)) {

                // Turns the stored ordinal back into the enum constant, so the sender and this
                // service must use the same enum order. The default of 0 is never used, because
                // hasExtra was checked first.
                Globals.eDataTypes eType = Globals.eDataTypes.values()[_intent.getIntExtra(SLITTE_DATA_TYPE, 0)];
                boolean bSuccess = true;
                try {
                    switch (eType) {
                        case Settings:
                            // The location settings and the ResourceService start share one task,
                            // so the service is started only after getLocationSettings has
                            // returned. The device settings task is queued separately and has no
                            // order relative to it.
                            TaskExecutor.executeAsynchronous(new Runnable() {
                                @Override
                                public void run() {
                                    m_sdcDataService.getLocationSettings();
                                    startService(ResourceService.Builder.build(false));
                                }
                            });

                            TaskExecutor.executeAsynchronous(new Runnable() {
                                @Override
                                public void run() {
                                    m_sdcDataService.getDeviceSettings();
                                }
                            });
                            // Push settings are sent only while the settings manager reports them
                            // as unsaved.
                            if (!SettingsManager.getINSTANCE().isPushSaved()) {
                                TaskExecutor.executeAsynchronous(new Runnable() {
                                    @Override
                                    public void run() {
                                        m_sdcDataService.savePushSettings();
                                    }
                                });
                            }
                            break;

                        case User:
                            // All three calls share one task, so they run in this order: area,
                            // area content, then user.
                            TaskExecutor.executeAsynchronous(new Runnable() {
                                @Override
                                public void run() {
                                    m_sdcDataService.getChaynsIDArea();
                                    m_sdcDataService.getChaynsIDAreaContent(null);
                                    m_sdcDataService.getUser();
                                }
                            });
                            break;

                        case ChaynsId:
                            // An absent or zero area id becomes null for the connector call. For
                            // example, an id of 7 is passed on as 7, while 0 or a missing extra
                            // passes null.
                            int nChaynsAreaId = 0;
                            if (_intent.hasExtra(EXTRA_CHAYNS_AREA_ID))
                                nChaynsAreaId = _intent.getIntExtra(EXTRA_CHAYNS_AREA_ID, 0);
                            final int nTempId = nChaynsAreaId;
                            TaskExecutor.executeAsynchronous(new Runnable() {
                                @Override
                                public void run() {
                                    m_sdcDataService.getChaynsIDAreaContent(nTempId > 0 ? nTempId : null);
                                }
                            });
                            break;

                        case Tabs:
                            // Integer.MIN_VALUE marks the absence of EXTRA_TAPP_ID. A tapp id from
                            // createTappRequest fetches that one tapp, and the plain data request,
                            // which has no id, fetches the whole list with getTapps.
                            final int tappId = _intent.getIntExtra(EXTRA_TAPP_ID, Integer.MIN_VALUE);
                            TaskExecutor.executeAsynchronous(new Runnable() {
                                @Override
                                public void run() {
                                    if (tappId > Integer.MIN_VALUE) {
                                        m_sdcDataService.getTapp(tappId);
                                    } else {
                                        m_sdcDataService.getTapps();
                                    }
                                }
                            });
                            // While the first_start flag is absent it reads as true. The ticker is
                            // then loaded synchronously on the worker thread, before the
                            // completion event is posted.
                            if (Preferences.getPreference(SlitteApp.getAppContext(), "first_start", true)) {
                                m_sdcDataService.getLocationTicker();
                            }
                            break;

                        case PushRegistration:
                            // Runs on the service's worker thread, so the completion event below
                            // reports the server's answer. The outcome is stored in preferences so
                            // a failed registration is marked for another attempt.
                            bSuccess = m_sdcDataService.saveDeviceToken();
                            if (bSuccess)
                                StaticMethods.setC2DMStatusInPrefs(SlitteApp.getAppContext(), C2DMBaseReceiver.eC2DMRegStati.DONE);
                            else
                                StaticMethods.setC2DMStatusInPrefs(SlitteApp.getAppContext(), C2DMBaseReceiver.eC2DMRegStati.C2DM_REG_TRY_AGAIN);
                            break;

                        default:
                            // Runs synchronously on the service's worker thread and yields a
                            // meaningful success flag.
                            bSuccess = m_sdcDataService.getSlitteData(eType);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.e(e.getMessage());
                    bSuccess = false;
                    // A push registration that throws is marked for another attempt, the same as
                    // one that returns false.
                    if (eType == Globals.eDataTypes.PushRegistration)
                        StaticMethods.setC2DMStatusInPrefs(SlitteApp.getAppContext(), C2DMBaseReceiver.eC2DMRegStati.C2DM_REG_TRY_AGAIN);
                }
                // This runs once the switch returns, so for the asynchronous cases it reports only
                // that work was queued, with bSuccess still true; the push registration and the
                // default case report a real result.
                EventBus.getInstance().post(new OnUpdateCompleteEvent(eType, bSuccess));
            } else if (_intent.hasExtra(SLITTE_SETTING)) {
                m_sdcDataService.savePushSettings();
            }
        }
    }

    /**
     * Invoked through the event bus while the service is registered. It can run while a request is
     * still in progress and asks the shared connector to stop its transfer.
     */
    @Subscribe
    public void onStopTransfer(OnStopDataTransferEvent _event) {
        Logger.enter();

        m_sdcDataService.stopDataTransfer();
    }

    /**
     * Builds explicit intents for this service. Each carries the data type as its ordinal under
     * SLITTE_DATA_TYPE, which is the key onHandleIntent checks first.
     */
    public static class DataIntentFactory {
        public static Intent createDataRequestIntent(Globals.eDataTypes _eDataType) {
            Logger.enter();

            Intent intent = new Intent(SlitteApp.getAppContext(), SlitteDataService.class);
            intent.putExtra(SLITTE_DATA_TYPE, _eDataType.ordinal());

            return intent;
        }

        /**
         * Always sets the Tabs type, so the id reaches the branch that calls getTapp. Passing
         * Integer.MIN_VALUE as the id would make it fetch the whole list instead.
         */
        public static Intent createTappRequest(int tappId) {
            Logger.enter();

            Intent intent = new Intent(SlitteApp.getAppContext(), SlitteDataService.class);
            intent.putExtra(SLITTE_DATA_TYPE, Globals.eDataTypes.Tabs.ordinal());
            intent.putExtra(EXTRA_TAPP_ID, tappId);

            return intent;
        }

        /**
         * The area id is read only by the ChaynsId branch. Passing 0 or less makes that branch
         * request content with a null area.
         */
        public static Intent createDataRequestIntent(Globals.eDataTypes _eDataType, int chaynsAreaID) {
            Intent intent = new Intent(SlitteApp.getAppContext(), SlitteDataService.class);
            intent.putExtra(SLITTE_DATA_TYPE, _eDataType.ordinal());
            intent.putExtra(EXTRA_CHAYNS_AREA_ID, chaynsAreaID);

            return intent;
        }
    }
}
