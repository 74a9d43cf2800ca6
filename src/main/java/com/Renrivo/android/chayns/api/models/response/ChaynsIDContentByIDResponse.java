/*
 * Binds the base response's type parameter to one ChaynsIDAreaContent, the return type of the
 * fetch that looks up content by ID.
 */
package com.Renrivo.android.chayns.api.models.response;

import com.Renrivo.android.api.base.response.BaseResponse;
import com.Renrivo.android.chayns.api.models.ChaynsIDAreaContent;

public class ChaynsIDContentByIDResponse extends BaseResponse<ChaynsIDAreaContent> {

}
