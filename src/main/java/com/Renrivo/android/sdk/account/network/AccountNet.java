/*
 * Sends account requests to the web API and hands the parsed results to the registered callback.
 * Each public call serializes its request and runs sendRequest on an AsyncTask worker with an
 * endpoint name. It then wraps the JSON reply in a response model and keeps it only when the
 * status is OK. Any failure, from network errors to a non-200 reply, bad JSON or an unsuccessful
 * status, reaches the callback as null. The callback is invoked inside doInBackground, so it runs
 * on the worker thread, not the UI thread.
 */
package com.Renrivo.android.sdk.account.network;

import android.os.AsyncTask;

import com.Renrivo.android.sdk.account.interfaces.AccountDataInterface;
import com.Renrivo.android.sdk.account.models.AccountData;
import com.Renrivo.android.sdk.account.models.request.AccountDataBookingsRequest;
import com.Renrivo.android.sdk.account.models.request.AccountDataRequest;
import com.Renrivo.android.sdk.account.models.response.AccountDataBookingsResponse;
import com.Renrivo.android.sdk.account.models.response.AccountDataResponse;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import org.json.JSONObject;

public class AccountNet
{
    /**
     * Endpoint names such as Get and Bookings are appended directly to these base URLs, which
     * therefore end with a slash.
     */
    private static final String BASE_URL = "https://api.example/api/AccountData/";
    private static final String BASE_URL_DEBUG = "https://api.example/qa/api/AccountData/";

    /**
     * Receives every result; when it is null, results are dropped.
     */
    private AccountDataInterface m_interface;

    public AccountNet(AccountDataInterface _interface)
    {
        m_interface = _interface;
    }

    public void getAccountData(final AccountDataRequest _request, final boolean _debug)
    {
        // The string passed to execute is never read; the request and debug flag reach the task
        // through captured final parameters.
        new AsyncTask<String, String, Void>()
        {
            @Override
            protected Void doInBackground(String... params)
            {
                AccountData retval = null;
                try
                {
                    // Serialization errors from toJson land in the same catch as network and parse
                    // errors, so they also produce a null callback.
                    JSONObject response = sendRequest(_request.toJson(), "Get", _debug);
                    if (response != null)
                    {
                        AccountDataResponse accountDataResponse = new AccountDataResponse(response);
                        if (accountDataResponse.getStatusCode() != null && accountDataResponse.getStatusCode().isSuccess())
                        {
                            retval = accountDataResponse.getData();
                        }
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
                // Runs after the try block whether it succeeded or not, so the listener is told
                // exactly once per call.
                if(m_interface != null)
                    m_interface.onAccountData(retval);
                return null;
            }

        }.execute("");
    }

    public void getAccountBookings(final AccountDataBookingsRequest _request, final boolean _debug)
    {
        new AsyncTask<String, String, Void>()
        {
            @Override
            protected Void doInBackground(String... params)
            {
                AccountDataBookingsResponse retval = null;
                try
                {
                    // Same flow as getAccountData but against the Bookings endpoint, and the whole
                    // response is passed on so callers can read both lists and the last-page flag.
                    JSONObject response = sendRequest(_request.toJson(), "Bookings", _debug);
                    if (response != null)
                    {
                        AccountDataBookingsResponse accountDataBookingsResponse = new AccountDataBookingsResponse(response);
                        if (accountDataBookingsResponse.getStatusCode() != null && accountDataBookingsResponse.getStatusCode().isSuccess())
                        {
                            retval = accountDataBookingsResponse;
                        }
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
                if(m_interface != null)
                    m_interface.onAccountBookings(retval);
                return null;
            }

        }.execute("");
    }

    /**
     * Posts one JSON body and returns the parsed reply, or null for any connection error, a status
     * other than 200, an empty body or text that is not a JSON object.
     */
    private JSONObject sendRequest(JSONObject _request, String _function, boolean _debug)
    {
        String strBaseUrl = BASE_URL;
        if (_debug)
        {
            strBaseUrl = BASE_URL_DEBUG;
        }

        JSONObject retval = null;
        InputStream inputStream = null;
        BufferedReader bufferedReader = null;
        HttpURLConnection urlConnection = null;
        try
        {
            URL url = new URL(strBaseUrl + _function);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);
            urlConnection.setRequestMethod("POST");
            // Advertises gzip and deflate, which the Content-Encoding check below undoes by hand.
            urlConnection.setRequestProperty("Accept-Encoding", "gzip,deflate");
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setRequestProperty("Connection", "Keep-Alive");
            // 120000 ms gives two minutes each for connecting and for reading.
            urlConnection.setConnectTimeout(120000);
            urlConnection.setReadTimeout(120000);

            OutputStream os = urlConnection.getOutputStream();
            // The body is written as UTF-8, and closing the writer and stream finishes the request
            // body before the response is read.
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(_request.toString());
            writer.flush();
            writer.close();
            os.close();

            urlConnection.connect();

            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK)
            {
                inputStream = urlConnection.getInputStream();
                String contentEncoding = urlConnection.getHeaderField("Content-Encoding");
                // Wraps the raw stream to match the server's encoding; any other or missing value
                // is read as is.
                if (contentEncoding != null && contentEncoding.equalsIgnoreCase("gzip")) {
                    inputStream = new GZIPInputStream(inputStream);
                } else if (contentEncoding != null && contentEncoding.equalsIgnoreCase("deflate")) {
                    inputStream = new InflaterInputStream(inputStream);
                }
                bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

                StringBuilder sbObject = new StringBuilder();
                String strLine;
                // readLine strips line breaks, which is harmless for JSON because they can only be
                // whitespace between tokens.
                while ((strLine = bufferedReader.readLine()) != null)
                {
                    sbObject.append(strLine);
                }
                if (sbObject.length() > 0)
                {
                    try
                    {
                        retval = new JSONObject(sbObject.toString());
                    } catch (Throwable e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        } catch (MalformedURLException e)
        {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        } catch (ProtocolException e)
        {
            e.printStackTrace();
        } catch (IOException e)
        {
            e.printStackTrace();
        } finally
        {
            // Releases the streams and the connection on every path, including after an exception.
            if (inputStream != null)
            {
                try
                {
                    inputStream.close();
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
            if (bufferedReader != null)
            {
                try
                {
                    bufferedReader.close();
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
            if (urlConnection != null)
            {
                urlConnection.disconnect();
            }
        }
        return retval;
    }
}
