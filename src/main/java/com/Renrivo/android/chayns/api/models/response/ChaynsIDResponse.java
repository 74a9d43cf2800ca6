/*
 * Binds the base response's type parameter to a list of ID areas, which the timestamp-based area
 * fetch returns.
 */
package com.Renrivo.android.chayns.api.models.response;

import com.Renrivo.android.api.base.response.BaseResponse;
import com.Renrivo.android.chayns.api.models.ChaynsIDArea;

import java.util.ArrayList;

public class ChaynsIDResponse extends BaseResponse<ArrayList<ChaynsIDArea>> {

}
