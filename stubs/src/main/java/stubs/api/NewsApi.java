// Stand-in for the app's backend API: news calls (module "news": latest, pages, one post). Item
// shape: model/ModelNews.
package stubs.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class NewsApi {

    private final ApiStore store;

    public NewsApi(ApiStore store) {
        this.store = store;
    }

    public void register(ApiServer server) {
        server.on("news", "getLatestNews", this::getLatestNews);
        server.on("news", "getPageAllNews", this::getPageAllNews);
        server.on("news", "getNews", this::getNews);
    }

    /** No args. The ten posts published last. */
    JsonObject getLatestNews(ApiRequest request) {
        List<ApiStore.News> latest = new ArrayList<>(store.news);
        latest.sort(Comparator.comparing((ApiStore.News n) -> n.date).reversed());
        return Reply.ok(items(request, latest.subList(0, Math.min(10, latest.size()))));
    }

    /** args: page (1-based), page size, order (DESC|ASC), orderby (date|title), search. */
    JsonObject getPageAllNews(ApiRequest request) {
        String search = request.arg(4, "").trim().toLowerCase(Locale.ROOT);
        List<ApiStore.News> matching = new ArrayList<>();
        for (ApiStore.News post : store.news) {
            if (search.isEmpty() || post.title.toLowerCase(Locale.ROOT).contains(search)) matching.add(post);
        }
        Comparator<ApiStore.News> order = "title".equals(request.arg(3, "date"))
                ? Comparator.comparing(n -> n.title) : Comparator.comparing(n -> n.date);
        matching.sort("ASC".equalsIgnoreCase(request.arg(2, "DESC")) ? order : order.reversed());
        return Reply.ok(items(request, Reply.page(matching, request.intArg(0, 1), request.intArg(1, 20))));
    }

    /** args: id. */
    JsonObject getNews(ApiRequest request) {
        ApiStore.News post = store.newsPost(request.arg(0, ""));
        if (post == null) return Reply.error("الخبر غير موجود.");
        List<ApiStore.News> one = new ArrayList<>();
        one.add(post);
        return Reply.ok(items(request, one));
    }

    JsonArray items(ApiRequest request, List<ApiStore.News> posts) {
        JsonArray list = new JsonArray();
        for (ApiStore.News post : posts) list.add(item(request, post));
        return list;
    }

    /**
     * {Post:{ID, post_title, post_date, post_type, post_link (URL-encoded), post_content, post_trailer?}, Meta_fields:{thumb}};
     * post_trailer is the address of the trailer's player page (ApiFiles), present only when the post has one.
     */
    JsonObject item(ApiRequest request, ApiStore.News news) {
        JsonObject post = new JsonObject();
        post.addProperty("ID", news.id);
        post.addProperty("post_title", news.title);
        post.addProperty("post_date", news.date.substring(0, Math.min(10, news.date.length())));
        post.addProperty("post_type", news.type);
        post.addProperty("post_link", URLEncoder.encode(request.fileUrl("news/" + news.id + ".html"), StandardCharsets.UTF_8));
        // Images of the stand-in ("/files/...") are sent as absolute addresses on the request's host.
        post.addProperty("post_content", news.content.replace("src=\"/files/", "src=\"" + request.fileUrl("")));
        if (news.trailer != null && !news.trailer.isEmpty()) post.addProperty("post_trailer", request.fileUrl(news.trailer));

        JsonObject meta = new JsonObject();
        meta.addProperty("thumb", request.fileUrl("news/" + news.id + "/thumb.png"));

        JsonObject item = new JsonObject();
        item.add("Post", post);
        item.add("Meta_fields", meta);
        return item;
    }
}
