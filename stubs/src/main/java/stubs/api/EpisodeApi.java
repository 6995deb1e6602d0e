// Stand-in for the app's backend API: episode calls (module "video": latest episodes, pages, the
// episodes of one anime, one episode (a member's view of it recorded), the member's watch history),
// the member actions on episodes ("member": Like_Episode, Dislike_Episode, update_account_activity),
// and the pages of the video hosts the episode servers name, in each host's format (served under
// /files/hosts/, see hostPage).
// Item shape: model/ModelEpisode.
package stubs.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Reports (member/Rapport_Post) are answered by AnimeApi for every kind of post. */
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
        server.on("member", "Like_Episode", request -> react(request, store.likes, store.dislikes));
        server.on("member", "Dislike_Episode", request -> react(request, store.dislikes, store.likes));
        server.on("member", "update_account_activity", this::updateAccountActivity);
    }

    /**
     * args: userId, token, episode id. Adds the episode to the member's likes (or dislikes) or takes
     * it out again: code "add" / "remove"; "secondery" tells that an add cleared the other reaction.
     */
    JsonObject react(ApiRequest request, Map<Integer, Set<String>> relation, Map<Integer, Set<String>> other) {
        ApiStore.Member member = store.member(request.arg(0), request.arg(1));
        if (member == null) return Reply.failure("يجب تسجيل الدخول أولا.");
        ApiStore.Episode episode = store.episode(request.arg(2, ""));
        if (episode == null) return Reply.failure("الحلقة غير موجودة.");
        Set<String> mine = store.set(relation, member.id);
        boolean added = mine.add(episode.id);
        if (!added) mine.remove(episode.id);
        boolean cleared = added && store.set(other, member.id).remove(episode.id);
        JsonObject reply = Reply.content("success");
        reply.getAsJsonObject("response").addProperty("code", added ? "add" : "remove");
        reply.getAsJsonObject("response").addProperty("secondery", cleared);
        return reply;
    }

    /**
     * args: userId, token, screen kind ("home_page", "post", "episode", "archive"), post id, list
     * kind. Marks the member active; an episode goes to the end of the member's watch history.
     */
    JsonObject updateAccountActivity(ApiRequest request) {
        ApiStore.Member member = store.member(request.arg(0), request.arg(1));
        if (member == null) return Reply.failure("يجب تسجيل الدخول أولا.");
        member.lastActive = LocalDateTime.now().format(SiteApi.DATE_TIME);
        ApiStore.Episode episode = store.episode(request.arg(3, ""));
        if ("episode".equals(request.arg(2)) && episode != null) watched(member, episode);
        return Reply.content("success");
    }

    /** The episode goes to the end (most recent) of the member's watch history. */
    void watched(ApiStore.Member member, ApiStore.Episode episode) {
        List<String> history = store.historyOf(member.id);
        history.remove(episode.id);
        history.add(episode.id);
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

    /** args: id[, userId]. One episode with the member's like/dislike/report state; a member's view is recorded. */
    JsonObject getEpisode(ApiRequest request) {
        ApiStore.Episode episode = store.episode(request.arg(0, ""));
        if (episode == null) return Reply.error("الحلقة غير موجودة.");
        List<ApiStore.Episode> one = new ArrayList<>();
        one.add(episode);
        ApiStore.Member member = store.member(request.arg(1, ""));
        if (member != null) watched(member, episode);
        return Reply.ok(items(request, one, member));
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

    /**
     * A page of a video host as the app fetches it, for the path "hosts/<host>/<path>": the episode
     * server on that host whose file id (the last part of its address without "embed-" and ".html")
     * matches the last part of the path. Its video files are named as addresses under baseUrl.
     * sendvid.com and cloudvideo.tv pages hold the player markup those hosts use; ok.ru, vidoza.net
     * and Google Drive pages (read by the link extractor) offer the video in two qualities, Drive's
     * with a session cookie.
     * onlystream.tv and gounlimited.to pages name the download page ("dl", the file id in the
     * query) in two buttons, normal and original quality; the original one's page holds the direct
     * link. Null for any other path.
     */
    static ApiFiles.Content hostPage(ApiStore store, String path, String query, String baseUrl) {
        if (!path.startsWith("hosts/")) return null;
        String host = path.substring(6, Math.max(6, path.indexOf('/', 6)));
        boolean download = path.endsWith("/dl") && query != null;
        String id = download ? query.replaceAll(".*(^|&)id=([^&]*).*", "$2") : fileId(path);
        for (ApiStore.Episode episode : store.episodes) {
            for (String server : episode.servers) {
                URI uri = URI.create(server);
                if (!host.equals(uri.getHost().replaceFirst("^www\\.", "")) || !id.equals(fileId(uri.getPath()))) continue;
                String video = baseUrl + "files/video/" + episode.id + "/";
                String player, cookie = null;
                switch (host) {
                    case "sendvid.com":
                        player = "<video id=\"video-js-video\" class=\"video-js vjs-big-play-centered\" controls preload=\"none\">\n"
                                + "  <source src=\"" + video + "720p.mp4\" type=\"video/mp4\"/>\n</video>";
                        break;
                    case "cloudvideo.tv":
                        player = "<video id=\"vjsplayer\" class=\"video-js\" controls>\n"
                                + "  <source src=\"" + video + "720p.mp4\" type=\"video/mp4\">\n  </source>\n</video>";
                        break;
                    case "drive.google.com":
                    case "docs.google.com":
                        // Drive hands its video only with the session cookie its page sets.
                        cookie = "DRIVE_STREAM=" + Integer.toHexString(id.hashCode()) + "; Path=/";
                        // and on to the two-quality page
                    case "ok.ru":
                    case "vidoza.net":
                        player = "<video controls>\n  <source src=\"" + video + "360p.mp4\" type=\"video/mp4\" label=\"360p\">\n"
                                + "  <source src=\"" + video + "720p.mp4\" type=\"video/mp4\" label=\"720p\">\n</video>";
                        break;
                    case "onlystream.tv":
                    case "gounlimited.to":
                        String hash = Integer.toHexString(id.hashCode());
                        if (!download) {
                            player = "<a href=\"#\" onclick=\"download_video('" + id + "','n','" + hash + "')\">Download Normal</a>\n"
                                    + "<a href=\"#\" onclick=\"download_video('" + id + "','o','" + hash + "')\">Download Original</a>";
                        } else if (!query.contains("hash=" + hash) || !query.contains("mode=o")) {
                            return null;
                        } else if (host.equals("onlystream.tv")) {
                            player = "<a class=\"btn btn-primary btn-go\" href=\"" + video + "720p.mp4\">Direct Download Link</a>";
                        } else {
                            player = "<div id=\"checkPage\"><a href=\"" + video + "720p.mp4\">Direct Download Link</a></div>";
                        }
                        break;
                    default:
                        return null;
                }
                return ApiFiles.page(id, player, cookie);
            }
        }
        return null;
    }

    /** The last part of an address path without an "embed-" prefix and an ".html" ending. */
    static String fileId(String path) {
        String last = path.substring(path.lastIndexOf('/') + 1);
        return last.replaceFirst("^embed-", "").replaceFirst("\\.html$", "");
    }
}
