/*
 * Fetches a JSON document from CONST.SERVER_URL through the inherited doPostAndExecute and maps it
 * onto a UrlDTO with Gson. getUrls builds the request lists, sends them, logs the raw reply and
 * passes a non-empty reply to parseBaseUrl. Every failure path ends in a null return rather than a
 * thrown exception.
 */
package com.it.helthee.dao;

import android.util.Log;

import com.google.gson.Gson;
import com.it.helthee.dto.UrlDTO;
import com.it.helthee.util.CONST;
import com.it.helthee.util.RemoteRequestResponse;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UrlDAO extends RemoteRequestResponse {
    
    /**
     * To get base urls
     */
    public UrlDTO getUrls() {
        String response;
        try {
            ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
            ArrayList<NameValuePair> data = new ArrayList<NameValuePair>();
            ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();

            headers.add(new BasicNameValuePair("test", "test"));
            // postParameters and data stay empty, so only the single test header is sent.
            response = doPostAndExecute(CONST.SERVER_URL, postParameters, data, headers, CONST.GET_TYPE);
            Log.i(getClass().getName(), "parseBaseUrl= " + response);
            if (response != null && !response.equals("")) {
                return parseBaseUrl(response);
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * Gson throws on malformed JSON; getUrls catches that and returns null.
     */
    private UrlDTO parseBaseUrl(String response) {
        Gson gson = new Gson();
        UrlDTO urlDTO = gson.fromJson(response.toString(), UrlDTO.class);
        return urlDTO;
    }
}
