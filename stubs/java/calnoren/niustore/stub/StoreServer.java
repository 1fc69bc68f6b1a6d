/*
 * Stand-in for the store server (the "OpenApi" service behind Config.getDomain()): a small HTTP
 * server on 127.0.0.1 that answers the app's actions (HttpUtils.ACTION) and file uploads, with
 * state in memory (users, addresses, orders, integral orders, points, messages, uploads, SMS codes)
 * seeded from stubs/store-data.json. Sending an SMS is replaced by printing the code on the console.
 *
 *   POST {domain}/OpenApi     {version, action, params:{...}, reqEntry:{...}, sign}
 *   POST {domain}/uploadFile  multipart/form-data, file part "mFile"
 *   GET  {domain}/files/NAME  seeded files (data file "files") and uploads
 *
 * Every answer is {result, retData, info, repDate, errCode}.
 */
package calnoren.niustore.stub;

import calnoren.niustore.commons.MD5;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StoreServer {

    /** Path prefix of the domain, so that {domain}/OpenApi is PREFIX + "/OpenApi". */
    public static final String PREFIX = "/oms";
    /** System property naming the seed data file; default stubs/store-data.json (project root). */
    public static final String DATA_PROPERTY = "niustore.storeData";

    private final HttpServer http;
    private final JsonObject settings;
    private final JsonArray dealers, staff, types, brands, goods, promotions, ads, intGoods, exchanges,
            messages, users;
    private final JsonArray orders = new JsonArray();
    private final JsonArray intOrders = new JsonArray();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();   // phone -> last SMS code
    private final Set<String> verified = new HashSet<>();        // phones whose code was checked
    private final Random random = new Random();
    private long nextId = 5000;                                  // ids of everything created here

    public static void main(String[] args) throws IOException {
        StoreServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("[store] listening on " + server.getDomain()
                + "  (start the app with -Dniustore.domain=" + server.getDomain() + ")");
    }

    /** Starts on the given port (0 = a free one) with the data file from DATA_PROPERTY. */
    public static StoreServer start(int port) throws IOException {
        return start(port, System.getProperty(DATA_PROPERTY, "stubs/store-data.json"));
    }

    public static StoreServer start(int port, String dataFile) throws IOException {
        String text = new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8);
        StoreServer server = new StoreServer(JsonParser.parseString(text).getAsJsonObject(), port);
        server.http.start();
        return server;
    }

    private StoreServer(JsonObject data, int port) throws IOException {
        settings = data.getAsJsonObject("settings");
        dealers = arr(data, "dealers");
        staff = arr(data, "staff");
        types = arr(data, "types");
        brands = arr(data, "brands");
        goods = arr(data, "goods");
        promotions = arr(data, "promotions");
        ads = arr(data, "ads");
        intGoods = arr(data, "intGoods");
        exchanges = arr(data, "exchanges");
        messages = arr(data, "messages");
        users = arr(data, "users");
        for (JsonObject u : list(users)) {
            u.addProperty("password", MD5.MD5Encode(str(u, "password")));   // the app sends MD5 passwords
            if (!u.has("addresses")) u.add("addresses", new JsonArray());
        }
        if (data.has("files")) {
            for (Map.Entry<String, JsonElement> f : data.getAsJsonObject("files").entrySet()) {
                files.put(f.getKey(), Base64.getDecoder().decode(f.getValue().getAsString()));
            }
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext(PREFIX + "/", this::handle);
    }

    public String getDomain() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + PREFIX;
    }

    public void stop() {
        http.stop(0);
    }

    /** The last SMS code made for this phone, or null. */
    public synchronized String lastCode(String phone) {
        return codes.get(phone);
    }

    /** Changes the versions upgradeCodeAndroid announces. */
    public synchronized void setVersions(String releasedVersion, String forceVersion) {
        settings.addProperty("releasedVersion", releasedVersion);
        settings.addProperty("forceVersion", forceVersion);
    }

    /**
     * What the back office does: changes one field of a goods or a promotion ("goods" or
     * "promotions"), e.g. a price or an end time; returns the old value ("" when it had none).
     */
    public synchronized String edit(String table, long id, String key, String value) {
        JsonObject item = find("goods".equals(table) ? goods : promotions, "id", id);
        String old = str(item, key);
        item.addProperty(key, value);
        return old;
    }

    /** What the back office does: moves an order on (1 = 待发货, 2 = 已发货 sets the delivery time). */
    public synchronized void setOrderState(long orderId, int state) {
        for (JsonObject o : list(orders)) {
            if (num(o, "orderId") == orderId) {
                o.addProperty("state", state);
                if (state == 2) o.addProperty("deliveryTime", now());
            }
        }
    }

    /** The points a user can still spend (total less used); -1 for an unknown user. */
    public synchronized long leftIntegral(String userName) {
        JsonObject u = find(users, "userName", userName);
        return u == null ? -1 : num(u, "totalIntegral") - num(u, "useIntegral");
    }

    /** What the back office does: sends a system message to every user. */
    public synchronized void sendMessage(String title, String content) {
        messages.add(obj("id", ++nextId, "type", "01", "title", title, "content", content, "createTime", now()));
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring(PREFIX.length());
            byte[] body = readAll(ex.getRequestBody());
            if (path.equals("/OpenApi") && "POST".equals(ex.getRequestMethod())) {
                JsonObject answer;
                try {
                    answer = openApi(JsonParser.parseString(new String(body, StandardCharsets.UTF_8))
                            .getAsJsonObject());
                } catch (RuntimeException e) {
                    answer = fail("请求格式错误：" + e.getMessage());
                }
                send(ex, 200, "application/json; charset=utf-8", answer.toString());
            } else if (path.equals("/uploadFile") && "POST".equals(ex.getRequestMethod())) {
                send(ex, 200, "application/json; charset=utf-8",
                        upload(ex.getRequestHeaders().getFirst("Content-Type"), body).toString());
            } else if (path.startsWith("/files/") && fileBytes(path.substring(7)) != null) {
                String name = path.substring(7);
                send(ex, 200, contentType(name), fileBytes(name));
            } else {
                send(ex, 404, "text/plain; charset=utf-8", "not found");
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    private synchronized byte[] fileBytes(String name) {
        return files.get(name);
    }

    private static String contentType(String name) {
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".jpg") || name.endsWith(".jpeg")) return "image/jpeg";
        if (name.endsWith(".apk")) return "application/vnd.android.package-archive";
        return "application/octet-stream";
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        send(ex, status, type, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** uploadFile: keeps the "mFile" part and answers {path} (a URL this server serves). */
    private synchronized JsonObject upload(String contentType, byte[] body) {
        int b = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (b < 0) return fail("没有上传的文件");
        String boundary = "--" + contentType.substring(b + 9).split(";")[0].replace("\"", "").trim();
        String saved = null;
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0 || !part.substring(0, h).contains("name=\"mFile\"")) continue;
            String content = part.substring(h + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            Matcher m = Pattern.compile("filename=\"([^\"]*)\"").matcher(part.substring(0, h));
            String fileName = m.find() ? m.group(1).replaceAll("[^A-Za-z0-9._-]", "") : "file";
            saved = "up" + (++nextId) + "_" + fileName;
            files.put(saved, content.getBytes(StandardCharsets.ISO_8859_1));
        }
        if (saved == null) return fail("没有上传的文件");
        return ok(obj("path", getDomain() + "/files/" + saved));
    }

    // ---------------------------------------------------------------- OpenApi

    private synchronized JsonObject openApi(JsonObject req) {
        String action = str(req, "action");
        JsonObject p = req.has("params") && req.get("params").isJsonObject()
                ? req.getAsJsonObject("params") : new JsonObject();
        JsonObject entry = req.has("reqEntry") && req.get("reqEntry").isJsonObject()
                ? req.getAsJsonObject("reqEntry") : new JsonObject();
        JsonObject u = find(users, "uid", num(p, "uid"));
        switch (action) {
            case "upgradeCodeAndroid": return upgradeCodeAndroid();
            case "login": return login(p);
            case "getVcode": return getVcode(p);
            case "checkVcode": return checkVcode(p);
            case "register": return register(entry);
            case "resetPwd": return resetPwd(p);
            case "getAds": return getAds(p);
            case "getGoodsType": return getGoodsType(p);
            case "getGoodsList": return getGoodsList(p);
            case "getGoods": return getGoods(p);
            case "getPromotionList": return getPromotionList(p);
            case "getPromotion": return getPromotion(p);
            case "getNewPromotionNum": return getNewPromotionNum(p);
            case "getNoReadCount": return getNoReadCount(p, u);
            case "getSysMsgList": return getSysMsgList(p, u);
            case "getIntGoodsList": return getIntGoodsList(p);
            case "getIntGoods": return getIntGoods(p);
            case "getExchange": return getExchange();
        }
        if (u == null) return fail("100000", "登录已失效，请重新登录");
        switch (action) {
            case "modifyPwd": return modifyPwd(p, u);
            case "getConsumer": return getConsumer(u);
            case "addConsumerAddress": return addConsumerAddress(p, u);
            case "updateConsumerAddress": return updateConsumerAddress(p, u);
            case "deleteConsumerAddress": return deleteConsumerAddress(p, u);
            case "submitOrder": return submitOrder(entry, u);
            case "getOrderList": return getOrderList(p, u);
            case "getOrder": return getOrder(p, u);
            case "getOrderCount": return getOrderCount(p, u);
            case "updateOrder": return updateOrder(p, u);
            case "submitIntOrder": return submitIntOrder(entry, u);
            case "getIntOrderList": return getIntOrderList(p, u);
            case "addExchangeRecords": return addExchangeRecords(entry, u);
            default: return fail("未知的接口：" + action);
        }
    }

    // ---------------------------------------------------------------- start, login, register

    private JsonObject upgradeCodeAndroid() {
        return ok(obj("releasedVersion", str(settings, "releasedVersion"),
                "forceVersion", str(settings, "forceVersion"), "apkUrl", url(str(settings, "apkUrl"))));
    }

    /** params username, password (MD5) -> {uid, rid, groupId, consumerId, staffPhone}. */
    private JsonObject login(JsonObject p) {
        JsonObject u = find(users, "userName", str(p, "username"));
        if (u == null) return fail("10101", "用户名不存在");
        if (!str(u, "password").equalsIgnoreCase(str(p, "password"))) return fail("10102", "密码错误");
        return ok(obj("uid", num(u, "uid"), "rid", num(u, "rid"), "groupId", num(u, "groupId"),
                "consumerId", num(u, "consumerId"), "userName", str(u, "userName"),
                "staffPhone", str(find(staff, "id", num(u, "rid")), "phone")));
    }

    /**
     * params phone and one flag: isOper (a salesman's phone: answers his {rid, areaId}), register
     * (the phone must be new), resetPwd (the phone must be a user's: answers the user's {rid, areaId}).
     */
    private JsonObject getVcode(JsonObject p) {
        String phone = str(p, "phone");
        if (!phone.matches("1\\d{10}")) return fail("手机号格式不正确");
        JsonObject u = find(users, "userName", phone);
        JsonObject answer = obj("phone", phone);
        if ("true".equals(str(p, "resetPwd"))) {
            if (u == null) return fail("该手机号尚未注册");
            answer = obj("rid", num(u, "rid"), "areaId", num(u, "areaId"));
        } else if ("true".equals(str(p, "register"))) {
            if (u != null) return fail("该手机号已注册");
        } else if ("true".equals(str(p, "isOper"))) {
            JsonObject s = find(staff, "phone", phone);
            if (s == null) return fail("该手机号不是业务员的手机号");
            answer = obj("rid", num(s, "id"), "areaId", num(s, "areaId"));
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        verified.remove(phone);
        System.out.println("[sms] " + phone + " code " + code);
        return ok(answer);
    }

    /** params phone, vcode. */
    private JsonObject checkVcode(JsonObject p) {
        String phone = str(p, "phone");
        if (!codeMatches(phone, str(p, "vcode"))) return fail("验证码错误");
        verified.add(phone);
        return ok(obj("phone", phone));
    }

    private boolean codeMatches(String phone, String vcode) {
        return codes.get(phone) != null && codes.get(phone).equals(vcode);
    }

    /**
     * reqEntry RegisterBean: username (= contactTel, checked by checkVcode), password (MD5),
     * contactName, name (shop), shortName, groupId, licenseNo, picture{urls}, rid, areaId.
     */
    private JsonObject register(JsonObject e) {
        String phone = str(e, "username").isEmpty() ? str(e, "contactTel") : str(e, "username");
        if (phone.isEmpty() || str(e, "password").isEmpty()) return fail("请填写手机号和密码");
        if (find(users, "userName", phone) != null) return fail("该手机号已注册");
        if (!verified.remove(phone)) return fail("手机号未通过短信验证");
        JsonObject picture = e.has("picture") && e.get("picture").isJsonObject()
                ? e.getAsJsonObject("picture") : null;
        long uid = ++nextId;
        users.add(obj("uid", uid, "consumerId", ++nextId, "userName", phone, "password", str(e, "password"),
                "groupId", num(e, "groupId"), "rid", num(e, "rid"), "areaId", num(e, "areaId"),
                "name", str(e, "name"), "shortName", str(e, "shortName"), "contactName", str(e, "contactName"),
                "contactTel", phone, "licenseNo", str(e, "licenseNo"), "picture", str(picture, "urls"),
                "addrLat", str(e, "addrLat"), "addrLng", str(e, "addrLng"), "valState", 0,
                "totalIntegral", 0, "useIntegral", 0, "addresses", new JsonArray()));
        codes.remove(phone);
        return ok(obj("uid", uid));
    }

    /** params phone, vcode, password (MD5). */
    private JsonObject resetPwd(JsonObject p) {
        String phone = str(p, "phone");
        if (!codeMatches(phone, str(p, "vcode"))) return fail("验证码错误");
        JsonObject u = find(users, "userName", phone);
        if (u == null) return fail("该手机号尚未注册");
        if (str(p, "password").isEmpty()) return fail("请填写新密码");
        u.addProperty("password", str(p, "password"));
        codes.remove(phone);
        return ok(obj("userName", phone));
    }

    /** params oldPwd, newPwd (MD5). */
    private JsonObject modifyPwd(JsonObject p, JsonObject u) {
        if (!str(u, "password").equalsIgnoreCase(str(p, "oldPwd"))) return fail("原密码错误");
        if (str(p, "newPwd").isEmpty()) return fail("请填写新密码");
        u.addProperty("password", str(p, "newPwd"));
        return ok(obj("userName", str(u, "userName")));
    }

    // ---------------------------------------------------------------- catalogue

    /** params location ("01" home, "02" integral mall) -> {pictures:[{id, pid, urls, picType, picNo}]}. */
    private JsonObject getAds(JsonObject p) {
        JsonArray pictures = new JsonArray();
        for (JsonObject a : list(ads)) {
            if (!p.has("location") || str(a, "location").equals(str(p, "location"))) {
                pictures.add(obj("id", num(a, "id"), "pid", num(a, "pid"), "urls", url(str(a, "picture")),
                        "picType", num(a, "picType"), "picNo", num(a, "picNo")));
            }
        }
        return ok(obj("pictures", pictures));
    }

    /** params pids (array of parent ids) -> [{id, pid, text, typeChain, brand:[{id, name}]}]. */
    private JsonObject getGoodsType(JsonObject p) {
        Set<String> pids = strings(p, "pids");
        JsonArray out = new JsonArray();
        for (JsonObject t : list(types)) {
            if (!pids.isEmpty() && !pids.contains(String.valueOf(num(t, "pid")))) continue;
            JsonArray brandList = new JsonArray();
            Set<Long> seen = new HashSet<>();
            for (JsonObject g : list(goods)) {
                JsonObject b = find(brands, "id", num(g, "brandId"));
                if (inType(g, num(t, "id")) && b != null && seen.add(num(b, "id"))) {
                    brandList.add(obj("id", num(b, "id"), "name", str(b, "name")));
                }
            }
            String chain = String.valueOf(num(t, "id"));
            for (JsonObject up = find(types, "id", num(t, "pid")); up != null; up = find(types, "id", num(up, "pid"))) {
                chain = num(up, "id") + "," + chain;
            }
            out.add(obj("id", num(t, "id"), "pid", num(t, "pid"), "text", str(t, "text"),
                    "typeChain", chain, "brand", brandList));
        }
        return ok(out);
    }

    private boolean inType(JsonObject g, long typeId) {
        return num(g, "typeId") == typeId || num(find(types, "id", num(g, "typeId")), "pid") == typeId;
    }

    /**
     * params goodsName (keyword), typeId, brandId, barcode, promotionId, recommend ("1": recommended
     * only), goodsIds (array), order ([{field: "asc"|"desc"}]), page, rows -> goods list; info = total.
     */
    private JsonObject getGoodsList(JsonObject p) {
        Set<String> ids = strings(p, "goodsIds");
        String keyword = str(p, "goodsName").toLowerCase();
        JsonObject promotion = p.has("promotionId") ? activePromotion(num(p, "promotionId")) : null;
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject g : list(goods)) {
            if (!ids.isEmpty() && !ids.contains(String.valueOf(num(g, "id")))) continue;
            if (!keyword.isEmpty() && !(str(g, "name").toLowerCase().contains(keyword)
                    || str(g, "shortName").toLowerCase().contains(keyword))) continue;
            if (p.has("typeId") && !inType(g, num(p, "typeId"))) continue;
            if (p.has("brandId") && num(g, "brandId") != num(p, "brandId")) continue;
            if (p.has("barcode") && !str(g, "barcode").equals(str(p, "barcode"))) continue;
            if (p.has("promotionId") && (promotion == null || saleEntry(promotion, num(g, "id")) == null)) continue;
            if ("1".equals(str(p, "recommend")) && num(g, "recommend") != 1) continue;
            found.add(goodsView(g, false));
        }
        Comparator<JsonObject> order = null;
        for (JsonObject o : list(arr(p, "order"))) {
            for (final Map.Entry<String, JsonElement> sort : o.entrySet()) {
                Comparator<JsonObject> c = (a, b) -> compare(str(a, sort.getKey()), str(b, sort.getKey()));
                if ("desc".equalsIgnoreCase(sort.getValue().getAsString())) c = c.reversed();
                order = order == null ? c : order.thenComparing(c);
            }
        }
        if (order != null) found.sort(order);
        JsonArray out = new JsonArray();
        for (JsonObject g : page(found, p)) out.add(g);
        return ok(out, String.valueOf(found.size()));
    }

    /** params goodsId -> goods with detail, picture1..3, cPhone, unitFactor, advisePrice. */
    private JsonObject getGoods(JsonObject p) {
        JsonObject g = find(goods, "id", num(p, "goodsId"));
        return g == null ? fail("商品不存在") : ok(goodsView(g, true));
    }

    /**
     * A goods as GoodsService reads it: realPrice is the special price of an active "02"
     * promotion; goodsType 2 = special price, 1 = gifts, 0 = none; promotions = its active ones.
     */
    private JsonObject goodsView(JsonObject g, boolean detail) {
        long id = num(g, "id");
        String realPrice = str(g, "origPrice");
        int goodsType = 0;
        JsonArray proms = new JsonArray();
        for (JsonObject pr : activePromotions()) {
            JsonObject sale = saleEntry(pr, id);
            if (sale == null) continue;
            JsonObject v = obj("id", num(pr, "id"), "type", str(pr, "type"), "name", str(pr, "name"),
                    "tips", str(pr, "tips"), "fullNum", num(pr, "fullNum"), "freeNum", num(pr, "freeNum"),
                    "picture", url(str(pr, "picture")));
            if ("02".equals(str(pr, "type"))) {
                v.addProperty("specialPrice", str(sale, "specialPrice"));
                realPrice = str(sale, "specialPrice");
                goodsType = 2;
            } else {
                v.add("presentGoods", presents(pr));
                if (goodsType == 0) goodsType = 1;
            }
            proms.add(v);
        }
        JsonObject dealer = find(dealers, "id", num(g, "cid"));
        JsonObject v = obj("id", id, "name", str(g, "name"), "shortName", str(g, "shortName"),
                "barcode", str(g, "barcode"), "picture", url(str(g, "picture")), "defaultUnit", str(g, "defaultUnit"),
                "unitName", str(g, "unitName"), "origPrice", str(g, "origPrice"), "realPrice", realPrice,
                "integral", num(g, "integral"), "cid", num(g, "cid"), "cname", str(dealer, "name"),
                "goodsType", goodsType, "stock", num(g, "stock"), "promotions", proms);
        if (detail) {
            v.addProperty("detail", str(g, "detail"));
            for (String k : new String[]{"picture1", "picture2", "picture3"}) v.addProperty(k, url(str(g, k)));
            v.addProperty("cPhone", str(dealer, "phone"));
            v.addProperty("unitFactor", str(g, "unitFactor"));
            v.addProperty("advisePrice", str(g, "advisePrice"));
        }
        return v;
    }

    // ---------------------------------------------------------------- promotions and messages

    /** params promotionIds (array) or page, rows -> active promotions, newest first. */
    private JsonObject getPromotionList(JsonObject p) {
        Set<String> ids = strings(p, "promotionIds");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject pr : activePromotions()) {
            if (ids.isEmpty() || ids.contains(String.valueOf(num(pr, "id")))) found.add(pr);
        }
        found.sort((a, b) -> str(b, "createTime").compareTo(str(a, "createTime")));
        JsonArray out = new JsonArray();
        for (JsonObject pr : page(found, p)) out.add(promotionView(pr));
        return ok(out, String.valueOf(found.size()));
    }

    /** params promotionId. */
    private JsonObject getPromotion(JsonObject p) {
        JsonObject pr = activePromotion(num(p, "promotionId"));
        return pr == null ? fail("活动不存在或已结束") : ok(promotionView(pr));
    }

    private JsonObject promotionView(JsonObject pr) {
        JsonArray saleIds = new JsonArray();
        for (JsonObject s : list(arr(pr, "saleGoods"))) saleIds.add(String.valueOf(num(s, "goodsId")));
        return obj("id", num(pr, "id"), "type", str(pr, "type"), "name", str(pr, "name"), "desc", str(pr, "desc"),
                "tips", str(pr, "tips"), "fullNum", num(pr, "fullNum"), "freeNum", num(pr, "freeNum"),
                "cid", num(pr, "cid"), "picture", url(str(pr, "picture")), "createTime", str(pr, "createTime"),
                "startTime", str(pr, "startTime"), "endTime", str(pr, "endTime"),
                "presentGoods", presents(pr), "saleGoods", saleIds);
    }

    private JsonArray presents(JsonObject pr) {
        JsonArray out = new JsonArray();
        for (JsonObject g : list(arr(pr, "presentGoods"))) {
            out.add(obj("goodsId", num(g, "goodsId"), "goodsAlias", str(g, "goodsAlias")));
        }
        return out;
    }

    private List<JsonObject> activePromotions() {
        List<JsonObject> out = new ArrayList<>();
        String now = now();
        for (JsonObject pr : list(promotions)) {
            if (str(pr, "startTime").compareTo(now) <= 0 && now.compareTo(str(pr, "endTime")) <= 0) out.add(pr);
        }
        return out;
    }

    private JsonObject activePromotion(long id) {
        for (JsonObject pr : activePromotions()) if (num(pr, "id") == id) return pr;
        return null;
    }

    private static JsonObject saleEntry(JsonObject pr, long goodsId) {
        return find(arr(pr, "saleGoods"), "goodsId", goodsId);
    }

    /** params readTime -> {noReadCount (promotions created later), createTime, content, readTime}. */
    private JsonObject getNewPromotionNum(JsonObject p) {
        return newerThan(activePromotions(), str(p, "readTime"), "name");
    }

    /** params readTime -> {noReadCount (messages created later), createTime, content, readTime}. */
    private JsonObject getNoReadCount(JsonObject p, JsonObject u) {
        return newerThan(messagesOf(u, ""), str(p, "readTime"), "content");
    }

    private JsonObject newerThan(List<JsonObject> items, String readTime, String contentKey) {
        JsonObject latest = null;
        int count = 0;
        for (JsonObject i : items) {
            if (str(i, "createTime").compareTo(readTime) > 0) count++;
            if (latest == null || str(i, "createTime").compareTo(str(latest, "createTime")) > 0) latest = i;
        }
        return ok(obj("noReadCount", count, "createTime", str(latest, "createTime"),
                "content", str(latest, contentKey), "readTime", now()));
    }

    /** params type, page, rows -> [{id, title, content, createTime}], newest first. */
    private JsonObject getSysMsgList(JsonObject p, JsonObject u) {
        List<JsonObject> found = messagesOf(u, str(p, "type"));
        JsonArray out = new JsonArray();
        for (JsonObject m : page(found, p)) {
            out.add(obj("id", num(m, "id"), "title", str(m, "title"), "content", str(m, "content"),
                    "createTime", str(m, "createTime")));
        }
        return ok(out, String.valueOf(found.size()));
    }

    /** Messages for everybody plus the user's own, newest first (the later id first within a second). */
    private List<JsonObject> messagesOf(JsonObject u, String type) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject m : list(messages)) {
            if ((!m.has("uid") || (u != null && num(m, "uid") == num(u, "uid")))
                    && (type.isEmpty() || type.equals(str(m, "type")))) out.add(m);
        }
        out.sort((a, b) -> str(b, "createTime").equals(str(a, "createTime"))
                ? Long.compare(num(b, "id"), num(a, "id")) : str(b, "createTime").compareTo(str(a, "createTime")));
        return out;
    }

    private void notify(JsonObject u, String title, String content) {
        messages.add(obj("id", ++nextId, "uid", num(u, "uid"), "type", "01", "title", title,
                "content", content, "createTime", now()));
    }

    // ---------------------------------------------------------------- consumer and addresses

    /** The user as AddressManageService reads it, with addressList. */
    private JsonObject getConsumer(JsonObject u) {
        JsonObject s = find(staff, "id", num(u, "rid"));
        JsonArray addressList = new JsonArray();
        for (JsonObject a : list(arr(u, "addresses"))) {
            JsonObject v = a.deepCopy();
            v.addProperty("consumerId", num(u, "consumerId"));
            addressList.add(v);
        }
        return ok(obj("id", num(u, "uid"), "groupId", num(u, "groupId"), "consumerId", num(u, "consumerId"),
                "userName", str(u, "userName"), "name", str(u, "name"), "shopName", str(u, "name"),
                "contactTel", str(u, "contactTel"), "areaId", num(u, "areaId"), "areaName", str(s, "areaName"),
                "areaStaffPhone", str(s, "phone"), "areaStaffName", str(s, "name"),
                "totalIntegral", num(u, "totalIntegral"), "useIntegral", num(u, "useIntegral"),
                "leftIntegral", num(u, "totalIntegral") - num(u, "useIntegral"),
                "licenseNo", str(u, "licenseNo"), "picture", url(str(u, "picture")), "province", str(u, "province"),
                "city", str(u, "city"), "area", str(u, "area"), "valState", num(u, "valState"),
                "addressList", addressList));
    }

    /** params name, phone, province, provinceCode, city, cityCode, area, areaCode, address, defaultState. */
    private JsonObject addConsumerAddress(JsonObject p, JsonObject u) {
        if (str(p, "name").isEmpty() || str(p, "phone").isEmpty() || str(p, "address").isEmpty()) {
            return fail("请填写收货人、联系电话和详细地址");
        }
        JsonObject a = obj("id", ++nextId, "defaultState", 0);
        arr(u, "addresses").add(a);
        setAddress(u, a, p);
        return ok(obj("id", num(a, "id")));
    }

    /** params id and the fields to change (as addConsumerAddress). */
    private JsonObject updateConsumerAddress(JsonObject p, JsonObject u) {
        JsonObject a = find(arr(u, "addresses"), "id", num(p, "id"));
        if (a == null) return fail("收货地址不存在");
        setAddress(u, a, p);
        return ok(obj("id", num(a, "id")));
    }

    private void setAddress(JsonObject u, JsonObject a, JsonObject p) {
        for (String k : new String[]{"name", "phone", "province", "city", "area", "address"}) {
            if (p.has(k)) a.addProperty(k, str(p, k));
        }
        for (String k : new String[]{"provinceCode", "cityCode", "areaCode"}) {
            if (p.has(k) && str(p, k).matches("\\d+")) a.addProperty(k, num(p, k));
            else if (p.has(k)) a.remove(k);
        }
        if (p.has("defaultState")) a.addProperty("defaultState", num(p, "defaultState"));
        if (num(a, "defaultState") == 1) {
            for (JsonObject other : list(arr(u, "addresses"))) if (other != a) other.addProperty("defaultState", 0);
        }
    }

    /** params id. */
    private JsonObject deleteConsumerAddress(JsonObject p, JsonObject u) {
        JsonObject a = find(arr(u, "addresses"), "id", num(p, "id"));
        if (a == null) return fail("收货地址不存在");
        arr(u, "addresses").remove(a);
        return ok(obj("id", num(a, "id")));
    }

    // ---------------------------------------------------------------- orders

    /**
     * reqEntry SubmitOrderBean: addressId, payModel, remark, merchantGoods[{cid, normalGoods[{goodsId,
     * specialId, quantity}], promotionGoods[{promotionId, saleGoods[...], presentGoods[{presentId,
     * quantity}]}]}]. One order per merchant; prices, points and totals are computed here.
     */
    private JsonObject submitOrder(JsonObject e, JsonObject u) {
        JsonObject address = find(arr(u, "addresses"), "id", num(e, "addressId"));
        if (address == null) return fail("请选择收货地址");
        Map<Long, Long> need = new LinkedHashMap<>();   // goods id -> quantity taken from stock
        List<JsonObject> made = new ArrayList<>();
        for (JsonObject m : list(arr(e, "merchantGoods"))) {
            JsonObject dealer = find(dealers, "id", num(m, "cid"));
            if (dealer == null) return fail("商家不存在");
            JsonArray lines = new JsonArray();
            for (JsonObject og : list(arr(m, "normalGoods"))) {
                String error = addLine(lines, og, null, need);
                if (error != null) return fail(error);
            }
            for (JsonObject pg : list(arr(m, "promotionGoods"))) {
                JsonObject pr = activePromotion(num(pg, "promotionId"));
                if (pr == null) return fail("促销活动不存在或已结束");
                long bought = 0, gifts = 0;
                for (JsonObject og : list(arr(pg, "saleGoods"))) {
                    if (saleEntry(pr, num(og, "goodsId")) == null) return fail("商品不在促销活动“" + str(pr, "name") + "”中");
                    String error = addLine(lines, og, pr, need);
                    if (error != null) return fail(error);
                    bought += num(og, "quantity");
                }
                for (JsonObject gift : list(arr(pg, "presentGoods"))) {
                    JsonObject present = find(arr(pr, "presentGoods"), "goodsId", num(gift, "presentId"));
                    long q = num(gift, "quantity");
                    if (present == null || q < 0) return fail("赠品不在促销活动“" + str(pr, "name") + "”中");
                    if (q == 0) continue;
                    gifts += q;
                    need.merge(num(present, "goodsId"), q, Long::sum);
                    lines.add(obj("isFree", 1, "id", num(present, "goodsId"), "goodsAlias", str(present, "goodsAlias"),
                            "quantity", q, "fullNum", num(pr, "fullNum"), "freeNum", num(pr, "freeNum"),
                            "promotionId", num(pr, "id")));
                }
                long allowed = num(pr, "fullNum") > 0 ? bought / num(pr, "fullNum") * num(pr, "freeNum") : 0;
                if (gifts > allowed) return fail("赠品数量超过活动“" + str(pr, "name") + "”的规定（最多" + allowed + "件）");
            }
            if (lines.size() == 0) continue;
            BigDecimal amount = BigDecimal.ZERO;
            long points = 0, quantity = 0;
            for (JsonObject l : list(lines)) {
                if (num(l, "isFree") != 0) continue;
                amount = amount.add(new BigDecimal(str(l, "subAmount")));
                points += num(l, "integral");
                quantity += num(l, "quantity");
            }
            made.add(obj("dealerName", str(dealer, "name"), "dealerPhone", str(dealer, "phone"), "cid", num(dealer, "id"),
                    "totalAmount", money(amount), "totalIntegral", String.valueOf(points),
                    "totalQuantity", String.valueOf(quantity), "detail", lines));
        }
        if (made.isEmpty()) return fail("订单中没有商品");
        for (Map.Entry<Long, Long> n : need.entrySet()) {
            JsonObject g = find(goods, "id", n.getKey());
            if (num(g, "stock") < n.getValue()) return fail(str(g, "name") + " 库存不足（剩余" + num(g, "stock") + "）");
        }
        for (Map.Entry<Long, Long> n : need.entrySet()) addStock(n.getKey(), -n.getValue());
        String time = now();
        long batch = ++nextId;
        JsonArray ids = new JsonArray(), nos = new JsonArray();
        for (JsonObject o : made) {
            long id = ++nextId;
            String no = orderNo(id);
            o.addProperty("orderId", id);
            o.addProperty("orderNo", no);
            o.addProperty("uid", num(u, "uid"));
            o.addProperty("batch", batch);
            o.addProperty("state", 0);
            o.addProperty("payModel", num(e, "payModel"));
            o.addProperty("remark", str(e, "remark"));
            o.addProperty("orderTime", time);
            o.addProperty("deliveryTime", "");
            o.addProperty("receivingName", str(address, "name"));
            o.addProperty("receivingPhone", str(address, "phone"));
            o.addProperty("receivingAddress", addressText(address));
            orders.add(o);
            ids.add(id);
            nos.add(no);
            notify(u, "订单已提交", "您的订单" + no + "（" + str(o, "dealerName") + "，￥" + str(o, "totalAmount")
                    + "）已提交，等待审核。");
        }
        return ok(obj("orderIds", ids, "orderNos", nos));
    }

    /** One bought line; a specialId must name an active "02" promotion of the goods. */
    private String addLine(JsonArray lines, JsonObject og, JsonObject pr, Map<Long, Long> need) {
        JsonObject g = find(goods, "id", num(og, "goodsId"));
        long q = num(og, "quantity");
        if (g == null) return "商品不存在（" + str(og, "goodsId") + "）";
        if (q <= 0) return str(g, "name") + " 的数量不正确";
        BigDecimal price = new BigDecimal(str(g, "origPrice"));
        long specialId = -1;
        if (num(og, "specialId") > 0) {
            JsonObject sp = activePromotion(num(og, "specialId"));
            JsonObject sale = sp != null && "02".equals(str(sp, "type")) ? saleEntry(sp, num(g, "id")) : null;
            if (sale == null) return str(g, "name") + " 的特价活动已结束";
            price = new BigDecimal(str(sale, "specialPrice"));
            specialId = num(sp, "id");
        }
        need.merge(num(g, "id"), q, Long::sum);
        lines.add(obj("isFree", 0, "id", num(g, "id"), "goodsName", str(g, "name"), "picture", url(str(g, "picture")),
                "origPrice", str(g, "origPrice"), "realPrice", money(price), "quantity", q,
                "subAmount", money(price.multiply(BigDecimal.valueOf(q))), "integral", num(g, "integral") * q,
                "currUnitName", str(g, "unitName"), "tips", pr == null ? "" : str(pr, "tips"),
                "specialId", specialId, "promotionId", pr == null ? -1 : num(pr, "id")));
        return null;
    }

    private void addStock(long goodsId, long delta) {
        JsonObject g = find(goods, "id", goodsId);
        if (g != null) g.addProperty("stock", num(g, "stock") + delta);
    }

    private List<JsonObject> ordersOf(JsonObject u, JsonArray all, Set<String> states) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : list(all)) {
            if (num(o, "uid") == num(u, "uid") && (states.isEmpty() || states.contains(String.valueOf(num(o, "state"))))) {
                out.add(0, o);   // newest first
            }
        }
        return out;
    }

    /** params states ("0,1,2") or state, page, rows -> [{orderTime, orders:[sub-orders of one submission]}]. */
    private JsonObject getOrderList(JsonObject p, JsonObject u) {
        Set<String> states = strings(p, "states");
        states.addAll(strings(p, "state"));
        Map<Long, JsonObject> groups = new LinkedHashMap<>();
        for (JsonObject o : ordersOf(u, orders, states)) {
            JsonObject group = groups.get(num(o, "batch"));
            if (group == null) {
                group = obj("orderTime", str(o, "orderTime"), "orders", new JsonArray());
                groups.put(num(o, "batch"), group);
            }
            arr(group, "orders").add(obj("orderId", num(o, "orderId"), "orderNo", str(o, "orderNo"),
                    "totalQuantity", str(o, "totalQuantity"), "totalAmount", str(o, "totalAmount"),
                    "state", num(o, "state"), "deliveryTime", str(o, "deliveryTime"), "dealerName", str(o, "dealerName")));
        }
        JsonArray out = new JsonArray();
        for (JsonObject g : page(new ArrayList<>(groups.values()), p)) out.add(g);
        return ok(out, String.valueOf(groups.size()));
    }

    /** params orderId -> the order with detail lines (isFree 0 goods, 1 gifts). */
    private JsonObject getOrder(JsonObject p, JsonObject u) {
        JsonObject o = find(orders, "orderId", num(p, "orderId"));
        if (o == null || num(o, "uid") != num(u, "uid")) return fail("订单不存在");
        JsonObject v = o.deepCopy();
        v.remove("uid");
        v.remove("batch");
        return ok(v);
    }

    /** params state -> number of the user's orders in that state. */
    private JsonObject getOrderCount(JsonObject p, JsonObject u) {
        return ok(new JsonPrimitive(ordersOf(u, orders, strings(p, "state")).size()));
    }

    /** params orderId, state: only 3 (cancel) of an order still under review (0); stock comes back. */
    private JsonObject updateOrder(JsonObject p, JsonObject u) {
        JsonObject o = find(orders, "orderId", num(p, "orderId"));
        if (o == null || num(o, "uid") != num(u, "uid")) return fail("订单不存在");
        if (num(p, "state") != 3) return fail("不能修改订单状态");
        if (num(o, "state") != 0) return fail("订单当前状态为" + new String[]{"待审核", "待发货", "已发货", "已取消"}[(int) Math.min(3, Math.max(0, num(o, "state")))] + "，不能取消");
        o.addProperty("state", 3);
        for (JsonObject l : list(arr(o, "detail"))) addStock(num(l, "id"), num(l, "quantity"));
        return ok(obj("orderId", num(o, "orderId"), "state", 3));
    }

    // ---------------------------------------------------------------- integral mall and bottle caps

    /** params page, rows -> [{id, name, picture, integral, price}]. */
    private JsonObject getIntGoodsList(JsonObject p) {
        JsonArray out = new JsonArray();
        for (JsonObject g : page(list(intGoods), p)) {
            out.add(obj("id", num(g, "id"), "name", str(g, "name"), "picture", url(str(g, "picture")),
                    "integral", num(g, "integral"), "price", new BigDecimal(str(g, "price"))));
        }
        return ok(out, String.valueOf(intGoods.size()));
    }

    /** params intGoodsId -> {id, name, picture1..3, integral, price, detail}. */
    private JsonObject getIntGoods(JsonObject p) {
        JsonObject g = find(intGoods, "id", num(p, "intGoodsId"));
        if (g == null) return fail("积分商品不存在");
        return ok(obj("id", num(g, "id"), "name", str(g, "name"), "picture1", url(str(g, "picture1")),
                "picture2", url(str(g, "picture2")), "picture3", url(str(g, "picture3")),
                "integral", num(g, "integral"), "price", new BigDecimal(str(g, "price")), "detail", str(g, "detail")));
    }

    /** reqEntry IntegralReqEntry: addressId, integralGoods[{intGoodsId, quantity}]; takes the points. */
    private JsonObject submitIntOrder(JsonObject e, JsonObject u) {
        JsonObject address = find(arr(u, "addresses"), "id", num(e, "addressId"));
        if (address == null) return fail("请选择收货地址");
        List<JsonObject> lines = list(arr(e, "integralGoods"));
        if (lines.isEmpty()) return fail("请选择兑换的商品");
        long needed = 0;
        for (JsonObject l : lines) {
            JsonObject g = find(intGoods, "id", num(l, "intGoodsId"));
            if (g == null) return fail("积分商品不存在");
            if (num(l, "quantity") <= 0) return fail("兑换数量不正确");
            needed += num(g, "integral") * num(l, "quantity");
        }
        long left = num(u, "totalIntegral") - num(u, "useIntegral");
        if (needed > left) return fail("积分不足：需要" + needed + "积分，当前可用" + left + "积分");
        u.addProperty("useIntegral", num(u, "useIntegral") + needed);
        JsonArray ids = new JsonArray();
        for (JsonObject l : lines) {
            JsonObject g = find(intGoods, "id", num(l, "intGoodsId"));
            long id = ++nextId;
            intOrders.add(obj("orderId", id, "orderNo", "JF" + orderNo(id),
                    "uid", num(u, "uid"), "intGoodsId", num(g, "id"), "intGoodsName", str(g, "name"),
                    "picture", url(str(g, "picture")), "integral", num(g, "integral"), "quantity", num(l, "quantity"),
                    "totalIntegral", num(g, "integral") * num(l, "quantity"), "state", 1, "orderTime", now(),
                    "receivingName", str(address, "name"), "receivingPhone", str(address, "phone"),
                    "receivingAddress", addressText(address)));
            ids.add(id);
        }
        notify(u, "积分兑换成功", "您用" + needed + "积分兑换的商品将尽快发货。");
        return ok(obj("orderIds", ids, "leftIntegral", left - needed));
    }

    /** params states ("1,2", "1" or "2") -> [{orderId, orderNo, picture, intGoodsName, integral, quantity, totalIntegral, state, orderTime}]. */
    private JsonObject getIntOrderList(JsonObject p, JsonObject u) {
        List<JsonObject> found = ordersOf(u, intOrders, strings(p, "states"));
        JsonArray out = new JsonArray();
        for (JsonObject o : page(found, p)) {
            JsonObject v = o.deepCopy();
            v.remove("uid");
            out.add(v);
        }
        return ok(out, String.valueOf(found.size()));
    }

    /** -> [{id, content, picture}]; the picture is a path the app puts after the domain. */
    private JsonObject getExchange() {
        JsonArray out = new JsonArray();
        for (JsonObject x : list(exchanges)) {
            out.add(obj("id", num(x, "id"), "content", str(x, "name") + "（每个" + num(settings, "capPoints") + "积分）",
                    "picture", str(x, "picture")));
        }
        return ok(out);
    }

    /** reqEntry {record:[{eid, quantity}]} -> points = caps * settings.capPoints added to the user. */
    private JsonObject addExchangeRecords(JsonObject e, JsonObject u) {
        long caps = 0;
        for (JsonObject r : list(arr(e, "record"))) {
            if (find(exchanges, "id", num(r, "eid")) == null) return fail("兑换项目不存在");
            if (num(r, "quantity") <= 0) return fail("瓶盖数量不正确");
            caps += num(r, "quantity");
        }
        if (caps == 0) return fail("请填写瓶盖数量");
        long points = caps * num(settings, "capPoints");
        u.addProperty("totalIntegral", num(u, "totalIntegral") + points);
        notify(u, "瓶盖兑换成功", "您兑换了" + caps + "个瓶盖，获得" + points + "积分。");
        return ok(obj("points", points, "leftIntegral", num(u, "totalIntegral") - num(u, "useIntegral")));
    }

    // ---------------------------------------------------------------- helpers

    private static JsonObject ok(JsonElement data) {
        return ok(data, "");
    }

    private static JsonObject ok(JsonElement data, String info) {
        return obj("result", true, "retData", data, "info", info, "repDate", now(), "errCode", "");
    }

    private static JsonObject fail(String info) {
        return fail("", info);
    }

    private static JsonObject fail(String errCode, String info) {
        return obj("result", false, "retData", JsonNull.INSTANCE, "info", info, "repDate", now(), "errCode", errCode);
    }

    /** A JsonObject from key, value, key, value ... (values: JsonElement, Number, Boolean, text). */
    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof JsonElement) o.add((String) kv[i], (JsonElement) v);
            else if (v instanceof Number) o.addProperty((String) kv[i], (Number) v);
            else if (v instanceof Boolean) o.addProperty((String) kv[i], (Boolean) v);
            else o.addProperty((String) kv[i], v == null ? null : v.toString());
        }
        return o;
    }

    /** The text of a field ("" when missing or null). */
    private static String str(JsonObject o, String key) {
        if (o == null || !o.has(key) || o.get(key).isJsonNull()) return "";
        JsonElement e = o.get(key);
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** A field as a whole number (0 when missing or not a number). */
    private static long num(JsonObject o, String key) {
        String s = str(o, key).trim();
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            try {
                return (long) Double.parseDouble(s);
            } catch (NumberFormatException e2) {
                return 0;
            }
        }
    }

    private static JsonArray arr(JsonObject o, String key) {
        return o != null && o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
    }

    private static List<JsonObject> list(JsonArray a) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : a) if (e.isJsonObject()) out.add(e.getAsJsonObject());
        return out;
    }

    private static JsonObject find(JsonArray a, String key, Object value) {
        for (JsonObject o : list(a)) {
            if (value instanceof Long ? num(o, key) == (Long) value : str(o, key).equals(value)) return o;
        }
        return null;
    }

    /** A param given as a JSON array or as comma separated text, as a set of texts. */
    private static Set<String> strings(JsonObject p, String key) {
        Set<String> out = new LinkedHashSet<>();
        if (p.has(key) && p.get(key).isJsonArray()) {
            for (JsonElement e : p.getAsJsonArray(key)) out.add(e.isJsonPrimitive() ? e.getAsString() : e.toString());
        } else {
            for (String s : str(p, key).split(",")) if (!s.trim().isEmpty()) out.add(s.trim());
        }
        return out;
    }

    /** Page "page" (from 1) of "rows" items; everything without paging params; empty past the end. */
    private static <T> List<T> page(List<T> all, JsonObject p) {
        long rows = num(p, "rows"), page = Math.max(1, num(p, "page"));
        if (rows <= 0) return all;
        int from = (int) Math.min(all.size(), (page - 1) * rows);
        return all.subList(from, (int) Math.min(all.size(), from + rows));
    }

    private static int compare(String a, String b) {
        try {
            return new BigDecimal(a).compareTo(new BigDecimal(b));
        } catch (NumberFormatException e) {
            return a.compareTo(b);
        }
    }

    private static String money(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /** Paths of this server become URLs; empty stays empty. */
    private String url(String path) {
        return path.isEmpty() || path.startsWith("http") ? path : getDomain() + path;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** Today's date followed by the order id. */
    private static String orderNo(long id) {
        return new SimpleDateFormat("yyyyMMdd").format(new Date()) + id;
    }

    private static String addressText(JsonObject address) {
        return str(address, "province") + str(address, "city") + str(address, "area") + str(address, "address");
    }
}
