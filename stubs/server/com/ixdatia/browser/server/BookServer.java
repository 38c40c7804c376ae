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
import com.google.gson.JsonObject;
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
        List<Integer> shelf_recommend, expired_books;
        List<Integer> sign_coins;
        int sign_tickets;
        List<GoodsGroup> goods_groups;
        List<Goods> goods;
        List<SnatchGoods> snatch_goods;
        int new_account_book_coins;
        List<CommentSeed> comments;
        boolean snatch_open;
        List<Rank> ranks;
        List<Zone> zones;
        FeedbackService feedback_service;
        List<Tier> recharge_tiers;
        List<Task> tasks;
        List<Integer> sign_boxes;
        int repair_sign_coins, read_reward_coins, read_reward_times, read60_coins;
        List<AdSlot> ad_slots;
        Upgrade upgrade;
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
        int vip_from, paymoney; // chapters from vip_from on are paid, paymoney book coins each (0: a free book)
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
        final Set<String> signedDays = new TreeSet<>();        // the Ku-coin sign (/v13/sign/index)
        final Set<String> ticketSignedDays = new TreeSet<>();  // the book-ticket sign (task centre, calendar)
        final Map<String, Integer> readSeconds = new HashMap<>();
    }

    static class ShelfEntry {
        long readAt;
        int readIndex;
    }

    static class Request {
        Map<String, String> params = new HashMap<>();
        User user;
        String contentType;
        byte[] body;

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
        routes.put("/book/week_readtime", r -> result(map("read_time", weekSeconds(r.user) / 60)));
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
        routes.put("/v13/sign/index", r -> signState(r.user, signToday(r.user)));
        routes.put("/v13/sign/signstatus", r -> signState(r.user, false));
        routes.put("/app/ticket/savesign", this::saveSign);
        routes.put("/app/ticket/sign", this::signCalendar);
        // ---- mall and snatch ----
        routes.put("/goods/announcement", r -> result(exchangeNotices()));
        routes.put("/goods/group", r -> result(goodsGroups()));
        routes.put("/goods/glist", r -> result(goodsOfGroup(r.getInt("group_id", 0))));
        routes.put("/goods/exchange", this::exchangeGoods);
        routes.put("/goods/user_exchange", r -> result(exchangeList(r.user)));
        routes.put("/address/lists", r -> result(addresses(r.user)));
        routes.put("/address/adds", r -> saveAddress(r, false));
        routes.put("/address/edit", r -> saveAddress(r, true));
        routes.put("/address/del_address", this::deleteAddress);
        routes.put("/snatch/notice", r -> result(snatchNotices()));
        routes.put("/snatch/finish_list", r -> result(finishedRounds(r.user)));
        routes.put("/snatch/lists", r -> result(map("status", 1, "periods_name", "第" + currentPeriod() + "期", "list", runningRounds(r.user))));
        routes.put("/snatch/infos", r -> { Round round = round(r.getInt("id", 0)); return round == null ? failure(404, "夺宝不存在") : result(roundJson(round, r.user.id)); });
        routes.put("/snatch/user_lucky", r -> { Round round = round(r.getInt("id", 0)); return round == null ? failure(404, "夺宝不存在") : result(round.numbersOf(r.user.id)); });
        routes.put("/snatch/adds", this::joinRound);
        routes.put("/snatch/partake_list", this::partakeList);
        routes.put("/snatch/past_list", this::pastList);
        // ---- reader ----
        routes.put("/search/recommend", this::recommend);
        routes.put("/book/feedback", r -> result(addReport(r.user, new LinkedHashMap<>(r.params))));
        routes.put("/app/read/feedback", r -> result(addReport(r.user, gson.fromJson(r.get("body", "{}"), Map.class))));
        routes.put("/search/xpaths/log", r -> result(addReport(r.user, map("cerror", r.get("cerror", "")))));
        // ---- paid chapters, buying, cache ----
        routes.put("/app/read/content", this::paidContent);
        routes.put("/search/chapters", r -> { Book book = book(r.getInt("nid", 0)); return book == null ? failure(404, "书籍不存在") : base("result", catalog(book, r.user)); });
        routes.put("/search/chapters/cache", this::cacheList);
        routes.put("/app/user/traderecord", r -> base(page(trades.getOrDefault(r.user.id, new ArrayList<>()), r.getInt("page", 1), 10)));
        // ---- book intro and detail, comments, topics, share ----
        seedComments();
        routes.put("/update/chapter", this::updateChapter);
        routes.put("/app/comment/hotCommnet", r -> base(appComments(hotComments(r.getInt("book_id", 0)), r.user)));
        routes.put("/app/comment/newsCommnet", this::newComments);
        routes.put("/app/comment/postComment", this::postComment);
        routes.put("/app/comment/agree", this::agreeComment);
        routes.put("/book/commentList", r -> commentPage(bookComments, r.getInt("book_id", 0), r));
        routes.put("/book/doComment", r -> addComment(bookComments, r.getInt("book_id", 0), r));
        routes.put("/book/doPraise", this::praise);
        routes.put("/topic/getTopicInfo", r -> { Topic t = topicById(r.getInt("topic_id", 0)); return t == null ? failure(404, "专题不存在") : result(topicInfo(t, r.user)); });
        routes.put("/topic/bookList", this::topicsOfBook);
        routes.put("/topic/commentList", r -> commentPage(topicComments, r.getInt("topic_id", 0), r));
        routes.put("/topic/doComment", r -> addComment(topicComments, r.getInt("topic_id", 0), r));
        routes.put("/topic/doPraise", this::praise);
        routes.put("/user/share_coin", this::shareCoin);
        routes.put("/banner/open_snatch", r -> data.snatch_open ? result(map("open", 1)) : failure(201, "活动未开放"));
        // ---- search, categories and ranks ----
        routes.put("/search/suggest", this::suggest);
        routes.put("/search/result", this::search);
        routes.put("/novel/types", r -> result(novelTypes(r.getInt("gender", 1) == 1 ? 1 : 2)));
        routes.put("/novel/rankList", r -> result(map("list", booksJson(page(typeBooks(r.getInt("tid", 0)), r.getInt("page_index", 1), PAGE), r.user))));
        routes.put("/search/types", r -> result(searchTypes(r.getInt("is_rank", 0))));
        routes.put("/search/list", r -> result(booksJson(page(typeBooks(r.getInt("tid", 0)), r.getInt("pn", 1), PAGE), r.user)));
        routes.put("/app/rank/cateleft", r -> base(rankKinds()));
        routes.put("/app/rank/rightbook", r -> base(booksJson(page(typeBooks(r.getInt("gender", 1) * 100 + r.getInt("type", 1)), r.getInt("page", 1), PAGE), r.user)));
        routes.put("/app/rank/index", r -> base(channel(0, r.user)));
        routes.put("/app/rank/boy", r -> r.params.containsKey("length") ? zonePage(r, 1) : base(channel(1, r.user)));
        routes.put("/app/rank/girl", r -> r.params.containsKey("length") ? zonePage(r, 2) : base(channel(2, r.user)));
        // ---- account ----
        routes.put("/app/user/thirdlogin", r -> failure(10005, "第三方登录暂不可用"));
        routes.put("/user/updateuser", this::updateUser);
        routes.put("/upload/upheadimg", this::uploadAvatar);
        routes.put("/app/user/bind", this::bindPhone);
        routes.put("/user/insertuserfeedback", this::insertFeedback);
        routes.put("/v13/user/feedback_list", this::feedbackList);
        routes.put("/v13/user/feedback_reply_flag", r -> result(map("flag", profile(r.user).replyFlag)));
        // ---- shelf and history ----
        routes.put("/app/user/readLog", this::readLog);
        // ---- coins and tickets ----
        routes.put("/user/coin_info", r -> result(coinInfo(r.user)));
        routes.put("/v13/packet/bankroll_history", this::bankroll);
        routes.put("/user/give_user", this::give);
        routes.put("/book/read_reward", this::readReward);
        routes.put("/book/read_profit", r -> result(map("today_coin", todayProfit(r.user), "read_coin", data.read_reward_coins, "read60_coin", data.read60_coins)));
        routes.put("/book/profit_list", r -> accountOf(r.user).profits.isEmpty() ? failure(10004, "暂无阅读收益") : result(paged(accountOf(r.user).profits, r.getInt("page_index", 1))));
        routes.put("/app/user/payrecord", r -> base(page(newestFirst(accountOf(r.user).payRecords), r.getInt("page", 1), 10)));
        routes.put("/app/user/ticketrecord", r -> base(page(newestFirst(accountOf(r.user).ticketRecords), r.getInt("page", 1), r.getInt("length", 10))));
        routes.put("/app/ticket/ticketlist", this::ticketList);
        routes.put("/v12/jump/firstpayst", r -> base(map("firstpayst", firstPay(r.user) ? 1 : 0)));
        routes.put("/v12/Jump/index", this::placeOrder);
        routes.put("/v12/jump/payst", this::orderState);
        routes.put("/app/ticket/signlist", r -> base(boxes(r.user)));
        routes.put("/app/ticket/savebox", this::openBox);
        routes.put("/app/ticket/repairsign", this::repairSign);
        routes.put("/v12/ticket/taskList", r -> base(tasks(r.user, r.getInt("type", 0))));
        routes.put("/app/ticket/changeTask", this::claimTask);
        // ---- push, original-book pages, upgrade, ads ----
        routes.put("/search/detail", this::searchDetail);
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

    public void stop() {
        // not under the lock: stop waits for the dispatcher, which may be waiting for it in handle
        HttpServer running = server;
        server = null;
        if (running != null) running.stop(0);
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
        } else if (path.startsWith("/fonts/")) {
            body = font();
            type = "application/octet-stream";
        } else if (avatarFiles.containsKey(path)) {
            body = avatarFiles.get(path);
            type = "image/jpeg";
        } else if (path.startsWith("/apk/")) {
            // Unlike a real upgrade download, the body sent here under the Android package type is
            // the zip built by apk(): one text entry with no manifest or code. The app can fetch
            // it and check its size, but an installer cannot install it.
            body = path.substring(5).equals(data.upgrade.apk) ? apk() : new byte[0];
            status = body.length > 0 ? 200 : 404;
            type = "application/vnd.android.package-archive";
        } else {
            Request request = new Request();
            parseForm(exchange.getRequestURI().getRawQuery(), request.params);
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            byte[] sent = readAll(exchange.getRequestBody());
            request.contentType = contentType;
            request.body = sent;
            if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(sent, StandardCharsets.UTF_8), request.params);
            } else if (contentType != null && contentType.startsWith("application/json")) {
                request.params.put("body", new String(sent, StandardCharsets.UTF_8));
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
        Profile profile = profile(user);
        return map("id", user.id, "token", user.token, "nickname", profile.nickname != null ? profile.nickname : "书友" + user.id,
                "is_device", user.phone == null ? 1 : 0, "is_register", user.registered ? 1 : 0,
                "avatar", profile.avatar, "user_number", "" + (10000000 + user.id), "sex", profile.sex, "slogan", profile.slogan,
                "birthday", profile.birthday, "mobile", user.phone);
    }

    private Map<String, Object> sendVerifyCode(Request request) {
        String mobile = request.get("mobile", "");
        if (!mobile.matches("1\\d{10}")) return failure(10002, "手机号格式不正确");
        String code = String.format("%04d", random.nextInt(10000));
        verifyCodes.put(mobile, code);
        // Unlike the real service, which texts the code to the phone, this code goes only to
        // standard output and into verifyCodes. login and bindPhone check it there, and the public
        // verifyCode method hands it to tests.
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
            user.bookCoins = data.new_account_book_coins;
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
        merge(guest, user);
        return result(userInfo(user));
    }

    private Map<String, Object> loginReward(Request request) {
        String today = LocalDate.now().toString();
        if (today.equals(request.user.loginRewardDay)) return failure(90011, "今日已领取");
        request.user.loginRewardDay = today;
        int coin = data.sign_coins.get(0);
        income(request.user, "登录奖励", coin);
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
            json.put("is_recommend", data.shelf_recommend.contains(book.book_id) ? 1 : 0);
            json.put("is_expire", data.expired_books.contains(book.book_id) ? 1 : 0);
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
        for (Topic topic : page(topics, request.getInt("page_index", 1), 10)) list.add(topicInfo(topic, request.user));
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
        return hotWordsBySearches();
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
            allLike.add(other);
        }
        // the page shows three of each: the same category first, then the most read of the others
        for (Book other : allLike) if (!similar.contains(other)) similar.add(other);
        List<Map<String, Object>> chapters = catalog(book);
        return base(map("bookInfo", bookJson(book, request.user), "similar", booksJson(similar, request.user),
                "allLike", booksJson(allLike, request.user), "firstChapter", chapters.get(0),
                "secondChapter", chapters.size() > 1 ? chapters.get(1) : null));
    }

    /** book_id, index (1-based); the purchase (`length`) and the paid chapters are answered by paidContent. */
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

    private int streak(Set<String> signedDays) {
        LocalDate day = LocalDate.now();
        if (!signedDays.contains(day.toString())) day = day.minusDays(1);
        int days = 0;
        while (signedDays.contains(day.toString())) {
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
        income(user, "签到奖励", signCoins(streak(user.signedDays)));
        return true;
    }

    private Map<String, Object> signState(User user, boolean signedNow) {
        boolean signed = user.signedDays.contains(LocalDate.now().toString());
        int streak = streak(user.signedDays);
        int today = signed ? streak : streak + 1;
        // status and signnum are the book-ticket sign's, which the task centre shows
        boolean ticketSigned = user.ticketSignedDays.contains(LocalDate.now().toString());
        return result(map("today_status", signedNow || !signed ? 0 : 1, "is_sign", signed ? 1 : 0, "status", ticketSigned ? 1 : 0,
                "signnum", streak(user.ticketSignedDays), "today_coin", signCoins(today), "tomorrow_coin", signCoins(today + 1)));
    }

    private Map<String, Object> saveSign(Request request) {
        if (!request.user.ticketSignedDays.add(LocalDate.now().toString())) return failure(210, "今日已签到");
        grant(request.user, data.sign_tickets, 1, 0, 0, "签到书券");
        return base(map("booklist", new ArrayList<>(), "signnum", streak(request.user.ticketSignedDays)));
    }

    private Map<String, Object> signCalendar(Request request) {
        LocalDate today = LocalDate.now();
        LocalDate first = today.withDayOfMonth(1);
        List<Map<String, Object>> days = new ArrayList<>();
        int signedThisMonth = 0;
        for (LocalDate day = first; day.getMonth() == first.getMonth(); day = day.plusDays(1)) {
            boolean signed = request.user.ticketSignedDays.contains(day.toString());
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
        for (AdSlot slot : data.ad_slots) list.add(map("pos_id", slot.pos_id, "status", slot.status, "sdk_id", slot.sdk_id));
        return list;
    }

    private List<Map<String, Object>> sources() {
        Set<Integer> ids = new TreeSet<>();
        for (Book book : data.books) ids.add(book.source_id);
        List<Map<String, Object>> list = new ArrayList<>();
        for (int id : ids) list.add(map("source_id", id, "source_index", baseUrl(), "source_host", "127.0.0.1", "website", "本站"));
        return list;
    }

    // ---- mall and snatch ----

    static class GoodsGroup {
        int id;
        String title;
    }

    static class Goods {
        int id, group_id, coin, stock;
        String title, tages, price, color;
    }

    static class SnatchGoods {
        int id, coin, total_number, limit_number;
        String title, color, remark;
    }

    static class Address {
        int id, is_default;
        String name, mobile, content;
    }

    static class Exchange {
        long id, userId;
        Goods goods;
        Address address;
    }

    /** One period of a snatch good: share i (from 0) is number 10000001 + i, owned by owners.get(i). */
    static class Round {
        int id, period;
        SnatchGoods goods;
        final List<Long> owners = new ArrayList<>();
        int lucky = -1;
        long winner;
        String openTime;

        List<Integer> numbersOf(long userId) {
            List<Integer> numbers = new ArrayList<>();
            for (int i = 0; i < owners.size(); i++) if (owners.get(i) == userId) numbers.add(10000001 + i);
            return numbers;
        }
    }

    private final Map<Long, List<Address>> addressesByUser = new HashMap<>();
    private final List<Exchange> exchanges = new ArrayList<>();
    private final List<Round> rounds = new ArrayList<>();
    private int nextAddressId = 1;

    private Goods goods(int id) {
        for (Goods goods : data.goods) if (goods.id == id) return goods;
        return null;
    }

    private List<Map<String, Object>> goodsGroups() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (GoodsGroup group : data.goods_groups) list.add(map("id", group.id, "title", group.title));
        return list;
    }

    private List<Map<String, Object>> goodsOfGroup(int groupId) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Goods goods : data.goods) {
            if (goods.group_id != groupId) continue;
            list.add(map("id", goods.id, "group_id", goods.group_id, "title", goods.title, "tages", goods.tages + " 库存" + goods.stock,
                    "coin", goods.coin, "price", goods.price, "image_url", picture(goods.color)));
        }
        return list;
    }

    private static String userName(long userId) {
        return "书友" + userId;
    }

    private List<Map<String, Object>> exchangeNotices() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = exchanges.size() - 1; i >= 0 && list.size() < 10; i--) {
            list.add(map("title", userName(exchanges.get(i).userId) + "兑换了" + exchanges.get(i).goods.title));
        }
        return list;
    }

    /** id (goods), address_id for goods sent by post (any group but 1); the price is taken from the user's coins. */
    private Map<String, Object> exchangeGoods(Request request) {
        User user = request.user;
        Goods goods = goods(request.getInt("id", 0));
        if (user.phone == null) return failure(10005, "请先登录");
        if (goods == null) return failure(404, "商品不存在");
        if (goods.stock <= 0) return failure(20002, "商品已兑完");
        if (user.coins < goods.coin) return failure(20001, "酷币不足");
        Address address = null;
        if (goods.group_id != 1) {
            for (Address each : addresses(user)) if (each.id == request.getInt("address_id", -1)) address = each;
            if (address == null || address.mobile == null || address.mobile.isEmpty()) return failure(20003, "请添加收货地址");
        }
        user.coins -= goods.coin;
        goods.stock--;
        Exchange exchange = new Exchange();
        exchange.id = exchanges.size() + 1;
        exchange.userId = user.id;
        exchange.goods = goods;
        exchange.address = address;
        exchanges.add(exchange);
        return result(map("k_coin", user.coins));
    }

    /** Goods of group 1 arrive at once; the others are sent by post at once (the stand-in has no warehouse). */
    private List<Map<String, Object>> exchangeList(User user) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = exchanges.size() - 1; i >= 0; i--) {
            Exchange exchange = exchanges.get(i);
            if (exchange.userId != user.id) continue;
            boolean posted = exchange.address != null;
            list.add(map("goods_name", exchange.goods.title, "goods_image", picture(exchange.goods.color), "coin", exchange.goods.coin,
                    "status", 2, "status_name", posted ? "已发货" : "已到账", "express_name", posted ? "顺丰速运" : "",
                    "express_number", posted ? "SF" + (1000000000L + exchange.id) : ""));
        }
        return list;
    }

    private List<Address> addresses(User user) {
        return addressesByUser.computeIfAbsent(user.id, id -> new ArrayList<>());
    }

    /** name, mobile, content, is_default (and id when editing); the first address is the default. */
    private Map<String, Object> saveAddress(Request request, boolean edit) {
        List<Address> list = addresses(request.user);
        Address address = null;
        if (edit) {
            for (Address each : list) if (each.id == request.getInt("id", 0)) address = each;
            if (address == null) return failure(404, "地址不存在");
        }
        String name = request.get("name", ""), mobile = request.get("mobile", ""), content = request.get("content", "");
        if (name.isEmpty() || content.isEmpty()) return failure(20004, "请填写完整的收货信息");
        if (!mobile.matches("1\\d{10}")) return failure(10002, "手机号格式不正确");
        if (address == null) {
            address = new Address();
            address.id = nextAddressId++;
            list.add(address);
        }
        address.name = name;
        address.mobile = mobile;
        address.content = content;
        if (request.getInt("is_default", 0) == 1 || list.size() == 1) {
            for (Address each : list) each.is_default = 0;
            address.is_default = 1;
        }
        return result(null);
    }

    /** id: one address id, or a list of them. */
    private Map<String, Object> deleteAddress(Request request) {
        List<Address> list = addresses(request.user);
        String ids = "," + request.get("id", "").replaceAll("[\\[\\]\\s\"]", "") + ",";   // the app sends a list: "[3]"
        boolean removed = list.removeIf(address -> ids.contains("," + address.id + ","));
        if (!removed) return failure(404, "地址不存在");
        boolean hasDefault = false;
        for (Address address : list) hasDefault |= address.is_default == 1;
        if (!hasDefault && !list.isEmpty()) list.get(0).is_default = 1;
        return result(null);
    }

    private Round round(int id) {
        openRounds();
        for (Round round : rounds) if (round.id == id) return round;
        return null;
    }

    private int currentPeriod() {
        int period = 1;
        for (Round round : rounds) period = Math.max(period, round.period);
        return period;
    }

    private List<Map<String, Object>> runningRounds(User user) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Round round : openRounds()) list.add(roundJson(round, user.id));
        return list;
    }

    /** Each snatch good has one running round; a good whose round was drawn gets the next period. */
    private List<Round> openRounds() {
        List<Round> open = new ArrayList<>();
        for (SnatchGoods goods : data.snatch_goods) {
            Round running = null;
            int period = 0;
            for (Round round : rounds) {
                if (round.goods != goods) continue;
                period = Math.max(period, round.period);
                if (round.lucky < 0) running = round;
            }
            if (running == null) {
                running = new Round();
                running.id = rounds.size() + 1;
                running.period = period + 1;
                running.goods = goods;
                rounds.add(running);
            }
            open.add(running);
        }
        return open;
    }

    private Map<String, Object> roundJson(Round round, long userId) {
        SnatchGoods goods = round.goods;
        int mine = round.numbersOf(userId).size();
        Map<String, Object> json = map("id", round.id, "periods_id", round.period, "periods_name", "第" + round.period + "期",
                "title", goods.title, "image_url", picture(goods.color), "remark", goods.remark, "coin", goods.coin,
                "total_number", goods.total_number, "fulfil_number", round.owners.size(),
                "remiander", goods.total_number - round.owners.size(), "limit_number", goods.limit_number,
                "total_coin", goods.coin * goods.total_number, "user_partake", mine,
                "status", round.lucky < 0 ? 1 : 3, "open_time", round.openTime);
        if (round.lucky >= 0) {
            json.put("lucky_number", round.lucky);
            json.put("user_id", round.winner);
            json.put("user_name", userName(round.winner));
            json.put("avatar", "");
            json.put("user_partake", round.numbersOf(round.winner).size());
            json.put("lottery_number", "" + round.lucky);
        }
        return json;
    }

    /** id, number: takes that many shares of a running round for share price × number coins; a full round is drawn at once. */
    private Map<String, Object> joinRound(Request request) {
        User user = request.user;
        Round round = round(request.getInt("id", 0));
        int number = request.getInt("number", 0);
        if (user.phone == null) return failure(10005, "请先登录");
        if (round == null) return failure(404, "夺宝不存在");
        int remaining = round.goods.total_number - round.owners.size();
        if (round.lucky >= 0 || remaining == 0) return failure(90021, "本期已售罄");
        if (number < 1 || number > remaining) return failure(90022, "剩余" + remaining + "份，参与份数不正确");
        int limit = round.goods.limit_number;
        if (limit > 0 && round.numbersOf(user.id).size() + number > limit) return failure(90023, "每人限购" + limit + "份");
        if (user.coins < round.goods.coin * number) return failure(90024, "酷币不足");
        user.coins -= round.goods.coin * number;
        for (int i = 0; i < number; i++) round.owners.add(user.id);
        if (round.owners.size() == round.goods.total_number) {
            int share = random.nextInt(round.owners.size());
            round.lucky = 10000001 + share;
            round.winner = round.owners.get(share);
            round.openTime = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
        }
        return result(roundJson(round, user.id));
    }

    private List<Map<String, Object>> finishedRounds(User user) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = rounds.size() - 1; i >= 0; i--) if (rounds.get(i).lucky >= 0) list.add(roundJson(rounds.get(i), user.id));
        return list;
    }

    private List<String> snatchNotices() {
        List<String> list = new ArrayList<>();
        for (int i = rounds.size() - 1; i >= 0; i--) {
            Round round = rounds.get(i);
            if (round.lucky >= 0) list.add(userName(round.winner) + "用户赢得" + round.goods.title);
        }
        return list;
    }

    /** u_tatus: 1 running, 2 not won, 3 won. */
    private Map<String, Object> recordJson(Round round, long userId) {
        int status = round.lucky < 0 ? 1 : round.winner == userId ? 3 : 2;
        Map<String, Object> json = roundJson(round, userId);
        json.put("u_tatus", status);
        json.put("u_status_name", status == 1 ? "进行中" : status == 3 ? "已中奖" : "未中奖");
        json.put("user_lucky_list", round.numbersOf(userId));
        json.put("lucky_number", Math.max(round.lucky, 0));
        return json;
    }

    private Map<String, Object> partakeList(Request request) {
        List<Map<String, Object>> all = new ArrayList<>();
        for (int i = rounds.size() - 1; i >= 0; i--) {
            if (rounds.get(i).owners.contains(request.user.id)) all.add(recordJson(rounds.get(i), request.user.id));
        }
        return result(map("total_page", Math.max(1, (all.size() + 9) / 10), "list", page(all, request.getInt("page_index", 1), 10)));
    }

    private Map<String, Object> pastList(Request request) {
        List<Map<String, Object>> all = new ArrayList<>();
        for (int i = rounds.size() - 1; i >= 0; i--) {
            if (rounds.get(i).lucky >= 0) all.add(recordJson(rounds.get(i), rounds.get(i).winner));
        }
        return result(map("total_page", Math.max(1, (all.size() + 9) / 10), "list", page(all, request.getInt("page_index", 1), 10)));
    }

    // ---- reader ----

    /** Font files: the hosts FontManager names reach this server through the JVM's HTTP proxy setting; every path gets this font. */
    private static final String[] FONT_FILES = {"src/main/assets/ticket.ttf", "/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf"};
    private final List<Map<String, Object>> reports = new ArrayList<>();

    /** /search/recommend tid=sub-category: rid=1 the books of the same category, rid=0 the others; most read first. */
    private Map<String, Object> recommend(Request request) {
        int subCategory = request.getInt("tid", 0);
        boolean similar = request.getInt("rid", 0) == 1;
        Category category = null;
        for (Book book : data.books) if (book.cate_id == subCategory) category = categoryOf(book);
        List<Book> books = new ArrayList<>();
        for (Book book : booksByReadNumber(data.books)) if ((categoryOf(book) == category) == similar) books.add(book);
        return result(booksJson(books, request.user));
    }

    /** Chapter-error reports and source-error logs, kept in the order they came. */
    private Map<String, Object> addReport(User user, Map<String, Object> report) {
        report.put("user_id", user.id);
        reports.add(report);
        return map("id", reports.size());
    }

    private static byte[] font() throws IOException {
        for (String file : FONT_FILES) if (Files.exists(Paths.get(file))) return Files.readAllBytes(Paths.get(file));
        throw new IOException("no font file on this machine");
    }

    /** The reports received (chapter errors, feedback, source logs), for tests. */
    public synchronized List<Map<String, Object>> reports() {
        return new ArrayList<>(reports);
    }

    // ---- paid chapters, buying, cache ----

    /** Per user id: the paid chapters bought (book_id * 1000 + index) and the purchase records, newest first. */
    private final Map<Long, Set<Integer>> bought = new HashMap<>();
    private final Map<Long, List<Map<String, Object>>> trades = new HashMap<>();

    /** isvip as the app reads it: 0 free, 1 paid and not bought by this user, 2 paid and bought. */
    private int isvipOf(User user, Book book, int index) {
        if (book.vip_from <= 0 || index < book.vip_from) return 0;
        return bought.getOrDefault(user.id, Collections.emptySet()).contains(book.book_id * 1000 + index) ? 2 : 1;
    }

    private List<Map<String, Object>> catalog(Book book, User user) {
        List<Map<String, Object>> list = catalog(book);
        for (Map<String, Object> chapter : list) {
            int isvip = isvipOf(user, book, (Integer) chapter.get("index"));
            chapter.put("isvip", isvip);
            chapter.put("paymoney", isvip == 0 ? 0 : book.paymoney);
        }
        return list;
    }

    /**
     * Buys the user's not yet bought paid chapters among indexes from..to, paid with book tickets first, then book
     * coins, as one purchase record. False, and nothing taken, when the balance does not cover them.
     */
    private boolean buy(User user, Book book, int from, int to) {
        List<Integer> wanted = new ArrayList<>();
        for (int index = Math.max(1, from); index <= Math.min(to, book.chapters.size()); index++) {
            if (isvipOf(user, book, index) == 1) wanted.add(book.book_id * 1000 + index);
        }
        int cost = wanted.size() * book.paymoney;
        if (cost > user.bookCoins + user.tickets) return false;
        if (wanted.isEmpty()) return true;
        int tickets = Math.min(user.tickets, cost);
        user.tickets -= tickets;
        user.bookCoins -= cost - tickets;
        bought.computeIfAbsent(user.id, id -> new TreeSet<>()).addAll(wanted);
        trades.computeIfAbsent(user.id, id -> new ArrayList<>()).add(0, map("book_id", book.book_id,
                "cover", picture(book.color), "book_name", book.book_name, "book_ticket", "" + tickets,
                "trade_coin", "" + (cost - tickets),
                "create_at", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))));
        return true;
    }

    /**
     * `length` buys that many chapters from `index` (212 when the balance is short; none to buy in a free book) and
     * answers their download link. A chapter of a book with paid chapters is bought first when `buy_this_chapter`
     * asks and the balance covers it; a paid chapter not bought answers only its name, isvip 1 and the wallet.
     */
    private Map<String, Object> paidContent(Request request) {
        Book book = book(request.getInt("book_id", 0));
        if (book == null) return chapterContent(request);
        int index = request.getInt("index", 1);
        User user = request.user;
        if (request.params.containsKey("length")) {
            int to = Math.min(book.chapters.size(), index + request.getInt("length", 0) - 1);
            if (!buy(user, book, index, to)) return failure(212, "余额不足");
            return base(map("download", baseUrl() + "search/chapters/cache?sid=" + book.source_id + "&nid=" + book.book_id
                    + "&start_id=" + (book.book_id * 1000 + index) + "&end_id=" + (book.book_id * 1000 + to)));
        }
        if (book.vip_from <= 0 || index < 1 || index > book.chapters.size()) return chapterContent(request);
        if (isvipOf(user, book, index) == 1 && request.getInt("buy_this_chapter", 0) > 0) buy(user, book, index, index);
        int isvip = isvipOf(user, book, index);
        if (isvip != 1) {
            Map<String, Object> answer = chapterContent(request);
            @SuppressWarnings("unchecked") Map<String, Object> rows = (Map<String, Object>) answer.get("rows");
            rows.put("isvip", isvip);
            return answer;
        }
        Map<String, Object> wallet = map("booktickets", user.tickets, "bookcoins", user.bookCoins, "paycount", 0);
        return base(map("content", book.chapters.get(index - 1).name, "isvip", 1, "info", wallet));
    }

    /** The chapter cache list: sid, nid, start_id..end_id (catalog _ids); buys the paid ones not yet bought first. */
    private Map<String, Object> cacheList(Request request) {
        Book book = book(request.getInt("nid", 0));
        if (book == null) return failure(404, "书籍不存在");
        int from = request.getInt("start_id", 0) - book.book_id * 1000;
        int to = request.getInt("end_id", 0) - book.book_id * 1000;
        if (from < 1 || to > book.chapters.size() || from > to) return failure(404, "章节不存在");
        if (!buy(request.user, book, from, to)) return failure(212, "余额不足");
        List<Map<String, Object>> list = new ArrayList<>();
        for (int index = from; index <= to; index++) {
            list.add(map("_id", book.book_id * 1000 + index, "chapters", book.chapters.get(index - 1).text));
        }
        return result(list);
    }

    // ---- book intro and detail, comments, topics, share ----

    /** A seeded comment in books.json: on a book (book_id) or a topic (topic_id); likes is a count. */
    static class CommentSeed {
        int book_id, topic_id, star, likes;
        long time;
        String nickname, content;
    }

    /** A comment on a book or a topic; its likes are the seeded count plus the users who liked it. */
    static class Comment {
        int id, star, seededLikes;
        long userId, time;
        String nickname, content;
        final Set<Long> likedBy = new TreeSet<>();
        final List<Map<String, Object>> replies = new ArrayList<>();

        int likes() {
            return seededLikes + likedBy.size();
        }
    }

    private static final int SHARE_COINS = 20;
    private final Map<Integer, List<Comment>> bookComments = new HashMap<>();
    private final Map<Integer, List<Comment>> topicComments = new HashMap<>();
    private final Map<Integer, Set<Long>> topicPraises = new HashMap<>();
    private final Map<Long, String> shareCoinDays = new HashMap<>();
    private int nextCommentId = 1;

    private void seedComments() {
        if (data.comments == null) return;
        for (CommentSeed seed : data.comments) {
            Comment comment = newComment(seed.book_id > 0 ? bookComments : topicComments,
                    seed.book_id > 0 ? seed.book_id : seed.topic_id, 0, seed.nickname, seed.content, seed.star);
            comment.time = seed.time;
            comment.seededLikes = seed.likes;
        }
    }

    private Comment newComment(Map<Integer, List<Comment>> store, int ownerId, long userId, String nickname, String content, int star) {
        Comment comment = new Comment();
        comment.id = nextCommentId++;
        comment.userId = userId;
        comment.nickname = nickname;
        comment.content = content;
        comment.star = star;
        comment.time = System.currentTimeMillis() / 1000;
        store.computeIfAbsent(ownerId, k -> new ArrayList<>()).add(0, comment);
        return comment;
    }

    private Comment commentById(int id) {
        for (Map<Integer, List<Comment>> store : java.util.Arrays.asList(bookComments, topicComments))
            for (List<Comment> list : store.values()) for (Comment c : list) if (c.id == id) return c;
        return null;
    }

    private Topic topicById(int id) {
        for (Topic topic : data.topics) if (topic.id == id) return topic;
        return null;
    }

    private static String nicknameOf(User user) {
        return "书友" + user.id;
    }

    /** The app server's comment shape (BookDetailActivity, MoreCommentActivity): newest first. */
    private List<Map<String, Object>> appComments(List<Comment> comments, User user) {
        List<Map<String, Object>> list = new ArrayList<>();
        DateTimeFormatter format = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
        for (Comment c : comments) {
            String time = LocalDateTime.ofEpochSecond(c.time, 0, ZoneId.systemDefault().getRules().getOffset(java.time.Instant.ofEpochSecond(c.time))).format(format);
            list.add(map("id", c.id, "user_id", c.userId, "nickname", c.nickname, "avatar", "", "content", c.content,
                    "create_at", time, "agree_num", c.likes(), "is_agree", c.likedBy.contains(user.id) ? 1 : 0,
                    "star", c.star, "sub", c.replies));
        }
        return list;
    }

    /** The three most liked comments that have likes. */
    private List<Comment> hotComments(int bookId) {
        List<Comment> hot = new ArrayList<>();
        for (Comment c : bookComments.getOrDefault(bookId, new ArrayList<>())) if (c.likes() > 0) hot.add(c);
        hot.sort((a, b) -> b.likes() - a.likes());
        return hot.subList(0, Math.min(3, hot.size()));
    }

    /** book_id; cid: the last comment id seen (0: from the newest); 10 a page. */
    private Map<String, Object> newComments(Request request) {
        int lastCid = request.getInt("cid", 0);
        List<Comment> page = new ArrayList<>();
        for (Comment c : bookComments.getOrDefault(request.getInt("book_id", 0), new ArrayList<>())) {
            if ((lastCid <= 0 || c.id < lastCid) && page.size() < 10) page.add(c);
        }
        return base(appComments(page, request.user));
    }

    /** book_id, content, star (1-5) posts a comment; with cid (and uid) it replies to comment cid. */
    private Map<String, Object> postComment(Request request) {
        int bookId = request.getInt("book_id", 0);
        String content = request.get("content", "").trim();
        if (book(bookId) == null) return failure(404, "书籍不存在");
        if (content.isEmpty()) return failure(201, "评论不能为空");
        int cid = request.getInt("cid", 0);
        if (cid > 0) {
            Comment comment = commentById(cid);
            if (comment == null) return failure(404, "评论不存在");
            comment.replies.add(map("nickname", nicknameOf(request.user), "be_nickname", comment.nickname,
                    "content", content, "user_id", request.user.id));
            return base(appComments(Collections.singletonList(comment), request.user));
        }
        int star = request.getInt("star", 0);
        if (star < 1 || star > 5) return failure(201, "请评分");
        Comment comment = newComment(bookComments, bookId, request.user.id, nicknameOf(request.user), content, star);
        return base(appComments(Collections.singletonList(comment), request.user));
    }

    /** book_id, cid: one like per user and comment. */
    private Map<String, Object> agreeComment(Request request) {
        Comment comment = commentById(request.getInt("cid", 0));
        if (comment == null) return failure(404, "评论不存在");
        if (!comment.likedBy.add(request.user.id)) return failure(201, "已经点过赞了");
        return base(map("agree_num", comment.likes()));
    }

    /** The original pages' comment shape: page_index from 1, 10 a page. */
    private Map<String, Object> commentPage(Map<Integer, List<Comment>> store, int ownerId, Request request) {
        List<Comment> all = store.getOrDefault(ownerId, new ArrayList<>());
        List<Map<String, Object>> list = new ArrayList<>();
        for (Comment c : page(all, request.getInt("page_index", 1), 10)) {
            list.add(map("id", c.id, "avatar", "", "nickname", c.nickname, "content", c.content, "create_time", c.time,
                    "praised_num", c.likes(), "is_praised", c.likedBy.contains(request.user.id) ? 1 : 0));
        }
        return result(map("list", list, "total_page", (all.size() + 9) / 10, "total_number", all.size()));
    }

    private Map<String, Object> addComment(Map<Integer, List<Comment>> store, int ownerId, Request request) {
        String content = request.get("content", "").trim();
        if (store == bookComments ? book(ownerId) == null : topicById(ownerId) == null) return failure(404, "内容不存在");
        if (content.isEmpty()) return failure(201, "评论不能为空");
        Comment comment = newComment(store, ownerId, request.user.id, nicknameOf(request.user), content, 0);
        return result(map("id", comment.id));
    }

    /** comment_id (a book's or a topic's comment) or topic_id; type "up" likes, "neutral" takes the like back. */
    private Map<String, Object> praise(Request request) {
        boolean up = request.get("type", "up").equals("up");
        Set<Long> likedBy;
        Comment comment = null;
        int topicId = request.getInt("topic_id", 0);
        if (request.params.containsKey("comment_id")) {
            comment = commentById(request.getInt("comment_id", 0));
            if (comment == null) return failure(404, "评论不存在");
            likedBy = comment.likedBy;
        } else {
            if (topicById(topicId) == null) return failure(404, "专题不存在");
            likedBy = topicPraises.computeIfAbsent(topicId, k -> new TreeSet<>());
        }
        if (up) likedBy.add(request.user.id);
        else likedBy.remove(request.user.id);
        int count = comment != null ? comment.likes() : likedBy.size();
        return result(map("praised_num", count, "is_praised", up ? 1 : 0));
    }

    /** The topic page: the list fields plus counts, the caller's praise and the picture's size. */
    private Map<String, Object> topicInfo(Topic topic, User user) {
        Map<String, Object> json = topicJson(topic);
        Set<Long> praises = topicPraises.getOrDefault(topic.id, new TreeSet<>());
        json.put("comments_num", topicComments.getOrDefault(topic.id, new ArrayList<>()).size());
        json.put("praised_num", praises.size());
        json.put("is_praised", praises.contains(user.id) ? 1 : 0);
        json.put("content_img_width", 120);
        json.put("content_img_height", 160);
        return json;
    }

    /** book_id: the topics that link the book, newest first. */
    private Map<String, Object> topicsOfBook(Request request) {
        List<Topic> topics = new ArrayList<>();
        for (Topic topic : data.topics) if (topic.book_id == request.getInt("book_id", 0)) topics.add(topic);
        topics.sort((a, b) -> Long.compare(b.publish_time, a.publish_time));
        List<Map<String, Object>> list = new ArrayList<>();
        for (Topic topic : topics) list.add(topicInfo(topic, request.user));
        return result(map("list", list, "total_page", 1));
    }

    /** nids "[1,2]": the books' latest chapters (the app asks after opening a book's intro). */
    private Map<String, Object> updateChapter(Request request) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (String part : request.get("nids", "").replaceAll("[\\[\\]\\s\"]", "").split(",")) {
            Book book = part.matches("\\d+") ? book(Integer.parseInt(part)) : null;
            if (book != null) list.add(map("book_id", book.book_id, "last_index", book.chapters.size(),
                    "newest_chapter", book.chapters.get(book.chapters.size() - 1).name));
        }
        return result(list);
    }

    /** A share's coins, once a day. */
    private Map<String, Object> shareCoin(Request request) {
        String today = LocalDate.now().toString();
        if (today.equals(shareCoinDays.put(request.user.id, today))) return failure(90011, "今日已领取");
        request.user.coins += SHARE_COINS;
        return result(map("coin", SHARE_COINS));
    }

    // ---- search, categories and ranks ----

    /** A rank list of one channel (gender 1 男生, 2 女生): its books, only those of `status` (-1 all), ordered by `order`. */
    static class Rank {
        int id, gender, status;
        String name, info, order;
    }

    private static final int PAGE = 10;
    /** How often each keyword found books: the hot words are the most searched ones. */
    private final Map<String, Integer> searches = new HashMap<>();

    private List<String> hotWordsBySearches() {
        List<String> words = new ArrayList<>(data.hot_words);
        for (String word : searches.keySet()) if (!words.contains(word)) words.add(word);
        words.sort((a, b) -> searches.getOrDefault(b, 0) - searches.getOrDefault(a, 0));
        return words.subList(0, Math.min(10, words.size()));
    }

    /** kw: book names that start with it, then those that contain it. */
    private Map<String, Object> suggest(Request request) {
        String keyword = request.get("kw", "").trim();
        List<Map<String, Object>> starting = new ArrayList<>();
        List<Map<String, Object>> containing = new ArrayList<>();
        for (Book book : booksByReadNumber(data.books)) {
            if (keyword.isEmpty() || !book.book_name.contains(keyword)) continue;
            (book.book_name.startsWith(keyword) ? starting : containing).add(map("name", book.book_name));
        }
        starting.addAll(containing);
        return result(starting);
    }

    /** kw over name and author, pn from 1; each book carries its newest three chapters, newest first. */
    private Map<String, Object> search(Request request) {
        String keyword = request.get("kw", "").trim();
        if (keyword.isEmpty()) return failure(10001, "请输入搜索内容");
        List<Book> found = new ArrayList<>();
        for (Book book : booksByReadNumber(data.books)) {
            if (book.book_name.contains(keyword) || book.author.contains(keyword)) found.add(book);
        }
        int page = request.getInt("pn", 1);
        if (page == 1 && !found.isEmpty()) searches.merge(keyword, 1, Integer::sum);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Book book : page(found, page, PAGE)) {
            Map<String, Object> json = bookJson(book, request.user);
            List<Map<String, Object>> newest = catalog(book);
            Collections.reverse(newest);
            json.put("new_chapter", newest.subList(0, Math.min(3, newest.size())));
            list.add(json);
        }
        return result(list);
    }

    /** The channel's sub-categories (type_0) and rank lists (type_1). */
    private Map<String, Object> novelTypes(int gender) {
        List<Map<String, Object>> categories = new ArrayList<>();
        for (Category category : data.categories) {
            if (category.gender != gender) continue;
            for (SubCategory sub : category.child) {
                categories.add(map("type_id", sub.cate_id, "type_name", sub.cate_name, "type_info", category.name,
                        "type_corver_url", picture(category.color)));
            }
        }
        List<Map<String, Object>> ranks = new ArrayList<>();
        for (Rank rank : data.ranks) {
            if (rank.gender == gender) ranks.add(map("type_id", rank.id, "type_name", rank.name, "type_info", rank.info,
                    "type_corver_url", picture(gender == 1 ? "3A6EA5" : "D94F8C")));
        }
        return map("type_0", categories, "type_1", ranks);
    }

    /** The books of a sub-category or category id (by readers), or of a rank id. */
    private List<Book> typeBooks(int typeId) {
        List<Book> books = new ArrayList<>();
        for (Rank rank : data.ranks) {
            if (rank.id != typeId) continue;
            for (Book book : booksByReadNumber(data.books)) {
                if (categoryOf(book).gender == rank.gender && (rank.status < 0 || book.status == rank.status)) books.add(book);
            }
            if ("updated_at".equals(rank.order)) books.sort((a, b) -> b.updated_at.compareTo(a.updated_at));
            if ("created_at".equals(rank.order)) books.sort((a, b) -> b.created_at.compareTo(a.created_at));
            return books;
        }
        for (Book book : booksByReadNumber(data.books)) {
            if (book.cate_id == typeId || categoryOf(book).id == typeId) books.add(book);
        }
        return books;
    }

    /** A zone of the book city: a channel's books (gender 0 both) of one status (-1 all), with its header. */
    static class Zone {
        int type, gender, status;
        String name, content, author, color;
    }

    /** Both channels' sub-categories (is_rank 0) or rank lists (1), as one list. */
    private List<Map<String, Object>> searchTypes(int isRank) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (int gender = 1; gender <= 2; gender++) {
            @SuppressWarnings("unchecked")
            List<Map<String, Object>> types = (List<Map<String, Object>>) novelTypes(gender).get(isRank == 1 ? "type_1" : "type_0");
            list.addAll(types);
        }
        return list;
    }

    /** The rank lists by kind (rank id minus its channel's hundreds): the 男生 channel's names. */
    private List<Map<String, Object>> rankKinds() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Rank rank : data.ranks) if (rank.gender == 1) list.add(map("name", rank.name, "type", rank.id % 100));
        return list;
    }

    private List<Book> channelBooks(int gender, int status) {
        List<Book> books = new ArrayList<>();
        for (Book book : booksByReadNumber(data.books)) {
            if ((gender == 0 || categoryOf(book).gender == gender) && (status < 0 || book.status == status)) books.add(book);
        }
        return books;
    }

    /** A book-city channel page (0 精选 = both channels): slides, blocks of its books, the seconds left of today's free-limit. */
    private Map<String, Object> channel(int gender, User user) {
        List<Book> books = channelBooks(gender, -1);
        List<Book> newest = new ArrayList<>(books);
        newest.sort((a, b) -> b.created_at.compareTo(a.created_at));
        List<Map<String, Object>> slides = new ArrayList<>();
        for (Banner banner : data.banners) {
            Book book = book(banner.book_id);
            if (banner.type == 0 && books.contains(book)) slides.add(map("image", picture(book.color), "url", baseUrl() + "app/detail?book_id=" + book.book_id));
        }
        int secondsLeft = 86400 - LocalDateTime.now().toLocalTime().toSecondOfDay();
        return map("slide", slides, "recommend", booksJson(books, user), "new", booksJson(newest, user),
                "end", booksJson(channelBooks(gender, 1), user), "fine", booksJson(books, user), "hot", booksJson(books, user),
                "alllook", booksJson(books, user), "readnews", booksJson(newest, user), "combine", new ArrayList<>(),
                "free", map("sec", secondsLeft, "bookList", new ArrayList<>()));
    }

    /** The paged books of a channel (type = its gender) or of a zone (type 109-114), with the zones' headers. */
    private Map<String, Object> zonePage(Request request, int gender) {
        int type = request.getInt("type", gender);
        int status = -1;
        Map<String, Object> headers = new LinkedHashMap<>();
        for (Zone zone : data.zones) {
            headers.put("" + zone.type, map("content", zone.content, "head_image", picture(zone.color), "author", zone.author));
            if (zone.type == type) {
                gender = zone.gender;
                status = zone.status;
            }
        }
        List<Book> books = channelBooks(gender, status);
        List<Map<String, Object>> rows = booksJson(page(books, request.getInt("page", 1), request.getInt("length", PAGE)), request.user);
        return map("code", 200, "msg", "ok", "message", "ok", "rows", rows, "menudesc", headers);
    }

    // ---- account ----

    static class FeedbackService {
        String reply, color;
    }

    /** What a user set on the profile screens, their feedback (answered at once by the service) and its unread flag. */
    static class Profile {
        String nickname, slogan = "", birthday = "", avatar = "";
        int sex = 1, replyFlag;
        final List<Map<String, Object>> feedback = new ArrayList<>();
    }

    private final Map<User, Profile> profiles = new HashMap<>();
    private final Map<String, byte[]> avatarFiles = new HashMap<>();

    private Profile profile(User user) {
        return profiles.computeIfAbsent(user, u -> new Profile());
    }

    /** One or more of nickname (1-20 chars), slogan (up to 50), sex (0/1), birthday (yyyy-MM-dd, not in the future). */
    private Map<String, Object> updateUser(Request request) {
        Profile profile = profile(request.user);
        Map<String, String> p = request.params;
        if (p.containsKey("nickname") && (p.get("nickname").trim().isEmpty() || p.get("nickname").length() > 20)) return failure(10001, "昵称需为1-20个字");
        if (p.containsKey("slogan") && p.get("slogan").length() > 50) return failure(10001, "签名不能超过50个字");
        if (p.containsKey("sex") && !p.get("sex").matches("[01]")) return failure(10001, "性别不正确");
        if (p.containsKey("birthday")) {
            try {
                if (LocalDate.parse(p.get("birthday")).isAfter(LocalDate.now())) return failure(10001, "生日不正确");
            } catch (RuntimeException e) {
                return failure(10001, "生日不正确");
            }
        }
        if (p.containsKey("nickname")) profile.nickname = p.get("nickname").trim();
        if (p.containsKey("slogan")) profile.slogan = p.get("slogan");
        if (p.containsKey("sex")) profile.sex = Integer.parseInt(p.get("sex"));
        if (p.containsKey("birthday")) profile.birthday = p.get("birthday");
        if (p.containsKey("avatar")) profile.avatar = p.get("avatar");
        return result(userInfo(request.user));
    }

    /** multipart/form-data with the picture in the part named "file"; it is served at the avatar URL it answers. */
    private Map<String, Object> uploadAvatar(Request request) {
        String type = request.contentType == null ? "" : request.contentType;
        int at = type.indexOf("boundary=");
        if (!type.startsWith("multipart/") || at < 0) return failure(10001, "请上传图片");
        String boundary = "--" + type.substring(at + 9).replace("\"", "");
        String text = new String(request.body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0 || !part.substring(0, headerEnd).contains("name=\"file\"")) continue;
            String content = part.substring(headerEnd + 4, part.length() - (part.endsWith("\r\n") ? 2 : 0));
            if (content.isEmpty()) break;
            String path = "/avatar/" + request.user.id + "_" + (avatarFiles.size() + 1) + ".jpg";
            avatarFiles.put(path, content.getBytes(StandardCharsets.ISO_8859_1));
            profile(request.user).avatar = baseUrl() + path.substring(1);
            Map<String, Object> info = userInfo(request.user);
            info.put("filepath", profile(request.user).avatar);
            return result(info);
        }
        return failure(10001, "请上传图片");
    }

    /** Base answers: 200 bound, 201 bad number, 203 wrong code, 215 the number has another account. */
    private Map<String, Object> bindPhone(Request request) {
        String mobile = request.get("account", "");
        if (!mobile.matches("1\\d{10}")) return failure(201, "手机号格式错误");
        String code = verifyCodes.get(mobile);
        if (code == null || !code.equals(request.get("verify_code", ""))) return failure(203, "验证码错误");
        User owner = usersByPhone.get(mobile);
        if (owner != null && owner != request.user) return failure(215, "手机号已存在");
        verifyCodes.remove(mobile);
        if (request.user.phone != null) usersByPhone.remove(request.user.phone);
        request.user.phone = mobile;
        usersByPhone.put(mobile, request.user);
        return base(userInfo(request.user));
    }

    private Map<String, Object> insertFeedback(Request request) {
        String content = request.get("content", "").trim();
        if (content.isEmpty()) return failure(10001, "反馈内容不能为空");
        Profile profile = profile(request.user);
        long now = System.currentTimeMillis() / 1000;
        profile.feedback.add(0, map("content", content, "contact", request.get("contact", ""), "create_at", "" + now,
                "novels_id", request.getInt("novels_id", 0), "chapters_id", request.getInt("chapters_id", 0),
                "reply", data.feedback_service.reply, "reply_at", "" + now));
        profile.replyFlag = 1;
        return result(null);
    }

    /** Newest first, 10 a page; reading it marks the replies read. */
    private Map<String, Object> feedbackList(Request request) {
        Profile profile = profile(request.user);
        profile.replyFlag = 0;
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> item : page(profile.feedback, request.getInt("page_index", 1), 10)) {
            Map<String, Object> json = new LinkedHashMap<>(item);
            json.put("user_avatar", profile.avatar);
            json.put("service_avatar", picture(data.feedback_service.color));
            list.add(json);
        }
        return result(map("list", list, "total_page", (profile.feedback.size() + 9) / 10));
    }

    // ---- shelf and history ----

    /** Each user's read log (book id → the app's History row), as the app syncs it. */
    private final Map<Long, Map<Integer, JsonObject>> readLogs = new HashMap<>();

    /** JSON body {post:[History], delete:[History], page, alldel}: 1 in alldel clears first; answers the log, newest first. */
    private Map<String, Object> readLog(Request request) {
        JsonObject body = JsonParser.parseString(request.get("body", "{}")).getAsJsonObject();
        Map<Integer, JsonObject> log = readLogs.computeIfAbsent(request.user.id, id -> new HashMap<>());
        if (body.has("alldel") && !body.get("alldel").isJsonNull() && body.get("alldel").getAsInt() == 1) log.clear();
        for (String part : new String[] {"delete", "post"}) {
            if (!body.has(part) || !body.get(part).isJsonArray()) continue;
            for (JsonElement element : body.getAsJsonArray(part)) {
                JsonObject history = element.getAsJsonObject();
                log.remove(history.get("book_id").getAsInt());
                if (part.equals("post")) log.put(history.get("book_id").getAsInt(), history);
            }
        }
        List<JsonObject> rows = new ArrayList<>(log.values());
        rows.sort((a, b) -> Long.compare(b.get("read_time").getAsLong(), a.get("read_time").getAsLong()));
        List<Object> list = new ArrayList<>();
        for (JsonObject row : page(rows, body.has("page") && !body.get("page").isJsonNull() ? body.get("page").getAsInt() : 1, 100)) list.add(gson.fromJson(row, Map.class));
        return result(list);
    }

    // ---- coins and tickets ----
    // Ku coins (User.coins) come from sign-ins, login and reading rewards and gifts; book coins (User.bookCoins)
    // from a new phone account's grant (new_account_book_coins) and paid recharge orders; book tickets (User.tickets)
    // from sign-ins, boxes, tasks and recharges.
    // Each user's records live in an Account; every answer is computed from them.

    static class Tier {
        int rmb, coins, give;
    }

    static class Task {
        int type, daily, tickets;
    }

    static class Account {
        final List<Map<String, Object>> bankroll = new ArrayList<>();
        final List<Map<String, Object>> profits = new ArrayList<>();
        final List<Map<String, Object>> payRecords = new ArrayList<>();
        final List<Map<String, Object>> ticketRecords = new ArrayList<>();
        final List<Map<String, Object>> tickets = new ArrayList<>();
        final Map<String, Map<String, Object>> orders = new LinkedHashMap<>();
        final Set<String> openedBoxes = new TreeSet<>();
        final Set<String> claimedTasks = new TreeSet<>();
    }

    private final Map<Long, Account> accounts = new HashMap<>();
    private final Map<String, User> orderUsers = new HashMap<>();
    private long nextOrder = 1;

    private Account accountOf(User user) {
        return accounts.computeIfAbsent(user.id, id -> new Account());
    }

    private static String nowText() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    private static <T> List<T> newestFirst(List<T> items) {
        List<T> list = new ArrayList<>(items);
        Collections.reverse(list);
        return list;
    }

    /** Ku coins in (k_coin > 0) or out (k_coin < 0), with a bankroll line. */
    private void income(User user, String title, int coin) {
        user.coins += coin;
        accountOf(user).bankroll.add(map("title", title, "user_type", coin >= 0 ? 1 : 2, "k_coin", Math.abs(coin),
                "created_at", System.currentTimeMillis() / 1000, "day", LocalDate.now().toString()));
    }

    /** Book tickets granted (valid 30 days) and their trade record (ticket_type/sign_type as the record tab reads them). */
    private void grant(User user, int tickets, int ticketType, int signType, int tradeCoin, String typeName) {
        user.tickets += tickets;
        Account account = accountOf(user);
        account.tickets.add(map("book_ticket", tickets, "type_name", typeName, "expire_at", LocalDate.now().plusDays(30).toString(), "used", 0));
        account.ticketRecords.add(map("ticket_type", ticketType, "sign_type", signType, "book_ticket", tickets, "trade_coin", tradeCoin, "create_at", nowText()));
    }

    private Map<String, Object> coinInfo(User user) {
        int total = 0, today = 0;
        for (Map<String, Object> line : accountOf(user).bankroll) {
            if ((int) line.get("user_type") != 1) continue;
            total += (int) line.get("k_coin");
            if (LocalDate.now().toString().equals(line.get("day"))) today += (int) line.get("k_coin");
        }
        return map("k_coin", user.coins, "total_coin", total, "today_coin", today);
    }

    private Map<String, Object> paged(List<Map<String, Object>> items, int page) {
        return map("list", page(newestFirst(items), page, 10), "total_number", items.size(),
                "total_page", (items.size() + 9) / 10, "page_index", page);
    }

    /** user_type 1 income, 2 spending. */
    private Map<String, Object> bankroll(Request request) {
        List<Map<String, Object>> lines = new ArrayList<>();
        for (Map<String, Object> line : accountOf(request.user).bankroll) {
            if ((int) line.get("user_type") == request.getInt("user_type", 1)) lines.add(line);
        }
        return result(paged(lines, request.getInt("page_index", 1)));
    }

    /** uid: the receiver's ID; coin: the amount. The giver pays the amount plus a 10% fee (amount / 10). */
    private Map<String, Object> give(Request request) {
        int coin = request.getInt("coin", 0);
        User to = null;
        for (User user : usersByPhone.values()) if (user.id == request.getInt("uid", -1)) to = user;
        if (request.user.phone == null) return failure(10009, "请先登录");
        if (to == null || to == request.user) return failure(10012, "用户ID不存在");
        if (coin <= 0) return failure(10013, "酷币数量不正确");
        int fee = coin / 10;
        if (request.user.coins < coin + fee) return failure(10011, "酷币不足");
        income(request.user, "赠送给ID" + to.id, -coin);
        income(request.user, "赠送手续费", -fee);
        income(to, "ID" + request.user.id + "赠送", coin);
        return result(map("k_coin", request.user.coins));
    }

    private int todayProfit(User user) {
        int today = 0;
        for (Map<String, Object> line : accountOf(user).profits) {
            if (LocalDate.now().toString().equals(line.get("day"))) today += (int) line.get("coin");
        }
        return today;
    }

    /** The reader's reward: read_reward_coins each time, read_reward_times a day (then 90011). */
    private Map<String, Object> readReward(Request request) {
        if (todayProfit(request.user) >= data.read_reward_coins * data.read_reward_times) return failure(90011, "今日阅读奖励已领完");
        int coin = data.read_reward_coins;
        accountOf(request.user).profits.add(map("created_at", System.currentTimeMillis() / 1000, "coin", coin, "day", LocalDate.now().toString()));
        income(request.user, "阅读奖励", coin);
        return result(map("coin", coin));
    }

    /** type 0 unused (not expired), 1 used, 2 expired; 10 a page. */
    private Map<String, Object> ticketList(Request request) {
        int type = request.getInt("type", 0);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> ticket : accountOf(request.user).tickets) {
            boolean used = (int) ticket.get("used") == 1;
            boolean expired = LocalDate.parse((String) ticket.get("expire_at")).isBefore(LocalDate.now());
            if (type == (used ? 1 : expired ? 2 : 0)) list.add(ticket);
        }
        return base(page(newestFirst(list), request.getInt("page", 1), 10));
    }

    private boolean firstPay(User user) {
        for (Map<String, Object> order : accountOf(user).orders.values()) if ((int) order.get("order_st") == 1) return false;
        return true;
    }

    /** A pending order for one of the recharge tiers (money in yuan). */
    private Map<String, Object> placeOrder(Request request) {
        for (Tier tier : data.recharge_tiers) {
            if (!String.valueOf(tier.rmb).equals(request.get("money", ""))) continue;
            String id = "R" + (nextOrder++) + Long.toHexString(System.nanoTime());
            accountOf(request.user).orders.put(id, map("rmb", tier.rmb, "order_st", 0));
            orderUsers.put(id, request.user);
            return base(map("order_id", id));
        }
        return failure(201, "充值金额不正确");
    }

    private Map<String, Object> orderState(Request request) {
        Map<String, Object> order = accountOf(request.user).orders.get(request.get("trans_id", ""));
        return order == null ? failure(404, "订单不存在") : base(map("order_st", order.get("order_st")));
    }

    /**
     * The payment service's notice that an order was paid (the notify call of the real service; no
     * route serves it, so only a test can play it). Credits the tier's book coins (doubled on the
     * first paid order) and its ticket gift, once. False for an unknown or already paid order.
     */
    public synchronized boolean paymentNotice(String orderId) {
        User user = orderUsers.get(orderId);
        Map<String, Object> order = user == null ? null : accountOf(user).orders.get(orderId);
        if (order != null && (int) order.get("order_st") == 0) {
            Tier tier = null;
            for (Tier each : data.recharge_tiers) if (each.rmb == (int) order.get("rmb")) tier = each;
            int coins = firstPay(user) ? tier.coins * 2 : tier.coins;
            order.put("order_st", 1);
            user.bookCoins += coins;
            accountOf(user).payRecords.add(map("payamount", "" + tier.rmb, "create_at", nowText(), "bookcoins", "" + coins));
            if (tier.give > 0) grant(user, tier.give, 3, 0, 0, "充值赠券");
            return true;
        }
        return false;
    }

    /** The streak's first day: boxes (sign_boxes tickets at 7/14/21/28 days) open once per streak. */
    private String streakStart(User user) {
        LocalDate day = LocalDate.now();
        if (!user.ticketSignedDays.contains(day.toString())) day = day.minusDays(1);
        return day.minusDays(Math.max(0, streak(user.ticketSignedDays) - 1)).toString();
    }

    private List<Map<String, Object>> boxes(User user) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = 0; i < data.sign_boxes.size(); i++) {
            int days = (i + 1) * 7;
            boolean opened = accountOf(user).openedBoxes.contains(streakStart(user) + "/" + days);
            list.add(map("days", days, "status", opened ? 2 : streak(user.ticketSignedDays) >= days ? 1 : 0));
        }
        return list;
    }

    private Map<String, Object> openBox(Request request) {
        int days = request.getInt("days", 0);
        for (Map<String, Object> box : boxes(request.user)) {
            if ((int) box.get("days") != days) continue;
            if ((int) box.get("status") == 0) return failure(217, "签到时间不足不能领取");
            if ((int) box.get("status") == 2) return failure(218, "您已经领取过啦");
            accountOf(request.user).openedBoxes.add(streakStart(request.user) + "/" + days);
            int tickets = data.sign_boxes.get(days / 7 - 1);
            grant(request.user, tickets, 2, 0, 0, "签到宝箱");
            return base(map("ticket", tickets));
        }
        return failure(201, "宝箱不存在");
    }

    /** days: a missed day of this month before today; costs repair_sign_coins book coins (216 when short). */
    private Map<String, Object> repairSign(Request request) {
        LocalDate today = LocalDate.now();
        int dayOfMonth = request.getInt("days", 0);
        if (dayOfMonth < 1 || dayOfMonth >= today.getDayOfMonth()) return failure(201, "该日期不能补签");
        String day = today.withDayOfMonth(dayOfMonth).toString();
        if (request.user.ticketSignedDays.contains(day)) return failure(210, "该日已签到");
        if (request.user.bookCoins < data.repair_sign_coins) return failure(216, "余额不足");
        request.user.bookCoins -= data.repair_sign_coins;
        request.user.ticketSignedDays.add(day);
        grant(request.user, data.sign_tickets, 1, 1, data.repair_sign_coins, "补签书券");
        return base(map("booklist", new ArrayList<>(), "signnum", streak(request.user.ticketSignedDays)));
    }

    /** Whether the user did the task's deed (daily ones: today), from the state this server keeps. */
    private boolean taskDone(User user, int type) {
        switch (type) {
            case 5: return !firstPay(user);
            case 6: for (int id : user.shelf.keySet()) if (!data.new_user_shelf.contains(id)) return true; return false;
            case 7: return !user.chosenCategories.isEmpty();
            case 8: return user.phone != null;
            case 9: return readSeconds(user, LocalDate.now()) >= 15 * 60;
            default: return false;
        }
    }

    private String taskKey(Task task) {
        return task.type + (task.daily == 1 ? "/" + LocalDate.now() : "");
    }

    /** type 0 daily, 1 newbie; a task's id is its type; status 0 to do, 1 claimable, 2 claimed. */
    private List<Map<String, Object>> tasks(User user, int listType) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Task task : data.tasks) {
            if ((task.daily == 1) != (listType == 0)) continue;
            int status = accountOf(user).claimedTasks.contains(taskKey(task)) ? 2 : taskDone(user, task.type) ? 1 : 0;
            list.add(map("id", task.type, "type", task.type, "status", status));
        }
        return list;
    }

    private Map<String, Object> claimTask(Request request) {
        for (Task task : data.tasks) {
            if (task.type != request.getInt("tid", 0)) continue;
            if (accountOf(request.user).claimedTasks.contains(taskKey(task))) return failure(219, "已领取");
            if (!taskDone(request.user, task.type)) return failure(220, "任务未完成");
            accountOf(request.user).claimedTasks.add(taskKey(task));
            grant(request.user, task.tickets, task.type, 0, 0, "任务奖励");
            return base(map("ticket", task.tickets));
        }
        return failure(201, "任务不存在");
    }

    /** Seconds read this week (Monday on), as /book/add_readtime reports them. */
    private static int weekSeconds(User user) {
        int week = 0;
        for (LocalDate day = LocalDate.now().with(java.time.DayOfWeek.MONDAY); !day.isAfter(LocalDate.now()); day = day.plusDays(1)) week += readSeconds(user, day);
        return week;
    }

    /** Signs the user of token in on the days days before today, as those days would have (no route: only a test plays them). */
    public synchronized void signedBefore(String token, int days) {
        for (int i = 1; i <= days; i++) usersByToken.get(token).ticketSignedDays.add(LocalDate.now().minusDays(i).toString());
    }

    /** A guest's records go with its coins and tickets to the account it signs in to. */
    private void merge(User guest, User user) {
        Account from = accountOf(guest), to = accountOf(user);
        to.bankroll.addAll(from.bankroll);
        to.profits.addAll(from.profits);
        to.ticketRecords.addAll(from.ticketRecords);
        to.tickets.addAll(from.tickets);
        accounts.put(guest.id, new Account());
    }

    // ---- push, original-book pages, upgrade, ads ----

    /** One ad position: status 1 turns it on, sdk_id picks the ad SDK. */
    static class AdSlot {
        int pos_id, status, sdk_id;
    }

    /**
     * The upgrade on offer (books.json "upgrade"; the environment's BOOKSERVER_UPGRADE="CODE" or
     * "CODE,force" overrides the version code and the force flag). apk: the name under /apk/ that is served.
     */
    public static class Upgrade {
        public int version_code, apk_size;
        public String version_name, text, force_upgrade, apk;
    }

    public Upgrade offeredUpgrade() {
        return data.upgrade;
    }

    /** The book detail with its catalog (the original-book page's 目录 tab reads book.chapters). */
    private Map<String, Object> searchDetail(Request request) {
        Book book = book(request.getInt("nid", 0));
        if (book == null) return failure(404, "书籍不存在");
        Map<String, Object> json = bookJson(book, request.user);
        json.put("chapters", catalog(book));
        return result(json);
    }

    /** The upgrade package: a zip of apk_size bytes or more, with one entry naming the version. */
    private byte[] apk() {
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
