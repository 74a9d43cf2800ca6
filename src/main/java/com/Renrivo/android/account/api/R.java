package com.Renrivo.android.account.api;

/**
 * Auto-Generated class.
 * <p/>
 * Should not be modified by hand.
 */
public final class R {

  public static final class string {

    /**
     * @string/meta_data_API_VERSION
     */
    public static final int meta_data_API_VERSION = 0x7f07023e;

    /**
     * @string/meta_data_LOCATIONID
     */
    public static final int meta_data_LOCATIONID = 0x7f07023f;

    /**
     * @string/app_name
     */
    public static final int app_name = 0x7f0700ad;
  }
}
