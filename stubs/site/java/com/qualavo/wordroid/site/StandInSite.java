// Stand-in for the WordPress site and its "JSON API" plugin, used by the tests and the start command.
// It serves https://<Config.SITE_URL>/api/... on port 443 of the address that the hosts file gives that
// name (127.0.0.1), and computes every answer from the data file (system property "site.data", default stubs/site/site.json).
package com.qualavo.wordroid.site;

import com.qualavo.wordroid.Config;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class StandInSite {

    private static final char[] PASSWORD = "changeit".toCharArray();
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private static HttpsServer server;
    private static ExecutorService executor;
    private static JSONObject data;

    private StandInSite() {
    }

    /** Starts the site; does nothing if it is already running. */
    public static synchronized void start() {
        if (server != null) {
            return;
        }
        try {
            data = new JSONObject(Files.readString(
                    Path.of(System.getProperty("site.data", "stubs/site/site.json")), StandardCharsets.UTF_8));
            KeyStore store = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(System.getProperty("test.server.keystore"))) {
                store.load(in, PASSWORD);
            }
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(store, PASSWORD);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(keys.getKeyManagers(), null, null);

            HttpsServer s = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(Config.SITE_URL), 443), 0);
            s.setHttpsConfigurator(new HttpsConfigurator(tls));
            s.createContext("/", StandInSite::handle);
            executor = Executors.newCachedThreadPool();
            s.setExecutor(executor);
            s.start();
            server = s;
        } catch (Exception e) {
            throw new IllegalStateException("Cannot start the stand-in site: " + e, e);
        }
    }

    /** Stops the site, so the app sees it as unreachable; start() brings it back. */
    public static synchronized void stop() {
        if (server == null) {
            return;
        }
        server.stop(0);
        executor.shutdownNow();
        server = null;
        executor = null;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
            String path = exchange.getRequestURI().getPath();
            if (path.length() > 1 && path.endsWith("/")) {
                path = path.substring(0, path.length() - 1);
            }
            int[] status = {200};
            JSONObject answer;
            try {
                synchronized (StandInSite.class) {
                    answer = answer(path, query, status);
                }
            } catch (Exception e) {
                status[0] = 500;
                answer = new JSONObject(Map.of("status", "error", "error", String.valueOf(e)));
            }
            byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            exchange.sendResponseHeaders(status[0], body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static Map<String, String> parse(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    private static JSONObject answer(String path, Map<String, String> q, int[] status) throws JSONException {
        List<JSONObject> posts = new ArrayList<>();
        for (int i = 0; i < data.getJSONArray("posts").length(); i++) {
            posts.add(data.getJSONArray("posts").getJSONObject(i));
        }
        posts.sort((a, b) -> b.optString("date").compareTo(a.optString("date")));
        switch (path) {
            case "/api/get_recent_posts":
                return postList(posts, q);
            case "/api/get_category_posts": {
                JSONObject category = findCategory(q.getOrDefault("slug", ""));
                if (category == null) {
                    return notFound(status);
                }
                int id = category.getInt("id");
                posts.removeIf(p -> !inCategory(p, id));
                return postList(posts, q);
            }
            case "/api/get_search_results": {
                String term = q.getOrDefault("search", "").toLowerCase(Locale.ROOT);
                posts.removeIf(p -> term.isEmpty() || !(p.optString("title") + "\n" + p.optString("content"))
                        .toLowerCase(Locale.ROOT).contains(term));
                return postList(posts, q);
            }
            case "/api/get_category_index":
                return categoryIndex(posts, q);
            case "/api/get_post": {
                JSONObject post = findPost(q.get("id"));
                return post == null ? notFound(status) : ok().put("post", fullPost(post));
            }
            case "/api/respond/submit_comment":
                return submitComment(q, status);
            default:
                status[0] = 404;
                return new JSONObject().put("status", "error").put("error", "Unknown method.");
        }
    }

    private static JSONObject postList(List<JSONObject> posts, Map<String, String> q) throws JSONException {
        int count = number(q.get("count"), 10);
        int page = number(q.get("page"), 1);
        JSONArray list = new JSONArray();
        // List entries carry only id, title, thumbnail, date, categories and author, with no
        // content or comments, whereas the JSON API plugin's list methods return whole post
        // objects.
        for (int i = (page - 1) * count; i < posts.size() && i < page * count; i++) {
            JSONObject p = posts.get(i);
            list.put(new JSONObject().put("id", p.getInt("id")).put("title", p.getString("title"))
                    .put("thumbnail", p.getString("thumbnail")).put("date", p.getString("date"))
                    .put("categories", categoriesOf(p)).put("author", author(p)));
        }
        return ok().put("count", list.length()).put("count_total", posts.size())
                .put("pages", (posts.size() + count - 1) / count).put("posts", list);
    }

    private static JSONObject categoryIndex(List<JSONObject> posts, Map<String, String> q) throws JSONException {
        JSONArray all = data.getJSONArray("categories");
        int number = number(q.get("number"), Math.max(all.length(), 1));
        int page = number(q.get("page"), 1);
        JSONArray list = new JSONArray();
        for (int i = (page - 1) * number; i < all.length() && i < page * number; i++) {
            JSONObject c = all.getJSONObject(i);
            int id = c.getInt("id");
            int postCount = (int) posts.stream().filter(p -> inCategory(p, id)).count();
            // Categories here carry only id, slug, title and post_count; the plugin's category
            // objects also include fields such as description and parent.
            list.put(new JSONObject().put("id", c.getInt("id")).put("slug", c.getString("slug"))
                    .put("title", c.getString("title")).put("post_count", postCount));
        }
        return ok().put("count", list.length()).put("categories", list);
    }

    private static JSONObject fullPost(JSONObject p) throws JSONException {
        JSONArray comments = new JSONArray();
        JSONArray stored = p.getJSONArray("comments");
        for (int i = 0; i < stored.length(); i++) {
            JSONObject c = stored.getJSONObject(i);
            if (c.optBoolean("approved", true)) {
                comments.put(new JSONObject().put("id", c.getInt("id")).put("name", c.getString("name"))
                        .put("date", c.getString("date")).put("content", c.getString("content"))
                        .put("parent", c.getInt("parent")));
            }
        }
        // The post has only these fields; the plugin's post object also carries fields such as
        // slug, url, excerpt and tags, none of which the app receives here.
        return new JSONObject().put("id", p.getInt("id")).put("title", p.getString("title"))
                .put("content", p.getString("content")).put("date", p.getString("date"))
                .put("thumbnail", p.getString("thumbnail")).put("author", author(p))
                .put("comment_count", comments.length()).put("categories", categoriesOf(p))
                .put("comments", comments);
    }

    private static JSONObject submitComment(Map<String, String> q, int[] status) throws JSONException {
        for (String field : new String[] {"post_id", "name", "email", "content"}) {
            if (q.getOrDefault(field, "").isBlank()) {
                return new JSONObject().put("status", "error").put("error", "Missing " + field + ".");
            }
        }
        JSONObject post = findPost(q.get("post_id"));
        if (post == null) {
            return notFound(status);
        }
        String email = q.get("email").trim();
        boolean known = false;
        int lastId = 0;
        JSONArray posts = data.getJSONArray("posts");
        for (int i = 0; i < posts.length(); i++) {
            JSONArray comments = posts.getJSONObject(i).getJSONArray("comments");
            for (int j = 0; j < comments.length(); j++) {
                JSONObject c = comments.getJSONObject(j);
                lastId = Math.max(lastId, c.getInt("id"));
                known |= c.optBoolean("approved", true) && c.getString("email").equalsIgnoreCase(email);
            }
        }
        post.getJSONArray("comments").put(new JSONObject().put("id", lastId + 1).put("name", q.get("name"))
                .put("email", email).put("date", LocalDateTime.now().format(DATE))
                .put("content", q.get("content")).put("parent", 0).put("approved", known));
        return new JSONObject().put("status", known ? "ok" : "pending");
    }

    private static JSONObject findPost(String id) throws JSONException {
        JSONArray posts = data.getJSONArray("posts");
        for (int i = 0; id != null && i < posts.length(); i++) {
            if (String.valueOf(posts.getJSONObject(i).getInt("id")).equals(id.trim())) {
                return posts.getJSONObject(i);
            }
        }
        return null;
    }

    private static JSONObject findCategory(String slug) throws JSONException {
        JSONArray categories = data.getJSONArray("categories");
        for (int i = 0; i < categories.length(); i++) {
            JSONObject c = categories.getJSONObject(i);
            if (c.getString("slug").equals(slug) || c.getString("title").equalsIgnoreCase(slug)) {
                return c;
            }
        }
        return null;
    }

    private static boolean inCategory(JSONObject post, int categoryId) {
        JSONArray ids = post.optJSONArray("categories");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            if (ids.optInt(i) == categoryId) {
                return true;
            }
        }
        return false;
    }

    private static JSONArray categoriesOf(JSONObject post) throws JSONException {
        JSONArray list = new JSONArray();
        JSONArray categories = data.getJSONArray("categories");
        for (int i = 0; i < categories.length(); i++) {
            JSONObject c = categories.getJSONObject(i);
            if (inCategory(post, c.getInt("id"))) {
                list.put(new JSONObject().put("id", c.getInt("id")).put("slug", c.getString("slug"))
                        .put("title", c.getString("title")));
            }
        }
        return list;
    }

    /**
     * The author object holds only a name, while the plugin's author object also has fields such
     * as id, slug and nickname.
     */
    private static JSONObject author(JSONObject post) throws JSONException {
        return new JSONObject().put("name", post.getString("author"));
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("status", "ok");
    }

    private static JSONObject notFound(int[] status) throws JSONException {
        status[0] = 404;
        return new JSONObject().put("status", "error").put("error", "Not found.");
    }

    private static int number(String text, int fallback) {
        try {
            int n = Integer.parseInt(text.trim());
            return n > 0 ? n : fallback;
        } catch (RuntimeException e) {
            return fallback;
        }
    }
}
