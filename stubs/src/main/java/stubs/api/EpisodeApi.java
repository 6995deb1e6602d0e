// Stand-in for the app's backend API: episode calls (module "video": latest episodes, pages, the
// episodes of one anime, one episode, the member's watch history). Item shape: model/ModelEpisode.
package stubs.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Still to add here: the member actions on episodes ("member": Like_Episode, Dislike_Episode,
 * Rapport_Post, update_account_activity), writing store.likes / dislikes / reports / history.
 */
public class EpisodeApi {

    private final ApiStore store;

    public EpisodeApi(ApiStore store) {
        this.store = store;
    }

    public void register(ApiServer server) {
        server.on("video", "getSeasons", this::getSeasons);
        server.on("video", "getPageAllEpisodes", this::getPageAllEpisodes);
        server.on("video", "getOvasAndEpisodesByAnime", this::getOvasAndEpisodesByAnime);
        server.on("video", "getEpisode", this::getEpisode);
        server.on("video", "getPageAllEpisodesLastWatched", this::getPageAllEpisodesLastWatched);
    }

    /** No args. The twenty episodes added last, newest first. */
    JsonObject getSeasons(ApiRequest request) {
        List<ApiStore.Episode> latest = new ArrayList<>(store.episodes);
        latest.sort(Comparator.comparing((ApiStore.Episode e) -> e.date).reversed());
        return Reply.ok(items(request, latest.subList(0, Math.min(20, latest.size())), null));
    }

    /** args: page (1-based), page size, order (DESC|ASC), orderby (date|title). */
    JsonObject getPageAllEpisodes(ApiRequest request) {
        List<ApiStore.Episode> all = new ArrayList<>(store.episodes);
        Comparator<ApiStore.Episode> order = "title".equals(request.arg(3, "date"))
                ? Comparator.comparing(this::title) : Comparator.comparing(e -> e.date);
        all.sort("ASC".equalsIgnoreCase(request.arg(2, "DESC")) ? order : order.reversed());
        return Reply.ok(items(request, Reply.page(all, request.intArg(0, 1), request.intArg(1, 20)), null));
    }

    /** args: anime id, order (DESC|ASC, by episode order). */
    JsonObject getOvasAndEpisodesByAnime(ApiRequest request) {
        List<ApiStore.Episode> episodes = store.episodesOf(request.arg(0, ""));
        if (!"ASC".equalsIgnoreCase(request.arg(1, "DESC"))) Collections.reverse(episodes);
        return Reply.ok(items(request, episodes, null));
    }

    /** args: id[, userId]. One episode with the member's like/dislike/report state. */
    JsonObject getEpisode(ApiRequest request) {
        ApiStore.Episode episode = store.episode(request.arg(0, ""));
        if (episode == null) return Reply.error("الحلقة غير موجودة.");
        List<ApiStore.Episode> one = new ArrayList<>();
        one.add(episode);
        return Reply.ok(items(request, one, store.member(request.arg(1, ""))));
    }

    /** args: page, page size, userId, token. The member's watched episodes, last watched first. */
    JsonObject getPageAllEpisodesLastWatched(ApiRequest request) {
        ApiStore.Member member = store.member(request.arg(2), request.arg(3));
        if (member == null) return Reply.error("يجب تسجيل الدخول أولا.");
        List<ApiStore.Episode> watched = new ArrayList<>();
        List<String> history = store.historyOf(member.id);
        for (int i = history.size() - 1; i >= 0; i--) {
            ApiStore.Episode episode = store.episode(history.get(i));
            if (episode != null && !watched.contains(episode)) watched.add(episode);
        }
        return Reply.ok(items(request, Reply.page(watched, request.intArg(0, 1), request.intArg(1, 20)), member));
    }

    JsonArray items(ApiRequest request, List<ApiStore.Episode> episodes, ApiStore.Member member) {
        JsonArray list = new JsonArray();
        for (ApiStore.Episode episode : episodes) list.add(item(request, episode, member));
        return list;
    }

    /** {Post:{...}, Meta_fields:{...}} of one episode; next/prev_episode are left out at the ends. */
    JsonObject item(ApiRequest request, ApiStore.Episode episode, ApiStore.Member member) {
        ApiStore.Anime anime = store.anime(episode.anime);
        List<ApiStore.Episode> siblings = store.episodesOf(episode.anime);
        int index = siblings.indexOf(episode);

        JsonObject post = new JsonObject();
        post.addProperty("ID", episode.id);
        post.addProperty("post_title", title(episode));
        post.addProperty("post_name", URLEncoder.encode(title(episode), StandardCharsets.UTF_8));
        post.addProperty("post_date", episode.date.substring(0, Math.min(10, episode.date.length())));
        if (index + 1 < siblings.size()) post.addProperty("next_episode", siblings.get(index + 1).id);
        if (index > 0) post.addProperty("prev_episode", siblings.get(index - 1).id);

        JsonObject meta = new JsonObject();
        meta.addProperty("thumb", request.fileUrl("episode/" + episode.id + "/thumb.png"));
        meta.addProperty("episode_screenshoot", request.fileUrl("episode/" + episode.id + "/screenshot.png"));
        meta.addProperty("anime_name", anime == null ? "" : anime.title);
        meta.addProperty("episode_number", episode.number);
        meta.addProperty("source_id", episode.anime);
        meta.addProperty("like_size", store.count(store.likes, episode.id));
        meta.addProperty("dislike_size", store.count(store.dislikes, episode.id));
        meta.addProperty("reported", member != null && store.reportsOf(member.id).containsKey(episode.id));
        meta.addProperty("liked", member != null && store.set(store.likes, member.id).contains(episode.id));
        meta.addProperty("disliked", member != null && store.set(store.dislikes, member.id).contains(episode.id));
        JsonArray servers = new JsonArray();
        for (String server : episode.servers) servers.add(server);
        meta.add("servers_watching", servers);

        JsonObject item = new JsonObject();
        item.add("Post", post);
        item.add("Meta_fields", meta);
        return item;
    }

    /** "<anime title> <episode number>". */
    String title(ApiStore.Episode episode) {
        ApiStore.Anime anime = store.anime(episode.anime);
        return (anime == null ? "" : anime.title + " ") + episode.number;
    }
}
