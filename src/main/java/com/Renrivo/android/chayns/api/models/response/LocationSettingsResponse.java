/*
 * Binds the base response's type parameter to one LocationSettings object, which the
 * location-settings endpoint returns.
 */
package com.Renrivo.android.chayns.api.models.response;

import com.Renrivo.android.api.base.response.BaseResponse;
import com.Renrivo.android.chayns.api.models.LocationSettings;

public class LocationSettingsResponse extends BaseResponse<LocationSettings> {

}
