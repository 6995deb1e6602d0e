// Stand-in for the app's backend API: site calls (slider, info pages, weekly releases, contact
// messages, anime requests). The version code is served by ApiServer as GET /code.txt.
package stubs.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.DayOfWeek;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SiteApi {

    static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final ApiStore store;

    public SiteApi(ApiStore store) {
        this.store = store;
    }

    public void register(ApiServer server) {
        server.on("slider", "getAllSlider", this::getAllSlider);
        // Info pages come as (module = page name, function = "").
        for (String page : store.pages.keySet()) {
            server.on(page, "", request -> infoPage(page));
        }
        server.on("release", "getReleases", this::getReleases);
        server.on("contact", "addContact", this::addContact);
        server.on("request", "addRequest", this::addRequest);
        server.on("request", "getRequestsAll", request -> getRequests(request, null));
        server.on("request", "getRequestsQueue", request -> getRequests(request, "queue"));
        server.on("request", "getRequestsDone", request -> getRequests(request, "done"));
    }

    /** response: [{ID, title, image, type, link}]; ID is the post a tap opens, link the address of a "url" slide. */
    JsonObject getAllSlider(ApiRequest request) {
        JsonArray list = new JsonArray();
        for (ApiStore.Slide slide : store.sliders) {
            boolean url = "url".equals(slide.type);
            JsonObject item = new JsonObject();
            item.addProperty("ID", url ? "" : slide.target);
            item.addProperty("title", slide.title);
            item.addProperty("image", "anime".equals(slide.type)
                    ? request.fileUrl("anime/" + slide.target + "/wallpaper.png")
                    : request.fileUrl("slider/" + slide.id + ".png"));
            item.addProperty("type", slide.type);
            item.addProperty("link", url ? slide.target : "");
            list.add(item);
        }
        return Reply.ok(list);
    }

    /** response: {type:"success", content: HTML}. */
    JsonObject infoPage(String page) {
        return Reply.typed("success", store.pages.get(page));
    }

    /** response: {monday:{episodes:[{thumb, next_episode, title, timestamp}]}, ..., sunday:{...}}. */
    JsonObject getReleases(ApiRequest request) {
        JsonObject week = new JsonObject();
        LocalDateTime now = LocalDateTime.now();
        for (DayOfWeek day : DayOfWeek.values()) {
            JsonArray episodes = new JsonArray();
            String dayName = day.name().toLowerCase(Locale.ROOT);
            for (ApiStore.Release release : store.releases) {
                ApiStore.Anime anime = store.anime(release.anime);
                if (!dayName.equals(release.day) || anime == null) continue;
                LocalDateTime next = now.with(TemporalAdjusters.nextOrSame(day)).with(LocalTime.parse(release.time));
                if (next.isBefore(now)) next = next.plusWeeks(1);
                JsonObject item = new JsonObject();
                item.addProperty("thumb", request.fileUrl("anime/" + anime.id + "/thumb.png"));
                item.addProperty("next_episode", "الحلقة " + (store.episodesOf(anime.id).size() + 1));
                item.addProperty("title", anime.title);
                item.addProperty("timestamp", String.valueOf(next.atZone(ZoneId.systemDefault()).toEpochSecond()));
                episodes.add(item);
            }
            JsonObject entry = new JsonObject();
            entry.add("episodes", episodes);
            week.add(dayName, entry);
        }
        return Reply.ok(week);
    }

    /** args: email, name, country, category, title, description. response: {type, content: message}. */
    JsonObject addContact(ApiRequest request) {
        String email = request.arg(0, "").trim();
        if (!MemberApi.EMAIL.matcher(email).matches()) {
            return Reply.typed("error", "البريد الإلكتروني غير صالح.");
        }
        if (request.arg(4, "").trim().isEmpty() || request.arg(5, "").trim().isEmpty()) {
            return Reply.typed("error", "يرجى كتابة عنوان الرسالة ومحتواها.");
        }
        ApiStore.Contact contact = new ApiStore.Contact();
        contact.email = email;
        contact.name = request.arg(1, "");
        contact.country = request.arg(2, "");
        contact.category = request.arg(3, "");
        contact.title = request.arg(4, "");
        contact.description = request.arg(5, "");
        contact.date = LocalDateTime.now().format(DATE_TIME);
        store.contacts.add(contact);
        return Reply.typed("success", "تم إرسال رسالتك بنجاح، شكرا لتواصلك معنا.");
    }

    /** args: title, description. response: {type, content: message}. */
    JsonObject addRequest(ApiRequest request) {
        String title = request.arg(0, "").trim();
        if (title.isEmpty()) {
            return Reply.typed("error", "يرجى كتابة اسم الأنمي المطلوب.");
        }
        for (ApiStore.Request existing : store.requests) {
            if (existing.title.equalsIgnoreCase(title)) {
                return Reply.typed("error", "هذا الأنمي مطلوب مسبقا.");
            }
        }
        for (ApiStore.Anime anime : store.animes) {
            if (anime.title.equalsIgnoreCase(title) || title.equalsIgnoreCase(anime.titleEnglish)) {
                return Reply.typed("error", "هذا الأنمي موجود في التطبيق.");
            }
        }
        ApiStore.Request added = new ApiStore.Request();
        added.id = store.nextPostId();
        added.title = title;
        added.description = request.arg(1, "");
        added.type = "queue";
        added.date = LocalDateTime.now().format(DATE_TIME);
        store.requests.add(added);
        return Reply.typed("success", "تم إرسال طلبك بنجاح، سيضاف الأنمي في أقرب وقت.");
    }

    /** args: search text, page (20 a page). response: [{Post:{ID, title, type}}], newest first. */
    JsonObject getRequests(ApiRequest request, String type) {
        String query = request.arg(0, "").trim().toLowerCase(Locale.ROOT);
        List<ApiStore.Request> matching = new ArrayList<>();
        for (int i = store.requests.size() - 1; i >= 0; i--) {
            ApiStore.Request item = store.requests.get(i);
            if (type != null && !type.equals(item.type)) continue;
            if (!query.isEmpty() && !item.title.toLowerCase(Locale.ROOT).contains(query)) continue;
            matching.add(item);
        }
        JsonArray list = new JsonArray();
        for (ApiStore.Request item : Reply.page(matching, request.intArg(1, 1), 20)) {
            JsonObject post = new JsonObject();
            post.addProperty("ID", item.id);
            post.addProperty("title", item.title);
            post.addProperty("type", item.type);
            JsonObject entry = new JsonObject();
            entry.add("Post", post);
            list.add(entry);
        }
        return Reply.ok(list);
    }
}
