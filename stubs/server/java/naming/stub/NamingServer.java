// A stand-in for the naming app's backend, written from the app's own callers: app/api/NamingApi.kt
// (what each call sends), app/api/ApiCallback.java (the reply envelope) and the screens that read
// each reply. In memory, on 127.0.0.1, with the JDK's HTTP server. Users, orders, collections,
// comments, feedback, records and membership are real state; names, analyses and duplicate
// statistics are computed from the request (see NameCalc). Poetry names are a plain stand-in: no poem
// source exists here, so they are table names like the others and no poem line is sent. It is
// billing's stand-in too: an order is created unpaid and /api/pay/payByApp only hands out WeChat pay
// arguments; nothing the app can call marks an order paid or makes a user a member, only this class's
// test methods do.
package naming.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static naming.stub.NameCalc.m;

public final class NamingServer {
    private static final long DAY = 86_400_000L;
    private static final int PAGE = 10;
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneId.of("Asia/Shanghai"));
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd").withZone(ZoneId.of("Asia/Shanghai"));

    private static final class User {
        long id;
        String code, token, name, avatar;
        int grade, residue;
        long expiry;
        boolean everMember;
        final List<Map<String, Object>> vipHistory = new ArrayList<>();
    }

    private static final class Order implements Cloneable {
        long id, userId, srcOrderId;
        int category, commodityId, state, sex, isSingle, expertId;
        String firstName, secondName, birthday, remark, details, name, createTime, payTime = "", expertAdvise = "";
        double price, payPrice;
        List<String> names = List.of();

        Order copy() {
            try {
                return (Order) clone();
            } catch (CloneNotSupportedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private record Collect(long id, long userId, int nameId) { }

    private interface Handler {
        Map<String, Object> handle(JsonObject body, User user);
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final NameCalc calc = new NameCalc();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Handler> routes = new HashMap<>();
    private final HttpServer http;
    private final ExecutorService pool;
    private final String base;
    private final List<JsonObject> experts = new ArrayList<>(), commodities = new ArrayList<>();
    private final Map<String, User> byCode = new HashMap<>(), byToken = new HashMap<>();
    private final Map<Long, Order> orders = new java.util.LinkedHashMap<>();
    /** Give-name and resolve records and expert comments, each kept as the row the app reads (plus userId). */
    private final List<Map<String, Object>> giveRecords = new ArrayList<>(), parseRecords = new ArrayList<>(), comments = new ArrayList<>();
    private final List<Collect> collects = new ArrayList<>();
    private final List<String> feedbacks = new ArrayList<>();
    private final Map<String, Integer> nameIds = new HashMap<>();
    private final List<String[]> names = new ArrayList<>();
    private long nextId = 10001;
    private int isEnable = 1;
    private final java.util.concurrent.atomic.AtomicLong served = new java.util.concurrent.atomic.AtomicLong();

    private NamingServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        JsonObject catalog = JsonParser.parseReader(new InputStreamReader(
                NamingServer.class.getResourceAsStream("/naming/stub/catalog.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        catalog.getAsJsonArray("experts").forEach(e -> experts.add(e.getAsJsonObject()));
        catalog.getAsJsonArray("commodities").forEach(e -> commodities.add(e.getAsJsonObject()));
        long now = System.currentTimeMillis();
        int seeds = catalog.getAsJsonArray("comments").size();
        for (JsonElement e : catalog.getAsJsonArray("comments")) {
            JsonObject c = e.getAsJsonObject();
            comment(i(c, "expertId"), 0, s(c, "username"), base + "img/avatar/guest.png", i(c, "score"), s(c, "message"),
                    now - (seeds - comments.size()) * DAY);
        }
        routes();
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "naming-stub");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::serve);
    }

    /** Starts the stand-in on 127.0.0.1; port 0 picks a free port. */
    public static NamingServer start(int port) {
        try {
            NamingServer s = new NamingServer(port);
            s.http.start();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String baseUrl() {
        return base;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws InterruptedException {
        NamingServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("naming backend stand-in listening on " + s.baseUrl());
        Thread.currentThread().join();
    }

    // ---- test-only controls (not reachable over HTTP) ----

    /** An unpaid order becomes paid: expert orders go to 起名中 (2), all others are done (5) with their effect. */
    public synchronized void markOrderPaid(long commodityOrderId) {
        Order o = orders.get(commodityOrderId);
        if (o == null || o.state != 1) throw new IllegalStateException("no unpaid order " + commodityOrderId);
        o.payTime = TIME.format(Instant.now());
        if (o.category == 4) o.state = 2;
        else done(o);
    }

    /** An expert order in 起名中 (2) is done (5): the expert's names and advice are added. */
    public synchronized void completeOrder(long commodityOrderId) {
        Order o = orders.get(commodityOrderId);
        if (o == null || o.category != 4 || o.state != 2) throw new IllegalStateException("no expert order in progress " + commodityOrderId);
        done(o);
    }

    /** The user who logs in (or logged in) with this WeChat code gets this membership. */
    public synchronized void grantMembership(String wechatCode, int grade, long expirationTimestampMillis) {
        User u = userFor(wechatCode);
        u.grade = grade;
        u.expiry = expirationTimestampMillis;
        u.everMember |= grade > 0;
        u.residue = grade == 2 ? 1 : 0;
    }

    public synchronized void setConfigEnable(int isEnable) {
        this.isEnable = isEnable;
    }

    /**
     * How many API requests have been answered, so a test can wait until the app's calls are done.
     * Image fetches (answered 404) are not counted: a screen may keep fetching them, as the
     * self-scrolling comment list does.
     */
    public long served() {
        return served.get();
    }

    public synchronized List<String> feedbacks() {
        return new ArrayList<>(feedbacks);
    }

    /** Ids of the orders of the user of this WeChat code, oldest first (for a test to pay one). */
    public synchronized List<Long> orderIds(String wechatCode) {
        User u = byCode.get(wechatCode);
        return orders.values().stream().filter(o -> u != null && o.userId == u.id).map(o -> o.id).toList();
    }

    /** State of an order: 1 unpaid, 2 起名中, 5 done; 0 when there is none. */
    public synchronized int orderState(long commodityOrderId) {
        Order o = orders.get(commodityOrderId);
        return o == null ? 0 : o.state;
    }

    // ---- HTTP ----

    private void serve(HttpExchange ex) throws IOException {
        try {
            Handler h = routes.get(ex.getRequestURI().getPath());
            if (h == null) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            String raw = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, Object> reply;
            JsonObject body = null;
            try {
                body = raw.isBlank() ? new JsonObject() : JsonParser.parseString(raw).getAsJsonObject();
            } catch (RuntimeException e) {
                // a body that is not a JSON object is answered below
            }
            try {
                synchronized (this) {
                    reply = body == null ? err(400, "请求格式错误") : h.handle(body, byToken.get(ex.getRequestHeaders().getFirst("token")));
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
                ex.sendResponseHeaders(500, -1);
                return;
            }
            byte[] out = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
        } finally {
            ex.close();
            if (routes.containsKey(ex.getRequestURI().getPath())) served.incrementAndGet();
        }
    }

    private void routes() {
        routes.put("/api/user/appWinXinLogin", this::login);
        routes.put("/api/user/getUserInfo", user(this::userInfo));
        routes.put("/api/share/url", user((b, u) -> ok(m("url", base + "share?inviter=" + u.id))));
        routes.put("/api/config/msg", (b, u) -> ok(m("id", 1, "isEnable", isEnable)));
        routes.put("/api/commodity/list", this::commodityList);
        routes.put("/api/expert/list", (b, u) -> ok(experts.stream().map(this::expert).toList()));
        routes.put("/api/expert/detail", this::expertDetail);
        routes.put("/api/expertComment/list", this::commentList);
        routes.put("/api/expertComment/create", user(this::commentCreate));
        routes.put("/api/feedback/create", user(this::feedback));
        routes.put("/api/name/queryNameList", user(this::nameList));
        routes.put("/api/name/parse", user(this::parse));
        routes.put("/api/name/duplicatName", this::duplicateName);
        routes.put("/api/name/queryGiveNameHistoryList", user((b, u) -> history(giveRecords, b, u)));
        routes.put("/api/name/queryNameParseHistoryList", user((b, u) -> history(parseRecords, b, u)));
        routes.put("/api/nameCollect/create", user(this::collect));
        routes.put("/api/nameCollect/cancel", user(this::uncollect));
        routes.put("/api/nameCollect/list", user(this::collectList));
        routes.put("/api/order/create", user(this::createOrder));
        routes.put("/api/order/repeatCreate", user(this::repeatOrder));
        routes.put("/api/order/userOrderList", user(this::orderList));
        routes.put("/api/order/orderNameList", user(this::orderNames));
        routes.put("/api/order/duplicat", user(this::orderDuplicate));
        routes.put("/api/pay/payByApp", user(this::pay));
        routes.put("/api/member/msg", user(this::memberMsg));
        routes.put("/api/member/history", user((b, u) -> ok(newestFirst(u.vipHistory))));
        routes.put("/api/member/accountCancel", user(this::accountCancel));
    }

    private static Handler user(Handler h) {
        return (b, u) -> u == null ? err(401, "请先登录") : h.handle(b, u);
    }

    private static Map<String, Object> ok(Object data) {
        Map<String, Object> r = m("code", 0, "msg", "成功");
        if (data != null) r.put("data", data);
        return r;
    }

    private static Map<String, Object> err(int code, String msg) {
        return m("code", code, "msg", msg);
    }

    private static int i(JsonObject b, String k) {
        try {
            JsonElement e = b.get(k);
            return e == null || e.isJsonNull() ? 0 : e.getAsInt();
        } catch (RuntimeException x) {
            return 0;
        }
    }

    private static String s(JsonObject b, String k) {
        JsonElement e = b.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString().trim() : e.toString();
    }

    private static <T> List<T> page(List<T> all, int page, int size) {
        int from = (Math.max(page, 1) - 1) * size;
        return from >= all.size() ? List.of() : all.subList(from, Math.min(all.size(), from + size));
    }

    private static <T> List<T> newestFirst(List<T> list) {
        List<T> out = new ArrayList<>(list);
        java.util.Collections.reverse(out);
        return out;
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    private static int pages(int count, int size) {
        return (count + size - 1) / size;
    }

    private static double round2(double v) {
        return Math.round(v * 100) / 100.0;
    }

    // ---- users and membership ----

    private User userFor(String code) {
        // Users are keyed by the code itself. WeChat codes are single-use, and a backend that logs
        // in with them trades each one for the user's openid. Here a new code always makes a new
        // user, and a code seen before logs the same user in again, which is what grantMembership
        // and orderIds rely on.
        return byCode.computeIfAbsent(code, c -> {
            User u = new User();
            u.id = nextId++;
            u.code = c;
            u.token = hex(16);
            u.name = "微信用户" + String.format("%04d", u.id % 10000);
            u.avatar = base + "img/avatar/" + u.id + ".png";
            byToken.put(u.token, u);
            return u;
        });
    }

    private Map<String, Object> login(JsonObject b, User ignored) {
        String code = s(b, "code");
        if (code.isEmpty()) return err(1, "缺少微信授权码");
        return m("code", 0, "msg", "登录成功", "token", userFor(code).token);
    }

    private static int grade(User u) {
        return u != null && u.expiry > System.currentTimeMillis() ? u.grade : 0;
    }

    private Map<String, Object> userInfo(JsonObject b, User u) {
        return ok(m("avatar", u.avatar, "memberGrade", grade(u), "userId", String.valueOf(u.id), "username", u.name));
    }

    private double tierPrice(int grade) {
        return commodities.stream().filter(c -> i(c, "category") == 8 && i(c, "grade") == grade)
                .mapToDouble(c -> c.get("discountPrice").getAsDouble()).findFirst().orElse(0);
    }

    private Map<String, Object> memberMsg(JsonObject b, User u) {
        if (!u.everMember) return ok(null);
        String name = commodities.stream().filter(c -> i(c, "category") == 8 && i(c, "grade") == u.grade)
                .map(c -> s(c, "name")).findFirst().orElse("会员");
        double price = u.grade >= 3 ? tierPrice(3) : round2(tierPrice(u.grade + 1) - tierPrice(u.grade));
        return ok(m("name", name, "grade", u.grade, "price", price, "isExpiration", grade(u) == 0 ? 1 : 0,
                "expirationTime", DATE.format(Instant.ofEpochMilli(u.expiry)), "expirationTimestamp", u.expiry));
    }

    private Map<String, Object> accountCancel(JsonObject b, User u) {
        byCode.remove(u.code);
        byToken.remove(u.token);
        orders.values().removeIf(o -> o.userId == u.id);
        for (List<Map<String, Object>> l : List.of(giveRecords, parseRecords, comments)) l.removeIf(r -> r.get("userId").equals(u.id));
        collects.removeIf(c -> c.userId() == u.id);
        return m("code", 0, "msg", "账号已注销");
    }

    // ---- catalog: plans and experts ----

    private JsonObject commodity(int id) {
        return commodities.stream().filter(c -> i(c, "commodityId") == id).findFirst().orElse(null);
    }

    /** Membership covers every name product; expert naming only for diamond, or gold with free uses left. */
    private static boolean covered(User u, int category) {
        int g = grade(u);
        return category == 8 ? false : category == 4 ? g == 3 || g == 2 && u.residue > 0 : g >= 1;
    }

    private Map<String, Object> plan(JsonObject c, User u) {
        int cat = i(c, "category"), g = grade(u);
        double disc = c.get("discountPrice").getAsDouble();
        double cur = covered(u, cat) ? 0 : cat == 8 && g > 0 && i(c, "grade") > g ? round2(disc - tierPrice(g)) : disc;
        return m("commodityId", i(c, "commodityId"), "name", s(c, "name"), "category", cat, "expertId", i(c, "expertId"),
                "grade", i(c, "grade"), "price", c.get("price").getAsDouble(), "discountPrice", cur, "nonMemberPrice", disc,
                "isMember", covered(u, cat) ? 1 : 0, "residueNum", cat == 4 && g == 2 ? u.residue : 0, "discountExpirationTime", 0);
    }

    private Map<String, Object> commodityList(JsonObject b, User u) {
        int cat = i(b, "category"), expertId = i(b, "expertId");
        return ok(commodities.stream().filter(c -> i(c, "category") == cat && (expertId == 0 || i(c, "expertId") == expertId))
                .map(c -> plan(c, u)).toList());
    }

    private JsonObject expertById(int id) {
        return experts.stream().filter(e -> i(e, "expertId") == id).findFirst().orElse(null);
    }

    private Map<String, Object> expert(JsonObject e) {
        List<String> images = new ArrayList<>();
        e.getAsJsonArray("images").forEach(x -> images.add(base + x.getAsString()));
        return m("expertId", i(e, "expertId"), "name", s(e, "name"), "title", s(e, "title"), "introduce", s(e, "introduce"),
                "headImg", base + "img/expert" + i(e, "expertId") + "/head.png",
                "labels", gson.toJson(e.get("labels")), "introduceDetails", gson.toJson(images));
    }

    private Map<String, Object> expertDetail(JsonObject b, User u) {
        JsonObject e = expertById(i(b, "expertId"));
        return e == null ? err(1, "专家不存在") : ok(expert(e));
    }

    private void comment(int expertId, long userId, String username, String avatar, int score, String message, long time) {
        comments.add(m("commentId", nextId++, "expertId", expertId, "userId", userId, "username", username, "avatar", avatar,
                "score", score, "message", message, "createTime", TIME.format(Instant.ofEpochMilli(time))));
    }

    private Map<String, Object> commentList(JsonObject b, User u) {
        int expertId = i(b, "expertId"), limit = i(b, "limit") > 0 ? i(b, "limit") : PAGE;
        List<Map<String, Object>> all = newestFirst(comments).stream().filter(c -> (int) c.get("expertId") == expertId).toList();
        return ok(m("list", page(all, i(b, "page"), limit), "page", Math.max(1, i(b, "page")), "total", all.size(), "totalPage", pages(all.size(), limit)));
    }

    private Map<String, Object> commentCreate(JsonObject b, User u) {
        if (expertById(i(b, "expertId")) == null) return err(1, "专家不存在");
        if (s(b, "message").isEmpty()) return err(1, "请输入评论内容");
        comment(i(b, "expertId"), u.id, u.name, u.avatar, i(b, "score"), s(b, "message"), System.currentTimeMillis());
        return m("code", 0, "msg", "评论成功");
    }

    private Map<String, Object> feedback(JsonObject b, User u) {
        if (s(b, "substance").isEmpty()) return err(1, "请输入反馈内容");
        feedbacks.add(s(b, "substance"));
        return m("code", 0, "msg", "提交成功");
    }

    // ---- names ----

    private int nameId(String surname, String given) {
        return nameIds.computeIfAbsent(surname + "/" + given, k -> {
            names.add(new String[]{surname, given});
            return names.size();
        });
    }

    private Map<String, Object> nameRow(User u, String surname, String given, boolean locked) {
        Map<String, Object> row = calc.info(calc.name(surname, given));
        int id = nameId(surname, given);
        Collect c = collects.stream().filter(x -> x.userId() == u.id && x.nameId() == id).findFirst().orElse(null);
        row.put("nameId", id);
        row.put("isLock", locked ? 1 : 0);
        row.put("isCollect", c == null ? 0 : 1);
        row.put("nameCollectId", c == null ? 0 : c.id());
        return row;
    }

    /** A done name order of the user gave this name. */
    private boolean owns(User u, String surname, String given) {
        return orders.values().stream().anyMatch(o -> o.userId == u.id && o.state == 5 && surname.equals(o.firstName) && o.names.contains(given));
    }

    /** The analysis of a name is open to a member, or after a paid UNLOCK_RESOLVE order for it, or a name order that gave it. */
    private boolean analysisOpen(User u, String surname, String given) {
        return grade(u) > 0 || owns(u, surname, given) || orders.values().stream().anyMatch(o -> o.userId == u.id && o.state == 5
                && o.category == 1 && surname.equals(o.firstName) && given.equals(o.secondName));
    }

    /**
     * A name row is open when it is one of the free names (about three in ten, fixed by the name), to a
     * member, after a paid order that unlocked the names of its query (UNLOCK_GOOD_NAME or UNLOCK_POETY_NAME
     * for that surname, single/double and, when known, gender), or when a name order gave it.
     */
    private boolean rowOpen(User u, String surname, String given, int sex) {
        int isSingle = calc.name(surname, given).isSingle();
        return NameCalc.mix(surname + given) % 10 < 3 || grade(u) > 0 || owns(u, surname, given)
                || orders.values().stream().anyMatch(o -> o.userId == u.id && o.state == 5 && (o.category == 2 || o.category == 7)
                && surname.equals(o.firstName) && o.isSingle == isSingle && (sex < 0 || o.sex == sex));
    }

    private static String checkName(String surname, String given, boolean needGiven) {
        int sl = NameCalc.length(surname), gl = NameCalc.length(given);
        if (sl < 1 || sl > 2) return "请输入1-2个字的姓氏";
        if (needGiven && (gl < 1 || sl + gl > 4)) return "请输入名字（姓名共不超过4个字）";
        return null;
    }

    private Map<String, Object> nameList(JsonObject b, User u) {
        String surname = s(b, "firstName"), birthday = s(b, "birthday");
        int sex = i(b, "sex"), isSingle = i(b, "isSingle"), page = Math.max(1, i(b, "page"));
        String bad = checkName(surname, "", false);
        if (bad != null) return err(1, bad);
        if (sex != 1 && sex != 2 || isSingle != 0 && isSingle != 1) return err(1, "请选择性别和单双名");
        if (page == 1) record(giveRecords, u, surname, "", birthday, sex, isSingle);
        List<String> all = calc.candidates(surname, sex, isSingle);
        List<String> items = page(all, (page - 1) % pages(all.size(), PAGE) + 1, PAGE);
        Map<String, Object> r = ok(items.stream().map(g -> nameRow(u, surname, g, !rowOpen(u, surname, g, sex))).toList());
        r.put("baseQuery", m("page", page, "sex", sex, "firstName", surname, "isSingle", isSingle, "birthday", birthday));
        return r;
    }

    private Map<String, Object> parse(JsonObject b, User u) {
        String surname = s(b, "firstName"), given = s(b, "secondName"), birthday = s(b, "birthday");
        String bad = checkName(surname, given, true);
        if (bad != null) return err(1, bad);
        int sex = i(b, "sex");
        NameCalc.Name n = calc.name(surname, given);
        if (i(b, "isNameParse") == 1) record(parseRecords, u, surname, given, birthday, sex, n.isSingle());
        return ok(calc.analysis(n, nameRow(u, surname, given, !analysisOpen(u, surname, given)), sex, System.currentTimeMillis()));
    }

    private Map<String, Object> duplicateName(JsonObject b, User u) {
        String bad = checkName(s(b, "firstName"), s(b, "secondName"), true);
        return bad != null ? err(1, bad) : ok(calc.census(s(b, "firstName"), s(b, "secondName"), s(b, "birthday")));
    }

    /** Records a query; the same query right after the user's last one only refreshes its time. */
    private void record(List<Map<String, Object>> list, User u, String first, String second, String birthday, int sex, int isSingle) {
        long now = System.currentTimeMillis();
        Map<String, Object> row = m("id", nextId, "firstName", first, "secondName", second, "birthday", birthday, "sex", sex,
                "isSingle", isSingle, "userId", u.id, "createTime", now, "updateTime", now);
        Map<String, Object> last = list.stream().filter(r -> r.get("userId").equals(u.id)).reduce((x, y) -> y).orElse(null);
        if (last != null && List.of("firstName", "secondName", "birthday", "sex", "isSingle").stream().allMatch(k -> last.get(k).equals(row.get(k)))) {
            last.put("updateTime", now);
        } else {
            nextId++;
            list.add(row);
        }
    }

    private Map<String, Object> history(List<Map<String, Object>> list, JsonObject b, User u) {
        List<Map<String, Object>> all = newestFirst(list).stream().filter(r -> r.get("userId").equals(u.id)).toList();
        return ok(m("list", page(all, i(b, "page"), PAGE), "total", all.size(), "totalPage", pages(all.size(), PAGE)));
    }

    private Map<String, Object> collect(JsonObject b, User u) {
        int nameId = i(b, "nameId");
        if (nameId < 1 || nameId > names.size()) return err(1, "名字不存在");
        Collect c = collects.stream().filter(x -> x.userId() == u.id && x.nameId() == nameId).findFirst().orElse(null);
        if (c == null) collects.add(c = new Collect(nextId++, u.id, nameId));
        Map<String, Object> r = ok(m("nameCollectId", c.id()));
        r.put("msg", "收藏成功");
        return r;
    }

    private Map<String, Object> uncollect(JsonObject b, User u) {
        long id = i(b, "nameCollectId");
        return collects.removeIf(c -> c.id() == id && c.userId() == u.id) ? m("code", 0, "msg", "取消收藏") : err(1, "收藏不存在");
    }

    private Map<String, Object> collectList(JsonObject b, User u) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Collect c : page(newestFirst(collects.stream().filter(x -> x.userId() == u.id).toList()), i(b, "page"), PAGE)) {
            String[] n = names.get(c.nameId() - 1);
            rows.add(nameRow(u, n[0], n[1], !rowOpen(u, n[0], n[1], -1) && !analysisOpen(u, n[0], n[1])));
        }
        return ok(rows);
    }

    // ---- orders and the billing stand-in ----

    private Map<String, Object> created(Order o) {
        orders.put(o.id, o);
        return ok(m("commodityOrderId", o.id, "price", o.price, "payPrice", o.payPrice, "state", o.state));
    }

    private Map<String, Object> createOrder(JsonObject b, User u) {
        JsonObject c = commodity(i(b, "commodityId"));
        if (c == null) return err(1, "商品不存在");
        Order o = new Order();
        o.id = nextId++;
        o.userId = u.id;
        o.commodityId = i(c, "commodityId");
        o.category = i(c, "category");
        o.name = s(c, "name");
        o.expertId = i(c, "expertId");
        o.firstName = s(b, "firstName");
        o.secondName = s(b, "secondName");
        o.sex = i(b, "sex");
        o.birthday = s(b, "birthday");
        o.isSingle = i(b, "isSingle");
        o.remark = s(b, "remark");
        o.details = s(b, "orderDetails");
        o.createTime = TIME.format(Instant.now());
        o.price = c.get("price").getAsDouble();
        boolean covered = covered(u, o.category);
        o.payPrice = (double) plan(c, u).get("discountPrice");
        o.state = 1;
        if (i(b, "isMember") == 1 && covered) {
            o.payTime = o.createTime;
            if (o.category == 4) {
                o.state = 2;
                if (grade(u) == 2) u.residue--;
            } else {
                done(o);
            }
        }
        return created(o);
    }

    private Map<String, Object> repeatOrder(JsonObject b, User u) {
        Order src = orders.get((long) i(b, "srcOrderId"));
        if (src == null || src.userId != u.id) return err(1, "订单不存在");
        Order o = src.copy();
        o.id = nextId++;
        o.srcOrderId = src.id;
        o.createTime = TIME.format(Instant.now());
        o.payTime = o.expertAdvise = "";
        o.names = List.of();
        double disc = commodity(src.commodityId).get("discountPrice").getAsDouble();
        o.payPrice = src.srcOrderId == 0 ? round2(disc / 2) : disc;
        o.state = 1;
        return created(o);
    }

    /** Makes an order done (5) and applies what it bought. */
    private void done(Order o) {
        o.state = 5;
        int count = Math.max(1, i(commodity(o.commodityId), "nameCount"));
        switch (o.category) {
            case 2 -> o.names = calc.pick(o.firstName, o.sex, o.isSingle, 85, "good", count);
            case 3, 7 -> o.names = calc.pick(o.firstName, o.sex, o.isSingle, 80, "poetry", count);
            case 5 -> o.names = calc.pick(o.firstName, o.sex, o.isSingle, 90, "high", count);
            case 6 -> o.names = List.of(o.secondName);
            case 4 -> {
                o.names = calc.pick(o.firstName, o.sex, o.isSingle, 88, "expert" + o.id, count);
                JsonObject e = expertById(o.expertId);
                if (!o.names.isEmpty()) {
                    NameCalc.Name best = calc.name(o.firstName, o.names.get(0));
                    o.expertAdvise = (e == null ? "专家" : s(e, "name")) + "结合生辰与五格数理为您挑选了" + o.names.size()
                            + "个名字，其中“" + o.firstName + o.names.get(0) + "”综合评分" + best.score + "分，最为推荐。";
                }
            }
            case 8 -> vip(o);
            default -> { }
        }
    }

    private void vip(Order o) {
        User u = byCode.values().stream().filter(x -> x.id == o.userId).findFirst().orElseThrow();
        int g = grade(u), plan = i(commodity(o.commodityId), "grade");
        long now = System.currentTimeMillis();
        if (g == 0) {
            u.grade = plan;
            u.expiry = now + 365 * DAY;
        } else if (plan > g) {
            u.grade = plan;
        } else {
            u.expiry += 365 * DAY;
        }
        if (u.grade == 2) u.residue = Math.max(u.residue, 1);
        u.everMember = true;
        u.vipHistory.add(m("name", o.name, "time", TIME.format(Instant.ofEpochMilli(now)),
                "termValidity", DATE.format(Instant.ofEpochMilli(now)) + "至" + DATE.format(Instant.ofEpochMilli(u.expiry))));
    }

    private Map<String, Object> orderList(JsonObject b, User u) {
        int state = i(b, "state");
        List<Order> mine = newestFirst(orders.values().stream().filter(o -> o.userId == u.id && o.state == state).toList());
        return ok(page(mine, i(b, "page"), PAGE).stream().map(o -> {
            JsonObject e = expertById(o.expertId);
            return m("commodityOrderId", o.id, "category", o.category, "commodityId", o.commodityId, "commodityName", o.name,
                    "price", o.price, "payPrice", o.payPrice, "state", o.state, "createTime", o.createTime, "payTime", o.payTime,
                    "expertId", o.expertId, "expertName", e == null ? "" : s(e, "name"), "expertTitle", e == null ? "" : s(e, "title"),
                    "expertAdvise", o.expertAdvise, "firstName", o.firstName, "secondName", o.secondName, "birthday", o.birthday,
                    "sex", o.sex, "isSingle", o.isSingle, "srcOrderId", o.srcOrderId, "remark", o.remark, "orderDetails", o.details);
        }).toList());
    }

    private Order mine(JsonObject b, String key, User u) {
        Order o = orders.get((long) i(b, key));
        return o == null || o.userId != u.id ? null : o;
    }

    private Map<String, Object> orderNames(JsonObject b, User u) {
        Order o = mine(b, "commodityOrderId", u);
        if (o == null) return m("code", 1, "msg", "订单不存在", "data", List.of());
        if (o.state != 5) return m("code", 1, "msg", "订单尚未完成", "data", List.of());
        return ok(o.names.stream().map(g -> nameRow(u, o.firstName, g, false)).toList());
    }

    private Map<String, Object> orderDuplicate(JsonObject b, User u) {
        Order o = mine(b, "commodityId", u);
        if (o == null || o.category != 9) return err(1, "订单不存在");
        if (o.state != 5) return err(1, "订单未支付");
        return ok(calc.census(o.firstName, o.secondName, o.birthday));
    }

    /** WeChat pay arguments for an unpaid order, and nothing more: the order stays unpaid. */
    private Map<String, Object> pay(JsonObject b, User u) {
        Order o = mine(b, "commodityOrderId", u);
        if (o == null) return err(1, "订单不存在");
        if (o.state != 1) return err(1, "订单无需支付");
        if (i(b, "paymentType") != 1) return err(1, "暂仅支持微信支付");
        // A real prepay id comes from WeChat's order API, and the sign is made with the merchant
        // key over the other six fields. Both are made up here, so these arguments cannot start a
        // real payment, and the order stays in state 1.
        String prepay = "stub_prepay_" + o.id + "_" + hex(4);
        String nonce = hex(16);
        // Placeholders in the style of the app's keys; sign is random, as no merchant key exists here.
        return ok(m("appid", "YOUR_WECHAT_APPID", "partnerid", "YOUR_WECHAT_PARTNERID", "prepayid", prepay, "package", "Sign=WXPay",
                "noncestr", nonce, "timestamp", String.valueOf(System.currentTimeMillis() / 1000), "sign", hex(16).toUpperCase()));
    }
}
