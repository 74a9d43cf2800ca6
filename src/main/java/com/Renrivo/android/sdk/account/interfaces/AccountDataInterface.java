/*
 * Callback contract through which account requests deliver their parsed results; either method may
 * receive null when the request fails.
 */
package com.Renrivo.android.sdk.account.interfaces;

import com.Renrivo.android.sdk.account.models.AccountData;
import com.Renrivo.android.sdk.account.models.response.AccountDataBookingsResponse;

public interface AccountDataInterface
{
    void onAccountData(AccountData _data);
    void onAccountBookings(AccountDataBookingsResponse _data);
}
