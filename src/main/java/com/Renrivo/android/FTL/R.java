package com.Renrivo.android.FTL;

public final class R
{
			public static final class raw
		{
					public static final int goal = 2131099650;
					public static final int schiedsrichterpfiff = 2131099655;
					public static final int tor_jubel = 2131099657;
		}

}
