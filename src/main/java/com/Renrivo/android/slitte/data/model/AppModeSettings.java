/*
 * Holds kiosk-mode settings and logs every change to them. Each setter first passes the old and
 * new value to writeLog and only then assigns the field, so the log line shows the value being
 * replaced. A line is written even when the new value equals the old one.
 */
package com.Renrivo.android.slitte.data.model;

import com.Renrivo.android.slitte.data.FileManager;

public class AppModeSettings
{
	private boolean deactivateLogin;

	private boolean deactivateLogout;

	private boolean nfcAlwaysEnabled;

	private boolean enabled;

	private boolean tappFullscreen;

	private boolean tappNotLeaving;
	
	private boolean forceRestartAfterLeaving;

	private int tappId;

	private String password;

	/**
	 * Defaults to 5 and automaticClose to 0; the other numbers and flags start at the Java
	 * defaults of 0 and false.
	 */
	private int tapCount = 5;

	private int automaticClose = 0;
	
	private int automaticReload;

	public boolean isDeactivateLogin()
	{
		return deactivateLogin;
	}

	public int getTappId()
	{
		return tappId;
	}

	public void setDeactivateLogin(boolean deactivateLogin)
	{
		writeLog("DeactivateLogin", this.deactivateLogin, deactivateLogin);

		this.deactivateLogin = deactivateLogin;
	}

	public void setTappId(int tappId)
	{
		writeLog("Tapp", this.tappId, tappId);

		this.tappId = tappId;
	}

	public String getPassword()
	{
		return password;
	}

	public void setPassword(String password)
	{
		// the password itself is masked in the log
		writeLog("Passwort", this.password == null ? null : "***", password == null ? null : "***");

		this.password = password;
	}

	public int getTapCount()
	{
		return tapCount;
	}

	public void setTapCount(int tapCount)
	{
		writeLog("TappCount", this.tapCount, tapCount);

		this.tapCount = tapCount;
	}

	public int getAutomaticClose()
	{
		return automaticClose;
	}

	public void setAutomaticClose(int automaticClose)
	{
		writeLog("AutomaticClose", this.automaticClose, automaticClose);
		
		this.automaticClose = automaticClose;
	}

	public boolean isDeactivateLogout()
	{
		return deactivateLogout;
	}

	public void setDeactivateLogout(boolean deactivateLogout)
	{
		writeLog("DeactivateLogout", this.deactivateLogout, deactivateLogout);
		
		this.deactivateLogout = deactivateLogout;
	}
	
	public void setNfcAlwaysEnabled(boolean nfcAlwaysEnabled)
	{
		writeLog("NFCAlwaysEnabled", this.nfcAlwaysEnabled, nfcAlwaysEnabled);
		
		this.nfcAlwaysEnabled = nfcAlwaysEnabled;
	}
	
	public boolean isNFCAlwaysEnabled()
	{
		return nfcAlwaysEnabled;
	}

	/**
	 * Also sets tappFullscreen and tappNotLeaving to the same value, though only enabled appears
	 * in the log.
	 */
	public void setEnabled(boolean enabled)
	{
		writeLog("Enabled", this.enabled, enabled);

		this.enabled = enabled;
		
		tappFullscreen = enabled;
		tappNotLeaving = enabled;
	}

	public boolean isEnabled()
	{
		// Within this class the three flags are only written together, in setEnabled. The result
		// is therefore the last value passed to setEnabled, or false before any call.
		return enabled || tappFullscreen || tappNotLeaving;
	}

	public void setForceRestartAfterLeaving(boolean forceRestartAfterLeaving)
	{
		writeLog("ForceRestartAfterLeaving", this.forceRestartAfterLeaving, forceRestartAfterLeaving);
		
		this.forceRestartAfterLeaving = forceRestartAfterLeaving;
	}
	
	public boolean isForceRestartAfterLeaving()
	{
		return forceRestartAfterLeaving;
	}
	
	public void setAutomaticReload(int automaticReload)
	{
		writeLog("AutomaticReload", this.automaticReload, automaticReload);

		this.automaticReload = automaticReload;
	}

	public int getAutomaticReload()
	{
		return automaticReload;
	}

	/**
	 * Produces a line such as "KioskModeSettings Change Tapp old:0 new:12 Time: " followed by the
	 * current epoch milliseconds. Values are joined by string concatenation, so a null prints as
	 * "null".
	 */
	private void writeLog(String which, Object oldValue, Object newValue)
	{
		FileManager.writeFileLog(	"KioskModeSettings Change " + which + " old:" + oldValue + " new:" + newValue + " Time: " + System.currentTimeMillis());
	}
}
