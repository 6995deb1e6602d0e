// Stand-in for the app's backend API: anime calls (module "information": lists, search, one
// anime, the member's favourite/done/rated lists) and the member actions on anime ("member":
// Love_Anime, Done_Anime, Rat_Anime, and Rapport_Post for anime and episode posts alike).
// Item shape: model/ModelAnime; action replies: {"Error":"","response":{"content":"success","code":...}}.
package stubs.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.ToDoubleFunction;

public class AnimeApi {

    private final ApiStore store;

    public AnimeApi(ApiStore store) {
        this.store = store;
    }

    public void register(ApiServer server) {
        server.on("information", "getLatestAnimes", this::getLatestAnimes);
        server.on("information", "getAnime", this::getAnime);
        server.on("information", "getPageAllAnimesOnly", request -> page(request, "animes", null));
        server.on("information", "getPageAllMoviesOnly", request -> page(request, "films", null));
        server.on("information", "getPageAllAnimesAndMovies", request -> page(request, null, null));
        server.on("information", "getPageAllFavoritesOnly", request -> page(request, null, m -> store.set(store.favorites, m.id)));
        server.on("information", "getPageAllDoneOnly", request -> page(request, null, m -> store.set(store.done, m.id)));
        server.on("information", "getPageAllRatingOnly", request -> page(request, null, m -> store.ratingsOf(m.id).keySet()));
        server.on("member", "Love_Anime", request -> toggle(request, store.favorites, "favorite"));
        server.on("member", "Done_Anime", request -> toggle(request, store.done, "anime_done"));
        server.on("member", "Rat_Anime", this::rate);
        server.on("member", "Rapport_Post", this::report);
    }

    /** args: userId, token, anime id. Adds the anime to the member's list or takes it out; code add_/remove_ + name. */
    JsonObject toggle(ApiRequest request, Map<Integer, Set<String>> relation, String name) {
        ApiStore.Member member = store.member(request.arg(0), request.arg(1));
        if (member == null) return Reply.failure("يجب تسجيل الدخول أولا.");
        ApiStore.Anime anime = store.anime(request.arg(2, ""));
        if (anime == null) return Reply.failure("الأنمي غير موجود.");
        Set<String> ids = store.set(relation, member.id);
        boolean added = ids.add(anime.id);
        if (!added) ids.remove(anime.id);
        JsonObject reply = Reply.content("success");
        reply.getAsJsonObject("response").addProperty("code", (added ? "add_" : "remove_") + name);
        return reply;
    }

    /** args: userId, token, anime id, rating 1..10. Sets (or replaces) the member's rating. */
    JsonObject rate(ApiRequest request) {
        ApiStore.Member member = store.member(request.arg(0), request.arg(1));
        if (member == null) return Reply.failure("يجب تسجيل الدخول أولا.");
        ApiStore.Anime anime = store.anime(request.arg(2, ""));
        if (anime == null) return Reply.failure("الأنمي غير موجود.");
        int rating = request.intArg(3, 0);
        if (rating < 1 || rating > 10) return Reply.failure("التقييم يجب أن يكون بين 1 و 10.");
        store.ratingsOf(member.id).put(anime.id, rating);
        return Reply.content("success");
    }

    /** args: userId, token, post id (anime or episode), list 3 = reasons. One report per member and post. */
    JsonObject report(ApiRequest request) {
        ApiStore.Member member = store.member(request.arg(0), request.arg(1));
        if (member == null) return Reply.failure("يجب تسجيل الدخول أولا.");
        String id = request.arg(2, "");
        if (store.anime(id) == null && store.episode(id) == null) return Reply.failure("المنشور غير موجود.");
        if (request.listArg(3).isEmpty()) return Reply.failure("رجاء تحديد نوعية المشكل الذي يواجهك.");
        Map<String, List<String>> reports = store.reportsOf(member.id);
        if (reports.containsKey(id)) return Reply.failure("لقد قمت بالإبلاغ عن هذا المنشور بالفعل.");
        reports.put(id, new ArrayList<>(request.listArg(3)));
        return Reply.content("success");
    }

    /** args: userId, token. The ten anime and films added last. */
    JsonObject getLatestAnimes(ApiRequest request) {
        ApiStore.Member member = store.member(request.arg(0), request.arg(1));
        List<ApiStore.Anime> latest = new ArrayList<>(store.animes);
        latest.sort(Comparator.comparing((ApiStore.Anime a) -> a.added).reversed());
        return Reply.ok(items(request, latest.subList(0, Math.min(10, latest.size())), member));
    }

    /** args: id[, userId]. One anime; counts a view. */
    JsonObject getAnime(ApiRequest request) {
        ApiStore.Anime anime = store.anime(request.arg(0, ""));
        if (anime == null) return Reply.error("الأنمي غير موجود.");
        anime.views++;
        List<ApiStore.Anime> one = new ArrayList<>();
        one.add(anime);
        return Reply.ok(items(request, one, store.member(request.arg(1, ""))));
    }

    /**
     * args: page (1-based), page size, order (DESC|ASC), orderby (date|title|views|rating), search,
     * userId, token, and list 7 = tag ids (an anime must carry all of them).
     * type limits to "animes" or "films"; listOf limits to the member's own list (favourites, done
     * or rated anime), which needs a valid userId + token.
     */
    JsonObject page(ApiRequest request, String type, Function<ApiStore.Member, Collection<String>> listOf) {
        ApiStore.Member member = store.member(request.arg(5), request.arg(6));
        if (listOf != null && member == null) {
            return Reply.error("يجب تسجيل الدخول أولا.");
        }
        Collection<String> ids = listOf == null ? null : listOf.apply(member);
        String search = request.arg(4, "").trim().toLowerCase(Locale.ROOT);
        List<Integer> tags = new ArrayList<>();
        for (String tag : request.listArg(7)) tags.add(Integer.valueOf(tag.trim()));

        List<ApiStore.Anime> matching = new ArrayList<>();
        for (ApiStore.Anime anime : store.animes) {
            if (type != null && !type.equals(anime.type)) continue;
            if (ids != null && !ids.contains(anime.id)) continue;
            if (!anime.tags.containsAll(tags)) continue;
            if (!search.isEmpty() && !anime.title.toLowerCase(Locale.ROOT).contains(search)
                    && (anime.titleEnglish == null || !anime.titleEnglish.toLowerCase(Locale.ROOT).contains(search))) continue;
            matching.add(anime);
        }
        Comparator<ApiStore.Anime> order;
        switch (request.arg(3, "date")) {
            case "title": order = Comparator.comparing(a -> a.title); break;
            case "views": order = Comparator.comparingInt(a -> a.views); break;
            case "rating": order = Comparator.comparingDouble(this::globalRating); break;
            default: order = Comparator.comparing(a -> a.added);
        }
        matching.sort("ASC".equalsIgnoreCase(request.arg(2, "DESC")) ? order : order.reversed());
        return Reply.ok(items(request, Reply.page(matching, request.intArg(0, 1), request.intArg(1, 20)), member));
    }

    JsonArray items(ApiRequest request, List<ApiStore.Anime> animes, ApiStore.Member member) {
        JsonArray list = new JsonArray();
        for (ApiStore.Anime anime : animes) list.add(item(request, anime, member));
        return list;
    }

    /** {Post:{...}, Meta_fields:{...}} of one anime; the member's own state is false/0 without a member. */
    JsonObject item(ApiRequest request, ApiStore.Anime anime, ApiStore.Member member) {
        JsonObject post = new JsonObject();
        post.addProperty("ID", anime.id);
        post.addProperty("post_title", anime.title);
        post.addProperty("post_wallpaper", request.fileUrl("anime/" + anime.id + "/wallpaper.png"));
        post.addProperty("post_title_english", anime.titleEnglish);
        post.addProperty("post_author", anime.author);
        post.addProperty("anime_type", anime.type);
        JsonArray tags = new JsonArray();
        for (int tag : anime.tags) tags.add(store.tagName(tag));
        post.add("anime_tags", tags);
        post.addProperty("anime_date", anime.date);
        post.addProperty("anime_studio", anime.studio);
        post.addProperty("anime_season", anime.season);
        post.addProperty("anime_episodes", anime.episodes);
        post.addProperty("anime_story", anime.story);

        List<ApiStore.Episode> episodes = store.episodesOf(anime.id);
        JsonObject meta = new JsonObject();
        meta.addProperty("thumb", request.fileUrl("anime/" + anime.id + "/thumb.png"));
        meta.addProperty("views", String.valueOf(anime.views));
        meta.addProperty("rating_members", format(store.membersRating(anime.id)));
        meta.addProperty("rating_global", format(globalRating(anime)));
        meta.addProperty("rating_mal", format(anime.ratingMal));
        meta.addProperty("rank_members", String.valueOf(rank(anime, a -> store.membersRating(a.id))));
        meta.addProperty("rank_global", String.valueOf(rank(anime, this::globalRating)));
        meta.addProperty("rank_mal", String.valueOf(rank(anime, a -> a.ratingMal)));
        Integer myRating = member == null ? null : store.ratingsOf(member.id).get(anime.id);
        meta.addProperty("my_rating", myRating == null ? 0 : myRating);
        meta.addProperty("favorited", member != null && store.set(store.favorites, member.id).contains(anime.id));
        meta.addProperty("reported", member != null && store.reportsOf(member.id).containsKey(anime.id));
        // A trailer given as a path is a page this server serves under /files/.
        meta.addProperty("trailer", anime.trailer.isEmpty() || anime.trailer.contains("://") ? anime.trailer : request.fileUrl(anime.trailer));
        meta.addProperty("thumb_trailer", request.fileUrl("anime/" + anime.id + "/trailer.png"));
        meta.addProperty("status", anime.status);
        meta.addProperty("anime_done", member != null && store.set(store.done, member.id).contains(anime.id));
        meta.addProperty("id_first_episode", episodes.isEmpty() ? "" : episodes.get(0).id);

        JsonObject item = new JsonObject();
        item.add("Post", post);
        item.add("Meta_fields", meta);
        return item;
    }

    /** MAL rating, averaged with the members' rating once members have rated. */
    double globalRating(ApiStore.Anime anime) {
        double members = store.membersRating(anime.id);
        return members == 0 ? anime.ratingMal : (anime.ratingMal + members) / 2;
    }

    /** 1-based place of the anime when all are ordered by the score, highest first. */
    int rank(ApiStore.Anime anime, ToDoubleFunction<ApiStore.Anime> score) {
        double own = score.applyAsDouble(anime);
        int higher = 0;
        for (ApiStore.Anime other : store.animes) if (score.applyAsDouble(other) > own) higher++;
        return higher + 1;
    }

    static String format(double value) {
        return String.format(Locale.ROOT, "%.1f", value);
    }
}
