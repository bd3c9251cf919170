/*
 * Stand-in for the app's backend: a small replacement of the server the app talks to, for local runs
 * and tests. It answers every call of cyvora.com.diya.Utils.APICall from real in-memory state that is
 * loaded anew from seed.json on every start, and serves the placeholder image, the generated mantra
 * audio, uploaded profile pictures and the "payment is not available" page at the URLs it hands out.
 * Run standalone with main (port 8765 or args[0]), or in-process with start(port) and stop().
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.US_ASCII;
import static java.nio.charset.StandardCharsets.UTF_8;

public class BackendServer {

    // Seed shapes; the transient fields are state kept while the server runs.
    static class Mantra { int id; String name; String description; int total_no_of_play; transient int category_id; }
    static class Category { int id; String name; List<Mantra> mantras; }
    static class Badge { String name; String description; int days; }
    static class Plan { int id; String name; int price; String interval; String description; int days; }
    static class User {
        int id;
        String first_name, last_name, email, password, phone, location, dob, gender, registration_type, fb_id;
        transient String fcm_token, profile_pic;
        transient Map<Integer, String> mantras = new LinkedHashMap<>(); // mantra id -> reminder time or null
        transient Map<String, Integer> plays = new HashMap<>();          // "yyyy-MM-dd/mantraId" -> plays
        transient Plan plan;
        transient LocalDate planStart;
    }
    static class Seed { List<Category> categories; List<Badge> badges; List<Plan> plans; Map<String, String> pages; List<User> users; }

    static class ApiError extends RuntimeException {
        final int code;
        ApiError(int code, String message) { super(message); this.code = code; }
    }

    private static final Set<String> SESSION_CALLS = Set.of("change_user_password", "logout", "get_user_profile",
            "update_profile", "get_category_goal_problems", "get_mantra", "get_user_mantra_count", "add_mantra",
            "get_all_reminder", "get_my_category_and_goal_problems", "get_mantra_details", "play_mantra",
            "remove_mantra", "get_badges", "get_my_badges", "get_plan", "generate_purchase_plan_url",
            "subscriptions_remaining", "add_plan", "add_feedback", "get_pages");

    private final HttpServer server;
    private final Seed seed;
    private final Map<Integer, Category> categories = new LinkedHashMap<>();
    private final Map<Integer, Mantra> mantras = new LinkedHashMap<>();
    private final Map<Integer, User> users = new LinkedHashMap<>();
    /**
     * Held only in memory, so a restart ends every session; each login adds a token without ending
     * earlier ones, and only logout removes one.
     */
    private final Map<String, Integer> sessions = new HashMap<>();      // oauth_token -> user id
    private final Map<String, byte[]> uploads = new HashMap<>();        // file name -> bytes
    private final List<JsonObject> feedback = new ArrayList<>();
    private final byte[] png = placeholderPng();
    private final byte[] wav = toneWav();
    /**
     * Highest user id so far; register takes the next, so after a restart new ids are counted
     * again from the seed's highest.
     */
    private int lastUserId;

    private BackendServer(int port) throws IOException {
        try (Reader r = new InputStreamReader(BackendServer.class.getResourceAsStream("/seed.json"), UTF_8)) {
            seed = new Gson().fromJson(r, Seed.class);
        }
        for (Category c : seed.categories) {
            categories.put(c.id, c);
            for (Mantra m : c.mantras) {
                m.category_id = c.id;
                mantras.put(m.id, m);
            }
        }
        for (User u : seed.users) {
            users.put(u.id, u);
            lastUserId = Math.max(lastUserId, u.id);
        }
        // Bound to the loopback address, so only clients on the same machine can reach it.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server with fresh seed state on 127.0.0.1:port (0 picks a free port). */
    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() {
        server.stop(0);
    }

    /** For tests: records plays of a mantra by a user on a given day (play_mantra records today only). */
    public void recordPlays(String email, int mantraId, LocalDate day, int plays) {
        byEmail(email).plays.merge(day + "/" + mantraId, plays, Integer::sum);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The feedback add_feedback received (rating, mantra_id and review as sent), for checks. */
    public List<JsonObject> feedback() {
        return feedback;
    }

    public static void main(String[] args) {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("Backend stand-in listening on " + s.base() + " (seed user demo@diya.app / secret123)");
    }

    private String base() {
        return "http://127.0.0.1:" + port() + "/";
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        try {
            if (path.startsWith("files/") || path.equals("purchase")) {
                serveFile(ex, path);
            } else {
                send(ex, 200, "application/json; charset=utf-8", call(path, fields(ex), ex).toString().getBytes(UTF_8));
            }
        } catch (ApiError e) {
            send(ex, e.code, "application/json; charset=utf-8", obj("message", e.getMessage()).toString().getBytes(UTF_8));
        } catch (RuntimeException e) {
            send(ex, 500, "application/json; charset=utf-8", obj("message", "Server error: " + e).toString().getBytes(UTF_8));
        }
    }

    private JsonObject call(String path, Map<String, String> f, HttpExchange ex) {
        switch (path) {
            case "customer/login": return login(f);
            case "register": return register(f);
            case "facebook/login": return facebookLogin(f);
            case "forgot_password": {
                User u = byEmail(f.get("email"));
                if (u == null) throw new ApiError(404, "No account uses this email.");
                return obj("message", "Password reset requested for " + u.email + " (this local server sends no e-mail).");
            }
        }
        // Calls named in neither switch fail with 404 before the session check, so an unknown call
        // never reports 401.
        if (!SESSION_CALLS.contains(path)) throw new ApiError(404, "Unknown call: " + path);
        String token = f.get("oauth_token");
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        // An oauth_token field wins over a Bearer Authorization header; with neither, or with a
        // token no login issued, the call gets 401.
        if (token == null && auth != null && auth.startsWith("Bearer ")) token = auth.substring(7);
        Integer id = token == null ? null : sessions.get(token);
        if (id == null) throw new ApiError(401, "Your session is unknown or has ended. Please log in again.");
        User u = users.get(id);
        LocalDate today = LocalDate.now();
        switch (path) {
            case "change_user_password": {
                if (!u.password.equals(s(f.get("old_password")))) throw new ApiError(422, "The old password is incorrect.");
                String next = s(f.get("new_password"));
                if (!next.equals(s(f.get("confirm_new_password")))) throw new ApiError(422, "The new passwords do not match.");
                u.password = next;
                return obj("message", "Your password has been changed.");
            }
            case "logout":
                // The session ends only when the user id sent is the session's own.
                if (number(f, "user_id") != u.id) throw new ApiError(422, "This session belongs to another user.");
                sessions.remove(token);
                return obj("message", "You have been logged out.");
            case "get_user_profile":
                return obj("data", profile(u));
            case "update_profile":
                return updateProfile(u, f);
            case "get_category_goal_problems": {
                JsonArray a = new JsonArray();
                for (Category c : categories.values()) {
                    a.add(obj("id", c.id, "name", c.name, "image_path", img("category-" + c.id), "type", "category"));
                }
                for (Mantra m : mantras.values()) {
                    a.add(obj("id", m.id, "name", m.name, "image_path", img("mantra-" + m.id), "type", "mantra",
                            "mantra_details", obj("id", m.id, "name", m.name, "image_file_path", img("mantra-" + m.id), "description", m.description)));
                }
                return obj("data", a);
            }
            case "get_mantra": {
                int categoryId = number(f, "category_id");
                JsonArray a = new JsonArray();
                for (Mantra m : mantras.values()) {
                    if (m.category_id == categoryId) {
                        a.add(obj("id", m.id, "category_id", m.category_id, "name", m.name, "image_file_path", img("mantra-" + m.id), "description", m.description));
                    }
                }
                return obj("data", a);
            }
            case "get_user_mantra_count": {
                Mantra m = mantra(f);
                if (u.mantras.containsKey(m.id)) return obj("message", m.name + " is already added to your mantras.", "data", obj("status", false));
                return obj("message", "You can add " + m.name + ".", "data", obj("status", true));
            }
            case "add_mantra": {
                Mantra m = mantra(f);
                u.mantras.put(m.id, f.get("reminder_time"));
                return obj("message", m.name + " has been added to your mantras.");
            }
            case "get_all_reminder": {
                JsonArray a = new JsonArray();
                u.mantras.forEach((mantraId, time) -> {
                    if (time != null && !time.isEmpty()) {
                        a.add(obj("user_id", u.id, "mantra_id", mantraId, "reminder_time", time, "mantra", obj("name", mantras.get(mantraId).name)));
                    }
                });
                return obj("data", a);
            }
            case "get_my_category_and_goal_problems": {
                JsonArray a = new JsonArray();
                for (int mantraId : u.mantras.keySet()) {
                    Mantra m = mantras.get(mantraId);
                    a.add(obj("id", m.id, "name", m.name, "image_file_path", img("mantra-" + m.id),
                            "category_name", categories.get(m.category_id).name, "week", week(u, m, today)));
                }
                return obj("message", a.size() == 0 ? "You have not added any mantras yet." : "Your mantras", "data", a);
            }
            case "get_mantra_details": {
                Mantra m = mantra(f);
                JsonArray month = new JsonArray();
                // Walks from the 1st to the last day of the current month; a day is Done once its
                // plays reach the mantra's quota.
                for (LocalDate d = today.withDayOfMonth(1); d.getMonth() == today.getMonth(); d = d.plusDays(1)) {
                    month.add(obj("day", d.toString(), "status", plays(u, m, d) >= m.total_no_of_play ? "Done" : "Pending"));
                }
                JsonArray a = new JsonArray();
                a.add(obj("name", m.name, "description", m.description, "image_file_path", img("mantra-" + m.id),
                        "audio_file_path", base() + "files/audio/mantra-" + m.id + ".wav", "total_no_of_play", m.total_no_of_play,
                        "no_of_played", plays(u, m, today), "week", week(u, m, today), "month", month));
                return obj("data", a);
            }
            case "play_mantra": {
                Mantra m = mantra(f);
                u.plays.merge(today + "/" + m.id, 1, Integer::sum);
                return obj("data", obj("no_of_played", plays(u, m, today), "total_no_of_play", m.total_no_of_play));
            }
            case "remove_mantra": {
                Mantra m = mantra(f);
                if (!u.mantras.containsKey(m.id)) throw new ApiError(404, m.name + " is not among your mantras.");
                u.mantras.remove(m.id);
                return obj("message", m.name + " has been removed from your mantras.");
            }
            case "get_badges": {
                JsonArray a = new JsonArray();
                for (int i = 0; i < seed.badges.size(); i++) {
                    Badge b = seed.badges.get(i);
                    a.add(obj("name", b.name, "description", b.description, "logo", img("badge-" + (i + 1))));
                }
                return obj("data", a);
            }
            case "get_my_badges": {
                int done = completedDays(u);
                JsonArray a = new JsonArray();
                for (int i = 0; i < seed.badges.size(); i++) {
                    Badge b = seed.badges.get(i);
                    a.add(obj("name", b.name, "logo", img("badge-" + (i + 1)), "is_active", done >= b.days));
                }
                return obj("message", "You have completed " + done + " day(s).", "data", a);
            }
            case "get_plan": {
                JsonArray a = new JsonArray();
                for (Plan p : seed.plans) a.add(obj("id", p.id, "name", p.name, "price", p.price, "description", p.description));
                return obj("data", a);
            }
            case "generate_purchase_plan_url":
                return obj("data", obj("url", base() + "purchase?plan_id=" + plan(number(f, "plan_id")).id));
            case "subscriptions_remaining": {
                int left = daysLeft(u);
                return obj("data", obj("expire_days", left, "total_days", left > 0 ? u.plan.days : 0));
            }
            case "add_plan": {
                // Billing stand-in: no payment is taken; only this call makes a plan active.
                Plan p = plan(number(f, "plan_id"));
                u.plan = p;
                u.planStart = today;
                return obj("message", "The " + p.name + " plan is active for " + p.days + " days.");
            }
            case "add_feedback":
                feedback.add(obj("user_id", u.id, "rating", f.get("rating"), "mantra_id", f.get("mantra_id"), "review", f.get("review")));
                return obj("message", "Thank you for your feedback.");
            case "get_pages": {
                String content = seed.pages.get(s(f.get("page_name")));
                if (content == null) throw new ApiError(404, "No page named " + f.get("page_name") + ".");
                return obj("data", obj("page_content", content));
            }
            default:
                throw new ApiError(404, "Unknown call: " + path);
        }
    }

    private JsonObject login(Map<String, String> f) {
        User u = byEmail(f.get("email"));
        // An empty stored password always refuses, so accounts registered without one can sign in
        // only through facebook/login.
        if (u == null || u.password.isEmpty() || !u.password.equals(f.get("password"))) {
            throw new ApiError(401, "The email or password is incorrect.");
        }
        if (f.get("fcm_token") != null) u.fcm_token = f.get("fcm_token");
        return obj("data", obj("id", u.id, "oauth_token", session(u), "first_name", u.first_name, "last_name", u.last_name, "email", u.email));
    }

    private JsonObject register(Map<String, String> f) {
        if (byEmail(f.get("email")) != null) throw new ApiError(422, "The email has already been taken.");
        String type = s(f.get("registration_type")).isEmpty() ? "normal" : f.get("registration_type");
        if (type.equals("normal") && !s(f.get("password")).equals(s(f.get("conform_password")))) {
            throw new ApiError(422, "The password confirmation does not match.");
        }
        User u = new User();
        u.id = ++lastUserId;
        u.first_name = s(f.get("first_name"));
        u.last_name = s(f.get("last_name"));
        u.email = s(f.get("email")).trim();
        u.password = s(f.get("password"));
        u.phone = s(f.get("phone"));
        u.location = s(f.get("location"));
        u.dob = s(f.get("dob"));
        u.gender = s(f.get("gender"));
        u.fb_id = s(f.get("fb_id"));
        u.fcm_token = f.get("fcm_token");
        u.registration_type = type;
        users.put(u.id, u);
        return obj("data", obj("id", u.id, "oauth_token", session(u), "first_name", u.first_name, "last_name", u.last_name,
                "email", u.email, "registration_type", u.registration_type));
    }

    private JsonObject facebookLogin(Map<String, String> f) {
        String fbId = s(f.get("fb_id"));
        User u = users.values().stream().filter(x -> !fbId.isEmpty() && fbId.equals(x.fb_id)).findFirst().orElse(null);
        if (u == null) return obj("user_exist", false);
        if (f.get("fcm_token") != null) u.fcm_token = f.get("fcm_token");
        return obj("user_exist", true, "data", obj("id", u.id, "fcm_token", u.fcm_token, "oauth_token", session(u),
                "first_name", u.first_name, "last_name", u.last_name, "email", u.email));
    }

    private JsonObject updateProfile(User u, Map<String, String> f) {
        if (f.containsKey("first_name")) u.first_name = f.get("first_name");
        if (f.containsKey("last_name")) u.last_name = f.get("last_name");
        if (f.containsKey("phone")) u.phone = f.get("phone");
        if (f.containsKey("location")) u.location = f.get("location");
        if (f.containsKey("dob")) u.dob = f.get("dob");
        if (f.containsKey("gender")) u.gender = f.get("gender");
        if (f.containsKey("fcm_token")) u.fcm_token = f.get("fcm_token");
        if (f.containsKey("file:bytes")) {
            String name = f.get("file:name");
            // The counter is the number of all uploads so far plus one, and uploads are never
            // removed, so each picture gets a new name: with two uploads stored, user 4 sending
            // me.jpg gets profile-4-3.jpg.
            u.profile_pic = "profile-" + u.id + "-" + (uploads.size() + 1) + (name.contains(".") ? name.substring(name.lastIndexOf('.')) : "");
            // The bytes survive this round trip because fields reads the multipart body as
            // ISO-8859-1, which maps each byte to one char.
            uploads.put(u.profile_pic, f.get("file:bytes").getBytes(ISO_8859_1));
        }
        return obj("message", "Your profile has been updated.", "data", profile(u));
    }

    private JsonObject profile(User u) {
        JsonObject o = obj("first_name", u.first_name, "last_name", u.last_name, "email", u.email, "phone", u.phone,
                "location", u.location, "dob", u.dob, "gender", u.gender,
                "profile_pic", u.profile_pic == null ? img("profile") : base() + "files/upload/" + u.profile_pic);
        if (daysLeft(u) > 0) o.add("plan", obj("description", u.plan.description, "interval", u.plan.interval, "price", u.plan.price));
        return o;
    }

    private JsonArray week(User u, Mantra m, LocalDate today) {
        JsonArray a = new JsonArray();
        // Runs from Monday of the current week through Sunday; percentage uses integer division
        // and is capped at 100, so 54 of 108 plays gives 50 and 200 gives 100.
        LocalDate monday = today.with(DayOfWeek.MONDAY);
        for (int i = 0; i < 7; i++) {
            int played = plays(u, m, monday.plusDays(i));
            a.add(obj("day", monday.plusDays(i).toString(), "status", played >= m.total_no_of_play ? "Done" : "Pending",
                    "percentage", Math.min(100, played * 100 / m.total_no_of_play)));
        }
        return a;
    }

    private int plays(User u, Mantra m, LocalDate day) {
        return u.plays.getOrDefault(day + "/" + m.id, 0);
    }

    /** Days on which the user reached the daily quota of at least one mantra. */
    private int completedDays(User u) {
        // A day counts once however many mantras met their quota on it, and plays of mantras the
        // user has since removed still count.
        Set<String> days = new HashSet<>();
        u.plays.forEach((key, count) -> {
            String[] dayAndMantra = key.split("/");
            if (count >= mantras.get(Integer.parseInt(dayAndMantra[1])).total_no_of_play) days.add(dayAndMantra[0]);
        });
        return days.size();
    }

    private int daysLeft(User u) {
        if (u.plan == null) return 0;
        // Plan length minus days since add_plan, never below zero: a 30-day plan added 10 days ago
        // leaves 20.
        return (int) Math.max(0, u.plan.days - ChronoUnit.DAYS.between(u.planStart, LocalDate.now()));
    }

    private String session(User u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, u.id);
        return token;
    }

    private User byEmail(String email) {
        return users.values().stream().filter(u -> u.email.equalsIgnoreCase(s(email).trim())).findFirst().orElse(null);
    }

    private Mantra mantra(Map<String, String> f) {
        Mantra m = mantras.get(number(f, "mantra_id"));
        if (m == null) throw new ApiError(404, "No mantra with id " + f.get("mantra_id") + ".");
        return m;
    }

    private Plan plan(int id) {
        return seed.plans.stream().filter(p -> p.id == id).findFirst().orElseThrow(() -> new ApiError(404, "No plan with id " + id + "."));
    }

    private static int number(Map<String, String> f, String key) {
        try {
            return Integer.parseInt(s(f.get(key)).trim());
        } catch (NumberFormatException e) {
            throw new ApiError(422, key + " must be a number.");
        }
    }

    private String img(String name) {
        return base() + "files/img/" + name + ".png";
    }

    private void serveFile(HttpExchange ex, String path) throws IOException {
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (path.startsWith("files/img/")) {
            send(ex, 200, "image/png", png);
        } else if (path.startsWith("files/audio/")) {
            send(ex, 200, "audio/wav", wav);
        } else if (path.startsWith("files/upload/") && uploads.containsKey(name)) {
            String type = URLConnection.guessContentTypeFromName(name);
            send(ex, 200, type == null ? "application/octet-stream" : type, uploads.get(name));
        } else if (path.equals("purchase")) {
            Map<String, String> q = new HashMap<>();
            form(ex.getRequestURI().getRawQuery(), q);
            Plan p = plan(number(q, "plan_id"));
            String html = "<html><body><h2>" + p.name + " plan: " + p.price + " / " + p.interval + "</h2>"
                    + "<p>Payment is not available here. This is a local stand-in of the app's backend and takes no payments.</p></body></html>";
            send(ex, 200, "text/html; charset=utf-8", html.getBytes(UTF_8));
        } else {
            throw new ApiError(404, "No file " + path + ".");
        }
    }

    /** Query string, url-encoded form body, or multipart parts (a file part as "file:name"/"file:bytes"). */
    private static Map<String, String> fields(HttpExchange ex) throws IOException {
        Map<String, String> f = new HashMap<>();
        form(ex.getRequestURI().getRawQuery(), f);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (!type.startsWith("multipart/form-data")) {
            form(new String(body, UTF_8), f);
            return f;
        }
        String boundary = type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        // The body is read as ISO-8859-1 so each byte is one char; a part with no blank line, such
        // as the preamble or the closing dashes, is skipped, and the last two chars, the CRLF
        // before the next boundary, are cut off.
        for (String part : new String(body, ISO_8859_1).split(Pattern.quote("--" + boundary))) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd < 0) continue;
            String head = part.substring(0, headEnd);
            String data = part.substring(headEnd + 4, part.length() - 2);
            String name = attribute(head, "name");
            String fileName = attribute(head, "filename");
            // Only one file is kept, because a later file part replaces the earlier name and
            // bytes; query fields were put first, so body fields with the same name win.
            if (fileName != null) {
                f.put("file:name", fileName);
                f.put("file:bytes", data);
            } else if (name != null) {
                f.put(name, new String(data.getBytes(ISO_8859_1), UTF_8));
            }
        }
        return f;
    }

    private static String attribute(String head, String key) {
        Matcher m = Pattern.compile("\\b" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static void form(String text, Map<String, String> f) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            f.put(URLDecoder.decode(key, UTF_8), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static JsonObject obj(Object... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            Object v = keysAndValues[i + 1];
            // Each value pairs with the key before it; null becomes an empty string, so obj("a",
            // 1, "b", null) gives {"a":1,"b":""}.
            o.add((String) keysAndValues[i], v instanceof JsonElement ? (JsonElement) v
                    : v instanceof Number ? new JsonPrimitive((Number) v)
                    : v instanceof Boolean ? new JsonPrimitive((Boolean) v)
                    : new JsonPrimitive(s((String) v)));
        }
        return o;
    }

    private static String s(String v) {
        return v == null ? "" : v;
    }

    private static byte[] placeholderPng() {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 48; x++) for (int y = 0; y < 48; y++) image.setRGB(x, y, 0xF2A541);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    /** Two seconds of a 440 Hz sine tone, 16-bit PCM, 8 kHz mono WAV. */
    private static byte[] toneWav() {
        int rate = 8000, samples = rate * 2;
        ByteBuffer b = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(US_ASCII)).putInt(36 + samples * 2).put("WAVEfmt ".getBytes(US_ASCII)).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(US_ASCII)).putInt(samples * 2);
        for (int i = 0; i < samples; i++) b.putShort((short) (Math.sin(2 * Math.PI * 440 * i / rate) * 8000));
        return b.array();
    }
}
