/*
 * Stand-in for the app's backend (not rebuilt here): a small HTTP server, built on the JDK's
 * HttpServer and gson, that answers only the requests the app makes. It serves the JSON files of a
 * data folder, checks passwords, OAuth codes, client credentials and tokens, stores what the app
 * sends (registrations, unlocks, devices, comments, uploaded records) in memory and serves it back,
 * and gives every GET an ETag, answering 304 when it matches If-None-Match.
 *
 * The user's own resources (the profile and what the app uploads: favorites, check-ins, leads,
 * contacts, notes, likes, ...) are kept per signed-in user and served to that user alone; a GET of
 * one without a signed-in user answers 401. They start empty, but for the profile file, which is
 * the profile of the account whose attendee_id is its id. Everything else is shared. A saved
 * profile gets its full_name, display_address and biography_html made from their parts; a posted
 * record with the uuid of a stored one replaces it; a stored lead gets the name, organization and
 * job title of the attendee whose lead_code it holds.
 *
 * Data folder:
 *   app_configuration.json   the app configuration; "{server}" in any string becomes this server's
 *                            base URL, and each gathering's "accessible" is filled in per request
 *   terms_of_service.json    {"text": ...}
 *   accounts.json            [{"email", "password", "first_name", "last_name", "attendee_id", ...}]
 *   server.json              {"client_credentials": [Authorization values that may identify],
 *                             "unlock_codes": {gathering id: code}, "oauth_accounts": {provider id:
 *                             e-mail the provider signs in as}, "moderated_features": [feature types]}
 *   gatherings/<id>/<path>.json   a gathering's resources, e.g. events.json or
 *                            posts/3/comments.json; a resource with no file starts empty
 *   files/                   images the data's URIs point at
 *
 * Paths (the app id segment is not checked):
 *   GET  /apps/<app>/configuration
 *   POST /apps/<app>/oauth/token                         {"grant_type":"password","username","password"} or {"code"}
 *   GET  /apps/<app>/oauth/providers/<id>/authorize      redirects to redirect_uri with a code
 *   POST /apps/<app>/identify                            client credential in Authorization
 *   GET  /apps/<app>/terms_of_service
 *   POST /apps/<app>/password_requests                   {"email"}
 *   POST|DELETE /apps/<app>/devices                      {"device_token","platform"}
 *   GET  /apps/<app>/files/<name>                        uploaded images, and the data folder's files/
 *   POST /apps/<app>/gatherings/<id>/registrations       {"email","password",...}
 *   POST /apps/<app>/gatherings/<id>/unlock              {"unlock_code"}
 *   GET|POST /apps/<app>/gatherings/<id>/<resource>
 *   PUT|DELETE /apps/<app>/gatherings/<id>/<resource>/<record id>
 *   GET|POST /apps/<app>/gatherings/<id>/<feature>/<entity id>/comments
 *
 * Run: java com.zenmebex.server.BackendServer <port> <data folder>
 */
package com.zenmebex.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.regex.Pattern;

public class BackendServer {

    static final Gson GSON = new GsonBuilder().serializeNulls().create();
    /** The app's paths; the data's URIs use the same. */
    static final String APP_PATH = "/apps/1698";
    /** The resources whose records belong to the signed-in user who saved or uploaded them. */
    static final Set<String> OWN_RESOURCES = new HashSet<>(Arrays.asList("attendee_profile", "check_ins",
            "completed_tasks", "contacts", "favorited_events", "favorited_exhibitors", "leads", "likes", "notes",
            "personal_events", "ratings", "survey_responses"));

    final File dataFolder;
    final JsonObject settings;
    final JsonArray accounts;
    final SecureRandom random = new SecureRandom();
    /** Issued token -> e-mail of the signed-in user, or null for an identified client. */
    final Map<String, String> tokens = new HashMap<>();
    /** OAuth code -> e-mail; each code is used once. */
    final Map<String, String> oauthCodes = new HashMap<>();
    final Set<String> unlockedGatherings = new HashSet<>();
    /** Caller -> registered device tokens. */
    final Map<String, Set<String>> devices = new HashMap<>();
    /** "[<user's e-mail> ]<gathering id>/<resource path>" -> its records (an array, or one object). */
    final Map<String, JsonElement> resources = new HashMap<>();
    /** Comments kept back for moderation, by the same key as their list. */
    final Map<String, JsonArray> heldComments = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    HttpServer http;
    String base;

    public BackendServer(File dataFolder) throws IOException {
        this.dataFolder = dataFolder;
        this.settings = readFile(new File(dataFolder, "server.json"), new JsonObject()).getAsJsonObject();
        this.accounts = readFile(new File(dataFolder, "accounts.json"), new JsonArray()).getAsJsonArray();
    }

    public static void main(String[] args) throws IOException {
        BackendServer server = new BackendServer(new File(args.length > 1 ? args[1] : "stubs/sample-data"));
        server.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Serving " + server.dataFolder + " at " + server.getAppConfigurationUrl());
    }

    /**
     * Listens on 127.0.0.1; port 0 picks a free port.
     */
    public void start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        http.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (RuntimeException e) {
                send(exchange, 400, error(String.valueOf(e.getMessage())));
            } finally {
                exchange.close();
            }
        });
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    public String getBaseUrl() {
        return base;
    }

    public String getAppConfigurationUrl() {
        return base + APP_PATH + "/configuration";
    }

    synchronized void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String[] path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "").split("/");
        if (path.length < 3 || !path[0].equals("apps")) {
            send(exchange, 404, error("no such path"));
            return;
        }
        String[] rest = Arrays.copyOfRange(path, 2, path.length);
        String route = method + " " + String.join("/", rest);
        if (route.equals("GET configuration")) {
            appConfiguration(exchange);
        } else if (route.equals("POST oauth/token")) {
            authenticate(exchange);
        } else if (route.matches("GET oauth/providers/[^/]+/authorize")) {
            authorize(exchange, rest[2]);
        } else if (route.equals("POST identify")) {
            identify(exchange);
        } else if (route.equals("GET terms_of_service")) {
            send(exchange, 200, readData("terms_of_service.json"));
        } else if (route.equals("POST password_requests")) {
            passwordRequest(exchange);
        } else if (route.matches("(POST|DELETE) devices")) {
            device(exchange);
        } else if (route.matches("GET files/[^/]+")) {
            file(exchange, rest[1]);
        } else if (rest[0].equals("gatherings") && rest.length > 2 && gathering(rest[1]) != null) {
            gatheringRequest(exchange, rest[1], Arrays.copyOfRange(rest, 2, rest.length));
        } else {
            send(exchange, 404, error("no such path"));
        }
    }

    //----------------------------------------------------------------------------------------------
    // App configuration and sign-in
    //----------------------------------------------------------------------------------------------

    void appConfiguration(HttpExchange exchange) throws IOException {
        JsonObject configuration = readData("app_configuration.json").getAsJsonObject();
        for (JsonElement gathering : configuration.getAsJsonArray("gatherings")) {
            JsonObject g = gathering.getAsJsonObject();
            g.addProperty("accessible", isAccessible(g.get("id").getAsString()));
        }
        send(exchange, 200, configuration);
    }

    boolean isAccessible(String gatheringId) {
        return !unlockCodes().has(gatheringId) || unlockedGatherings.contains(gatheringId);
    }

    void authenticate(HttpExchange exchange) throws IOException {
        JsonObject params = readBody(exchange).getAsJsonObject();
        String email = null;
        if (params.has("code")) {
            // Any code works here without grant_type, client or redirect_uri; OAuth 2.0 asks for
            // grant_type authorization_code and the same redirect_uri as the authorize call.
            email = oauthCodes.remove(params.get("code").getAsString());
        } else if ("password".equals(string(params, "grant_type"))) {
            JsonObject account = account(string(params, "username"));
            if (account != null && string(account, "password").equals(string(params, "password"))) {
                email = string(account, "email");
            }
        }
        if (email == null) {
            send(exchange, 401, error("wrong e-mail, password or code"));
        } else {
            send(exchange, 201, issueToken(email));
        }
    }

    /**
     * The provider's sign-in page, reduced to its answer: the provider's account is signed in at
     * once, and the browser is sent back to the app with a code.
     */
    void authorize(HttpExchange exchange, String providerId) throws IOException {
        Map<String, String> query = query(exchange);
        JsonObject oauthAccounts = settings.has("oauth_accounts") ? settings.getAsJsonObject("oauth_accounts") : new JsonObject();
        String redirect = query.get("redirect_uri");
        if (!oauthAccounts.has(providerId) || redirect == null || !"code".equals(query.get("response_type"))) {
            send(exchange, 400, error("unknown provider or incomplete request"));
            return;
        }
        String code = newToken();
        oauthCodes.put(code, oauthAccounts.get(providerId).getAsString());
        // Any state query parameter is dropped; an OAuth 2.0 provider hands state back unchanged
        // along with the code.
        exchange.getResponseHeaders().set("Location", redirect + (redirect.contains("?") ? "&" : "?") + "code=" + code);
        exchange.sendResponseHeaders(302, -1);
    }

    void identify(HttpExchange exchange) throws IOException {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        JsonArray credentials = settings.has("client_credentials") ? settings.getAsJsonArray("client_credentials") : new JsonArray();
        for (JsonElement credential : credentials) {
            if (credential.getAsString().equals(authorization)) {
                send(exchange, 201, issueToken(null));
                return;
            }
        }
        send(exchange, 401, error("unknown client"));
    }

    JsonObject issueToken(String email) {
        String token = newToken();
        tokens.put(token, email);
        JsonObject identification = new JsonObject();
        identification.addProperty("access_token", token);
        identification.addProperty("token_type", "bearer");
        identification.addProperty("authenticated", email != null);
        return identification;
    }

    /**
     * The bearer token of the request, if this server issued it.
     */
    String token(HttpExchange exchange) {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (authorization == null || !authorization.regionMatches(true, 0, "Bearer ", 0, 7)) {
            return null;
        }
        String token = authorization.substring(7);
        return tokens.containsKey(token) ? token : null;
    }

    /**
     * The signed-in user's e-mail, or null when the request carries no user's token.
     */
    String user(HttpExchange exchange) {
        String token = token(exchange);
        return token != null ? tokens.get(token) : null;
    }

    void passwordRequest(HttpExchange exchange) throws IOException {
        JsonObject params = readBody(exchange).getAsJsonObject();
        JsonObject account = account(string(params, "email"));
        if (account == null) {
            send(exchange, 404, error("no account with this e-mail"));
            return;
        }
        send(exchange, 201, params);
    }

    void register(HttpExchange exchange, String gatheringId) throws IOException {
        JsonObject params = readBody(exchange).getAsJsonObject();
        String email = string(params, "email");
        if (email == null || email.isEmpty() || string(params, "password") == null || string(params, "password").isEmpty()) {
            send(exchange, 422, error("e-mail and password are required"));
        } else if (account(email) != null) {
            send(exchange, 409, error("an account with this e-mail exists"));
        } else {
            params.addProperty("gathering_id", gatheringId);
            accounts.add(params);
            JsonObject answer = new JsonObject();
            answer.addProperty("email", email);
            send(exchange, 201, answer);
        }
    }

    void device(HttpExchange exchange) throws IOException {
        String token = token(exchange);
        if (token == null) {
            send(exchange, 401, error("identify first"));
            return;
        }
        String caller = user(exchange) != null ? user(exchange) : token;
        String deviceToken = string(readBody(exchange).getAsJsonObject(), "device_token");
        Set<String> registered = devices.computeIfAbsent(caller, k -> new HashSet<>());
        if (exchange.getRequestMethod().equals("POST")) {
            registered.add(deviceToken);
            send(exchange, 201, null);
        } else {
            send(exchange, registered.remove(deviceToken) ? 200 : 404, null);
        }
    }

    //----------------------------------------------------------------------------------------------
    // Gatherings
    //----------------------------------------------------------------------------------------------

    void gatheringRequest(HttpExchange exchange, String gatheringId, String[] path) throws IOException {
        String method = exchange.getRequestMethod();
        if (path.length == 1 && path[0].equals("registrations") && method.equals("POST")) {
            register(exchange, gatheringId);
            return;
        }
        if (path.length == 1 && path[0].equals("unlock") && method.equals("POST")) {
            String code = string(readBody(exchange).getAsJsonObject(), "unlock_code");
            JsonElement expected = unlockCodes().get(gatheringId);
            if (expected != null && expected.getAsString().equals(code)) {
                unlockedGatherings.add(gatheringId);
                send(exchange, 200, null);
            } else {
                send(exchange, 403, error("wrong unlock code"));
            }
            return;
        }
        if (!isAccessible(gatheringId)) {
            send(exchange, 403, error("gathering is locked"));
            return;
        }
        boolean comments = path.length == 3 && path[2].equals("comments");
        boolean own = !comments && OWN_RESOURCES.contains(path[0]);
        if ((own || !method.equals("GET")) && user(exchange) == null) {
            send(exchange, 401, error("sign in first"));
            return;
        }
        String key = (own ? user(exchange) + " " : "") + gatheringId + "/" + (comments ? String.join("/", path) : path[0]);
        if (comments && method.equals("POST")) {
            comment(exchange, gatheringId, path, key);
        } else if (path.length == 1 || comments) {
            if (method.equals("GET")) {
                send(exchange, 200, records(key));
            } else if (method.equals("POST")) {
                send(exchange, 201, store(key, readRecord(exchange)));
            } else {
                send(exchange, 405, error("not allowed"));
            }
        } else if (path.length == 2) {
            record(exchange, key, Long.parseLong(path[1]));
        } else {
            send(exchange, 404, error("no such path"));
        }
    }

    JsonObject gathering(String gatheringId) throws IOException {
        for (JsonElement gathering : readData("app_configuration.json").getAsJsonObject().getAsJsonArray("gatherings")) {
            if (gathering.getAsJsonObject().get("id").getAsString().equals(gatheringId)) {
                return gathering.getAsJsonObject();
            }
        }
        return null;
    }

    JsonObject unlockCodes() {
        return settings.has("unlock_codes") ? settings.getAsJsonObject("unlock_codes") : new JsonObject();
    }

    /**
     * A resource's records, read from the data folder on first use. A user's own resource keeps of
     * its file only the profile of the account whose attendee_id is its id.
     */
    JsonElement records(String key) throws IOException {
        JsonElement records = resources.get(key);
        if (records == null) {
            String[] ownerAndPath = key.split(" ", 2);
            String[] parts = ownerAndPath[ownerAndPath.length - 1].split("/", 2);
            File file = new File(dataFolder, "gatherings/" + parts[0] + "/" + parts[1] + ".json");
            records = file.exists() ? readData(file) : new JsonArray();
            JsonObject account = ownerAndPath.length > 1 ? account(ownerAndPath[0]) : null;
            if (ownerAndPath.length > 1 && !(records.isJsonObject() && account != null
                    && records.getAsJsonObject().get("id").equals(account.get("attendee_id")))) {
                records = new JsonArray();
            }
            resources.put(key, records);
        }
        return records;
    }

    /**
     * Adds a record to a list, with a new id. A record matching an existing one in every field but
     * id, updated_at and removed_at, or holding its uuid, takes its place, or removes it when
     * removed_at is set. On a one-object resource, or a profile that an earlier save created, the
     * record's fields replace the stored ones.
     */
    JsonObject store(String key, JsonObject record) throws IOException {
        JsonElement records = records(key);
        if (records.isJsonObject()) {
            for (String field : record.keySet()) {
                records.getAsJsonObject().add(field, record.get(field));
            }
            return derive(key, records.getAsJsonObject());
        }
        JsonArray list = records.getAsJsonArray();
        if (key.endsWith("_profile") && list.size() > 0) {
            // a profile is one record, which the first save created: later saves change it
            JsonObject profile = list.get(0).getAsJsonObject();
            for (String field : record.keySet()) {
                profile.add(field, record.get(field));
            }
            return derive(key, profile);
        }
        long id = 0;
        for (int i = list.size() - 1; i >= 0; i--) {
            JsonObject existing = list.get(i).getAsJsonObject();
            id = Math.max(id, existing.has("id") ? existing.get("id").getAsLong() : 0);
            if (sameEntity(existing, record) || (record.has("uuid") && !record.get("uuid").isJsonNull()
                    && record.get("uuid").equals(existing.get("uuid")))) {
                list.remove(i);
                record.add("id", existing.get("id"));
            }
        }
        boolean removed = record.has("removed_at") && !record.get("removed_at").isJsonNull();
        if (!record.has("id")) {
            record.addProperty("id", id + 1);
        }
        if (!removed) {
            list.add(derive(key, record));
        }
        return record;
    }

    /**
     * Fills in what the server makes of a stored record: a profile's full_name, display_address and
     * biography_html from their parts, a lead's person from the attendee whose lead_code it holds.
     */
    JsonObject derive(String key, JsonObject record) throws IOException {
        if (key.endsWith("/attendee_profile")) {
            record.addProperty("full_name", join(" ", string(record, "prefix_name"), string(record, "first_name"), string(record, "last_name")));
            record.addProperty("display_address", join(", ", string(record, "display_street"), string(record, "display_street2"),
                    string(record, "display_city"), join(" ", string(record, "display_state"), string(record, "display_zip")),
                    string(record, "display_country")));
            String biography = join("", string(record, "biography_text"));
            record.addProperty("biography_html", biography == null ? null : "<p>" + biography.replace("&", "&amp;")
                    .replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;") + "</p>");
        } else if (key.endsWith("/leads")) {
            for (JsonElement attendee : records(key.replaceAll("^.* |/.*$", "") + "/attendees").getAsJsonArray()) {
                if (record.has("lead_code") && record.get("lead_code").equals(attendee.getAsJsonObject().get("lead_code"))) {
                    record.add("name", attendee.getAsJsonObject().get("full_name"));
                    record.add("organization", attendee.getAsJsonObject().get("organization"));
                    record.add("job_title", attendee.getAsJsonObject().get("job_title"));
                }
            }
        }
        return record;
    }

    static boolean sameEntity(JsonObject a, JsonObject b) {
        Set<String> fields = new HashSet<>(a.keySet());
        fields.addAll(b.keySet());
        fields.removeAll(Arrays.asList("id", "updated_at", "removed_at"));
        for (String field : fields) {
            if (!String.valueOf(a.get(field)).equals(String.valueOf(b.get(field)))) {
                return false;
            }
        }
        return true;
    }

    void record(HttpExchange exchange, String key, long id) throws IOException {
        JsonElement records = records(key);
        JsonArray list = records.isJsonArray() ? records.getAsJsonArray() : new JsonArray();
        for (int i = 0; i < list.size(); i++) {
            JsonObject existing = list.get(i).getAsJsonObject();
            if (!existing.has("id") || existing.get("id").getAsLong() != id) {
                continue;
            }
            switch (exchange.getRequestMethod()) {
                case "PUT":
                    JsonObject changes = readRecord(exchange);
                    for (String field : changes.keySet()) {
                        existing.add(field, changes.get(field));
                    }
                    existing.addProperty("id", id);
                    send(exchange, 200, existing);
                    return;
                case "DELETE":
                    list.remove(i);
                    send(exchange, 200, null);
                    return;
            }
        }
        send(exchange, 404, error("no such record"));
    }

    /**
     * Publishes a signed-in user's comment (201), or holds it back on a moderated feature (200).
     */
    void comment(HttpExchange exchange, String gatheringId, String[] path, String key) throws IOException {
        String text = string(readBody(exchange).getAsJsonObject(), "text");
        if (text == null || text.trim().isEmpty()) {
            send(exchange, 422, error("text is required"));
            return;
        }
        JsonObject account = account(user(exchange));
        JsonObject author = new JsonObject();
        author.addProperty("name", (string(account, "first_name") + " " + string(account, "last_name")).trim());
        if (account.has("attendee_id")) {
            author.addProperty("link", base + APP_PATH + "/gatherings/" + gatheringId + "/attendees/" + account.get("attendee_id").getAsString());
        }
        if (account.has("avatar_image_url")) {
            JsonObject photo = new JsonObject();
            photo.add("url", account.get("avatar_image_url"));
            author.add("photo", photo);
        }
        JsonObject comment = new JsonObject();
        comment.addProperty("text", text);
        comment.addProperty("short_text", text.length() > 100 ? text.substring(0, 100) : text);
        comment.addProperty("resource_type", path[0]);
        comment.addProperty("resource_id", Long.parseLong(path[1]));
        comment.addProperty("created_at", Instant.now().truncatedTo(ChronoUnit.SECONDS).toString());
        comment.add("author", author);
        JsonArray moderated = settings.has("moderated_features") ? settings.getAsJsonArray("moderated_features") : new JsonArray();
        if (moderated.contains(new JsonPrimitive(path[0]))) {
            heldComments.computeIfAbsent(key, k -> new JsonArray()).add(comment);
            send(exchange, 200, comment);
        } else {
            send(exchange, 201, store(key, comment));
        }
    }

    /**
     * An uploaded image, or a file of the data folder's files/ (e.g. a map image).
     */
    void file(HttpExchange exchange, String name) throws IOException {
        File file = new File(dataFolder, "files/" + name);
        byte[] bytes = files.containsKey(name) ? files.get(name)
                : file.isFile() && !name.startsWith(".") ? Files.readAllBytes(file.toPath()) : null;
        if (bytes == null) {
            send(exchange, 404, error("no such file"));
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", name.endsWith(".png") ? "image/png" : "image/jpeg");
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
    }

    /**
     * The uploaded record: the JSON body, or of a multipart body the "object" part, with an
     * "avatar" part stored as a file whose URL becomes the record's avatar_image_url.
     */
    JsonObject readRecord(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type == null || !type.startsWith("multipart/")) {
            return readBody(exchange).getAsJsonObject();
        }
        byte[] body = exchange.getRequestBody().readAllBytes();
        String boundary = "--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        String text = new String(body, StandardCharsets.ISO_8859_1);
        JsonObject record = new JsonObject();
        String avatar = null;
        for (String part : text.split(Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String headers = part.substring(0, split);
            String content = part.substring(split + 4, Math.max(split + 4, part.length() - 2));
            if (headers.contains("name=\"object\"")) {
                record = JsonParser.parseString(new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8)).getAsJsonObject();
            } else if (headers.contains("name=\"avatar\"")) {
                avatar = "avatar-" + (files.size() + 1) + ".jpg";
                files.put(avatar, content.getBytes(StandardCharsets.ISO_8859_1));
            }
        }
        if (avatar != null) {
            record.addProperty("avatar_image_url", base + APP_PATH + "/files/" + avatar);
        }
        return record;
    }

    //----------------------------------------------------------------------------------------------
    // Helpers
    //----------------------------------------------------------------------------------------------

    JsonObject account(String email) {
        for (JsonElement account : accounts) {
            if (email != null && email.equalsIgnoreCase(string(account.getAsJsonObject(), "email"))) {
                return account.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * The values that are not blank, trimmed and joined; null when there are none.
     */
    static String join(String separator, String... values) {
        StringJoiner joined = new StringJoiner(separator);
        for (String value : values) {
            if (value != null && !value.trim().isEmpty()) {
                joined.add(value.trim());
            }
        }
        return joined.length() > 0 ? joined.toString() : null;
    }

    static String string(JsonObject object, String field) {
        JsonElement value = object.get(field);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    static JsonObject error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("error", message);
        return error;
    }

    String newToken() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            token.append(String.format("%02x", b));
        }
        return token.toString();
    }

    static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] nameValue = pair.split("=", 2);
                query.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
                        nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    static JsonElement readBody(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        return body.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(body);
    }

    static JsonElement readFile(File file, JsonElement absent) throws IOException {
        return file.exists() ? JsonParser.parseString(Files.readString(file.toPath())) : absent;
    }

    JsonElement readData(String name) throws IOException {
        return readData(new File(dataFolder, name));
    }

    /**
     * A data file with "{server}" replaced by this server's base URL.
     */
    JsonElement readData(File file) throws IOException {
        return JsonParser.parseString(Files.readString(file.toPath()).replace("{server}", base));
    }

    /**
     * Answers with JSON. A GET's 200 carries an ETag over its body, and becomes 304 with no body
     * when the request's If-None-Match holds the same ETag.
     */
    static void send(HttpExchange exchange, int status, JsonElement body) throws IOException {
        byte[] bytes = body == null ? new byte[0] : GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        if (status == 200 && exchange.getRequestMethod().equals("GET")) {
            String etag = "\"" + sha1(bytes) + "\"";
            exchange.getResponseHeaders().set("ETag", etag);
            // Only one exact ETag matches here; HTTP also lets If-None-Match list several or be *,
            // which this stub answers in full.
            if (etag.equals(exchange.getRequestHeaders().getFirst("If-None-Match"))) {
                exchange.sendResponseHeaders(304, -1);
                return;
            }
        }
        if (body != null) {
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        }
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static String sha1(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(bytes)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
