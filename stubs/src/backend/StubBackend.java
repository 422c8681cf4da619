/*
 * Stand-in for the app's web backend (the real one can't be had here). A small working server on a
 * loopback port that answers every endpoint of APIService except getCategories, with the methods,
 * paths, form and multipart fields the app sends and the JSON keys its models read. All data is kept
 * in memory and every reply is computed from earlier requests. Refusals come back as HTTP 200 with
 * {"error":true,"message":"..."} because the client reads the body only on success codes.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * In-memory stand-in for the learn_ateso backend, served with the JDK's HttpServer on 127.0.0.1.
 */
public class StubBackend {
    private static final String ROOT = "/learn_ateso/";
    private static final String PUBLIC = ROOT + "public/";
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final String ARTICLE = "article";
    private static final String EVENT = "event";
    private static final String HERITAGE = "heritage";

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final HttpServer server;
    private final ExecutorService executor;

    // Data, guarded by "this".
    private final Map<Integer, UserRec> users = new LinkedHashMap<>();
    private final Map<String, Integer> tokens = new HashMap<>();
    private final Map<Integer, Item> items = new LinkedHashMap<>();
    private final List<Map<String, Object>> reports = new ArrayList<>();
    private int nextUserId = 1;
    private int nextItemId = 1;
    private long seq = 0;

    /** A registered user. */
    private static final class UserRec {
        int id;
        String name, email, password, gender, createdOn, profilePic, registrationId;
    }

    /** An article, event or heritage item; kind tells which. */
    private static final class Item {
        String kind;
        int id, postedBy;
        String title, text, eventDate, picture, status, postedOn;
        long order;
        final Set<Integer> fans = new LinkedHashSet<>(); // likes, or interest for events
    }

    /** A refused request: answered with error true and this message. */
    private static final class Refusal extends RuntimeException {
        private static final long serialVersionUID = 1L;

        Refusal(String message) {
            super(message, null, false, false);
        }
    }

    /** Parsed request body: text fields and the picture file name of a multipart part, if any. */
    private static final class Body {
        final Map<String, String> fields = new HashMap<>();
        String fileName;
    }

    private StubBackend(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        AtomicInteger n = new AtomicInteger();
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-backend-" + n.incrementAndGet());
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext(ROOT, this::handle);
    }

    /** Starts a server on 127.0.0.1:port (0 = a free port). */
    public static StubBackend start(int port) {
        try {
            StubBackend backend = new StubBackend(port);
            backend.server.start();
            return backend;
        } catch (IOException e) {
            throw new IllegalStateException("Could not start the stub backend: " + e, e);
        }
    }

    /** The base URL the app uses, e.g. http://127.0.0.1:8080/learn_ateso/. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + ROOT;
    }

    /** Stops the server. */
    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Copies of the stored issue reports (issue_category, issue_id, reported_by, comment). */
    public synchronized List<Map<String, Object>> reports() {
        List<Map<String, Object>> copy = new ArrayList<>();
        for (Map<String, Object> r : reports) {
            copy.add(new LinkedHashMap<>(r));
        }
        return copy;
    }

    /** The push registration id last sent through updateFcm for the user, or null. */
    public synchronized String registrationIdOf(int userId) {
        UserRec u = users.get(userId);
        return u == null ? null : u.registrationId;
    }

    /** Runs the server alone: port from args[0] (default 8080); prints the base URL. */
    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StubBackend backend = start(port);
        System.out.println(backend.baseUrl());
        System.out.flush();
        Thread.currentThread().join();
    }

    // ------------------------------------------------------------------ HTTP plumbing

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        Map<String, Object> reply;
        try {
            String path = ex.getRequestURI().getPath();
            if (!path.startsWith(PUBLIC)) {
                status = 404;
                reply = error("Not found");
            } else {
                String[] seg = path.substring(PUBLIC.length()).split("/");
                String method = ex.getRequestMethod().toUpperCase();
                String auth = ex.getRequestHeaders().getFirst("Authorization");
                Body body = "POST".equals(method) ? parseBody(ex) : new Body();
                synchronized (this) {
                    reply = route(method, seg, auth, body);
                }
                if (reply == null) {
                    status = 404;
                    reply = error("Not found: " + method + " " + path);
                }
            }
        } catch (Refusal r) {
            reply = error(r.getMessage());
        } catch (RuntimeException e) {
            status = 500;
            reply = error("Server error: " + e);
        }
        byte[] out = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static Map<String, Object> error(String message) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("error", true);
        m.put("message", message);
        return m;
    }

    private static Map<String, Object> ok(String message) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("error", false);
        m.put("message", message);
        return m;
    }

    private static Body parseBody(HttpExchange ex) throws IOException {
        byte[] raw = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Body body = new Body();
        if (type != null && type.toLowerCase().startsWith("multipart/")) {
            parseMultipart(raw, type, body);
        } else {
            String s = new String(raw, StandardCharsets.UTF_8);
            for (String pair : s.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                body.fields.put(URLDecoder.decode(k, StandardCharsets.UTF_8),
                        URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }
        return body;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            bos.write(buf, 0, n);
        }
        return bos.toByteArray();
    }

    /**
     * Splits a multipart/form-data body on its boundary. A part with a filename is the picture (its
     * file name is kept); other parts are text (UTF-8; a JSON string literal is unquoted).
     */
    private static void parseMultipart(byte[] raw, String contentType, Body body) {
        String boundary = headerParam(contentType, "boundary");
        if (boundary == null) {
            throw new Refusal("Malformed upload: no multipart boundary");
        }
        // ISO-8859-1 maps bytes 1:1 to chars, so offsets stay byte offsets.
        String all = new String(raw, StandardCharsets.ISO_8859_1);
        String delim = "--" + boundary;
        int pos = all.indexOf(delim);
        while (pos >= 0) {
            int start = pos + delim.length();
            if (all.startsWith("--", start)) {
                break; // closing delimiter
            }
            int next = all.indexOf("\r\n" + delim, start);
            if (next < 0) {
                break;
            }
            String part = all.substring(start, next);
            if (part.startsWith("\r\n")) {
                part = part.substring(2);
            }
            int headEnd = part.indexOf("\r\n\r\n");
            String head = headEnd < 0 ? part : part.substring(0, headEnd);
            String content = headEnd < 0 ? "" : part.substring(headEnd + 4);
            String disposition = null;
            String partType = null;
            for (String line : head.split("\r\n")) {
                int colon = line.indexOf(':');
                if (colon < 0) {
                    continue;
                }
                String headerName = line.substring(0, colon).trim().toLowerCase();
                if (headerName.equals("content-disposition")) {
                    disposition = line.substring(colon + 1).trim();
                } else if (headerName.equals("content-type")) {
                    partType = line.substring(colon + 1).trim().toLowerCase();
                }
            }
            if (disposition != null) {
                String name = utf8(headerParam(disposition, "name"));
                String fileName = utf8(headerParam(disposition, "filename"));
                if (fileName != null) {
                    if (!fileName.isEmpty() && !content.isEmpty()) {
                        body.fileName = fileName;
                    }
                } else if (name != null) {
                    String text = utf8(content);
                    if (partType != null && partType.contains("json") && text.length() >= 2
                            && text.startsWith("\"") && text.endsWith("\"")) {
                        text = new Gson().fromJson(text, String.class);
                    }
                    body.fields.put(name, text);
                }
            }
            pos = next + 2;
        }
    }

    private static String utf8(String isoText) {
        return isoText == null ? null
                : new String(isoText.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
    }

    /** Reads param="value" or param=value from a header value such as Content-Disposition. */
    private static String headerParam(String header, String param) {
        for (String piece : header.split(";")) {
            String p = piece.trim();
            int eq = p.indexOf('=');
            if (eq > 0 && p.substring(0, eq).trim().equalsIgnoreCase(param)) {
                String v = p.substring(eq + 1).trim();
                if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) {
                    v = v.substring(1, v.length() - 1);
                }
                return v;
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ routing

    /** Answers one request; null means no such endpoint. Caller holds the lock. */
    private Map<String, Object> route(String method, String[] seg, String auth, Body b) {
        String op = seg[0];
        if ("GET".equals(method)) {
            switch (op) {
                case "getArticlesForBrowsing":
                    return browse(ARTICLE, "browsedArticlesList", seg);
                case "getEventsForBrowsing":
                    return browse(EVENT, "browsedEventList", seg);
                case "getHeritageForBrowsing":
                    return browse(HERITAGE, "browsedHeritageList", seg);
                case "getUserDraftArticles":
                    return userList(ARTICLE, "draft", "draftArticlesList", seg, auth);
                case "getUserPostedArticles":
                    return userList(ARTICLE, "posted", "postedArticlesList", seg, auth);
                case "getUserLikedArticles":
                    return userList(ARTICLE, "liked", "likedArticlesList", seg, auth);
                case "getUserDraftEvents":
                    return userList(EVENT, "draft", "draftEventList", seg, auth);
                case "getUserPostedEvents":
                    return userList(EVENT, "posted", "postedEventList", seg, auth);
                case "getUserInterestedEvents":
                    return userList(EVENT, "liked", "interestedEventList", seg, auth);
                case "getUserDraftHeritage":
                    return userList(HERITAGE, "draft", "draftHeritageList", seg, auth);
                case "getUserPostedHeritage":
                    return userList(HERITAGE, "posted", "postedHeritageList", seg, auth);
                case "getUserLikedHeritage":
                    return userList(HERITAGE, "liked", "likedHeritageList", seg, auth);
                case "getArticleDetails":
                    return details(ARTICLE, seg);
                case "getEventDetails":
                    return details(EVENT, seg);
                case "getHeritageDetails":
                    return details(HERITAGE, seg);
                case "getUserStats":
                    return userStats(seg, auth);
                default:
                    return null;
            }
        }
        if (!"POST".equals(method)) {
            return null;
        }
        switch (op) {
            case "register":
                return register(b);
            case "login":
                return login(b);
            case "changePassword":
                return changePassword(auth, b);
            case "updateFcm":
                return updateFcm(seg, auth, b);
            case "saveProfile":
                return saveProfile(auth, b);
            case "createArticle":
                return save(ARTICLE, null, "posted", auth, b);
            case "updateArticle":
                return save(ARTICLE, pathInt(seg, 1, "article id"), "posted", auth, b);
            case "saveDraftArticle":
                return save(ARTICLE, null, "draft", auth, b);
            case "updateDraftArticle":
                return save(ARTICLE, pathInt(seg, 1, "article id"), "draft", auth, b);
            case "createEvent":
                return save(EVENT, null, "posted", auth, b);
            case "updateEvent":
                return save(EVENT, pathInt(seg, 1, "event id"), "posted", auth, b);
            case "saveDraftEvent":
                return save(EVENT, null, "draft", auth, b);
            case "updateDraftEvent":
                return save(EVENT, pathInt(seg, 1, "event id"), "draft", auth, b);
            case "postHeritage":
                return save(HERITAGE, null, "posted", auth, b);
            case "postHeritageUpdate":
                return save(HERITAGE, pathInt(seg, 1, "heritage id"), "posted", auth, b);
            case "saveDraftHeritage":
                return save(HERITAGE, null, "draft", auth, b);
            case "updateDraftHeritage":
                return save(HERITAGE, pathInt(seg, 1, "heritage id"), "draft", auth, b);
            case "likeArticle":
                return fan(ARTICLE, "article_id", true, auth, b);
            case "unLikeArticle":
                return fan(ARTICLE, "article_id", false, auth, b);
            case "likeHeritage":
                return fan(HERITAGE, "heritage_id", true, auth, b);
            case "unLikeHeritage":
                return fan(HERITAGE, "heritage_id", false, auth, b);
            case "showInterestInEvent":
                return fan(EVENT, "event_id", true, auth, b);
            case "unShowInterestInEvent":
                return fan(EVENT, "event_id", false, auth, b);
            case "reportIssue":
                return reportIssue(auth, b);
            default:
                return null;
        }
    }

    // ------------------------------------------------------------------ helpers

    private static String now() {
        return LocalDateTime.now().format(DATE);
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String required(Body b, String key, String label) {
        String v = b.fields.get(key);
        if (blank(v)) {
            throw new Refusal("Please enter the " + label);
        }
        return v.trim();
    }

    private static int pathInt(String[] seg, int i, String label) {
        if (seg.length <= i) {
            throw new Refusal("Missing " + label);
        }
        try {
            return Integer.parseInt(seg[i]);
        } catch (NumberFormatException e) {
            throw new Refusal("Invalid " + label + ": " + seg[i]);
        }
    }

    private static Integer fieldInt(Body b, String key) {
        String v = b.fields.get(key);
        if (blank(v)) {
            return null;
        }
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            throw new Refusal("Invalid " + key + ": " + v);
        }
    }

    /** The user of the Bearer token; refuses a missing/unknown token or one of another user. */
    private UserRec authUser(String auth, Integer claimedUserId) {
        String token = auth == null ? "" : auth.trim();
        if (token.regionMatches(true, 0, "Bearer ", 0, 7)) {
            token = token.substring(7).trim();
        }
        Integer id = token.isEmpty() ? null : tokens.get(token);
        if (id == null) {
            throw new Refusal("You are not logged in or your session has expired. Please log in again");
        }
        if (claimedUserId != null && claimedUserId.intValue() != id.intValue()) {
            throw new Refusal("This request does not match your account. Please log in again");
        }
        return users.get(id);
    }

    private UserRec userByEmail(String email) {
        for (UserRec u : users.values()) {
            if (u.email.equalsIgnoreCase(email.trim())) {
                return u;
            }
        }
        return null;
    }

    private static Map<String, Object> userJson(UserRec u) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("user_id", u.id);
        m.put("name", u.name);
        m.put("email", u.email);
        m.put("created_on", u.createdOn);
        m.put("profile_pic", u.profilePic);
        m.put("gender", u.gender);
        return m;
    }

    private static String label(String kind) {
        return ARTICLE.equals(kind) ? "Article" : EVENT.equals(kind) ? "Event" : "Heritage";
    }

    private Item item(String kind, int id) {
        Item it = items.get(id);
        if (it == null || !it.kind.equals(kind)) {
            throw new Refusal(label(kind) + " not found");
        }
        return it;
    }

    /** The item as the app's model reads it; viewerId decides is_liked / is_interested. */
    private Map<String, Object> itemJson(Item it, int viewerId) {
        UserRec poster = users.get(it.postedBy);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put(it.kind + "_id", it.id);
        switch (it.kind) {
            case ARTICLE:
                m.put("name", it.title);
                m.put("content", it.text);
                m.put("image_name", it.picture);
                break;
            case EVENT:
                m.put("name", it.title);
                m.put("description", it.text);
                m.put("event_date", it.eventDate);
                m.put("image", it.picture);
                break;
            default:
                m.put("caption", it.text);
                m.put("image", it.picture);
                break;
        }
        m.put("posted_on", it.postedOn);
        m.put("posted_by", it.postedBy);
        m.put("user_name", poster == null ? null : poster.name);
        m.put("profile_pic", poster == null ? null : poster.profilePic);
        m.put(it.kind + "_status", it.status);
        if (EVENT.equals(it.kind)) {
            m.put("is_interested", it.fans.contains(viewerId));
            m.put("interested_number", it.fans.size());
        } else {
            m.put("is_liked", it.fans.contains(viewerId));
            m.put("likes_number", it.fans.size());
        }
        return m;
    }

    /** One page (numbered from 0) of the items, newest first, under listKey with pages_count. */
    private Map<String, Object> page(List<Item> list, String listKey, String[] seg, int firstIndex,
                                     int viewerId) {
        int page = pathInt(seg, firstIndex, "page");
        int size = pathInt(seg, firstIndex + 1, "page size");
        if (page < 0 || size <= 0) {
            throw new Refusal("Invalid page or page size");
        }
        list.sort((a, c) -> Long.compare(c.order, a.order));
        int pages = (list.size() + size - 1) / size;
        List<Map<String, Object>> out = new ArrayList<>();
        long from = (long) page * size;
        for (long i = from; i < Math.min(list.size(), from + size); i++) {
            out.add(itemJson(list.get((int) i), viewerId));
        }
        Map<String, Object> m = ok(out.size() + " item(s) found");
        m.put("pages_count", pages);
        m.put(listKey, out);
        return m;
    }

    // ------------------------------------------------------------------ endpoints

    private Map<String, Object> register(Body b) {
        String name = required(b, "name", "name");
        String email = required(b, "email", "email address");
        String password = required(b, "password", "password");
        if (!email.contains("@")) {
            throw new Refusal("Please enter a valid email address");
        }
        if (userByEmail(email) != null) {
            throw new Refusal("An account with this email already exists");
        }
        UserRec u = new UserRec();
        u.id = nextUserId++;
        u.name = name;
        u.email = email;
        u.password = b.fields.get("password");
        u.gender = b.fields.get("gender") == null ? null : b.fields.get("gender").trim();
        u.createdOn = now();
        users.put(u.id, u);
        Map<String, Object> m = ok("Registration successful");
        m.put("user", userJson(u));
        return m;
    }

    private Map<String, Object> login(Body b) {
        String email = required(b, "email", "email address");
        String password = b.fields.get("password");
        if (blank(password)) {
            throw new Refusal("Please enter the password");
        }
        UserRec u = userByEmail(email);
        if (u == null || !u.password.equals(password)) {
            throw new Refusal("Incorrect email or password");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u.id);
        Map<String, Object> m = ok("Login successful");
        m.put("user", userJson(u));
        m.put("access_token", token);
        return m;
    }

    private Map<String, Object> changePassword(String auth, Body b) {
        UserRec u = authUser(auth, null);
        String email = required(b, "email", "email address");
        String current = b.fields.get("password");
        String fresh = b.fields.get("new_password");
        if (blank(current)) {
            throw new Refusal("Please enter your current password");
        }
        if (blank(fresh)) {
            throw new Refusal("Please enter the new password");
        }
        if (!u.email.equalsIgnoreCase(email)) {
            throw new Refusal("The email does not match your account");
        }
        if (!u.password.equals(current)) {
            throw new Refusal("Your current password is incorrect");
        }
        u.password = fresh;
        return ok("Password changed successfully");
    }

    private Map<String, Object> updateFcm(String[] seg, String auth, Body b) {
        UserRec u = authUser(auth, pathInt(seg, 1, "user id"));
        u.registrationId = required(b, "fcm_registration_id", "registration id");
        return ok("Device registered for notifications");
    }

    private Map<String, Object> saveProfile(String auth, Body b) {
        UserRec u = authUser(auth, fieldInt(b, "user_id"));
        String name = required(b, "username", "name");
        String email = required(b, "email", "email address");
        if (!email.contains("@")) {
            throw new Refusal("Please enter a valid email address");
        }
        UserRec other = userByEmail(email);
        if (other != null && other != u) {
            throw new Refusal("An account with this email already exists");
        }
        u.name = name;
        u.email = email;
        String gender = b.fields.get("gender");
        if (!blank(gender)) {
            u.gender = gender.trim();
        }
        String pic = pictureName(b);
        if (pic != null) {
            u.profilePic = pic;
        }
        Map<String, Object> m = ok("Profile saved");
        m.put("user", userJson(u));
        return m;
    }

    /** The uploaded picture's file name: the file part's filename, else the "name" part. */
    private static String pictureName(Body b) {
        if (b.fileName == null) {
            return null;
        }
        String n = b.fields.get("name");
        String name = !blank(b.fileName) ? b.fileName : n;
        int slash = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        return slash >= 0 ? name.substring(slash + 1) : name;
    }

    private Map<String, Object> userStats(String[] seg, String auth) {
        UserRec u = authUser(auth, pathInt(seg, 1, "user id"));
        int articles = 0, heritage = 0, events = 0;
        for (Item it : items.values()) {
            if (it.postedBy == u.id && "posted".equals(it.status)) {
                if (ARTICLE.equals(it.kind)) {
                    articles++;
                } else if (EVENT.equals(it.kind)) {
                    events++;
                } else {
                    heritage++;
                }
            }
        }
        Map<String, Object> stats = new LinkedHashMap<>();
        stats.put("user_id", u.id);
        stats.put("articles_posted", articles);
        stats.put("heritage_posted", heritage);
        stats.put("events_posted", events);
        Map<String, Object> m = ok("User stats found");
        m.put("user_stats", stats);
        return m;
    }

    /**
     * Create (id null) or update an item, ending in the given status. Posts need every text field;
     * drafts need at least one field or a picture. An update without a picture keeps the old one.
     */
    private Map<String, Object> save(String kind, Integer id, String status, String auth, Body b) {
        UserRec u = authUser(auth, fieldInt(b, "posted_by"));
        boolean post = "posted".equals(status);
        String title, text, date = null;
        if (ARTICLE.equals(kind)) {
            title = b.fields.get("article_title");
            text = b.fields.get("content");
            if (post) {
                required(b, "article_title", "article title");
                required(b, "content", "article content");
            }
        } else if (EVENT.equals(kind)) {
            title = b.fields.get("event_title");
            text = b.fields.get("description");
            date = b.fields.get("event_date");
            if (post) {
                required(b, "event_title", "event title");
                required(b, "description", "event description");
                required(b, "event_date", "event date");
            }
        } else {
            title = null;
            text = b.fields.get("caption");
            if (post) {
                required(b, "caption", "caption");
            }
        }
        String pic = pictureName(b);
        Item it;
        if (id == null) {
            if (!post && blank(title) && blank(text) && blank(date) && pic == null) {
                throw new Refusal("Nothing to save: the draft is empty");
            }
            if (post && HERITAGE.equals(kind) && pic == null) {
                throw new Refusal("Please choose a picture");
            }
            it = new Item();
            it.kind = kind;
            it.id = nextItemId++;
            it.postedBy = u.id;
            items.put(it.id, it);
        } else {
            it = item(kind, id);
            if (it.postedBy != u.id) {
                throw new Refusal("You can only edit your own " + kind);
            }
            if (!post && !"draft".equals(it.status)) {
                throw new Refusal("This " + kind + " is already posted and is no longer a draft");
            }
            if (post && HERITAGE.equals(kind) && pic == null && it.picture == null) {
                throw new Refusal("Please choose a picture");
            }
        }
        String message;
        if (id == null) {
            message = post ? label(kind) + " posted successfully" : "Draft saved successfully";
        } else if (post) {
            message = "draft".equals(it.status) ? label(kind) + " posted successfully"
                    : label(kind) + " updated successfully";
        } else {
            message = "Draft updated successfully";
        }
        it.title = title == null ? null : title.trim();
        it.text = text == null ? null : text.trim();
        it.eventDate = date == null ? null : date.trim();
        if (pic != null) {
            it.picture = pic;
        }
        // posted_on: the time of saving a draft, or of posting; an edit of a posted item keeps it.
        if (!post || !"posted".equals(it.status)) {
            it.postedOn = now();
            it.order = ++seq;
        }
        it.status = status;
        Map<String, Object> m = ok(message);
        m.put(kind, itemJson(it, u.id));
        return m;
    }

    private Map<String, Object> browse(String kind, String listKey, String[] seg) {
        List<Item> list = new ArrayList<>();
        for (Item it : items.values()) {
            if (it.kind.equals(kind) && "posted".equals(it.status)) {
                list.add(it);
            }
        }
        return page(list, listKey, seg, 1, 0);
    }

    /** which: "draft" / "posted" (the user's own) or "liked" (liked or interesting to the user). */
    private Map<String, Object> userList(String kind, String which, String listKey, String[] seg,
                                         String auth) {
        UserRec u = authUser(auth, pathInt(seg, 3, "user id"));
        List<Item> list = new ArrayList<>();
        for (Item it : items.values()) {
            if (!it.kind.equals(kind)) {
                continue;
            }
            boolean in = "liked".equals(which)
                    ? it.fans.contains(u.id) && "posted".equals(it.status)
                    : it.postedBy == u.id && which.equals(it.status);
            if (in) {
                list.add(it);
            }
        }
        return page(list, listKey, seg, 1, u.id);
    }

    private Map<String, Object> details(String kind, String[] seg) {
        int userId = pathInt(seg, 1, "user id");
        Item it = item(kind, pathInt(seg, 2, kind + " id"));
        if (!"posted".equals(it.status) && it.postedBy != userId) {
            throw new Refusal(label(kind) + " not found");
        }
        Map<String, Object> m = ok(label(kind) + " found");
        m.put(kind, itemJson(it, userId));
        return m;
    }

    /** Like / unlike (articles, heritage) or show / withdraw interest (events). */
    private Map<String, Object> fan(String kind, String idKey, boolean add, String auth, Body b) {
        Integer userId = fieldInt(b, "user_id");
        UserRec u = authUser(auth, userId);
        Integer id = fieldInt(b, idKey);
        if (id == null) {
            throw new Refusal(label(kind) + " not found");
        }
        Item it = item(kind, id);
        if (!"posted".equals(it.status)) {
            throw new Refusal(label(kind) + " not found");
        }
        boolean event = EVENT.equals(kind);
        String message;
        if (add) {
            it.fans.add(u.id);
            message = event ? "You are interested in this event" : "You like this " + kind;
        } else {
            it.fans.remove(u.id);
            message = event ? "Interest withdrawn" : "You no longer like this " + kind;
        }
        Map<String, Object> m = ok(message);
        m.put(event ? "interested_number" : "likes_number", it.fans.size());
        m.put(event ? "is_interested" : "is_liked", it.fans.contains(u.id));
        return m;
    }

    private Map<String, Object> reportIssue(String auth, Body b) {
        UserRec u = authUser(auth, fieldInt(b, "reported_by"));
        String category = required(b, "issue_category", "issue category").toLowerCase();
        Integer issueId = fieldInt(b, "issue_id");
        String comment = required(b, "comment", "issue details");
        String kind = category.startsWith(ARTICLE) ? ARTICLE : category.startsWith(EVENT) ? EVENT
                : category.startsWith(HERITAGE) ? HERITAGE : null;
        if (kind == null) {
            throw new Refusal("Unknown issue category: " + category);
        }
        if (issueId == null) {
            throw new Refusal(label(kind) + " not found");
        }
        item(kind, issueId);
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("issue_category", kind);
        r.put("issue_id", issueId);
        r.put("reported_by", u.id);
        r.put("comment", comment);
        reports.add(Collections.unmodifiableMap(r));
        return ok("Thank you, the issue has been reported");
    }
}
