/*
 * Holds a font id and name, plus an enum that assigns fixed numeric ids to named fonts.
 */
package com.Renrivo.android.chayns.api.models;

public class Font
{
	private int id;
	private String name;

	public int getId()
	{
		return id;
	}

	public String getName()
	{
		return name;
	}
	
	/**
	 * Values run from 1 to 10 rather than from the ordinal, so compare getValue, not ordinal(),
	 * with Font.id.
	 */
	public static enum TYPE
	{
		ROBOTO_LIGHT(1),
		OPEN_SANS(2),
		LATO(3),
		SOURCE_SANS_PRO(4),
		UBUNTU(5),
		CABIN(6),
		MERRIWEATHER(7),
		NOTO(8),
		PT_SERIF(9),
		ROBOTO_SLAB(10);
		
		private int value = 0;
		
		private TYPE(int value)
		{
			this.value = value;
		}

		public int getValue()
		{
			return value;
		}
	}
}
