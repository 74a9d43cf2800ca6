/*
 * Turns a Session into one of two JSON request bodies and posts it to the login URL from resources
 * with a function name appended. A 200 answer is parsed into a TobitLoginResponse. Both public
 * methods share sendRequest, and any failure there ends in null.
 */
package com.Renrivo.android.sdk.login.tobit.network;

import com.Renrivo.android.sdk.R;
import com.Renrivo.android.sdk.login.tobit.models.Session;
import com.Renrivo.android.sdk.login.tobit.models.json.request.TobitRenewFBRequest;
import com.Renrivo.android.sdk.login.tobit.models.json.request.TobitRenewRequest;
import com.Renrivo.android.sdk.login.tobit.models.json.response.TobitLoginResponse;
import com.Renrivo.android.slitte.SlitteApp;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

//renews the web token of a session at the login server (runs synchronously, call it off the main thread)
public class TobitLoginNet
{
    /**
     * Serializes the request objects from their fields; one instance serves every call.
     */
    private Gson m_gson = new Gson();

    //renews with alias and password hash
    public TobitLoginResponse renew(Session _session)
    {
        // The current web token is sent along with the credentials.
        return sendRequest("Renew", new TobitRenewRequest(_session.getWebToken(), _session.getAlias(), _session.getPassword(), _session.getLocationID()));
    }

    //renews with the facebook access token
    public TobitLoginResponse renewFB(Session _session)
    {
        return sendRequest("RenewFacebook", new TobitRenewFBRequest(_session.getWebToken(), _session.getAccessToken(), _session.getLocationID()));
    }

    //posts the request as json, returns null if the server gives no valid answer
    private TobitLoginResponse sendRequest(String _function, Object _request)
    {
        TobitLoginResponse retval = null;
        HttpURLConnection urlConnection = null;
        try
        {
            // Appends the function name straight to the resource string, e.g. base + "Renew", so
            // the resource must hold the URL up to where the function name goes.
            URL url = new URL(SlitteApp.getAppContext().getString(R.string.tobit_login_url) + _function);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/json");
            // 30 seconds each for connecting and reading; a timeout throws and ends in null.
            urlConnection.setConnectTimeout(30000);
            urlConnection.setReadTimeout(30000);

            OutputStream os = urlConnection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(m_gson.toJson(_request));
            writer.flush();
            // The body is fully written and closed before getResponseCode sends the request and
            // waits for the answer.
            writer.close();

            // Any other status, e.g. 401 or 500, leaves retval null without reading the body.
            if(urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK)
            {
                InputStream inputStream = urlConnection.getInputStream();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                StringBuilder sbObject = new StringBuilder();
                String strLine;
                // Lines are joined without separators. This does not change JSON, where line
                // breaks are only whitespace.
                while((strLine = bufferedReader.readLine()) != null)
                    sbObject.append(strLine);
                bufferedReader.close();
                // Malformed JSON throws here and is caught, so the result stays null.
                retval = new TobitLoginResponse(new JSONObject(sbObject.toString()));
            }
        }
        catch(Exception _ex)
        {
            _ex.printStackTrace();
        }
        finally
        {
            // Runs after success and failure alike, so the connection is always released.
            if(urlConnection != null)
                urlConnection.disconnect();
        }
        return retval;
    }
}
