/*
 * Stand-in for the app's backend: the server behind api/BookApiService.java, which can't be had.
 * A small working replacement for the tests and the start command: JDK HttpServer + Gson on 127.0.0.1,
 * port chosen at start; base URL from baseUrl() ("http://127.0.0.1:PORT/"). Books, categories, hot
 * words, topics and banners come from books.json beside this file; accounts, tokens, shelves, chosen
 * categories, sign-ins and balances live in memory, and every answer is computed from them and the request.
 *
 * Identity: BookApi sends the user's token as the common parameter `token` (header, query or form field,
 * all three are read) and may send the device alias as `dev_id`. A known token is that user; no token is
 * the device's guest (created on first sight, with its own token, returned by /user/info); an unknown
 * token answers code 10009 (the app logs out), except on /user/info and /user/login.
 * Envelopes: Base family {code:200, msg, rows}; BaseBean family {code:10000, message, result}; both carry
 * msg and message. The shelf list (no endpoint in BookApiService) is GET /book/shelf_list, Books with code 10000.
 * Chapters: the catalog's `index` is 1-based and its `url` is "/app/read/content?book_id=B&index=I".
 */
package com.ixdatia.browser.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;

public class BookServer {

    static class Data {
        List<Category> categories;
        List<Book> books;
        List<String> hot_words;
        List<Topic> topics;
        List<Banner> banners;
        List<Integer> new_user_shelf;
        List<AdSlot14> ad_slots;
        List<Integer> sign_coins;
        int sign_tickets;
        Upgrade14 upgrade;
    }

    static class Category {
        int id;
        int gender;
        String name;
        String color;
        List<SubCategory> child;
    }

    static class SubCategory {
        int cate_id;
        String cate_name;
    }

    static class Book {
        int book_id, cate_id, status, source_status, source_id, read_num;
        String book_name, author, intro, color, created_at, updated_at;
        List<Chapter> chapters;
    }

    static class Chapter {
        String name, text;
    }

    static class Topic {
        int id, type, book_id;
        long publish_time;
        String title, intro, content, color;
    }

    static class Banner {
        int type, book_id, jump_id;
    }

    static class User {
        long id;
        String token, device, phone;
        int coins, bookCoins, tickets;
        boolean registered;
        String loginRewardDay;
        long useSeconds;
        final Map<Integer, ShelfEntry> shelf = new LinkedHashMap<>();
        List<Map<String, Object>> chosenCategories = new ArrayList<>();
        final Set<String> signedDays = new TreeSet<>();
        final Map<String, Integer> readSeconds = new HashMap<>();
    }

    static class ShelfEntry {
        long readAt;
        int readIndex;
    }

    static class Request {
        Map<String, String> params = new HashMap<>();
        User user;

        String get(String name, String fallback) {
            String value = params.get(name);
            return value == null || value.isEmpty() ? fallback : value;
        }

        int getInt(String name, int fallback) {
            try {
                return Integer.parseInt(get(name, "" + fallback).trim());
            } catch (NumberFormatException e) {
                return fallback;
            }
        }
    }

    interface Endpoint {
        Map<String, Object> answer(Request request);
    }

    private static final String DATA = "com/ixdatia/browser/server/books.json";
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Random random = new Random();
    private final Data data;
    private final Map<String, Endpoint> routes = new HashMap<>();
    private final Map<String, User> usersByToken = new HashMap<>();
    private final Map<String, User> guestsByDevice = new HashMap<>();
    private final Map<String, User> usersByPhone = new HashMap<>();
    private final Map<String, String> verifyCodes = new HashMap<>();
    private long nextUserId = 1;
    private HttpServer server;

    public BookServer() {
        data = loadData();
        routes.put("/ads/info", r -> result(adSlots()));
        routes.put("/search/xpaths", r -> result(sources()));
        routes.put("/user/info", r -> result(userInfo(r.user != null ? r.user : deviceGuest(r))));
        routes.put("/captcha/validateCode", this::sendVerifyCode);
        routes.put("/user/login", this::login);
        routes.put("/user/logout", r -> { usersByToken.remove(r.user.token); return result(null); });
        routes.put("/user/login_reward", this::loginReward);
        routes.put("/user/user_space", r -> result(map("k_coin", r.user.coins)));
        routes.put("/app/user/acc", r -> base(map("bookcoins", "" + r.user.bookCoins, "booktickets", "" + r.user.tickets)));
        routes.put("/v13/upgrade/addusetime", r -> { r.user.useSeconds += r.getInt("timelen", 0); return result(r.user.useSeconds); });
        routes.put("/book/add_readtime", this::addReadTime);
        routes.put("/book/week_readtime", r -> result(map("read_time", readSeconds(r.user, LocalDate.now()) / 60)));
        routes.put("/app/category", r -> base(categoryTree()));
        routes.put("/app/category/catelist", r -> base(subCategories(r.getInt("cate_id", 0))));
        routes.put("/app/category/bookData", this::booksByCategory);
        routes.put("/app/category/myselfcate", this::myselfCategories);
        routes.put("/app/user/savemyselfcate", this::saveMyselfCategories);
        routes.put("/book/shelf_list", this::shelfList);
        routes.put("/book/add_shelf", r -> changeShelf(r, "add"));
        routes.put("/book/del_shelf", r -> changeShelf(r, "delete"));
        routes.put("/book/sync_shelf", r -> changeShelf(r, "sync"));
        routes.put("/banner/index", this::banners);
        routes.put("/topic/lists", this::topicList);
        routes.put("/topic/getTop", r -> result(topicJson(Collections.max(data.topics, (a, b) -> Long.compare(a.publish_time, b.publish_time)))));
        routes.put("/topic/getHotBooks", r -> result(hotOriginalBooks()));
        routes.put("/v13/search/hot", r -> result(hotWords()));
        routes.put("/app/detail", this::detail);
        routes.put("/search/detail", r -> { Book book = book(r.getInt("nid", 0)); return book == null ? failure(404, "书籍不存在") : result(bookJson(book, r.user)); });
        routes.put("/search/chapters", r -> { Book book = book(r.getInt("nid", 0)); return book == null ? failure(404, "书籍不存在") : base("result", catalog(book)); });
        routes.put("/app/read/content", this::chapterContent);
        routes.put("/v13/sign/index", r -> signState(r.user, signToday(r.user)));
        routes.put("/v13/sign/signstatus", r -> signState(r.user, false));
        routes.put("/app/ticket/savesign", this::saveSign);
        routes.put("/app/ticket/sign", this::signCalendar);
        // ---- issue 14: push, original-book pages, upgrade, ads ----
        routes.put("/search/detail", this::searchDetail14);
        routes.put("/v13/upgrade/get_upgrade", r -> result(map("version_name", data.upgrade.version_name,
                "version_code", data.upgrade.version_code, "text", data.upgrade.text,
                "url", baseUrl() + "apk/" + data.upgrade.apk, "force_upgrade", data.upgrade.force_upgrade)));
        String upgrade = System.getenv("BOOKSERVER_UPGRADE");
        if (upgrade != null && upgrade.matches("\\d+(,force)?")) {
            data.upgrade.version_code = Integer.parseInt(upgrade.replace(",force", ""));
            data.upgrade.force_upgrade = upgrade.endsWith(",force") ? "1" : "0";
        }
    }

    public synchronized BookServer start() throws IOException {
        System.setProperty("java.awt.headless", "true");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The SMS code last sent to this phone number (the stand-in sends no SMS; tests read it here). */
    public synchronized String verifyCode(String mobile) {
        return verifyCodes.get(mobile);
    }

    private static Data loadData() {
        try {
            InputStream stream = BookServer.class.getClassLoader().getResourceAsStream(DATA);
            if (stream == null) {
                // the file beside this source: from the project root, else from target/test-classes
                Path file = Paths.get("stubs/server", DATA);
                if (!Files.exists(file)) {
                    Path classes = Paths.get(BookServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
                    file = classes.resolve("../../stubs/server/" + DATA).normalize();
                }
                stream = Files.newInputStream(file);
            }
            try (Reader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
                return new Gson().fromJson(reader, Data.class);
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("cannot read " + DATA, e);
        }
    }

    // ---- HTTP ----

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().trim();
        byte[] body;
        String type = "application/json; charset=utf-8";
        int status = 200;
        if (path.startsWith("/img/")) {
            body = image(path.substring(5).replace(".png", ""));
            type = "image/png";
        } else if (path.startsWith("/apk/")) {
            body = path.substring(5).equals(data.upgrade.apk) ? apk14() : new byte[0];
            status = body.length > 0 ? 200 : 404;
            type = "application/vnd.android.package-archive";
        } else {
            Request request = new Request();
            parseForm(exchange.getRequestURI().getRawQuery(), request.params);
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            byte[] sent = readAll(exchange.getRequestBody());
            if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(sent, StandardCharsets.UTF_8), request.params);
            }
            String token = exchange.getRequestHeaders().getFirst("token");
            if (token == null || token.isEmpty()) token = request.get("token", "");
            request.user = token.isEmpty() ? deviceGuest(request) : usersByToken.get(token);
            Endpoint endpoint = routes.get(path);
            Map<String, Object> answer;
            if (endpoint == null) {
                status = 404;
                answer = failure(404, "no such endpoint: " + path);
            } else if (request.user == null && !path.equals("/user/info") && !path.equals("/user/login")
                    && !path.equals("/captcha/validateCode")) {
                answer = failure(10009, "登录已失效，请重新登录");
            } else {
                try {
                    answer = endpoint.answer(request);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    status = 500;
                    answer = failure(500, e.toString());
                }
            }
            body = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static void parseForm(String text, Map<String, String> into) throws IOException {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int equals = pair.indexOf('=');
            String name = URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), "UTF-8");
            into.put(name, equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
        }
    }

    /** A solid placeholder picture in the colour the path names (covers, banners, topic pictures). */
    private static byte[] image(String color) throws IOException {
        BufferedImage picture = new BufferedImage(120, 160, BufferedImage.TYPE_INT_RGB);
        int rgb;
        try {
            rgb = Integer.parseInt(color, 16);
        } catch (NumberFormatException e) {
            rgb = 0x999999;
        }
        java.awt.Graphics graphics = picture.getGraphics();
        graphics.setColor(new Color(rgb));
        graphics.fillRect(0, 0, 120, 160);
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(picture, "png", out);
        return out.toByteArray();
    }

    // ---- envelopes ----

    private static Map<String, Object> map(Object... namesAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < namesAndValues.length; i += 2) map.put((String) namesAndValues[i], namesAndValues[i + 1]);
        return map;
    }

    private static Map<String, Object> base(Object rows) {
        return base("rows", rows);
    }

    private static Map<String, Object> base(String payloadName, Object payload) {
        return map("code", 200, "msg", "ok", "message", "ok", payloadName, payload);
    }

    private static Map<String, Object> result(Object result) {
        return map("code", 10000, "msg", "ok", "message", "ok", "result", result);
    }

    private static Map<String, Object> failure(int code, String text) {
        return map("code", code, "msg", text, "message", text);
    }

    // ---- users ----

    private User deviceGuest(Request request) {
        String device = request.get("dev_id", "");
        User guest = guestsByDevice.get(device);
        if (guest == null) {
            guest = newUser();
            guest.device = device;
            guestsByDevice.put(device, guest);
        }
        return guest;
    }

    private User newUser() {
        User user = new User();
        user.id = nextUserId++;
        user.token = newToken();
        usersByToken.put(user.token, user);
        long now = System.currentTimeMillis() / 1000;
        for (int bookId : data.new_user_shelf) user.shelf.put(bookId, shelfEntry(now));
        return user;
    }

    private String newToken() {
        return Long.toHexString(random.nextLong()) + Long.toHexString(System.nanoTime());
    }

    private static ShelfEntry shelfEntry(long readAt) {
        ShelfEntry entry = new ShelfEntry();
        entry.readAt = readAt;
        return entry;
    }

    private Map<String, Object> userInfo(User user) {
        return map("id", user.id, "token", user.token, "nickname", "书友" + user.id,
                "is_device", user.phone == null ? 1 : 0, "is_register", user.registered ? 1 : 0,
                "avatar", "", "user_number", "" + (10000000 + user.id), "sex", 1, "slogan", "",
                "mobile", user.phone);
    }

    private Map<String, Object> sendVerifyCode(Request request) {
        String mobile = request.get("mobile", "");
        if (!mobile.matches("1\\d{10}")) return failure(10002, "手机号格式不正确");
        String code = String.format("%04d", random.nextInt(10000));
        verifyCodes.put(mobile, code);
        System.out.println("BookServer: verify code for " + mobile + " is " + code);
        return result(null);
    }

    private Map<String, Object> login(Request request) {
        String mobile = request.get("account", "");
        if (!mobile.matches("1\\d{10}")) return failure(10002, "手机号格式不正确");
        String code = verifyCodes.get(mobile);
        if (code == null || !code.equals(request.get("verify_code", ""))) return failure(10003, "验证码错误");
        verifyCodes.remove(mobile);
        User guest = request.user != null && request.user.phone == null ? request.user : deviceGuest(request);
        User user = usersByPhone.get(mobile);
        if (user == null) {
            user = newUser();
            user.shelf.clear();
            user.phone = mobile;
            user.registered = true;
            usersByPhone.put(mobile, user);
        } else {
            user.registered = false;
            usersByToken.remove(user.token);
            user.token = newToken();
            usersByToken.put(user.token, user);
        }
        for (Map.Entry<Integer, ShelfEntry> entry : guest.shelf.entrySet()) user.shelf.putIfAbsent(entry.getKey(), entry.getValue());
        if (user.chosenCategories.isEmpty()) user.chosenCategories = guest.chosenCategories;
        user.coins += guest.coins;
        user.tickets += guest.tickets;
        guest.coins = 0;
        guest.tickets = 0;
        return result(userInfo(user));
    }

    private Map<String, Object> loginReward(Request request) {
        String today = LocalDate.now().toString();
        if (today.equals(request.user.loginRewardDay)) return failure(90011, "今日已领取");
        request.user.loginRewardDay = today;
        int coin = data.sign_coins.get(0);
        request.user.coins += coin;
        return result(map("coin", coin));
    }

    private Map<String, Object> addReadTime(Request request) {
        User user = request.user;
        user.readSeconds.merge(LocalDate.now().toString(), Math.max(0, request.getInt("read_time", 0)), Integer::sum);
        int week = 0;
        LocalDate monday = LocalDate.now().minusDays(LocalDate.now().getDayOfWeek().getValue() - 1);
        for (LocalDate day = monday; !day.isAfter(LocalDate.now()); day = day.plusDays(1)) week += readSeconds(user, day);
        return base(map("timelen", week));
    }

    private static int readSeconds(User user, LocalDate day) {
        return user.readSeconds.getOrDefault(day.toString(), 0);
    }

    // ---- books and categories ----

    private Book book(int bookId) {
        for (Book book : data.books) if (book.book_id == bookId) return book;
        return null;
    }

    private Category categoryOf(Book book) {
        for (Category category : data.categories)
            for (SubCategory sub : category.child) if (sub.cate_id == book.cate_id) return category;
        return null;
    }

    private String subCategoryName(Book book) {
        for (SubCategory sub : categoryOf(book).child) if (sub.cate_id == book.cate_id) return sub.cate_name;
        return "";
    }

    private String picture(String color) {
        return baseUrl() + "img/" + color.replace("#", "") + ".png";
    }

    private static long epochSeconds(String time) {
        return LocalDateTime.parse(time, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")).atZone(ZoneId.systemDefault()).toEpochSecond();
    }

    private Map<String, Object> bookJson(Book book, User user) {
        int words = 0;
        for (Chapter chapter : book.chapters) words += chapter.text.length();
        Chapter last = book.chapters.get(book.chapters.size() - 1);
        String cover = picture(book.color);
        Map<String, Object> json = map("book_id", book.book_id, "book_name", book.book_name, "name", book.book_name,
                "author", book.author, "intro", book.intro, "info", book.intro, "cover", cover, "corver_url", cover,
                "cate_name", subCategoryName(book), "types", subCategoryName(book), "types_id", book.cate_id,
                "status", book.status, "is_action", book.status == 1, "read_num", book.read_num, "readnum", book.read_num,
                "word_num", words, "source_status", book.source_status, "source_id", book.source_id, "source", "本站",
                "created_at", book.created_at, "update_time", book.updated_at, "last_uptime", epochSeconds(book.updated_at),
                "last_index", book.chapters.size(), "size", book.chapters.size(), "last_name", last.name,
                "newest_chapter", last.name, "has_content", true);
        ShelfEntry entry = user == null ? null : user.shelf.get(book.book_id);
        if (entry != null) {
            json.put("read_time", entry.readAt);
            json.put("has_new", epochSeconds(book.updated_at) > entry.readAt ? 1 : 0);
        }
        return json;
    }

    private List<Map<String, Object>> booksJson(List<Book> books, User user) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Book book : books) list.add(bookJson(book, user));
        return list;
    }

    private static <T> List<T> page(List<T> items, int page, int length) {
        int from = Math.max(0, (page - 1) * length);
        return from >= items.size() ? new ArrayList<>() : items.subList(from, Math.min(items.size(), from + length));
    }

    private List<Book> booksByReadNumber(List<Book> books) {
        List<Book> sorted = new ArrayList<>(books);
        sorted.sort((a, b) -> b.read_num - a.read_num);
        return sorted;
    }

    private List<Map<String, Object>> catalog(Book book) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (int index = 1; index <= book.chapters.size(); index++) {
            list.add(map("_id", book.book_id * 1000 + index, "index", index, "name", book.chapters.get(index - 1).name,
                    "url", "/app/read/content?book_id=" + book.book_id + "&index=" + index,
                    "isvip", 0, "paymoney", 0, "add_time", book.updated_at));
        }
        return list;
    }

    /** Channels (男生 1 / 女生 2) → categories → sub-categories, with covers of each category's books. */
    private List<Map<String, Object>> categoryTree() {
        List<Map<String, Object>> channels = new ArrayList<>();
        for (int gender = 1; gender <= 2; gender++) {
            List<Map<String, Object>> children = new ArrayList<>();
            for (Category category : data.categories) {
                if (category.gender != gender) continue;
                List<String> covers = new ArrayList<>();
                for (Book book : data.books) if (categoryOf(book) == category && covers.size() < 3) covers.add(picture(book.color));
                List<Map<String, Object>> third = new ArrayList<>();
                for (SubCategory sub : category.child) third.add(map("cate_id", sub.cate_id, "cate_name", sub.cate_name, "cate_pid", category.id));
                children.add(map("id", category.id, "name", category.name, "color", category.color, "cover", covers, "third", third));
            }
            if (!children.isEmpty()) channels.add(map("id", gender, "name", gender == 1 ? "男生" : "女生", "child", children));
        }
        return channels;
    }

    private List<Map<String, Object>> subCategories(int categoryId) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Category category : data.categories) {
            if (category.id != categoryId) continue;
            for (SubCategory sub : category.child) {
                list.add(map("id", sub.cate_id, "cate_id", sub.cate_id, "cate_pid", category.id, "cate_name", sub.cate_name,
                        "name", sub.cate_name, "title", sub.cate_name));
            }
        }
        return list;
    }

    /** cate_id: a category or a sub-category; st: -1 all, 0 serial, 1 finished; page from 1, length per page. */
    private Map<String, Object> booksByCategory(Request request) {
        int categoryId = request.getInt("cate_id", 0);
        int status = request.getInt("st", -1);
        List<Book> found = new ArrayList<>();
        for (Book book : booksByReadNumber(data.books)) {
            boolean inCategory = book.cate_id == categoryId || categoryOf(book).id == categoryId;
            if (inCategory && (status < 0 || book.status == status)) found.add(book);
        }
        return base(booksJson(page(found, request.getInt("page", 1), request.getInt("length", 20)), request.user));
    }

    /** The preference picker: cate_id names a channel (1 男生, 2 女生; 0 or none = all). */
    private Map<String, Object> myselfCategories(Request request) {
        int gender = request.getInt("cate_id", 0);
        List<Map<String, Object>> info = new ArrayList<>();
        for (Category category : data.categories) {
            if (gender > 0 && category.gender != gender) continue;
            info.add(map("id", category.id, "name", category.name, "child", subCategories(category.id)));
        }
        return base(map("catestr", request.user.chosenCategories, "cateinfo", info));
    }

    /** cateid_str: JSON list of {id, child:[sub-category ids]} or of category ids; also "1,2". Nothing picked is refused. */
    private Map<String, Object> saveMyselfCategories(Request request) {
        String text = request.get("cateid_str", "").trim();
        List<Map<String, Object>> chosen = new ArrayList<>();
        try {
            JsonElement parsed = JsonParser.parseString(text.startsWith("[") ? text : "[" + text + "]");
            for (JsonElement element : parsed.getAsJsonArray()) {
                int id = element.isJsonObject() ? element.getAsJsonObject().get("id").getAsInt() : element.getAsInt();
                List<Integer> children = new ArrayList<>();
                if (element.isJsonObject() && element.getAsJsonObject().has("child") && element.getAsJsonObject().get("child").isJsonArray()) {
                    for (JsonElement child : element.getAsJsonObject().getAsJsonArray("child")) children.add(child.getAsInt());
                }
                Category category = null;
                for (Category each : data.categories) if (each.id == id) category = each;
                if (category == null) return failure(201, "分类不存在：" + id);
                for (int child : children) {
                    boolean known = false;
                    for (SubCategory sub : category.child) known |= sub.cate_id == child;
                    if (!known) return failure(201, "分类不存在：" + child);
                }
                chosen.add(map("id", id, "child", children));
            }
        } catch (RuntimeException e) {
            return failure(201, "分类格式不正确");
        }
        if (chosen.isEmpty()) return failure(201, "请至少选择一个分类");
        request.user.chosenCategories = chosen;
        return base(chosen);
    }

    // ---- shelf ----

    private Map<String, Object> shelfList(Request request) {
        List<Map<String, Object>> books = new ArrayList<>();
        for (int bookId : request.user.shelf.keySet()) books.add(bookJson(book(bookId), request.user));
        Collections.reverse(books);
        return map("code", 10000, "msg", "ok", "message", "ok", "result", books);
    }

    /** bookids (or book_id): "[3,7]", "3,7" or "3". */
    private Map<String, Object> changeShelf(Request request, String action) {
        List<Integer> ids = new ArrayList<>();
        for (String part : request.get("bookids", request.get("book_id", "")).replaceAll("[\\[\\]\\s\"]", "").split(",")) {
            if (part.isEmpty()) continue;
            try {
                ids.add(Integer.parseInt(part));
            } catch (NumberFormatException e) {
                return failure(10001, "书籍编号不正确");
            }
        }
        for (int id : ids) if (book(id) == null) return failure(10001, "书籍不存在：" + id);
        Map<Integer, ShelfEntry> shelf = request.user.shelf;
        long now = System.currentTimeMillis() / 1000;
        if (action.equals("sync")) shelf.keySet().retainAll(ids);
        for (int id : ids) {
            if (action.equals("delete")) shelf.remove(id);
            else shelf.putIfAbsent(id, shelfEntry(now));
        }
        return result(new ArrayList<>(shelf.keySet()));
    }

    // ---- home, topics, banners, hot words ----

    private Map<String, Object> banners(Request request) {
        int type = request.getInt("type", 0);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Banner banner : data.banners) {
            if (banner.type != type) continue;
            Book book = book(banner.book_id);
            list.add(map("banner_pic", picture(book.color), "banner_url", baseUrl() + "app/detail?book_id=" + book.book_id,
                    "jump_id", banner.jump_id, "book_id", book.book_id, "title", book.book_name));
        }
        return result(list);
    }

    private Map<String, Object> topicJson(Topic topic) {
        Book book = book(topic.book_id);
        return map("id", topic.id, "type", topic.type, "title", topic.title, "intro", topic.intro,
                "content_guide", topic.intro, "content", topic.content, "intro_img", picture(topic.color),
                "content_img", picture(topic.color), "publish_time", topic.publish_time, "book_id", book.book_id,
                "source_id", book.source_id, "book_name", book.book_name, "book_author", book.author,
                "book_intro", book.intro, "book_img", picture(book.color));
    }

    private Map<String, Object> topicList(Request request) {
        List<Topic> topics = new ArrayList<>(data.topics);
        topics.sort((a, b) -> Long.compare(b.publish_time, a.publish_time));
        List<Map<String, Object>> list = new ArrayList<>();
        for (Topic topic : page(topics, request.getInt("page_index", 1), 10)) list.add(topicJson(topic));
        return result(map("list", list, "total_page", (topics.size() + 9) / 10, "page_index", request.getInt("page_index", 1)));
    }

    private List<Map<String, Object>> hotOriginalBooks() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Book book : booksByReadNumber(data.books)) {
            if (book.source_status != 1) continue;
            list.add(map("book_id", book.book_id, "source_id", book.source_id, "name", book.book_name,
                    "author", book.author, "corver_url", picture(book.color)));
        }
        return list;
    }

    private List<String> hotWords() {
        return new ArrayList<>(data.hot_words);
    }

    // ---- detail and reading ----

    private Map<String, Object> detail(Request request) {
        Book book = book(request.getInt("book_id", 0));
        if (book == null) return failure(404, "书籍不存在");
        List<Book> similar = new ArrayList<>();
        List<Book> allLike = new ArrayList<>();
        for (Book other : booksByReadNumber(data.books)) {
            if (other == book) continue;
            if (categoryOf(other) == categoryOf(book)) similar.add(other);
            else allLike.add(other);
        }
        List<Map<String, Object>> chapters = catalog(book);
        return base(map("bookInfo", bookJson(book, request.user), "similar", booksJson(similar, request.user),
                "allLike", booksJson(allLike, request.user), "firstChapter", chapters.get(0),
                "secondChapter", chapters.size() > 1 ? chapters.get(1) : null));
    }

    /** book_id, index (1-based); with `length` it is the chapter purchase, refused since every chapter here is free. */
    private Map<String, Object> chapterContent(Request request) {
        Book book = book(request.getInt("book_id", 0));
        if (book == null) return failure(404, "书籍不存在");
        if (request.params.containsKey("length")) return failure(213, "本书免费，无需购买");
        int index = request.getInt("index", 1);
        if (index < 1 || index > book.chapters.size()) return failure(404, "章节不存在");
        ShelfEntry entry = request.user.shelf.get(book.book_id);
        if (entry != null) {
            entry.readAt = System.currentTimeMillis() / 1000;
            entry.readIndex = index;
        }
        Map<String, Object> wallet = map("booktickets", request.user.tickets, "bookcoins", request.user.bookCoins, "paycount", 0);
        return base(map("content", book.chapters.get(index - 1).text, "isvip", 0, "info", wallet));
    }

    // ---- sign-in ----

    private int streak(User user) {
        LocalDate day = LocalDate.now();
        if (!user.signedDays.contains(day.toString())) day = day.minusDays(1);
        int days = 0;
        while (user.signedDays.contains(day.toString())) {
            days++;
            day = day.minusDays(1);
        }
        return days;
    }

    private int signCoins(int day) {
        return data.sign_coins.get((day - 1) % data.sign_coins.size());
    }

    /** Signs today if not yet done; true when this call signed. The coins of the streak's day are credited. */
    private boolean signToday(User user) {
        if (!user.signedDays.add(LocalDate.now().toString())) return false;
        user.coins += signCoins(streak(user));
        return true;
    }

    private Map<String, Object> signState(User user, boolean signedNow) {
        boolean signed = user.signedDays.contains(LocalDate.now().toString());
        int streak = streak(user);
        int today = signed ? streak : streak + 1;
        return result(map("today_status", signedNow || !signed ? 0 : 1, "is_sign", signed ? 1 : 0, "status", signed ? 1 : 0,
                "signnum", streak, "today_coin", signCoins(today), "tomorrow_coin", signCoins(today + 1)));
    }

    private Map<String, Object> saveSign(Request request) {
        if (request.user.signedDays.contains(LocalDate.now().toString())) return failure(210, "今日已签到");
        signToday(request.user);
        request.user.tickets += data.sign_tickets;
        return base(map("booklist", new ArrayList<>(), "signnum", streak(request.user)));
    }

    private Map<String, Object> signCalendar(Request request) {
        LocalDate today = LocalDate.now();
        LocalDate first = today.withDayOfMonth(1);
        List<Map<String, Object>> days = new ArrayList<>();
        int signedThisMonth = 0;
        for (LocalDate day = first; day.getMonth() == first.getMonth(); day = day.plusDays(1)) {
            boolean signed = request.user.signedDays.contains(day.toString());
            if (signed) signedThisMonth++;
            days.add(map("days", day.getDayOfMonth(), "status", signed ? 1 : day.isBefore(today) ? 2 : 0, "isnull", 0));
        }
        return base(map("dates", today.getYear() + "年" + today.getMonthValue() + "月", "signmum", signedThisMonth,
                "tickets", request.user.tickets, "weeks", "" + first.getDayOfWeek().getValue() % 7,
                "currentdays", "" + today.getDayOfMonth(), "data", days));
    }

    // ---- start-up tables ----

    private List<Map<String, Object>> adSlots() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (AdSlot14 slot : data.ad_slots) list.add(map("pos_id", slot.pos_id, "status", slot.status, "sdk_id", slot.sdk_id));
        return list;
    }

    private List<Map<String, Object>> sources() {
        Set<Integer> ids = new TreeSet<>();
        for (Book book : data.books) ids.add(book.source_id);
        List<Map<String, Object>> list = new ArrayList<>();
        for (int id : ids) list.add(map("source_id", id, "source_index", baseUrl(), "source_host", "127.0.0.1", "website", "本站"));
        return list;
    }

    // ---- issue 14: push, original-book pages, upgrade, ads ----

    /** One ad position: status 1 turns it on, sdk_id picks the ad SDK. */
    static class AdSlot14 {
        int pos_id, status, sdk_id;
    }

    /**
     * The upgrade on offer (books.json "upgrade"; the environment's BOOKSERVER_UPGRADE="CODE" or
     * "CODE,force" overrides the version code and the force flag). apk: the name under /apk/ that is served.
     */
    public static class Upgrade14 {
        public int version_code, apk_size;
        public String version_name, text, force_upgrade, apk;
    }

    public Upgrade14 upgrade14() {
        return data.upgrade;
    }

    /** The book detail with its catalog (the original-book page's 目录 tab reads book.chapters). */
    private Map<String, Object> searchDetail14(Request request) {
        Book book = book(request.getInt("nid", 0));
        if (book == null) return failure(404, "书籍不存在");
        Map<String, Object> json = bookJson(book, request.user);
        json.put("chapters", catalog(book));
        return result(json);
    }

    /** The upgrade package: a zip of apk_size bytes or more, with one entry naming the version. */
    private byte[] apk14() {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(out)) {
                zip.setLevel(0);
                java.util.zip.ZipEntry entry = new java.util.zip.ZipEntry("version.txt");
                entry.setTime(epochSeconds(data.books.get(0).updated_at) * 1000);
                zip.putNextEntry(entry);
                StringBuilder text = new StringBuilder(data.upgrade.version_name + " (" + data.upgrade.version_code + ")\n");
                while (text.length() < data.upgrade.apk_size) text.append(data.upgrade.text).append('\n');
                zip.write(text.toString().getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
