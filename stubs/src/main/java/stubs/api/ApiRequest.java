// Stand-in for the app's backend API: one parsed POST /api call (url-encoded form or multipart).
package stubs.api;

import com.sun.net.httpserver.HttpExchange;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The fields of one call: "module", "function", the arguments "args[i]" (a list argument travels
 * as repeated "args[i][]"), and uploaded files by part name.
 */
public class ApiRequest {

    /** An uploaded file part. */
    public static class Upload {
        public final String filename;
        public final String contentType;
        public final byte[] bytes;

        Upload(String filename, String contentType, byte[] bytes) {
            this.filename = filename;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    public final String module;
    public final String function;
    /** "http://host:port/" as the client reached the server; file links are built on it. */
    private final String baseUrl;
    private final Map<String, List<String>> fields;
    private final Map<String, Upload> uploads;

    ApiRequest(Map<String, List<String>> fields, Map<String, Upload> uploads, String baseUrl) {
        this.fields = fields;
        this.uploads = uploads;
        this.baseUrl = baseUrl;
        this.module = field("module", "");
        this.function = field("function", "");
    }

    private String field(String name, String fallback) {
        List<String> values = fields.get(name);
        return values == null || values.isEmpty() ? fallback : values.get(values.size() - 1);
    }

    /** Argument i, or null when not sent. */
    public String arg(int i) {
        return field("args[" + i + "]", null);
    }

    public String arg(int i, String fallback) {
        return field("args[" + i + "]", fallback);
    }

    public int intArg(int i, int fallback) {
        try {
            return Integer.parseInt(arg(i, "").trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** List argument i (repeated "args[i][]"), empty when not sent. */
    public List<String> listArg(int i) {
        List<String> values = fields.get("args[" + i + "][]");
        return values == null ? Collections.<String>emptyList() : values;
    }

    public Upload upload(String partName) {
        return uploads.get(partName);
    }

    /** Absolute address of a file the server serves under /files/. */
    public String fileUrl(String path) {
        return baseUrl + "files/" + path;
    }

    /** "http://host:port/" as the client reached the server. */
    static String baseUrl(HttpExchange exchange) {
        String host = exchange.getRequestHeaders().getFirst("Host");
        return "http://" + (host != null ? host : "localhost:" + exchange.getLocalAddress().getPort()) + "/";
    }

    static ApiRequest parse(HttpExchange exchange, byte[] body) {
        Map<String, List<String>> fields = new HashMap<>();
        Map<String, Upload> uploads = new HashMap<>();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type == null ? "" : type);
        if (type != null && type.startsWith("multipart/") && boundary.find()) {
            parseMultipart(body, boundary.group(1), fields, uploads);
        } else {
            parseForm(new String(body, StandardCharsets.UTF_8), fields);
        }
        return new ApiRequest(fields, uploads, baseUrl(exchange));
    }

    private static void parseForm(String form, Map<String, List<String>> fields) {
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            fields.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Map<String, List<String>> fields,
                                       Map<String, Upload> uploads) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int partStart = start + delimiter.length;
            if (partStart + 1 < body.length && body[partStart] == '-' && body[partStart + 1] == '-') break;
            partStart += 2; // CRLF after the delimiter
            int next = indexOf(body, delimiter, partStart);
            if (next < 0) break;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), partStart);
            if (headersEnd < 0 || headersEnd > next) break;
            String headers = new String(body, partStart, headersEnd - partStart, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headersEnd + 4, Math.max(headersEnd + 4, next - 2));
            String name = headerParam(headers, "name");
            String filename = headerParam(headers, "filename");
            if (name != null) {
                if (filename != null) {
                    Matcher ct = Pattern.compile("(?im)^Content-Type:\\s*(\\S+)").matcher(headers);
                    uploads.put(name, new Upload(filename, ct.find() ? ct.group(1) : "application/octet-stream", content));
                } else {
                    fields.computeIfAbsent(name, k -> new ArrayList<>()).add(new String(content, StandardCharsets.UTF_8));
                }
            }
            start = next;
        }
    }

    private static String headerParam(String headers, String param) {
        Matcher m = Pattern.compile("[; ]" + param + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
