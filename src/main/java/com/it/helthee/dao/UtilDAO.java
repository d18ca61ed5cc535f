/*
 * Both public lookups go through get, which resolves the base url, sends a single name and value
 * pair, and parses the reply as JSON. getFullAddress maps the reply to a GeoAddress and
 * getAutocomplete maps it to a list of string maps. A null return from get, or any exception,
 * makes the public method return null.
 */
package com.it.helthee.dao;

import android.util.Log;

import com.it.helthee.dto.UrlDTO;
import com.it.helthee.util.CONST;
import com.it.helthee.util.GeoAddress;
import com.it.helthee.util.RemoteRequestResponse;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Geocoding and place suggestions, served by the backend. Callers create it without a Context,
 * so the base url is asked from CONST.SERVER_URL through UrlDAO. Any failure returns null.
 */
public class UtilDAO extends RemoteRequestResponse {

    /**
     * Resolved again on every lookup; null when UrlDAO returns no urls or no result.
     */
    private String baseUrl() {
        UrlDTO urls = new UrlDAO().getUrls();
        return urls == null || urls.getResult() == null ? null : urls.getResult().getBaseurl();
    }

    /**
     * Returns null when no base url is known, the reply is null, or the reply holds
     * CONST.SERVER_ERROR; a reply that is not JSON throws, and each caller catches that.
     */
    private JSONObject get(String method, String name, String value) throws Exception {
        String baseUrl = baseUrl();
        if (baseUrl == null) {
            return null;
        }
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair(name, value));
        // The method name is appended to the base url, and the single pair built above is the only
        // parameter sent.
        String response = doPostAndExecute(baseUrl + method, params, new ArrayList<NameValuePair>(),
                new ArrayList<NameValuePair>(), CONST.GET_TYPE);
        // Logs the raw reply under the method name, including any error text.
        Log.i(getClass().getName(), method + "= " + response);
        if (response == null || response.contains(CONST.SERVER_ERROR)) {
            return null;
        }
        return new JSONObject(response);
    }

    /**
     * Reply {success, result:{latitude, longitude, city, state, country}}; status is the
     * success value.
     */
    public GeoAddress getFullAddress(String address) {
        try {
            JSONObject json = get(CONST.METHOD_GEOCODE, CONST.PN_ADDRESS, address);
            if (json == null) {
                return null;
            }
            GeoAddress geoAddress = new GeoAddress();
            // A missing success key throws, so the caller gets null instead of a GeoAddress
            // without a status.
            geoAddress.setStatus(json.getString("success"));
            // Without a result object the GeoAddress is still returned, carrying only its status.
            JSONObject result = json.optJSONObject("result");
            if (result != null) {
                // A missing coordinate becomes 0, which cannot be told apart from a real zero.
                geoAddress.setLatitude(result.optDouble("latitude", 0));
                geoAddress.setLongitude(result.optDouble("longitude", 0));
                geoAddress.setCity(result.optString("city"));
                geoAddress.setState(result.optString("state"));
                geoAddress.setCountry(result.optString("country"));
            }
            return geoAddress;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reply {success, result:[{id, place_id, description}]}; each entry becomes a map with those
     * three keys.
     */
    public List<HashMap<String, String>> getAutocomplete(String input) {
        try {
            JSONObject json = get(CONST.METHOD_PLACE_AUTOCOMPLETE, CONST.PN_SEARCH, input);
            // Null here means the lookup failed; a successful reply with no places gives an empty
            // list instead.
            if (json == null || !CONST.SUCCESS_1.equals(json.getString("success"))) {
                return null;
            }
            List<HashMap<String, String>> places = new ArrayList<HashMap<String, String>>();
            // A success reply without a result array throws, and the method then returns null.
            JSONArray result = json.getJSONArray("result");
            for (int i = 0; i < result.length(); i++) {
                JSONObject place = result.getJSONObject(i);
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("id", place.optString("id"));
                map.put("place_id", place.optString("place_id"));
                // The description key is the text that FilterWithSpaceAdapter shows and matches
                // for each place.
                map.put("description", place.optString("description"));
                places.add(map);
            }
            return places;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
