// Stand-in for the app's API server (the real server cannot be had here): a small JDK HTTP server
// that computes every answer from api-data.json (beside this class) and from the request.
package com.fenrano.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Serves, under its base URL:
 * GET api/countries, GET api/cities (country_id, location, search), GET api/tours (city_id,
 * location, search), GET api/tours/{id}, GET api/tours/{id}/points, GET
 * api/tours/{id}/bounds, GET and POST api/tours/{id}/reviews, POST api/auth (id_token), GET
 * api/project, GET guide/{cityId}, and placeholder.png for each img/ path that the data names.
 * Every call takes lang ("en", "uk", "ru"; English is the fallback). Unknown ids give 404, a
 * review post with a token this server did not issue 401.
 * Start it with {@code java com.fenrano.stub.ApiStubServer [port]} (default 8080).
 */
public class ApiStubServer {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer server;
    private final JsonObject data;
    /** Reviews by tour id, seeded from the data; posts add to them. */
    private final Map<Long, List<JsonObject>> reviews = new HashMap<>();
    /** Service tokens by the Google ID token they were issued for. */
    private final Map<String, String> tokensByIdToken = new HashMap<>();
    private final Set<String> issuedTokens = new HashSet<>();
    /** The img/ paths that the data names; each is answered with placeholder.png. */
    private final Set<String> images = new HashSet<>();
    private final byte[] placeholder;

    private ApiStubServer(int port) throws IOException {
        InputStream in = ApiStubServer.class.getResourceAsStream("api-data.json");
        if (in == null) {
            throw new IOException("api-data.json is not on the class path beside ApiStubServer");
        }
        try {
            data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } finally {
            in.close();
        }
        for (JsonElement e : data.getAsJsonArray("reviews")) {
            JsonObject review = e.getAsJsonObject();
            reviewsOf(review.get("tour_id").getAsLong()).add(review);
        }
        collectImages(data);
        placeholder = readAll(ApiStubServer.class.getResourceAsStream("placeholder.png"));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                ApiStubServer.this.handle(exchange);
            }
        });
    }

    /** Starts a server on the port (0 picks a free one). */
    public static ApiStubServer start(int port) throws IOException {
        ApiStubServer stub = new ApiStubServer(port);
        stub.server.start();
        return stub;
    }

    public String getUrl() {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        ApiStubServer stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("API stand-in listening at " + stub.getUrl());
    }

    /** An answer other than 200, thrown by the handlers. */
    private static class HttpError extends RuntimeException {
        final int code;

        HttpError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        int code = 200;
        String type = "application/json; charset=utf-8";
        String body;
        byte[] bytes = null;
        try {
            Map<String, String> params = parseForm(exchange.getRequestURI().getRawQuery());
            String method = exchange.getRequestMethod();
            if ("POST".equals(method)) {
                params.putAll(parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
            }
            String path = exchange.getRequestURI().getPath();
            String[] parts = path.replaceAll("^/+|/+$", "").split("/");
            if (images.contains(path.substring(1))) {
                type = "image/png";
                bytes = placeholder;
                body = null;
            } else if (parts.length == 2 && parts[0].equals("guide")) {
                type = "text/html; charset=utf-8";
                body = guidePage(city(parseId(parts[1])), lang(params));
            } else {
                body = GSON.toJson(route(method, parts, params));
            }
        } catch (HttpError e) {
            code = e.code;
            body = "{\"error\":" + GSON.toJson(e.getMessage()) + "}";
        } catch (RuntimeException e) {
            code = 500;
            body = "{\"error\":" + GSON.toJson(String.valueOf(e)) + "}";
        }
        if (bytes == null) {
            bytes = body.getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private JsonElement route(String method, String[] p, Map<String, String> q) {
        boolean get = "GET".equals(method);
        String lang = lang(q);
        if (p.length < 2 || !p[0].equals("api")) {
            throw new HttpError(404, "no such path");
        }
        if (p.length == 2 && get && p[1].equals("countries")) {
            return envelope(countries(lang));
        } else if (p.length == 2 && get && p[1].equals("cities")) {
            return envelope(cities(q.get("country_id"), location(q), q.get("search"), lang));
        } else if (p.length == 2 && get && p[1].equals("tours")) {
            return envelope(tours(q.get("city_id"), location(q), q.get("search"), lang));
        } else if (p.length == 2 && get && p[1].equals("project")) {
            JsonObject description = new JsonObject();
            description.addProperty("description", text(data.get("project"), lang));
            return envelope(description);
        } else if (p.length == 2 && "POST".equals(method) && p[1].equals("auth")) {
            return envelope(authenticate(q.get("id_token")));
        } else if (p.length >= 3 && p[1].equals("tours")) {
            JsonObject tour = tour(parseId(p[2]));
            if (p.length == 3 && get) {
                return envelope(detail(tour, lang));
            } else if (p.length == 4 && get && p[3].equals("points")) {
                return envelope(points(tour, lang));
            } else if (p.length == 4 && get && p[3].equals("bounds")) {
                return envelope(bounds(tour));
            } else if (p.length == 4 && get && p[3].equals("reviews")) {
                JsonObject answer = envelope(reviewList(tour));
                JsonObject extra = new JsonObject();
                extra.addProperty("rating", Math.round(averageRating(tour) * 10) / 10.0);
                answer.add("extra", extra);
                return answer;
            } else if (p.length == 4 && "POST".equals(method) && p[3].equals("reviews")) {
                addReview(tour, q);
                return new JsonObject();
            }
        }
        throw new HttpError(404, "no such path");
    }

    // --- answers ---

    private JsonArray countries(String lang) {
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("countries")) {
            JsonObject country = new JsonObject();
            country.addProperty("id", str(e, "id"));
            country.addProperty("name", text(e.getAsJsonObject().get("name"), lang));
            country.addProperty("is_chosen", false);
            list.add(country);
        }
        return list;
    }

    /** The cities of a country (all when none is given), nearest to the location first. */
    private JsonArray cities(String countryId, final double[] location, String search, String lang) {
        if (countryId != null && find(data.getAsJsonArray("countries"), countryId) == null) {
            throw new HttpError(404, "unknown country " + countryId);
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("cities")) {
            JsonObject city = e.getAsJsonObject();
            if ((countryId == null || countryId.equals(str(city, "country_id"))) && matches(city.get("name"), search)) {
                found.add(city);
            }
        }
        if (location != null) {
            Collections.sort(found, new Comparator<JsonObject>() {
                @Override
                public int compare(JsonObject a, JsonObject b) {
                    return Double.compare(distanceKm(location, num(a, "latitude"), num(a, "longitude")),
                            distanceKm(location, num(b, "latitude"), num(b, "longitude")));
                }
            });
        }
        JsonArray list = new JsonArray();
        for (JsonObject city : found) {
            int routes = 0;
            int points = 0;
            for (JsonObject tour : toursOf(city.get("id").getAsLong())) {
                routes++;
                points += tour.getAsJsonArray("points").size();
            }
            JsonObject region = new JsonObject();
            region.add("id", city.get("id"));
            region.addProperty("name", text(city.get("name"), lang));
            region.addProperty("image", url(str(city, "image")));
            region.add("latitude", city.get("latitude"));
            region.add("longitude", city.get("longitude"));
            region.addProperty("route_count", routes);
            region.addProperty("point_count", points);
            list.add(region);
        }
        return list;
    }

    /**
     * The tours of a city told in the language, each with the distance from the location to its
     * first point in km.
     */
    private JsonArray tours(String cityId, double[] location, String search, String lang) {
        if (cityId == null) {
            throw new HttpError(400, "city_id is required");
        }
        JsonObject city = city(parseId(cityId));
        JsonArray list = new JsonArray();
        for (JsonObject tour : toursOf(city.get("id").getAsLong())) {
            // only the tours told in the asked language
            if (!matches(tour.get("name"), search) || !tourLanguage(tour, lang).equals(lang)) {
                continue;
            }
            JsonArray points = tour.getAsJsonArray("points");
            JsonArray places = new JsonArray();
            for (JsonElement point : points) {
                places.add(text(point.getAsJsonObject().get("title"), lang));
            }
            JsonObject summary = common(tour, lang);
            summary.addProperty("distance", str(tour, "distance"));
            summary.add("city_id", tour.get("city_id"));
            summary.add("languages", tour.get("languages"));
            summary.addProperty("language", tourLanguage(tour, lang));
            summary.add("places", places);
            if (location != null && points.size() > 0) {
                JsonObject first = points.get(0).getAsJsonObject();
                double km = distanceKm(location, num(first, "lat"), num(first, "lng"));
                summary.addProperty("user_distance", Math.round(km * 100) / 100.0);
            }
            list.add(summary);
        }
        return list;
    }

    private JsonObject detail(JsonObject tour, String lang) {
        JsonObject detail = common(tour, lang);
        detail.addProperty("distance", Double.parseDouble(str(tour, "distance")));
        detail.addProperty("votes", String.valueOf(reviewsOf(tour.get("id").getAsLong()).size()));
        detail.addProperty("can_add_review", true);
        String giftText = text(tour.get("gift_text"), lang);
        detail.addProperty("is_gift", giftText != null);
        detail.addProperty("gift_text", giftText);
        JsonArray photos = tour.getAsJsonArray("photos");
        for (int i = 0; photos != null && i < photos.size() && i < 5; i++) {
            detail.addProperty(i == 0 ? "gift_photo" : "gift_photo" + (i + 1), url(photos.get(i).getAsString()));
        }
        JsonObject box = bounds(tour);
        JsonObject ne = box.getAsJsonObject("northeast");
        JsonObject sw = box.getAsJsonObject("southwest");
        detail.addProperty("lat", Math.round((num(ne, "latitude") + num(sw, "latitude")) * 5e5) / 1e6);
        detail.addProperty("lng", Math.round((num(ne, "longitude") + num(sw, "longitude")) * 5e5) / 1e6);
        detail.add("zoom", tour.get("zoom"));
        detail.addProperty("short_description", text(tour.get("short_description"), lang));
        detail.addProperty("language", tourLanguage(tour, lang));
        detail.addProperty("city_name", text(city(tour.get("city_id").getAsLong()).get("name"), lang));
        for (String key : new String[]{"video_url", "website", "phone", "email", "address", "working_hours",
                "category", "updated_at"}) {
            detail.add(key, tour.get(key));
        }
        return detail;
    }

    /** The members that a tour's list row and its detail share. No purchases are recorded here. */
    private JsonObject common(JsonObject tour, String lang) {
        JsonObject o = new JsonObject();
        o.add("id", tour.get("id"));
        o.addProperty("name", text(tour.get("name"), lang));
        o.addProperty("description", text(tour.get("description"), lang));
        o.addProperty("image", url(str(tour, "image")));
        o.addProperty("audio_url", url(str(tour, "audio_url")));
        o.addProperty("rating", String.format(Locale.US, "%.1f", averageRating(tour)));
        o.addProperty("duration", str(tour, "duration"));
        o.addProperty("total_points", String.valueOf(tour.getAsJsonArray("points").size()));
        o.addProperty("badge", str(tour, "badge"));
        o.addProperty("price", str(tour, "price"));
        o.addProperty("price_currency", str(tour, "price_currency"));
        o.addProperty("is_purchased", false);
        return o;
    }

    private JsonArray points(JsonObject tour, String lang) {
        JsonArray list = new JsonArray();
        JsonArray points = tour.getAsJsonArray("points");
        for (int i = 0; i < points.size(); i++) {
            JsonObject p = points.get(i).getAsJsonObject();
            JsonObject point = new JsonObject();
            point.add("id", p.get("id"));
            point.addProperty("title", text(p.get("title"), lang));
            point.addProperty("audio", url(str(p, "audio")));
            point.addProperty("image", url(str(p, "image")));
            point.addProperty("description", text(p.get("description"), lang));
            point.add("city_id", tour.get("city_id"));
            point.add("latitude", p.get("lat"));
            point.add("longitude", p.get("lng"));
            point.addProperty("address", str(p, "address"));
            point.add("radius", p.get("radius"));
            point.addProperty("order_number", i + 1);
            point.addProperty("type", str(p, "type"));
            point.addProperty("text", text(p.get("text"), lang));
            list.add(point);
        }
        return list;
    }

    /** The box around a tour's points: northeast holds the largest lat/lng, southwest the least. */
    private JsonObject bounds(JsonObject tour) {
        double north = -90, south = 90, east = -180, west = 180;
        for (JsonElement e : tour.getAsJsonArray("points")) {
            double lat = num(e.getAsJsonObject(), "lat");
            double lng = num(e.getAsJsonObject(), "lng");
            north = Math.max(north, lat);
            south = Math.min(south, lat);
            east = Math.max(east, lng);
            west = Math.min(west, lng);
        }
        JsonObject box = new JsonObject();
        box.add("northeast", corner(north, east));
        box.add("southwest", corner(south, west));
        return box;
    }

    private static JsonObject corner(double lat, double lng) {
        JsonObject o = new JsonObject();
        o.addProperty("latitude", lat);
        o.addProperty("longitude", lng);
        return o;
    }

    /** The tour's reviews, newest first. */
    private JsonArray reviewList(JsonObject tour) {
        List<JsonObject> list = new ArrayList<>(reviewsOf(tour.get("id").getAsLong()));
        Collections.sort(list, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(b.get("date").getAsLong(), a.get("date").getAsLong());
            }
        });
        JsonArray answer = new JsonArray();
        for (JsonObject r : list) {
            JsonObject review = new JsonObject();
            for (String key : new String[]{"user_name", "comment", "date", "rating"}) {
                review.add(key, r.get(key));
            }
            answer.add(review);
        }
        return answer;
    }

    private double averageRating(JsonObject tour) {
        List<JsonObject> list = reviewsOf(tour.get("id").getAsLong());
        double sum = 0;
        for (JsonObject r : list) {
            sum += r.get("rating").getAsDouble();
        }
        return list.isEmpty() ? 0 : sum / list.size();
    }

    private void addReview(JsonObject tour, Map<String, String> form) {
        String token = form.get("token");
        if (token == null || !issuedTokens.contains(token)) {
            throw new HttpError(401, "unknown token");
        }
        int rating;
        try {
            rating = Integer.parseInt(form.get("rating"));
        } catch (NumberFormatException e) {
            rating = 0;
        }
        if (rating < 1 || rating > 5) {
            throw new HttpError(400, "rating must be 1 to 5");
        }
        JsonObject review = new JsonObject();
        review.add("tour_id", tour.get("id"));
        review.addProperty("user_name", form.get("user_name"));
        review.addProperty("comment", form.get("comment"));
        review.addProperty("date", System.currentTimeMillis() / 1000);
        review.addProperty("rating", rating);
        reviewsOf(tour.get("id").getAsLong()).add(review);
    }

    /** Issues a service token for a Google ID token; the same ID token gets the same one again. */
    private JsonObject authenticate(String idToken) {
        if (idToken == null || idToken.trim().isEmpty()) {
            throw new HttpError(400, "id_token is required");
        }
        String token = tokensByIdToken.get(idToken);
        if (token == null) {
            token = UUID.randomUUID().toString();
            tokensByIdToken.put(idToken, token);
            issuedTokens.add(token);
        }
        JsonObject auth = new JsonObject();
        auth.addProperty("token", token);
        return auth;
    }

    private String guidePage(JsonObject city, String lang) {
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>");
        String name = escape(text(city.get("name"), lang));
        html.append(name).append("</title></head><body><h1>").append(name).append("</h1><p>")
                .append(escape(text(city.get("description"), lang))).append("</p><ul>");
        for (JsonObject tour : toursOf(city.get("id").getAsLong())) {
            html.append("<li>").append(escape(text(tour.get("name"), lang))).append("</li>");
        }
        return html.append("</ul></body></html>").toString();
    }

    // --- lookups and helpers ---

    private JsonObject city(long id) {
        JsonObject city = find(data.getAsJsonArray("cities"), String.valueOf(id));
        if (city == null) {
            throw new HttpError(404, "unknown city " + id);
        }
        return city;
    }

    private JsonObject tour(long id) {
        JsonObject tour = find(data.getAsJsonArray("tours"), String.valueOf(id));
        if (tour == null) {
            throw new HttpError(404, "unknown tour " + id);
        }
        return tour;
    }

    private void collectImages(JsonElement e) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
                collectImages(entry.getValue());
            }
        } else if (e.isJsonArray()) {
            for (JsonElement item : e.getAsJsonArray()) {
                collectImages(item);
            }
        } else if (e.isJsonPrimitive() && e.getAsString().startsWith("img/")) {
            images.add(e.getAsString());
        }
    }

    private List<JsonObject> toursOf(long cityId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("tours")) {
            if (e.getAsJsonObject().get("city_id").getAsLong() == cityId) {
                list.add(e.getAsJsonObject());
            }
        }
        return list;
    }

    private List<JsonObject> reviewsOf(long tourId) {
        List<JsonObject> list = reviews.get(tourId);
        if (list == null) {
            list = new ArrayList<>();
            reviews.put(tourId, list);
        }
        return list;
    }

    private static JsonObject find(JsonArray array, String id) {
        for (JsonElement e : array) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static long parseId(String id) {
        try {
            return Long.parseLong(id);
        } catch (NumberFormatException e) {
            throw new HttpError(404, "unknown id " + id);
        }
    }

    /** The tour's language for the asked one: the asked one when the tour has it, else its first. */
    private static String tourLanguage(JsonObject tour, String lang) {
        JsonArray languages = tour.getAsJsonArray("languages");
        for (JsonElement l : languages) {
            if (l.getAsString().equals(lang)) {
                return lang;
            }
        }
        return languages.size() > 0 ? languages.get(0).getAsString() : lang;
    }

    /** A plain string, or the variant for lang of an object keyed by language code ("en" fallback). */
    private static String text(JsonElement e, String lang) {
        if (e == null || e.isJsonNull()) {
            return null;
        }
        if (e.isJsonObject()) {
            JsonElement v = e.getAsJsonObject().get(lang);
            if (v == null) {
                v = e.getAsJsonObject().get("en");
            }
            return v == null ? null : v.getAsString();
        }
        return e.getAsString();
    }

    /** True when no search is given or any language variant of the name contains it. */
    private static boolean matches(JsonElement name, String search) {
        if (search == null || search.trim().isEmpty()) {
            return true;
        }
        String needle = search.trim().toLowerCase(Locale.ROOT);
        List<JsonElement> variants = new ArrayList<>();
        if (name.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : name.getAsJsonObject().entrySet()) {
                variants.add(entry.getValue());
            }
        } else {
            variants.add(name);
        }
        for (JsonElement v : variants) {
            if (v.getAsString().toLowerCase(Locale.ROOT).contains(needle)) {
                return true;
            }
        }
        return false;
    }

    private String url(String path) {
        if (path == null || path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        return getUrl() + path;
    }

    private static String lang(Map<String, String> q) {
        String lang = q.get("lang");
        return lang == null || lang.isEmpty() ? "en" : lang.toLowerCase(Locale.ROOT);
    }

    /** The "lat,lon" location parameter, or null when absent or malformed. */
    private static double[] location(Map<String, String> q) {
        String location = q.get("location");
        if (location == null) {
            return null;
        }
        String[] parts = location.split(",");
        try {
            return parts.length == 2
                    ? new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())}
                    : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Great-circle (haversine) distance in km. */
    static double distanceKm(double[] from, double lat, double lng) {
        double dLat = Math.toRadians(lat - from[0]);
        double dLng = Math.toRadians(lng - from[1]);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(from[0]))
                * Math.cos(Math.toRadians(lat)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371.0088 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static JsonObject envelope(JsonElement value) {
        JsonObject o = new JsonObject();
        o.add("data", value);
        return o;
    }

    private static String str(JsonElement o, String key) {
        JsonElement v = o.getAsJsonObject().get(key);
        return v == null || v.isJsonNull() ? null : v.getAsString();
    }

    private static double num(JsonObject o, String key) {
        return o.get(key).getAsDouble();
    }

    private static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;");
    }

    private static Map<String, String> parseForm(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        try {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                map.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        } catch (IOException | IllegalArgumentException e) {
            throw new HttpError(400, "malformed parameters");
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
