package com.Renrivo.android.slitte;

import static org.junit.Assert.fail;

import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowLooper;

/** Waits for the app's background tasks (its own thread pool) and the main looper they post to. */
public class Waits {
	public static void until(String what, Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while(true) {
			ShadowLooper.idleMainLooper();
			if(done.call()) {
				return;
			}
			if(System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			Thread.sleep(20);
		}
	}
}
