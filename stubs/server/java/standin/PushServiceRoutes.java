/*
 * Holds its state in memory in concurrent collections, so tests can read devices, locations and
 * delivery events while requests arrive. A device is made only by a PUT to the sync path with the
 * literal secret android. That PUT mints a random device secret, which the later sync, ping,
 * location and delivery paths name.
 */
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the push service (SPNS) hosts: configuration (push-service.example), device sync
 * (spns-api.example), ping (ping.example), location and delivery statistics
 * (ping.push-service.example) and the geo lookup (geo.example), which answers from a small table of
 * places (data/spns/places.csv). It keeps the devices and what they report.
 */
public final class PushServiceRoutes implements StandInServer.Route {

    /** A registered device, by its device secret. */
    public static final class Device {
        public volatile String appSecret;
        public volatile String token;
        public final Set<String> tags = ConcurrentHashMap.newKeySet();
        /** False once unregistered (DELETE); a PUT to its secret registers it again. */
        public volatile boolean active = true;
        public final AtomicInteger pings = new AtomicInteger();
        public final List<LocationReport> locations = new CopyOnWriteArrayList<>();
    }

    /** One location report: the coordinates and the geotags (cc, adm1, adm2, loc1, loc2, zip). */
    public static final class LocationReport {
        public final double latitude;
        public final double longitude;
        public final Map<String, String> tags = new LinkedHashMap<>();

        LocationReport(double latitude, double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
        }
    }

    /** One delivery statistics event (received or opened) of a push request. */
    public static final class DeliveryEvent {
        public final String deviceSecret;
        public final long requestId;
        public final String event;

        DeliveryEvent(String deviceSecret, long requestId, String event) {
            this.deviceSecret = deviceSecret;
            this.requestId = requestId;
            this.event = event;
        }
    }

    private static final class Place {
        String[] fields;
        double latitude;
        double longitude;
    }

    private static final String[] PLACE_TYPES = {"country_code", "country", "province", "municipality", "locality", "postal_code"};

    /** Feature switches the configuration call answers, and how long a client may keep them. */
    public volatile boolean locationEnabled = true;
    public volatile boolean deliveryStatisticsEnabled = true;
    public volatile int maxAgeSeconds = 300;
    public final AtomicInteger configurationRequests = new AtomicInteger();

    public final Map<String, Device> devices = new ConcurrentHashMap<>();
    public final List<DeliveryEvent> deliveryEvents = new CopyOnWriteArrayList<>();

    private final List<Place> places = new ArrayList<>();

    public PushServiceRoutes() {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                PushServiceRoutes.class.getResourceAsStream("/spns/places.csv"), StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                Place place = new Place();
                place.fields = line.split(";");
                place.latitude = Double.parseDouble(place.fields[6]);
                place.longitude = Double.parseDouble(place.fields[7]);
                places.add(place);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The device that registered with this token, or null. */
    public Device deviceWithToken(String token) {
        for (Device device : devices.values()) {
            if (device.token != null && device.token.equals(token)) {
                return device;
            }
        }
        return null;
    }

    @Override
    public StandInServer.Response handle(StandInServer.Request request) throws Exception {
        List<String> path = StandInServer.segments(request.path);
        if (path.size() < 2 || !"api".equals(path.get(0))) {
            return null;
        }
        switch (request.host) {
            case "push-service.example":
                return path.size() == 2 && "configuration".equals(path.get(1)) ? configuration(request) : null;
            case "spns-api.example":
                return path.size() == 3 && "sync".equals(path.get(1)) ? sync(request, path.get(2)) : null;
            case "ping.example":
                return path.size() == 3 && "ping".equals(path.get(1)) ? ping(path.get(2)) : null;
            case "ping.push-service.example":
                if (path.size() >= 5 && "location".equals(path.get(1))) {
                    return location(path);
                }
                return path.size() == 5 && "delivery".equals(path.get(1)) ? delivery(path) : null;
            case "geo.example":
                return "/api/1.0/location/".equals(request.path) ? geo(request.query.get("latlng")) : null;
            default:
                return null;
        }
    }

    private StandInServer.Response configuration(StandInServer.Request request) throws Exception {
        if (appSecret(request) == null) {
            return StandInServer.Response.text(401, "application secret required");
        }
        configurationRequests.incrementAndGet();
        String body = new JSONObject()
                .put("location", new JSONObject().put("enabled", locationEnabled))
                .put("deliveryStatistics", new JSONObject().put("enabled", deliveryStatisticsEnabled))
                .toString();
        String etag = "\"" + Integer.toHexString(body.hashCode()) + "\"";
        StandInServer.Response response = etag.equals(request.header("If-None-Match"))
                ? new StandInServer.Response(304, null, null) : StandInServer.Response.json(200, body);
        return response.header("ETag", etag).header("Cache-Control", "max-age=" + maxAgeSeconds);
    }

    private StandInServer.Response sync(StandInServer.Request request, String secret) throws Exception {
        Device device = devices.get(secret);
        if ("PUT".equals(request.method) && "android".equals(secret)) {
            String appSecret = appSecret(request);
            if (appSecret == null) {
                return StandInServer.Response.text(401, "application secret required");
            }
            device = new Device();
            device.appSecret = appSecret;
            secret = UUID.randomUUID().toString();
            store(device, new JSONObject(request.bodyText()));
            devices.put(secret, device);
            return StandInServer.Response.json(201, "{}").header("X-SPNS-Device-Secret", secret);
        }
        if (device == null) {
            return StandInServer.Response.json(404, "{\"error\":\"unknown device\"}");
        }
        switch (request.method) {
            case "PUT":
                store(device, new JSONObject(request.bodyText()));
                device.active = true;
                return StandInServer.Response.json(200, "{}").header("X-SPNS-Device-Secret", secret);
            case "GET":
                return StandInServer.Response.json(200, new JSONObject()
                        .put("tags", new JSONArray(device.tags)).toString());
            case "DELETE":
                device.active = false;
                return new StandInServer.Response(204, null, null);
            default:
                return StandInServer.Response.text(405, "method not allowed");
        }
    }

    private static void store(Device device, JSONObject registration) throws Exception {
        device.token = registration.getString("token");
        JSONArray tags = registration.optJSONArray("tags");
        Set<String> newTags = new LinkedHashSet<>();
        for (int i = 0; tags != null && i < tags.length(); i++) {
            newTags.add(tags.getString(i));
        }
        device.tags.retainAll(newTags);
        device.tags.addAll(newTags);
    }

    private StandInServer.Response ping(String secret) {
        Device device = devices.get(secret);
        if (device == null || !device.active) {
            return StandInServer.Response.json(404, "{\"error\":\"unknown device\"}");
        }
        device.pings.incrementAndGet();
        return StandInServer.Response.json(200, "{}");
    }

    private StandInServer.Response location(List<String> path) {
        Device device = devices.get(path.get(2));
        if (device == null) {
            return StandInServer.Response.json(404, "{\"error\":\"unknown device\"}");
        }
        LocationReport report = new LocationReport(Double.parseDouble(path.get(3)), Double.parseDouble(path.get(4)));
        for (String tag : path.subList(5, path.size())) {
            int eq = tag.indexOf('=');
            if (eq < 0) {
                return StandInServer.Response.text(400, "bad tag segment " + tag);
            }
            report.tags.put(tag.substring(0, eq), URLDecoder.decode(tag.substring(eq + 1), StandardCharsets.UTF_8));
        }
        device.locations.add(report);
        return StandInServer.Response.json(200, "{}");
    }

    private StandInServer.Response delivery(List<String> path) {
        if (!devices.containsKey(path.get(2))) {
            return StandInServer.Response.json(404, "{\"error\":\"unknown device\"}");
        }
        String event = path.get(4);
        if (!"received".equals(event) && !"opened".equals(event)) {
            return StandInServer.Response.text(400, "unknown event " + event);
        }
        deliveryEvents.add(new DeliveryEvent(path.get(2), Long.parseLong(path.get(3)), event));
        return StandInServer.Response.json(200, "{}");
    }

    /** The nearest place of the table, each of its fields an item with the distance as its accuracy. */
    private StandInServer.Response geo(String latlng) throws Exception {
        String[] parts = latlng == null ? new String[0] : latlng.split(",");
        if (parts.length != 2) {
            return StandInServer.Response.text(400, "latlng required");
        }
        double latitude = Double.parseDouble(parts[0]);
        double longitude = Double.parseDouble(parts[1]);
        Place nearest = null;
        double nearestMeters = Double.MAX_VALUE;
        for (Place place : places) {
            double meters = distanceMeters(latitude, longitude, place.latitude, place.longitude);
            if (meters < nearestMeters) {
                nearest = place;
                nearestMeters = meters;
            }
        }
        JSONArray items = new JSONArray().put(new JSONObject().put("latlng", latlng));
        for (int i = 0; nearest != null && i < PLACE_TYPES.length; i++) {
            items.put(new JSONObject().put("type", PLACE_TYPES[i]).put("value", nearest.fields[i])
                    .put("accuracy_in_m", (int) Math.round(nearestMeters)));
        }
        return StandInServer.Response.json(200, items.toString());
    }

    private static double distanceMeters(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    /** The application secret of a Basic "secret:<app secret>" authorization, or null. */
    private static String appSecret(StandInServer.Request request) {
        String authorization = request.header("Authorization");
        if (authorization == null || !authorization.startsWith("Basic ")) {
            return null;
        }
        String credentials = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8);
        return credentials.startsWith("secret:") && credentials.length() > 7 ? credentials.substring(7) : null;
    }
}
