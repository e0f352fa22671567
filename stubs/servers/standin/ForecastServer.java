/*
 * Stand-in for the OpenWeatherMap 5-day/3-hour forecast service that DashboardFragment.getWeather()
 * calls: GET /data/2.5/forecast?lat&lon&units&cnt&appid, answered from a JSON data file.
 *
 * Data file: {"cities": [{"id", "name", "coord": {"lat", "lon"}, "country", "readings": [...]}]},
 * where each reading is {"temp_min", "temp_max" (kelvin), "weather": {"id", "main", "description",
 * "icon"}}. readings[k] is the k-th three-hour slot counted from today's 00:00 UTC, so with 8
 * readings a day k % 8 is the time of day (0 = 00:00 ... 7 = 21:00 UTC). An answer starts at the
 * current slot and wraps around to readings[0] when it runs past the end. The city nearest to
 * lat/lon answers; appid is not checked.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;

public class ForecastServer {

    private static final long SLOT = 3 * 60 * 60;
    private static final DateTimeFormatter DT_TXT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC);

    private final HttpServer server;
    private final JsonArray cities;

    private ForecastServer(int port, String dataFile) throws IOException {
        cities = JsonParser.parseString(Files.readString(Path.of(dataFile))).getAsJsonObject().getAsJsonArray("cities");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/data/2.5/forecast", this::handle);
        server.start();
    }

    /** Starts serving dataFile on port (0 = any free port) of 127.0.0.1. */
    public static ForecastServer start(int port, String dataFile) throws IOException {
        return new ForecastServer(port, dataFile);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Usage: ForecastServer PORT DATA_FILE */
    public static void main(String[] args) throws IOException {
        System.out.println(start(Integer.parseInt(args[0]), args[1]).baseUrl());
    }

    private void handle(HttpExchange ex) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (ex.getRequestURI().getRawQuery() != null) {
            for (String pair : ex.getRequestURI().getRawQuery().split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        JsonObject answer = new JsonObject();
        if (!query.containsKey("lat") || !query.containsKey("lon")) {
            answer.addProperty("cod", "400");
            answer.addProperty("message", "Nothing to geocode");
            send(ex, 400, answer);
            return;
        }
        double lat = Double.parseDouble(query.get("lat"));
        double lon = Double.parseDouble(query.get("lon"));
        JsonObject city = null;
        double best = Double.MAX_VALUE;
        for (JsonElement e : cities) {
            JsonObject coord = e.getAsJsonObject().getAsJsonObject("coord");
            double d = Math.pow(coord.get("lat").getAsDouble() - lat, 2) + Math.pow(coord.get("lon").getAsDouble() - lon, 2);
            if (d < best) {
                best = d;
                city = e.getAsJsonObject();
            }
        }
        JsonArray readings = city.getAsJsonArray("readings");
        boolean metric = "metric".equals(query.get("units"));
        int cnt = query.containsKey("cnt") ? Integer.parseInt(query.get("cnt")) : 40;
        long slot = Instant.now().getEpochSecond() / SLOT;
        JsonArray list = new JsonArray();
        for (long s = slot; s < slot + cnt; s++) {
            JsonObject reading = readings.get((int) ((s - slot / 8 * 8) % readings.size())).getAsJsonObject();
            JsonObject main = new JsonObject();
            main.addProperty("temp_min", temperature(reading.get("temp_min").getAsDouble(), metric));
            main.addProperty("temp_max", temperature(reading.get("temp_max").getAsDouble(), metric));
            JsonArray weather = new JsonArray();
            weather.add(reading.get("weather"));
            JsonObject item = new JsonObject();
            item.addProperty("dt", s * SLOT);
            item.add("main", main);
            item.add("weather", weather);
            item.addProperty("dt_txt", DT_TXT.format(Instant.ofEpochSecond(s * SLOT)));
            list.add(item);
        }
        JsonObject cityOut = city.deepCopy();
        cityOut.remove("readings");
        answer.addProperty("cod", "200");
        answer.addProperty("message", 0);
        answer.addProperty("cnt", cnt);
        answer.add("list", list);
        answer.add("city", cityOut);
        send(ex, 200, answer);
    }

    /** Kelvin as the service keeps it, or Celsius for units=metric, to two decimals. */
    private static double temperature(double kelvin, boolean metric) {
        return Math.round((metric ? kelvin - 273.15 : kelvin) * 100) / 100.0;
    }

    private static void send(HttpExchange ex, int status, JsonObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
