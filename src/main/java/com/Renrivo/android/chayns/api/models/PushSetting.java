/*
 * Holds the per-push-type flags for display, sound, vibration and voice. It is mutable through its
 * setters.
 */
package com.Renrivo.android.chayns.api.models;

public class PushSetting
{
	private int id;
	/**
	 * Display, sound and vibration default to true until a setter turns them off.
	 */
	private boolean display = true;
	private boolean sound = true;
	private boolean vibration = true;
	/**
	 * A boxed Boolean, so null can stand apart from true and false when no voice choice was set.
	 */
	private Boolean voice;

	public int getId()
	{
		return id;
	}

	public boolean isDisplay()
	{
		return display;
	}

	public boolean isSound()
	{
		return sound;
	}

	public boolean isVibration()
	{
		return vibration;
	}

	public Boolean getVoice()
	{
		return voice;
	}

	/**
	 * The parameter is a push type id and is stored as this setting's id.
	 */
	public void setId(int pushTypeId)
	{
		this.id = pushTypeId;
	}

	public void setDisplay(boolean display)
	{
		this.display = display;
	}

	public void setSound(boolean sound)
	{
		this.sound = sound;
	}

	public void setVibration(boolean vibration)
	{
		this.vibration = vibration;
	}

	public void setVoice(Boolean voice)
	{
		this.voice = voice;
	}
}
