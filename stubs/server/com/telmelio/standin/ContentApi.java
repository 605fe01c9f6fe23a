/*
 * Stand-in for the app's content API (http://game.games-site.example/sy/..., see config.Interface): games,
 * categories, topics, focus maps, gifts, open tests, articles, comments, passport, counters, skins; part of the
 * stand-in server that also stands in for the SDK's services. Every reply is computed from data.json and the
 * request; what the app changes (bookings, codes, comments, scores, users, counters) is kept in memory.
 */
package com.telmelio.standin;

import com.telmelio.standin.StandInServer.Req;
import com.telmelio.standin.StandInServer.Resp;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import static com.telmelio.standin.StandInServer.json;
import static com.telmelio.standin.StandInServer.list;
import static com.telmelio.standin.StandInServer.obj;
import static com.telmelio.standin.StandInServer.text;

/** The content API of the stand-in server. */
class ContentApi {

    /**
     * Every comment is stored under a full URL built from this prefix by gameCommentUrl or
     * articleUrl. A client that lists or writes comments must send exactly the same string as its
     * url parameter, or it addresses a separate, empty thread.
     */
    static final String BASE = "http://" + StandInServer.CONTENT_HOST + "/sy/";
    /**
     * DAY formats plain dates in topics, open tests, article lists and latestApp. SLASH_DAY is
     * used only for a gift's timeRange. MINUTE formats a game's updateAt and an article page's
     * date. SECOND formats comment createTime and the search field pub_date_ret.
     */
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter SLASH_DAY = DateTimeFormatter.ofPattern("yyyy/MM/dd");
    private static final DateTimeFormatter MINUTE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    private static final DateTimeFormatter SECOND = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /**
     * Each image, APK and skin URL handed out comes from this server's register and img calls.
     * Face images are rendered through it as well.
     */
    private final StandInServer server;
    /**
     * The parsed data file is kept whole because focus maps, hot words, skins, config and the app
     * entry are read from it at request time, not copied at start-up.
     */
    private final JSONObject root;
    /** the day the server started; "day" fields of the data count from it */
    private final LocalDate base = LocalDate.now();

    /**
     * These lists hold the data file's own objects, which are changed in place. androidApk is put
     * on games and apps, quickBind appends users, and uploadHead sets photoUrl.
     */
    private final List<JSONObject> games, categories, topics, gifts, openTests, articles, users, apps;
    /**
     * Comments of every thread share this one list, in the order they were added. A comment's id
     * comes from this list's size, and its floor from the size of its own thread.
     */
    private final List<JSONObject> comments = new ArrayList<JSONObject>();
    /**
     * Maps a game id to every grade given. It is seeded from the data's "scores" and grows with
     * each writeScore. Nothing is removed, so gradeAvg averages repeated grades from the same
     * account too.
     */
    private final Map<String, List<Integer>> scores = new HashMap<String, List<Integer>>();
    /** gameId + "/" + account or device -> last grade */
    private final Map<String, Integer> grades = new HashMap<String, Integer>();

    /**
     * Maps a gift id to the codes not yet handed out, in the data's order; obtain takes them from
     * the front.
     */
    private final Map<String, Deque<String>> codePool = new HashMap<String, Deque<String>>();
    /**
     * Maps a gift id to how many codes can still be obtained. It starts at the smaller of the
     * data's stock and its number of codes, so a gift with stock 50 and 3 codes starts at 3.
     */
    private final Map<String, Integer> stock = new HashMap<String, Integer>();
    /** giftId -> phoneId -> code */
    private final Map<String, Map<String, String>> obtained = new HashMap<String, Map<String, String>>();
    /** recordBookId -> {giftId, phoneId} */
    private final Map<String, String[]> bookings = new LinkedHashMap<String, String[]>();
    /** gameBookId -> {giftId, phoneId} */
    private final Map<String, String[]> renewals = new LinkedHashMap<String, String[]>();
    /**
     * One counter supplies booking ids ("b"), renewal ids ("r") and the suffix of session ids. It
     * only ever grows, so no two of these share a number; the first value used is 1001.
     */
    private int seq = 1000;

    /**
     * Maps a session id to a userId. Entries are never removed, so a session stays valid as long
     * as the server runs.
     */
    private final Map<String, String> sessions = new HashMap<String, String>();
    /** username -> {failures in a row, time of the last}; they count for LOCK_MILLIS */
    private final Map<String, long[]> loginFailures = new HashMap<String, long[]>();
    /**
     * Ten minutes in milliseconds, which is 600000.
     */
    private static final long LOCK_MILLIS = 10 * 60 * 1000;
    /** type + "/" + open account id -> userId */
    private final Map<String, String> bindings = new HashMap<String, String>();
    /** phoneId -> userId, from the login sync */
    private final Map<String, String> phoneUsers = new HashMap<String, String>();
    /**
     * Hit counts under keys "counter:<channel>" and "article:<id>"; the key is made by the handle
     * switch.
     */
    private final Map<String, Integer> counters = new HashMap<String, Integer>();

    /**
     * Reads the data file as UTF-8. The getJSONArray and getJSONObject calls throw when a required
     * array or object is absent, so start-up fails instead of serving partial data. Comments are
     * seeded last, after every list is loaded.
     */
    ContentApi(StandInServer server, String dataPath) throws Exception {
        this.server = server;
        root = new JSONObject(new String(Files.readAllBytes(Paths.get(dataPath)), StandardCharsets.UTF_8));
        games = list(root.getJSONArray("games"));
        categories = list(root.getJSONArray("categories"));
        topics = list(root.getJSONArray("topics"));
        gifts = list(root.getJSONArray("gifts"));
        openTests = list(root.getJSONArray("openTests"));
        articles = list(root.getJSONArray("articles"));
        users = list(root.getJSONArray("users"));
        apps = list(root.getJSONArray("recommendApps"));

        // Per game, this registers an icon, a banner, one screenshot per "shots" in growing
        // lighter shades, and its APK. The APK URL is stored back on the game object so game() can
        // report it.
        for (JSONObject g : games) {
            String id = g.getString("id"), c = g.getString("color");
            server.registerImage("icon", id, c, 96, 96);
            server.registerImage("banner", id, c, 480, 200);
            // optInt gives 0 when "shots" is missing, so such a game gets no screenshots. shotList
            // uses the same count and the same id_i names.
            for (int i = 1; i <= g.optInt("shots"); i++) {
                server.registerImage("shot", id + "_" + i, shade(c, i), 320, 480);
            }
            // These getString and getInt reads throw on a missing field, unlike the opt reads
            // elsewhere. A game lacking package, version, versionCode or apkSize stops start-up.
            g.put("androidApk", server.registerApk(g.getString("package"), g.getString("version"), g.getInt("versionCode"),
                    g.getInt("apkSize")));
            // Copies the seed grades into a list of the game's own, so every game has a list.
            // writeScore relies on that when it appends without a null check.
            List<Integer> s = new ArrayList<Integer>();
            JSONArray a = g.optJSONArray("scores");
            for (int i = 0; a != null && i < a.length(); i++) {
                s.add(a.getInt(i));
            }
            scores.put(id, s);
        }
        for (JSONObject c : categories) {
            server.registerImage("category", c.getString("id"), c.getString("color"), 96, 96);
        }
        for (JSONObject t : topics) {
            server.registerImage("topic", t.getString("id"), t.getString("color"), 320, 160);
            server.registerImage("topicBanner", t.getString("id"), t.getString("color"), 480, 200);
        }
        // Walks each channel key of "focus" and registers an image for every focus map in it. The
        // focus method later looks these up by id.
        for (java.util.Iterator<String> it = root.getJSONObject("focus").keys(); it.hasNext(); ) {
            for (JSONObject f : list(root.getJSONObject("focus").getJSONArray(it.next()))) {
                server.registerImage("focus", f.getString("id"), f.getString("color"), 480, 240);
            }
        }
        for (JSONObject a : articles) {
            server.registerImage("article", a.getString("id"), a.getString("color"), 200, 150);
        }
        for (JSONObject a : apps) {
            server.registerImage("app", a.getString("id"), a.getString("color"), 96, 96);
            a.put("androidApk", server.registerApk(a.getString("package"), a.getString("version"), a.getInt("versionCode"),
                    a.getInt("apkSize")));
        }
        // Each skin's registered URL is written back onto the skin object, and skins() reads it
        // from there.
        for (JSONObject s : list(root.getJSONArray("skins"))) {
            s.put("url", server.registerSkin(s.getString("name"), s.getString("color"), s.getInt("width"), s.getInt("height")));
        }
        // The app's own APK is registered too, and its URL is stored for latestApp.
        JSONObject app = root.getJSONObject("app");
        app.put("url", server.registerApk(app.getString("package"), app.getString("versionName"), app.getInt("versionCode"),
                app.getInt("apkSize")));
        // Builds each gift's code pool from its "codes" array; a missing "codes" or "stock"
        // throws.
        for (JSONObject g : gifts) {
            Deque<String> pool = new ArrayDeque<String>();
            JSONArray codes = g.getJSONArray("codes");
            for (int i = 0; i < codes.length(); i++) {
                pool.add(codes.getString(i));
            }
            codePool.put(g.getString("id"), pool);
            stock.put(g.getString("id"), Math.min(g.getInt("stock"), pool.size()));
        }
        // minute accumulates, so each seeded comment is 37 minutes later than the one before, on
        // top of its own day. With days 0, 0 and -2 the times are 09:37 today, 10:14 today, and
        // 10:51 two days ago.
        int minute = 0;
        for (JSONObject c : list(root.getJSONArray("comments"))) {
            LocalDateTime time = base.plusDays(c.getInt("day")).atTime(9, 0).plusMinutes(minute += 37);
            // A missing replyFloor reads as 0, which means no quoted comment. A missing support
            // reads as 0 likes.
            addComment(c.getString("url"), c.getString("nickName"), c.getString("content"), c.optInt("replyFloor"), time,
                    c.optInt("support"));
        }
    }

    // ---------------------------------------------------------------- routing

    Resp handle(Req r, String p) throws Exception {
        // Article pages and avatars are routed before the lock. Each of them takes the lock only
        // around its own data reads, and builds its response afterwards.
        if (p.startsWith("info/article/")) {
            return article(r, p.substring("info/article/".length()));
        }
        if (p.startsWith("passport/face/")) {
            return face(r, p.substring("passport/face/".length()));
        }
        // All other routes run under this object's monitor, so the plain HashMaps and lists are
        // touched by one request at a time. Synchronized helpers such as stock and comments
        // re-enter the same lock.
        synchronized (this) {
            switch (p) {
                case "recommend/focusAndSpecial": return json(focusAndSpecial(r));
                // The single code parameter is the only channel matched, and the games keep their
                // data order because nothing sorts them.
                case "recommend/games": return json(page(r, gameJson(filterGames(Arrays.asList(r.q("code")), null)), "result"));
                case "special/list": return json(specialList(r));
                case "special/detail": return json(specialDetail(r));
                case "app/terminal": return json(appTerminal(r));
                case "app/screenshots": return json(screenshots(r));
                case "app/openTests": return json(appOpenTests(r));
                case "app/score": return json(score(r));
                case "app/writeScore": return json(writeScore(r));
                case "app/guess": return json(guess(r));
                // count returns the new total, so the first hit on a channel answers 1.
                case "counter": return json(obj("status", 0, "count", count("counter:" + r.q("channel"))));
                case "comment/list": return json(commentList(r));
                case "comment/write": return json(writeComment(r));
                case "comment/support": return json(support(r));
                case "gift/list": return json(giftList(r));
                case "gift/terminal": return json(giftTerminal(r));
                case "gift/openTests": return json(giftOpenTests(r));
                case "gift/loginSync": return json(loginSync(r));
                case "gift/book": return json(book(r));
                case "gift/obtain": return json(obtain(r));
                case "gift/renew": return json(renew(r));
                case "search/hot": return json(hotWords());
                case "search/games": return json(searchGames(r));
                case "search/gifts": return json(searchGifts(r));
                case "search/articles": return json(searchArticles(r));
                case "info/list": return json(infoList(r));
                case "info/focus": return json(obj("result", focus(r.q("channels"))));
                case "info/count": return json(obj("status", 0, "count", count("article:" + r.q("id"))));
                case "category/games": return json(categoryGames(r));
                case "category/types": return json(categoryTypes());
                case "category/detail": return json(categoryDetail(r));
                // This route answers an HTML page, not JSON.
                case "personal/recommendApps": return text(200, "text/html", recommendAppsPage());
                case "personal/myGifts": return json(myGifts(r));
                case "personal/myFocus": return json(myFocus(r));
                case "personal/hasGift": return json(hasGift(r));
                case "personal/gameUpdate": return json(gameUpdate(r));
                case "passport/login": return json(login(r));
                case "passport/nickName": return json(nickName(r));
                case "passport/checkBind": return json(checkBind(r));
                case "passport/quickBind": return json(quickBind(r));
                case "passport/uploadHead": return json(uploadHead(r));
                case "skin/config": return json(skins());
                // Any path not listed answers through the server's notFound.
                default: return StandInServer.notFound(r);
            }
        }
    }

    // ---------------------------------------------------------------- helpers

    static JSONObject byId(List<JSONObject> l, String id) {
        // Linear scan that returns the first match. An object without "id" reads as "" here, and a
        // null id matches nothing, so it gives null.
        for (JSONObject o : l) {
            if (o.optString("id").equals(id)) {
                return o;
            }
        }
        return null;
    }

    /** One page (pageNo from 1; 0 reads as 1) of items under key, with total, pageNo and pageSize. */
    static JSONObject page(Req r, List<JSONObject> items, String key) {
        // A pageSize of zero or less falls back to 20. A pageNo below 1 is raised to 1 by the
        // overload.
        int size = r.qInt("pageSize", 20);
        return page(items, r.qInt("pageNo", 1), size <= 0 ? 20 : size, key);
    }

    static JSONObject page(List<JSONObject> items, int pageNo, int pageSize, String key) {
        pageNo = Math.max(1, pageNo);
        JSONArray a = new JSONArray();
        // With 45 items and pageSize 20, page 3 holds indices 40 to 44, five items. Page 4 gives
        // an empty array while total still says 45.
        for (int i = (pageNo - 1) * pageSize; i < items.size() && i < pageNo * pageSize; i++) {
            a.put(items.get(i));
        }
        // The pageNo reported is the clamped one, so a request for page 0 answers pageNo 1.
        return obj("total", items.size(), "pageNo", pageNo, "pageSize", pageSize, key, a);
    }

    /** An unpaged list: everything on one page. */
    static JSONObject result(List<JSONObject> items) {
        // pageSize is at least 1, so an empty list reports pageSize 1 with total 0.
        return obj("total", items.size(), "pageSize", Math.max(1, items.size()), "result", new JSONArray(items));
    }

    /**
     * Splits on commas, trims, and drops blank parts, so "a, ,b" gives [a, b] and "" gives an
     * empty list.
     */
    static List<String> csv(String s) {
        List<String> l = new ArrayList<String>();
        for (String x : s.split(",")) {
            if (!x.trim().isEmpty()) {
                l.add(x.trim());
            }
        }
        return l;
    }

    static boolean contains(String text, String keyword) {
        // An empty keyword matches every text. Matching is case-insensitive using the default
        // locale's lower-casing.
        return keyword.isEmpty() || text.toLowerCase().contains(keyword.toLowerCase());
    }

    /** A lighter shade of a colour, one step per n. */
    static String shade(String rgb, int n) {
        // Each of the three colour bytes moves n sixths of the way toward 255, with integer
        // division. For a byte of 0x30 (48) and n=1 that is 48+207/6 = 82 (0x52); n of 6 or more
        // gives ff.
        int c = Integer.parseInt(rgb, 16), out = 0;
        for (int shift = 0; shift <= 16; shift += 8) {
            int v = (c >> shift) & 0xff;
            out |= Math.min(255, v + (255 - v) * n / 6) << shift;
        }
        return String.format("%06x", out);
    }

    int count(String key) {
        // merge stores 1 for a new key and otherwise adds 1, returning the new total. It is not
        // synchronized itself and is called only from inside handle's locked block.
        return counters.merge(key, 1, Integer::sum);
    }

    /**
     * Reads a count without raising it, 0 for a key never hit, and takes the lock on its own.
     */
    synchronized int counter(String key) {
        Integer n = counters.get(key);
        return n == null ? 0 : n;
    }

    String userOfSession(String session) {
        // Null, empty and "0" all count as no session, and an unknown id gives null from the map.
        return session == null || session.isEmpty() || "0".equals(session) ? null : sessions.get(session);
    }

    JSONObject user(String userId) {
        // Finds a user by userId. A null userId matches nobody, so callers can pass
        // userOfSession's result directly.
        for (JSONObject u : users) {
            if (u.optString("userId").equals(userId)) {
                return u;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- games

    static String gameCommentUrl(String gameId) {
        return BASE + gameId + ".html";
    }

    static String articleUrl(String articleId) {
        return BASE + "info/" + articleId + ".html";
    }

    /**
     * Formats with the ROOT locale so the decimal mark is a point. Grades 5, 4 and 4 give 13/3,
     * shown as "4.3"; with no grades the answer is "0".
     */
    String gradeAvg(String gameId) {
        List<Integer> s = scores.get(gameId);
        if (s == null || s.isEmpty()) {
            return "0";
        }
        double sum = 0;
        for (int x : s) {
            sum += x;
        }
        return String.format(Locale.ROOT, "%.1f", sum / s.size());
    }

    /** The keys DownloadFile.parse reads. */
    JSONObject game(JSONObject g) {
        // Builds the list view of a game from the raw data. A star of 4.2 takes the middle label,
        // 4.5 or more the first, and anything under 4 the last. androidSize is bytes over 1048576
        // with one decimal, so 15728640 gives "15.0M". commentCount counts the comments under the
        // game's comment URL, and an unknown category leaves the type name empty.
        String id = g.optString("id");
        JSONObject cat = byId(categories, g.optString("categoryId"));
        double star = g.optDouble("star");
        boolean running = "1".equals(g.optString("runStatus"));
        return obj("id", id, "name", g.optString("name"), "ename", g.optString("ename"), "company", g.optString("company"),
                "starCode", String.valueOf(star), "starName", star >= 4.5 ? "强烈推荐" : star >= 4 ? "推荐" : "一般",
                "androidSize", String.format(Locale.ROOT, "%.1fM", g.optInt("apkSize") / 1048576.0),
                "androidIcon", server.img("icon", id), "gameTypeName", cat == null ? "" : cat.optString("name"),
                "gameTypeId", g.optString("categoryId"), "downCount", String.valueOf(g.optLong("downCount")),
                "androidVersion", g.optString("version"), "androidVersionCode", String.valueOf(g.optInt("versionCode")),
                "androidPakageName", g.optString("package"), "runStatusCode", g.optString("runStatus"),
                "runStatusName", running ? "运营中" : "测试中", "androidApk", g.optString("androidApk"),
                "gradeAvg", gradeAvg(id), "commentCount", String.valueOf(comments(gameCommentUrl(id)).size()));
    }

    /** A game with what its detail page adds. */
    JSONObject gameTerminal(JSONObject g) throws Exception {
        // Starts from game() and adds the banner, intro, update time and minimum version.
        JSONObject o = game(g);
        o.put("banner", server.img("banner", g.optString("id")));
        o.put("intro", g.optString("intro"));
        // updateAt is the server's start day plus updateDay, at 10:30. An updateDay of -3 means
        // three days before start-up.
        o.put("updateAt", base.plusDays(g.optInt("updateDay")).atTime(10, 30).format(MINUTE));
        o.put("minVersion", g.optString("minVersion"));
        return o;
    }

    List<JSONObject> shotList(JSONObject g) {
        List<JSONObject> l = new ArrayList<JSONObject>();
        for (int i = 1; i <= g.optInt("shots"); i++) {
            // Screenshot names follow the id_i pattern registered in the constructor, numbered
            // from 1.
            String url = server.img("shot", g.optString("id") + "_" + i);
            l.add(obj("name", g.optString("name") + " 截图" + i, "bigImage", url));
        }
        return l;
    }

    /** Data of the games in any of the channels (all when null) and of the category (any when null). */
    List<JSONObject> filterGames(List<String> channels, String categoryId) {
        // A null channel list accepts every game. Otherwise a game must list at least one of the
        // channels, so a game without "channels", or an empty list, matches nothing. A null
        // category accepts any.
        List<JSONObject> l = new ArrayList<JSONObject>();
        for (JSONObject g : games) {
            boolean inChannel = channels == null;
            JSONArray ch = g.optJSONArray("channels");
            for (int i = 0; !inChannel && ch != null && i < ch.length(); i++) {
                inChannel = channels.contains(ch.optString(i));
            }
            if (inChannel && (categoryId == null || categoryId.equals(g.optString("categoryId")))) {
                l.add(g);
            }
        }
        return l;
    }

    List<JSONObject> gameJson(List<JSONObject> raw) {
        List<JSONObject> l = new ArrayList<JSONObject>();
        for (JSONObject g : raw) {
            l.add(game(g));
        }
        return l;
    }

    static List<JSONObject> sorted(List<JSONObject> raw, String key) {
        // Sorts a copy in descending order of the key, leaving the source list alone; the sort is
        // stable, so ties keep data order. A missing key reads as NaN, which Double.compare puts
        // after every number, so such games end up last.
        List<JSONObject> l = new ArrayList<JSONObject>(raw);
        l.sort(Comparator.comparingDouble((JSONObject g) -> -g.optDouble(key)));
        return l;
    }

    /** Ranking channels: weekhot by weekly downloads, weekperfect by stars, the hot lists by downloads. */
    private JSONObject categoryGames(Req r) {
        // The ranking key comes from the first channel only. "weekperfect,weekhot" sorts by star,
        // and any other first channel sorts by downCount.
        List<String> channels = csv(r.q("channels"));
        List<JSONObject> raw = filterGames(channels, null);
        String first = channels.isEmpty() ? "" : channels.get(0);
        String key = "weekhot".equals(first) ? "weekDown" : "weekperfect".equals(first) ? "star" : "downCount";
        return page(r, gameJson(sorted(raw, key)), "result");
    }

    private JSONObject categoryTypes() {
        List<JSONObject> l = new ArrayList<JSONObject>();
        for (JSONObject c : categories) {
            int n = 0;
            for (JSONObject g : games) {
                // Counts the games whose categoryId equals this category's id.
                n += c.optString("id").equals(g.optString("categoryId")) ? 1 : 0;
            }
            l.add(obj("id", c.optString("id"), "name", c.optString("name"), "icon", server.img("category", c.optString("id")),
                    "count", n));
        }
        return result(l);
    }

    /** sortType 1 by downloads (人气), 2 by weekly downloads (周最热). */
    private JSONObject categoryDetail(Req r) {
        List<JSONObject> raw = filterGames(null, r.q("typeId"));
        // Any sortType other than "2", including none, sorts by downCount.
        return page(r, gameJson(sorted(raw, "2".equals(r.q("sortType")) ? "weekDown" : "downCount")), "result");
    }

    private JSONObject appTerminal(Req r) throws Exception {
        // An unknown gameId answers total 0 with an empty result, not an error.
        JSONObject g = byId(games, r.q("gameId"));
        JSONArray a = new JSONArray();
        if (g != null) {
            a.put(gameTerminal(g));
        }
        return obj("total", a.length(), "result", a);
    }

    private JSONObject screenshots(Req r) {
        JSONObject g = byId(games, r.q("gameId"));
        List<JSONObject> l = g == null ? new ArrayList<JSONObject>() : shotList(g);
        return obj("total", l.size(), "photos", new JSONArray(l));
    }

    /** Games of the same category but not this one. */
    private JSONObject guess(Req r) {
        List<JSONObject> l = new ArrayList<JSONObject>();
        // Only the game named by gameId is left out; the other games of the category keep data
        // order and are paged.
        for (JSONObject g : filterGames(null, r.q("typeId"))) {
            if (!g.optString("id").equals(r.q("gameId"))) {
                l.add(game(g));
            }
        }
        return page(r, l, "result");
    }

    /** Installed packages with a lower version code than the listed game's. */
    private JSONObject gameUpdate(Req r) {
        // Packages and versions pair by position. A missing or unparsable version counts as 0, so
        // every listed package that the data knows is offered. With package "a,b" and version "5",
        // b is compared against 0.
        List<String> packages = csv(r.q("package"));
        List<String> versions = csv(r.q("version"));
        List<JSONObject> l = new ArrayList<JSONObject>();
        for (int i = 0; i < packages.size(); i++) {
            int installed = i < versions.size() ? StandInServer.parseIntOr(versions.get(i), 0) : 0;
            for (JSONObject g : games) {
                // Each game in the data with that package and a higher versionCode adds its own
                // row.
                if (g.optString("package").equals(packages.get(i)) && g.optInt("versionCode") > installed) {
                    l.add(game(g));
                }
            }
        }
        return result(l);
    }

    private JSONObject searchGames(Req r) {
        // The keyword is searched in name, English name, company and category name joined by
        // spaces. An empty keyword returns every game.
        String kw = r.q("keywords").trim();
        List<JSONObject> l = new ArrayList<JSONObject>();
        for (JSONObject g : games) {
            JSONObject c = byId(categories, g.optString("categoryId"));
            if (contains(g.optString("name") + " " + g.optString("ename") + " " + g.optString("company") + " "
                    + (c == null ? "" : c.optString("name")), kw)) {
                l.add(game(g));
            }
        }
        return page(r, l, "result");
    }

    // ---------------------------------------------------------------- recommend tab, topics, focus maps

    JSONArray focus(String channels) throws Exception {
        JSONArray a = new JSONArray();
        // Focus maps of the requested channels are joined in the order the channels are listed.
        for (String channel : csv(channels)) {
            for (JSONObject f : list(root.getJSONObject("focus").optJSONArray(channel))) {
                a.put(obj("id", f.optString("id"), "title", f.optString("title"), "pic", server.img("focus", f.optString("id")),
                        "url", f.optString("url")));
            }
        }
        return a;
    }

    List<JSONObject> topicsByDate() {
        // Highest "day" first, that is, the newest topic first.
        return sorted(topics, "day");
    }

    JSONObject topic(JSONObject t) {
        String id = t.optString("id");
        // pic and listPic point at the same topic image, while the banner is a separate image.
        return obj("id", id, "title", t.optString("title"), "pic", server.img("topic", id), "listPic", server.img("topic", id),
                "banner", server.img("topicBanner", id), "date", base.plusDays(t.optInt("day")).format(DAY));
    }

    /** The recommend tab head: one {"focusMap":[...], "specialMap":[topics]} per requested channel. */
    private JSONArray focusAndSpecial(Req r) throws Exception {
        JSONArray a = new JSONArray();
        // Each requested channel gets its own focus maps but the same full topic list.
        for (String channel : csv(r.q("channels"))) {
            JSONArray special = new JSONArray();
            for (JSONObject t : topicsByDate()) {
                special.put(topic(t));
            }
            a.put(obj("focusMap", focus(channel), "specialMap", special));
        }
        return a;
    }

    private JSONObject specialList(Req r) {
        List<JSONObject> l = new ArrayList<JSONObject>();
        for (JSONObject t : topicsByDate()) {
            l.add(topic(t));
        }
        return page(r, l, "result");
    }

    private JSONObject specialDetail(Req r) throws Exception {
        JSONObject t = byId(topics, r.q("id"));
        JSONArray a = new JSONArray();
        if (t != null) {
            JSONObject o = topic(t);
            JSONArray gs = new JSONArray();
            // The topic's "games" array is required. Ids in it that match no game are skipped
            // without error.
            JSONArray ids = t.getJSONArray("games");
            for (int i = 0; i < ids.length(); i++) {
                JSONObject g = byId(games, ids.getString(i));
                if (g != null) {
                    gs.put(game(g));
                }
            }
            o.put("intro", t.optString("intro"));
            o.put("games", gs);
            a.put(o);
        }
        return obj("total", a.length(), "result", a);
    }

    // ---------------------------------------------------------------- gifts

    LocalDate start(JSONObject g) {
        // Gift dates count from the server's start day, not from today, so they stay fixed while
        // the server runs. status and obtain compare them against the current date.
        return base.plusDays(g.optInt("startDay"));
    }

    LocalDate end(JSONObject g) {
        return base.plusDays(g.optInt("endDay"));
    }

    synchronized int stock(String giftId) {
        // A gift never loaded reads as 0 in stock.
        Integer n = stock.get(giftId);
        return n == null ? 0 : n;
    }

    /**
     * Gives the code this phone obtained for the gift, or null if it has none.
     */
    synchronized String obtainedCode(String giftId, String phoneId) {
        Map<String, String> m = obtained.get(giftId);
        return m == null ? null : m.get(phoneId);
    }

    String bookingOf(String giftId, String phoneId, Map<String, String[]> records) {
        // Linear scan in insertion order that returns the first record id holding this gift and
        // phone. It serves both bookings and renewals.
        for (Map.Entry<String, String[]> e : records.entrySet()) {
            if (e.getValue()[0].equals(giftId) && e.getValue()[1].equals(phoneId)) {
                return e.getKey();
            }
        }
        return null;
    }

    /**
     * MyGift's codes: 1 bookable, 2 obtainable, 3 all codes gone (7 when this phone renewed), 5 booked by this
     * phone, 6 obtained by this phone, 0 past its end date.
     */
    int status(JSONObject g, String phoneId) {
        // The checks run in order. An obtained code gives 6 even after the end date, and the date
        // tests come before the stock test, so a sold-out gift past its end gives 0, not 3.
        String id = g.optString("id");
        LocalDate today = LocalDate.now();
        if (obtainedCode(id, phoneId) != null) {
            return 6;
        }
        if (today.isBefore(start(g))) {
            return bookingOf(id, phoneId, bookings) != null ? 5 : 1;
        }
        if (today.isAfter(end(g))) {
            return 0;
        }
        if (stock(id) == 0) {
            return bookingOf(id, phoneId, renewals) != null ? 7 : 3;
        }
        return 2;
    }

    JSONObject gift(JSONObject g, String phoneId) {
        String id = g.optString("id");
        JSONObject game = byId(games, g.optString("gameId"));
        int typeId = g.optInt("typeId");
        String code = obtainedCode(id, phoneId);
        String booking = bookingOf(id, phoneId, bookings);
        String renewal = bookingOf(id, phoneId, renewals);
        int total = g.optInt("total");
        // number is the percentage left, using integer division: stock 7 of total 20 gives 35, and
        // total 0 gives 0. A typeId other than 1 or 2 takes the third card label.
        return obj("id", id, "title", g.optString("title"), "gameId", g.optString("gameId"),
                "gameName", game == null ? "" : game.optString("name"),
                "image", game == null ? "" : server.img("icon", game.optString("id")),
                "typeId", typeId, "typeName", typeId == 1 ? "激活码" : typeId == 2 ? "新手卡" : "特权卡",
                "timeRange", start(g).format(SLASH_DAY) + "~" + end(g).format(SLASH_DAY),
                "status", status(g, phoneId), "number", total == 0 ? 0 : stock(id) * 100 / total,
                "stock", stock(id), "total", total, "cardCode", code == null ? "" : code,
                "recordBookId", booking == null ? "" : booking, "gameBookId", renewal == null ? "" : renewal,
                "expired", LocalDate.now().isAfter(end(g)) ? 1 : 0,
                "intro", g.optString("intro"), "explains", g.optString("explains"));
    }

    /** Gifts by card type (0 all), keywords over title and game name, and game ids. */
    List<JSONObject> filterGifts(int cardType, String keywords, List<String> gameIds, String phoneId) {
        List<JSONObject> l = new ArrayList<JSONObject>();
        for (JSONObject g : gifts) {
            JSONObject game = byId(games, g.optString("gameId"));
            // Card type 0 matches any type, empty keywords match any title, and an empty game list
            // matches any game. Each match is expanded by gift() for this phone.
            if ((cardType == 0 || g.optInt("typeId") == cardType)
                    && contains(g.optString("title") + " " + (game == null ? "" : game.optString("name")), keywords)
                    && (gameIds.isEmpty() || gameIds.contains(g.optString("gameId")))) {
                l.add(gift(g, phoneId));
            }
        }
        return l;
    }

    private JSONObject giftList(Req r) {
        return page(r, filterGifts(r.qInt("cardType", 0), r.q("keywords").trim(), csv(r.q("gameId")), r.q("phoneId")),
                "result");
    }

    private JSONObject searchGifts(Req r) {
        return page(r, filterGifts(0, r.q("keywords").trim(), new ArrayList<String>(), r.q("phoneId")), "result");
    }

    private JSONObject giftTerminal(Req r) {
        JSONObject g = byId(gifts, r.q("cardId"));
        // An unknown cardId answers an error object in place of the gift.
        return g == null ? obj("code", 0, "message", "礼包不存在") : gift(g, r.q("phoneId"));
    }

    /** Gifts of the followed games that have not ended. */
    private JSONObject hasGift(Req r) {
        List<JSONObject> l = new ArrayList<JSONObject>();
        // An empty gameId list covers every gift. expired 0 only means the end date has not
        // passed, so gifts that have not started are included.
        for (JSONObject g : filterGifts(0, "", csv(r.q("gameId")), r.q("phoneId"))) {
            if (g.optInt("expired") == 0) {
                l.add(g);
            }
        }
        return result(l);
    }

    /** Gifts this phone (and, with a session cookie, the phones synced to that user) booked or obtained. */
    private JSONObject myGifts(Req r) {
        Set<String> phones = new HashSet<String>();
        // The request's phone is always included, plus every phone synced by loginSync to the
        // session's user.
        phones.add(r.q("phoneId"));
        String userId = userOfSession(r.cookie("common_session_id"));
        for (Map.Entry<String, String> e : phoneUsers.entrySet()) {
            if (userId != null && e.getValue().equals(userId)) {
                phones.add(e.getKey());
            }
        }
        int cardType = r.qInt("cardType", 0);
        List<JSONObject> l = new ArrayList<JSONObject>();
        for (JSONObject g : gifts) {
            for (String phone : phones) {
                String id = g.optString("id");
                if ((cardType == 0 || g.optInt("typeId") == cardType)
                        && (obtainedCode(id, phone) != null || bookingOf(id, phone, bookings) != null)) {
                    l.add(gift(g, phone));
                    // A gift is listed once, for the first phone that has it in the set's
                    // iteration order, which HashSet does not fix.
                    break;
                }
            }
        }
        return result(l);
    }

    private JSONObject book(Req r) {
        // Cancelling removes the booking by its id alone, whatever phone asks.
        if ("cancle".equals(r.f("method"))) {
            return bookings.remove(r.f("recordBookId")) != null ? obj("code", 1, "message", "已取消预订")
                    : obj("code", 0, "message", "预订记录不存在");
        }
        JSONObject g = byId(gifts, r.f("cardId"));
        String phone = r.f("phoneId");
        if (g == null) {
            return obj("code", 0, "message", "礼包不存在");
        }
        // Only status 1 books. Statuses 0, 3, 6 and 7 all reach the default reply.
        switch (status(g, phone)) {
            case 1:
                // The first booking id is "b1001", since seq starts at 1000.
                String id = "b" + (++seq);
                bookings.put(id, new String[] {g.optString("id"), phone});
                return obj("code", 1, "message", "预订成功", "recordBookId", id, "tag", "gift_" + g.optString("id"));
            case 5:
                return obj("code", 0, "message", "您已预订过该礼包");
            case 2:
                return obj("code", 0, "message", "礼包已开始发放，请直接领取");
            default:
                return obj("code", 0, "message", "礼包已结束");
        }
    }

    /** Hands out the next code of the pool once per phone; asking again gives the same code. */
    private JSONObject obtain(Req r) {
        JSONObject g = byId(gifts, r.f("cardId"));
        String phone = r.f("phoneId");
        if (g == null) {
            return obj("code", 0, "message", "礼包不存在");
        }
        String id = g.optString("id");
        String code = obtainedCode(id, phone);
        // A phone that already holds a code gets it back without the date or stock checks, so it
        // stays retrievable after the end date.
        if (code == null) {
            LocalDate today = LocalDate.now();
            if (today.isBefore(start(g))) {
                return obj("code", 0, "message", "礼包尚未开始发放");
            }
            if (today.isAfter(end(g))) {
                return obj("code", 0, "message", "礼包已过期");
            }
            // Either counter running out refuses the request.
            if (stock(id) == 0 || codePool.get(id).isEmpty()) {
                return obj("code", 0, "message", "礼包已领完");
            }
            // Takes the oldest remaining code and lowers the stock by one.
            code = codePool.get(id).poll();
            stock.put(id, stock(id) - 1);
            obtained.computeIfAbsent(id, k -> new LinkedHashMap<String, String>()).put(phone, code);
            // Once this phone obtains the gift its booking is dropped, so bookings keep only
            // unfulfilled ones and status then reports 6.
            String booking = bookingOf(id, phone, bookings);
            if (booking != null) {
                bookings.remove(booking);
            }
        }
        // explains is returned with anything shaped like an HTML tag removed.
        return obj("code", 1, "message", "领取成功", "cardCode", code, "buyCode", "",
                "content", g.optString("explains").replaceAll("<[^>]+>", ""));
    }

    /** Subscribes a phone to a game's next gifts (method=book) or drops that (method=cancle). */
    private JSONObject renew(Req r) {
        // Cancelling removes the renewal by its id alone.
        if ("cancle".equals(r.f("method"))) {
            return renewals.remove(r.f("gameBookId")) != null ? obj("code", 1, "message", "已取消订阅")
                    : obj("code", 0, "message", "订阅记录不存在");
        }
        JSONObject g = byId(gifts, r.f("cardId"));
        if (g == null) {
            return obj("code", 0, "message", "礼包不存在");
        }
        // One renewal per gift and phone. A repeat answers code 0 together with the existing id.
        String existing = bookingOf(g.optString("id"), r.f("phoneId"), renewals);
        if (existing != null) {
            return obj("code", 0, "message", "您已订阅", "gameBookId", existing);
        }
        // Renewal ids share seq with bookings, so after "b1001" the next renewal is "r1002".
        String id = "r" + (++seq);
        renewals.put(id, new String[] {g.optString("id"), r.f("phoneId")});
        return obj("code", 1, "message", "订阅成功", "gameBookId", id);
    }

    /** Links the phone to the logged-in user of the session cookie. */
    private JSONObject loginSync(Req r) {
        String userId = userOfSession(r.cookie("common_session_id"));
        if (userId == null) {
            return obj("code", 0, "message", "未登录");
        }
        // A later sync of the same phone under another session replaces the user it is linked to.
        phoneUsers.put(r.f("phoneId"), userId);
        return obj("code", 1, "message", "同步成功");
    }

    // ---------------------------------------------------------------- open tests

    JSONObject openTest(JSONObject o) {
        // An unknown game yields an empty object, so the game name, icon, type and size read as
        // empty strings. startDate is the date followed by the data's own time text.
        JSONObject game = byId(games, o.optString("gameId"));
        LocalDate day = base.plusDays(o.optInt("day"));
        int type = o.optInt("type");
        JSONObject g = game == null ? new JSONObject() : game(game);
        return obj("id", o.optString("id"), "gameId", o.optString("gameId"), "gameName", g.optString("name"),
                "androidIcon", g.optString("androidIcon"), "gameTypeName", g.optString("gameTypeName"),
                "androidSize", g.optString("androidSize"), "serverName", o.optString("serverName"), "type", type,
                "typeName", type == 1 ? "开服" : "开测", "startDate", day.format(DAY) + " " + o.optString("time"));
    }

    /**
     * Slashes become dashes and everything after the first space is cut, so a value shaped like
     * yyyy/MM/dd HH:mm is read as its date. Null or unparsable input falls to def, because the
     * caught Exception includes the NullPointerException from trim.
     */
    static LocalDate parseDay(String s, LocalDate def) {
        try {
            return LocalDate.parse(s.trim().replace('/', '-').replaceFirst(" .*$", ""));
        } catch (Exception e) {
            return def;
        }
    }

    /** Open-test rows by type (0 all, 1 开服, 2 开测) within startDate..endDate, by date. */
    private JSONObject giftOpenTests(Req r) {
        int type = r.qInt("type", 0);
        // A missing or unreadable bound leaves that side open.
        LocalDate from = parseDay(r.q("startDate"), LocalDate.MIN), to = parseDay(r.q("endDate"), LocalDate.MAX);
        List<JSONObject> l = new ArrayList<JSONObject>();
        // Sorting newest first and then inserting each row at the front gives oldest first. Days
        // 3, 1 and 2 sort to 3, 2, 1 and come out as 1, 2, 3.
        for (JSONObject o : sorted(openTests, "day")) {
            LocalDate day = base.plusDays(o.optInt("day"));
            if ((type == 0 || o.optInt("type") == type) && !day.isBefore(from) && !day.isAfter(to)) {
                l.add(0, openTest(o));
            }
        }
        return result(l);
    }

    /** A game's open-test rows from startDate on. */
    private JSONObject appOpenTests(Req r) {
        LocalDate from = parseDay(r.q("startDate"), LocalDate.MIN);
        List<JSONObject> l = new ArrayList<JSONObject>();
        for (JSONObject o : sorted(openTests, "day")) {
            // Like giftOpenTests, the result runs oldest first, but it is filtered to one game and
            // paged.
            if (o.optString("gameId").equals(r.q("gameId")) && !base.plusDays(o.optInt("day")).isBefore(from)) {
                l.add(0, openTest(o));
            }
        }
        return page(r, l, "result");
    }

    /** Followed games with their newest open gift and next open-test row. */
    private JSONObject myFocus(Req r) throws Exception {
        List<JSONObject> l = new ArrayList<JSONObject>();
        // Ids that match no game are skipped.
        for (String id : csv(r.q("gameIds"))) {
            JSONObject g = byId(games, id);
            if (g == null) {
                continue;
            }
            JSONObject o = game(g);
            JSONObject gift = null, test = null;
            for (JSONObject x : gifts) {
                // Picks the not-yet-ended gift with the latest start. isAfter is strict, so among
                // equal starts the first in the data wins.
                if (x.optString("gameId").equals(id) && !LocalDate.now().isAfter(end(x))
                        && (gift == null || start(x).isAfter(start(gift)))) {
                    gift = x;
                }
            }
            for (JSONObject x : openTests) {
                LocalDate day = base.plusDays(x.optInt("day"));
                // Picks the earliest open test dated today or later.
                if (x.optString("gameId").equals(id) && !day.isBefore(LocalDate.now())
                        && (test == null || day.isBefore(base.plusDays(test.optInt("day"))))) {
                    test = x;
                }
            }
            o.put("cardId", gift == null ? "" : gift.optString("id"));
            o.put("cardTitle", gift == null ? "" : gift.optString("title"));
            o.put("kaifuId", test == null ? "" : test.optString("id"));
            o.put("serverName", test == null ? "" : test.optString("serverName"));
            l.add(o);
        }
        return result(l);
    }

    // ---------------------------------------------------------------- comments and scores

    synchronized List<JSONObject> comments(String url) {
        // Returns a new list, so callers may reverse it without disturbing storage. The comment
        // objects themselves are shared.
        List<JSONObject> l = new ArrayList<JSONObject>();
        for (JSONObject c : comments) {
            if (c.optString("url").equals(url)) {
                l.add(c);
            }
        }
        return l;
    }

    private JSONObject addComment(String url, String nick, String content, int replyFloor, LocalDateTime time, int support)
            throws Exception {
        List<JSONObject> thread = comments(url);
        // The id counts across all threads ("1", "2", ...), while the floor counts within this
        // url. Both depend on nothing ever being removed from comments.
        JSONObject c = obj("id", String.valueOf(comments.size() + 1), "url", url, "floor", thread.size() + 1,
                "nickName", nick, "content", content, "createTime", time.format(SECOND), "support", String.valueOf(support));
        // An out-of-range or zero replyFloor is ignored. A valid one embeds the whole earlier
        // comment object, including its own replyRef, so quotes nest.
        if (replyFloor > 0 && replyFloor <= thread.size()) {
            c.put("replyRef", thread.get(replyFloor - 1));
        }
        comments.add(c);
        return c;
    }

    /** Comments under a url; reverse=1 oldest first, otherwise newest first. */
    private JSONObject commentList(Req r) {
        List<JSONObject> l = comments(r.q("url"));
        // Stored order is oldest first, so reversing gives newest first. The page is returned
        // under "data".
        if (!"1".equals(r.q("reverse"))) {
            java.util.Collections.reverse(l);
        }
        return page(r, l, "data");
    }

    private String nickOf(Req r, boolean named) {
        // Falls back to the anonymous nickname when the comment is not named or the session has no
        // user.
        JSONObject u = named ? user(userOfSession(r.cookie("common_session_id"))) : null;
        return u == null ? "匿名网友" : u.optString("nickName");
    }

    private JSONObject writeComment(Req r) throws Exception {
        // Blank content or an empty url is refused with -1 before any session check.
        if (r.f("content").trim().isEmpty() || r.f("url").isEmpty()) {
            return obj("resultCode", -1, "resultMsg", "评论内容不能为空");
        }
        // A comment is named only when anonymous is exactly "0"; any other value posts it
        // anonymously.
        boolean named = "0".equals(r.f("anonymous"));
        if (named && userOfSession(r.cookie("common_session_id")) == null) {
            return obj("resultCode", -2, "resultMsg", "请先登录");
        }
        JSONObject c = addComment(r.f("url"), nickOf(r, named), r.f("content").trim(),
                StandInServer.parseIntOr(r.f("replyFloor2"), 0), LocalDateTime.now(), 0);
        return obj("resultCode", 0, "resultMsg", "发表成功", "id", c.optString("id"), "floor", c.optInt("floor"));
    }

    private JSONObject support(Req r) throws Exception {
        for (JSONObject c : comments) {
            if (c.optString("id").equals(r.q("cid"))) {
                // support is kept as a string: it is parsed, raised by one and written back, and a
                // missing cid answers status -1.
                int n = Integer.parseInt(c.optString("support")) + 1;
                c.put("support", String.valueOf(n));
                return obj("status", 0, "support", n);
            }
        }
        return obj("status", -1, "message", "评论不存在");
    }

    /** The grade last given by the account (or, without one, the device). */
    private JSONObject score(Req r) {
        // accountId is preferred and macCode used when it is empty. The lookup key is gameId + "/"
        // + that value.
        String who = r.q("accountId").isEmpty() ? r.q("macCode") : r.q("accountId");
        Integer grade = grades.get(r.q("gameId") + "/" + who);
        JSONArray a = new JSONArray();
        if (grade != null) {
            a.put(obj("gameId", r.q("gameId"), "grade", String.valueOf(grade), "gradeAvg", gradeAvg(r.q("gameId"))));
        }
        return obj("total", a.length(), "result", a);
    }

    /** Adds the grade to the game's average and the text to its comments. */
    private JSONObject writeScore(Req r) throws Exception {
        JSONObject g = byId(games, r.f("id"));
        // An unparsable grade becomes 0, and the range check below then refuses it.
        int grade = StandInServer.parseIntOr(r.f("grade"), 0);
        if (g == null) {
            return obj("code", 0, "message", "游戏不存在");
        }
        if (grade < 1 || grade > 5) {
            return obj("code", 0, "message", "请先评分");
        }
        String userId = userOfSession(r.cookie("common_session_id"));
        // Every game got a score list in the constructor, so this get finds one for any game found
        // above.
        scores.get(g.optString("id")).add(grade);
        // The grade is keyed by the session's userId, or by macCode without a session. score()
        // looks it up by accountId, so the two meet when the client sends that userId as
        // accountId.
        grades.put(g.optString("id") + "/" + (userId == null ? r.f("macCode") : userId), grade);
        if (!r.f("content").trim().isEmpty()) {
            // Non-blank text becomes a comment on the game's thread, named when a session user
            // exists, and quoting nothing.
            addComment(gameCommentUrl(g.optString("id")), nickOf(r, userId != null), r.f("content").trim(), 0,
                    LocalDateTime.now(), 0);
        }
        return obj("code", 1, "message", "评分成功", "gradeAvg", gradeAvg(g.optString("id")));
    }

    // ---------------------------------------------------------------- articles

    JSONObject info(JSONObject a) {
        String id = a.optString("id");
        // commitCount counts the comments under the article's URL.
        return obj("articleId", id, "title", a.optString("title"), "pic", server.img("article", id),
                "publishDate", base.plusDays(a.optInt("day")).format(DAY),
                "commitCount", String.valueOf(comments(articleUrl(id)).size()), "gameId", a.optString("gameId"));
    }

    private JSONObject infoList(Req r) {
        List<JSONObject> l = new ArrayList<JSONObject>();
        // Newest article first.
        for (JSONObject a : sorted(articles, "day")) {
            l.add(info(a));
        }
        return page(r, l, "result");
    }

    /**
     * SEARCH_ARTICLE: "query" holds a whole search query string; its q "title:(kw) AND ..." picks the articles,
     * pageNo/perPage page them and return= names the fields of each document.
     */
    private JSONObject searchArticles(Req r) throws Exception {
        Map<String, String> inner = new LinkedHashMap<String, String>();
        // A leading "?" is dropped and values are split on "&" and the first "=" without
        // URL-decoding. A part without "=" gets "", and a repeated key keeps its last value.
        for (String part : r.q("query").replaceFirst("^\\?", "").split("&")) {
            String[] kv = part.split("=", 2);
            inner.put(kv[0], kv.length > 1 ? kv[1] : "");
        }
        String q = inner.containsKey("q") ? inner.get("q") : "";
        // Without "title:(" open is -1 and the loop below does not run, so the keyword stays empty
        // and every article matches.
        int open = q.indexOf("title:(");
        // The term ends at the first unescaped ')'; a backslash makes the next character literal.
        StringBuilder kw = new StringBuilder();
        // Reading starts after the seven characters of "title:(". The text "title:(a\)b) AND x"
        // yields the keyword "a)b". A backslash at the very end is kept as it is.
        for (int i = open + 7; open >= 0 && i < q.length() && q.charAt(i) != ')'; i++) {
            if (q.charAt(i) == '\\' && i + 1 < q.length()) {
                i++;
            }
            kw.append(q.charAt(i));
        }
        // Fields default to all five. Requested names outside them are skipped, and documents keep
        // the requested order.
        List<String> fields = csv(inner.containsKey("return") ? inner.get("return") : "a_id,title,url,pub_date_ret,picUrl");
        List<JSONObject> l = new ArrayList<JSONObject>();
        for (JSONObject a : sorted(articles, "day")) {
            if (!contains(a.optString("title"), kw.toString().trim())) {
                continue;
            }
            Map<String, Object> all = new LinkedHashMap<String, Object>();
            all.put("a_id", a.optString("id"));
            all.put("title", a.optString("title"));
            all.put("url", articleUrl(a.optString("id")));
            all.put("pub_date_ret", base.plusDays(a.optInt("day")).atTime(8, 0).format(SECOND));
            all.put("picUrl", server.img("article", a.optString("id")));
            JSONObject doc = new JSONObject();
            for (String f : fields) {
                if (all.containsKey(f)) {
                    doc.put(f, all.get(f));
                }
            }
            l.add(doc);
        }
        // A perPage of zero or less falls back to 20, as page(Req) does for pageSize.
        int perPage = StandInServer.parseIntOr(inner.getOrDefault("perPage", "20"), 20);
        return page(l, StandInServer.parseIntOr(inner.getOrDefault("pageNo", "1"), 1), perPage <= 0 ? 20 : perPage,
                "documents");
    }

    /** One HTML page of an article; its metadata rides in meta tags (see /work/tools/api-app.md). */
    private Resp article(Req r, String id) throws Exception {
        JSONObject a;
        String html;
        // The article is looked up and its HTML built under the lock; the response object is made
        // after it is released.
        synchronized (this) {
            a = byId(articles, id);
            if (a == null) {
                return StandInServer.notFound(r);
            }
            JSONArray pages = a.getJSONArray("pages");
            // pageNo is clamped into 1..page count, so 9 on a three-page article gives page 3.
            int pageNo = Math.min(Math.max(1, r.qInt("pageNo", 1)), pages.length());
            JSONObject game = byId(games, a.optString("gameId"));
            String date = base.plusDays(a.optInt("day")).atTime(8, 0).format(MINUTE);
            StringBuilder b = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">\n");
            String[][] meta = {{"articleId", id}, {"title", a.optString("title")}, {"pageCount", "" + pages.length()},
                    {"pageNo", "" + pageNo}, {"pubDate", date}, {"author", a.optString("author")}, {"url", articleUrl(id)},
                    {"commentCount", "" + comments(articleUrl(id)).size()},
                    {"gameId", game == null ? "" : game.optString("id")}, {"gameName", game == null ? "" : game.optString("name")},
                    {"gameIcon", game == null ? "" : server.img("icon", game.optString("id"))}};
            for (String[] m : meta) {
                // Every meta value passes through escape before it is placed inside the
                // double-quoted content attribute.
                b.append("<meta name=\"").append(m[0]).append("\" content=\"").append(escape(m[1])).append("\">\n");
            }
            b.append("<title>").append(escape(a.optString("title"))).append("</title></head>\n<body>\n<h1>")
                    .append(escape(a.optString("title"))).append("</h1>\n<p class=\"info\">").append(date).append(" ")
                    .append(escape(a.optString("author"))).append(" 第").append(pageNo).append("/").append(pages.length())
                    .append("页</p>\n<div class=\"content\">\n");
            // The lead image appears only on page 1.
            if (pageNo == 1) {
                b.append("<p><img src=\"").append(server.img("article", id)).append("\"></p>\n");
            }
            JSONArray paras = pages.getJSONArray(pageNo - 1);
            for (int i = 0; i < paras.length(); i++) {
                b.append("<p>").append(escape(paras.getString(i))).append("</p>\n");
            }
            html = b.append("</div>\n</body></html>\n").toString();
        }
        return text(200, "text/html", html);
    }

    static String escape(String s) {
        // "&" is replaced first so that the entities added afterwards are not escaped again.
        // Single quotes are left as they are.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---------------------------------------------------------------- search words, apps page, skins, config

    private JSONObject hotWords() throws Exception {
        JSONArray a = new JSONArray();
        JSONArray words = root.getJSONArray("hotWords");
        for (int i = 0; i < words.length(); i++) {
            // Hot word ids are their 1-based positions in the data.
            a.put(obj("id", String.valueOf(i + 1), "name", words.getString(i)));
        }
        return obj("total", a.length(), "result", a);
    }

    private String recommendAppsPage() {
        StringBuilder b = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>APP推荐</title></head>\n<body>\n<ul>\n");
        for (JSONObject a : apps) {
            // Each app row shows its image, name, version, size in MB with one decimal, intro and
            // download link.
            b.append("<li><img src=\"").append(server.img("app", a.optString("id"))).append("\" width=\"48\" height=\"48\"> <b>")
                    .append(escape(a.optString("name"))).append("</b> ").append(a.optString("version")).append(" ")
                    .append(String.format(Locale.ROOT, "%.1fM", a.optInt("apkSize") / 1048576.0)).append("<br>")
                    .append(escape(a.optString("intro"))).append(" <a href=\"").append(a.optString("androidApk"))
                    .append("\">下载</a></li>\n");
        }
        return b.append("</ul>\n</body></html>\n").toString();
    }

    /** SKIN_CONFIG?version=<app versionName>: the current skin set (SkinUtils downloads it when skinVersion changed). */
    private JSONObject skins() throws Exception {
        JSONArray files = new JSONArray();
        // Reads the skin URLs the constructor stored on each skin object.
        for (JSONObject s : list(root.getJSONArray("skins"))) {
            files.put(obj("name", s.optString("name"), "url", s.optString("url")));
        }
        return obj("skinVersion", root.optString("skinVersion"), "skins", files);
    }

    JSONObject config(String appKey) throws Exception {
        // Gives null for an app key not under "config"; a data file without "config" throws.
        return root.getJSONObject("config").optJSONObject(appKey);
    }

    JSONObject latestApp() throws Exception {
        JSONObject app = root.getJSONObject("app");
        // date is the server's start day plus the app's "day" offset.
        return obj("versionCode", app.optInt("versionCode"), "versionName", app.optString("versionName"),
                "log", app.optString("log"), "url", app.optString("url"),
                "date", base.plusDays(app.optInt("day")).format(DAY));
    }

    // ---------------------------------------------------------------- passport

    private String newSession(String userId) {
        // The random part is the hex of a random double's bits. Appending seq keeps two sessions
        // distinct even if the random parts match.
        String s = Long.toHexString(Double.doubleToLongBits(Math.random())) + (++seq);
        sessions.put(s, userId);
        return s;
    }

    /** 0 ok, 2 no such user, 3 wrong password, 4 more than 3 failures in a row (for 10 minutes). */
    private JSONObject login(Req r) {
        String name = r.f("username");
        JSONObject u = null;
        // The loop does not stop at a match, so with duplicate usernames the last one wins.
        for (JSONObject x : users) {
            if (x.optString("username").equals(name)) {
                u = x;
            }
        }
        if (u == null) {
            return obj("status", 2, "desc", "用户不存在");
        }
        long now = System.currentTimeMillis();
        long[] failures = loginFailures.get(name);
        // A record older than ten minutes, or none at all, starts over at zero failures.
        if (failures == null || now - failures[1] > LOCK_MILLIS) {
            failures = new long[] {0, now};
        }
        // The lock is checked before the password, so while locked even the right password is
        // refused, and those attempts are not recorded.
        if (failures[0] > 3) {
            return obj("status", 4, "desc", "密码错误超过3次，请稍后再试");
        }
        if (!u.optString("password").equals(r.f("password"))) {
            // The time is reset on each failure, so the lock runs ten minutes from the last one.
            // Three wrong passwords answer 3 each, and the fourth answers 4 at once, because the
            // count becomes 4.
            loginFailures.put(name, new long[] {++failures[0], now});
            return failures[0] > 3 ? obj("status", 4, "desc", "密码错误超过3次，请稍后再试") : obj("status", 3, "desc", "密码错误");
        }
        // A correct password clears the failure record.
        loginFailures.remove(name);
        return obj("status", 0, "session", newSession(u.optString("userId")), "userId", u.optString("userId"));
    }

    private JSONObject nickName(Req r) {
        // A session id given as a query parameter is preferred over the cookie.
        String session = r.q("common_session_id").isEmpty() ? r.cookie("common_session_id") : r.q("common_session_id");
        JSONObject u = user(userOfSession(session));
        return u == null ? obj("status", 1, "desc", "未登录") : obj("status", 0, "nickName", u.optString("nickName"));
    }

    /** passport/face/<id in 2-char dirs>/<userId>_<w>x<h>: the user's avatar. */
    private Resp face(Req r, String path) throws Exception {
        // Only the last path segment counts. Its text before the first "_" is the userId, and the
        // text after "_" gives the size through parseIntOr, defaulting to 100; without "_" the
        // size is 100.
        String last = path.substring(path.lastIndexOf('/') + 1);
        String userId = last.replaceFirst("_.*$", "");
        int size = last.contains("_") ? StandInServer.parseIntOr(last.substring(last.indexOf('_') + 1), 100) : 100;
        JSONObject u;
        synchronized (this) {
            u = user(userId);
        }
        if (u == null) {
            return StandInServer.notFound(r);
        }
        // A user's stored "color" is read as hex. Users without one get the server's colourOf for
        // the userId.
        int rgb = u.has("color") ? Integer.parseInt(u.optString("color"), 16) : StandInServer.colourOf(userId);
        // The avatar is a square PNG of that colour, size pixels on each side.
        return new Resp(200, "image/png", server.imageBytes("face/" + userId + "/" + size, new int[] {rgb, size, size}, "png"));
    }

    private JSONObject bindReply(String userId, String idKey) throws Exception {
        JSONObject u = user(userId);
        // Issues a new session on every call, together with the user's username under "cmu".
        return obj("status", 0, idKey, userId, "session", newSession(userId), "cmu", u.optString("username"));
    }

    private JSONObject checkBind(Req r) throws Exception {
        // The binding key takes type from the query and the open account id from the form, just as
        // quickBind stores it.
        String userId = bindings.get(r.q("type") + "/" + r.f("open_account_id"));
        return userId == null ? obj("status", 1, "desc", "未绑定") : bindReply(userId, "accountId");
    }

    /** Makes a user for the SNS account and binds it. */
    private JSONObject quickBind(Req r) throws Exception {
        String openId = r.f("open_account_id");
        // Besides the open id, the form must carry a field named "<type>.access_token" that is not
        // empty.
        if (openId.isEmpty() || r.f(r.q("type") + ".access_token").isEmpty()) {
            return obj("status", 1, "desc", "缺少帐号信息");
        }
        String key = r.q("type") + "/" + openId;
        String userId = bindings.get(key);
        if (userId == null) {
            // A new userId is 100001 plus the current user count, so with three users loaded the
            // new one is "100004".
            userId = String.valueOf(100001 + users.size());
            String nick = r.f("screen_name").isEmpty() ? "玩家" + userId : r.f("screen_name");
            // The new user's username is "<type>_<openId>" with an empty password. Its avatar
            // colour comes from colourOf of the open id, stored as six hex digits.
            users.add(obj("userId", userId, "username", r.q("type") + "_" + openId, "password", "", "nickName", nick,
                    "color", String.format("%06x", StandInServer.colourOf(openId))));
            // Later calls for the same account find this binding and reuse the user, only issuing
            // a fresh session.
            bindings.put(key, userId);
        }
        return bindReply(userId, "accountId");
    }

    private JSONObject uploadHead(Req r) throws Exception {
        JSONObject u = user(userOfSession(r.cookie("common_session_id")));
        if (u == null) {
            return obj("status", 1, "desc", "未登录");
        }
        // srcURL is stored as photoUrl exactly as sent.
        u.put("photoUrl", r.f("srcURL"));
        return obj("status", 0);
    }
}
