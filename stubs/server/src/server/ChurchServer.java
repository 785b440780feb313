// Stands in for the church's REST server: answers the app's endpoints from in-memory state seeded from stubs/server/data.json.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

public class ChurchServer {
    static final DateTimeFormatter FMT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final String[] DATES = {"created_at", "start", "schedule_date", "donated_date", "request_date", "sent_on", "birth_date", "death_date"};
    static final int PER_PAGE = 5;

    final Path dir;
    final Map<String, List<JSONObject>> db = new HashMap<>();
    final Map<String, Integer> tokens = new HashMap<>();
    final Map<String, String> pins = new HashMap<>();
    final Random random = new Random();
    HttpServer http;
    ExecutorService pool;
    String host;
    int lastId;

    public static ChurchServer start(int port) throws Exception {
        ChurchServer s = new ChurchServer(Paths.get(System.getProperty("church.server.dir", "stubs/server")));
        s.http = HttpServer.create(new InetSocketAddress(port), 0);
        s.http.createContext("/", s::handle);
        s.pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "church-server");
            t.setDaemon(true);
            return t;
        });
        s.http.setExecutor(s.pool);
        s.http.start();
        return s;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        ChurchServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Church server stand-in on port " + s.getPort());
    }

    ChurchServer(Path dir) throws Exception {
        this.dir = dir;
        JSONObject root = new JSONObject(new String(Files.readAllBytes(dir.resolve("data.json")), StandardCharsets.UTF_8));
        for (Iterator<String> it = root.keys(); it.hasNext(); ) {
            String k = it.next();
            if (!(root.get(k) instanceof JSONArray)) continue;
            JSONArray a = root.getJSONArray(k);
            List<JSONObject> l = new ArrayList<>();
            for (int i = 0; i < a.length(); i++) {
                JSONObject o = a.getJSONObject(i);
                for (String d : DATES) if (o.opt(d) instanceof String) o.put(d, when(o.getString(d)));
                l.add(o);
            }
            db.put(k, l);
        }
        List<JSONObject> members = new ArrayList<>();
        for (JSONObject u : rows("users")) {
            JSONArray a = u.getJSONArray("churches");
            for (int i = 0; i < a.length(); i++)
                members.add(new JSONObject().put("user_id", u.getInt("id")).put("church_id", a.getJSONObject(i).getInt("church_id")).put("status", a.getJSONObject(i).getString("status")));
        }
        db.put("members", members);
    }

    // Seed dates: "-3d 10:30", "-5h", "rest:0.4 18:00" (a day that share of the time left in this year), "+1y 03-15 18:00", or plain.
    static String when(String s) {
        if (s.matches("\\d{4}-.*")) return s;
        LocalDateTime now = LocalDateTime.now();
        String[] p = s.split(" ");
        String n = p[0].substring(0, p[0].length() - 1);
        LocalDateTime t;
        if (p[0].startsWith("rest:")) {
            long left = Duration.between(now, LocalDate.of(now.getYear(), 12, 31).atTime(23, 59)).getSeconds();
            t = now.plusSeconds((long) (left * Double.parseDouble(p[0].substring(5)))).truncatedTo(ChronoUnit.MINUTES);
            if (p.length > 1 && t.toLocalDate().atTime(LocalTime.parse(p[1])).isAfter(now)) t = t.toLocalDate().atTime(LocalTime.parse(p[1]));
        } else if (p[0].endsWith("h")) {
            t = now.plusHours(Long.parseLong(n)).truncatedTo(ChronoUnit.SECONDS);
        } else if (p[0].endsWith("y")) {
            t = LocalDateTime.parse((now.getYear() + Integer.parseInt(n)) + "-" + p[1] + " " + p[2] + ":00", FMT);
        } else {
            t = LocalDate.now().plusDays(Long.parseLong(n)).atTime(LocalTime.parse(p[1]));
        }
        return FMT.format(t);
    }

    static String now() {
        return FMT.format(LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS));
    }

    // ---- HTTP ----

    void handle(HttpExchange ex) throws IOException {
        int code = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/media/")) {
                Path f = dir.resolve("media").resolve(path.substring(7)).normalize();
                if (f.startsWith(dir.resolve("media")) && Files.isRegularFile(f)) {
                    out = Files.readAllBytes(f);
                    type = f.toString().endsWith(".png") ? "image/png" : f.toString().endsWith(".wav") ? "audio/wav" : "application/octet-stream";
                } else {
                    code = 404;
                    out = "{\"error\":\"Not found\"}".getBytes(StandardCharsets.UTF_8);
                }
            } else {
                Map<String, String> q = new HashMap<>();
                String raw = ex.getRequestURI().getRawQuery();
                if (raw != null) for (String kv : raw.split("&")) {
                    int i = kv.indexOf('=');
                    if (i > 0) q.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
                }
                String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
                JSONObject body = text.isEmpty() ? new JSONObject() : new JSONObject(text);
                String auth = ex.getRequestHeaders().getFirst("Authorization");
                String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : null;
                Object r;
                synchronized (this) {
                    host = ex.getRequestHeaders().getFirst("Host");
                    if (host == null) host = "localhost:" + getPort();
                    r = route(path, q, body, token);
                }
                if (r == null) {
                    code = 404;
                    r = new JSONObject().put("error", "Not found");
                }
                if (r instanceof String) type = "text/plain; charset=utf-8";
                out = r.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            out = "{\"error\":\"Server error\"}".getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    Object route(String path, Map<String, String> q, JSONObject b, String token) throws Exception {
        String[] s = path.substring(1).split("/");
        String name = s[0], arg = s.length > 1 ? s[1] : null;
        switch (name) {
            case "login": return login(b);
            case "findUser": return findUser(b);
            case "resetPassword": return resetPassword(b);
            case "mobileVerification": return verify(b);
        }
        Integer uid = token == null ? null : tokens.get(token);
        if (uid == null) return "Token expire";
        JSONObject u = find("users", uid);
        int cid = activeChurch(uid);
        switch (name) {
            case "changePassword": return changePassword(u, b);
            case "registerNotification":
                u.put("player_id", str(b, "player_id"));
                return ok("Device registered successfully");
            case "newsFeed":
                if (arg != null) {
                    JSONObject src = module(q.get("feed_type"), Integer.parseInt(arg));
                    return src == null ? err("Post not found") : feedItem(q.get("feed_type"), src, uid);
                }
                return page(feed(cid, uid), q.get("page"), false);
            case "liveStreaming": {
                JSONObject c = find("churches", cid), o = new JSONObject().put("open_default", c == null ? "0" : c.getString("open_default"));
                if (c != null && !none(c, "live_video")) o.put("video_url", c.getString("live_video"));
                return o;
            }
            case "userChurchList": {
                JSONArray a = new JSONArray();
                for (JSONObject m : where("members", m -> m.optInt("user_id") == uid))
                    a.put(new JSONObject().put("id", m.getInt("church_id")).put("church_name", find("churches", m.getInt("church_id")).getString("church_name")).put("status", m.getString("status")));
                return a;
            }
            case "switchChurch": return switchChurch(uid, token, Integer.parseInt(arg));
            case "getAllChurchList": {
                JSONArray a = new JSONArray();
                for (JSONObject c : rows("churches"))
                    a.put(new JSONObject().put("id", c.getInt("id")).put("church_name", c.getString("church_name")).put("location", c.getString("location"))
                            .put("joined", member(uid, c.getInt("id")) != null ? "1" : "0").put("is_public", c.getString("is_public")));
                return a;
            }
            case "joinChurch": return joinChurch(uid, b.getInt("church_id"));
            case "leaveChurch": return leaveChurch(uid, b.getInt("church_id"));
            case "postLike": return like(uid, str(b, "module_name"), b.getInt("module_id"));
            case "postComment": {
                JSONObject c = addComment(uid, str(b, "module_name"), b.getInt("module_id"), str(b, "comment"));
                return c.has("error") ? c : new JSONObject().put("comments_count", comments(str(b, "module_name"), b.getInt("module_id")).size()).put("user_comments", comment(c, uid));
            }
            case "condolence": {
                JSONObject c = addComment(uid, "condolence", b.getInt("module_id"), str(b, "comment"));
                return c.has("error") ? c : copy(c, "id", "module_name", "module_id", "comment", "created_at");
            }
            case "editComment":
            case "condolenceUpdate": return editComment(uid, b.getInt("id"), str(b, "comment"));
            case "deleteComment":
            case "condolenceDelete": return deleteComment(uid, Integer.parseInt(arg));
            case "viewComments": {
                JSONArray a = new JSONArray();
                for (JSONObject c : comments(q.get("module_name"), Integer.parseInt(q.get("module_id")))) a.put(comment(c, uid));
                return a;
            }
            case "completedEvents": {
                List<JSONObject> l = new ArrayList<>();
                for (JSONObject n : sorted(where("news", n -> n.optInt("church_id") == cid && "COMPLETED".equals(status(n))), "start", true))
                    l.add(gallery(news(n, new JSONObject()).put("created_at", n.getString("start")).put("image_url", image(n)), n));
                return page(l, q.get("page"), true);
            }
            case "upcomingEvents": {
                List<JSONObject> l = new ArrayList<>();
                for (JSONObject n : sorted(where("news", n -> n.optInt("church_id") == cid && "UPCOMING".equals(status(n)) && n.optString("start").startsWith(q.get("year") + "-")), "start", false))
                    l.add(news(n, new JSONObject()).put("created_at", n.getString("start")).put("start_date", n.getString("start")));
                return page(l, q.get("page"), true);
            }
            case "eventDetail": {
                JSONObject n = find("news", Integer.parseInt(arg));
                if (n == null) return err("Event not found");
                LocalDateTime st = LocalDateTime.parse(n.has("start") ? n.getString("start") : n.getString("created_at"), FMT);
                DateTimeFormatter hm = DateTimeFormatter.ofPattern("hh:mm a", Locale.ENGLISH);
                return news(n, new JSONObject()).put("start_date", FMT.format(st)).put("start_time", hm.format(st)).put("end_time", hm.format(st.plusHours(n.optInt("hours", 1))));
            }
            case "bibleVerse": return bibleVerse(cid, q.get("bible_verse_id"));
            case "donationDashboard": return donationDashboard(u);
            case "donationHistory": {
                List<JSONObject> l = new ArrayList<>();
                for (JSONObject d : sorted(where("donations", d -> d.optInt("user_id") == uid), "donated_date", true))
                    l.add(new JSONObject().put("id", d.getInt("id")).put("donated_date", d.getString("donated_date")).put("category_name", d.getString("category_name")).put("amount", d.getInt("amount")));
                return page(l, q.get("page"), false);
            }
            case "musicAlbum": {
                int church = q.containsKey("church") ? Integer.parseInt(q.get("church")) : cid;
                List<JSONObject> l = new ArrayList<>();
                for (JSONObject a : sorted(where("albums", a -> a.optInt("church_id") == church), "created_at", true))
                    l.add(new JSONObject().put("id", a.getInt("id")).put("name", a.getString("name")).put("music_count", a.getJSONArray("songs").length()));
                return page(l, q.get("page"), true);
            }
            case "musicList": {
                JSONObject a = find("albums", Integer.parseInt(arg));
                List<JSONObject> l = new ArrayList<>();
                if (a != null) for (int i = 0; i < a.getJSONArray("songs").length(); i++)
                    l.add(new JSONObject().put("music_name", a.getJSONArray("songs").getString(i)).put("music_url", media("silence.wav")));
                return page(l, q.get("page"), false);
            }
            case "prayerRequest":
                if ("history".equals(arg)) {
                    List<JSONObject> l = new ArrayList<>();
                    for (JSONObject p : sorted(where("prayer_requests", p -> p.optInt("user_id") == uid), "id", true))
                        l.add(prayer(p).put("audio_path", none(p, "audio") ? JSONObject.NULL : media(p.getString("audio"))));
                    return page(l, q.get("page"), true);
                }
                if (str(b, "request_date").isEmpty() || str(b, "request_type").isEmpty() || str(b, "user_comment").isEmpty())
                    return err("The request date, type and comment are required.");
                JSONObject p = new JSONObject().put("id", nextId()).put("user_id", uid).put("church_id", cid).put("request_date", str(b, "request_date"))
                        .put("request_type", str(b, "request_type")).put("user_comment", str(b, "user_comment")).put("request_status", "PENDING").put("audio", JSONObject.NULL);
                rows("prayer_requests").add(p);
                return prayer(p).put("church_id", cid);
            case "testimonial": {
                if (find("churches", b.getInt("church_id")) == null) return err("Please select your church");
                if (str(b, "user_comment").trim().isEmpty()) return err("The user comment field is required.");
                JSONObject t = new JSONObject().put("id", nextId()).put("user_id", uid).put("church_id", b.getInt("church_id")).put("user_comment", str(b, "user_comment")).put("created_at", now());
                rows("testimonials").add(t);
                return testimonial(t);
            }
            case "editTestimonial": {
                JSONObject t = find("testimonials", b.getInt("id"));
                if (t == null || t.getInt("user_id") != uid) return err("You can only edit your own testimonial");
                if (str(b, "user_comment").trim().isEmpty()) return err("The user comment field is required.");
                return testimonial(t.put("user_comment", str(b, "user_comment")));
            }
            case "deleteTestimonial": {
                JSONObject t = find("testimonials", Integer.parseInt(arg));
                if (t == null || t.getInt("user_id") != uid) return err("You can only delete your own testimonial");
                rows("testimonials").remove(t);
                return ok("Testimonial deleted successfully");
            }
            case "allTestimonial":
            case "myTestimonial": {
                List<JSONObject> l = new ArrayList<>();
                for (JSONObject t : sorted(where("testimonials", t -> name.equals("allTestimonial") || t.optInt("user_id") == uid), "created_at", true)) l.add(testimonial(t));
                return page(l, q.get("page"), true);
            }
            case "noticeBoard": {
                List<JSONObject> l = new ArrayList<>();
                for (JSONObject n : sorted(where("notices", n -> n.optInt("church_id") == cid), "created_at", true))
                    l.add(copy(n, "id", "short_description", "long_description", "created_at").put("image", none(n, "image") ? JSONObject.NULL : media(n.getString("image"))));
                return page(l, q.get("page"), true);
            }
            case "appLog": {
                if (arg != null) {
                    JSONObject m = find("messages", Integer.parseInt(arg));
                    return m == null ? err("Message not found") : copy(m, "id", "sent_on", "noti_description");
                }
                List<JSONObject> l = new ArrayList<>();
                for (JSONObject m : sorted(where("messages", m -> m.optInt("church_id") == cid), "sent_on", true)) l.add(copy(m, "id", "sent_on", "noti_description"));
                return page(l, q.get("page"), true);
            }
            case "condolenceList": {
                List<JSONObject> l = new ArrayList<>();
                for (JSONObject c : sorted(where("condolences", c -> c.optInt("church_id") == cid), "death_date", true)) l.add(condolence(c));
                return page(l, q.get("page"), true);
            }
            case "condolenceView": {
                JSONObject c = find("condolences", Integer.parseInt(arg));
                if (c == null) return err("Condolence not found");
                long age = ChronoUnit.YEARS.between(LocalDateTime.parse(c.getString("birth_date"), FMT), LocalDateTime.parse(c.getString("death_date"), FMT));
                return new JSONObject().put("condolence", condolence(c).put("age", String.valueOf(age)).put("short_description", c.getString("short_description")));
            }
            case "condolenceComments": {
                List<JSONObject> l = new ArrayList<>();
                for (JSONObject c : comments("condolence", Integer.parseInt(arg))) l.add(comment(c, uid));
                return page(l, q.get("page"), false);
            }
            case "churchInformation": {
                JSONObject c = find("churches", cid);
                if (c == null) return err("No church linked");
                JSONObject ch = copy(c, "id", "church_name", "church_type_name", "origin_year", "church_head", "church_address", "area_name", "city", "state", "country", "church_contact")
                        .put("user_count", where("members", m -> m.optInt("church_id") == cid).size());
                JSONArray about = new JSONArray(), a = c.getJSONArray("about");
                for (int i = 0; i < a.length(); i++)
                    about.put(new JSONObject().put("long_description", a.getJSONObject(i).getString("long_description")).put("image", media(a.getJSONObject(i).getString("image"))));
                return new JSONObject().put("church", ch).put("about_church", about);
            }
            case "managementInformation": {
                JSONArray out = new JSONArray();
                JSONObject c = find("churches", cid);
                JSONArray a = c == null ? new JSONArray() : c.getJSONArray("management");
                for (int i = 0; i < a.length(); i++) {
                    JSONObject m = a.getJSONObject(i);
                    out.put(copy(m, "short_description", "long_description").put("image", none(m, "image") ? JSONObject.NULL : media(m.getString("image"))));
                }
                return out;
            }
            case "myActivity":
            case "otherActivity": return activity(uid, name.equals("otherActivity"), q.get("page"));
        }
        return null;
    }

    // ---- accounts ----

    Object login(JSONObject b) throws Exception {
        String mobile = str(b, "mobile_no").trim();
        JSONObject u = one("users", x -> x.optString("mobile_no").equals(mobile));
        if (u == null || !u.getString("password").equals(str(b, "password"))) return err("Invalid mobile number or password");
        if (u.getInt("verified") != 1) {
            sms(u.getString("mobile_no"));
            return err("Mobile number not verified").put("mobile_verified", "0");
        }
        String t = UUID.randomUUID().toString().replace("-", "");
        tokens.put(t, u.getInt("id"));
        return new JSONObject().put("token", t).put("name", u.getString("name")).put("email", u.opt("email")).put("profile_url", media(u.getString("photo")));
    }

    Object findUser(JSONObject b) throws Exception {
        String mobile = str(b, "mobile_no").trim();
        if (mobile.isEmpty()) return new JSONObject().put("mobile_no", new JSONArray().put("The mobile no field is required."));
        if (one("users", x -> x.optString("mobile_no").equals(mobile)) == null) return err("This mobile number is not registered");
        sms(mobile);
        return new JSONObject().put("result", "A PIN has been sent to your mobile number");
    }

    Object resetPassword(JSONObject b) throws Exception {
        String mobile = str(b, "mobile_no").trim();
        JSONObject u = one("users", x -> x.optString("mobile_no").equals(mobile));
        if (u == null) return err("This mobile number is not registered");
        if (!str(b, "pin").trim().equals(pins.get(mobile))) return err("Invalid PIN");
        if (!str(b, "password").equals(str(b, "password_confirmation"))) return err("The password confirmation does not match.");
        pins.remove(mobile);
        u.put("password", str(b, "password"));
        return ok("Password reset successfully");
    }

    Object verify(JSONObject b) throws Exception {
        String mobile = str(b, "mobile_no").trim(), pin = str(b, "pin").trim();
        if (!pin.matches("\\d{4}")) return new JSONObject().put("pin", new JSONArray().put("The pin must be 4 digits."));
        JSONObject u = one("users", x -> x.optString("mobile_no").equals(mobile));
        if (u == null) return err("This mobile number is not registered");
        if (!pin.equals(pins.get(mobile))) return err("Invalid PIN");
        pins.remove(mobile);
        u.put("verified", 1);
        int church = b.optInt("church_id");
        if (find("churches", church) != null && member(u.getInt("id"), church) == null) addMember(u.getInt("id"), church);
        return ok("Mobile number verified successfully");
    }

    void sms(String mobile) {
        String pin = String.format("%04d", random.nextInt(10000));
        pins.put(mobile, pin);
        System.out.println("SMS to " + mobile + ": " + pin);
    }

    Object changePassword(JSONObject u, JSONObject b) throws Exception {
        if (!u.getString("password").equals(str(b, "old_password"))) return err("The old password is incorrect");
        if (!str(b, "password").equals(str(b, "password_confirmation"))) return err("The password confirmation does not match.");
        u.put("password", str(b, "password"));
        return ok("Password changed successfully");
    }

    // ---- churches ----

    int activeChurch(int uid) {
        JSONObject m = one("members", x -> x.optInt("user_id") == uid && x.optString("status").equals("active"));
        return m == null ? 0 : m.optInt("church_id");
    }

    JSONObject member(int uid, int church) {
        return one("members", x -> x.optInt("user_id") == uid && x.optInt("church_id") == church);
    }

    void addMember(int uid, int church) throws Exception {
        rows("members").add(new JSONObject().put("user_id", uid).put("church_id", church).put("status", activeChurch(uid) == 0 ? "active" : "inactive"));
    }

    Object switchChurch(int uid, String token, int church) throws Exception {
        JSONObject m = member(uid, church);
        if (m == null) return err("You are not a member of this church");
        for (JSONObject x : where("members", x -> x.optInt("user_id") == uid)) x.put("status", x == m ? "active" : "inactive");
        tokens.remove(token);
        String t = UUID.randomUUID().toString().replace("-", "");
        tokens.put(t, uid);
        return new JSONObject().put("token", t).put("church_id", church).put("church_name", find("churches", church).getString("church_name"));
    }

    Object joinChurch(int uid, int church) throws Exception {
        JSONObject c = find("churches", church);
        if (c == null) return err("Church not found");
        if (member(uid, church) != null) return err("You are already a member of " + c.getString("church_name"));
        if (c.getString("is_public").equals("1")) {
            addMember(uid, church);
            return ok("You have joined " + c.getString("church_name"));
        }
        if (one("join_requests", r -> r.optInt("user_id") == uid && r.optInt("church_id") == church) != null)
            return err("Your request to join " + c.getString("church_name") + " is already sent");
        rows("join_requests").add(new JSONObject().put("user_id", uid).put("church_id", church).put("created_at", now()));
        return ok("Your request to join " + c.getString("church_name") + " has been sent");
    }

    Object leaveChurch(int uid, int church) throws Exception {
        JSONObject m = member(uid, church);
        if (m == null) return err("You are not a member of this church");
        if (m.getString("status").equals("active")) return err("You can not leave your active church");
        rows("members").remove(m);
        return ok("You have left " + find("churches", church).getString("church_name"));
    }

    // ---- feed, likes and comments ----

    JSONObject module(String type, int id) {
        String table = type == null ? "" : type.equals("news_event") ? "news" : type.equals("music_album") ? "albums" : type.equals("bible_verse") ? "verses" : type.equals("condolence") ? "condolences" : "";
        return db.containsKey(table) ? find(table, id) : null;
    }

    List<JSONObject> feed(int cid, int uid) throws Exception {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject n : where("news", x -> x.optInt("church_id") == cid)) l.add(feedItem("news_event", n, uid));
        for (JSONObject a : where("albums", x -> x.optInt("church_id") == cid)) l.add(feedItem("music_album", a, uid));
        for (JSONObject v : where("verses", x -> x.optInt("church_id") == cid && x.optString("schedule_date").compareTo(now()) <= 0)) l.add(feedItem("bible_verse", v, uid));
        return sorted(l, "created_at", true);
    }

    JSONObject feedItem(String type, JSONObject src, int uid) throws Exception {
        int id = src.getInt("id");
        JSONObject c = find("churches", src.getInt("church_id"));
        JSONObject o = new JSONObject().put("id", id).put("feed_type", type).put("created_at", src.getString(type.equals("bible_verse") ? "schedule_date" : "created_at"))
                .put("church_id", c.getInt("id")).put("church_name", c.getString("church_name")).put("church_location", c.getString("location")).put("church_image", media(c.getString("image")));
        List<JSONObject> likes = likes(type, id);
        o.put("likes", likes.size()).put("like_status", likes.stream().anyMatch(l -> l.optInt("user_id") == uid) ? "yes" : "no");
        List<JSONObject> cs = comments(type, id);
        o.put("comments_count", cs.size());
        if (!cs.isEmpty()) o.put("comments", comment(cs.get(0), uid));
        if (type.equals("music_album")) return o.put("name", src.getString("name")).put("path_url", media(src.getString("cover")));
        copyInto(src, o, "short_description", "long_description");
        if (type.equals("news_event")) {
            o.put("image_type", src.optString("image_type", "NONE"));
            if (src.has("image")) o.put("image", image(src)).put("news_event_status", status(src));
            if (src.has("gallery")) gallery(o, src);
        }
        return o;
    }

    JSONObject news(JSONObject n, JSONObject o) throws Exception {
        return copyInto(n, o, "id", "short_description", "long_description").put("image_type", n.optString("image_type", "NONE"));
    }

    static String status(JSONObject n) {
        return !n.has("start") ? "NEWS" : n.optString("start").compareTo(now()) < 0 ? "COMPLETED" : "UPCOMING";
    }

    String image(JSONObject n) throws Exception {
        return !n.has("image") ? "" : "YOUTUBE".equals(n.optString("image_type")) ? n.getString("image") : media(n.getString("image"));
    }

    JSONObject gallery(JSONObject o, JSONObject src) throws Exception {
        JSONArray g = new JSONArray(), a = src.has("gallery") ? src.getJSONArray("gallery") : new JSONArray();
        int images = 0, videos = 0;
        for (int i = 0; i < a.length(); i++) {
            JSONObject e = a.getJSONObject(i);
            if (e.has("youtube")) {
                videos++;
                g.put(new JSONObject().put("path_source", "YOUTUBE").put("name", e.getString("youtube")).put("image_url", JSONObject.NULL));
            } else {
                images++;
                g.put(new JSONObject().put("path_source", "IMAGE").put("name", e.getString("image")).put("image_url", media(e.getString("image"))));
            }
        }
        return o.put("image_count", images).put("video_count", videos).put("gallery", g);
    }

    List<JSONObject> likes(String type, int id) {
        return where("likes", l -> l.optString("module_name").equals(type) && l.optInt("module_id") == id);
    }

    List<JSONObject> comments(String type, int id) {
        return sorted(where("comments", c -> c.optString("module_name").equals(type) && c.optInt("module_id") == id), "created_at", true);
    }

    JSONObject comment(JSONObject c, int uid) throws Exception {
        JSONObject u = find("users", c.getInt("user_id"));
        return new JSONObject().put("id", c.getInt("id")).put("comment", c.getString("comment")).put("user_name", u.getString("name"))
                .put("user_image_url", media(u.getString("photo"))).put("created_at", c.getString("created_at")).put("edit_delete", c.getInt("user_id") == uid ? "1" : "0");
    }

    Object like(int uid, String type, int id) throws Exception {
        if (module(type, id) == null) return err("Post not found");
        JSONObject mine = one("likes", l -> l.optString("module_name").equals(type) && l.optInt("module_id") == id && l.optInt("user_id") == uid);
        if (mine != null) rows("likes").remove(mine);
        else rows("likes").add(new JSONObject().put("user_id", uid).put("module_name", type).put("module_id", id).put("created_at", now()));
        return new JSONObject().put("module_name", type).put("module_id", id).put("likes", likes(type, id).size())
                .put("user_likes", new JSONObject().put("like_status", mine == null ? "yes" : "no"));
    }

    JSONObject addComment(int uid, String type, int id, String text) throws Exception {
        if (module(type, id) == null) return err("Post not found");
        if (text.trim().isEmpty()) return err("The comment field is required.");
        JSONObject c = new JSONObject().put("id", nextId()).put("user_id", uid).put("module_name", type).put("module_id", id).put("comment", text).put("created_at", now());
        rows("comments").add(c);
        return c;
    }

    Object editComment(int uid, int id, String text) throws Exception {
        JSONObject c = find("comments", id);
        if (c == null || c.getInt("user_id") != uid) return err("You can only edit your own comment");
        if (text.trim().isEmpty()) return err("The comment field is required.");
        return copy(c.put("comment", text), "id", "module_name", "module_id", "comment", "created_at");
    }

    Object deleteComment(int uid, int id) throws Exception {
        JSONObject c = find("comments", id);
        if (c == null || c.getInt("user_id") != uid) return err("You can only delete your own comment");
        rows("comments").remove(c);
        return ok("Comment deleted successfully");
    }

    // ---- the other screens ----

    Object bibleVerse(int cid, String id) throws Exception {
        List<JSONObject> l = sorted(where("verses", v -> v.optInt("church_id") == cid && v.optString("schedule_date").compareTo(now()) <= 0), "schedule_date", false);
        JSONObject v = id == null ? (l.isEmpty() ? null : l.get(l.size() - 1)) : find("verses", Integer.parseInt(id));
        if (v == null) return err("No records found");
        JSONArray dates = new JSONArray();
        for (JSONObject x : l) dates.put(copy(x, "id", "schedule_date"));
        return new JSONObject().put("bible_verse", copy(v, "id", "short_description", "long_description", "schedule_date")).put("verse_dates", dates);
    }

    Object donationDashboard(JSONObject u) throws Exception {
        List<JSONObject> l = sorted(where("donations", d -> d.optInt("user_id") == u.optInt("id")), "donated_date", true);
        int total = 0;
        TreeMap<String, Integer> years = new TreeMap<>(Comparator.reverseOrder());
        JSONArray latest = new JSONArray();
        for (JSONObject d : l) {
            total += d.getInt("amount");
            years.merge(d.getString("donated_date").substring(0, 4), d.getInt("amount"), Integer::sum);
            if (latest.length() < 3)
                latest.put(new JSONObject().put("created_at", d.getString("donated_date")).put("user_name", u.getString("name")).put("category_name", d.getString("category_name")).put("amount", d.getInt("amount")));
        }
        // Sent as JSON text so that the latest year stays the first key, which the app shows.
        StringBuilder y = new StringBuilder("{");
        for (Map.Entry<String, Integer> e : years.entrySet()) y.append(y.length() > 1 ? "," : "").append('"').append(e.getKey()).append("\":").append(e.getValue());
        return new JSONObject().put("total_amount", total).put("latest_donations", latest).put("year_wise_amount", y.append("}").toString());
    }

    JSONObject prayer(JSONObject p) throws Exception {
        return copy(p, "id", "request_date", "request_type", "user_comment", "request_status");
    }

    JSONObject testimonial(JSONObject t) throws Exception {
        JSONObject c = find("churches", t.getInt("church_id"));
        return copy(t, "id", "church_id", "user_comment", "created_at").put("church_name", c.getString("church_name")).put("church_city", c.getString("city"))
                .put("church_image", media(c.getString("image"))).put("user_name", find("users", t.getInt("user_id")).getString("name"));
    }

    JSONObject condolence(JSONObject c) throws Exception {
        return copy(c, "id", "name", "birth_date", "death_date").put("image_url", none(c, "image") ? JSONObject.NULL : media(c.getString("image")));
    }

    Object activity(int uid, boolean other, String pageNo) throws Exception {
        List<JSONObject> l = new ArrayList<>();
        for (String table : new String[]{"likes", "comments"})
            for (JSONObject a : where(table, x -> x.optInt("user_id") == uid)) {
                JSONObject src = module(a.getString("module_name"), a.getInt("module_id"));
                if (src == null) continue;
                JSONObject c = find("churches", src.getInt("church_id"));
                String kind = table.equals("likes") ? "like" : "comment", mod = a.getString("module_name");
                JSONObject o = new JSONObject().put("created_at", a.getString("created_at")).put("church_name", c.getString("church_name")).put("church_image", media(c.getString("image")));
                if (other) o.put("post_type", (kind.equals("like") ? "Liked a " : "Commented on a ") + mod.replace("news_event", "post").replace('_', ' ')).put("activity_type", kind);
                else o.put("activity_type", kind).put("module_name", mod);
                l.add(o);
            }
        // This and last week always come on page 1 (the app pages only the older list); older ones 5 a page.
        LocalDateTime now = LocalDateTime.now();
        String week = FMT.format(now.minusDays(7)), twoWeeks = FMT.format(now.minusDays(14));
        List<JSONObject> recent = new ArrayList<>(), older = new ArrayList<>();
        for (JSONObject o : sorted(l, "created_at", true)) {
            String d = o.getString("created_at");
            o.put("log_type", d.compareTo(week) >= 0 ? "this_week" : d.compareTo(twoWeeks) >= 0 ? "last_week" : "older");
            (o.getString("log_type").equals("older") ? older : recent).add(o);
        }
        JSONObject p = page(older, pageNo, false);
        if (p.getInt("current_page") == 1) {
            JSONArray data = new JSONArray(), rest = p.getJSONArray("data");
            for (JSONObject o : recent) data.put(o);
            for (int i = 0; i < rest.length(); i++) data.put(rest.get(i));
            p.put("data", data);
        }
        return p;
    }

    // ---- helpers ----

    JSONObject page(List<JSONObject> l, String p, boolean errorWhenEmpty) throws Exception {
        if (l.isEmpty() && errorWhenEmpty) return err("No records found");
        int n = p != null && p.matches("\\d+") ? Math.max(1, Integer.parseInt(p)) : 1;
        JSONArray data = new JSONArray();
        for (int i = (n - 1) * PER_PAGE; i < Math.min(l.size(), n * PER_PAGE); i++) data.put(l.get(i));
        return new JSONObject().put("current_page", n).put("last_page", Math.max(1, (l.size() + PER_PAGE - 1) / PER_PAGE)).put("data", data);
    }

    List<JSONObject> rows(String table) {
        return db.computeIfAbsent(table, k -> new ArrayList<>());
    }

    List<JSONObject> where(String table, Predicate<JSONObject> p) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject o : rows(table)) if (p.test(o)) l.add(o);
        return l;
    }

    JSONObject one(String table, Predicate<JSONObject> p) {
        List<JSONObject> l = where(table, p);
        return l.isEmpty() ? null : l.get(0);
    }

    JSONObject find(String table, int id) {
        return one(table, o -> o.optInt("id") == id);
    }

    int nextId() {
        if (lastId == 0) for (List<JSONObject> l : db.values()) for (JSONObject o : l) lastId = Math.max(lastId, o.optInt("id"));
        return ++lastId;
    }

    static List<JSONObject> sorted(List<JSONObject> l, String key, boolean newestFirst) {
        Comparator<JSONObject> c = Comparator.comparing((JSONObject o) -> key.equals("id") ? String.format("%09d", o.optInt("id")) : o.optString(key));
        l.sort(newestFirst ? c.reversed() : c);
        return l;
    }

    static JSONObject copy(JSONObject from, String... keys) throws Exception {
        return copyInto(from, new JSONObject(), keys);
    }

    static JSONObject copyInto(JSONObject from, JSONObject to, String... keys) throws Exception {
        for (String k : keys) to.put(k, from.has(k) ? from.get(k) : JSONObject.NULL);
        return to;
    }

    static boolean none(JSONObject o, String k) {
        Object v = o.opt(k);
        return v == null || JSONObject.NULL.equals(v);
    }

    static String str(JSONObject o, String k) {
        return none(o, k) ? "" : String.valueOf(o.opt(k));
    }

    String media(String file) {
        return host + "/media/" + file;
    }

    static JSONObject err(String msg) throws Exception {
        return new JSONObject().put("error", msg);
    }

    static JSONObject ok(String msg) throws Exception {
        return new JSONObject().put("success_msg", msg);
    }
}
