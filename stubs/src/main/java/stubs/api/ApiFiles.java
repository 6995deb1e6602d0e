// Stand-in for the app's backend API: the files it serves under /files/ (uploads, placeholder
// images made at runtime, news and trailer pages, the video hosts' pages).
package stubs.api;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Uploaded files are served as stored. Any other image path (.png, .jpg, .jpeg, .gif) gets a small
 * solid PNG whose colour follows from the path, so different posts look different.
 * news/&lt;id&gt;.html serves the news post as a page, news/&lt;id&gt;/trailer.html its trailer player
 * page; anime/&lt;id&gt;/trailer.html the anime's trailer player page; hosts/&lt;host&gt;/... the
 * video hosts' pages of the episode servers (EpisodeApi.hostPage).
 */
public class ApiFiles {

    public static class Content {
        public final String type;
        public final byte[] bytes;
        /** A cookie the page sets (Set-Cookie), or null. */
        public final String cookie;

        Content(String type, byte[] bytes) {
            this(type, bytes, null);
        }

        Content(String type, byte[] bytes, String cookie) {
            this.type = type;
            this.bytes = bytes;
            this.cookie = cookie;
        }
    }

    private final ApiStore store;

    ApiFiles(ApiStore store) {
        this.store = store;
    }

    /**
     * The file at the path under /files/ with the request's query, or null; baseUrl ("http://host:port/" as the
     * client reached the server) names files in the video hosts' pages by address.
     */
    public Content get(String path, String query, String baseUrl) {
        Content hostPage = EpisodeApi.hostPage(store, path, query, baseUrl);
        if (hostPage != null) return hostPage;
        ApiRequest.Upload upload = store.uploads.get(path);
        if (upload != null) return new Content(upload.contentType, upload.bytes);
        String lower = path.toLowerCase();
        if (lower.startsWith("news/") && lower.endsWith("/trailer.html")) {
            ApiStore.News post = store.newsPost(path.substring(5, path.length() - 13));
            if (post == null || post.trailer == null || post.trailer.isEmpty()) return null;
            // A player page naming the news trailer's video, as the link extractor reads it.
            return page(post.title, "<video controls><source src=\"trailer.mp4\" type=\"video/mp4\"></video>", null);
        }
        if (lower.startsWith("news/") && lower.endsWith(".html")) {
            ApiStore.News post = store.newsPost(path.substring(5, path.length() - 5));
            if (post == null) return null;
            return page(post.title, "<h1>" + post.title + "</h1>" + post.content, null);
        }
        if (lower.startsWith("anime/") && lower.endsWith("/trailer.html")) {
            ApiStore.Anime anime = store.anime(path.substring(6, path.length() - 13));
            if (anime == null) return null;
            // A player page naming the trailer in two qualities, as the link extractor reads it.
            return page(anime.title, "<video controls><source src=\"trailer-480p.mp4\" type=\"video/mp4\" label=\"480p\">"
                    + "<source src=\"trailer-720p.mp4\" type=\"video/mp4\" label=\"720p\"></video>", null);
        }
        if (lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".gif")) {
            int hash = path.hashCode();
            // Mid-range colours: readable under white or black text.
            int r = 64 + (hash & 0x7f), g = 64 + ((hash >> 8) & 0x7f), b = 64 + ((hash >> 16) & 0x7f);
            return new Content("image/png", solidPng(64, 64, r, g, b));
        }
        return null;
    }

    /** An HTML page with the title and body; cookie is a Set-Cookie value or null. */
    static Content page(String title, String body, String cookie) {
        String html = "<!DOCTYPE html>\n<html>\n<head><meta charset=\"utf-8\"><title>" + title + "</title></head>\n<body>\n"
                + body + "\n</body>\n</html>\n";
        return new Content("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8), cookie);
    }

    /** A width x height PNG of one RGB colour. */
    public static byte[] solidPng(int width, int height, int r, int g, int b) {
        byte[] raw = new byte[height * (1 + width * 3)];
        for (int y = 0, i = 0; y < height; y++) {
            raw[i++] = 0; // filter: none
            for (int x = 0; x < width; x++) {
                raw[i++] = (byte) r;
                raw[i++] = (byte) g;
                raw[i++] = (byte) b;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream compressed = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        while (!deflater.finished()) compressed.write(buffer, 0, deflater.deflate(buffer));
        deflater.end();

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height)
                .put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0).array());
        chunk(png, "IDAT", compressed.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        out.writeBytes(typeBytes);
        out.writeBytes(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
