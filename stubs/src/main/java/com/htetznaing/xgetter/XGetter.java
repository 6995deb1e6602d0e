// Stand-in for the xGetter link extractor (com.htetznaing.xgetter): find(url) fetches the page over HTTP
// (java.net.URL, as the app's own scrapers do) and returns the video sources it names (<source>/<video> tags,
// "file": "..." entries of player setups and plain .mp4/.m3u8 links, each with its quality label), or the url
// itself when it is a video; answers on the main thread.
package com.htetznaing.xgetter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.htetznaing.xgetter.Model.XModel;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class XGetter {

    /** Receives the sources of one find(url). */
    public interface OnTaskCompleted {

        /** multiple_quality is true when the page offers more than one source. */
        void onTaskCompleted(ArrayList<XModel> vidURL, boolean multiple_quality);

        /** The page could not be fetched or named no video. */
        void onError();
    }

    private static final String USER_AGENT =
            "Mozilla/5.0 (Linux; Android 10) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/80.0 Mobile Safari/537.36";
    private static final ExecutorService WORKER = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "XGetter");
        thread.setDaemon(true);
        return thread;
    });

    /** A <source ...> or <video ...> tag. */
    private static final Pattern MEDIA_TAG = Pattern.compile("<(?:source|video)\\b[^>]*>", Pattern.CASE_INSENSITIVE);
    /** One name="value" (or name='value') attribute of a tag. */
    private static final Pattern ATTRIBUTE = Pattern.compile("([\\w-]+)\\s*=\\s*(\"([^\"]*)\"|'([^']*)')");
    /** A {...} object without nested braces, as in a player's sources list. */
    private static final Pattern JSON_OBJECT = Pattern.compile("\\{[^{}]*\\}");
    private static final Pattern JSON_FILE = Pattern.compile("[\"']?\\b(?:file|src)\\b[\"']?\\s*:\\s*[\"']([^\"']+)[\"']");
    private static final Pattern JSON_LABEL = Pattern.compile("[\"']?\\b(?:label|quality|res)\\b[\"']?\\s*:\\s*[\"']?([^\"',}]+)");
    /** A direct link to an mp4 file or an HLS playlist. */
    private static final Pattern VIDEO_LINK = Pattern.compile(
            "(?:https?:)?//[^\\s\"'<>\\\\]+?\\.(?:mp4|m3u8)(?:\\?[^\\s\"'<>\\\\]*)?", Pattern.CASE_INSENSITIVE);
    private static final Pattern QUALITY_IN_URL = Pattern.compile("(\\d{3,4})[pP]");

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnTaskCompleted onComplete;

    public XGetter(Context context) {
    }

    public void onFinish(OnTaskCompleted onComplete) {
        this.onComplete = onComplete;
    }

    public void find(final String url) {
        WORKER.execute(() -> {
            final ArrayList<XModel> sources = fetchSources(url);
            mainHandler.post(() -> {
                if (onComplete == null) {
                    return;
                }
                if (sources == null || sources.isEmpty()) {
                    onComplete.onError();
                } else {
                    onComplete.onTaskCompleted(sources, sources.size() > 1);
                }
            });
        });
    }

    /** The page's video sources in the order found, without repeats; null when the page can't be had. */
    private static ArrayList<XModel> fetchSources(String url) {
        try {
            URL pageUrl = new URL(url == null ? "" : url.trim());
            if (!pageUrl.getProtocol().startsWith("http")) {
                return null;
            }
            HttpURLConnection connection = (HttpURLConnection) pageUrl.openConnection();
            connection.setConnectTimeout(20_000);
            connection.setReadTimeout(30_000);
            connection.setRequestProperty("User-Agent", USER_AGENT);
            try (InputStream body = connection.getInputStream()) {
                if (connection.getResponseCode() / 100 != 2) {
                    return null;
                }
                // The address after any redirects.
                URL finalUrl = connection.getURL();
                String cookie = cookieOf(connection);
                String type = String.valueOf(connection.getContentType()).toLowerCase(Locale.ROOT);
                Map<String, String> found = new LinkedHashMap<>();
                if (type.startsWith("video/") || type.contains("mpegurl")) {
                    // The address is itself the video.
                    found.put(finalUrl.toString(), qualityOf(finalUrl.toString()));
                } else {
                    collect(new String(body.readAllBytes(), StandardCharsets.UTF_8), finalUrl, found);
                }
                ArrayList<XModel> sources = new ArrayList<>();
                for (Map.Entry<String, String> entry : found.entrySet()) {
                    XModel model = new XModel();
                    model.setUrl(entry.getKey());
                    model.setQuality(entry.getValue());
                    model.setCookie(cookie);
                    sources.add(model);
                }
                return sources;
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            return null;
        }
    }

    private static void collect(String page, URL base, Map<String, String> found) {
        String text = page.replace("\\/", "/").replace("&amp;", "&");

        Matcher tag = MEDIA_TAG.matcher(text);
        while (tag.find()) {
            Map<String, String> attributes = attributesOf(tag.group());
            String type = attributes.get("type");
            if (type != null && type.toLowerCase(Locale.ROOT).startsWith("image/")) {
                continue;
            }
            String label = attributes.get("label");
            if (label == null) label = attributes.get("res");
            if (label == null) label = attributes.get("size");
            if (label == null) label = attributes.get("title");
            add(found, base, attributes.get("src"), label);
        }

        Matcher object = JSON_OBJECT.matcher(text);
        while (object.find()) {
            Matcher file = JSON_FILE.matcher(object.group());
            if (!file.find() || !isVideoLink(file.group(1))) {
                continue;
            }
            Matcher label = JSON_LABEL.matcher(object.group());
            add(found, base, file.group(1), label.find() ? label.group(1).trim() : null);
        }

        Matcher link = VIDEO_LINK.matcher(text);
        while (link.find()) {
            add(found, base, link.group(), null);
        }
    }

    private static Map<String, String> attributesOf(String tag) {
        Map<String, String> attributes = new LinkedHashMap<>();
        Matcher attribute = ATTRIBUTE.matcher(tag);
        while (attribute.find()) {
            String value = attribute.group(3) != null ? attribute.group(3) : attribute.group(4);
            attributes.put(attribute.group(1).toLowerCase(Locale.ROOT), value);
        }
        return attributes;
    }

    private static boolean isVideoLink(String link) {
        String path = pathOf(link);
        return path.endsWith(".mp4") || path.endsWith(".m3u8");
    }

    /** The link in lower case without its query. */
    private static String pathOf(String link) {
        String path = link.toLowerCase(Locale.ROOT);
        int query = path.indexOf('?');
        return query >= 0 ? path.substring(0, query) : path;
    }

    private static void add(Map<String, String> found, URL base, String link, String label) {
        if (link == null || link.trim().isEmpty() || link.startsWith("blob:") || link.startsWith("data:")) {
            return;
        }
        String address;
        try {
            address = new URL(base, link.trim()).toString();
        } catch (IOException e) {
            return;
        }
        boolean labelled = label != null && !label.isEmpty();
        String derived = qualityOf(address);
        String known = found.get(address);
        if (known == null) {
            found.put(address, labelled ? label : derived);
        } else if (labelled && known.equals(derived)) {
            // A later mention names the quality the first one left out.
            found.put(address, label);
        }
    }

    /** The quality of a link the page gives no label for: the height named in it (720p), else the kind of file. */
    private static String qualityOf(String address) {
        Matcher height = QUALITY_IN_URL.matcher(address);
        if (height.find()) {
            return height.group(1) + "p";
        }
        return pathOf(address).endsWith(".m3u8") ? "HLS" : "MP4";
    }

    /** The name=value parts of the Set-Cookie headers, joined as a Cookie header. */
    private static String cookieOf(HttpURLConnection connection) {
        StringBuilder cookie = new StringBuilder();
        for (int i = 1; connection.getHeaderFieldKey(i) != null; i++) {
            if (!connection.getHeaderFieldKey(i).equalsIgnoreCase("Set-Cookie")) continue;
            String setCookie = connection.getHeaderField(i);
            int end = setCookie.indexOf(';');
            if (cookie.length() > 0) cookie.append("; ");
            cookie.append(end >= 0 ? setCookie.substring(0, end) : setCookie);
        }
        return cookie.length() == 0 ? null : cookie.toString();
    }
}
