package com.Renrivo.android.C2DMLibrary;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

/**
 * An IntentService that keeps the CPU awake while it works. The broadcast receiver takes the
 * static wake lock before it starts the service; the service lets it go once the intent is done.
 */
public abstract class WakefulIntentService extends IntentService {

	private static final String LOCK_NAME_STATIC = "com.Renrivo.android.C2DMLibrary.WakefulIntentService.Static";

	private static PowerManager.WakeLock m_lockStatic = null;

	public WakefulIntentService(String _strName) {
		super(_strName);
	}

	/**
	 * Does the work of one intent while the wake lock is held.
	 */
	public abstract void doWakefulWork(Intent _intent);

	public static void acquireStaticLock(Context _context) {
		getLock(_context).acquire();
	}

	private static synchronized PowerManager.WakeLock getLock(Context _context) {
		if (m_lockStatic == null) {
			PowerManager powerManager = (PowerManager) _context.getSystemService(Context.POWER_SERVICE);
			m_lockStatic = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, LOCK_NAME_STATIC);
			m_lockStatic.setReferenceCounted(true);
		}
		return m_lockStatic;
	}

	@Override
	protected final void onHandleIntent(Intent _intent) {
		try {
			doWakefulWork(_intent);
		} finally {
			// The service may also be started without the receiver, then no lock is held.
			PowerManager.WakeLock lock = getLock(getApplicationContext());
			if (lock.isHeld()) {
				lock.release();
			}
		}
	}
}
