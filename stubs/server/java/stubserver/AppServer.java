// The replacement for the app's server: its calls under /app/*.asp, its push gateway, its feedback
// address, the stored pictures and the picture search of the image-search stand-in. Every answer is
// computed from what it keeps in memory and what the call sends, shaped the way the app's callers
// read it (see shared/SERVER.md). Listens on 127.0.0.1 only.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import static stubserver.Http.row;

public final class AppServer {
    // Coins: creating a contest, voting, being voted for, a redeemed referral (to both users).
    static final int CREATE_COINS = 10, VOTE_COINS = 5, VOTED_FOR_COINS = 2, REFERRAL_COINS = 50;
    static final String COOKIE = "SESSIONID";
    static final DateTimeFormatter UTC_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    static final class User {
        final String id;
        String name = "", dob = "", location = "", gender = "", email = "", token = "", picture;
        String website = "", bio = "", phone = "", city = "", referralCode;
        int coins;
        boolean redeemed;

        User(String id) {
            this.id = id;
        }
    }

    static final class Contest {
        int id, allowedPerIp;
        String creator, punchline, first, second, pic1, pic2;
        boolean isPrivate;
        final List<Vote> votes = new ArrayList<>();
        final List<Comment> comments = new ArrayList<>();
    }

    record Vote(String user, int side, String ip, long time) {
    }

    record Comment(int tblId, String user, String text, String time) {
    }

    private final HttpServer server;
    private final String url;

    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> sessions = new HashMap<>();          // session id -> user id
    private final Map<String, Set<String>> friends = new HashMap<>();      // Facebook friends, both ways
    private final List<String[]> follows = new ArrayList<>();              // {follower, followed}, oldest first
    private final Map<String, byte[][]> buffers = new HashMap<>();         // user id -> the two uploaded pictures
    private final Map<String, byte[]> images = new HashMap<>();            // path -> picture bytes
    private final List<Contest> contests = new ArrayList<>();              // id = position + 1, oldest first
    private final List<Map<String, String>> pushes = new ArrayList<>();
    private final List<Map<String, String>> gatewayTokens = new ArrayList<>();
    private final List<Map<String, String>> feedback = new ArrayList<>();
    private final List<Map<String, String>> requests = new ArrayList<>();  // every call: its fields and "path"
    private int commentIds, referralCodes;
    private long clock;
    private volatile boolean unreachable;                                  // a network outage: calls get no answer

    private AppServer(HttpServer server) {
        this.server = server;
        this.url = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public static AppServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        AppServer app = new AppServer(http);
        http.createContext("/", app::handle);
        http.start();
        return app;
    }

    public String url() {
        return url;
    }

    public void stop() {
        server.stop(0);
    }

    /** While down, every call's connection is closed unanswered, as a dropped network would. */
    public void unreachable(boolean down) {
        unreachable = down;
    }

    public synchronized void reset() {
        unreachable = false;
        users.clear();
        sessions.clear();
        friends.clear();
        follows.clear();
        buffers.clear();
        images.clear();
        contests.clear();
        pushes.clear();
        gatewayTokens.clear();
        feedback.clear();
        requests.clear();
        commentIds = 0;
        referralCodes = 0;
        clock = 0;
    }

    public synchronized List<Map<String, String>> pushes() {
        List<Map<String, String>> copy = new ArrayList<>();
        for (Map<String, String> push : pushes) copy.add(new LinkedHashMap<>(push));
        return copy;
    }

    /** The calls received since the last reset, oldest first: each call's fields plus its "path". */
    public synchronized List<Map<String, String>> requests() {
        List<Map<String, String>> copy = new ArrayList<>();
        for (Map<String, String> request : requests) copy.add(new LinkedHashMap<>(request));
        return copy;
    }

    public static void main(String[] args) throws IOException {
        AppServer app = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(app.url());
    }

    // ---- routing ----

    private void handle(HttpExchange ex) throws IOException {
        if (unreachable) {
            ex.close();
            return;
        }
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = Http.params(ex);
            Map<String, String> request = new LinkedHashMap<>(p);
            request.put("path", path);
            synchronized (this) {
                requests.add(request);
            }
            if (path.startsWith("/images/")) {
                byte[] picture = picture(path);
                if (picture == null) Http.send(ex, 404, "text/plain", new byte[0]);
                else Http.send(ex, 200, isPng(picture) ? "image/png" : "image/jpeg", picture);
            } else if (path.equals("/search/suggest")) {
                Http.json(ex, Map.of("results", suggestions(get(p, "q").trim())));
            } else if (path.equals("/search/images")) {
                Http.json(ex, Map.of("results", searchImages(get(p, "q").trim())));
            } else if (path.equals("/gcm/GCMServices.aspx")) {
                Http.text(ex, gateway(p));
            } else if (path.endsWith("feedback-xml.asp")) {
                Http.text(ex, feedback(p));
            } else if (path.startsWith("/app/") && path.endsWith(".asp")) {
                Object answer = call(ex, path.substring(5, path.length() - 4), p);
                if (answer == null) Http.send(ex, 404, "text/plain", new byte[0]);
                else Http.json(ex, answer);
            } else {
                Http.send(ex, 404, "text/plain", new byte[0]);
            }
        } catch (RuntimeException e) {
            Http.send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private synchronized Object call(HttpExchange ex, String name, Map<String, String> p) {
        User me = users.get(sessions.get(Http.cookie(ex, COOKIE)));
        return switch (name) {
            case "login-user" -> login(ex, p);
            case "user-signup-v2" -> signUp(ex, p);
            case "image-in-buffer" -> bufferImage(me, p);
            case "createcontest" -> createContest(me, p);
            case "voting-screen-data-v2" -> votingScreen(me, p);
            case "update-voting-data" -> vote(me, p);
            case "newest-contest-list-v2" -> contestList(me, p, newestFirst(c -> !c.isPrivate), "2", "3", "0");
            case "friends-contest-list-v2" -> contestList(me, p, me == null ? null
                    : newestFirst(c -> !c.isPrivate && circle(me).contains(c.creator)), "2", "3", "0");
            case "allcontestlist-v2" -> contestList(me, p, me == null ? null
                    : newestFirst(c -> c.creator.equals(me.id)), "2", "3", "0");
            case "contest-list-user-voted-v2" -> contestList(me, p, me == null ? null : votedBy(me), "2", "3", "0");
            case "popular-contest-list" -> popular(me, p);
            case "contest-list-of-user-v3" -> contestsOfUser(me, p);
            case "leader-board-coins-details-v4" -> leaderBoard(me, p);
            case "user-list-who-voted-v4" -> voters(me, p);
            case "leaderboard-data-v2" -> me == null ? result("-1")
                    : List.of(row("Result", "1", "Level", level(me), "Coins", me.coins));
            case "get-commenttext-v3" -> comments(me, p);
            case "update-commenttext" -> addComment(me, p);
            case "user-profile-v2" -> profile(me, p);
            case "follow-unfollow-friend" -> followOrUnfollow(me, p);
            case "followers-followings-list-v2" -> followList(me, p);
            case "edit-user-profile" -> editProfile(me, p);
            case "update-following-friend-list" -> storeFriends(me, p);
            case "generate-referral-code" -> referralCode(me);
            case "update-referral-coins" -> redeem(me, p);
            case "update-userid-gcm" -> storeToken(me, p);
            case "send-notification-gcm" -> sendNotification(me, p);
            default -> null;
        };
    }

    // ---- sign-in ----

    private List<Object> login(HttpExchange ex, Map<String, String> p) {
        String id = get(p, "fbnumid").isEmpty() ? get(p, "useridentity") : get(p, "fbnumid");
        if (id.isEmpty()) return result("2");
        User u = users.get(id);
        if (u == null) return result("0");
        if (!get(p, "usertokenid").isEmpty()) u.token = get(p, "usertokenid");
        startSession(ex, u);
        return result("1");
    }

    private List<Object> signUp(HttpExchange ex, Map<String, String> p) {
        if (get(p, "fbnumid").isEmpty() || get(p, "name").isEmpty()) return result("2");
        User u = users.computeIfAbsent(get(p, "fbnumid"), User::new);
        u.name = get(p, "name");
        u.dob = get(p, "dob");
        u.location = get(p, "location");
        u.gender = get(p, "gender");
        u.email = get(p, "emailid");
        if (!get(p, "usertokenid").isEmpty()) u.token = get(p, "usertokenid");
        String image = get(p, "imagepath");
        u.picture = image.startsWith(url + "/images/") ? image.substring(url.length())
                : image.startsWith("/images/") ? image : null;
        startSession(ex, u);
        return result("1");
    }

    private void startSession(HttpExchange ex, User u) {
        String session = UUID.randomUUID().toString();
        sessions.put(session, u.id);
        ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + session + "; Path=/");
    }

    // ---- contests and votes ----

    private List<Object> bufferImage(User me, Map<String, String> p) {
        if (me == null) return result("2");
        String slot = get(p, "imageid");
        byte[] image = decode(get(p, "image"));
        if (image == null || !(slot.equals("1") || slot.equals("2"))) return result("0");
        buffers.computeIfAbsent(me.id, k -> new byte[2][])[Integer.parseInt(slot) - 1] = image;
        return result("1");
    }

    private List<Object> createContest(User me, Map<String, String> p) {
        if (me == null) return result("3");
        byte[][] buffered = buffers.get(me.id);
        if (buffered == null || buffered[0] == null || buffered[1] == null) return result("0");
        if (get(p, "firsttitle").isEmpty() || get(p, "secondtitle").isEmpty()) return result("1");
        Contest c = new Contest();
        c.id = contests.size() + 1;
        c.creator = me.id;
        c.first = get(p, "firsttitle");
        c.second = get(p, "secondtitle");
        c.punchline = get(p, "contestpunchline");
        c.allowedPerIp = number(get(p, "allowedvotesperip"), -1);
        c.isPrivate = get(p, "isprivatecontest").equals("1");
        c.pic1 = storeImage("/images/contest/" + c.id + "-1", buffered[0]);
        c.pic2 = storeImage("/images/contest/" + c.id + "-2", buffered[1]);
        contests.add(c);
        buffers.remove(me.id);
        me.coins += CREATE_COINS;
        return result(contestUrl(c));
    }

    private List<Object> votingScreen(User me, Map<String, String> p) {
        if (me == null) return result("0");
        Contest c = contest(get(p, "uniqueurlid"));
        if (c == null) return result("1");
        User creator = users.get(c.creator);
        return List.of(row("FirstTitle", c.first, "SecondTitle", c.second, "ContestPunchLine", c.punchline,
                "FirstTitleImageUrl", c.pic1, "SecondTitleImageUrl", c.pic2,
                "CreatedBy", creator.name, "createdByPicUrl", picturePath(creator),
                "TotalComments", c.comments.size(),
                "firstContestantVotes", votesFor(c, 0), "secondContestantVotes", votesFor(c, 1),
                "isUserAlreadyVoted", voteOf(c, me) != null ? "1" : "0",
                "ContestId", c.id, "NextContestURL", nextContestUrl(me, c), "ContestCreatorUserId", c.creator));
    }

    private List<Object> vote(User me, Map<String, String> p) {
        if (me == null) return result("0");
        String side = get(p, "VoterResponse");
        if (get(p, "ContestId").isEmpty() || !(side.equals("0") || side.equals("1"))) return result("1");
        Contest c = contest(get(p, "ContestId"));
        if (c == null) return result("3");
        if (voteOf(c, me) != null) return result("4");
        String ip = get(p, "IPAddress");
        if (c.allowedPerIp > 0 && !ip.isEmpty()
                && c.votes.stream().filter(v -> v.ip().equals(ip)).count() >= c.allowedPerIp) return result("3");
        c.votes.add(new Vote(me.id, Integer.parseInt(side), ip, ++clock));
        me.coins += VOTE_COINS;
        users.get(c.creator).coins += VOTED_FOR_COINS;
        return List.of(row("Result", "2", "ContestId", c.id, "ContestCreatorUserId", c.creator,
                "VoterUserId", me.id, "NextContestURL", nextContestUrl(me, c)));
    }

    /** The newest public contest, other than this one, that the user neither made nor voted on. */
    private String nextContestUrl(User me, Contest current) {
        for (Contest c : newestFirst(c -> c != current && !c.isPrivate && !c.creator.equals(me.id) && voteOf(c, me) == null))
            return contestUrl(c);
        return "";
    }

    // ---- contest lists ----

    /** Rows, then {TotalRecordCount}, then {Result}: dataCode for a page with rows, noneCode without. */
    private List<Object> contestList(User me, Map<String, String> p, List<Contest> all,
                                     String dataCode, String noneCode, String reLoginCode) {
        if (me == null) return result(reLoginCode);
        List<Contest> page = page(all, p);
        List<Object> answer = new ArrayList<>();
        for (Contest c : page) answer.add(contestRow(c));
        answer.add(row("TotalRecordCount", all.size()));
        answer.add(row("Result", page.isEmpty() ? noneCode : dataCode));
        return answer;
    }

    private List<Object> contestsOfUser(User me, Map<String, String> p) {
        if (me == null) return result("0");
        String id = get(p, "profileid");
        if (id.isEmpty()) return result("3");
        return contestList(me, p, newestFirst(c -> c.creator.equals(id) && (!c.isPrivate || id.equals(me.id))), "1", "2", "0");
    }

    /** Popular contests by votes; the app reads rows only and takes any status row as a failure. */
    private List<Object> popular(User me, Map<String, String> p) {
        if (me == null) return result("0");
        List<Contest> all = newestFirst(c -> !c.isPrivate);
        all.sort(Comparator.comparingInt((Contest c) -> c.votes.size()).reversed());
        List<Object> answer = new ArrayList<>();
        for (Contest c : page(all, p)) answer.add(contestRow(c));
        return answer;
    }

    private Map<String, Object> contestRow(Contest c) {
        return row("FirstTitle", c.first, "SecondTitle", c.second, "ContestPunchLine", c.punchline,
                "FirstTitlePicURL", c.pic1, "SecondTitlePicURL", c.pic2, "SharedURL", contestUrl(c));
    }

    /** The contests the user voted on, newest vote first. */
    private List<Contest> votedBy(User me) {
        List<Contest> voted = new ArrayList<>();
        for (Contest c : contests) if (voteOf(c, me) != null) voted.add(c);
        voted.sort(Comparator.comparingLong((Contest c) -> voteOf(c, me).time()).reversed());
        return voted;
    }

    // ---- leaderboard and voters ----

    private List<Object> leaderBoard(User me, Map<String, String> p) {
        if (me == null) return result("2");
        List<Object> answer = new ArrayList<>();
        if (p.containsKey("rawdata")) {
            // The background refresh sends the Facebook friends' data and reads rows only, each
            // picture as {"data":{"url":...}}.
            Set<String> ids = new LinkedHashSet<>();
            try {
                collectIds(JsonParser.parseString(get(p, "rawdata")), ids);
            } catch (RuntimeException e) {
                return result("0");
            }
            if (ids.isEmpty()) return result("0");
            addFriends(me, ids);
            for (User u : ranking(me))
                answer.add(row("first_name", firstName(u), "id", u.id, "coins", u.coins,
                        "picture", row("data", row("url", picturePath(u))), "level", level(u)));
            return answer;
        }
        List<User> all = ranking(me);
        for (User u : page(all, p))
            answer.add(row("first_name", firstName(u), "id", u.id, "coins", u.coins, "picture", picturePath(u), "level", level(u)));
        answer.add(row("TotalFriendsCount", all.size()));
        answer.add(row("Result", "5"));
        return answer;
    }

    /** The user and the user's friends and followings, by coins. */
    private List<User> ranking(User me) {
        List<User> ranked = new ArrayList<>();
        ranked.add(me);
        for (String id : circle(me)) if (users.containsKey(id) && !id.equals(me.id)) ranked.add(users.get(id));
        ranked.sort(Comparator.comparingInt((User u) -> u.coins).reversed().thenComparing(u -> u.name));
        return ranked;
    }

    private List<Object> voters(User me, Map<String, String> p) {
        if (me == null) return result("0");
        if (get(p, "urlid").isEmpty()) return result("2");
        Contest c = contest(get(p, "urlid"));
        if (c == null) return result("1");
        List<User> all = new ArrayList<>();
        for (int i = c.votes.size() - 1; i >= 0; i--) all.add(users.get(c.votes.get(i).user()));
        List<User> page = page(all, p);
        List<Object> answer = new ArrayList<>();
        for (User u : page)
            answer.add(row("name", u.name, "picurl", picturePath(u), "totalcoins", u.coins, "userid", u.id, "level", level(u)));
        answer.add(row("TotalRecordCount", all.size()));
        answer.add(row("Result", page.isEmpty() ? "1" : "3"));
        return answer;
    }

    // ---- comments ----

    /** Newest first; lasttblid (the MaxTblId of the first page) keeps later pages on the same set. */
    private List<Object> comments(User me, Map<String, String> p) {
        if (me == null) return result("0");
        Contest c = contest(get(p, "contestid"));
        if (c == null) return result("2");
        int last = number(get(p, "lasttblid"), 0);
        if (last <= 0) last = c.comments.isEmpty() ? 0 : c.comments.get(c.comments.size() - 1).tblId();
        List<Comment> older = new ArrayList<>();
        for (int i = c.comments.size() - 1; i >= 0; i--) if (c.comments.get(i).tblId() <= last) older.add(c.comments.get(i));
        List<Comment> page = page(older, p);
        List<Object> answer = new ArrayList<>();
        for (Comment k : page) {
            User u = users.get(k.user());
            answer.add(row("Name", u.name, "PicURL", picturePath(u), "CommentText", k.text(), "CommentTime", k.time(), "UserId", u.id));
        }
        answer.add(row("TotalRecordCount", c.comments.size()));
        answer.add(row("MaxTblId", last));
        answer.add(row("Result", page.isEmpty() ? "3" : "1"));
        return answer;
    }

    private List<Object> addComment(User me, Map<String, String> p) {
        if (me == null) return result("0");
        String text = get(p, "commenttext");
        if (get(p, "contestid").isEmpty() || text.isBlank()) return result("2");
        if (text.length() > 500) return result("3");
        Contest c = contest(get(p, "contestid"));
        if (c == null) return result("4");
        String time = ZonedDateTime.now(ZoneOffset.UTC).format(UTC_TIME);
        c.comments.add(new Comment(++commentIds, me.id, text, time));
        return List.of(row("Result", "1", "CommentsCount", c.comments.size(), "CommentTime", time));
    }

    // ---- people ----

    private List<Object> profile(User me, Map<String, String> p) {
        if (me == null) return result("0");
        User u = users.get(get(p, "profileid").isEmpty() ? me.id : get(p, "profileid"));
        if (u == null) return result("3");
        return List.of(row("Name", u.name, "TotalCoins", u.coins, "UserLevel", level(u),
                "FollowersCount", people(u, true).size(), "FollowingsCount", people(u, false).size(),
                "IsFollowing", u == me ? "2" : isFollowing(me, u) ? "1" : "0",
                "WebsiteURL", u.website, "Bio", u.bio, "EmailId", u.email, "MobileNo", u.phone,
                "LivingCity", u.city, "Gender", genderCode(u.gender)), row("Result", "1"));
    }

    private List<Object> followOrUnfollow(User me, Map<String, String> p) {
        User u = users.get(get(p, "useridtofollowunfollow"));
        if (me == null || u == null || u == me) return result("0");
        if (follows.removeIf(f -> f[0].equals(me.id) && f[1].equals(u.id))) return result("2");
        follows.add(new String[]{me.id, u.id});
        return result("1");
    }

    private List<Object> followList(User me, Map<String, String> p) {
        if (me == null) return result("0");
        User u = users.get(get(p, "profileId"));
        if (u == null) return result("2");
        List<User> all = people(u, !get(p, "followingsorfollowers").equals("1"));
        List<User> page = page(all, p);
        List<Object> answer = new ArrayList<>();
        for (User f : page)
            answer.add(row("Name", f.name, "PicURL", picturePath(f), "TotalCoins", f.coins, "UserId", f.id,
                    "Level", level(f), "isloggedinuserfollowing", isFollowing(me, f) ? "1" : "0"));
        answer.add(row("TotalRecordCount", all.size()));
        answer.add(row("Result", page.isEmpty() ? "3" : "1"));
        return answer;
    }

    private List<Object> editProfile(User me, Map<String, String> p) {
        if (me == null) return result("0");
        String name = get(p, "username"), email = get(p, "emailadd"), phone = get(p, "phoneno"), gender = get(p, "gender");
        if (name.isBlank() || name.length() > 100 || get(p, "websiteurl").length() > 100 || get(p, "bioinfo").length() > 200
                || email.length() > 100 || (!email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
                || (!phone.isEmpty() && phone.length() != 10) || get(p, "livingcity").length() > 50
                || !(gender.isEmpty() || gender.equals("M") || gender.equals("F"))) return result("3");
        me.name = name;
        me.website = get(p, "websiteurl");
        me.bio = get(p, "bioinfo");
        me.email = email;
        me.phone = phone;
        me.gender = gender;
        me.city = get(p, "livingcity");
        return result("1");
    }

    private List<Object> storeFriends(User me, Map<String, String> p) {
        if (me == null) return result("0");
        Set<String> ids = new LinkedHashSet<>();
        try {
            collectIds(JsonParser.parseString(get(p, "idlist")), ids);
        } catch (RuntimeException e) {
            return result("2");
        }
        if (ids.isEmpty()) return result("2");
        addFriends(me, ids);
        return result("1");
    }

    /** Followers (true) or followings (false) of u, newest first. */
    private List<User> people(User u, boolean followers) {
        List<User> found = new ArrayList<>();
        for (int i = follows.size() - 1; i >= 0; i--) {
            String[] f = follows.get(i);
            if (f[followers ? 1 : 0].equals(u.id)) found.add(users.get(f[followers ? 0 : 1]));
        }
        return found;
    }

    private boolean isFollowing(User me, User u) {
        for (String[] f : follows) if (f[0].equals(me.id) && f[1].equals(u.id)) return true;
        return false;
    }

    /** The user's Facebook friends and the users the user follows. */
    private Set<String> circle(User me) {
        Set<String> ids = new LinkedHashSet<>(friends.getOrDefault(me.id, Set.of()));
        for (String[] f : follows) if (f[0].equals(me.id)) ids.add(f[1]);
        return ids;
    }

    private void addFriends(User me, Set<String> ids) {
        for (String id : ids) {
            if (id.equals(me.id)) continue;
            friends.computeIfAbsent(me.id, k -> new LinkedHashSet<>()).add(id);
            friends.computeIfAbsent(id, k -> new LinkedHashSet<>()).add(me.id);
        }
    }

    // ---- referral codes, GCM ----

    private List<Object> referralCode(User me) {
        if (me == null) return result("-1");
        // At most 5 characters: EnterInviteCode refuses longer codes before asking.
        if (me.referralCode == null) me.referralCode = String.format("R%04d", ++referralCodes);
        return result(me.referralCode);
    }

    private List<Object> redeem(User me, Map<String, String> p) {
        if (me == null) return result("0");
        String code = get(p, "referralcode").trim();
        User owner = null;
        for (User u : users.values()) if (code.equalsIgnoreCase(u.referralCode)) owner = u;
        if (owner == null) return result("3");
        if (owner == me) return result("4");
        if (me.redeemed) return result("2");
        me.redeemed = true;
        me.coins += REFERRAL_COINS;
        owner.coins += REFERRAL_COINS;
        return result("1");
    }

    private List<Object> storeToken(User me, Map<String, String> p) {
        User u = get(p, "fbnumid").isEmpty() ? me : users.get(get(p, "fbnumid"));
        if (u == null || get(p, "usertokenid").isEmpty()) return result("0");
        u.token = get(p, "usertokenid");
        return result("1");
    }

    /** Keeps the push a GCM service would deliver to the contest's creator. */
    private List<Object> sendNotification(User me, Map<String, String> p) {
        if (me == null) return result("0");
        Contest c = contest(get(p, "contestid"));
        if (c == null) return result("2");
        User voter = users.getOrDefault(get(p, "voteruserid"), me);
        User creator = users.getOrDefault(get(p, "contestcreatoruserid"), users.get(c.creator));
        Map<String, String> push = new LinkedHashMap<>();
        push.put("title", "New vote");
        // "$" is where the app counts further pushes for the same link ("..., and 2 other").
        push.put("message", voter.name + " $ voted on your contest: " + c.punchline);
        push.put("link", contestUrl(c));
        push.put("token", creator.token);
        pushes.add(push);
        return result("1");
    }

    private synchronized String gateway(Map<String, String> p) {
        if (!get(p, "op").equals("save")) return "Unknown operation.";
        Map<String, String> token = new LinkedHashMap<>();
        try {
            JsonParser.parseString(get(p, "value")).getAsJsonObject().entrySet()
                    .forEach(e -> token.put(e.getKey(), e.getValue().isJsonNull() ? "" : e.getValue().getAsString()));
        } catch (RuntimeException e) {
            return "Operation Failed.";
        }
        gatewayTokens.add(token);
        return "Operation Sucess.";
    }

    private synchronized String feedback(Map<String, String> p) {
        if (get(p, "message").isBlank()) return "No feedback message was received.";
        feedback.add(new LinkedHashMap<>(p));
        return "Thank you " + get(p, "feedbackpersonname") + ". We received your feedback \"" + get(p, "message")
                + "\" (email " + get(p, "email") + ", phone " + get(p, "phoneno") + ", from " + get(p, "feedbackfrom")
                + " " + get(p, "appvesrion") + ").";
    }

    // ---- pictures and picture search ----

    private synchronized byte[] picture(String path) {
        if (images.containsKey(path)) return images.get(path);
        if (path.startsWith("/images/users/") && path.endsWith(".png")) {
            String id = path.substring("/images/users/".length(), path.length() - 4);
            if (users.containsKey(id)) return solidPng(0x404040 | (id.hashCode() & 0xBFBFBF), 32);
        }
        return null;
    }

    private String storeImage(String base, byte[] bytes) {
        String path = base + (isPng(bytes) ? ".png" : ".jpg");
        images.put(path, bytes);
        return path;
    }

    private synchronized List<Object> suggestions(String q) {
        List<Object> answer = new ArrayList<>();
        if (q.isEmpty()) return answer;
        Set<String> labels = new LinkedHashSet<>();
        labels.add(q);
        for (Contest c : newestFirst(c -> !c.isPrivate))
            for (String s : new String[]{c.first, c.second, c.punchline}) if (contains(s, q)) labels.add(s);
        for (String s : labels) {
            Map<String, Object> suggestion = new LinkedHashMap<>(row("label", s, "tip", s));
            suggestion.put("type", 1);
            answer.add(suggestion);
        }
        return answer;
    }

    private synchronized List<Object> searchImages(String q) {
        List<Object> answer = new ArrayList<>();
        if (q.isEmpty()) return answer;
        for (Contest c : newestFirst(c -> !c.isPrivate)) {
            if (contains(c.first, q) || contains(c.punchline, q))
                answer.add(row("title", c.first, "full_url", url + c.pic1, "thumbnail_url", url + c.pic1));
            if (contains(c.second, q) || contains(c.punchline, q))
                answer.add(row("title", c.second, "full_url", url + c.pic2, "thumbnail_url", url + c.pic2));
        }
        return answer;
    }

    /** A small one-colour PNG (the users' generated pictures). */
    static byte[] solidPng(int rgb, int size) {
        try {
            ByteArrayOutputStream pixels = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
                for (int y = 0; y < size; y++) {
                    z.write(0);
                    for (int x = 0; x < size; x++) z.write(new byte[]{(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb});
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(png);
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
            ByteArrayOutputStream header = new ByteArrayOutputStream();
            DataOutputStream h = new DataOutputStream(header);
            h.writeInt(size);
            h.writeInt(size);
            h.write(new byte[]{8, 2, 0, 0, 0});
            chunk(out, "IHDR", header.toByteArray());
            chunk(out, "IDAT", pixels.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return png.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        out.writeInt(data.length);
        out.write(name);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }

    // ---- small helpers ----

    private String contestUrl(Contest c) {
        // Contest links carry "v/?id=" (the form the app's push handler routes to the voting
        // screen); the app sends the part after "=" back as the contest id.
        return url + "/v/?id=" + c.id;
    }

    private Contest contest(String id) {
        int n = number(id, 0);
        return n >= 1 && n <= contests.size() ? contests.get(n - 1) : null;
    }

    private List<Contest> newestFirst(Predicate<Contest> which) {
        List<Contest> found = new ArrayList<>();
        for (int i = contests.size() - 1; i >= 0; i--) if (which.test(contests.get(i))) found.add(contests.get(i));
        return found;
    }

    private static Vote voteOf(Contest c, User u) {
        for (Vote v : c.votes) if (v.user().equals(u.id)) return v;
        return null;
    }

    private static long votesFor(Contest c, int side) {
        return c.votes.stream().filter(v -> v.side() == side).count();
    }

    private String picturePath(User u) {
        return u.picture != null ? u.picture : "/images/users/" + u.id + ".png";
    }

    static String level(User u) {
        return u.coins >= 200 ? "Boss" : u.coins >= 50 ? "Pro" : "Newbie";
    }

    private static String firstName(User u) {
        return u.name.trim().split("\\s+")[0];
    }

    private static String genderCode(String gender) {
        String g = gender.trim().toLowerCase();
        return g.startsWith("m") ? "M" : g.startsWith("f") ? "F" : "";
    }

    /** Every "id" of the objects in a JSON value (an id list, a friends page, or pages of them). */
    private static void collectIds(JsonElement e, Set<String> into) {
        if (e.isJsonArray()) e.getAsJsonArray().forEach(x -> collectIds(x, into));
        else if (e.isJsonObject()) {
            e.getAsJsonObject().entrySet().forEach(x -> {
                if (x.getKey().equals("id") && x.getValue().isJsonPrimitive()) into.add(x.getValue().getAsString());
                else collectIds(x.getValue(), into);
            });
        }
    }

    private static <T> List<T> page(List<T> all, Map<String, String> p) {
        int size = Math.max(1, number(get(p, "pagesize"), 10));
        long from = Math.min(all.size(), (Math.max(1, number(get(p, "pagenum"), 1)) - 1L) * size);
        return all.subList((int) from, (int) Math.min(all.size(), from + size));
    }

    private static byte[] decode(String base64) {
        try {
            byte[] bytes = Base64.getMimeDecoder().decode(base64.replace(' ', '+'));
            return bytes.length == 0 ? null : bytes;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static boolean isPng(byte[] b) {
        return b.length > 3 && (b[0] & 0xFF) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G';
    }

    private static boolean contains(String text, String q) {
        return text != null && text.toLowerCase().contains(q.toLowerCase());
    }

    private static int number(String s, int otherwise) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private static String get(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null || v.equals("null") ? "" : v;
    }

    private static List<Object> result(String code) {
        return List.of(row("Result", code));
    }
}
