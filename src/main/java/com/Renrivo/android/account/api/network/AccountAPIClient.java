/*
 * Retrofit client for account lookups, built on BaseAPIClient, which receives the service
 * interface, an app name and a fixed server URL from the overrides here. get makes a blocking
 * request. On failure it tries to recover the server's own error response by parsing the HTTP body
 * into the expected response type.
 */
package com.Renrivo.android.account.api.network;

import android.content.Context;

import com.Renrivo.android.account.api.models.response.AccountResponse;
import com.Renrivo.android.account.api.models.response.SpecialBaseResponse;
import com.Renrivo.android.api.base.BaseAPIClient;

import retrofit.RetrofitError;
import retrofit.mime.TypedByteArray;

public class AccountAPIClient extends BaseAPIClient<AccountService> {

  public AccountAPIClient(Context context, boolean debugServer, boolean logging, String tobitAccessToken, String language) {
    super(context, debugServer, logging, tobitAccessToken, language);
  }

  @Override
  protected Class<AccountService> getServiceClass() {
    return AccountService.class;
  }

  @Override
  protected String getAppName() {
    return "chayns";
  }

  @Override
  protected String getServerURL(Context context, String apiVersion, int locationID, boolean debugServer) {
    // Ignores all its arguments, so debugServer, apiVersion and locationID do not change the
    // endpoint.
    return "https://sub31.backend.example/api/OPMPerson";
  }

  public AccountResponse get(String rfid, String personid) {
    try {
      return getService().get(rfid, personid);
    } catch (Exception _ex) {
      _ex.printStackTrace();
      // Returns null when there is no HTTP response, as with a network error, or when the body
      // cannot be parsed.
      return specialCheckError(AccountResponse.class, _ex);
    }
  }

  // parses the error body of a failed request into the response type
  protected <T extends SpecialBaseResponse> T specialCheckError(Class<T> _class, Exception _ex) {
    try {
      if (_ex != null && _ex instanceof RetrofitError) {
        RetrofitError retrofitError = (RetrofitError) _ex;
        if (retrofitError.getResponse() != null) {
          // A body of another type makes this cast throw, and the outer catch turns that into a
          // null result; the bytes are decoded with the platform default charset.
          TypedByteArray body = (TypedByteArray) retrofitError.getResponse().getBody();
          String json = new String(body.getBytes());
          return getGson().fromJson(json, _class);
        }
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    return null;
  }
}
