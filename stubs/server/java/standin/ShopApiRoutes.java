/*
 * Serves the shop from the JSON read at construction plus in-memory maps of products, users and
 * sessions. Likes, comments and registrations change these in place, and handle and the public
 * accessors are synchronized on this object. Each /v3/ request first resolves a user: by Basic
 * credentials when an Authorization header is present or no session cookie is sent, else through
 * the session map. It then dispatches on the method plus the file name. Product lists filter, sort
 * and page one base set, and each facet count reuses the same filter with its own group left out.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

/**
 * api.storefront.example: the shop API under /v3/ and its pictures under /img/, answered from the
 * small catalogue in appdata/shop.json and what the app sent since (users, closets, likes,
 * comments, newsletter sign-ups).
 *
 * GET translate.json, config.json, content.json?type=menu|carousel|app_privacy|app_copyright|
 * app_disclaimer, categories.json, brands.json, shops.json; products.json (type category|brands|
 * shops|sale|suggestions + id) and search.json (q), both with page, count, sort, filter, answering
 * a page with stats and the facets of the list; product.json?id; articles_v2.json[?id];
 * user.json (profile and closet, paged; type=logout). POST (JSON body) register.json (type
 * register | facebook | fenravo_register | forgot_password), products_v2.json (like | unlike),
 * articles_v2.json (comment), articles.json (delete_comment), newsletter.json. The user is the one
 * named by HTTP Basic credentials, or by the session cookie a Facebook or Fenravo account
 * registration sets; a request that needs a user and has none or a wrong password gets 401.
 */
public class ShopApiRoutes implements StandInServer.Route {

    public static final String HOST = "api.storefront.example";
    private static final String BASE = "http://" + HOST;

    private final JsonObject data;
    private final Map<String, JsonObject> products = new LinkedHashMap<>();
    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    /** The sessions of users registered through Facebook or a Fenravo account: session cookie value to email. */
    private final Map<String, String> sessions = new HashMap<>();
    /** When each product was last loved (sort last_found). */
    private final Map<String, Long> lastLoved = new HashMap<>();
    /** The newsletter's addresses. */
    public final Set<String> subscribers = new LinkedHashSet<>();
    private int nextId = 1;

    public ShopApiRoutes() {
        data = new Gson().fromJson(new InputStreamReader(
                ShopApiRoutes.class.getResourceAsStream("/appdata/shop.json"), StandardCharsets.UTF_8), JsonObject.class);
        for (JsonElement p : data.getAsJsonArray("products")) {
            products.put(str(p, "id"), p.getAsJsonObject());
        }
        for (JsonElement u : data.getAsJsonArray("users")) {
            users.put(str(u, "email"), u.getAsJsonObject());
        }
    }

    /** The app configuration config.json serves (changes show from the next request). */
    public synchronized JsonObject config() {
        return data.getAsJsonObject("config");
    }

    /** The user with this email address, as the server keeps it (closet as [productId, date] pairs). */
    public synchronized JsonObject user(String email) {
        return users.get(email);
    }

    @Override
    public synchronized StandInServer.Response handle(StandInServer.Request request) throws Exception {
        if (!HOST.equals(request.host)) {
            return null;
        }
        List<String> s = StandInServer.segments(request.path);
        if (s.size() == 2 && s.get(0).equals("img")) {
            return image(s.get(1));
        }
        if (s.size() != 2 || !s.get(0).equals("v3")) {
            return null;
        }
        Map<String, String> q = request.query;
        Map<String, String> body = "POST".equals(request.method) ? body(request) : q;
        String session = session(request.header("Cookie"));
        JsonObject user = request.header("Authorization") != null || session == null
                ? authorized(request.header("Authorization")) : users.get(sessions.get(session));
        switch (request.method + " " + s.get(1)) {
            case "GET translate.json":
                return ok(translations());
            case "GET config.json":
                return ok(data.get("config"));
            case "GET content.json":
                return content(q.get("type"));
            case "GET categories.json":
                return ok(wrap("categories", "category", categories()));
            case "GET brands.json":
                return ok(wrap("brands", "brand", brands()));
            case "GET shops.json":
                return ok(wrap("shops", "shop", shops()));
            case "GET products.json":
                return productList(baseSet(q.get("type"), q.get("id")), q);
            case "GET search.json":
                return productList(searchSet(q.get("q")), q);
            case "GET product.json":
                return products.containsKey(q.get("id"))
                        ? ok(one("product", product(products.get(q.get("id")), true))) : error(404, "no such product");
            case "GET articles_v2.json":
                return articles(q.get("id"));
            case "GET user.json":
                if ("logout".equals(q.get("type"))) {
                    sessions.remove(session);
                    return ok(one("status", new Gson().toJsonTree("ok")));
                }
                return user == null ? error(401, "login required") : ok(profile(user, q));
            case "POST register.json":
                return register(body);
            case "POST products_v2.json":
                return user == null ? error(401, "login required") : like(user, body);
            case "POST articles_v2.json":
                return user == null ? error(401, "login required") : comment(user, body);
            case "POST articles.json":
                return user == null ? error(401, "login required") : deleteComment(user, body);
            case "POST newsletter.json":
                return newsletter(body);
            default:
                return null;
        }
    }

    // ---- requests

    private static Map<String, String> body(StandInServer.Request request) {
        String text = request.bodyText().trim();
        Map<String, String> fields = new HashMap<>();
        if (text.startsWith("{")) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(text).getAsJsonObject().entrySet()) {
                fields.put(e.getKey(), e.getValue().isJsonNull() ? null : e.getValue().getAsString());
            }
            return fields;
        }
        return StandInServer.parseForm(text);
    }

    /** The user named by HTTP Basic credentials, or null when they are absent or wrong. */
    private JsonObject authorized(String header) {
        if (header == null || !header.startsWith("Basic ")) {
            return null;
        }
        String[] credentials = new String(Base64.getDecoder().decode(header.substring(6)), StandardCharsets.UTF_8).split(":", 2);
        JsonObject user = users.get(credentials[0]);
        return user != null && credentials.length == 2 && credentials[1].equals(str(user, "password")) ? user : null;
    }

    /** The value of the session cookie, or null. */
    private static String session(String cookies) {
        for (String cookie : cookies == null ? new String[0] : cookies.split(";")) {
            if (cookie.trim().startsWith("session=")) {
                return cookie.trim().substring(8);
            }
        }
        return null;
    }

    // ---- answers

    private static StandInServer.Response ok(JsonElement json) {
        return StandInServer.Response.json(200, json.toString());
    }

    private static StandInServer.Response error(int status, String message) {
        return StandInServer.Response.json(status, one("error", new Gson().toJsonTree(message)).toString());
    }

    private static JsonObject one(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }

    private static JsonObject wrap(String outer, String inner, JsonArray items) {
        return one(outer, one(inner, items));
    }

    private static String str(JsonElement o, String key) {
        JsonElement e = o.getAsJsonObject().get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static JsonObject obj(Object... keysAndValues) {
        JsonObject o = new JsonObject();
        Gson gson = new Gson();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            Object v = keysAndValues[i + 1];
            o.add((String) keysAndValues[i], v instanceof JsonElement ? (JsonElement) v : gson.toJsonTree(v));
        }
        return o;
    }

    private static String today(String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date());
    }

    private JsonObject translations() {
        JsonArray languages = new JsonArray();
        for (JsonElement l : data.getAsJsonArray("languages")) {
            JsonObject language = l.getAsJsonObject().deepCopy();
            language.addProperty("id", str(l, "abbr"));
            language.addProperty("flag", BASE + "/img/flag_" + str(l, "abbr") + ".png");
            languages.add(language);
        }
        return one("language", languages);
    }

    private StandInServer.Response content(String type) {
        if ("menu".equals(type)) {
            JsonArray items = new JsonArray();
            int order = 0;
            for (JsonElement m : data.getAsJsonArray("menu")) {
                String id = m.getAsJsonArray().get(0).getAsString();
                String image = BASE + "/img/menu_" + id + ".png";
                String position = String.format("%02d", ++order);
                items.add(obj("id", id, "name", m.getAsJsonArray().get(1).getAsString(), "image", image, "selected_image", image,
                        "android_image_mdpi", image, "android_image_hdpi", image, "android_image_xhdpi", image,
                        "android_image_xxhdpi", image, "order_iphone", position, "order_ipad", position));
            }
            return ok(one("menu", items));
        }
        if ("carousel".equals(type)) {
            JsonArray items = new JsonArray();
            for (JsonElement c : data.getAsJsonArray("carousel")) {
                JsonObject item = c.getAsJsonObject().deepCopy();
                item.addProperty("iphone", BASE + "/img/slide" + str(c, "id") + ".png");
                item.addProperty("ipad", BASE + "/img/slide" + str(c, "id") + "_tab.png");
                items.add(item);
            }
            return ok(one("content", one("item", items)));
        }
        JsonElement page = type == null ? null : data.getAsJsonObject("pages").get(type);
        return page == null ? error(404, "no such content") : ok(one("content", page));
    }

    private JsonArray categories() {
        JsonArray list = new JsonArray();
        for (JsonElement c : data.getAsJsonArray("categories")) {
            JsonObject category = c.getAsJsonObject().deepCopy();
            JsonElement subs = category.remove("sub");
            category.addProperty("image", BASE + "/img/c" + str(c, "id") + ".png");
            category.addProperty("id_mocean", "");
            if (subs == null) {
                category.addProperty("categories", "");
            } else {
                JsonArray subList = new JsonArray();
                int position = 0;
                for (JsonElement sub : subs.getAsJsonArray()) {
                    String id = sub.getAsJsonArray().get(0).getAsString();
                    String name = sub.getAsJsonArray().get(1).getAsString();
                    subList.add(obj("id", id, "name", name, "title", name, "image", BASE + "/img/c" + id + ".png", "position", ++position));
                }
                category.add("categories", one("category", subList));
            }
            list.add(category);
        }
        return list;
    }

    private JsonArray brands() {
        JsonArray list = new JsonArray();
        for (JsonElement b : data.getAsJsonArray("brands")) {
            JsonArray a = b.getAsJsonArray();
            list.add(obj("id", a.get(0).getAsLong(), "name", a.get(1).getAsString(), "top_brand", a.get(2).getAsString()));
        }
        return list;
    }

    private JsonArray shops() {
        JsonArray list = new JsonArray();
        for (JsonElement sh : data.getAsJsonArray("shops")) {
            JsonArray a = sh.getAsJsonArray();
            list.add(obj("id", a.get(0).getAsLong(), "name", a.get(1).getAsString(), "url", BASE + "/shop/" + a.get(0).getAsString()));
        }
        return list;
    }

    private String name(String list, String id) {
        for (JsonElement e : data.getAsJsonArray(list)) {
            if (e.getAsJsonArray().get(0).getAsString().equals(id)) {
                return e.getAsJsonArray().get(1).getAsString();
            }
        }
        return null;
    }

    private String colourCode(String id) {
        for (JsonElement e : data.getAsJsonArray("colors")) {
            if (e.getAsJsonArray().get(0).getAsString().equals(id)) {
                return e.getAsJsonArray().get(2).getAsString();
            }
        }
        return "808080";
    }

    /** A product as the app reads it; full adds the detail (descriptions, shop and brand texts, similar products). */
    private JsonObject product(JsonObject p, boolean full) {
        String id = str(p, "id");
        String brand = name("brands", str(p, "brand"));
        String shop = name("shops", str(p, "shop"));
        JsonArray colours = new JsonArray();
        colours.add(obj("id", str(p, "color"), "name", name("colors", str(p, "color")), "code", colourCode(str(p, "color"))));
        JsonObject product = obj("id", id, "title", str(p, "title"), "image", BASE + "/img/p" + id + ".png",
                "image_full", BASE + "/img/p" + id + "_l.png", "price", str(p, "price"),
                "price2", p.has("price2") ? str(p, "price2") : "", "price_currency", "€", "price_currency_position", "before",
                "description", str(p, "title") + " van " + brand, "url", BASE + "/shop/" + str(p, "shop") + "/p/" + id,
                "loves", str(p, "loves"), "delivery_cost", shop.length() % 2 == 0 ? "0.00" : "4.95", "added", str(p, "added"),
                "status", p.get("status").getAsInt(),
                "shop", obj("id", str(p, "shop"), "name", shop, "description", "Gratis retour bij " + shop, "image", BASE + "/img/shop" + str(p, "shop") + ".png"),
                "brand", obj("id", str(p, "brand"), "name", brand, "description", brand + ": de nieuwe collectie", "image", BASE + "/img/brand" + str(p, "brand") + ".png"),
                "sizes", one("size", p.get("sizes")), "colors", one("color", colours));
        if (full) {
            product.addProperty("total_description", str(p, "title") + " van " + brand + ", in de maten "
                    + String.join(", ", new Gson().fromJson(p.get("sizes"), String[].class)) + ".");
            product.add("delivery_returning", obj("days", "30"));
            JsonArray payments = new JsonArray();
            payments.add(obj("name", "iDEAL", "image", BASE + "/img/pay_ideal.png"));
            product.add("payment_options", one("payment_option", payments));
            JsonArray similars = new JsonArray();
            for (JsonObject other : products.values()) {
                if (similars.size() < 4 && !other.equals(p) && str(other, "cat").equals(str(p, "cat"))) {
                    similars.add(obj("id", str(other, "id"), "image", BASE + "/img/p" + str(other, "id") + ".png"));
                }
            }
            product.add("similars", one("product", similars));
        }
        return product;
    }

    // ---- product lists

    private static boolean onSale(JsonObject p) {
        return p.has("price2") && Double.parseDouble(str(p, "price2")) > Double.parseDouble(str(p, "price"));
    }

    private List<JsonObject> select(Predicate<JsonObject> test) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject p : products.values()) {
            if (test.test(p)) {
                list.add(p);
            }
        }
        return list;
    }

    private List<JsonObject> baseSet(String type, String id) {
        if (type == null || id == null) {
            return new ArrayList<>();
        }
        switch (type) {
            case "category":
                if (id.startsWith("t_")) {
                    return select(p -> id.equals(str(p, "style")));
                }
                List<String> ids = new ArrayList<>();
                ids.add(id);
                for (JsonElement c : data.getAsJsonArray("categories")) {
                    if (id.equals(str(c, "id")) && c.getAsJsonObject().has("sub")) {
                        for (JsonElement sub : c.getAsJsonObject().getAsJsonArray("sub")) {
                            ids.add(sub.getAsJsonArray().get(0).getAsString());
                        }
                    }
                }
                return select(p -> ids.contains(str(p, "cat")));
            case "brands":
                return select(p -> id.equals(str(p, "brand")));
            case "shops":
                return select(p -> id.equals(str(p, "shop")));
            case "sale":
                return select(ShopApiRoutes::onSale);
            case "suggestions":
                return select(p -> true);
            default:
                return new ArrayList<>();
        }
    }

    private List<JsonObject> searchSet(String text) {
        String[] words = text == null ? new String[0] : text.toLowerCase(Locale.ROOT).trim().split("\\s+");
        return select(p -> {
            String haystack = (str(p, "title") + " " + name("brands", str(p, "brand")) + " " + name("shops", str(p, "shop")))
                    .toLowerCase(Locale.ROOT);
            for (String word : words) {
                if (word.isEmpty() || !haystack.contains(word)) {
                    return false;
                }
            }
            return words.length > 0;
        });
    }

    /** The filter parameter: "key,value,value,key,value,..." by group. */
    private static Map<String, List<String>> parseFilter(String filter) {
        List<String> keys = List.of("category", "brand", "shop", "color", "min_price", "max_price", "size", "sale");
        Map<String, List<String>> groups = new LinkedHashMap<>();
        List<String> current = null;
        for (String token : filter == null ? new String[0] : filter.split(",")) {
            if (token.isEmpty()) {
                continue;
            }
            if (keys.contains(token)) {
                current = groups.computeIfAbsent(token, k -> new ArrayList<>());
            } else if (current != null) {
                current.add(token);
            }
        }
        return groups;
    }

    private static boolean matches(JsonObject p, Map<String, List<String>> filter, String except) {
        for (Map.Entry<String, List<String>> group : filter.entrySet()) {
            String key = group.getKey();
            List<String> values = group.getValue();
            if (key.equals(except) || values.isEmpty()) {
                continue;
            }
            double price = Double.parseDouble(str(p, "price"));
            boolean ok;
            switch (key) {
                case "category": ok = values.contains(str(p, "cat")); break;
                case "brand": ok = values.contains(str(p, "brand")); break;
                case "shop": ok = values.contains(str(p, "shop")); break;
                case "color": ok = values.contains(str(p, "color")); break;
                case "size": ok = values.stream().anyMatch(v -> p.getAsJsonArray("sizes").contains(new Gson().toJsonTree(v))); break;
                case "min_price": ok = price >= Double.parseDouble(values.get(0)); break;
                case "max_price": ok = price <= Double.parseDouble(values.get(0)); break;
                default: ok = onSale(p); break;
            }
            if (!ok) {
                return false;
            }
        }
        return true;
    }

    private StandInServer.Response productList(List<JsonObject> base, Map<String, String> q) {
        Map<String, List<String>> filter = parseFilter(q.get("filter"));
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject p : base) {
            if (matches(p, filter, null)) {
                list.add(p);
            }
        }
        Comparator<JsonObject> byLoves = Comparator.comparingInt(p -> -p.get("loves").getAsInt());
        Function<JsonObject, Double> price = p -> Double.parseDouble(str(p, "price"));
        String sort = q.getOrDefault("sort", "popularity");
        switch (sort) {
            case "added": list.sort(Comparator.comparing((JsonObject p) -> str(p, "added")).reversed()); break;
            case "last_found": list.sort(Comparator.comparingLong(p -> -lastLoved.getOrDefault(str(p, "id"), 0L))); break;
            case "min_price": list.sort(Comparator.comparing(price)); break;
            case "max_price": list.sort(Comparator.comparing(price).reversed()); break;
            default: list.sort(byLoves); break;
        }
        int page = Math.max(1, Integer.parseInt(q.getOrDefault("page", "1")));
        int count = Math.max(1, Integer.parseInt(q.getOrDefault("count", "24")));
        JsonArray items = new JsonArray();
        for (int i = (page - 1) * count; i < Math.min(list.size(), page * count); i++) {
            items.add(product(list.get(i), false));
        }
        JsonObject answer = one("collection", one("product", items));
        answer.add("stats", obj("total", list.size(), "pages", (list.size() + count - 1) / count));
        answer.add("filters", facets(base, filter));
        return ok(answer);
    }

    /** The facets of the list: for each, the values of the products that the other groups leave, with their counts. */
    private JsonObject facets(List<JsonObject> base, Map<String, List<String>> filter) {
        JsonObject facets = new JsonObject();
        double min = Double.MAX_VALUE;
        double max = 0;
        for (JsonObject p : base) {
            double price = Double.parseDouble(str(p, "price"));
            min = Math.min(min, price);
            max = Math.max(max, price);
        }
        if (!base.isEmpty()) {
            facets.add("prices", obj("position", 1, "min_price", String.format(Locale.US, "%.2f", min),
                    "max_price", String.format(Locale.US, "%.2f", max)));
        }
        facets.add("brands", facet(2, "brand", base, filter, "brand", p -> List.of(str(p, "brand")), id -> name("brands", id)));
        facets.add("shops", facet(3, "shop", base, filter, "shop", p -> List.of(str(p, "shop")), id -> name("shops", id)));
        facets.add("sale", facet(4, "sale", base, filter, "sale", p -> onSale(p) ? List.of("1") : List.of(), id -> "Sale"));
        JsonObject sizes = obj("position", 5);
        for (String group : List.of("Kleding", "Schoenen")) {
            JsonObject sizeFacet = facet(0, "size", base, filter, "size", p -> {
                List<String> values = new ArrayList<>();
                for (JsonElement size : p.getAsJsonArray("sizes")) {
                    if (size.getAsString().matches("\\d+") == group.equals("Schoenen")) {
                        values.add(size.getAsString());
                    }
                }
                return values;
            }, id -> id);
            sizes.add(group, one("size", sizeFacet.get("size")));
        }
        facets.add("sizes", sizes);
        JsonObject colours = facet(6, "color", base, filter, "color", p -> List.of(str(p, "color")), id -> name("colors", id));
        for (JsonElement c : colours.getAsJsonArray("color")) {
            c.getAsJsonObject().addProperty("code", "#" + colourCode(str(c, "id")));
        }
        facets.add("colors", colours);
        facets.add("subcategories", facet(7, "category", base, filter, "category", p -> List.of(str(p, "cat")), this::subcategoryName));
        return facets;
    }

    private JsonObject facet(int position, String itemKey, List<JsonObject> base, Map<String, List<String>> filter,
                             String group, Function<JsonObject, List<String>> values, Function<String, String> names) {
        Map<String, Integer> totals = new LinkedHashMap<>();
        for (JsonObject p : base) {
            if (matches(p, filter, group)) {
                for (String value : values.apply(p)) {
                    totals.merge(value, 1, Integer::sum);
                }
            }
        }
        List<String> selected = filter.getOrDefault(group, List.of());
        JsonArray items = new JsonArray();
        for (Map.Entry<String, Integer> e : totals.entrySet()) {
            items.add(obj("id", e.getKey(), "name", names.apply(e.getKey()), "total", String.valueOf(e.getValue()),
                    "active", group.equals("sale") ? filter.containsKey("sale") : selected.contains(e.getKey())));
        }
        JsonObject facet = obj("position", position);
        facet.add(itemKey, items);
        return facet;
    }

    private String subcategoryName(String id) {
        for (JsonElement c : data.getAsJsonArray("categories")) {
            if (c.getAsJsonObject().has("sub")) {
                for (JsonElement sub : c.getAsJsonObject().getAsJsonArray("sub")) {
                    if (sub.getAsJsonArray().get(0).getAsString().equals(id)) {
                        return sub.getAsJsonArray().get(1).getAsString();
                    }
                }
            }
        }
        return id;
    }

    // ---- articles

    private StandInServer.Response articles(String id) {
        JsonArray list = new JsonArray();
        for (JsonElement a : data.getAsJsonArray("articles")) {
            if (id == null || id.equals(str(a, "id"))) {
                list.add(article(a.getAsJsonObject()));
            }
        }
        return id != null && list.size() == 0 ? error(404, "no such article") : ok(wrap("articles", "article", list));
    }

    private JsonObject article(JsonObject a) {
        JsonObject article = obj("id", str(a, "id"), "title", str(a, "title"), "intro", str(a, "intro"),
                "image", BASE + "/img/a" + str(a, "id") + ".png", "pubDate", str(a, "pubDate"),
                "category", str(a, "category"), "blogger", str(a, "blogger"));
        StringBuilder text = new StringBuilder("<p>" + str(a, "intro") + "</p>");
        JsonArray productLinks = new JsonArray();
        for (JsonElement id : a.getAsJsonArray("products")) {
            String url = "http://www.storefront.example/p/" + id.getAsString();
            String title = str(products.get(id.getAsString()), "title");
            productLinks.add(obj("original", url, "id", id.getAsString(), "name", title));
            text.append("<p><a href=\"").append(url).append("\">").append(title).append("</a></p>");
        }
        JsonArray brandLinks = new JsonArray();
        for (JsonElement id : a.getAsJsonArray("brands")) {
            String url = "http://www.storefront.example/merken/" + id.getAsString() + "/";
            brandLinks.add(obj("original", url, "id", id.getAsString(), "name", name("brands", id.getAsString())));
            text.append("<p><a href=\"").append(url).append("\">").append(name("brands", id.getAsString())).append("</a></p>");
        }
        article.addProperty("text", text.toString());
        article.add("products", one("product", productLinks));
        article.add("brands", one("brand", brandLinks));
        article.add("categories", one("category", new JsonArray()));
        article.add("newsitems", one("newsitem", new JsonArray()));
        article.add("shops", one("shop", new JsonArray()));
        article.add("styleguides", one("styleguide", new JsonArray()));
        article.add("comments", one("comment", a.getAsJsonArray("comments").deepCopy()));
        return article;
    }

    private JsonObject findArticle(String id) {
        for (JsonElement a : data.getAsJsonArray("articles")) {
            if (str(a, "id").equals(id)) {
                return a.getAsJsonObject();
            }
        }
        return null;
    }

    private StandInServer.Response comment(JsonObject user, Map<String, String> body) {
        JsonObject article = findArticle(body.get("article_id"));
        String text = body.get("comment");
        if (!"comment".equals(body.get("type")) || article == null || text == null || text.trim().isEmpty()) {
            return error(400, "no article or no comment");
        }
        JsonObject comment = obj("id", "n" + nextId++, "user_id", str(user, "id"), "name", str(user, "name"),
                "date", today("dd-MM-yyyy"), "text", text.trim(), "image", "");
        article.getAsJsonArray("comments").add(comment);
        return ok(one("comment", comment));
    }

    private StandInServer.Response deleteComment(JsonObject user, Map<String, String> body) {
        for (JsonElement a : data.getAsJsonArray("articles")) {
            JsonArray comments = a.getAsJsonObject().getAsJsonArray("comments");
            for (int i = 0; i < comments.size(); i++) {
                if (str(comments.get(i), "id").equals(body.get("comment_id"))) {
                    if (!str(comments.get(i), "user_id").equals(str(user, "id"))) {
                        return error(403, "not your comment");
                    }
                    comments.remove(i);
                    return ok(one("status", new Gson().toJsonTree("ok")));
                }
            }
        }
        return error(404, "no such comment");
    }

    // ---- users

    private JsonObject profile(JsonObject user, Map<String, String> q) {
        List<JsonArray> closet = new ArrayList<>();
        for (JsonElement entry : user.getAsJsonArray("closet")) {
            closet.add(entry.getAsJsonArray());
        }
        closet.sort(Comparator.comparing((JsonArray e) -> e.get(1).getAsString()).reversed());
        int page = Integer.parseInt(q.getOrDefault("page", "1"));
        int count = Integer.parseInt(q.getOrDefault("count", "24"));
        JsonArray items = new JsonArray();
        for (int i = (page - 1) * count; i < Math.min(closet.size(), page * count); i++) {
            JsonObject item = product(products.get(closet.get(i).get(0).getAsString()), false);
            item.addProperty("added", closet.get(i).get(1).getAsString());
            items.add(item);
        }
        JsonObject answer = one("user", obj("id", str(user, "id"), "name", str(user, "name"), "email", str(user, "email")));
        answer.add("closet", one("product", items));
        return answer;
    }

    private StandInServer.Response register(Map<String, String> body) {
        String email = body.get("email");
        if ("forgot_password".equals(body.get("type"))) {
            return users.containsKey(email) ? ok(one("status", new Gson().toJsonTree("sent"))) : error(404, "unknown address");
        }
        if ("facebook".equals(body.get("type"))) {
            return registerLinked(body, "facebook_user_id", "first_name",
                    "facebook_user_id", "last_name", "sex", "birthday_date", "pic_square", "pic_big");
        }
        if ("fenravo_register".equals(body.get("type"))) {
            if (body.get("sig") == null || body.get("sig").isEmpty()) {
                return error(400, "uid and signature required");
            }
            return registerLinked(body, "uid", "firstname", "uid", "firstname", "lastname");
        }
        if (!"register".equals(body.get("type"))) {
            return error(400, "unknown registration type");
        }
        String password = body.get("password");
        if (email == null || !email.contains("@") || password == null || password.isEmpty()) {
            return error(400, "email and password required");
        }
        if (users.containsKey(email)) {
            return error(409, "this address has an account already");
        }
        JsonObject user = obj("id", "u" + (users.size() + 1) + "_" + nextId++, "name", body.get("username"),
                "email", email, "password", password, "closet", new JsonArray());
        users.put(email, user);
        return ok(one("user", obj("id", str(user, "id"), "name", str(user, "name"), "email", email)));
    }

    /**
     * A user of a linked account (Facebook, Fenravo account): found by the account's id or email,
     * else made; keeps the given fields and is answered with a session.
     */
    private StandInServer.Response registerLinked(Map<String, String> body, String idKey, String nameKey, String... kept) {
        String email = body.get("email");
        String id = body.get(idKey);
        if (id == null || id.isEmpty() || email == null || !email.contains("@")) {
            return error(400, idKey + " and email required");
        }
        JsonObject user = users.get(email);
        for (JsonObject u : users.values()) {
            if (id.equals(str(u, idKey))) {
                user = u;
            }
        }
        if (user == null) {
            user = obj("id", "u" + (users.size() + 1) + "_" + nextId++, "name", body.get(nameKey),
                    "email", email, "closet", new JsonArray());
            users.put(email, user);
        }
        for (String key : kept) {
            user.addProperty(key, body.get(key));
        }
        String session = UUID.randomUUID().toString();
        sessions.put(session, str(user, "email"));
        return ok(one("user", obj("id", str(user, "id"), "name", str(user, "name"), "email", str(user, "email"))))
                .header("Set-Cookie", "session=" + session + "; Path=/; Max-Age=31536000");
    }

    private StandInServer.Response like(JsonObject user, Map<String, String> body) {
        JsonObject p = products.get(body.get("product_id"));
        boolean like = "like".equals(body.get("type"));
        if (p == null || !(like || "unlike".equals(body.get("type")))) {
            return error(404, "no such product");
        }
        JsonArray closet = user.getAsJsonArray("closet");
        int at = -1;
        for (int i = 0; i < closet.size(); i++) {
            if (closet.get(i).getAsJsonArray().get(0).getAsString().equals(str(p, "id"))) {
                at = i;
            }
        }
        if (like && at < 0) {
            JsonArray entry = new JsonArray();
            entry.add(str(p, "id"));
            entry.add(today("yyyy-MM-dd"));
            closet.add(entry);
            p.addProperty("loves", p.get("loves").getAsInt() + 1);
            lastLoved.put(str(p, "id"), System.nanoTime());
        } else if (!like && at >= 0) {
            closet.remove(at);
            p.addProperty("loves", p.get("loves").getAsInt() - 1);
        }
        return ok(obj("status", "ok", "loves", p.get("loves")));
    }

    private StandInServer.Response newsletter(Map<String, String> body) {
        JsonObject texts = data.getAsJsonObject("newsletter");
        String email = body.get("email");
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return StandInServer.Response.text(400, str(texts, "bad"));
        }
        if (!subscribers.add(email.toLowerCase(Locale.ROOT))) {
            return StandInServer.Response.text(200, String.format(str(texts, "again"), email));
        }
        String name = body.get("name") == null || body.get("name").isEmpty() ? email : body.get("name");
        return StandInServer.Response.text(200, String.format(str(texts, "ok"), name, email));
    }

    // ---- pictures

    /** A plain picture: one solid colour (a product's own colour), else grey. */
    private StandInServer.Response image(String file) throws Exception {
        String rgb = "C0C0C0";
        if (file.matches("p\\d+(_l)?\\.png") && products.containsKey(file.replaceAll("\\D", ""))) {
            rgb = colourCode(str(products.get(file.replaceAll("\\D", "")), "color"));
        } else if (!file.endsWith(".png")) {
            return null;
        }
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 8; y++) {
                image.setRGB(x, y, Integer.parseInt(rgb, 16));
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return new StandInServer.Response(200, "image/png", out.toByteArray());
    }
}
