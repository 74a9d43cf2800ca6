/*
 * Binds the base response's type parameter to a list of PushSetting entries, returned when the
 * user's push settings are read.
 */
package com.Renrivo.android.chayns.api.models.response;

import com.Renrivo.android.api.base.response.BaseResponse;
import com.Renrivo.android.chayns.api.models.PushSetting;

import java.util.List;

public class PushSettingsResponse extends BaseResponse<List<PushSetting>> {

}
