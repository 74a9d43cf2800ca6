/*
 * Exposes two process-wide Otto buses, one for general events and one for notifications; both
 * accept posts and registrations from any thread, and the class cannot be instantiated.
 */
package com.Renrivo.android.slitte.utils.events;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

public class EventBus {

    private static final Bus BUS = new Bus(ThreadEnforcer.ANY, "Event-Bus");
    private static final Bus NOTI_BUS = new Bus(ThreadEnforcer.ANY, "Notification-Bus");

    public static Bus getInstance() {
        return BUS;
    }

    public static Bus getNotificationInstance() {
        return NOTI_BUS;
    }

    private EventBus(){

    }
}
