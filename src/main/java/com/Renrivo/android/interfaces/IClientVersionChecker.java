/*
 * Callback that receives the result status of a client version check and the minimum required
 * version string.
 */
package com.Renrivo.android.interfaces;

import com.Renrivo.android.helpers.ClientVersionChecker;

public interface IClientVersionChecker {
    public void callbackClientVersionCheckResult(ClientVersionChecker.eVersionCheckStati versionCheckStatus, String minimumRequiredVersionString);
}
