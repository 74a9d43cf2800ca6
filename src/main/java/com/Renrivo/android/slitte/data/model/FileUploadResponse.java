/*
 * Captures the status code, the reason text and, when present, the body text of a Retrofit
 * response, or only the status and reason from a Retrofit error that carries a response.
 */
package com.Renrivo.android.slitte.data.model;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class FileUploadResponse {
    private int statusCode;
    private String data;
    private String statusMessage;

    public FileUploadResponse(Response response) {
        statusCode = response.getStatus();
        statusMessage = response.getReason();
        if (response.getBody() != null) {
            BufferedReader reader = null;
            StringBuilder sb = new StringBuilder();
            try {
                reader = new BufferedReader(new InputStreamReader(response.getBody().in()));
                String line;
                try {
                    // readLine drops line breaks, so a body with the two lines "a" and "b" becomes
                    // data "ab".
                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }
                    data = sb.toString();
                } catch (IOException e) {
                    // If reading fails, data stays null rather than holding a partial body.
                    e.printStackTrace();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public FileUploadResponse(RetrofitError error) {
        // An error without a response leaves statusCode at 0 and statusMessage null; data is never
        // filled from an error.
        if (error.getResponse() != null) {
            statusCode = error.getResponse().getStatus();
            statusMessage = error.getResponse().getReason();
        }
    }
}
