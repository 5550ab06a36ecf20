/*
 * Stands in for the two remote web services the app calls, which cannot be reached here: the
 * dealer-location API (DorrozaRestMethod, LocationSearchMethod; base .../api/) and the outboards
 * service (FAQMethod, PIDLookupMethod, PerformanceBulletin*Method; bases .../outboards and
 * .../outboards/v2/). A plain JDK HTTP server on loopback that computes each answer from the data
 * files in stubs/data (dealers.json, postal-codes.csv, outboards.json, bulletins.json, faqs.json)
 * and serves plain placeholder PNGs under /images/. The app is pointed at it by the system
 * properties dorroza.api.base, outboards.api.base and outboards.api.bulletins.base
 * (setSystemProperties does it in-process). It also stands in for the static-map image service
 * (/maps/api/staticmap, a plain placeholder PNG; property outboards.staticmap.url). Only tests and
 * the start command use this class.
 *
 * Run on its own: java -cp <classes and class path> stubs.server.ReplacementServer [port [dataDir]]
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReplacementServer implements HttpHandler {

    private static final double EARTH_RADIUS_MILES = 3958.8;

    private final HttpServer server;
    private final String base;
    private final JSONArray dealers;
    private final Map<String, double[]> postalCodes = new HashMap<>();
    private final JSONArray outboards;
    private final JSONObject bulletinData;
    private final JSONArray faqs;
    private final Map<String, byte[]> images = new HashMap<>();

    private ReplacementServer(int port, File dataDir) throws IOException, JSONException {
        dealers = new JSONArray(read(dataDir, "dealers.json"));
        outboards = new JSONArray(read(dataDir, "outboards.json"));
        bulletinData = new JSONObject(read(dataDir, "bulletins.json"));
        faqs = new JSONArray(read(dataDir, "faqs.json"));
        for (String line : read(dataDir, "postal-codes.csv").split("\n")) {
            String[] fields = line.trim().split(",");
            if (fields.length == 3 && !line.startsWith("#")) {
                postalCodes.put(fields[0], new double[] {Double.parseDouble(fields[1]), Double.parseDouble(fields[2])});
            }
        }
        images.put("boat.png", png(320, 180, new Color(0x1E5AA8)));
        images.put("motor.png", png(120, 160, new Color(0x505050)));
        images.put("logo.png", png(160, 80, new Color(0xE07020)));
        images.put("staticmap.png", png(200, 200, new Color(0x9BC3A0)));

        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Starts serving the files of dataDir on the loopback port (0 = any free port). */
    public static ReplacementServer start(int port, File dataDir) throws IOException {
        try {
            return new ReplacementServer(port, dataDir);
        } catch (JSONException e) {
            throw new IOException("bad data file: " + e.getMessage(), e);
        }
    }

    public String getBaseUrl() {
        return base;
    }

    /** Points the app's requests made in this JVM at this server. */
    public void setSystemProperties() {
        System.setProperty("dorroza.api.base", base + "/api/");
        System.setProperty("outboards.api.base", base + "/outboards");
        System.setProperty("outboards.api.bulletins.base", base + "/outboards/v2/");
        System.setProperty("outboards.staticmap.url", base + "/maps/api/staticmap");
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        ReplacementServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                new File(args.length > 1 ? args[1] : "stubs/data"));
        System.out.println("Serving on " + s.base + "; point the app here with -Ddorroza.api.base=" + s.base
                + "/api/ -Doutboards.api.base=" + s.base + "/outboards -Doutboards.api.bulletins.base=" + s.base + "/outboards/v2/ -Doutboards.staticmap.url=" + s.base
                + "/maps/api/staticmap");
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, List<String>> query = parseQuery(exchange.getRequestURI().getRawQuery());
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        try {
            Object answer;
            if (path.startsWith("/images/")) {
                answer = images.get(path.substring("/images/".length()));
                type = "image/png";
            } else if (path.equals("/maps/api/staticmap")) {
                // This stub ignores every query parameter of the map request, so each call gets
                // the same single-colour 200 by 200 image whatever size, centre or markers are
                // asked for, unlike a real static-map service, which draws the map the query
                // describes.
                answer = images.get("staticmap.png");
                type = "image/png";
            } else {
                answer = answer(path, query);
            }
            if (answer == null) {
                status = 404;
                type = "text/plain; charset=utf-8";
                body = "not found".getBytes(StandardCharsets.UTF_8);
            } else {
                body = answer instanceof byte[] ? (byte[]) answer : answer.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (RuntimeException | JSONException e) {
            status = 400;
            type = "text/plain; charset=utf-8";
            body = ("bad request: " + e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The JSON answer to a request, or null (404). */
    private Object answer(String path, Map<String, List<String>> query) throws JSONException {
        switch (path) {
            case "/api/location/distance/":
                String location = first(query, "location");
                double[] point = location != null ? parsePoint(location) : postalCodes.get(first(query, "zipcode").substring(0, 5));
                return point == null ? new JSONArray() : nearDealers(point, Double.parseDouble(first(query, "distance")),
                        Integer.parseInt(first(query, "page_size")));
            case "/api/location/search/":
                return searchDealers(query);
            case "/api/location/":
                return find(dealers, "id", first(query, "id"));
            case "/outboards/faqs.json":
                return faqs;
            case "/outboards/v2/performanceBulletins/filter/":
                return filterSet();
            case "/outboards/v2/performanceBulletins":
                return query.containsKey("ypbnumber") ? oneBulletin(first(query, "ypbnumber")) : searchBulletins(query);
        }
        if (path.startsWith("/outboards/pid/") && path.endsWith(".json")) {
            return outboard(path.substring("/outboards/pid/".length(), path.length() - ".json".length()),
                    "unix".equals(first(query, "dateformat")));
        }
        return null;
    }

    // ---- dealers

    /** Dealers within miles of the point, nearest first, at most pageSize. */
    private JSONArray nearDealers(double[] point, double miles, int pageSize) throws JSONException {
        List<Object[]> near = new ArrayList<>();
        for (int i = 0; i < dealers.length(); i++) {
            JSONObject dealer = dealers.getJSONObject(i);
            double d = distanceMiles(point[0], point[1], dealer.getDouble("latitude"), dealer.getDouble("longitude"));
            if (d <= miles) near.add(new Object[] {d, dealer});
        }
        Collections.sort(near, (a, b) -> Double.compare((Double) a[0], (Double) b[0]));
        JSONArray result = new JSONArray();
        for (int i = 0; i < near.size() && i < pageSize; i++) result.put(near.get(i)[1]);
        return result;
    }

    /** By state (all of them) or by a keyword contained in the name (at most page_size). */
    private JSONArray searchDealers(Map<String, List<String>> query) throws JSONException {
        String state = first(query, "state");
        String name = first(query, "name");
        int limit = state != null ? Integer.MAX_VALUE : Integer.parseInt(first(query, "page_size"));
        JSONArray result = new JSONArray();
        for (int i = 0; i < dealers.length() && result.length() < limit; i++) {
            JSONObject dealer = dealers.getJSONObject(i);
            if (state != null ? dealer.getString("state").equalsIgnoreCase(state)
                    : dealer.getString("name").toLowerCase().contains(name.toLowerCase())) {
                result.put(dealer);
            }
        }
        return result;
    }

    static double distanceMiles(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * EARTH_RADIUS_MILES * Math.asin(Math.sqrt(a));
    }

    private static double[] parsePoint(String latLng) {
        String[] coordinates = latLng.split(",");
        return new double[] {Double.parseDouble(coordinates[0]), Double.parseDouble(coordinates[1])};
    }

    // ---- outboards

    /**
     * The outboard record of outboards.json, with dealer_name taken from the dealer file and, for
     * dateformat=unix, the yyyy-MM-dd dates as unix seconds (null = 0).
     */
    private JSONObject outboard(String pid, boolean unixDates) throws JSONException {
        for (int i = 0; i < outboards.length(); i++) {
            if (outboards.getJSONObject(i).getString("pid").equalsIgnoreCase(pid)) {
                JSONObject record = new JSONObject(outboards.getJSONObject(i).toString());
                JSONObject dealer = find(dealers, "id", record.getString("dealer_id"));
                record.put("dealer_name", dealer == null ? JSONObject.NULL : dealer.getString("name"));
                for (String key : new String[] {"factory_warranty_start", "factory_warranty_end", "yes_start_date", "yes_end_date"}) {
                    if (unixDates) {
                        record.put(key, record.isNull(key) ? 0 : LocalDate.parse(record.getString(key)).atStartOfDay(ZoneOffset.UTC).toEpochSecond());
                    }
                }
                return record;
            }
        }
        return null;
    }

    // ---- bulletins

    /** Sections built from the tags the bulletins use; "Boat Manufacturer" at index 1. */
    private JSONObject filterSet() throws JSONException {
        JSONArray familySubsections = new JSONArray();
        Map<String, JSONArray> families = new LinkedHashMap<>();
        for (Object o : usedTags("hpRanges", "hp_range_id")) {
            JSONObject range = (JSONObject) o;
            if (!families.containsKey(range.getString("family"))) {
                families.put(range.getString("family"), new JSONArray());
                familySubsections.put(subsection(range.getString("family"), "multi", families.get(range.getString("family"))));
            }
            families.get(range.getString("family")).put(new JSONObject().put("id", range.getInt("id")).put("value", range.getString("value")));
        }
        return new JSONObject().put("sections", new JSONArray()
                .put(section("Boats", new JSONArray().put(subsection("Boat Type", "multi", new JSONArray(usedTags("boatTypes", "boat_type_id"))))))
                .put(section("Boat Manufacturer", new JSONArray().put(subsection("Manufacturers", "single", new JSONArray(usedTags("manufacturers", "manufacturer_id"))))))
                .put(section("Outboard Families", familySubsections)));
    }

    private static JSONObject section(String name, JSONArray subsections) throws JSONException {
        return new JSONObject().put("name", name).put("subsections", subsections);
    }

    private static JSONObject subsection(String name, String selectionType, JSONArray filters) throws JSONException {
        return new JSONObject().put("name", name).put("selectionType", selectionType).put("filters", filters);
    }

    /** The entries of the tag table that some bulletin carries, in table order. */
    private List<Object> usedTags(String table, String bulletinKey) throws JSONException {
        JSONArray tags = bulletinData.getJSONArray(table);
        JSONArray bulletins = bulletinData.getJSONArray("bulletins");
        List<Object> used = new ArrayList<>();
        for (int i = 0; i < tags.length(); i++) {
            for (int j = 0; j < bulletins.length(); j++) {
                if (bulletins.getJSONObject(j).getInt(bulletinKey) == tags.getJSONObject(i).getInt("id")) {
                    used.add(tags.getJSONObject(i));
                    break;
                }
            }
        }
        return used;
    }

    /** Bulletins matching every chosen group (manufacturer; any boat type; any hp range), paged. */
    private JSONObject searchBulletins(Map<String, List<String>> query) throws JSONException {
        String manufacturer = first(query, "boat_manufacturer");
        List<String> boatTypes = query.getOrDefault("boat_type[]", Collections.<String>emptyList());
        List<String> hpRanges = query.getOrDefault("hp_range[]", Collections.<String>emptyList());
        int page = Integer.parseInt(first(query, "page"));
        int pageSize = Integer.parseInt(first(query, "page_size"));
        JSONArray all = bulletinData.getJSONArray("bulletins");
        JSONArray result = new JSONArray();
        int found = 0;
        for (int i = 0; i < all.length(); i++) {
            JSONObject bulletin = all.getJSONObject(i);
            if ((manufacturer == null || manufacturer.equals(bulletin.getString("manufacturer_id")))
                    && (boatTypes.isEmpty() || boatTypes.contains(bulletin.getString("boat_type_id")))
                    && (hpRanges.isEmpty() || hpRanges.contains(bulletin.getString("hp_range_id")))) {
                if (found >= (page - 1) * pageSize && found < page * pageSize) result.put(withImageAddresses(bulletin));
                found++;
            }
        }
        return new JSONObject().put("bulletins", result).put("results", new JSONObject().put("numFound", found));
    }

    private JSONObject oneBulletin(String ypbNumber) throws JSONException {
        JSONObject bulletin = find(bulletinData.getJSONArray("bulletins"), "ypbnumber", ypbNumber);
        return bulletin == null ? null : new JSONObject().put("bulletins", new JSONArray().put(withImageAddresses(bulletin)))
                .put("results", new JSONObject().put("numFound", 1));
    }

    /** A copy whose /images/ addresses carry this server's origin. */
    private JSONObject withImageAddresses(JSONObject bulletin) throws JSONException {
        JSONObject copy = new JSONObject(bulletin.toString());
        for (String key : new String[] {"boatimage", "motor_engineimage", "manufacturer_logo"}) {
            if (copy.optString(key).startsWith("/images/")) copy.put(key, base + copy.getString(key));
        }
        return copy;
    }

    // ---- helpers

    private static JSONObject find(JSONArray array, String key, String value) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            if (array.getJSONObject(i).getString(key).equals(value)) return array.getJSONObject(i);
        }
        return null;
    }

    private static String first(Map<String, List<String>> query, String key) {
        return query.containsKey(key) ? query.get(key).get(0) : null;
    }

    private static Map<String, List<String>> parseQuery(String rawQuery) throws IOException {
        Map<String, List<String>> query = new HashMap<>();
        if (rawQuery == null) return query;
        for (String pair : rawQuery.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            query.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
        }
        return query;
    }

    private static String read(File dir, String name) throws IOException {
        return new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8);
    }

    /** A plain PNG of one colour. */
    private static byte[] png(int width, int height, Color color) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) image.setRGB(x, y, color.getRGB());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
