package com.Renrivo.android.slitte;

/**
 * App-wide enums. Their ordinals travel in intents and saved instance state, so the order of the
 * values must not change.
 */
public class Globals {

	/**
	 * The mode the main activity shows its tapps in; saved in the instance state as ordinal.
	 */
	public enum eUserModes {
		User,
		Admin
	}

	/**
	 * What a broadcast from the push receiver carries, sent as ordinal in the "requestcode" extra.
	 */
	public enum eRequestCodes {
		Unknown,
		PushMessage,
		PushRegistration
	}

	/**
	 * The data SlitteDataService is asked to load, sent as ordinal in the intent. The web page
	 * requests data by the same numbers: 0 All, 1 Ticker, 5 Album, 7 Tabs.
	 */
	public enum eDataTypes {
		All,
		Ticker,
		Settings,
		User,
		ChaynsId,
		Album,
		PushRegistration,
		Tabs
	}
}
