/*
 * Stand-in for the app's back end, the REST API under /v1/ that service/ApiClient and
 * WebserviceInterfaces talk to: sessions, events, places, event packages and collections, with
 * per-session favourites, answered from a JSON data file; and the pictures that the data names,
 * GET /img/NAME answering the file img/NAME beside the data file as image/png.
 *
 * Data file: {"events": [...], "places": [...], "event-packages": [...]}, each item in the JSON the
 * app reads (Gson default naming), with four differences:
 * - Any object whose only keys are "hu" and "en" is a translated value; it is answered as the one
 *   for the request's Accept-Language ("hu" or "en", default "en"). It may hold any JSON value.
 * - An event gives its time as "day" and "start" ("HH:MM"), "end" ("HH:MM") and an optional
 *   "end_day" (default "day"), where a day is an offset in days from the day the server started
 *   (0 = that day, -30 = thirty days before). At load they become start_time and end_time in epoch
 *   seconds of the JVM's default time zone. Entries of "times" use the same four keys; an event
 *   without "times" gets one entry that equals its own span.
 * - A package and each of its collections list their events as "event_ids": [1, 2, ...].
 * - A "thumbnail_url" names its picture by its path ("/img/event-1a.png"); it is answered as an
 *   absolute URL on this server's own address and port.
 * is_favorite (and a place's is_open, from business_hours at request time) is filled per request.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class BackendServer {

    private final HttpServer server;
    /** The items of "events", "places" and "event-packages", keyed by that name. */
    private final Map<String, List<JsonObject>> items = new HashMap<>();
    /** Event ids of each package and collection, keyed "event-packages/ID" or "event-collections/ID". */
    private final Map<String, JsonArray> members = new HashMap<>();
    /** Favourites of each session token, as "events/ID" and "places/ID". */
    private final Map<String, Set<String>> sessions = new HashMap<>();
    /** The folder of the pictures, img beside the data file. */
    private final Path images;

    private BackendServer(int port, String dataFile) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        images = Path.of(dataFile).resolveSibling("img");
        String text = Files.readString(Path.of(dataFile)).replaceAll("(\"thumbnail_url\":\\s*\")/", "$1http://127.0.0.1:" + getPort() + "/");
        JsonObject data = JsonParser.parseString(text).getAsJsonObject();
        LocalDate today = LocalDate.now();
        for (String kind : new String[]{"events", "places", "event-packages"}) {
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement e : data.getAsJsonArray(kind)) {
                list.add(e.getAsJsonObject());
            }
            items.put(kind, list);
        }
        for (JsonObject event : items.get("events")) {
            toEpoch(event, today);
            if (event.has("times")) {
                for (JsonElement t : event.getAsJsonArray("times")) {
                    toEpoch(t.getAsJsonObject(), today);
                }
            } else {
                JsonObject span = new JsonObject();
                span.add("start_time", event.get("start_time"));
                span.add("end_time", event.get("end_time"));
                JsonArray times = new JsonArray();
                times.add(span);
                event.add("times", times);
            }
        }
        for (JsonObject pack : items.get("event-packages")) {
            members.put("event-packages/" + pack.get("id"), (JsonArray) pack.remove("event_ids"));
            for (JsonElement c : pack.getAsJsonArray("collections")) {
                JsonObject collection = c.getAsJsonObject();
                members.put("event-collections/" + collection.get("id"), (JsonArray) collection.remove("event_ids"));
            }
        }
        server.createContext("/v1/", this::handle);
        server.createContext("/img/", this::image);
        server.start();
    }

    /** Starts serving dataFile on port (0 = any free port) of 127.0.0.1. */
    public static BackendServer start(int port, String dataFile) throws IOException {
        return new BackendServer(port, dataFile);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + getPort() + "/v1/";
    }

    public void stop() {
        server.stop(0);
    }

    /** Usage: BackendServer PORT DATA_FILE */
    public static void main(String[] args) throws IOException {
        System.out.println(start(Integer.parseInt(args[0]), args[1]).baseUrl());
    }

    /** Replaces day/start/end/end_day of o with start_time and end_time in epoch seconds. */
    private static void toEpoch(JsonObject o, LocalDate today) {
        long day = o.remove("day").getAsLong();
        long endDay = o.has("end_day") ? o.remove("end_day").getAsLong() : day;
        o.addProperty("start_time", epoch(today.plusDays(day), o.remove("start").getAsString()));
        o.addProperty("end_time", epoch(today.plusDays(endDay), o.remove("end").getAsString()));
    }

    private static long epoch(LocalDate date, String time) {
        return date.atTime(LocalTime.parse(time)).atZone(ZoneId.systemDefault()).toEpochSecond();
    }

    private void handle(HttpExchange ex) throws IOException {
        String[] path = ex.getRequestURI().getPath().substring("/v1/".length()).split("/");
        String method = ex.getRequestMethod();
        String lang = String.valueOf(ex.getRequestHeaders().getFirst("Accept-Language")).startsWith("hu") ? "hu" : "en";
        String token = ex.getRequestHeaders().getFirst("X-Session-Token");
        Set<String> favourites = sessions.getOrDefault(token, new HashSet<>());
        Map<String, String> query = new HashMap<>();
        if (ex.getRequestURI().getRawQuery() != null) {
            for (String pair : ex.getRequestURI().getRawQuery().split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        String kind = path[0];
        List<JsonObject> all = items.get(kind);

        if (method.equals("POST") && path.length == 1 && kind.equals("sessions")) {
            token = UUID.randomUUID().toString();
            sessions.put(token, new HashSet<>());
            JsonObject session = new JsonObject();
            session.addProperty("token", token);
            send(ex, 200, session);
        } else if (method.equals("GET") && path.length == 1 && all != null) {
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject o : all) {
                if (matches(kind, o, query, favourites)) {
                    found.add(o);
                }
            }
            send(ex, 200, page(kind, found, lang, favourites));
        } else if (method.equals("GET") && path.length == 3 && path[2].equals("events") && members.containsKey(kind + "/" + path[1])) {
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement id : members.get(kind + "/" + path[1])) {
                found.add(find("events", id.getAsString()));
            }
            send(ex, 200, page("events", found, lang, favourites));
        } else if ((method.equals("GET") || method.equals("PATCH")) && path.length == 2 && (kind.equals("events") || kind.equals("places")) && find(kind, path[1]) != null) {
            if (method.equals("PATCH")) {
                if (!sessions.containsKey(token)) {
                    send(ex, 401, error(401, "Unknown session"));
                    return;
                }
                JsonObject body = JsonParser.parseReader(new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
                if (body.get("is_favorite").getAsBoolean()) {
                    favourites.add(kind + "/" + path[1]);
                } else {
                    favourites.remove(kind + "/" + path[1]);
                }
            }
            send(ex, 200, render(kind, find(kind, path[1]), lang, favourites));
        } else {
            send(ex, 404, error(404, "Not found"));
        }
    }

    private void image(HttpExchange ex) throws IOException {
        Path file = images.resolve(ex.getRequestURI().getPath().substring("/img/".length()));
        if (Files.isRegularFile(file)) {
            send(ex, 200, "image/png", Files.readAllBytes(file));
        } else {
            send(ex, 404, error(404, "Not found"));
        }
    }

    /**
     * The list filters: start_time/end_time (the item overlaps the window), is_featured,
     * is_favorite and social_href (equal to either language's link).
     */
    private static boolean matches(String kind, JsonObject o, Map<String, String> query, Set<String> favourites) {
        String start = query.get("start_time");
        String end = query.get("end_time");
        String featured = query.get("is_featured");
        String favourite = query.get("is_favorite");
        String href = query.get("social_href");
        return (start == null || o.get("end_time").getAsLong() >= Long.parseLong(start))
                && (end == null || o.get("start_time").getAsLong() <= Long.parseLong(end))
                && (featured == null || Boolean.parseBoolean(featured) == (o.has("is_featured") && o.get("is_featured").getAsBoolean()))
                && (favourite == null || Boolean.parseBoolean(favourite) == favourites.contains(kind + "/" + o.get("id")))
                && (href == null || href.equals(translate(o.get("social_href"), "hu").getAsString())
                        || href.equals(translate(o.get("social_href"), "en").getAsString()));
    }

    private JsonObject find(String kind, String id) {
        for (JsonObject o : items.get(kind)) {
            if (o.get("id").getAsString().equals(id)) {
                return o;
            }
        }
        return null;
    }

    /** One page holding all of found, each item rendered for the request. */
    private static JsonObject page(String kind, List<JsonObject> found, String lang, Set<String> favourites) {
        JsonArray list = new JsonArray();
        for (JsonObject o : found) {
            list.add(render(kind, o, lang, favourites));
        }
        JsonObject page = new JsonObject();
        page.add("items", list);
        page.addProperty("limit", found.size());
        page.addProperty("offset", 0);
        page.addProperty("items_count", found.size());
        page.addProperty("current_page", 1);
        page.addProperty("items_total", found.size());
        page.addProperty("pages_total", 1);
        return page;
    }

    /** A translated copy of o with this session's is_favorite and a place's current is_open. */
    private static JsonObject render(String kind, JsonObject o, String lang, Set<String> favourites) {
        JsonObject out = translate(o, lang).getAsJsonObject();
        if (!kind.equals("event-packages")) {
            out.addProperty("is_favorite", favourites.contains(kind + "/" + o.get("id")));
        }
        if (kind.equals("places")) {
            out.addProperty("is_open", isOpen(out.getAsJsonObject("business_hours")));
        }
        return out;
    }

    private static JsonElement translate(JsonElement e, String lang) {
        if (e.isJsonArray()) {
            JsonArray out = new JsonArray();
            for (JsonElement item : e.getAsJsonArray()) {
                out.add(translate(item, lang));
            }
            return out;
        }
        if (!e.isJsonObject()) {
            return e;
        }
        JsonObject o = e.getAsJsonObject();
        if (o.size() == 2 && o.has("hu") && o.has("en")) {
            return translate(o.get(lang), lang);
        }
        JsonObject out = new JsonObject();
        for (Map.Entry<String, JsonElement> entry : o.entrySet()) {
            out.add(entry.getKey(), translate(entry.getValue(), lang));
        }
        return out;
    }

    /** True when now falls in one of today's opens_at..closes_at intervals. */
    private static boolean isOpen(JsonObject businessHours) {
        LocalDateTime now = LocalDateTime.now();
        JsonElement day = businessHours.get(now.getDayOfWeek().name().toLowerCase());
        if (day == null || !day.isJsonArray()) {
            return false;
        }
        for (JsonElement e : day.getAsJsonArray()) {
            JsonObject opening = e.getAsJsonObject();
            if (!now.toLocalTime().isBefore(LocalTime.parse(opening.get("opens_at").getAsString()))
                    && now.toLocalTime().isBefore(LocalTime.parse(opening.get("closes_at").getAsString()))) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject error(int code, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        return error;
    }

    private static void send(HttpExchange ex, int status, JsonObject body) throws IOException {
        send(ex, status, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
