package com.Renrivo.android.chayns.api.models.response;

import com.Renrivo.android.api.base.response.BaseResponse;
import com.Renrivo.android.chayns.api.models.DeviceSettings;

/**
 * Result of GET /DeviceSettings/, which returns a single DeviceSettings object.
 */
public class DeviceSettingsResponse extends BaseResponse<DeviceSettings> {
}
