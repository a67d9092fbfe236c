package telvoria.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Stand-in for the app's four news servers (WebServices.URL_SERVER1..4), which can't be had here.
 * Answers what the app asks (../shared/server-api.md): articles, menus, live matches, authors, tag
 * and web search from stubs/news-data.json, filtered, sorted and paged per request; users,
 * carousels and registered devices kept in memory. It stands in for the mail too: sign-up and
 * login print the verification code on the console. Binds 127.0.0.1 only. Every reply is HTTP 200
 * JSON in UTF-8, errors as {"error": ...}. Run from the project root (the data path is relative).
 */
public class NewsServer {
    private static String base;
    private static JSONObject data;
    /** Category nodes by id (the edition roots by the edition id), their parent ids and editions. */
    private static final Map<String, JSONObject> cats = new HashMap<>();
    private static final Map<String, String> up = new HashMap<>();
    private static final Map<String, JSONObject> editionOf = new HashMap<>();
    private static final List<JSONObject> articles = new ArrayList<>();
    private static final List<JSONObject> users = new ArrayList<>();
    private static final List<JSONObject> devices = new ArrayList<>();
    private static final Map<String, String> codes = new HashMap<>();
    private static final Set<String> sessions = new HashSet<>();
    private static final Random random = new Random();
    private static int seq;

    public static void main(String[] args) {
        System.out.println(start());
    }

    /** Starts the server once per JVM on a free port; gives its base URL. */
    public static synchronized String start() {
        if (base == null) base = System.getProperty("telvoria.stub.base");
        if (base != null) return base;
        try {
            data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/news-data.json")), StandardCharsets.UTF_8));
            JSONArray eds = data.getJSONArray("editions");
            for (int i = 0; i < eds.length(); i++) {
                JSONObject root = eds.getJSONObject(i).getJSONObject("menu");
                index(root, null, eds.getJSONObject(i).getString("acronym"), eds.getJSONObject(i));
            }
            JSONArray all = data.getJSONArray("articles");
            for (int i = 0; i < all.length(); i++) articles.add(expand(all.getJSONObject(i)));
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", NewsServer::handle);
            server.start();
            base = "http://127.0.0.1:" + server.getAddress().getPort();
            System.setProperty("telvoria.stub.base", base);
            return base;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static void index(JSONObject node, String parent, String path, JSONObject edition) throws Exception {
        String id = node.getString("id");
        node.put("path", path);
        cats.put(id, node);
        up.put(id, parent);
        editionOf.put(id, edition);
        JSONArray children = node.optJSONArray("children");
        for (int i = 0; children != null && i < children.length(); i++) {
            JSONObject child = children.getJSONObject(i);
            index(child, id, path + "/" + child.getString("sefriendly"), edition);
        }
    }

    /** The stored article with its category, author and tags filled in and the live score counted from its incidents. */
    private static JSONObject expand(JSONObject raw) throws Exception {
        JSONObject a = new JSONObject(raw.toString());
        JSONObject cat = cats.get(raw.getString("category"));
        a.put("_id", "a" + raw.getString("article_id"));
        a.put("category", new JSONObject().put("_id", cat.getString("_id")).put("id", cat.getString("id"))
                .put("name", cat.getString("name")).put("sefriendly", cat.getString("sefriendly"))
                .put("parent", cats.get(up.get(cat.getString("id"))).getString("path")));
        a.put("author", find(data.getJSONArray("authors"), "username", raw.getString("author")));
        JSONArray tags = new JSONArray();
        for (int i = 0; i < raw.getJSONArray("tags").length(); i++)
            tags.put(find(data.getJSONArray("tags"), "_id", raw.getJSONArray("tags").getString(i)));
        a.put("tags", tags);
        a.put("publish_date", raw.getString("created_at"));
        JSONArray incidents = raw.optJSONArray("incidents");
        if (incidents != null) {
            int local = 0, visitor = 0;
            for (int i = 0; i < incidents.length(); i++) {
                JSONObject incident = incidents.getJSONObject(i);
                if (incident.getString("type").equals("goal")) {
                    if (incident.getString("team").equals("local")) local++;
                    else visitor++;
                }
            }
            a.put("goles_local", local).put("goles_visitante", visitor).put("goals", local + "-" + visitor);
        }
        return a;
    }

    private static JSONObject find(JSONArray list, String key, String value) throws Exception {
        for (int i = 0; i < list.length(); i++)
            if (list.getJSONObject(i).getString(key).equalsIgnoreCase(value)) return list.getJSONObject(i);
        return null;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String reply;
        try {
            Map<String, String> q = params(exchange.getRequestURI().getRawQuery());
            if (exchange.getRequestMethod().equals("POST"))
                q.putAll(params(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1)));
            reply = route(exchange.getRequestURI().getPath(), q);
        } catch (Exception e) {
            reply = error(e.toString());
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    /** The app sends values unencoded (raw UTF-8 bytes, read here as ISO-8859-1) or form-encoded. */
    private static Map<String, String> params(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : new String(raw.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq), value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                value = URLDecoder.decode(value, "UTF-8");
            } catch (Exception e) {
                // a lone '%' in user text stays as typed
            }
            q.put(key, value);
        }
        return q;
    }

    private static String route(String path, Map<String, String> q) throws Exception {
        switch (path) {
            case "/articles": case "/articles/": case "/api/search":
                return page(filter(q), q.get("sort"), num(q.get("skip"), 0), num(q.get("take"), 10)).toString();
            case "/menus": return menu(q.get("path"), num(q.get("depth"), 3));
            case "/authors/getByUserName": return orError(find(data.getJSONArray("authors"), "username", "" + q.get("name")), "unknown author");
            case "/users/getByFilter": return subscriber("" + q.get("username"));
            case "/api/tags-search": return tags(norm(q.get("q")));
            case "/api/articles": return web(q.get("l"), norm(q.get("q")), num(q.get("page"), 1));
            case "/user/signup": return signUp(q);
            case "/api/users/getByFilter": return available(q);
            case "/api/users/verify": return verify(q.get("id"), q.get("token"));
            case "/user/login": return login(q.get("user"), q.get("password"));
            case "/user/logout": return sessions.remove(q.get("id")) ? "{\"sucess\":\"true\"}" : error("no session");
            case "/api/users/addCarousel": return addCarousel(q);
            case "/api/users/removeCarousel": return changeCarousel(q.get("userId"), q.get("q"), null, null);
            case "/api/users/updateCarousel": return changeCarousel(q.get("userId"), q.get("carouselId"), q.get("lang"), q.get("search"));
            case "/devices": return addDevice(q);
        }
        if (path.startsWith("/articles/")) return orError(find(new JSONArray(articles), "article_id", path.substring(10)), "unknown article");
        return error("unknown path " + path);
    }

    private static List<JSONObject> filter(Map<String, String> q) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        String term = norm(q.get("term")), section = q.get("cat_sefriendly");
        for (JSONObject a : articles) {
            List<String> line = new ArrayList<>();
            for (String id = a.getJSONObject("category").getString("id"); id != null; id = up.get(id)) line.add(id);
            String sections = " ";
            for (String id : line) sections += cats.get(id).optString("sefriendly") + " ";
            String text = a.getString("title") + " " + a.getString("abstract");
            for (int i = 0; i < a.getJSONArray("tags").length(); i++) text += " " + a.getJSONArray("tags").getJSONObject(i).getString("name");
            if (q.containsKey("parent") && !line.contains(q.get("parent"))) continue;
            if (q.containsKey("statuses") && !list(q.get("statuses")).contains("" + a.getInt("status"))) continue;
            if (q.containsKey("not_statuses") && list(q.get("not_statuses")).contains("" + a.getInt("status"))) continue;
            if (q.containsKey("author") && !a.getJSONObject("author").getString("username").equalsIgnoreCase(q.get("author"))) continue;
            if (q.containsKey("show_inarticle") && !q.get("show_inarticle").equals("" + a.getInt("show_inarticle"))) continue;
            if (!term.isEmpty() && !norm(text).contains(term)) continue;
            if (section != null && !section.isEmpty() && !sections.contains(" " + section + " ")
                    && !editionOf.get(line.get(0)).getString("lan").equals(section)) continue;
            out.add(a);
        }
        return out;
    }

    /** Sorts by the given key ("-" first: descending; orderNumber is the articles' order_num) and cuts [skip, skip+take). */
    private static JSONArray page(List<JSONObject> list, String sort, int skip, int take) {
        if (sort != null && !sort.isEmpty()) {
            String key = sort.replace("-", "").replace("orderNumber", "order_num");
            Comparator<JSONObject> order = (x, y) -> x.opt(key) instanceof Number
                    ? Double.compare(x.optDouble(key), y.optDouble(key)) : x.optString(key).compareTo(y.optString(key));
            list.sort(sort.startsWith("-") ? order.reversed() : order);
        }
        JSONArray out = new JSONArray();
        for (int i = Math.max(skip, 0); i < list.size() && i < skip + take; i++) out.put(list.get(i));
        return out;
    }

    /** The node whose path is asked (an edition's acronym, either case; else España 558), cut at depth levels. */
    private static String menu(String path, int depth) throws Exception {
        JSONObject node = cats.get("558");
        for (JSONObject n : cats.values()) if (n.getString("path").equalsIgnoreCase("" + path)) node = n;
        return new JSONArray().put(cut(node, depth)).toString();
    }

    private static JSONObject cut(JSONObject node, int depth) throws Exception {
        JSONObject copy = new JSONObject(node.toString());
        copy.remove("children");
        JSONArray children = node.optJSONArray("children");
        if (children == null || depth <= 1) return copy;
        List<JSONObject> sorted = new ArrayList<>();
        for (int i = 0; i < children.length(); i++) sorted.add(children.getJSONObject(i));
        sorted.sort(Comparator.comparingInt(c -> c.optInt("orderNumber")));
        JSONArray out = new JSONArray();
        for (JSONObject c : sorted) out.put(cut(c, depth - 1));
        return copy.put("children", out);
    }

    /** Tags whose name holds the text, those starting with it first; ten at most. */
    private static String tags(String text) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        JSONArray all = data.getJSONArray("tags");
        for (int i = 0; i < all.length(); i++)
            if (norm(all.getJSONObject(i).getString("name")).contains(text)) found.add(all.getJSONObject(i));
        found.sort(Comparator.comparing(t -> !norm(t.optString("name")).startsWith(text)));
        return page(found, null, 0, 10).toString();
    }

    /** Web results in language l holding q, newest first, ten a page from page 1. */
    private static String web(String lang, String text, int pageNumber) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        JSONArray all = data.getJSONArray("web");
        for (int i = 0; i < all.length(); i++) {
            JSONObject w = all.getJSONObject(i);
            if ((lang == null || lang.isEmpty() || w.getString("lang").equals(lang))
                    && norm(w.getString("title") + " " + w.getString("short_description")).contains(text)) found.add(w);
        }
        return page(found, "-publish_date", (pageNumber - 1) * 10, 10).toString();
    }

    private static String signUp(Map<String, String> q) throws Exception {
        String username = q.get("user"), email = q.get("email"), password = q.get("password");
        if (username == null || username.isEmpty() || email == null || email.isEmpty() || password == null || password.isEmpty())
            return error("user, email and password are required");
        JSONObject taken = user("username", username);
        // A retried POST of the same, still unverified sign-up gets the same id.
        if (taken != null && taken.getString("email").equalsIgnoreCase(email) && taken.getString("password").equals(password)
                && taken.getString("verified").equals("false")) return new JSONObject().put("id", taken.getString("id")).toString();
        if (taken != null) return error("username already registered");
        if (user("email", email) != null) return error("email already registered");
        JSONObject u = new JSONObject().put("id", "u" + (++seq)).put("username", username).put("email", email)
                .put("password", password).put("name", q.get("firstName")).put("firstName", q.get("firstName"))
                .put("lastname", q.get("lastName")).put("lastName", q.get("lastName")).put("country", q.get("country"))
                .put("verified", "false").put("settings", new JSONObject().put("carousels", new JSONArray()));
        users.add(u);
        sendCode(u);
        return new JSONObject().put("id", u.getString("id")).toString();
    }

    private static void sendCode(JSONObject u) throws Exception {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(u.getString("id"), code);
        System.out.println("[NewsServer] verification code for " + u.getString("username") + " (id " + u.getString("id") + "): " + code);
    }

    /** The code last printed for the user with this id (what its mail would hold); null once used. */
    public static String code(String userId) {
        return codes.get(userId);
    }

    private static JSONObject user(String key, String value) throws Exception {
        return find(new JSONArray(users), key, value == null ? "" : value.trim());
    }

    /** The user as the app reads it: everything but the password. */
    private static String shown(JSONObject u) throws Exception {
        JSONObject copy = new JSONObject(u.toString());
        copy.remove("password");
        return copy.toString();
    }

    private static String available(Map<String, String> q) throws Exception {
        String key = q.containsKey("email") ? "email" : "username";
        if (!q.containsKey(key)) return error("ask by email or username");
        return user(key, q.get(key)) == null ? "{\"validate\":true}" : error("exists");
    }

    private static String verify(String id, String code) throws Exception {
        JSONObject u = user("id", id);
        if (u == null) return error("unknown user");
        if (code == null || !code.equals(codes.get(id))) return "{\"verified\":\"false\"}";
        codes.remove(id);
        u.put("verified", "true");
        sessions.add(id);
        return shown(u);
    }

    private static String login(String name, String password) throws Exception {
        JSONObject u = user("username", name);
        if (u == null) u = user("email", name);
        if (u == null || !u.getString("password").equals(password)) return error("wrong user or password");
        if (u.getString("verified").equals("false")) {
            sendCode(u);
            return new JSONObject().put("verified", "false").put("id", u.getString("id")).toString();
        }
        sessions.add(u.getString("id"));
        return shown(u);
    }

    /** A user's carousels, or a registered device's topics, by username or dev_id. */
    private static String subscriber(String name) throws Exception {
        JSONObject u = user("username", name);
        if (u == null) u = find(new JSONArray(devices), "dev_id", name);
        return u == null ? error("unknown user") : shown(u);
    }

    private static String addCarousel(Map<String, String> q) throws Exception {
        JSONObject u = user("id", q.get("userId"));
        if (u == null) return error("unknown user");
        JSONArray carousels = u.getJSONObject("settings").getJSONArray("carousels");
        if (carousels.length() >= 7) return error("7 carousels at most");
        carousels.put(new JSONObject().put("_id", "k" + (++seq)).put("query", q.get("query")).put("name", q.get("query"))
                .put("lang", q.get("lang")).put("search", num(q.get("search"), 0)));
        return carousels.toString();
    }

    /** Removes the user's carousel (lang null), or sets its lang and search; an unknown user id looks among the devices' topics. */
    private static String changeCarousel(String userId, String carouselId, String lang, String search) throws Exception {
        JSONObject u = user("id", userId);
        for (int d = 0; u == null && d < devices.size(); d++)
            if (find(devices.get(d).getJSONObject("settings").getJSONArray("carousels"), "_id", carouselId) != null) u = devices.get(d);
        if (u == null) return error("unknown user");
        JSONArray carousels = u.getJSONObject("settings").getJSONArray("carousels");
        for (int i = 0; i < carousels.length(); i++) {
            if (!carousels.getJSONObject(i).getString("_id").equals(carouselId)) continue;
            if (lang == null) carousels.remove(i);
            else carousels.getJSONObject(i).put("lang", lang).put("search", num(search, 0));
            return "{\"response\":\"777\"}";
        }
        return error("unknown carousel");
    }

    /** Stores the device; its chosen topics become the carousels of a subscriber known by its dev_id. */
    private static String addDevice(Map<String, String> q) throws Exception {
        String text = ("" + q.get("tags")).trim();
        JSONArray topics = new JSONArray(text.startsWith("[") ? text : "[" + text + "]"), carousels = new JSONArray();
        for (int i = 0; i < topics.length(); i++) {
            JSONObject t = topics.getJSONObject(i);
            carousels.put(new JSONObject().put("_id", "k" + (++seq)).put("query", t.optString("name")).put("name", t.optString("name"))
                    .put("sefriendly", t.optString("sefriendly")).put("lang", t.optString("lan")).put("search", 0));
        }
        String devId = "d" + (++seq);
        devices.add(new JSONObject().put("dev_id", devId).put("username", devId).put("token", q.get("token"))
                .put("country", q.get("country")).put("tags", topics).put("created_at", java.time.Instant.now().toString())
                .put("settings", new JSONObject().put("carousels", carousels)));
        return new JSONObject().put("response", "777").put("dev_id", devId).toString();
    }

    private static String orError(JSONObject found, String message) throws Exception {
        return found == null ? error(message) : found.toString();
    }

    private static String error(String message) {
        return "{\"error\":" + JSONObject.quote(message) + "}";
    }

    private static List<String> list(String values) {
        return Arrays.asList(values.split(","));
    }

    private static int num(String value, int otherwise) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return otherwise;
        }
    }

    /** Lower case without accents, for matching. */
    private static String norm(String text) {
        return text == null ? "" : Normalizer.normalize(text.toLowerCase(), Normalizer.Form.NFD).replaceAll("\\p{M}", "").trim();
    }
}
