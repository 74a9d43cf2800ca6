/*
 * Callback pair: onSuccess receives the resulting LoginData, onError carries no details.
 */
package com.Renrivo.android.sdk.login.interfaces;

import com.Renrivo.android.sdk.login.models.LoginData;

public interface IFacebookAction
{
    public void onSuccess(LoginData _data);
    public void onError();
}
