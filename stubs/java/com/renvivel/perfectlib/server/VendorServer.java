/*
 * Stand-in for the make-up SDK vendor's server, which can't be had here. A small HTTP server on
 * 127.0.0.1 (a free port; its address goes to the SDK as a setting): /service/sdk/v2/init always
 * refuses the API key; the content endpoints of NetworkManager.Uris answer from the looks, SKUs,
 * SKU sets, mappings, patterns, skin-care products, shade-finder tone mappings and files put into
 * it, filtered by what the request asks.
 */
package com.renvivel.perfectlib.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public final class VendorServer implements AutoCloseable {

    private final HttpServer server;
    private final Map<String, JSONObject> looks = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> skus = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> skuSets = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> patterns = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> skinCareProducts = new ConcurrentHashMap<>();
    /** product guid → its shade-finder tone mapping {"shades":[{"skuGuid","color"}]} */
    private final Map<String, JSONObject> shadeFinderProducts = new ConcurrentHashMap<>();
    /** feature type → SKU guid → {"skuGUID","productId","items":[{"skuItemGUID","shadetId"}]} */
    private final Map<String, Map<String, JSONObject>> mappings = new ConcurrentHashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private volatile JSONObject appSetting;

    public VendorServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/service/", this::service);
        server.createContext("/files/", this::file);
        server.start();
    }

    /** The server's address, e.g. "http://127.0.0.1:40123" (no trailing slash). */
    public String domain() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Serves the bytes at domain() + "/files/" + name and gives that URL. */
    public String putFile(String name, byte[] data) {
        files.put("/files/" + name, data);
        return domain() + "/files/" + name;
    }

    /** A look's metadata as MakeupMetadata reads it (guid, type "Look"/"NailLook", lastModified, ...). */
    public void putLook(JSONObject metadata) throws JSONException {
        looks.put(metadata.getString("guid"), metadata);
    }

    /** A SKU as SkuData reads it (guid, type, items[{itemGUID}], ...). */
    public void putSku(JSONObject sku) throws JSONException {
        skus.put(sku.getString("guid"), sku);
    }

    /** A SKU set as SkuSetResponse reads it (guid, category, relatedSkus[{skuGuid, skuItemGuid}], supportedPatterns[{patternGuid, metadata}], ...). */
    public void putSkuSet(JSONObject skuSet) throws JSONException {
        skuSets.put(skuSet.getString("guid"), skuSet);
    }

    /** The app's product and shade ids of a SKU of a feature type. */
    public void putMapping(String featureType, String skuGuid, String productId, Map<String, String> shadeIdByItem) throws JSONException {
        final JSONArray items = new JSONArray();
        for (Map.Entry<String, String> e : new TreeMap<>(shadeIdByItem).entrySet()) {
            items.put(new JSONObject().put("skuItemGUID", e.getKey()).put("shadetId", e.getValue()));
        }
        mappings.computeIfAbsent(featureType, t -> new ConcurrentHashMap<>())
                .put(skuGuid, new JSONObject().put("skuGUID", skuGuid).put("productId", productId).put("items", items));
    }

    /** A pattern as IdcPatternInfo reads it (attr_guid, attr_itemZIP, ...). */
    public void putPattern(JSONObject pattern) throws JSONException {
        patterns.put(pattern.getString("attr_guid"), pattern);
    }

    /** The app's skin-care setting: {"lastModified":..,"baseURLs":{"survey":..,"setting":..}}. */
    public void setAppSetting(JSONObject setting) {
        appSetting = setting;
    }

    /** A skin-care product: {"productId":..,"lastModified":..,"payload":{..},"productLink":[..],"thumbnail":..}. */
    public void putSkinCareProduct(JSONObject product) throws JSONException {
        skinCareProducts.put(product.getString("productId"), product);
    }

    /** A product the shade finder recommends from, with its shades: {"shades":[{"skuGuid":..,"color":"#rrggbb"}]}. */
    public void putShadeFinderProduct(String productGuid, JSONObject toneMapping) {
        shadeFinderProducts.put(productGuid, toneMapping);
    }

    private void service(HttpExchange exchange) throws IOException {
        try {
            final Map<String, String> params = params(exchange);
            final String path = exchange.getRequestURI().getPath();
            switch (path) {
                case "/service/sdk/v2/init":
                    // The licence check: no key passes it.
                    reply(exchange, 200, new JSONObject()
                            .put("status", params.containsKey("apikey") ? "NOTALLOWED" : "ERROR")
                            .put("message", params.containsKey("apikey") ? "API key not licensed" : "No API key"));
                    return;
                case "/service/sdk/getLookList":
                    lookList(exchange, params);
                    return;
                case "/service/V2/getMakeupItemByGuids":
                    reply(exchange, 200, ok().put("results", byGuids(looks, params.get("guids"), "guid")));
                    return;
                case "/service/sdk/getSkuByGuids":
                    reply(exchange, 200, ok().put("results", byGuids(skus, params.get("guids"), "guid")));
                    return;
                case "/service/V2/getGenericStoreItemByGuid":
                    reply(exchange, 200, ok().put("results", known(skuSets, split(params.get("guids")))));
                    return;
                case "/service/V2/getProductGUIDBySkuGUID":
                    reply(exchange, 200, ok().put("items", productsOfItems(split(params.get("skuGuids")))));
                    return;
                case "/service/sdk/getProductMapping": {
                    final JSONArray list = new JSONArray();
                    final Map<String, JSONObject> ofType = mappings.get(params.get("type"));
                    if (ofType != null) {
                        for (JSONObject sku : new TreeMap<>(ofType).values()) {
                            list.put(sku);
                        }
                    }
                    reply(exchange, 200, ok().put("skus", list));
                    return;
                }
                case "/service/V2/getIDSystemData":
                    reply(exchange, 200, ok().put("patterns", known(patterns, split(params.get("guids")))));
                    return;
                case "/service/V2/get-app-setting":
                    if (appSetting == null) {
                        reply(exchange, 200, new JSONObject().put("status", "NOTFOUND"));
                    } else {
                        reply(exchange, 200, ok().put("result", appSetting));
                    }
                    return;
                case "/service/V2/getSkincareProduct":
                    reply(exchange, 200, ok().put("productIds", known(skinCareProducts, split(params.get("ids")))));
                    return;
                case "/service/sdk/getShadeFinderRecommendInfo": {
                    final JSONArray list = new JSONArray();
                    for (String guid : new TreeMap<>(shadeFinderProducts).keySet()) {
                        list.put(new JSONObject().put("guid", guid));
                    }
                    reply(exchange, 200, ok().put("products", list));
                    return;
                }
                case "/service/V2/get-conditional-info": {
                    final JSONArray list = new JSONArray();
                    for (String guid : split(params.get("guids"))) {
                        if (shadeFinderProducts.containsKey(guid)) {
                            list.put(new JSONObject().put("guid", guid).put("info", shadeFinderProducts.get(guid)));
                        }
                    }
                    reply(exchange, 200, ok().put("results", list));
                    return;
                }
                default:
                    reply(exchange, 404, new JSONObject().put("status", "NOTFOUND"));
            }
        } catch (JSONException | ParseException e) {
            reply(exchange, 500, null);
        } finally {
            exchange.close();
        }
    }

    /** The looks of the asked type, or 304 when the app's digest is the one of that list. */
    private void lookList(HttpExchange exchange, Map<String, String> params) throws IOException, JSONException, ParseException {
        final String type = params.containsKey("type") ? params.get("type") : "Look";
        final JSONArray items = new JSONArray();
        final StringBuilder text = new StringBuilder();
        for (JSONObject look : new TreeMap<>(looks).values()) {
            if (type.equalsIgnoreCase(look.optString("type"))) {
                final long lastModified = millis(look.optString("lastModified"));
                items.put(new JSONObject().put("guid", look.getString("guid")).put("lastModified", lastModified));
                text.append(look.getString("guid")).append(':').append(lastModified).append(';');
            }
        }
        final String digest = sha1(text.toString());
        if (digest.equals(params.get("messageDigest"))) {
            reply(exchange, 304, null);
        } else {
            reply(exchange, 200, ok().put("messageDigest", digest).put("items", items));
        }
    }

    /** Each asked entry in the asked order; one not held comes back as {guid, status 1}. */
    private static JSONArray byGuids(Map<String, JSONObject> held, String guids, String key) throws JSONException {
        final JSONArray list = new JSONArray();
        for (String guid : split(guids)) {
            final JSONObject entry = held.get(guid);
            list.put(entry != null ? entry : new JSONObject().put(key, guid).put("status", 1));
        }
        return list;
    }

    /** The asked entries that are held, in the asked order. */
    private static JSONArray known(Map<String, JSONObject> held, List<String> ids) {
        final JSONArray list = new JSONArray();
        for (String id : ids) {
            if (held.containsKey(id)) {
                list.put(held.get(id));
            }
        }
        return list;
    }

    /** For each SKU item GUID the GUID of the SKU holding it ("" when no SKU holds it). */
    private JSONArray productsOfItems(List<String> itemGuids) throws JSONException {
        final Map<String, String> productOfItem = new HashMap<>();
        for (JSONObject sku : skus.values()) {
            final JSONArray items = sku.optJSONArray("items");
            for (int i = 0; items != null && i < items.length(); ++i) {
                productOfItem.put(items.getJSONObject(i).optString("itemGUID"), sku.getString("guid"));
            }
        }
        final JSONArray list = new JSONArray();
        for (String itemGuid : itemGuids) {
            final String product = productOfItem.get(itemGuid);
            list.put(new JSONObject().put("skuGuid", itemGuid).put("productGuid", product != null ? product : ""));
        }
        return list;
    }

    private void file(HttpExchange exchange) throws IOException {
        try {
            final byte[] data = files.get(exchange.getRequestURI().getPath());
            if (data == null) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            exchange.sendResponseHeaders(200, data.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(data);
            }
        } finally {
            exchange.close();
        }
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("status", "OK");
    }

    /** The query of a GET or the form body of a POST. */
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        String text = exchange.getRequestURI().getRawQuery();
        if ("POST".equals(exchange.getRequestMethod())) {
            final ByteArrayOutputStream body = new ByteArrayOutputStream();
            exchange.getRequestBody().transferTo(body);
            text = body.toString("UTF-8");
        }
        final Map<String, String> params = new HashMap<>();
        if (text != null) {
            for (String pair : text.split("&")) {
                final int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return params;
    }

    private static List<String> split(String list) {
        final List<String> items = new ArrayList<>();
        if (list != null) {
            for (String item : list.split(",")) {
                if (!item.trim().isEmpty()) {
                    items.add(item.trim());
                }
            }
        }
        return items;
    }

    private static long millis(String date) throws ParseException {
        if (date.isEmpty()) {
            return 0;
        }
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.parse(date).getTime();
    }

    private static String sha1(String text) {
        try {
            final StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void reply(HttpExchange exchange, int code, JSONObject body) throws IOException {
        final byte[] bytes = body == null ? new byte[0] : body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
