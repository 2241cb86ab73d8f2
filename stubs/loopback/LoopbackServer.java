// Stand-in for the servers the app and its SDKs call, which can't be had: one small HTTP server
// on loopback. It answers the short-play SDK's API in NetClient's protocol (v4 cipher, or AES with
// the request's salt, or plain JSON) from catalogue.json beside it, computing each answer from the
// request: ids, pages, categories, tags, languages and keywords. The covers it names are plain
// placeholders, one solid colour per drama.
package loopback;

import android.util.Base64;

import com.bytedance.sdk.component.pglcrypt.MVCryptUtils;
import com.bytedance.sdk.shortplay.internal.AES;
import com.bytedance.sdk.shortplay.internal.Encrypt;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

public final class LoopbackServer {

    private final HttpServer server;
    private final JSONObject catalogue;
    private final List<JSONObject> dramas = new ArrayList<>();
    /** The order of the random sort, fixed for the server's life so that pages follow on. */
    private final List<Long> shuffledIds = new ArrayList<>();
    private final Map<String, AtomicInteger> hits = new ConcurrentHashMap<>();
    private final Set<Long> collected = Collections.newSetFromMap(new ConcurrentHashMap<>());
    private final Set<String> liked = Collections.newSetFromMap(new ConcurrentHashMap<>());
    private final List<String> preferences = new java.util.concurrent.CopyOnWriteArrayList<>();
    private final Map<String, AtomicInteger> searchClicks = new ConcurrentHashMap<>();

    private LoopbackServer(int port) throws Exception {
        catalogue = new JSONObject(readAll(LoopbackServer.class.getResourceAsStream("/loopback/catalogue.json")));
        JSONArray list = catalogue.optJSONArray("dramas");
        for (int i = 0; i < list.length(); i++) {
            dramas.add(list.optJSONObject(i));
            shuffledIds.add(list.optJSONObject(i).optLong("id"));
        }
        Collections.shuffle(shuffledIds, new Random());
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts on the given port, 0 for a free one. */
    public static LoopbackServer start(int port) throws Exception {
        return new LoopbackServer(port);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** How many requests reached the path. */
    public int hits(String path) {
        AtomicInteger count = hits.get(path);
        return count == null ? 0 : count.get();
    }

    public boolean isCollected(long dramaId) {
        return collected.contains(dramaId);
    }

    public boolean isLiked(long dramaId, long episodeId) {
        return liked.contains(dramaId + "/" + episodeId);
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        in.close();
        return out.toString("UTF-8");
    }

    private static void send(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    /** A plain placeholder cover: one solid colour per drama, portrait, or landscape for "_hor". */
    private static void sendCover(HttpExchange ex, long id, boolean landscape) throws IOException {
        BufferedImage image = new BufferedImage(landscape ? 320 : 180, landscape ? 180 : 320, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[image.getWidth() * image.getHeight()];
        Arrays.fill(pixels, Color.HSBtoRGB((float) (id * 0.618034 % 1), 0.6f, 0.8f));
        image.setRGB(0, 0, image.getWidth(), image.getHeight(), pixels, 0, image.getWidth());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        ex.getResponseHeaders().set("Content-Type", "image/jpeg");
        ex.sendResponseHeaders(200, out.size());
        try (OutputStream os = ex.getResponseBody()) {
            out.writeTo(os);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        hits.computeIfAbsent(path, k -> new AtomicInteger()).incrementAndGet();
        try {
            String body = readAll(ex.getRequestBody());
            if (path.startsWith("/sdk/")) {
                handleSdk(ex, path, body);
            } else if (path.startsWith("/app/")) {
                send(ex, 200, appAnswer(path.substring("/app/".length()), new JSONObject(body.isEmpty() ? "{}" : body)).toString());
            } else if (path.startsWith("/jowo/")) {
                send(ex, 200, jowoAnswer(path.substring("/jowo/".length()), new JSONObject(body.isEmpty() ? "{}" : body)).toString());
            } else if (path.matches("/cover/\\d+(_hor)?\\.jpg")) {
                sendCover(ex, Long.parseLong(path.replaceAll("\\D", "")), path.endsWith("_hor.jpg"));
            } else if (path.startsWith("/monitor/")) {
                send(ex, 200, "{\"code\":0}");
            } else {
                send(ex, 404, "{\"code\":404,\"message\":\"not found\"}");
            }
        } catch (Exception e) {
            send(ex, 500, "{\"code\":500,\"message\":\"" + e.getClass().getSimpleName() + "\"}");
        }
    }

    // ---- the short-play SDK's API: its cipher envelope ----

    private void handleSdk(HttpExchange ex, String path, String body) throws Exception {
        boolean v4 = "4".equals(ex.getRequestHeaders().getFirst("x-pgli18n"));
        String salt = ex.getRequestHeaders().getFirst("Salt");
        String plain;
        if (v4) {
            plain = MVCryptUtils.getInstance().cypher4Decrypt(new JSONObject(body).optString("message")).second;
        } else if (salt != null) {
            byte[] dec = AES.decrypt(Base64.decode(new JSONObject(body).optString("message"), Base64.DEFAULT),
                    Encrypt.buildAesKey(salt));
            plain = dec == null ? null : new String(dec, StandardCharsets.UTF_8);
        } else {
            plain = body;
        }
        JSONObject answer;
        if (plain == null) {
            answer = new JSONObject().put("code", 10014).put("message", "decode fail");
            v4 = false;
            salt = null;
        } else {
            answer = sdkAnswer(path, new JSONObject(plain));
        }
        JSONObject envelope = new JSONObject();
        if (v4) {
            envelope.put("message", MVCryptUtils.getInstance().cypher4Encrypt(answer).second.optString("message"));
            envelope.put("cypher", 4);
        } else if (salt != null) {
            byte[] enc = AES.encrypt(answer.toString().getBytes(StandardCharsets.UTF_8), Encrypt.buildAesKey(salt));
            envelope.put("message", Base64.encodeToString(enc, Base64.NO_WRAP));
            envelope.put("cypher", 1);
        } else {
            envelope.put("message", answer.toString());
            envelope.put("cypher", 0);
        }
        send(ex, 200, envelope.toString());
    }

    private static JSONObject ok(Object data) throws Exception {
        return new JSONObject().put("code", 0).put("message", "success").put("data", data);
    }

    private static JSONObject error(int code, String message) throws Exception {
        return new JSONObject().put("code", code).put("message", message);
    }

    private JSONObject sdkAnswer(String path, JSONObject req) throws Exception {
        switch (path) {
            case "/sdk/strategy":
                return ok(catalogue.optJSONObject("strategy"));
            case "/sdk/region/check": {
                String region = req.optString("region").toUpperCase(Locale.ROOT);
                JSONArray blocked = catalogue.optJSONArray("unsupported_regions");
                boolean support = true;
                for (int i = 0; i < blocked.length(); i++) {
                    if (blocked.optString(i).equals(region)) support = false;
                }
                return ok(new JSONObject().put("is_support", support));
            }
            case "/sdk/category/list": {
                JSONArray categories = catalogue.optJSONArray("categories");
                JSONArray list = new JSONArray();
                for (int i = 0; i < categories.length(); i++) {
                    JSONObject c = categories.optJSONObject(i);
                    list.put(new JSONObject(c.toString()).put("name", localName(c, req)));
                }
                return ok(new JSONObject().put("list", list));
            }
            case "/sdk/feed/list":
                return ok(page(feed(req), req));
            case "/sdk/feed/latest": {
                List<JSONObject> list = byLanguage(sdkDramas(), req);
                list.sort(Comparator.comparing((JSONObject d) -> d.optString("published")).reversed());
                return ok(page(list, req));
            }
            case "/sdk/search":
                return ok(page(search(req), req));
            case "/sdk/collect": {
                long id = req.optLong("drama_id");
                if (drama(id) == null) return error(404, "drama not found");
                if (req.optBoolean("collect")) collected.add(id); else collected.remove(id);
                return ok(new JSONObject());
            }
            case "/sdk/like": {
                long id = req.optLong("drama_id");
                long episodeId = req.optLong("episode_id");
                JSONObject drama = drama(id);
                if (drama == null || episodeId / 1000 != id || episodeId % 1000 < 1
                        || episodeId % 1000 > drama.optInt("episodes")) {
                    return error(404, "episode not found");
                }
                String key = id + "/" + episodeId;
                if (req.optBoolean("like")) liked.add(key); else liked.remove(key);
                return ok(new JSONObject());
            }
            case "/sdk/video/play_info":
                if (drama(req.optLong("drama_id")) == null) return error(404, "drama not found");
                return ok(new JSONObject().put("list", playInfo(req)));
            default:
                return error(404, "unknown api " + path);
        }
    }

    private static final String[] DEFINITIONS = {"360p", "480p", "720p", "1080p"};
    private static final int[] HEIGHTS = {640, 854, 1280, 1920};

    /** Play info of the asked episodes: one entry per definition; unknown episodes are left out. */
    private JSONArray playInfo(JSONObject req) throws Exception {
        JSONObject drama = drama(req.optLong("drama_id"));
        JSONArray out = new JSONArray();
        JSONArray episodeIds = req.optJSONArray("episode_ids");
        if (drama == null || episodeIds == null) return out;
        for (int i = 0; i < episodeIds.length(); i++) {
            long episodeId = episodeIds.optLong(i);
            int index = (int) (episodeId % 1000);
            if (episodeId / 1000 != drama.optLong("id") || index < 1 || index > drama.optInt("episodes")) continue;
            String vid = "v" + episodeId;
            // Episodes differ a little in length around the drama's episode length.
            long duration = drama.optInt("episode_seconds") + (index * 7L) % 20 - 10;
            JSONArray videos = new JSONArray();
            for (int d = 0; d < DEFINITIONS.length; d++) {
                // The /video/ paths named here match no branch of handle, so this server answers
                // them with 404 and no video, where a real play URL would serve the episode's
                // file.
                String url = baseUrl() + "/video/" + vid + "_" + DEFINITIONS[d] + ".mp4";
                videos.put(new JSONObject()
                        .put("Duration", duration)
                        .put("MainPlayUrl", url)
                        .put("BackupPlayUrl", url + "?backup=1")
                        .put("PlayAuth", "")
                        .put("Bitrate", 400_000L * (d + 1))
                        .put("Definition", DEFINITIONS[d])
                        .put("Width", HEIGHTS[d] * 9 / 16)
                        .put("Height", HEIGHTS[d])
                        .put("Format", "mp4")
                        .put("Codec", "h264"));
            }
            out.put(new JSONObject().put("episode_id", episodeId).put("vid", vid).put("video_list", videos));
        }
        return out;
    }

    // ---- the app's backend: plain JSON under /app/, in the shapes of the app's data/model ----

    private JSONObject appAnswer(String api, JSONObject req) throws Exception {
        switch (api) {
            case "business/info": {
                JSONArray banners = new JSONArray();
                JSONArray bannerIds = catalogue.optJSONArray("banners");
                for (int i = 0; i < bannerIds.length(); i++) {
                    JSONObject d = drama(bannerIds.optLong(i));
                    banners.put(new JSONObject().put("drama_id", String.valueOf(d.optLong("id")))
                            .put("image_url", baseUrl() + "/cover/" + d.optLong("id") + "_hor.jpg")
                            .put("provider", d.optString("provider")));
                }
                JSONObject userCount = new JSONObject();
                for (JSONObject d : dramas) userCount.put(String.valueOf(d.optLong("id")), String.valueOf(d.optLong("views")));
                JSONArray categoryList = new JSONArray();
                JSONArray categories = catalogue.optJSONArray("categories");
                for (int i = 0; i < categories.length(); i++) {
                    JSONObject c = categories.optJSONObject(i);
                    JSONArray dramaList = new JSONArray();
                    for (JSONObject d : inCategory(c.optLong("id"))) {
                        dramaList.put(new JSONObject().put("provider", d.optString("provider")).put("drama_id", String.valueOf(d.optLong("id"))));
                    }
                    // Icon URLs under /icon/ likewise fall through handle to a 404, so no category
                    // icon ever loads from this server.
                    categoryList.put(new JSONObject().put("icon", baseUrl() + "/icon/" + c.optLong("id") + ".png")
                            .put("category", localName(c, req)).put("drama_list", dramaList));
                }
                return ok(new JSONObject().put("cycle_drama_list", banners).put("user_cnt", userCount).put("category_list", categoryList));
            }
            case "recommend/list": {
                // Dramas in the picked categories first, then the rest; each part by views.
                Set<Long> picked = new HashSet<>();
                JSONArray tags = req.optJSONArray("tags");
                for (int i = 0; tags != null && i < tags.length(); i++) picked.add(Long.parseLong(tags.optString(i)));
                List<JSONObject> list = new ArrayList<>(dramas);
                list.sort(Comparator.comparing((JSONObject d) -> !anyOf(d.optJSONArray("categories"), picked) || picked.isEmpty())
                        .thenComparing(Comparator.comparingLong((JSONObject d) -> d.optLong("views")).reversed()));
                JSONArray out = new JSONArray();
                for (JSONObject d : list) out.put(new JSONObject().put("drama_id", d.optLong("id")).put("provider", d.optString("provider")));
                return ok(new JSONObject().put("recommend_list", out).put("abtest", picked.isEmpty() ? "b" : "a"));
            }
            case "drama/tag/list": {
                JSONArray out = new JSONArray();
                JSONArray categories = catalogue.optJSONArray("categories");
                for (int i = 0; i < categories.length(); i++) {
                    JSONObject c = categories.optJSONObject(i);
                    String id = String.valueOf(c.optLong("id"));
                    out.put(new JSONObject().put("tag", c.optString("name")).put("id", id).put("sdk_id", id)
                            .put("icon", baseUrl() + "/icon/" + id + ".png").put("tag_names", c.optJSONObject("names")));
                }
                return ok(new JSONObject().put("tag_list", out));
            }
            case "user/preference": {
                JSONArray tags = req.optJSONArray("tags");
                preferences.clear();
                for (int i = 0; tags != null && i < tags.length(); i++) preferences.add(tags.optString(i));
                return ok(new JSONObject());
            }
            case "search/click": {
                if (drama(req.optLong("drama_id")) == null) return error(404, "drama not found");
                searchClicks.computeIfAbsent(req.optString("provider") + ":" + req.optString("drama_id"), k -> new AtomicInteger()).incrementAndGet();
                return ok(new JSONObject());
            }
            case "search/hot": {
                // The dramas opened from search, most opened first.
                List<Map.Entry<String, AtomicInteger>> clicks = new ArrayList<>(searchClicks.entrySet());
                clicks.sort(Comparator.comparingInt((Map.Entry<String, AtomicInteger> e) -> e.getValue().get()).reversed());
                JSONArray out = new JSONArray();
                for (Map.Entry<String, AtomicInteger> e : clicks) {
                    String[] key = e.getKey().split(":");
                    out.put(new JSONObject().put("drama_id", key[1]).put("search_cnt", e.getValue().get()).put("provider", key[0]));
                }
                return ok(new JSONObject().put("data", out));
            }
            case "hot/tag": {
                // Categories ranked by their dramas' views; empty ones are left out.
                List<JSONObject> categories = new ArrayList<>();
                JSONArray all = catalogue.optJSONArray("categories");
                for (int i = 0; i < all.length(); i++) {
                    if (!inCategory(all.optJSONObject(i).optLong("id")).isEmpty()) categories.add(all.optJSONObject(i));
                }
                categories.sort(Comparator.comparingLong((JSONObject c) -> views(inCategory(c.optLong("id")))).reversed());
                JSONArray out = new JSONArray();
                for (JSONObject c : categories.subList(0, Math.min(categories.size(), req.optInt("cnt", 12)))) {
                    out.put(new JSONObject().put("cid", c.optLong("id")).put("cname", localName(c, req)));
                }
                return ok(new JSONObject().put("tag_list", out));
            }
            case "drama/top_values": {
                JSONObject values = new JSONObject();
                for (JSONObject d : dramas) values.put(String.valueOf(d.optLong("id")), Math.round(d.optLong("views") / 100.0) / 10.0);
                return ok(new JSONObject().put("top_values", values));
            }
            case "purchase/page": {
                // The plans on sale; a plan with an offer price is discounted.
                JSONArray items = new JSONArray();
                JSONArray plans = catalogue.optJSONArray("plans");
                for (int i = 0; i < plans.length(); i++) {
                    JSONObject p = plans.optJSONObject(i);
                    String price = String.format(Locale.US, "$%.2f", p.optDouble("price"));
                    boolean discount = p.has("offer_price");
                    items.put(new JSONObject().put("product_id", p.optString("id")).put("product_type", p.optString("type"))
                            .put("plan_id", p.optString("plan_id")).put("original_title", localName(p, req))
                            .put("title", price + " / " + p.optInt("days") + " days")
                            .put("is_discount", discount).put("offer_price", discount ? String.format(Locale.US, "$%.2f", p.optDouble("offer_price")) : "")
                            .put("origin_price", price).put("price_amount", p.optDouble("price")));
                }
                return ok(new JSONObject().put("products", new JSONObject().put("items", items)));
            }
            default:
                return error(404, "unknown api " + api);
        }
    }

    /** The tags the user last said they like. */
    public List<String> preferences() {
        return new ArrayList<>(preferences);
    }

    private List<JSONObject> inCategory(long categoryId) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject d : dramas) {
            if (anyOf(d.optJSONArray("categories"), Collections.singleton(categoryId))) out.add(d);
        }
        return out;
    }

    private static long views(List<JSONObject> list) {
        long sum = 0;
        for (JSONObject d : list) sum += d.optLong("views");
        return sum;
    }

    private static String localName(JSONObject category, JSONObject req) {
        JSONObject names = category.optJSONObject("names");
        return names == null ? category.optString("name") : names.optString(req.optString("language"), category.optString("name"));
    }

    // ---- the JOWO SDK's API: plain JSON under /jowo/ ----

    private JSONObject jowoAnswer(String api, JSONObject req) throws Exception {
        switch (api) {
            case "SdkUser/init":
                return req.optString("appId").isEmpty() ? error(401, "appId is missing") : ok(new JSONObject());
            case "SdkUser/saveUserVideoLogs":
                return jowoDrama(req.optInt("vid")) == null ? error(404, "drama not found") : ok(new JSONObject());
            case "SdkVideoCenter/getVideoListByVids": {
                List<JSONObject> list = new ArrayList<>();
                JSONArray vids = req.optJSONArray("vids");
                for (int i = 0; vids != null && i < vids.length(); i++) {
                    JSONObject d = jowoDrama(vids.optInt(i));
                    if (d != null) list.add(d);
                }
                return ok(dramaInfoPage(list, 1, list.size()));
            }
            case "SdkVideoCenter/getBlockVideoList": {
                JSONObject block = null;
                JSONArray blocks = catalogue.optJSONArray("blocks");
                for (int i = 0; i < blocks.length(); i++) {
                    if (blocks.optJSONObject(i).optInt("id") == req.optInt("blockId")) block = blocks.optJSONObject(i);
                }
                if (block == null) return error(404, "block not found");
                List<JSONObject> list = new ArrayList<>();
                for (JSONObject d : dramas) {
                    if ("jowo".equals(d.optString("provider"))) list.add(d);
                }
                if ("views".equals(block.optString("sort"))) {
                    list.sort(Comparator.comparingLong((JSONObject d) -> d.optLong("views")).reversed());
                } else {
                    list.sort(Comparator.comparing((JSONObject d) -> d.optString("published")).reversed());
                }
                return ok(dramaInfoPage(list, req.optInt("page", 1), req.optInt("pageSize", 20)));
            }
            case "SdkVideoCenter/getTagList": {
                JSONArray tags = new JSONArray();
                JSONArray all = catalogue.optJSONArray("tags");
                for (int i = 0; i < all.length(); i++) tags.put(jowoTag(all.optJSONObject(i).optLong("id")));
                return ok(new JSONObject().put("list", tags));
            }
            case "SdkVideoCenter/getVideoDramaInfo": {
                JSONObject d = jowoDrama(req.optInt("vid"));
                int dramaNum = req.optInt("dramaNum", 1);
                if (d == null || dramaNum < 1 || dramaNum > d.optInt("episodes")) return error(404, "episode not found");
                return ok(dramaPlay(d, dramaNum));
            }
            case "SdkVideoCenter/getVideoDramaList": {
                JSONObject d = jowoDrama(req.optInt("vid"));
                if (d == null) return error(404, "drama not found");
                JSONArray list = new JSONArray();
                for (int i = 1; i <= d.optInt("episodes"); i++) list.put(dramaPlay(d, i));
                return ok(new JSONObject().put("list", list).put("count", list.length()));
            }
            default:
                return error(404, "unknown api " + api);
        }
    }

    private JSONObject jowoDrama(int vid) {
        JSONObject d = drama(vid);
        return d != null && "jowo".equals(d.optString("provider")) ? d : null;
    }

    private JSONObject jowoTag(long id) throws Exception {
        JSONArray tags = catalogue.optJSONArray("tags");
        for (int i = 0; i < tags.length(); i++) {
            JSONObject t = tags.optJSONObject(i);
            if (t.optLong("id") == id) {
                return new JSONObject().put("tagId", id).put("tagLanguage", "en").put("tagName", t.optString("name")).put("typeId", 1);
            }
        }
        return null;
    }

    /** A page of dramas in the JOWO DramaInfo shape, as {list, count}; pages start at 1. */
    private JSONObject dramaInfoPage(List<JSONObject> list, int page, int pageSize) throws Exception {
        int from = Math.min(list.size(), Math.max(0, (page - 1) * pageSize));
        int to = Math.min(list.size(), from + Math.max(0, pageSize));
        JSONArray out = new JSONArray();
        for (JSONObject d : list.subList(from, to)) {
            JSONArray tagInfos = new JSONArray();
            JSONArray tagIds = d.optJSONArray("tags");
            for (int i = 0; i < tagIds.length(); i++) {
                JSONObject tag = jowoTag(tagIds.optLong(i));
                if (tag != null) tagInfos.put(tag);
            }
            out.put(new JSONObject()
                    .put("vid", d.optInt("id"))
                    .put("language", d.optString("language"))
                    .put("name", d.optString("title"))
                    .put("description", d.optString("desc"))
                    .put("cover", baseUrl() + "/cover/" + d.optInt("id") + ".jpg")
                    .put("coverHor", baseUrl() + "/cover/" + d.optInt("id") + "_hor.jpg")
                    .put("dramaCount", d.optInt("episodes"))
                    .put("isDubbing", 0)
                    .put("tagInfos", tagInfos));
        }
        return new JSONObject().put("list", out).put("count", list.size());
    }

    /** An episode in the JOWO DramaPlay shape; its player sign lasts a day. */
    private JSONObject dramaPlay(JSONObject d, int dramaNum) throws Exception {
        int vid = d.optInt("id");
        String fileId = "f" + vid + "_" + dramaNum;
        return new JSONObject()
                .put("vid", vid)
                .put("dramaNum", dramaNum)
                .put("language", d.optString("language"))
                .put("fileId", fileId)
                .put("playerSign", Integer.toHexString((fileId + "/" + System.currentTimeMillis() / 86_400_000L).hashCode()))
                .put("expireTime", System.currentTimeMillis() / 1000 + 86_400)
                .put("dramaCount", d.optInt("episodes"))
                .put("description", d.optString("desc"))
                .put("name", d.optString("title"))
                .put("cover", baseUrl() + "/cover/" + vid + ".jpg")
                .put("coverHor", baseUrl() + "/cover/" + vid + "_hor.jpg")
                .put("isDubbing", 0);
    }

    // ---- the catalogue ----

    private JSONObject drama(long id) {
        for (JSONObject d : dramas) {
            if (d.optLong("id") == id) return d;
        }
        return null;
    }

    private List<JSONObject> sdkDramas() {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject d : dramas) {
            if ("pangle".equals(d.optString("provider"))) list.add(d);
        }
        return list;
    }

    private static Set<Long> ids(JSONArray array) {
        Set<Long> set = new HashSet<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) set.add(array.optLong(i));
        }
        return set;
    }

    private static boolean anyOf(JSONArray values, Set<Long> wanted) {
        if (wanted.isEmpty()) return true;
        for (int i = 0; i < values.length(); i++) {
            if (wanted.contains(values.optLong(i))) return true;
        }
        return false;
    }

    private static List<JSONObject> byLanguage(List<JSONObject> list, JSONObject req) {
        JSONArray languages = req.optJSONArray("content_languages");
        if (languages == null || languages.length() == 0) return list;
        Set<String> wanted = new HashSet<>();
        for (int i = 0; i < languages.length(); i++) wanted.add(languages.optString(i));
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject d : list) {
            if (wanted.contains(d.optString("language"))) out.add(d);
        }
        return out;
    }

    private List<JSONObject> feed(JSONObject req) {
        JSONArray itemIds = req.optJSONArray("item_ids");
        if (itemIds != null && itemIds.length() > 0) {
            List<JSONObject> out = new ArrayList<>();
            for (int i = 0; i < itemIds.length(); i++) {
                JSONObject d = drama(itemIds.optLong(i));
                if (d != null && "pangle".equals(d.optString("provider"))) out.add(d);
            }
            return out;
        }
        Set<Long> categories = ids(req.optJSONArray("category_ids"));
        Set<Long> tags = ids(req.optJSONArray("tag_ids"));
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject d : byLanguage(sdkDramas(), req)) {
            if (anyOf(d.optJSONArray("categories"), categories) && anyOf(d.optJSONArray("tags"), tags)) out.add(d);
        }
        switch (req.optInt("sort_type", 1)) {
            case 2:
                out.sort(Comparator.comparingLong((JSONObject d) -> d.optLong("views")).reversed());
                break;
            case 3:
                out.sort(Comparator.comparingLong(d -> d.optLong("id")));
                break;
            default:
                out.sort(Comparator.comparingInt(d -> shuffledIds.indexOf(d.optLong("id"))));
        }
        return out;
    }

    private List<JSONObject> search(JSONObject req) {
        String keyword = req.optString("keyword").trim().toLowerCase(Locale.ROOT);
        boolean fuzzy = req.optBoolean("fuzzy");
        List<JSONObject> out = new ArrayList<>();
        if (keyword.isEmpty()) return out;
        for (JSONObject d : byLanguage(sdkDramas(), req)) {
            if (d.optString("title").toLowerCase(Locale.ROOT).contains(keyword)
                    || fuzzy && d.optString("desc").toLowerCase(Locale.ROOT).contains(keyword)) {
                out.add(d);
            }
        }
        return out;
    }

    /** One page of the list as {list, has_more, total}; pages start at 1. */
    private JSONObject page(List<JSONObject> list, JSONObject req) throws Exception {
        int page = Math.max(1, req.optInt("page", 1));
        int limit = Math.max(0, req.optInt("limit", 20));
        int from = Math.min(list.size(), (page - 1) * limit);
        int to = Math.min(list.size(), from + limit);
        JSONArray out = new JSONArray();
        for (JSONObject d : list.subList(from, to)) out.put(shortPlay(d));
        return new JSONObject().put("list", out).put("has_more", to < list.size()).put("total", list.size());
    }

    private JSONObject category(long id) {
        JSONArray categories = catalogue.optJSONArray("categories");
        for (int i = 0; i < categories.length(); i++) {
            if (categories.optJSONObject(i).optLong("id") == id) return categories.optJSONObject(i);
        }
        return null;
    }

    /** A drama in the short-play SDK's ShortPlay shape; episode i has id dramaId * 1000 + i. */
    private JSONObject shortPlay(JSONObject d) throws Exception {
        long id = d.optLong("id");
        int total = d.optInt("episodes");
        JSONArray categories = new JSONArray();
        JSONArray categoryIds = d.optJSONArray("categories");
        for (int i = 0; i < categoryIds.length(); i++) {
            JSONObject c = category(categoryIds.optLong(i));
            if (c != null) categories.put(c);
        }
        JSONArray episodes = new JSONArray();
        for (int i = 1; i <= total; i++) {
            long episodeId = id * 1000 + i;
            episodes.put(new JSONObject().put("id", episodeId).put("index", i).put("vid", "v" + episodeId));
        }
        return new JSONObject()
                .put("id", id)
                .put("title", d.optString("title"))
                .put("desc", d.optString("desc"))
                .put("coverImage", baseUrl() + "/cover/" + id + ".jpg")
                .put("language", d.optString("language"))
                .put("total", total)
                .put("categories", categories)
                .put("episodes", episodes);
    }
}
