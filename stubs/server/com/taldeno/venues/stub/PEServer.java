// Stand-in for the app's REST backend (the server behind rest/PEService.kt), which can't be had:
// a small HTTP server on 127.0.0.1 that serves every PEService endpoint from stubs/server/data.json
// (held in memory, changed only in memory) and computes each answer from that data and the request.
package com.taldeno.venues.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

/**
 * The constructor loads the data, resolves its relative times and placeholders once, gives each
 * member deep copies of the offers, promotions and games plus its own flash messages, and
 * registers the routes. Exchange then tries the routes in order under the server's lock, answering
 * 405 when only the method differs, 401 when a member route's first path value lacks a matching
 * bearer token, and 400 on any runtime error. Sign-up must run user-start, then verify-sms from
 * the same install id, then a complete-signup call, which logs in and drops the verification. All
 * tokens live only in memory.
 */
public class PEServer {

    private static final Pattern RELATIVE_TIME = Pattern.compile("([+-]\\d+)([mhd])");
    private static final long MINUTE = 60_000L, HOUR = 60 * MINUTE, DAY = 24 * HOUR;

    private interface Handler { Object handle(String[] p, JsonObject body, HttpExchange x); }

    private static final class Route {
        final String method; final Pattern pattern; final boolean member; final Handler handler;
        Route(String method, String path, boolean member, Handler handler) {
            this.method = method; this.pattern = Pattern.compile(path.replace("{}", "([^/]+)"));
            this.member = member; this.handler = handler;
        }
    }

    private final HttpServer http;
    private final ExecutorService pool;
    private final String url;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Random random = new SecureRandom();
    private final List<Route> routes = new ArrayList<>();

    private final int venueId;
    private final JsonObject venue;
    private final JsonArray attractors, aboutItems, geofences;
    private final Map<String, JsonObject> members = new LinkedHashMap<>();   // userId -> member
    private final Map<String, String> tokens = new HashMap<>();              // bearer token -> userId
    private final Map<String, JsonObject> verifications = new HashMap<>();   // mobile -> SMS verification
    private final Map<String, String[]> gameTokens = new HashMap<>();        // game token -> {userId, gameId}
    private int nextVerificationId = 5001;

    private final List<JsonObject> appStates = new ArrayList<>(), locations = new ArrayList<>(),
            notificationTokens = new ArrayList<>(), gameResults = new ArrayList<>();

    private PEServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        url = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        // The data file from the project folder, else the copy on the test classpath.
        Path file = Paths.get(System.getProperty("venues.stub.data", "stubs/server/data.json"));
        byte[] bytes;
        if (Files.exists(file)) {
            bytes = Files.readAllBytes(file);
        } else {
            try (InputStream in = PEServer.class.getResourceAsStream("/data.json")) {
                bytes = in.readAllBytes();
            }
        }
        JsonObject data = resolve(gson.fromJson(new String(bytes, StandardCharsets.UTF_8), JsonElement.class),
                System.currentTimeMillis()).getAsJsonObject();
        venueId = data.get("venueId").getAsInt();
        venue = data.getAsJsonObject("venue");
        attractors = data.getAsJsonArray("attractors");
        aboutItems = data.getAsJsonArray("aboutItems");
        geofences = data.getAsJsonArray("geofences");
        // Each member gets an own copy of the offers, promotions and games, and their own messages.
        long playerOfferId = 7001;
        for (JsonElement e : data.getAsJsonArray("members")) {
            JsonObject m = e.getAsJsonObject();
            String userId = m.getAsJsonObject("user").get("userId").getAsString();
            JsonArray offers = new JsonArray();
            for (JsonElement o : data.getAsJsonArray("offers")) {
                JsonObject offer = o.getAsJsonObject().deepCopy();
                offer.addProperty("playerOfferId", playerOfferId++);
                offers.add(offer);
            }
            JsonArray messages = new JsonArray();
            for (JsonElement f : data.getAsJsonArray("flashMessages")) {
                if (userId.equals(f.getAsJsonObject().get("userID").getAsString())) messages.add(f.deepCopy());
            }
            m.add("offers", offers);
            m.add("promotions", data.getAsJsonArray("promotions").deepCopy());
            m.add("games", data.getAsJsonArray("games").deepCopy());
            m.add("messages", messages);
            members.put(userId, m);
        }
        routes();
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "PEServer");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::exchange);
    }

    /** Starts the server on 127.0.0.1; port 0 takes a free port. */
    public static PEServer start(int port) throws IOException {
        PEServer server = new PEServer(port);
        server.http.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        PEServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("PEServer running at " + server.url());
        Thread.currentThread().join();
    }

    /** "http://127.0.0.1:PORT/", the base URL for Retrofit. */
    public String url() { return url; }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    // ---- for tests ----

    /** The code last "sent" by SMS to this number (any typed form), or null. */
    public synchronized String lastSmsCode(String mobile) {
        JsonObject v = verifications.get(normalise(mobile));
        return v == null ? null : v.get("code").getAsString();
    }

    public synchronized List<JsonObject> appStates() { return new ArrayList<>(appStates); }

    public synchronized List<JsonObject> locations() { return new ArrayList<>(locations); }

    public synchronized List<JsonObject> notificationTokens() { return new ArrayList<>(notificationTokens); }

    public synchronized List<JsonObject> gameResults() { return new ArrayList<>(gameResults); }

    /** A copy of the member's state: mobileNumber, pin, user, offers, promotions, games, messages. */
    public synchronized JsonObject member(String userId) { return members.get(userId).deepCopy(); }

    /** Every bearer token handed out so far stops being valid, so member endpoints answer 401. */
    public synchronized void expireTokens() { tokens.clear(); }

    /** Changes the venue's settings (theme, app features, banners), as the venue's staff would. */
    public synchronized void editVenue(Consumer<JsonObject> change) { change.accept(venue); }

    // ---- routing ----

    private void routes() {
        route("POST", "v1/user/signup/verify-number", false, (p, b, x) -> verifyNumber(b));
        route("POST", "v1/user/signup/user-start", false, (p, b, x) -> userStart(b, x));
        route("POST", "v1/user/signup/verify-sms", false, (p, b, x) -> verifySms(b, x));
        route("POST", "v1/user/verify-sms-signup", false, (p, b, x) -> verifySms(b, x));
        route("POST", "v1/user/{}/signup/mobile-complete", false, (p, b, x) -> completeSignUp(p[0], b));
        route("POST", "v1/user/{}/finish-sms-signup", false, (p, b, x) -> completeSignUp(p[0], b));
        route("POST", "v1/auth/{}/login", false, (p, b, x) -> login(p[0], b));
        route("GET", "v1/public/venue/{}/theme", false,
                (p, b, x) -> Integer.parseInt(p[0]) == venueId ? theme() : 404);
        route("GET", "v1/geo/get-geofences", false, (p, b, x) -> object("geofences", pub(geofences)));
        route("POST", "v1/geo/search-geofences", false, (p, b, x) -> searchGeofences(b));
        route("GET", "img/{}", false, (p, b, x) -> png(p[0]));
        // Logged-out devices report their app state under "LOGGED_OUT", without a token.
        route("POST", "v1/user/{}/register-app-state", false, (p, b, x) ->
                !p[0].equals("LOGGED_OUT") && !authorised(x, p[0]) ? 401 : registerAppState(p[0], b));
        route("POST", "v1/user/{}/register-notifications", true, (p, b, x) -> record(notificationTokens, p[0], b));
        route("POST", "v1/geo/user/{}/my-location", true, (p, b, x) ->
                b.has("latitude") && b.has("longitude") ? record(locations, p[0], b) : 400);
        route("GET", "v1/user/{}/user-profile", true, (p, b, x) -> object("user", user(members.get(p[0]))));
        route("GET", "v1/user/{}/venue-theme", true, (p, b, x) -> theme());
        route("GET", "v1/user/{}/venue-config", true, (p, b, x) -> venueConfig());
        route("GET", "v1/user/{}/app-about-items", true, (p, b, x) -> object("appAboutItems", pub(aboutItems)));
        route("GET", "v1/user/{}/attractors", true, (p, b, x) -> object("attractors", pub(attractors)));
        route("GET", "v1/user/{}/flash-messages-v2", true, (p, b, x) -> object("messages", pub(list(p[0], "messages"))));
        route("POST", "v1/user/{}/flash-message-seen/{}", true, (p, b, x) -> flag(p[0], p[1], "isSeen"));
        route("POST", "v1/user/{}/flash-message-dismissed/{}", true, (p, b, x) -> flag(p[0], p[1], "isDismissed"));
        route("GET", "v2/user/{}/offers", true, (p, b, x) -> object("offers", pub(list(p[0], "offers"))));
        route("POST", "v2/user/{}/offers/{}/redeem", true, (p, b, x) -> redeemOffer(p[0], p[1]));
        route("GET", "v1/user/{}/promotions", true, (p, b, x) -> promotions(p[0]));
        route("POST", "v1/user/{}/promotions/{}/redeem", true, (p, b, x) -> redeemPromotion(p[0], p[1]));
        route("GET", "v2/user/{}/games", true, (p, b, x) -> object("games", pub(list(p[0], "games"))));
        route("GET", "v2/user/{}/games/{}", true, (p, b, x) -> game(p[0], p[1]));
        route("POST", "v2/user/{}/games/{}/complete", true, (p, b, x) -> completeGame(p[0], p[1], b));
    }

    private void route(String method, String path, boolean member, Handler handler) {
        routes.add(new Route(method, path, member, handler));
    }

    /**
     * The handler's answer is an Integer (that status, no body), a JsonElement (200 with it) or a
     * byte[] (200 with a PNG).
     */
    private void exchange(HttpExchange x) throws IOException {
        String path = x.getRequestURI().getPath().substring(1);
        int code = 404;
        byte[] out = null;
        String type = "application/json; charset=utf-8";
        try {
            String text = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonObject body = text.isBlank() ? new JsonObject() : gson.fromJson(text, JsonObject.class);
            synchronized (this) {
                for (Route r : routes) {
                    Matcher m = r.pattern.matcher(path);
                    if (!m.matches()) continue;
                    if (!r.method.equals(x.getRequestMethod())) { code = 405; continue; }
                    String[] p = new String[m.groupCount()];
                    for (int i = 0; i < p.length; i++) p[i] = m.group(i + 1);
                    Object answer = r.member && !authorised(x, p[0]) ? 401 : r.handler.handle(p, body, x);
                    if (answer instanceof Integer) {
                        code = (Integer) answer;
                    } else if (answer instanceof byte[]) {
                        code = 200; out = (byte[]) answer; type = "image/png";
                    } else {
                        code = 200; out = gson.toJson((JsonElement) answer).getBytes(StandardCharsets.UTF_8);
                    }
                    break;
                }
            }
        } catch (RuntimeException e) {
            // A malformed body or path value (not JSON, a missing field, not a number).
            System.out.println("PEServer bad request: " + e);
            code = 400;
            out = null;
        }
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, out == null ? -1 : out.length);
        if (out != null) x.getResponseBody().write(out);
        x.close();
        System.out.println("PEServer " + x.getRequestMethod() + " /" + path + " -> " + code);
    }

    /** The Authorization header as AuthInterceptor sends it, with a token handed out to this user. */
    private boolean authorised(HttpExchange x, String userId) {
        String auth = x.getRequestHeaders().getFirst("Authorization");
        return auth != null && auth.startsWith("Bearer ") && userId.equals(tokens.get(auth.substring(7)));
    }

    // ---- sign-up and login ----

    private Object verifyNumber(JsonObject b) {
        int found = candidates(normalise(b.get("mobileNumber").getAsString()), b.get("venueId").getAsInt()).size();
        JsonObject answer = new JsonObject();
        answer.addProperty("isUnique", found == 1);
        answer.addProperty("foundNumber", found > 0);
        return answer;
    }

    /** 200 and an SMS code for the member with this number (and member number, when given); 204 when none. */
    private Object userStart(JsonObject b, HttpExchange x) {
        String mobile = normalise(b.get("mobileNumber").getAsString());
        String cmsPlayerId = b.has("cmsPlayerId") ? b.get("cmsPlayerId").getAsString() : "";
        List<JsonObject> found = candidates(mobile, b.get("venueId").getAsInt());
        JsonObject member = null;
        for (JsonObject m : found) {
            if (cmsPlayerId.isEmpty() ? found.size() == 1 : cmsPlayerId.equals(user(m).get("cmsplayerId").getAsString())) member = m;
        }
        if (member == null) return 204;
        String code = String.format("%06d", random.nextInt(1_000_000));
        JsonObject v = new JsonObject();
        v.addProperty("userId", user(member).get("userId").getAsString());
        v.addProperty("code", code);
        v.addProperty("verificationId", nextVerificationId++);
        v.addProperty("installId", x.getRequestHeaders().getFirst("AppInstallId"));
        v.addProperty("verified", false);
        verifications.put(mobile, v);
        System.out.println("PEServer SMS to " + mobile + ": your verification code is " + code);
        return new JsonObject();
    }

    /** The body carries only the code, so it is matched against the codes sent to this install. */
    private Object verifySms(JsonObject b, HttpExchange x) {
        String code = b.get("smsCode").getAsString();
        String installId = x.getRequestHeaders().getFirst("AppInstallId");
        for (JsonObject v : verifications.values()) {
            String sentTo = v.get("installId").isJsonNull() ? null : v.get("installId").getAsString();
            if (code.equals(v.get("code").getAsString()) && Objects.equals(installId, sentTo)
                    && !v.get("verified").getAsBoolean()) {
                v.addProperty("verified", true);
                JsonObject answer = new JsonObject();
                answer.add("userId", v.get("userId"));
                answer.add("verificationId", v.get("verificationId"));
                return answer;
            }
        }
        return 204;
    }

    /** 400 for an unknown verification, 204 for a wrong PIN, else the user and a bearer token. */
    private Object completeSignUp(String userId, JsonObject b) {
        for (Map.Entry<String, JsonObject> e : verifications.entrySet()) {
            JsonObject v = e.getValue();
            if (!v.get("verified").getAsBoolean() || !userId.equals(v.get("userId").getAsString())
                    || v.get("verificationId").getAsInt() != b.get("verificationId").getAsInt()
                    || !v.get("code").getAsString().equals(b.get("smsCode").getAsString())) continue;
            Object answer = login(userId, b);
            if (answer instanceof JsonObject) {
                verifications.remove(e.getKey());
                ((JsonObject) answer).add("verificationId", v.get("verificationId"));
            }
            return answer;
        }
        return 400;
    }

    /** 404 for an unknown user, 204 for a wrong PIN, else the user and a new bearer token. */
    private Object login(String userId, JsonObject b) {
        JsonObject m = members.get(userId);
        if (m == null) return 404;
        if (!m.get("pin").getAsString().equals(b.get("pinCode").getAsString())) return 204;
        String token = UUID.randomUUID().toString();
        tokens.put(token, userId);
        JsonObject answer = new JsonObject();
        answer.add("user", user(m));
        answer.addProperty("authToken", token);
        return answer;
    }

    private List<JsonObject> candidates(String mobile, int venue) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject m : members.values()) {
            if (normalise(m.get("mobileNumber").getAsString()).equals(mobile)
                    && user(m).get("venueId").getAsInt() == venue) found.add(m);
        }
        return found;
    }

    /** "0412 345 678", "61412 345 678" and "+61412345678" all become "+61412345678". */
    static String normalise(String mobile) {
        String s = mobile.replaceAll("[^0-9+]", "");
        if (s.startsWith("0")) return "+61" + s.substring(1);
        return s.startsWith("+") ? s : "+" + s;
    }

    // ---- member data ----

    private static JsonObject user(JsonObject member) { return member.getAsJsonObject("user"); }

    private JsonArray list(String userId, String name) { return members.get(userId).getAsJsonArray(name); }

    private static JsonObject find(JsonArray items, String key, String id) {
        long wanted = Long.parseLong(id);
        for (JsonElement e : items) {
            if (e.getAsJsonObject().get(key).getAsLong() == wanted) return e.getAsJsonObject();
        }
        return null;
    }

    private JsonObject theme() {
        JsonObject theme = pub(venue).getAsJsonObject();
        theme.remove("appBanners");
        return theme;
    }

    private JsonObject venueConfig() {
        JsonObject config = object("appBanners", pub(venue.get("appBanners")));
        for (String key : new String[] {"androidMinBuildCode", "appBannerUpdateIntervalSecs", "statusPointsText", "availablePointsSpendText"}) {
            config.add(key, venue.get(key));
        }
        return config;
    }

    private Object registerAppState(String userId, JsonObject b) {
        String event = b.get("eventType").getAsString();
        return event.equals("APP_OPEN") || event.equals("APP_CLOSE") ? record(appStates, userId, b) : 400;
    }

    private Object record(List<JsonObject> into, String userId, JsonObject b) {
        JsonObject entry = b.deepCopy();
        entry.addProperty("userId", userId);
        into.add(entry);
        return 200;
    }

    /** The geofences whose radius holds the posted position. */
    private Object searchGeofences(JsonObject b) {
        double lat = b.get("latitude").getAsDouble(), lon = b.get("longitude").getAsDouble();
        JsonArray near = new JsonArray();
        for (JsonElement e : geofences) {
            JsonArray at = e.getAsJsonObject().getAsJsonArray("location");   // [longitude, latitude]
            if (meters(lat, lon, at.get(1).getAsDouble(), at.get(0).getAsDouble())
                    <= e.getAsJsonObject().get("_radiusMeters").getAsDouble()) near.add(e);
        }
        return object("geofences", pub(near));
    }

    private static double meters(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6_371_000 * Math.asin(Math.sqrt(a));
    }

    private Object flag(String userId, String flashMessageId, String key) {
        JsonObject message = find(list(userId, "messages"), "flashMessageId", flashMessageId);
        if (message == null) return 404;
        message.addProperty(key, true);
        return 200;
    }

    private Object redeemOffer(String userId, String playerOfferId) {
        JsonObject offer = find(list(userId, "offers"), "playerOfferId", playerOfferId);
        if (offer == null) return 404;
        if (offer.get("redeemed").getAsBoolean() || offer.get("expired").getAsBoolean()) return 400;
        offer.addProperty("redeemed", true);
        return 200;
    }

    /** A claimed free entry comes back once its interval has passed. */
    private Object promotions(String userId) {
        long now = System.currentTimeMillis();
        for (JsonElement e : list(userId, "promotions")) {
            JsonObject p = e.getAsJsonObject();
            if (p.has("nextAwardedFreeEntryMillis") && p.get("nextAwardedFreeEntryMillis").getAsLong() <= now) {
                p.addProperty("isFreeEntryEligible", true);
            }
        }
        return object("promotions", pub(list(userId, "promotions")));
    }

    private Object redeemPromotion(String userId, String promotionId) {
        JsonObject p = find(list(userId, "promotions"), "promotionId", promotionId);
        if (p == null) return 404;
        if (!"INTERVAL_REDEEMABLE".equals(p.get("promotionType").getAsString())
                || !p.get("isFreeEntryEligible").getAsBoolean()) return 400;
        long now = System.currentTimeMillis();
        p.addProperty("earnedEntriesForNextDrawingDate", p.get("earnedEntriesForNextDrawingDate").getAsInt() + 1);
        p.addProperty("isFreeEntryEligible", false);
        p.addProperty("lastAwardedFreeEntryMillis", now);
        p.addProperty("nextAwardedFreeEntryMillis", now + p.get("_freeEntryEveryHours").getAsLong() * HOUR);
        return object("promotion", pub(p));
    }

    /** The game's HTML and a token for its completion, only while it is playable (204 otherwise). */
    private Object game(String userId, String gameId) {
        JsonObject g = find(list(userId, "games"), "gameId", gameId);
        if (g == null) return 404;
        if (System.currentTimeMillis() < g.get("epochTimePlayableAt").getAsLong()) return 204;
        String token = UUID.randomUUID().toString();
        gameTokens.put(token, new String[] {userId, g.get("gameId").getAsString()});
        JsonObject answer = new JsonObject();
        answer.addProperty("gameToken", token);
        answer.add("gameCode", g.get("_html"));
        return answer;
    }

    private Object completeGame(String userId, String gameId, JsonObject b) {
        JsonObject g = find(list(userId, "games"), "gameId", gameId);
        String[] issued = gameTokens.get(b.get("requestToken").getAsString());
        if (g == null || issued == null || !issued[0].equals(userId) || !issued[1].equals(g.get("gameId").getAsString())) return 400;
        gameTokens.remove(b.get("requestToken").getAsString());
        JsonObject result = b.deepCopy();
        result.addProperty("userId", userId);
        result.add("gameId", g.get("gameId"));
        gameResults.add(result);
        g.addProperty("epochTimePlayableAt", System.currentTimeMillis() + g.get("_replayMinutes").getAsLong() * MINUTE);
        return 200;
    }

    /** A solid-colour placeholder PNG; the colour comes from the image's name. */
    private static byte[] png(String name) {
        BufferedImage image = new BufferedImage(240, 160, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(new Color(name.hashCode() & 0xFFFFFF));
        g.fillRect(0, 0, 240, 160);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    // ---- JSON helpers ----

    private static JsonObject object(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }

    /** A copy without the server's own keys (those starting with "_"). */
    private static JsonElement pub(JsonElement e) {
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement item : e.getAsJsonArray()) a.add(pub(item));
            return a;
        }
        if (!e.isJsonObject()) return e;
        JsonObject o = new JsonObject();
        for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
            if (!entry.getKey().startsWith("_")) o.add(entry.getKey(), pub(entry.getValue()));
        }
        return o;
    }

    /** Fills in {base}, {today}, {tomorrow} and turns "+3d" / "-1h" / "+30m" into epoch milliseconds. */
    private JsonElement resolve(JsonElement e, long now) {
        if (e.isJsonObject()) {
            JsonObject o = new JsonObject();
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) o.add(entry.getKey(), resolve(entry.getValue(), now));
            return o;
        }
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement item : e.getAsJsonArray()) a.add(resolve(item, now));
            return a;
        }
        if (!e.isJsonPrimitive() || !e.getAsJsonPrimitive().isString()) return e;
        Matcher m = RELATIVE_TIME.matcher(e.getAsString());
        if (m.matches()) {
            long unit = m.group(2).equals("d") ? DAY : m.group(2).equals("h") ? HOUR : MINUTE;
            return new JsonPrimitive(now + Long.parseLong(m.group(1)) * unit);
        }
        SimpleDateFormat day = new SimpleDateFormat("EEE", Locale.ENGLISH);
        return new JsonPrimitive(e.getAsString()
                .replace("{base}", url.substring(0, url.length() - 1))
                .replace("{today}", day.format(new Date(now)))
                .replace("{tomorrow}", day.format(new Date(now + DAY))));
    }
}
