/*
 * Wraps the REST service interface in blocking calls. Each public method gets the service from
 * getService(), makes one call and catches any exception so that nothing propagates to the caller.
 * Read methods pass the caught exception to checkError together with the expected response class.
 * The three save methods instead return the raw HTTP Response, or null on failure. User-scoped
 * methods check hasToken() first; when it is false they make no call and return null. The three
 * overrides at the end give the base class the interface to use, the app name, and the way to
 * build the server URL.
 */
package com.Renrivo.android.chayns.api.network;

import android.content.Context;

import com.Renrivo.android.api.base.BaseAPIClient;
import com.Renrivo.android.chayns.api.models.PushSetting;
import com.Renrivo.android.chayns.api.models.request.DeviceTokenRequest;
import com.Renrivo.android.chayns.api.models.response.ChaynsIDContentByIDResponse;
import com.Renrivo.android.chayns.api.models.response.ChaynsIDContentResponse;
import com.Renrivo.android.chayns.api.models.response.ChaynsIDResponse;
import com.Renrivo.android.chayns.api.models.response.DeviceSettingsResponse;
import com.Renrivo.android.chayns.api.models.response.LocationSettingsResponse;
import com.Renrivo.android.chayns.api.models.response.PushSettingsResponse;
import com.Renrivo.android.chayns.api.models.response.ResourcesResponse;
import com.Renrivo.android.chayns.api.models.response.TappsResponse;
import com.Renrivo.android.chayns.api.models.response.UserResponse;

import java.util.List;

import retrofit.client.Response;

public class ChaynsAPIClient extends BaseAPIClient<ChaynsService> {

    /**
     * Handed to the base class through getAppName().
     */
    private static final String APP_NAME = "chayns";

    /**
     * Every argument is passed unchanged to the base client constructor.
     */
    public ChaynsAPIClient(Context context, boolean debugServer, boolean logging, String tobitAccessToken, String language, String installerSource) {
        super(context, debugServer, logging, tobitAccessToken, language, installerSource);
    }

    /**
     * Synchronous Retrofit calls block the calling thread, so none of these methods should run on
     * Android's main thread. If the call throws, the method returns whatever checkError yields for
     * DeviceSettingsResponse.class, so callers get a value rather than an exception.
     */
    public DeviceSettingsResponse getDeviceSettings(){
        DeviceSettingsResponse response = null;
        try {
            response = getService().getDeviceSettings();
        } catch (Exception e) {
            e.printStackTrace();
            response = checkError(DeviceSettingsResponse.class, e);
        }
        return response;
    }

    /**
     * Save methods do not use checkError: any exception becomes a null return, so null is the only
     * sign that the call threw.
     */
    public Response saveDevicePushSettings(List<PushSetting> pushSettings){
        Response response = null;
        try {
            response = getService().saveDevicePushSettings(pushSettings);
        } catch (Exception e) {
            e.printStackTrace();
            response = null;
        }
        return response;
    }

    public Response saveDeviceToken(String deviceToken) {
        Response response = null;
        try {
            // The token is wrapped in a DeviceTokenRequest so that the POST body is that request
            // object and not a bare string.
            response = getService().saveDeviceToken(new DeviceTokenRequest(deviceToken));
        } catch (Exception e) {
            e.printStackTrace();
            response = null;
        }
        return response;
    }

    public LocationSettingsResponse getLocationSettings() {
        LocationSettingsResponse response = null;
        try {
            response = getService().getLocationSettings();
        } catch (Exception e) {
            e.printStackTrace();
            response = checkError(LocationSettingsResponse.class, e);
        }
        return response;
    }

    /**
     * The timestamp is sent as the timestamp query parameter of GET /Tapp/.
     */
    public TappsResponse getTapps(int timestamp) {
        TappsResponse response = null;
        try {
            response = getService().getTapps(timestamp);
        } catch (Exception e) {
            e.printStackTrace();
            response = checkError(TappsResponse.class, e);
        }
        return response;
    }

    /**
     * Fetches one entry through /Tapp/{id}, but its result is the same list wrapper that getTapps
     * returns.
     */
    public TappsResponse getTapp(int id) {
        TappsResponse response = null;
        try {
            response = getService().getTapp(id);
        } catch (Exception e) {
            e.printStackTrace();
            response = checkError(TappsResponse.class, e);
        }
        return response;
    }

    /**
     * Without a token no request is made and null comes back, so a null result can mean either
     * that there is no token or that the call failed.
     */
    public UserResponse getUser() {
        UserResponse response = null;
        if (hasToken()) {
            try {
                response = getService().getUser();
            } catch (Exception e) {
                e.printStackTrace();
                response = checkError(UserResponse.class, e);
            }
        }
        return response;
    }

    /**
     * Returns null without any request when hasToken() is false; otherwise it behaves like the
     * other read methods.
     */
    public PushSettingsResponse getUserPushSettings() {
        PushSettingsResponse response = null;
        if (hasToken()) {
            try {
                response = getService().getUserPushSettings();
            } catch (Exception e) {
                e.printStackTrace();
                response = checkError(PushSettingsResponse.class, e);
            }
        }
        return response;
    }

    /**
     * A null return covers two cases: there is no token, or the save call threw.
     */
    public Response saveUserPushSettings(List<PushSetting> pushSettings){
        Response response = null;
        if (hasToken()) {
            try {
                response = getService().saveUserPushSettings(pushSettings);
            } catch (Exception e) {
                e.printStackTrace();
                response = null;
            }
        }
        return response;
    }

    /**
     * The timestamp is sent as a query parameter on /ChaynsID/.
     */
    public ChaynsIDResponse getChaynsIDArea(int timestamp){
        ChaynsIDResponse response = null;
        try {
            response = getService().getChaynsIDArea(timestamp);
        } catch (Exception e) {
            e.printStackTrace();
            response = checkError(ChaynsIDResponse.class, e);
        }
        return response;
    }

    /**
     * Delegates to the service method getChaynsIDContentId, whose name differs from this one; the
     * request goes to /ChaynsIDContent/{id}.
     */
    public ChaynsIDContentByIDResponse getChaynsIDContentByID(int id){
        ChaynsIDContentByIDResponse response = null;
        try {
            response = getService().getChaynsIDContentId(id);
        } catch (Exception e) {
            e.printStackTrace();
            response = checkError(ChaynsIDContentByIDResponse.class, e);
        }
        return response;
    }

    /**
     * Uses the collection path with a timestamp query, while getChaynsIDContentByID puts an ID in
     * the path.
     */
    public ChaynsIDContentResponse getChaynsIDContent(int timestamp){
        ChaynsIDContentResponse response = null;
        try {
            response = getService().getChaynsIDContent(timestamp);
        } catch (Exception e) {
            e.printStackTrace();
            response = checkError(ChaynsIDContentResponse.class, e);
        }
        return response;
    }

    /**
     * The timestamp is sent as a query parameter on /Resource/.
     */
    public ResourcesResponse getResources(int timestamp){
        ResourcesResponse response = null;
        try {
            response = getService().getResources(timestamp);
        } catch (Exception e) {
            e.printStackTrace();
            response = checkError(ResourcesResponse.class, e);
        }
        return response;
    }

    /**
     * Supplies the interface class that the base client uses for its service.
     */
    @Override
    protected Class<ChaynsService> getServiceClass() {
        return ChaynsService.class;
    }

    @Override
    protected String getAppName() {
        return APP_NAME;
    }

    /**
     * The arguments pass straight through to ServerURL.getAPIURL, which chooses the debug or the
     * normal URL resource.
     */
    @Override
    protected String getServerURL(Context context, String apiVersion, int locationID, boolean debug) {
        return ServerURL.getAPIURL(context, apiVersion, locationID, debug);
    }
}
