/*
 * Part of the REST backend's stand-in (see StubServer): one request, its parameters merged from
 * the query string, a urlencoded body and a multipart/form-data body. File parts are saved to the
 * upload dir under a new name, kept in files (param name -> saved file name).
 */
package stubserver;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Req {

    private static int uploads;

    public final String method;
    public final String path;
    public final Headers headers;
    public final Map<String, String> params = new LinkedHashMap<>();
    public final Map<String, String> files = new LinkedHashMap<>();

    Req(HttpExchange ex, File uploadDir) throws IOException {
        method = ex.getRequestMethod();
        path = ex.getRequestURI().getPath();
        headers = ex.getRequestHeaders();
        putUrlencoded(ex.getRequestURI().getRawQuery());
        byte[] body;
        try (InputStream in = ex.getRequestBody()) {
            body = in.readAllBytes();
        }
        String type = headers.getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            putMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), uploadDir);
        } else {
            putUrlencoded(new String(body, StandardCharsets.UTF_8));
        }
    }

    /** The value sent under name, or "" when it was not sent. */
    public String param(String name) {
        String v = params.get(name);
        return v == null ? "" : v;
    }

    private void putUrlencoded(String s) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String name = i < 0 ? pair : pair.substring(0, i);
            String value = i < 0 ? "" : pair.substring(i + 1);
            params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private void putMultipart(byte[] body, String boundary, File uploadDir) throws IOException {
        // ISO-8859-1 maps each byte to one char, so indexes in the text are indexes in the bytes.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        int at = text.indexOf(delimiter);
        while (at >= 0) {
            int start = at + delimiter.length();
            if (text.startsWith("--", start)) break;
            int headersEnd = text.indexOf("\r\n\r\n", start);
            int next = text.indexOf("\r\n" + delimiter, headersEnd);
            if (headersEnd < 0 || next < 0) break;
            String partHeaders = text.substring(start, headersEnd);
            String name = attribute(partHeaders, "name");
            String fileName = attribute(partHeaders, "filename");
            byte[] content = Arrays.copyOfRange(body, headersEnd + 4, next);
            if (fileName == null) {
                params.put(name, new String(content, StandardCharsets.UTF_8));
            } else if (content.length > 0) {
                String saved = System.currentTimeMillis() + "_" + (++uploads)
                        + (fileName.contains(".") ? fileName.substring(fileName.lastIndexOf('.')) : "");
                Files.write(new File(uploadDir, saved).toPath(), content);
                files.put(name, saved);
            }
            at = next + 2;
        }
    }

    private static String attribute(String partHeaders, String key) {
        Matcher m = Pattern.compile("[;\\s]" + key + "=\"([^\"]*)\"").matcher(partHeaders);
        return m.find() ? new String(m.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8) : null;
    }
}
