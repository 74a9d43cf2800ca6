/*
 * Binds the base response's type parameter to a list of area contents, the return type of the
 * timestamp-based content fetch.
 */
package com.Renrivo.android.chayns.api.models.response;

import com.Renrivo.android.api.base.response.BaseResponse;
import com.Renrivo.android.chayns.api.models.ChaynsIDAreaContent;

import java.util.ArrayList;

public class ChaynsIDContentResponse extends BaseResponse<ArrayList<ChaynsIDAreaContent>> {

}
