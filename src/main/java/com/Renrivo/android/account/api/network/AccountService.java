/*
 * Retrofit interface for a GET to /Get with rfid and personid as query parameters; the call is
 * synchronous and returns the parsed AccountResponse.
 */
package com.Renrivo.android.account.api.network;

import com.Renrivo.android.account.api.models.response.AccountResponse;

import retrofit.http.GET;
import retrofit.http.Query;

public interface AccountService {

  @GET("/Get")
  AccountResponse get(@Query("rfid") String query, @Query("personid") String personid);
}
