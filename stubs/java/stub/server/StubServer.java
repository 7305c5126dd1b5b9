package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's own server, which is not available here. It serves the endpoints that unnamed.CommunityApi
 * calls over HTTPS on 127.0.0.1 at the port of the base_domain setting, which points the app at it, computing each answer from the
 * request and the data file stubs/server/data.json; the files under stubs/server/files are served at /files/.
 * It answers at any host name the certificate names (127.0.0.1, localhost), so the two stand for distinct hosts of the
 * backup-domain info.
 * The TLS key comes from the keystore the build makes (system properties stub.keystore and stub.storepass).
 */
public final class StubServer {
    private static final Path ROOT = Paths.get("stubs", "server");

    /** The data file's content; a test may change it, and reload() reads the file again. */
    public static JsonObject data;
    private static HttpsServer server;

    private StubServer() {
    }

    public static synchronized void start(int port) throws Exception {
        if (server != null) {
            return;
        }
        reload();
        char[] password = System.getProperty("stub.storepass", "changeit").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(System.getProperty("stub.keystore", "target/stub-keystore.jks"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", StubServer::handle);
        server.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "stub-server");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
    }

    public static synchronized void reload() throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(ROOT.resolve("data.json")), StandardCharsets.UTF_8))
                .getAsJsonObject();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            byte[] body;
            String type = "application/json; charset=utf-8";
            int status = 200;
            Path file = ROOT.resolve("files").resolve(path.substring(path.lastIndexOf('/') + 1));
            if (path.startsWith("/files/") && Files.isRegularFile(file)) {
                body = Files.readAllBytes(file);
                type = path.endsWith(".png") ? "image/png" : "text/html; charset=utf-8";
            } else {
                Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
                query.putAll(parseQuery(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
                JsonElement answer = answer(path, query, "https://" + exchange.getRequestHeaders().getFirst("Host"));
                if (answer == null) {
                    status = 404;
                    answer = fail(404, "no such endpoint: " + path);
                }
                body = answer.toString().getBytes(StandardCharsets.UTF_8);
            }
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } catch (RuntimeException e) {
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    private static JsonElement answer(String path, Map<String, String> query, String origin) {
        switch (path) {
            case "/app/configuration":
                return configuration(query.getOrDefault("name", ""), origin);
            case "/app/advertisement/splash":
                return splashAdvertisement(origin);
            case "/":
            case "/app/health/confirm":
                return ok(new JsonPrimitive(origin));
            case "/app/domain/backup":
                return backupDomains();
            case "/app/community/list":
            case "/app/community/search":
                return communityPage(query, origin);
            case "/app/goods/taobao/command":
            case "/app/goods/jd/url":
            case "/app/goods/pdd/url":
            case "/app/goods/douyin/link":
            case "/app/goods/kuaishou/link":
                return goodsLink(path.split("/")[3], query, origin);
            case "/app/community/share":
                return recordShare(query);
            case "/app/popups":
                return popups(origin);
            case "/goods/classify":
                return data.getAsJsonArray("classify").size() == 0 ? fail(404, "暂无分类") : ok(data.get("classify"));
            case "/goods/category":
                return ok(goods("catid", query.get("catid"), origin));
            case "/goods/search":
                return searchGoods(query.getOrDefault("keyword", ""), goods("type", query.get("type"), origin));
            case "/goods/recommend":
                return recommendGoods(Integer.parseInt(query.get("page")), Integer.parseInt(query.get("page_size")),
                        goods("type", query.get("type"), origin));
            case "/user/tao_auth":
                return taoAuth(query.get("token"));
            default:
                return null;
        }
    }

    /** The named configuration entries; an unknown name answers 404. Paths become URLs on this server. */
    private static JsonElement configuration(String names, String origin) {
        JsonObject configuration = data.getAsJsonObject("configuration");
        JsonObject results = new JsonObject();
        for (String name : names.split(",")) {
            if (!configuration.has(name)) {
                return fail(404, "配置项不存在: " + name);
            }
            results.addProperty(name, origin + configuration.get(name).getAsString());
        }
        return ok(results);
    }

    /** Each splash image with its URL on this server and its expiry, valid_days from now, in seconds. */
    private static JsonElement splashAdvertisement(String origin) {
        JsonArray images = new JsonArray();
        long now = System.currentTimeMillis() / 1000;
        for (JsonElement element : data.getAsJsonArray("splash_ads")) {
            JsonObject ad = element.getAsJsonObject();
            JsonObject image = new JsonObject();
            image.addProperty("img", origin + "/files/" + ad.get("file").getAsString());
            image.addProperty("img_id", ad.get("img_id").getAsString());
            image.addProperty("timestamp", now + ad.get("valid_days").getAsLong() * 86400);
            images.add(image);
        }
        JsonObject results = new JsonObject();
        results.add("image", images);
        return ok(results);
    }

    /**
     * The backup domains and detection hosts, as a JSON string holding the Base64 of their JSON (the transport
     * encoding the app decodes). An address without a port gets this server's port.
     */
    private static JsonElement backupDomains() {
        JsonObject info = data.getAsJsonObject("backup_domains").deepCopy();
        for (String list : new String[]{"domains", "detections"}) {
            for (JsonElement element : info.getAsJsonArray(list)) {
                JsonObject item = element.getAsJsonObject();
                String addr = item.get("addr").getAsString();
                if (!addr.contains(":")) {
                    item.addProperty("addr", addr + ":" + server.getAddress().getPort());
                }
            }
        }
        return new JsonPrimitive(Base64.getEncoder().encodeToString(info.toString().getBytes(StandardCharsets.UTF_8)));
    }

    /** The home popup slides: each image's URL and the URL of its goods page on this server. */
    private static JsonElement popups(String origin) {
        JsonArray slides = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("popups")) {
            JsonObject popup = element.getAsJsonObject();
            JsonObject slide = new JsonObject();
            slide.addProperty("img", origin + "/files/" + popup.get("file").getAsString());
            slide.addProperty("url", origin + "/files/goods.html?id=" + popup.get("goods").getAsString());
            slides.add(slide);
        }
        JsonObject results = new JsonObject();
        results.add("slides", slides);
        return ok(results);
    }

    /** The goods whose key has the value, each with its image URL on this server. */
    private static JsonArray goods(String key, String value, String origin) {
        JsonArray goods = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("goods")) {
            JsonObject item = element.getAsJsonObject().deepCopy();
            if (item.has(key) && item.get(key).getAsString().equals(value)) {
                item.addProperty("commodityImg", origin + "/files/goods.png?id=" + item.get("commodityID").getAsString());
                goods.add(item);
            }
        }
        return goods;
    }

    /** The goods whose names hold the keyword; none answers 404. */
    private static JsonElement searchGoods(String keyword, JsonArray goods) {
        JsonArray found = new JsonArray();
        for (JsonElement item : goods) {
            if (item.getAsJsonObject().get("commodityName").getAsString().contains(keyword)) {
                found.add(item);
            }
        }
        return found.size() == 0 ? fail(404, "暂无相关商品") : ok(found);
    }

    /** One page of the goods, has_next while more follow, if_see from the data; a page past the goods answers 404. */
    private static JsonElement recommendGoods(int page, int size, JsonArray goods) {
        int from = (page - 1) * size;
        if (page < 1 || from >= goods.size()) {
            return fail(404, "暂无更多商品");
        }
        JsonArray shown = new JsonArray();
        for (int i = from; i < Math.min(goods.size(), from + size); i++) {
            shown.add(goods.get(i));
        }
        JsonObject results = new JsonObject();
        results.add("if_see", data.get("if_see"));
        results.add("shop_info", shown);
        JsonObject answer = ok(results);
        answer.getAsJsonObject("meta").addProperty("has_next", from + size < goods.size());
        return answer;
    }

    /** The Taobao authorization ({code, msg, data}) of the user with the login token; an unknown user answers 401. */
    private static JsonElement taoAuth(String token) {
        JsonObject users = data.getAsJsonObject("tao_auth");
        JsonObject answer = new JsonObject();
        boolean known = token != null && users.has(token);
        answer.addProperty("code", known ? 200 : 401);
        answer.addProperty("msg", known ? "success" : "请先登录");
        answer.add("data", known ? users.get(token) : null);
        return answer;
    }

    private static JsonObject ok(JsonElement results) {
        JsonObject answer = fail(200, "success");
        answer.add("results", results);
        return answer;
    }

    private static JsonObject fail(int code, String msg) {
        JsonObject meta = new JsonObject();
        meta.addProperty("code", code);
        meta.addProperty("msg", msg);
        JsonObject answer = new JsonObject();
        answer.add("meta", meta);
        return answer;
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return query;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    /**
     * One page (community_page_size posts) of the posts of the tabs, only those whose content holds the search text
     * when one is given; each image's file name becomes its URL on this server. An unknown tab answers 404.
     */
    private static JsonElement communityPage(Map<String, String> query, String origin) {
        String outside = query.getOrDefault("outside_tab_id", "");
        String inside = query.getOrDefault("inside_tab_id", "");
        JsonArray tabs = data.getAsJsonObject("community_tabs").getAsJsonArray(outside);
        if (tabs == null || !tabs.contains(new JsonPrimitive(inside))) {
            return fail(404, "分类不存在: " + outside + "/" + inside);
        }
        JsonArray found = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("community")) {
            JsonObject item = element.getAsJsonObject();
            if (item.get("outside_tab_id").getAsString().equals(outside) && item.get("inside_tab_id").getAsString().equals(inside)
                    && item.get("content").getAsString().contains(query.getOrDefault("content", ""))) {
                found.add(item);
            }
        }
        int size = data.get("community_page_size").getAsInt();
        int page = Integer.parseInt(query.getOrDefault("page", "1"));
        JsonArray results = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(found.size(), page * size); i++) {
            JsonObject item = found.get(i).getAsJsonObject().deepCopy();
            JsonArray images = new JsonArray();
            for (JsonElement file : item.getAsJsonArray("image")) {
                JsonObject image = new JsonObject();
                image.addProperty("img", origin + "/files/" + file.getAsString());
                images.add(image);
            }
            item.add("image", images);
            results.add(item);
        }
        JsonObject answer = ok(results);
        answer.getAsJsonObject("meta").addProperty("has_next", page * size < found.size());
        return answer;
    }

    /**
     * A goods' share link on this server, built from the platform and the goods id, with the platform's share text;
     * Douyin and Kuaishou answer in the {code, msg, data} form. Taobao, and Pinduoduo when asked to check, answer
     * -10004 while the user has not authorized the platform (data's authorized), Pinduoduo with its authorization
     * links.
     */
    private static JsonElement goodsLink(String platform, Map<String, String> query, String origin) {
        boolean video = platform.equals("douyin") || platform.equals("kuaishou");
        String id = query.getOrDefault(platform.equals("jd") ? "item_id" : video ? "goodsId" : "shopid", "");
        JsonObject goods = null;
        for (JsonElement item : data.getAsJsonArray("community")) {
            for (JsonElement element : item.getAsJsonObject().getAsJsonArray("goods")) {
                if (element.getAsJsonObject().get("commodityID").getAsString().equals(id)) {
                    goods = element.getAsJsonObject();
                }
            }
        }
        JsonObject answer = goods == null ? fail(404, "商品不存在: " + id) : ok(new JsonObject());
        String url = origin + "/share/" + platform + "/" + id;
        String name = goods == null ? "" : goods.get("commodityName").getAsString();
        boolean authorized = data.getAsJsonObject("authorized").has(platform)
                && data.getAsJsonObject("authorized").get(platform).getAsBoolean();
        JsonObject results = answer.getAsJsonObject("results");
        switch (goods == null ? "" : platform) {
            case "taobao":
                if (!authorized) {
                    return fail(-10004, "请先完成淘宝授权");
                }
                String token = Integer.toHexString((id + query.getOrDefault("coupon_id", "")).hashCode()).toUpperCase();
                results.addProperty("command_word_text", name + "\n复制口令 ￥" + token + "￥ 打开淘宝");
                results.addProperty("shareUrl", url);
                break;
            case "jd":
                String coupon = query.containsKey("coupon_url") ? "\n领券: " + query.get("coupon_url") : "";
                results.addProperty("share_text", name + coupon + "\n购买: " + url);
                results.addProperty("share_url", url);
                break;
            case "pdd":
                if ("1".equals(query.get("check")) && !authorized) {
                    answer = fail(-10004, "请先完成拼多多授权");
                    answer.add("results", results);
                    results.addProperty("schema_url", "pinduoduo://com.xunmeng.pinduoduo/auth.html?goods_id=" + id);
                    results.addProperty("mobile_url", origin + "/auth/pdd?goods_id=" + id);
                    break;
                }
                results.addProperty("shareText", name + "\n拼单: " + url);
                results.addProperty("shareUrl", url);
                break;
            case "douyin":
            case "kuaishou":
                results.addProperty("commandWordText", name + "\n复制打开" + (platform.equals("douyin") ? "抖音" : "快手") + ": " + url);
                results.addProperty("shortUrl", url);
                break;
            default:
                break;
        }
        if (video) {
            JsonObject meta = answer.getAsJsonObject("meta");
            answer.remove("meta");
            answer.add("code", meta.get("code"));
            answer.add("msg", meta.get("msg"));
            if (answer.has("results")) {
                answer.add("data", answer.remove("results"));
            }
        }
        return answer;
    }

    /** Records a reported share of a community post in data's shares; an unknown post answers 404. */
    private static synchronized JsonElement recordShare(Map<String, String> query) {
        for (JsonElement item : data.getAsJsonArray("community")) {
            if (item.getAsJsonObject().get("id").getAsString().equals(query.get("item_id"))) {
                JsonObject share = new JsonObject();
                share.addProperty("item_id", query.get("item_id"));
                share.addProperty("type", query.get("type"));
                data.getAsJsonArray("shares").add(share);
                return ok(new JsonPrimitive("ok"));
            }
        }
        return fail(404, "内容不存在: " + query.get("item_id"));
    }
}
