/*
 * Binds the base response's type parameter to one Ressources object, which the resource endpoint
 * returns.
 */
package com.Renrivo.android.chayns.api.models.response;

import com.Renrivo.android.api.base.response.BaseResponse;
import com.Renrivo.android.chayns.api.models.Ressources;

public class ResourcesResponse extends BaseResponse<Ressources> {

}
