/*
 * Declares the REST endpoints as synchronous Retrofit methods. GET methods return typed response
 * wrappers, and POST methods return the raw HTTP Response. Each POST method sends its argument as
 * the serialized request body. Every path is resolved against the endpoint URL that the client
 * builds.
 */
package com.Renrivo.android.chayns.api.network;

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
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

public interface ChaynsService {

    //DEVICE SETTINGS
    @GET("/DeviceSettings/")
    DeviceSettingsResponse getDeviceSettings();

    @POST("/DeviceSettings/PushSettings/")
    Response saveDevicePushSettings(@Body List<PushSetting> pushSettings);

    /**
     * Uses the same /DeviceSettings/ path as getDeviceSettings; the two differ only in HTTP
     * method.
     */
    @POST("/DeviceSettings/")
    Response saveDeviceToken(@Body DeviceTokenRequest deviceTokenRequest);

    //LOCATION SETTINGS
    @GET("/LocationSettings/")
    LocationSettingsResponse getLocationSettings();

    //RESOURCES
    @GET("/Resource/")
    ResourcesResponse getResources(@Query("timestamp") int timestamp);

    //TAPPS
    @GET("/Tapp/")
    TappsResponse getTapps(@Query("timestamp") int timestamp);

    /**
     * Retrofit replaces {id} with the id argument, so id 42 requests /Tapp/42.
     */
    @GET("/Tapp/{id}")
    TappsResponse getTapp(@Path("id") int id);

    //USER
    @GET("/User/")
    UserResponse getUser();

    /**
     * Uses the same path as saveUserPushSettings below: GET reads the settings and POST writes
     * them.
     */
    @GET("/User/PushSettings/")
    PushSettingsResponse getUserPushSettings();

    @POST("/User/PushSettings/")
    Response saveUserPushSettings(@Body List<PushSetting> pushSettings);

    //CHAYNS ID
    @GET("/ChaynsID/")
    ChaynsIDResponse getChaynsIDArea(@Query("timestamp") int timestamp);

    /**
     * Looks up one item by putting its ID in the path, while the method below queries the
     * collection path with a timestamp.
     */
    @GET("/ChaynsIDContent/{id}")
    ChaynsIDContentByIDResponse getChaynsIDContentId(@Path("id") int id);

    @GET("/ChaynsIDContent/")
    ChaynsIDContentResponse getChaynsIDContent(@Query("timestamp") int timestamp);

}
