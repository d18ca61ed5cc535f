/*
 * Sends GET, form and multipart requests through RemoteRequestResponse.doPostAndExecute to the
 * stub server. The stub's handler records the method, parameters, saved files and the "test"
 * header in last, where the assertions read them.
 */
package com.it.helthee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.it.helthee.util.CONST;
import com.it.helthee.util.RemoteRequestResponse;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import stubserver.StubServer;

/** RemoteRequestResponse sends GET, form and multipart requests the way the server reads them. */
public class DataLayerTest extends AppTest {

    /**
     * Fixes the URL to the stub's echo call and passes a single header pair, test=test, which the
     * handler reads back.
     */
    static class Call extends RemoteRequestResponse {
        String send(String type, ArrayList<NameValuePair> params, ArrayList<NameValuePair> images) throws Exception {
            return doPostAndExecute(BASE + "echo", params, images,
                    new ArrayList<>(Arrays.asList(new BasicNameValuePair("test", "test"))), type);
        }
    }

    static final String BASE = StubServer.BASE_URL;

    private Map<String, Object> last;

    @Test
    public void getFormAndMultipartReachTheServer() throws Exception {
        // Each request replaces last, so every assertion block reads the request just sent.
        server.handlers.put("echo", r -> {
            last = StubServer.map("method", r.method, "params", r.params, "files", r.files,
                    "header", r.headers.getFirst("test"));
            return StubServer.reply(CONST.SUCCESS_1, "ok");
        });
        // The email holds a space, '&' and '@' to check encoding both ways. The null phone value
        // arrives at the server as an empty string.
        ArrayList<NameValuePair> params = new ArrayList<>(Arrays.asList(
                new BasicNameValuePair(CONST.PN_EMAIL, "a b&c@x.org"), new BasicNameValuePair(CONST.PN_PHONE_NO, null)));

        new Call().send(CONST.GET_TYPE, params, new ArrayList<>());
        assertEquals("GET", last.get("method"));
        assertEquals("{email=a b&c@x.org, phone_no=}", last.get("params").toString());
        assertEquals("test", last.get("header"));

        new Call().send(CONST.POST_TYPE, params, new ArrayList<>());
        assertEquals("POST", last.get("method"));
        assertEquals("{email=a b&c@x.org, phone_no=}", last.get("params").toString());

        // With an image pair, the request goes out as multipart. The stub saves the file in
        // uploadDir under the name it reports in files, and the saved bytes must equal the 1, 2, 3
        // written here.
        File image = File.createTempFile("photo", ".png");
        Files.write(image.toPath(), new byte[]{1, 2, 3});
        new Call().send(CONST.POST_TYPE, params,
                new ArrayList<>(Arrays.asList(new BasicNameValuePair(CONST.PN_USER_IMAGE, image.getPath()))));
        assertEquals("{email=a b&c@x.org, phone_no=}", last.get("params").toString());
        String saved = ((Map<?, ?>) last.get("files")).get(CONST.PN_USER_IMAGE).toString();
        assertTrue(Arrays.equals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(server.uploadDir, saved).toPath())));
    }

    @Test
    public void httpErrorComesBackAsServerError() throws Exception {
        // Calls a path the stub has no handler for. The HTTP error must come back as a body that
        // contains CONST.SERVER_ERROR rather than as an exception.
        String body = new Call() {
            @Override
            String send(String type, ArrayList<NameValuePair> p, ArrayList<NameValuePair> i) throws Exception {
                return doPostAndExecute(BASE + "no_such_call", p, i, new ArrayList<>(), type);
            }
        }.send(CONST.POST_TYPE, new ArrayList<>(), new ArrayList<>());
        assertTrue(body, body.contains(CONST.SERVER_ERROR));
    }
}
