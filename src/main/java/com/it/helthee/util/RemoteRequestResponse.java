/*
 * Sends one request per doPostAndExecute call over HttpURLConnection and returns the reply decoded
 * as UTF-8. The parameters are URL-encoded once by encode; GET appends them to the URL, while POST
 * writes them as the body, or hands them to writeMultipart together with imageList, whose values
 * are local file paths. The connection is disconnected in every case before the status is turned
 * into a result. makeGetRequestXml is a separate bare GET that reports any failure as null.
 */
package com.it.helthee.util;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Base of the DAOs: one HTTP call and its reply body as text. GET sends the parameters as a
 * query; POST sends them as a form, or as multipart/form-data with the image files when there
 * are any. An HTTP error status comes back as a text holding CONST.SERVER_ERROR; a failed
 * connection throws, and every caller catches it.
 */
public class RemoteRequestResponse {

    /**
     * The same boundary must appear in the Content-Type header and in every part marker that
     * writeMultipart writes.
     */
    private static final String BOUNDARY = "----HealtheeFormBoundary";

    protected String doPostAndExecute(String url, ArrayList<NameValuePair> params,
                                      ArrayList<NameValuePair> imageList,
                                      ArrayList<NameValuePair> headers, String type) throws IOException {
        String query = encode(params);
        // For "list?x=1" and query "a=b" the URL becomes "list?x=1&a=b"; without a "?" it gets
        // "?a=b"; an empty query leaves it unchanged.
        if (CONST.GET_TYPE.equals(type) && query.length() > 0) {
            url += (url.contains("?") ? "&" : "?") + query;
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        int status;
        String body;
        try {
            connection.setRequestMethod(type);
            // headers is iterated without a null check, so callers pass a list, possibly empty.
            for (NameValuePair header : headers) {
                connection.setRequestProperty(header.getName(), header.getValue());
            }
            if (CONST.POST_TYPE.equals(type)) {
                // Output must be enabled before getOutputStream; only POST writes a body.
                connection.setDoOutput(true);
                if (imageList == null || imageList.isEmpty()) {
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    OutputStream out = connection.getOutputStream();
                    // The bytes are UTF-8 to match the charset declared in the header.
                    out.write(query.getBytes("UTF-8"));
                    out.close();
                } else {
                    connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
                    writeMultipart(connection.getOutputStream(), params, imageList);
                }
            }
            status = connection.getResponseCode();
            // For 400 and above the body comes from the error stream; when that stream is null the
            // body is empty.
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            body = in == null ? "" : read(in);
        } finally {
            // disconnect runs even when writing or reading throws, and the IOException still
            // reaches the caller.
            connection.disconnect();
        }
        if (status >= 400) {
            // A 404 with body "Not found" gives SERVER_ERROR + " 404\nNot found".
            return CONST.SERVER_ERROR + " " + status + "\n" + body;
        }
        return body;
    }

    /**
     * No method, headers or body are set, so this is a plain GET; any IOException, including one
     * raised for an HTTP error status, yields null.
     */
    protected String makeGetRequestXml(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                return read(connection.getInputStream());
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private String encode(ArrayList<NameValuePair> params) throws IOException {
        StringBuilder query = new StringBuilder();
        for (NameValuePair param : params) {
            if (query.length() > 0) {
                query.append('&');
            }
            // For name "full name" and value "a&b" this appends "full+name=a%26b", since
            // URLEncoder turns spaces into "+".
            query.append(URLEncoder.encode(param.getName(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(value(param), "UTF-8"));
        }
        return query.toString();
    }

    private String value(NameValuePair param) {
        // A null value becomes an empty string, so neither encoding writes the text "null".
        return param.getValue() == null ? "" : param.getValue();
    }

    private void writeMultipart(OutputStream out, ArrayList<NameValuePair> params,
                                ArrayList<NameValuePair> imageList) throws IOException {
        for (NameValuePair param : params) {
            // Each text part is a boundary line, a Content-Disposition header, a blank line, the
            // value and a CRLF.
            out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + param.getName()
                    + "\"\r\n\r\n" + value(param) + "\r\n").getBytes("UTF-8"));
        }
        for (NameValuePair image : imageList) {
            // Only the last component of the path goes into the filename attribute.
            File file = new File(image.getValue());
            out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + image.getName()
                    + "\"; filename=\"" + file.getName()
                    + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
            FileInputStream in = new FileInputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int count;
                // The file is copied in 8 KB chunks, so the whole image is never held in memory.
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            } finally {
                in.close();
            }
            out.write("\r\n".getBytes("UTF-8"));
        }
        // The closing boundary ends with "--"; closing out completes the request body.
        out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
        out.close();
    }

    private String read(InputStream in) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            body.write(buffer, 0, count);
        }
        in.close();
        // The reply is decoded as UTF-8 whatever charset the response declares.
        return body.toString("UTF-8");
    }
}
