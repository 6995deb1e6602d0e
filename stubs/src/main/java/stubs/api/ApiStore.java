// Stand-in for the app's backend API: the data it keeps (loaded from stubs/api/seed.json) and the
// per-member state its calls change.
package stubs.api;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * All data of the stand-in. JSON names in seed.json are the snake_case forms of the field names.
 * Post ids (anime, episode, news) are unique across kinds, as the report call serves all of them.
 * Access it only under the store's lock (ApiServer runs every handler synchronized on it).
 */
public class ApiStore {

    public static class Tag {
        public int id;
        public String name;
    }

    public static class Anime {
        public String id;
        /** "animes" for a series, "films" for a film. */
        public String type;
        public String title;
        public String titleEnglish;
        public String author;
        public List<Integer> tags = new ArrayList<>();
        public String date;
        public String studio;
        public String season;
        /** Planned episode count as shown, e.g. "12" or "?". */
        public String episodes;
        public String story;
        /** "مستمر" (airing) or "منتهي" (finished). */
        public String status;
        public String trailer = "";
        public double ratingMal;
        public int views;
        /** When it was added, "yyyy-MM-dd HH:mm:ss"; sorts as text. */
        public String added;
    }

    public static class Episode {
        public String id;
        public String anime;
        /** Shown number, e.g. "الحلقة 1" or "الفيلم". */
        public String number;
        public String title;
        /** "yyyy-MM-dd HH:mm:ss". */
        public String date;
        public List<String> servers = new ArrayList<>();
    }

    public static class News {
        public String id;
        public String title;
        public String type;
        public String date;
        /** HTML; images under the stand-in are written "/files/...". */
        public String content;
        /** Trailer player page, a path under /files/ (news/<id>/trailer.html), or null. */
        public String trailer;
    }

    public static class Slide {
        public String id;
        public String title;
        /** "anime", "news", "episode" (target is a post id) or "url" (target is an address). */
        public String type;
        public String target;
    }

    public static class Release {
        public String anime;
        /** "monday" .. "sunday". */
        public String day;
        /** "HH:mm", local time of the server. */
        public String time;
    }

    public static class Request {
        public String id;
        public String title;
        public String description = "";
        /** "queue" while waiting, "done" once added. */
        public String type = "queue";
        public String date;
    }

    public static class Contact {
        public String email;
        public String name;
        public String country;
        public String category;
        public String title;
        public String description;
        public String date;
    }

    public static class Member {
        public int id;
        public String mail;
        public String username;
        public String password;
        public String token = "";
        public boolean activated;
        public String showName = "";
        public String fullname = "";
        public String birthDate = "";
        /** "male", "female" or "". */
        public String sex = "";
        public String rank = "";
        public String joinedUs = "";
        public String lastActive = "";
        public int points;
        public String aboutYou = "";
        public List<String> questions = new ArrayList<>();
        /** Picture and cover addresses, "" for none. */
        public String picture = "";
        public String cover = "";
        /** The sign-up's optional texts: real name, country, hobbies, job. */
        public String realName = "", country = "", hobbies = "", job = "";
    }

    public int versionCode;
    public List<Tag> tags = new ArrayList<>();
    public List<Anime> animes = new ArrayList<>();
    public List<Episode> episodes = new ArrayList<>();
    public List<News> news = new ArrayList<>();
    public List<Slide> sliders = new ArrayList<>();
    public List<Release> releases = new ArrayList<>();
    public List<Request> requests = new ArrayList<>();
    public List<Contact> contacts = new ArrayList<>();
    public List<Member> members = new ArrayList<>();
    /** Info page HTML by page name ("privacy_policy", "termes_and_conditions", "aboutus"). */
    public Map<String, String> pages = new LinkedHashMap<>();

    // Per-member state, keyed by member id.
    public Map<Integer, Set<String>> favorites = new HashMap<>();
    public Map<Integer, Set<String>> done = new HashMap<>();
    public Map<Integer, Map<String, Integer>> ratings = new HashMap<>();
    public Map<Integer, Set<String>> likes = new HashMap<>();
    public Map<Integer, Set<String>> dislikes = new HashMap<>();
    /** Reported post ids with the reasons given. */
    public Map<Integer, Map<String, List<String>>> reports = new HashMap<>();
    /** Watched episode ids, most recent last. */
    public Map<Integer, List<String>> history = new HashMap<>();

    /** Uploaded files by their path under /files/ (not in the seed). */
    public transient Map<String, ApiRequest.Upload> uploads = new HashMap<>();

    private static final Gson GSON = new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .create();

    public static ApiStore fromSeed() {
        try (InputStream in = ApiStore.class.getResourceAsStream("/stubs/api/seed.json")) {
            if (in == null) throw new IllegalStateException("stubs/api/seed.json not on the class path");
            // Gson runs the no-argument constructor, so fields the seed leaves out keep their initial values.
            return GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), ApiStore.class);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- look-ups ----

    public Anime anime(String id) {
        for (Anime anime : animes) if (anime.id.equals(id)) return anime;
        return null;
    }

    public Episode episode(String id) {
        for (Episode episode : episodes) if (episode.id.equals(id)) return episode;
        return null;
    }

    public News newsPost(String id) {
        for (News post : news) if (post.id.equals(id)) return post;
        return null;
    }

    /** The episodes of an anime in their order (seed order). */
    public List<Episode> episodesOf(String animeId) {
        List<Episode> list = new ArrayList<>();
        for (Episode episode : episodes) if (episode.anime.equals(animeId)) list.add(episode);
        return list;
    }

    public String tagName(int id) {
        for (Tag tag : tags) if (tag.id == id) return tag.name;
        return String.valueOf(id);
    }

    public Member member(String id) {
        for (Member member : members) if (String.valueOf(member.id).equals(id)) return member;
        return null;
    }

    /** The member whose id and token both match, else null. */
    public Member member(String id, String token) {
        Member member = member(id);
        return member != null && !member.token.isEmpty() && member.token.equals(token) ? member : null;
    }

    public Member memberByLogin(String mailOrUsername) {
        for (Member member : members) {
            if (member.mail.equalsIgnoreCase(mailOrUsername) || member.username.equalsIgnoreCase(mailOrUsername)) return member;
        }
        return null;
    }

    public int nextMemberId() {
        int max = 0;
        for (Member member : members) max = Math.max(max, member.id);
        return max + 1;
    }

    /** Next free post id (numeric ids across all kinds). */
    public String nextPostId() {
        long max = 0;
        for (Anime a : animes) max = Math.max(max, Long.parseLong(a.id));
        for (Episode e : episodes) max = Math.max(max, Long.parseLong(e.id));
        for (News n : news) max = Math.max(max, Long.parseLong(n.id));
        for (Request r : requests) max = Math.max(max, Long.parseLong(r.id));
        return String.valueOf(max + 1);
    }

    // ---- per-member state ----

    public Set<String> set(Map<Integer, Set<String>> relation, int memberId) {
        return relation.computeIfAbsent(memberId, k -> new LinkedHashSet<>());
    }

    public Map<String, Integer> ratingsOf(int memberId) {
        return ratings.computeIfAbsent(memberId, k -> new LinkedHashMap<>());
    }

    public Map<String, List<String>> reportsOf(int memberId) {
        return reports.computeIfAbsent(memberId, k -> new LinkedHashMap<>());
    }

    public List<String> historyOf(int memberId) {
        return history.computeIfAbsent(memberId, k -> new ArrayList<>());
    }

    /** How many members hold the post in the relation (likes, favourites, ...). */
    public int count(Map<Integer, Set<String>> relation, String postId) {
        int n = 0;
        for (Set<String> ids : relation.values()) if (ids.contains(postId)) n++;
        return n;
    }

    /** Average of the members' ratings of an anime (1..10), 0 when none. */
    public double membersRating(String animeId) {
        int sum = 0, n = 0;
        for (Map<String, Integer> byMember : ratings.values()) {
            Integer rating = byMember.get(animeId);
            if (rating != null) {
                sum += rating;
                n++;
            }
        }
        return n == 0 ? 0 : (double) sum / n;
    }
}
