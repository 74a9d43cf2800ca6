/*
 * Binds the base response's type parameter to a list of Tapp entries; both the list fetch and the
 * single-ID fetch return it.
 */
package com.Renrivo.android.chayns.api.models.response;

import com.Renrivo.android.api.base.response.BaseResponse;
import com.Renrivo.android.chayns.api.models.Tapp;

import java.util.ArrayList;

public class TappsResponse extends BaseResponse<ArrayList<Tapp>> {

}
