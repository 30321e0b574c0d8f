/*
 * Stand-in for the servers the app talks to and that can't be had here: the app's backend
 * (https://streaming.example: /api/<action>/format/json, /thumbs, /media, /mobile/download,
 * /uploads), Google's OAuth token endpoint and contacts feed, and Twitter's OAuth 1.0a endpoints
 * and user lookup. One HTTPS server on 127.0.0.1:443 inside the JVM that runs the app; the JVM's
 * jdk.net.hosts.file maps those names to 127.0.0.1 and its trust store holds the certificate.
 * State lives in memory, seeded from seed.json; every answer is worked out from the request and
 * that state (see Api for the actions).
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class Backend {

    /** One part of a multipart body. */
    static final class Part {
        String filename, contentType;
        byte[] data;
    }

    private static Backend instance;

    final Map<String, List<JsonObject>> tables = new LinkedHashMap<>();
    final Map<String, byte[]> uploads = new HashMap<>();
    JsonObject config = new JsonObject();
    private final Api api = new Api(this);

    /** Starts the server once per JVM; later calls return the running one. */
    public static synchronized Backend start() {
        if (instance == null) {
            Backend backend = new Backend();
            backend.seed();
            backend.listen();
            instance = backend;
        }
        return instance;
    }

    public static Backend get() {
        return start();
    }

    /** A copy of what the server now holds in one table (users, likes, playlists, comments, ...). */
    public synchronized List<Map<String, Object>> records(String table) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (JsonObject o : t(table)) {
            out.add(new Gson().<Map<String, Object>>fromJson(o, Map.class));
        }
        return out;
    }

    // region ---- start ----

    private void seed() {
        try (InputStream in = Backend.class.getResourceAsStream("/seed.json")) {
            JsonObject seed = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
                if (e.getValue().isJsonArray()) {
                    for (JsonElement row : e.getValue().getAsJsonArray()) {
                        t(e.getKey()).add(resolveDates(row.getAsJsonObject()));
                    }
                }
            }
            config = seed.getAsJsonObject("config");
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server: cannot read seed.json", e);
        }
    }

    private static final Pattern RELATIVE = Pattern.compile("([-+])(\\d+)([mhd])");

    /** "-2d", "-5h", "+3d" in the seed become dates that far from now. */
    private static JsonObject resolveDates(JsonObject o) {
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            if (e.getValue().isJsonPrimitive() && e.getValue().getAsJsonPrimitive().isString()) {
                Matcher m = RELATIVE.matcher(e.getValue().getAsString());
                if (m.matches()) {
                    long unit = m.group(3).equals("m") ? 60000L : m.group(3).equals("h") ? 3600000L : 86400000L;
                    long delta = Long.parseLong(m.group(2)) * unit * (m.group(1).equals("-") ? -1 : 1);
                    e.setValue(new JsonPrimitive(date(System.currentTimeMillis() + delta)));
                }
            }
        }
        return o;
    }

    private void listen() {
        Exception[] failure = new Exception[1];
        // Started from a daemon thread so the server's own threads are daemons and never keep
        // the JVM alive.
        Thread starter = new Thread(() -> {
            // The JDK's TLS classes set themselves up through the first security provider. In a
            // Robolectric JVM that can be Conscrypt, which they can't use: set up without it.
            Provider first = Security.getProviders()[0];
            boolean conscrypt = first.getName().startsWith("Conscrypt");
            if (conscrypt) {
                Security.removeProvider(first.getName());
            }
            try {
                String trust = System.getProperty("javax.net.ssl.trustStore");
                File dir = trust != null ? new File(trust).getAbsoluteFile().getParentFile() : new File("stubs/server");
                KeyStore keys = KeyStore.getInstance("PKCS12");
                try (InputStream in = new FileInputStream(new File(dir, "server.jks"))) {
                    keys.load(in, "changeit".toCharArray());
                }
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(keys, "changeit".toCharArray());
                SSLContext ssl = SSLContext.getInstance("TLS");
                ssl.init(kmf.getKeyManagers(), null, null);
                ssl.createSSLEngine();
                HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("streaming.example"), 443), 64);
                server.setHttpsConfigurator(new HttpsConfigurator(ssl));
                server.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread worker = new Thread(r, "stand-in-server");
                    worker.setDaemon(true);
                    return worker;
                }));
                server.createContext("/", this::handle);
                server.start();
            } catch (Exception e) {
                failure[0] = e;
            } finally {
                if (conscrypt) {
                    Security.insertProviderAt(first, 1);
                }
            }
        });
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (failure[0] != null) {
            throw new IllegalStateException("stand-in server did not start on streaming.example:443 (see jdk.net.hosts.file)", failure[0]);
        }
    }

    // endregion
    // region ---- HTTP ----

    private void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            Map<String, String> params = new LinkedHashMap<>();
            Map<String, Part> files = new HashMap<>();
            form(ex.getRequestURI().getRawQuery(), params);
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("multipart/form-data")) {
                multipart(body, type, params, files);
            } else {
                form(new String(body, StandardCharsets.UTF_8), params);
            }
            synchronized (this) {
                route(ex, path, params, files);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } catch (Exception ignored) {
            }
        } finally {
            ex.close();
        }
    }

    private void route(HttpExchange ex, String path, Map<String, String> p, Map<String, Part> files) throws Exception {
        String[] seg = path.substring(1).split("/");
        if (path.startsWith("/api/") && seg.length >= 2) {
            sendJson(ex, 200, api.call(seg[1], p, files));
        } else if (path.startsWith("/thumbs/")) {
            send(ex, 200, "image/png", png(path));
        } else if (path.startsWith("/uploads/") && uploads.containsKey(seg[1])) {
            send(ex, 200, "image/png", uploads.get(seg[1]));
        } else if (path.startsWith("/media/") && (api.content(seg[1].replaceAll("\\..*", "")) != null
                || find("radio", "id", seg[1].replaceAll("^radio-|\\..*", "")) != null)) {
            boolean video = seg[1].endsWith(".mp4");
            send(ex, 200, video ? "video/mp4" : "audio/mpeg", media(seg[1], video));
        } else if (path.startsWith("/mobile/download/") && seg.length >= 3) {
            download(ex, seg);
        } else if (path.startsWith("/event/") && find("events", "id", seg[1]) != null) {
            JsonObject e = find("events", "id", seg[1]);
            send(ex, 200, "text/html; charset=utf-8", ("<html><body><h1>" + s(e, "title") + "</h1><p>" + s(e, "location") + "</p><p>"
                    + s(e, "start_date") + " " + s(e, "from_time") + " - " + s(e, "to_time") + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/oauth2/v4/token")) {
            googleToken(ex, p);
        } else if (path.equals("/m8/feeds/contacts/default/full")) {
            googleContacts(ex);
        } else if (path.startsWith("/oauth/") || path.startsWith("/1.1/")) {
            twitter(ex, path, p);
        } else {
            send(ex, 404, "text/plain", "Not here".getBytes(StandardCharsets.UTF_8));
        }
    }

    static void form(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    /** Reads a multipart/form-data body: text parts become params, file parts go to files. */
    private static void multipart(byte[] body, String contentType, Map<String, String> params, Map<String, Part> files) {
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        if (!b.find()) {
            return;
        }
        String text = new String(body, StandardCharsets.ISO_8859_1); // one char per byte, offsets stay byte offsets
        String delimiter = "--" + b.group(1);
        int at = text.indexOf(delimiter);
        while (at >= 0) {
            int start = at + delimiter.length();
            if (text.startsWith("--", start)) {
                break;
            }
            int next = text.indexOf(delimiter, start);
            if (next < 0) {
                break;
            }
            String part = text.substring(start + 2, next - 2); // after CRLF, before CRLF
            int split = part.indexOf("\r\n\r\n");
            String headers = part.substring(0, split);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            Matcher type = Pattern.compile("(?i)Content-Type:\\s*([^\\r\\n]+)").matcher(headers);
            String content = part.substring(split + 4);
            if (name.find()) {
                if (file.find()) {
                    Part f = new Part();
                    f.filename = file.group(1);
                    f.contentType = type.find() ? type.group(1).trim() : "application/octet-stream";
                    f.data = content.getBytes(StandardCharsets.ISO_8859_1);
                    files.put(name.group(1), f);
                } else {
                    params.put(name.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                }
            }
            at = next;
        }
    }

    private static void sendJson(HttpExchange ex, int status, JsonObject body) throws Exception {
        send(ex, status, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws Exception {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            ex.getResponseBody().write(body);
        }
    }

    // endregion
    // region ---- files ----

    private static final int[] PALETTE = {0x3F51B5, 0x009688, 0xE91E63, 0xFF9800, 0x673AB7, 0x4CAF50, 0x795548, 0x2196F3, 0xF44336, 0x607D8B};

    /** A plain placeholder: a solid 96x96 PNG whose colour follows from the file name. */
    static byte[] png(String name) throws Exception {
        int rgb = PALETTE[Math.floorMod(name.hashCode(), PALETTE.length)];
        int size = 96;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < size; y++) {
            raw.write(0);
            for (int x = 0; x < size; x++) {
                raw.write(rgb >> 16);
                raw.write(rgb >> 8 & 0xFF);
                raw.write(rgb & 0xFF);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        ByteArrayOutputStream packed = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!deflater.finished()) {
            packed.write(buf, 0, deflater.deflate(buf));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        chunk(out, "IHDR", new byte[]{0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", packed.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws Exception {
        out.write(new byte[]{(byte) (data.length >>> 24), (byte) (data.length >>> 16), (byte) (data.length >>> 8), (byte) data.length});
        byte[] head = type.getBytes(StandardCharsets.US_ASCII);
        out.write(head);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(head);
        crc.update(data);
        long c = crc.getValue();
        out.write(new byte[]{(byte) (c >>> 24), (byte) (c >>> 16), (byte) (c >>> 8), (byte) c});
    }

    /** A few bytes standing for the media file: a tagged header naming the item. */
    private static byte[] media(String name, boolean video) {
        return ((video ? "\0\0\0\u0018ftypmp42" : "ID3\u0003\0\0\0\0\0\0") + "stand-in media " + name).getBytes(StandardCharsets.ISO_8859_1);
    }

    /** /mobile/download/<base64 id>/<token>: only for a valid session and open or bought content. */
    private void download(HttpExchange ex, String[] seg) throws Exception {
        String id = new String(Base64.getDecoder().decode(seg[2]), StandardCharsets.UTF_8);
        JsonObject user = seg.length > 3 ? api.userByToken(seg[3]) : null;
        JsonObject c = api.content(id);
        if (c == null) {
            send(ex, 404, "text/plain", "No such content".getBytes(StandardCharsets.UTF_8));
        } else if (user == null || !api.canDownload(user, c)) {
            send(ex, 403, "text/plain", "Not allowed".getBytes(StandardCharsets.UTF_8));
        } else {
            boolean video = "video".equals(s(c, "type"));
            ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + s(c, "title") + (video ? ".mp4" : ".mp3") + "\"");
            send(ex, 200, video ? "video/mp4" : "audio/mpeg", media(id, video));
        }
    }

    // endregion
    // region ---- Google ----

    /** Exchanges an authorization code for an access token bound to that code. */
    private void googleToken(HttpExchange ex, Map<String, String> p) throws Exception {
        JsonObject out = new JsonObject();
        if (!"authorization_code".equals(p.get("grant_type"))) {
            out.addProperty("error", "unsupported_grant_type");
            sendJson(ex, 400, out);
        } else if (p.get("code") == null || p.get("code").isEmpty()) {
            out.addProperty("error", "invalid_request");
            out.addProperty("error_description", "Missing required parameter: code");
            sendJson(ex, 400, out);
        } else {
            JsonObject token = new JsonObject();
            token.addProperty("code", p.get("code"));
            token.addProperty("access_token", "ya29." + UUID.randomUUID().toString().replace("-", ""));
            t("google_tokens").add(token);
            out.addProperty("access_token", s(token, "access_token"));
            out.addProperty("token_type", "Bearer");
            out.addProperty("expires_in", 3600);
            out.addProperty("scope", "https://www.google.com/m8/feeds/");
            sendJson(ex, 200, out);
        }
    }

    /** The contacts of the signed-in Google identity as the Atom feed GData's ContactFeed reads. */
    private void googleContacts(HttpExchange ex) throws Exception {
        String auth = String.valueOf(ex.getRequestHeaders().getFirst("Authorization"));
        if (!auth.startsWith("Bearer ") || find("google_tokens", "access_token", auth.substring(7)) == null) {
            send(ex, 401, "text/html", "<HTML><BODY>Token invalid</BODY></HTML>".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String now = iso(System.currentTimeMillis());
        StringBuilder x = new StringBuilder("<?xml version='1.0' encoding='UTF-8'?><feed xmlns='http://www.w3.org/2005/Atom'"
                + " xmlns:openSearch='http://a9.com/-/spec/opensearch/1.1/' xmlns:gContact='http://schemas.google.com/contact/2008'"
                + " xmlns:gd='http://schemas.google.com/g/2005'><id>default</id><updated>" + now + "</updated>"
                + "<category scheme='http://schemas.google.com/g/2005#kind' term='http://schemas.google.com/contact/2008#contact'/>"
                + "<title>Contacts</title><openSearch:totalResults>" + t("google_contacts").size() + "</openSearch:totalResults>"
                + "<openSearch:startIndex>1</openSearch:startIndex><openSearch:itemsPerPage>25</openSearch:itemsPerPage>");
        int n = 0;
        for (JsonObject c : t("google_contacts")) {
            x.append("<entry><id>http://www.google.com/m8/feeds/contacts/default/base/").append(++n).append("</id><updated>").append(now)
                    .append("</updated><category scheme='http://schemas.google.com/g/2005#kind' term='http://schemas.google.com/contact/2008#contact'/>")
                    .append("<title>").append(xml(s(c, "name"))).append("</title><gd:name><gd:fullName>").append(xml(s(c, "name")))
                    .append("</gd:fullName><gd:givenName>").append(xml(s(c, "given"))).append("</gd:givenName><gd:familyName>")
                    .append(xml(s(c, "family"))).append("</gd:familyName></gd:name>");
            if (!s(c, "email").isEmpty()) {
                x.append("<gd:email rel='http://schemas.google.com/g/2005#home' address='").append(xml(s(c, "email"))).append("' primary='true'/>");
            }
            if (!s(c, "phone").isEmpty()) {
                x.append("<gd:phoneNumber rel='http://schemas.google.com/g/2005#mobile'>").append(xml(s(c, "phone"))).append("</gd:phoneNumber>");
            }
            x.append("</entry>");
        }
        x.append("</feed>");
        ex.getResponseHeaders().set("GData-Version", "3.0");
        send(ex, 200, "application/atom+xml; charset=UTF-8", x.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String xml(String v) {
        return v.replace("&", "&amp;").replace("<", "&lt;").replace("'", "&apos;");
    }

    // endregion
    // region ---- Twitter ----

    /**
     * OAuth 1.0a as twitter4j drives it: a request token (remembering the callback), the
     * authorisation page that signs in the account named by screen_name (else the first seeded
     * one) and hands its verifier to the callback, the access token (needs that verifier) and the
     * user lookups (need an access token). Signatures are not checked.
     */
    private void twitter(HttpExchange ex, String path, Map<String, String> p) throws Exception {
        Map<String, String> oauth = new HashMap<>();
        Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(String.valueOf(ex.getRequestHeaders().getFirst("Authorization")));
        while (m.find()) {
            oauth.put(m.group(1), URLDecoder.decode(m.group(2), StandardCharsets.UTF_8));
        }
        oauth.putAll(p);
        JsonObject token = find("twitter_tokens", "token", String.valueOf(oauth.get("oauth_token")));
        JsonObject account = p.containsKey("screen_name") ? find("twitter_accounts", "screen_name", p.get("screen_name")) : t("twitter_accounts").get(0);
        switch (path) {
            case "/oauth/request_token": {
                JsonObject req = twitterToken("request", oauth.getOrDefault("oauth_callback", "oob"));
                send(ex, 200, "text/html", ("oauth_token=" + s(req, "token") + "&oauth_token_secret=" + s(req, "secret")
                        + "&oauth_callback_confirmed=true").getBytes(StandardCharsets.UTF_8));
                return;
            }
            case "/oauth/authorize":
            case "/oauth/authenticate":
                if (token == null || account == null || !"request".equals(s(token, "kind"))) {
                    break;
                }
                token.addProperty("verifier", UUID.randomUUID().toString().substring(0, 8));
                token.addProperty("account", s(account, "id"));
                if ("oob".equals(s(token, "callback"))) {
                    send(ex, 200, "text/html", ("<html><body>PIN: <code>" + s(token, "verifier") + "</code></body></html>").getBytes(StandardCharsets.UTF_8));
                } else {
                    String back = s(token, "callback");
                    ex.getResponseHeaders().set("Location", back + (back.contains("?") ? "&" : "?") + "oauth_token="
                            + URLEncoder.encode(s(token, "token"), StandardCharsets.UTF_8) + "&oauth_verifier=" + s(token, "verifier"));
                    send(ex, 302, "text/html", new byte[0]);
                }
                return;
            case "/oauth/access_token":
                if (token == null || !"request".equals(s(token, "kind")) || !s(token, "verifier").equals(oauth.get("oauth_verifier"))) {
                    break;
                }
                t("twitter_tokens").remove(token);
                JsonObject user = find("twitter_accounts", "id", s(token, "account"));
                JsonObject access = twitterToken("access", "");
                access.addProperty("account", s(user, "id"));
                send(ex, 200, "text/html", ("oauth_token=" + s(access, "token") + "&oauth_token_secret=" + s(access, "secret") + "&user_id="
                        + s(user, "id") + "&screen_name=" + s(user, "screen_name")).getBytes(StandardCharsets.UTF_8));
                return;
            case "/1.1/users/show.json":
            case "/1.1/account/verify_credentials.json":
                if (token == null || !"access".equals(s(token, "kind"))) {
                    break;
                }
                JsonObject who = path.contains("verify") ? find("twitter_accounts", "id", s(token, "account"))
                        : p.containsKey("user_id") ? find("twitter_accounts", "id", p.get("user_id")) : find("twitter_accounts", "screen_name", p.get("screen_name"));
                if (who == null) {
                    sendJson(ex, 404, new JsonParser().parse("{\"errors\":[{\"code\":50,\"message\":\"User not found.\"}]}").getAsJsonObject());
                    return;
                }
                JsonObject out = new JsonObject();
                out.addProperty("id", Long.parseLong(s(who, "id")));
                out.addProperty("id_str", s(who, "id"));
                out.addProperty("name", s(who, "name"));
                out.addProperty("screen_name", s(who, "screen_name"));
                out.addProperty("profile_image_url", s(who, "profile_image_url"));
                out.addProperty("profile_image_url_https", s(who, "profile_image_url"));
                out.addProperty("created_at", "Mon Jan 01 00:00:00 +0000 2018");
                out.addProperty("followers_count", 0);
                out.addProperty("friends_count", 0);
                out.addProperty("statuses_count", 0);
                sendJson(ex, 200, out);
                return;
            default:
                send(ex, 404, "application/json", "{\"errors\":[{\"code\":34,\"message\":\"Sorry, that page does not exist.\"}]}".getBytes(StandardCharsets.UTF_8));
                return;
        }
        sendJson(ex, 401, new JsonParser().parse("{\"errors\":[{\"code\":89,\"message\":\"Invalid or expired token.\"}]}").getAsJsonObject());
    }

    private JsonObject twitterToken(String kind, String callback) {
        JsonObject token = new JsonObject();
        token.addProperty("kind", kind);
        token.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
        token.addProperty("secret", UUID.randomUUID().toString().replace("-", ""));
        token.addProperty("callback", callback);
        t("twitter_tokens").add(token);
        return token;
    }

    // endregion
    // region ---- state helpers ----

    List<JsonObject> t(String table) {
        return tables.computeIfAbsent(table, k -> new ArrayList<>());
    }

    JsonObject find(String table, String key, String value) {
        for (JsonObject o : t(table)) {
            if (s(o, key).equals(value)) {
                return o;
            }
        }
        return null;
    }

    /** One above the highest numeric id in the table. */
    String nextId(String table, String key) {
        long max = 0;
        for (JsonObject o : t(table)) {
            try {
                max = Math.max(max, Long.parseLong(s(o, key)));
            } catch (NumberFormatException ignored) {
            }
        }
        return String.valueOf(max + 1);
    }

    static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static String date(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }

    static long millis(String date) {
        try {
            SimpleDateFormat f = new SimpleDateFormat(date.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd");
            f.setTimeZone(TimeZone.getTimeZone("UTC"));
            return f.parse(date).getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    private static String iso(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }

    static JsonArray array(List<JsonObject> items) {
        JsonArray a = new JsonArray();
        items.forEach(a::add);
        return a;
    }

    // endregion
}
