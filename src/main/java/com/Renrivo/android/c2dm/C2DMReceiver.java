/*
 * Receives push payloads as JSON, updates the launcher badge, and then forwards the push to the
 * running app or stores it and posts a system notification. handlePayload parses the payload with
 * Gson and splits its type field on ";" into a type plus either an id or a tapp name. It then
 * takes one branch: test pushes are ignored, a foreground app gets a broadcast, a background push
 * is stored and notified, and a payment notice starts a ticker data request. Broadcasts and
 * delayed notifications go through RequestHandler timers. showNotification chooses sound,
 * vibration and speech from push settings, and uses the list kept by C2DMMessageManager to number
 * messages and add previous and next actions.
 */
package com.Renrivo.android.c2dm;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.format.Time;

import com.Renrivo.android.C2DMLibrary.C2DMBaseReceiver;
import com.Renrivo.android.chayns.api.models.PushSetting;
import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.helpers.BadgeUtils;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.slitte.Globals;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.SlitteSplashScreenActivity;
import com.Renrivo.android.slitte.events.OnPushArrivedEvent;
import com.Renrivo.android.slitte.json.push.JsonPushBaseModel;
import com.Renrivo.android.slitte.manager.SettingsManager;
import com.Renrivo.android.slitte.manager.TextToSpeechManager;
import com.Renrivo.android.slitte.manager.UserManager;
import com.Renrivo.android.slitte.service.SlitteDataService;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.utils.thread.TaskExecutor;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements the C2DMBaseReceiver hooks for payload handling, registration and unregistration
 * callbacks, storing the push status, and the texts shown for registration errors.
 */
public class C2DMReceiver extends C2DMBaseReceiver {

    private Gson gson = new Gson();
    /**
     * Created lazily by getInstance; the public constructor can still build further instances
     * directly.
     */
    private static C2DMReceiver m_Instance = null;
    /**
     * Set on the first spoken notification; each later spoken notification fetches it again
     * through TextToSpeechManager.getInstance.
     */
    private static TextToSpeechManager m_textToSpeechManager = null;

    public final static String PREF_C2DM_REGISTRATION_ID = "C2DMRegistrationID";

    public C2DMReceiver() {
        // GCM-Projekt-ID
        super("YOUR_GCM_SENDER_ID");
    }

    /**
     * Returns one shared instance, creating it on the first call.
     */
    public static C2DMReceiver getInstance() {
        if (m_Instance == null) {
            m_Instance = new C2DMReceiver();
        }

        return m_Instance;
    }

    /**
     * Delays a task by one second on a daemon Timer, then hands it to a second timer that runs it
     * through TaskExecutor.executeSynchronous 10 ms later. Each instance keeps only its newest
     * first-stage timer in m_timer.
     */
    private static class RequestHandler {

        private long m_lRandomTime;

        private Timer m_timer;

        public RequestHandler() {
            Logger.enter();
            Random rand = new Random();

            // nextInt(45) gives 0 to 44, so the value lies between 15 and 59; a draw of 0 gives
            // 15. executeTask logs it converted to milliseconds.
            m_lRandomTime = rand.nextInt(45) + 15;
        }

        public void addTask(final Runnable _task) {
            Logger.enter();
            // On the first call m_timer is still null when it is passed to
            // StaticMethods.stopTimer. Later calls pass the timer of the previous task before the
            // field is replaced.
            StaticMethods.stopTimer(m_timer);

            // true makes the timer thread a daemon, so a pending task does not keep the JVM from
            // exiting.
            m_timer = new Timer(true);

            m_timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    executeTask(_task);
                }
            }, DateUtils.SECOND_IN_MILLIS);
        }

        public void executeTask(final Runnable _task) {
            Logger.enter("Random Time: " + (m_lRandomTime * DateUtils.SECOND_IN_MILLIS));

            // A fresh timer per task is never stored, so a later addTask cannot reach it. The
            // total delay after addTask is about 1010 ms.
            Timer timer = new Timer(true);

            timer.schedule(new TimerTask() {

                @Override
                public void run() {
                    TaskExecutor.executeSynchronous(_task);
                }
            }, 10);
        }
    }

    /**
     * Separate instances give background notifications and foreground broadcasts each their own
     * m_timer, so one path never passes the other's pending timer to stopTimer.
     */
    private static final RequestHandler m_requestHandlerBackground = new RequestHandler();
    private static final RequestHandler m_requestHandlerForground = new RequestHandler();

    @Override
    protected void handlePayload(final Context _context, String _strPayLoad) {
        Logger.enter();

        Logger.i("PayLoad: " + _strPayLoad);

        final JsonPushBaseModel jsonPushMessage = gson.fromJson(_strPayLoad, JsonPushBaseModel.class);

        // A payload that Gson maps to null does nothing at all, not even the badge update or the
        // event.
        if (jsonPushMessage != null) {

            // A badge of -1 or lower leaves the launcher badge untouched. A badge of 0 clears it,
            // and a positive count such as 3 is shown as that number.
            if (jsonPushMessage.getAps() != null && jsonPushMessage.getAps().getBadge() > -1) {
                if (jsonPushMessage.getAps().getBadge() > 0) {
                    BadgeUtils.setBadge(SlitteApp.getAppContext(), jsonPushMessage.getAps().getBadge());
                } else {
                    BadgeUtils.clearBadge(SlitteApp.getAppContext());
                }

                if (SlitteApp.isActivityInForground()) {

                    int nBadgeCount = UserManager.getINSTANCE().getBadgeCount();

                    // While in the foreground, a push badge that differs from UserManager's count,
                    // for example 3 against a stored 2, starts SlitteDataService with a ChaynsId
                    // data request.
                    if (nBadgeCount != jsonPushMessage.getAps().getBadge()) {
                        SlitteApp.getAppContext().startService(
                                SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.ChaynsId, 0));
                    }

                }
            }
            try {
                // Subscribers get the raw payload string. A failure while posting is printed and
                // does not stop the branches below.
                EventBus.getInstance().post(new OnPushArrivedEvent(_strPayLoad));
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            final String[] straType;

            // A null type leaves straType null, which skips the id parsing and every background
            // branch.
            if (jsonPushMessage.getT() != null) {

                // For "ShowTapp;News" this gives two parts, ShowTapp and News. A value without ";"
                // gives a single part, so no id or tapp name is read.
                straType = jsonPushMessage.getT().split(";");

            } else {

                straType = null;

            }

            // These defaults mean no id and no tapp. lId stays -1 when the type has no second part
            // or the part is not a number, as with "1;abc", and showNotification then leaves out
            // the id extra.
            long lId = -1;
            String tappName = null;

            if (straType != null && straType.length >= 2) {

                // Only ShowTapp reads the second part as a tapp name. Every other type parses it
                // as a number, so "1;42" gives lId 42.
                if (straType[0].equalsIgnoreCase("ShowTapp")) {
                    tappName = straType[1];

                } else {
                    try {
                        lId = Long.parseLong(straType[1]);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }

            }

            // Test pushes still update the badge and post the event above, but produce no
            // broadcast, stored message or notification.
            if (jsonPushMessage.getT() != null && jsonPushMessage.getT().equalsIgnoreCase("testpush")) {
                // Do nothing

            } else if (SlitteApp.isActivityInForground()) {
                // While an activity is in the foreground, nothing is stored or posted as a system
                // notification; the app gets a broadcast on its input action instead.
                Globals.eRequestCodes eCode = Globals.eRequestCodes.PushMessage;
                final Intent intent = new Intent();

                intent.setAction("com.Renrivo.android.slitte.broadcast_input_intent");
                intent.putExtra("requestcode", eCode.ordinal());
                intent.putExtra("ignoretapps", jsonPushMessage.getB());

                // getAps() is null-checked here as on the badge path; a payload without "aps"
                // carries no message.
                if (jsonPushMessage.getT() != null && !jsonPushMessage.getT().equals("IntercomNoti") && jsonPushMessage.getAps() != null) {
                    intent.putExtra("message", jsonPushMessage.getAps().getAlert());
                }

                // The type extra starts as the raw type value and may be overwritten just below.
                intent.putExtra("type", jsonPushMessage.getT());

                // Only a non-null type other than IntercomNoti sends the broadcast, so Intercom
                // pushes and pushes without a type send nothing in the foreground. A sound other
                // than "a.caf", compared ignoring case, relabels the broadcast type as GoalNoti.
                if (jsonPushMessage.getT() != null && !jsonPushMessage.getT().equals("IntercomNoti")) {
                    if (jsonPushMessage.getAps() != null && jsonPushMessage.getAps().getSound() != null
                            && !jsonPushMessage.getAps().getSound().equalsIgnoreCase("a.caf")) {
                        intent.putExtra("type", "GoalNoti");
                    }

                    // Das ticker Intent wird immer gesendet
                    m_requestHandlerForground.addTask(new Runnable() {

                        @Override
                        public void run() {
                            // Runs on the daemon timer thread about one second after the push
                            // arrived.
                            sendBroadcast(intent);
                        }
                    });

                }

            } else if (straType != null && straType[0] != null && !straType[0].equals("PaymentNotification")) {

                // The background path is reached only when no activity is in the foreground and
                // the type is not PaymentNotification. Type "1" is stored now but shown after the
                // RequestHandler delay, while any other type is shown at once.
                if (straType[0].equals("1")) {

                    // The values are copied into final locals so the anonymous Runnable can
                    // capture them.
                    final long lFinalId = lId;
                    final JsonPushBaseModel finalPushModel = jsonPushMessage;
                    final String strFinalType = straType[0];
                    final String fTappName = tappName;
                    if (finalPushModel.getT() != null && !finalPushModel.getT().equals("IntercomNoti")) {
                        // The index is the count before adding, so the first stored message gets 0
                        // and the third gets 2. showNotification uses it for the position text and
                        // the previous and next targets.
                        finalPushModel.setIndex(C2DMMessageManager.getInstance().getAllNotifications().size());
                        C2DMMessageManager.getInstance().addPushMessages(finalPushModel);
                    }
                    m_requestHandlerBackground.addTask(new Runnable() {

                        @Override
                        public void run() {
                            // The stored list is read again when the delayed task runs, so the
                            // count reflects every message stored by then.
                            showNotification(_context, finalPushModel, strFinalType, lFinalId, fTappName, false, null, true);

                        }
                    });

                } else {
                    if (jsonPushMessage.getT() != null && !jsonPushMessage.getT().equals("IntercomNoti")) {
                        // IntercomNoti messages are shown but never added to the stored list, so
                        // they take no index and keep their default one.
                        jsonPushMessage.setIndex(C2DMMessageManager.getInstance().getAllNotifications().size());
                        C2DMMessageManager.getInstance().addPushMessages(jsonPushMessage);
                    }

                    // Shown at once on the calling thread, with sound and vibration allowed and no
                    // bitmap.
                    showNotification(_context, jsonPushMessage, straType[0], lId, tappName, false, null, true);
                }

            } else if (straType != null && straType[0] != null && straType[0].equals("PaymentNotification")) {

                // Payment notices post no notification and store nothing; they only start a ticker
                // data request on SlitteDataService.
                startService(SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.Ticker));

            }

        }
    }

    @Override
    public void setC2DMStatusInPrefs(Context _context, eC2DMRegStati _eC2dmRegStatus) {
        Logger.enter();

        // The status is written to preferences through StaticMethods without any further check.
        StaticMethods.setC2DMStatusInPrefs(_context, _eC2dmRegStatus);
    }

    @Override
    protected void dontUsePush(Context _context) {
        Logger.enter();

        // Marks push as unused by storing NO_PUSH; onUnregistered also ends here after clearing
        // the id.
        StaticMethods.setC2DMStatusInPrefs(_context, eC2DMRegStati.NO_PUSH);
    }

    @Override
    public boolean onRegistrered(final Context _context, String _strRegistrationId) {
        Logger.enter();

        Logger.i("Registration-ID: " + _strRegistrationId);

        // The id is stored before it is checked, so a null or empty id is written to preferences
        // as well.
        StaticMethods.setC2DMRegistrationIDInPrefs(_context, _strRegistrationId);

        // A missing id stores C2DM_REG_TRY_AGAIN and returns false without sending any broadcast
        // to the app.
        if (_strRegistrationId == null || _strRegistrationId.length() == 0) {

            Logger.e("RegistrationID == null");
            StaticMethods.setC2DMStatusInPrefs(_context, eC2DMRegStati.C2DM_REG_TRY_AGAIN);

            return false;
        }

        // Senden wir einfach ein Broadcast
        Intent intent = new Intent();
        // A successful registration reaches the app as a broadcast that carries only the
        // PushRegistration request code, not the id itself.
        intent.setAction("com.Renrivo.android.slitte.broadcast_input_intent");

        intent.putExtra("requestcode", Globals.eRequestCodes.PushRegistration.ordinal());

        sendBroadcast(intent);

        return true;
    }

    @Override
    public void onUnregistered(Context _context) {
        Logger.enter();

        Logger.i("C2DM unregistered");

        // The id is cleared by storing an empty string, not by removing the preference.
        StaticMethods.setC2DMRegistrationIDInPrefs(_context, "");

        dontUsePush(_context);
    }

    @Override
    protected void showPushErrorMessage(Context _context, String _strErrorMessage) {
        Logger.enter();
    }

    /**
     * Builds and posts one notification for a push. It returns without posting when aps is
     * missing, or when the matching push setting has display turned off.
     */
    @SuppressLint("InlinedApi")
    public void showNotification(Context _context, JsonPushBaseModel _jsonPushMessage, String _strType, long _lId, String _tappName,
                                 boolean _fIsHighPrio, Bitmap _bitmap, boolean _bPlaySoundAndVibrate) {
        Logger.enter();

        // Without aps there is no message to show.
        if (_jsonPushMessage.getAps() == null) {
            return;
        }
        String strMessage = _jsonPushMessage.getAps().getAlert();

        String strTickerText = strMessage;
        // The title is always the app's location_name string, while the alert text fills the
        // ticker, the content text and the big text.
        String strFirstLine = _context.getString(R.string.location_name);
        String strSecondLine = strMessage;

        Intent notificationIntent = new Intent(_context, SlitteSplashScreenActivity.class);

        // Only non-Intercom types get the notification action; the extras below are set for every
        // type.
        if (!_strType.equals("IntercomNoti")) {
            notificationIntent.setAction("com.Renrivo.android.slitte.SPLASH_INTENT_NOTIFICATION");
        }

        notificationIntent.putExtra("text", strMessage);
        notificationIntent.putExtra("type", _strType);
        notificationIntent.putExtra("tappname", _tappName);

        // -1 means no id was parsed, and in that case the id extra is left out entirely.
        if (_lId != -1)
            notificationIntent.putExtra("id", _lId);

        // PendingIntents that differ only in their extras count as the same one, so a request code
        // taken from the current time keeps each notification's extras apart. The cast keeps only
        // the low 32 bits of the milliseconds.
        PendingIntent contentIntent = PendingIntent.getActivity(_context, (int) System.currentTimeMillis(), notificationIntent, 0);

        final int nLightColor = ColorManager.getINSTANCE().getColor(1f);
        final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(_context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Verändert das Icon für API >= 21
            if (SlitteApp.getAppContext().getResources().getInteger(R.integer.icontransparence) == 1) {
                notificationBuilder.setSmallIcon(R.drawable.push);
            } else {
                notificationBuilder.setSmallIcon(R.drawable.push_chayns);
            }
            notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(SlitteApp.getAppContext().getResources(), R.drawable.icon_96x96));
            notificationBuilder.setColor(ColorManager.getINSTANCE().getColor(1f));
        } else {
            notificationBuilder.setSmallIcon(R.drawable.push);
        }

        notificationBuilder.setTicker(strTickerText);
        notificationBuilder.setContentTitle(strFirstLine);
        notificationBuilder.setContentText(strSecondLine);
        // The LED is on for 500 ms and off for 5000 ms, in the ColorManager color computed above.
        notificationBuilder.setLights(nLightColor, 500, 5000);

        Time tTempTime = new Time();
        tTempTime.setToNow();

        // toMillis(true) ignores the daylight saving flag; the result is the current time, used as
        // the notification timestamp.
        long lTimestamp = tTempTime.toMillis(true);

        notificationBuilder.setWhen(lTimestamp);
        notificationBuilder.setContentIntent(contentIntent);
        notificationBuilder.setAutoCancel(true);

        // With _bPlaySoundAndVibrate false no push setting is consulted, so the notification is
        // posted without sound, vibration or speech and is never suppressed by settings.
        if (_bPlaySoundAndVibrate) {
            boolean addSound = false, addVibrate = false, addSpeach = false;
            PushSetting pushSetting = null;

            // There are three cases. Type 1, an rss-Tapp type or a tapp name containing 91958 use
            // push setting 1. A tapp name without 251441 or 58585 always gets sound and vibration.
            // A tapp name with either of them uses push setting 2, which can also enable speech. A
            // null tapp name outside the first case adds nothing.
            if (_strType.equals("1") || _strType.contains("rss-Tapp") || (_tappName != null && _tappName.contains("91958"))) {
                pushSetting = SettingsManager.getINSTANCE().getPushSetting(1);
                if (pushSetting != null) {
                    // Returning here skips posting entirely, while a missing setting still posts
                    // the notification without sound or vibration.
                    if (!pushSetting.isDisplay()) {
                        // PushNachricht nicht anzeigen
                        return;
                    }
                    if (pushSetting.isSound()) {
                        addSound = true;
                    }
                    if (pushSetting.isVibration()) {
                        addVibrate = true;
                    }
                }

            } else if (_tappName != null && !(_tappName.contains("251441") || _tappName.contains("58585"))) {
                addSound = true;
                addVibrate = true;
            } else if (_tappName != null) {
                pushSetting = SettingsManager.getINSTANCE().getPushSetting(2);

                if (pushSetting != null) {
                    if (!pushSetting.isDisplay()) {
                        // PushNachricht nicht anzeigen
                        return;
                    }
                    if (pushSetting.isSound()) {
                        addSound = true;
                    }
                    if (pushSetting.isVibration()) {
                        addVibrate = true;
                    }
                    // Speech needs getVoice to be true; a null value counts as off.
                    if (pushSetting.getVoice() == null || !pushSetting.getVoice()) {
                        // Sprachausgabe in Einstellungen deaktiviert
                    } else {
                        addSpeach = true;
                    }
                }
            }

            if (addVibrate)
                notificationBuilder.setVibrate(new long[]{0, 100});

            if (addSpeach) {
                AudioManager audioManager = (AudioManager) SlitteApp.getAppContext().getSystemService(Context.AUDIO_SERVICE);
                // The message is spoken only in normal ringer mode. Silent and vibrate modes skip
                // speech, while sound and vibration are still set on the builder as the flags
                // decide.
                switch (audioManager.getRingerMode()) {
                    case AudioManager.RINGER_MODE_NORMAL:

                        // The manager is fetched with the application context and kept in the
                        // static field.
                        m_textToSpeechManager = TextToSpeechManager.getInstance(SlitteApp.getAppContext().getApplicationContext());

                        m_textToSpeechManager.speakMessage(strMessage);
                        break;
                    case AudioManager.RINGER_MODE_SILENT:
                        break;
                    case AudioManager.RINGER_MODE_VIBRATE:

                        break;
                    default:
                        break;
                }
            }

            if (addSound) {

                // The aps sound name picks a raw resource, compared ignoring case. An empty or
                // null name adds no sound. x, y and z, then i or intercom, then b, buchung or
                // booking each map to their own file, and any other name, such as a.caf, gets
                // new_notification.
                if (TextUtils.isEmpty(_jsonPushMessage.getAps().getSound())) {
                    Logger.i("Kein Push Sound!");

                } else if (_jsonPushMessage.getAps().getSound().equalsIgnoreCase("x.caf")) {
                    notificationBuilder.setSound(Uri.parse("android.resource://" + _context.getPackageName() + "/" + R.raw.tor));

                } else if (_jsonPushMessage.getAps().getSound().equalsIgnoreCase("y.caf")) {
                    notificationBuilder.setSound(Uri.parse("android.resource://" + _context.getPackageName() + "/" + R.raw.gegentor));

                } else if (_jsonPushMessage.getAps().getSound().equalsIgnoreCase("z.caf")) {
                    notificationBuilder.setSound(Uri.parse("android.resource://" + _context.getPackageName() + "/" + R.raw.pfiff));

                } else if (_jsonPushMessage.getAps().getSound().equalsIgnoreCase("i.caf")
                        || _jsonPushMessage.getAps().getSound().equalsIgnoreCase("intercom.caf")) {
                    notificationBuilder.setSound(Uri.parse("android.resource://" + _context.getPackageName() + "/" + R.raw.intercom));

                    // tappshoping - Buchung
                } else if (_jsonPushMessage.getAps().getSound().equalsIgnoreCase("b.caf")
                        || _jsonPushMessage.getAps().getSound().equalsIgnoreCase("buchung.caf")
                        || _jsonPushMessage.getAps().getSound().equalsIgnoreCase("booking.caf")) {
                    notificationBuilder.setSound(Uri.parse("android.resource://" + _context.getPackageName() + "/" + R.raw.buchung));

                } else {
                    notificationBuilder.setSound(Uri.parse("android.resource://" + _context.getPackageName() + "/" + R.raw.new_notification));
                }
            }
        }

        // The style wraps the builder, so building through the style below yields a notification
        // with both the builder settings and the expanded text.
        NotificationCompat.BigTextStyle notificationStyle = new NotificationCompat.BigTextStyle(notificationBuilder);

        notificationStyle.setBigContentTitle(strFirstLine);
        notificationStyle.bigText(strSecondLine);

        // Rich Notifications
        if (!_strType.equalsIgnoreCase("IntercomNoti")) {

            // Intercom notifications get neither paging actions nor the delete intent. Every other
            // type reads the stored list here, so a message stored just before the call is already
            // counted.
            ArrayList<JsonPushBaseModel> alDataModel = new ArrayList<JsonPushBaseModel>();

            alDataModel.addAll(C2DMMessageManager.getInstance().getAllNotifications());

            // Paging needs at least two stored messages; with only one, just the delete intent is
            // added.
            if (alDataModel.size() > 1) {
                // Next Click
                Intent nextMailIntent = new Intent(_context, ShowNextNotificationBroadcastReceiver.class);
                nextMailIntent.setAction("com.Renrivo.android.PENDING_ACTION");
                // The next index stays below size, for example index 4 of 5 gives 4, the last
                // message.
                nextMailIntent.putExtra("intent_extra_notification_id", _jsonPushMessage.getIndex() < alDataModel.size() - 1
                        ? _jsonPushMessage.getIndex() + 1 : alDataModel.size() - 1);

                // Both paging intents use request code 0 with FLAG_UPDATE_CURRENT. They target
                // different receivers, so they stay separate, and each new notification rewrites
                // the index extra of the previous one.
                PendingIntent pendingNextMailIntent = PendingIntent.getBroadcast(_context, 0, nextMailIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);

                // Previous Click
                Intent prevMailIntent = new Intent(_context, ShowPrevNotificationBroadcastReceiver.class);
                prevMailIntent.setAction("com.Renrivo.android.PENDING_ACTION");
                // Previous stops at 0, so index 0 gives 0 and index 3 gives 2.
                prevMailIntent
                        .putExtra("intent_extra_notification_id", _jsonPushMessage.getIndex() <= 0 ? 0 : _jsonPushMessage.getIndex() - 1);

                PendingIntent pendingPrevMailIntent = PendingIntent.getBroadcast(_context, 0, prevMailIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                notificationBuilder.addAction(R.drawable.bttn_icon_arrowleft, _context.getString(R.string.prev_captionbar_message),
                        pendingPrevMailIntent);
                notificationBuilder
                        .addAction(R.drawable.bttn_icon_arrowright, _context.getString(R.string.next_captionbar_message), pendingNextMailIntent);

                // The int addition runs before the string join, so index 2 of 5 shows "3/5"
                // followed by the count caption.
                notificationStyle.setSummaryText(
                        _jsonPushMessage.getIndex() + 1 + "/" + alDataModel.size() + _context.getString(R.string.count_captionbar_messages));
            }

            // Dismissing the notification triggers ClearNotificationCounterBroadcastReceiver,
            // which removes the stored list, so the next stored push starts again at index 0.
            Intent deleteIntent = new Intent(_context, ClearNotificationCounterBroadcastReceiver.class);
            notificationBuilder.setDeleteIntent(PendingIntent.getBroadcast(_context, 0, deleteIntent, 0));
        }

        notificationBuilder.setAutoCancel(true);

        Notification notification = notificationStyle.build();

        NotificationManager notificationManager = (NotificationManager) _context.getSystemService(Context.NOTIFICATION_SERVICE);

        // A fixed id makes each new notification replace the one already shown instead of adding
        // another.
        notificationManager.notify(6515, notification);
    }

    /**
     * These error texts for registration failures come from string resources, read through the
     * application context.
     */
    @Override
    protected String getAccountMissingMessage() {
        return SlitteApp.getAppContext().getString(R.string.no_google_acc_found);
    }

    @Override
    protected String getAuthenticationFailedMessage() {
        return SlitteApp.getAppContext().getString(R.string.wrong_google_acc_password);
    }

    @Override
    protected String getTooManyRegistrationsMessage() {
        return SlitteApp.getAppContext().getString(R.string.tomany_apps_which_get_receive_messages);
    }
}
