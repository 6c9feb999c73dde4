// Replacement for the club's API server (not available): the 44 operations the app calls under /api/1.0.0
// and the two htmlUrl pages, as the client classes in contract/apis expect, with in-memory state seeded from stubs/seed.json.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.Clock;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import static stubserver.ClubData.*;

/**
 * Serves the club API from memory on a loopback HTTP server, with seed data loaded in the
 * constructor and routes registered there; start must run before port or stop. Each request is
 * matched in registration order against regex routes, where {name} segments become capture groups.
 * For routes without the PUBLIC flag, the bearer token is first resolved to a member. Handlers run
 * while holding the ClubData lock, so state changes happen one at a time. A GET answer gets a
 * SHA-1 ETag and a 304 when If-None-Match matches it, and every ApiError or other failure becomes
 * status 800 with a JSON code and msg.
 */
public class ClubServer {
    private static final DateTimeFormatter DT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final String ERRORS = "1001 请先登录|1002 登录已过期，请重新登录|1003 用户名或密码错误|1004 验证码错误|1005 该手机号已注册|"
            + "1006 账号不存在|1007 验证已失效，请重新获取验证码|1008 原密码错误|1011 登录已失效，请重新登录|2000 参数错误|2001 记录不存在|"
            + "2002 无权访问|3001 没有有效的会员卡|3002 您已预约该课程|3003 预约已截止或课程已开始|3004 名额已满或位置已被占用|3005 剩余课时不足|"
            + "3006 该时间段不可预约|3008 该马匹不可预约|3009 无效的二维码|3010 已评价过|5000 服务器内部错误";
    private static final int PUBLIC = 1, NO_STORE = 2, PAGE = 4;

    private final ClubData d;
    private final List<Route> routes = new ArrayList<>();
    private final Random random = new Random();
    private HttpServer server;
    private ExecutorService pool;

    public ClubServer(Clock clock) throws IOException {
        d = ClubData.load(Paths.get(System.getProperty("scu.seed", "stubs/seed.json")), clock);
        on("POST", "/sms/code", PUBLIC, this::smsCode);
        on("POST", "/sms/validation/{action}", PUBLIC, this::smsValidation);
        on("POST", "/registration", PUBLIC, this::registration);
        on("POST", "/login", PUBLIC, this::login);
        on("GET", "/token", PUBLIC | NO_STORE, this::token);
        on("PATCH", "/resetAccountPassword", PUBLIC, this::resetPassword);
        on("GET", "/club", PUBLIC, this::clubList);
        on("POST", "/member/club", 0, this::memberClub);
        on("GET", "/member/profile", 0, this::profile);
        on("POST", "/member/profile", 0, this::updateProfile);
        on("PATCH", "/member/password", 0, this::password);
        on("GET", "/staff/{id}/avatar", 0, this::staff);
        on("GET", "/member/{id}/avatar.png", PUBLIC, this::avatar);
        on("GET", "/member/card", 0, this::cards);
        on("GET", "/member/access/qrcode", NO_STORE, this::accessCode);
        on("POST", "/qrcode", 0, this::checkIn);
        on("GET", "/lesson/group", 0, this::groupLessons);
        on("GET", "/lesson/group/{id}", 0, this::groupLesson);
        on("POST", "/lesson/reservation/{id}", 0, this::reserveLesson);
        on("PATCH", "/lesson/reservation/{id}/{action}", 0, this::patchLesson);
        on("GET", "/member/trainer", 0, this::memberTrainers);
        on("GET", "/member/reservations", 0, this::reservations);
        on("GET", "/member/reservation/{id}", 0, this::reservation);
        on("PATCH", "/member/reservation/{id}", 0, this::cancelHorse);
        on("GET", "/member/horse/lesson", 0, this::horseLessons);
        on("GET", "/member/horse/schedule", 0, this::horseSchedule);
        on("POST", "/member/appointment", 0, this::bookHorse);
        on("POST", "/member/cmt", 0, this::comment);
        on("GET", "/member/sale", 0, this::salespeople);
        on("GET", "/member/{cid}/reception", 0, this::receptions);
        on("GET", "/member/{cid}/vacation", 0, this::vacations);
        on("GET", "/pt/toBeConfirmed", 0, this::toBeConfirmed);
        on("GET", "/pt/trainer/{id}/profile", 0, this::trainerProfile);
        on("GET", "/pt/trainer/{id}/schedule", 0, this::trainerSchedule);
        on("GET", "/pt/{courseId}/trainer", 0, this::courseTrainers);
        on("POST", "/pt/{courseId}/reservation/{ptId}", 0, this::reservePT);
        on("PATCH", "/pt/{courseId}/reservation/{id}", 0, this::cancelPT);
        on("GET", "/pt/{id}/qrCode", NO_STORE, this::ptCode);
        on("GET", "/pt/{cid}/record", 0, this::ptRecord);
        on("GET", "/pt/{id}/trainingReport", 0, this::trainingReport);
        on("GET", "/horse/appointment/{id}", 0, this::horseAppointment);
        on("GET", "/horse/order/{id}", 0, this::horseOrder);
        on("GET", "/article/list", 0, this::articles);
        on("GET", "/article/{id}", 0, this::article);
        on("GET", "/push/list", 0, this::messages);
        on("GET", "/html/article/{id}", PUBLIC | PAGE, this::articlePage);
        on("GET", "/html/horse/{id}", PUBLIC | PAGE, this::horsePage);
    }

    public ClubServer start(int port) {
        pool = Executors.newFixedThreadPool(8);
        server = listen(port, pool, this::handle);
        return this;
    }

    /** A started HTTP server on 127.0.0.1 (port 0: any free one). */
    static HttpServer listen(int port, ExecutorService pool, HttpHandler handler) {
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            server.setExecutor(pool);
            server.createContext("/", handler);
            server.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int clubPort = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        int payPort = args.length > 1 ? Integer.parseInt(args[1]) : 18889;
        ClubServer club = new ClubServer(Clock.systemDefaultZone()).start(clubPort);
        PayServer pay = new PayServer().start(payPort);
        System.out.println("Club server:    http://127.0.0.1:" + club.port());
        System.out.println("Payment server: http://127.0.0.1:" + pay.port() + "/");
        System.out.println("Run the app with -Dscu.api.base=http://127.0.0.1:" + club.port()
                + " -Dbcpay.base=http://127.0.0.1:" + pay.port() + "/");
    }

    // ---- routing, ETag and errors

    interface Handler {
        Object handle(Req r) throws Exception;
    }

    private static class Route {
        String method;
        Pattern path;
        int flags;
        Handler handler;
    }

    /** A non-JSON answer (text/plain or text/html). */
    private static class Text {
        final String type, body;

        Text(String type, String body) {
            this.type = type;
            this.body = body;
        }
    }

    static class ApiError extends RuntimeException {
        final int code;

        ApiError(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    static ApiError err(int code) {
        for (String e : ERRORS.split("\\|"))
            if (e.startsWith(code + " ")) return new ApiError(code, e.substring(5));
        return new ApiError(code, "");
    }

    private void on(String method, String path, int flags, Handler handler) {
        Route r = new Route();
        r.method = method;
        r.path = Pattern.compile(((flags & PAGE) != 0 ? "" : "/api/1.0.0") + path.replaceAll("\\{\\w+}", "([^/]+)"));
        r.flags = flags;
        r.handler = handler;
        routes.add(r);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            byte[] out = null;
            String type = "application/json; charset=utf-8";
            int status = 200;
            try {
                Req r = new Req(ex);
                Route route = null;
                for (Route rt : routes) {
                    r.m = rt.path.matcher(ex.getRequestURI().getPath());
                    if (rt.method.equals(ex.getRequestMethod()) && r.m.matches()) {
                        route = rt;
                        break;
                    }
                }
                if (route == null) throw err(2000);
                Object result;
                synchronized (d) {
                    if ((route.flags & PUBLIC) == 0) r.me = auth(r.bearer());
                    result = route.handler.handle(r);
                }
                if (result instanceof byte[]) {
                    type = "image/png";
                    out = (byte[]) result;
                } else if (result instanceof Text) {
                    type = ((Text) result).type;
                    out = ((Text) result).body.getBytes(StandardCharsets.UTF_8);
                } else if (result != null) {
                    out = GSON.toJson(result).getBytes(StandardCharsets.UTF_8);
                }
                if (route.method.equals("GET")) {
                    String etag = "\"" + hex(MessageDigest.getInstance("SHA-1").digest(out)) + "\"";
                    ex.getResponseHeaders().set("ETag", etag);
                    ex.getResponseHeaders().set("Vary", "Authorization");
                    if ((route.flags & NO_STORE) != 0) ex.getResponseHeaders().set("Cache-Control", "no-store");
                    if (etag.equals(ex.getRequestHeaders().getFirst("If-None-Match"))) {
                        ex.sendResponseHeaders(304, -1);
                        return;
                    }
                }
            } catch (ApiError e) {
                status = 800;
                out = GSON.toJson(map("code", e.code, "msg", e.getMessage())).getBytes(StandardCharsets.UTF_8);
            } catch (Exception e) {
                e.printStackTrace();
                status = 800;
                out = GSON.toJson(map("code", 5000, "msg", err(5000).getMessage())).getBytes(StandardCharsets.UTF_8);
            }
            if (out == null) {
                ex.sendResponseHeaders(status, -1);
            } else {
                ex.getResponseHeaders().set("Content-Type", type);
                ex.sendResponseHeaders(status, out.length);
                ex.getResponseBody().write(out);
            }
        } finally {
            ex.close();
        }
    }

    private Member auth(String token) {
        Token t = d.tokens.get(token);
        if (t == null) throw err(1001);
        if (!d.now().isBefore(t.expires)) throw err(1002);
        return d.member(t.member);
    }

    /** One request: path groups, query, JSON body, the authenticated member. */
    static class Req {
        final HttpExchange ex;
        final byte[] body;
        final Map<String, String> query = new HashMap<>();
        Matcher m;
        Member me;
        private JsonObject json;

        Req(HttpExchange ex) throws IOException {
            this.ex = ex;
            body = ex.getRequestBody().readAllBytes();
            String q = ex.getRequestURI().getRawQuery();
            if (q != null)
                for (String kv : q.split("&")) {
                    int i = kv.indexOf('=');
                    if (i > 0) query.put(kv.substring(0, i), kv.substring(i + 1));
                }
        }

        String p(int i) {
            return m.group(i);
        }

        String bearer() {
            String h = ex.getRequestHeaders().getFirst("Authorization");
            return h == null ? "" : h.replaceFirst("^Bearer ?", "");
        }

        String base() {
            return "http://" + ex.getRequestHeaders().getFirst("Host");
        }

        int qi(String k, int def) {
            String v = query.get(k);
            return v == null ? def : number(v);
        }

        LocalDate date(String k) {
            try {
                return LocalDate.parse(query.get(k));
            } catch (Exception e) {
                throw err(2000);
            }
        }

        JsonObject json() {
            if (json == null) {
                try {
                    json = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
                } catch (Exception e) {
                    throw err(2000);
                }
            }
            return json;
        }

        String s(String k) {
            JsonElement e = json().get(k);
            return e == null || e.isJsonNull() ? null : e.getAsString();
        }

        String need(String k) {
            String v = s(k);
            if (v == null || v.isEmpty()) throw err(2000);
            return v;
        }

        /** Multipart form fields; a file part's value holds its bytes as ISO-8859-1 chars. */
        Map<String, String> form() {
            Map<String, String> f = new HashMap<>();
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            if (ct == null || !ct.contains("boundary=")) throw err(2000);
            String raw = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : raw.split("--" + ct.substring(ct.indexOf("boundary=") + 9).replace("\"", ""), -1)) {
                int h = part.indexOf("\r\n\r\n");
                Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
                if (h < 0 || !name.find()) continue;
                String v = part.substring(h + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
                f.put(name.group(1), part.substring(0, h).contains("filename=") ? v
                        : new String(v.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
            return f;
        }
    }

    static int number(String s) {
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            throw err(2000);
        }
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static <T> List<T> page(List<T> list, Req r) {
        int from = Math.min(Math.max(r.qi("offset", 0), 0), list.size());
        return list.subList(from, Math.min(list.size(), from + Math.max(r.qi("limit", list.size()), 0)));
    }

    static String fmt(LocalDateTime t) {
        return t == null ? null : t.format(DT);
    }

    static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    private static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    // ---- account

    private Object smsCode(Req r) {
        String mobile = r.need("mobile");
        String code = String.format("%06d", random.nextInt(1000000));
        d.smsCodes.put(mobile, code);
        System.out.println("SMS to " + mobile + ": " + code);
        return null;
    }

    private Object smsValidation(Req r) {
        String action = r.p(1);
        if (!action.equals("registration") && !action.equals("resetAccountPassword")) throw err(2000);
        String user = r.need("username");
        String code = r.s("code");
        if (code == null || !code.equals(d.smsCodes.get(user))) throw err(1004);
        boolean account = d.account(user) != null;
        if (action.equals("registration") && account) throw err(1005);
        if (action.equals("resetAccountPassword") && !account) throw err(1006);
        d.smsCodes.remove(user);
        String fid = newId();
        d.fids.put(fid, user + "|" + action);
        return map("fid", fid);
    }

    private Object registration(Req r) {
        String user = r.s("username"), fid = r.s("fid");
        if (fid == null || !(user + "|registration").equals(d.fids.get(fid))) throw err(1007);
        if (d.account(user) != null) throw err(1005);
        Club club = d.club(r.s("clubId"));
        if (club == null) throw err(2000);
        String password = r.need("password");
        d.fids.remove(fid);
        Member m = d.byMobile(user);
        boolean isMember = m != null;
        if (m == null) {
            m = new Member();
            m.id = UUID.randomUUID().toString();
            m.mobile = user;
            d.members.add(m);
        }
        m.password = password;
        if (m.club == null) m.club = club.id;
        return map("isMember", isMember);
    }

    private Object login(Req r) {
        Member m = d.account(r.s("username"));
        String password = r.s("password");
        if (m == null || !m.password.equalsIgnoreCase(password)) throw err(1003);
        Token t = new Token();
        t.member = m.id;
        t.issued = d.now();
        t.expires = t.issued.plusHours(2);
        String token = newId();
        d.tokens.put(token, t);
        Club c = d.club(m.club);
        return map("userId", m.id, "accessToken", token, "memberCode", m.memberCode, "realname", m.realname, "gender", m.gender,
                "birthday", m.birthday, "address", m.address, "idCard", m.idCard, "clubName", c == null ? null : c.name,
                "avatar", avatarUrl(r, m), "clubBanner", "", "clubType", c == null ? 0 : c.type);
    }

    private Object token(Req r) {
        Token t = d.tokens.get(r.bearer());
        if (t == null || !d.now().isBefore(t.issued.plusDays(30))) throw err(1011);
        t.expires = d.now().plusHours(2);
        return map("accessToken", r.bearer());
    }

    private Object resetPassword(Req r) {
        String user = r.s("username"), fid = r.s("fid");
        if (fid == null || !(user + "|resetAccountPassword").equals(d.fids.get(fid))) throw err(1007);
        Member m = d.account(user);
        if (m == null) throw err(1006);
        m.password = r.need("password");
        d.fids.remove(fid);
        return null;
    }

    private Object clubList(Req r) {
        List<Object> out = new ArrayList<>();
        for (List<Club> group : d.clubs.stream().collect(Collectors.groupingBy(c -> c.type, TreeMap::new, Collectors.toList())).values())
            out.add(map("clubType", group.get(0).typeName, "clubTypeId", group.get(0).type, "clubLogo", "",
                    "clubsInType", group.stream().map(c -> map("id", c.id, "name", c.name)).collect(Collectors.toList())));
        return out;
    }

    private Object memberClub(Req r) {
        Club c = d.club(r.s("clubId"));
        if (c == null) throw err(2000);
        r.me.club = c.id;
        return null;
    }

    private Object profile(Req r) {
        Member m = r.me;
        Club c = d.club(m.club);
        return map("realname", m.realname, "gender", m.gender, "birthday", m.birthday, "address", m.address, "idCard", m.idCard,
                "avatar", avatarUrl(r, m), "clubName", c == null ? null : c.name, "clubBanner", "");
    }

    private Object updateProfile(Req r) {
        Map<String, String> f = r.form();
        String gender = f.get("gender");
        if (gender != null && !gender.isEmpty() && !gender.equals("0") && !gender.equals("1")) throw err(2000);
        r.me.realname = f.get("realname");
        r.me.address = f.get("address");
        r.me.idCard = f.get("idCard");
        r.me.birthday = f.get("birthday");
        if (gender != null && !gender.isEmpty()) r.me.gender = Integer.parseInt(gender);
        for (String k : new String[]{"avatar", "idCardFront", "idCardBackward"})
            if (f.containsKey(k)) r.me.pictures.put(k, f.get(k).getBytes(StandardCharsets.ISO_8859_1));
        return null;
    }

    /** The URL of the member's uploaded avatar on this server (it changes with the picture), or "" if none. */
    private static String avatarUrl(Req r, Member m) {
        byte[] b = m.pictures.get("avatar");
        return b == null ? "" : r.base() + "/api/1.0.0/member/" + m.id + "/avatar.png?v=" + Integer.toHexString(Arrays.hashCode(b));
    }

    private Object avatar(Req r) {
        Member m = d.member(r.p(1));
        if (m == null || !m.pictures.containsKey("avatar")) throw err(2001);
        return m.pictures.get("avatar");
    }

    private Object password(Req r) {
        String old = r.s("oldPassword");
        if (!r.me.password.equalsIgnoreCase(old)) throw err(1008);
        r.me.password = r.need("password");
        return null;
    }

    private Object staff(Req r) {
        Trainer t = d.trainer(r.p(1));
        Sale s = d.sale(r.p(1));
        if (t == null && s == null) throw err(2001);
        return map("avatar", "", "realname", t != null ? t.name : s.name);
    }

    // ---- cards and records

    private Card myCard(Req r, String cid) {
        Card c = d.card(cid);
        if (c == null || !c.member.equals(r.me.id)) throw err(2002);
        return c;
    }

    private Object cards(Req r) {
        List<Object> out = new ArrayList<>();
        for (Card c : all(d.cards, c -> c.member.equals(r.me.id))) {
            Course co = c.courseId == null ? null : d.course(Integer.parseInt(c.courseId));
            Trainer t = c.pt == null ? null : d.trainer(c.pt);
            Club club = d.club(c.club);
            out.add(map("cid", c.cid, "cardType", c.cardType, "cardName", c.cardName, "cardImg", "", "count", c.count, "remain", c.remain,
                    "isMaxCount", c.isMaxCount, "startDate", c.from.toString(), "endDate", c.to.toString(), "clubId", c.club,
                    "clubName", club.name, "clubBanner", "", "isActivated", c.activated, "ishorse", c.cardType == 4 ? 1 : 0,
                    "courseId", c.courseId, "duration", co == null ? 0 : co.duration, "remark", "", "ptId", c.pt,
                    "ptName", t == null ? null : t.name, "ptPhone", t == null ? null : t.tel,
                    "advanceReservationHours", c.advanceReservationHours, "horseLessonId", c.horseLessonId,
                    "lessonName", c.lessonName, "period", c.period));
        }
        return out;
    }

    private Object receptions(Req r) {
        List<Reception> list = new ArrayList<>(myCard(r, r.p(1)).receptions);
        list.sort(Comparator.comparing((Reception x) -> x.checkIn).reversed());
        return page(list, r).stream().map(x -> map("name", x.name, "checkInTime", fmt(x.checkIn), "checkOutTime", fmt(x.checkOut)))
                .collect(Collectors.toList());
    }

    private Object vacations(Req r) {
        return page(myCard(r, r.p(1)).vacations, r).stream().map(v -> map("startTime", v.from.toString(), "endTime", v.to.toString()))
                .collect(Collectors.toList());
    }

    private Object accessCode(Req r) {
        return new Text("text/plain; charset=utf-8", "AC|" + r.me.id + "|" + d.clock.instant().getEpochSecond());
    }

    private Object checkIn(Req r) {
        String code = r.s("qrcode");
        Club club = find(d.clubs, c -> c.checkInCode.equals(code));
        if (club == null) throw err(3009);
        Card card = d.usableCard(r.me, club.id, d.now().toLocalDate());
        if (card == null) throw err(3001);
        Reception rec = new Reception();
        rec.name = club.name;
        rec.checkIn = d.now();
        card.receptions.add(rec);
        if (!unlimited(card)) card.remain = String.valueOf(num(card.remain) - 1);
        return null;
    }

    // ---- group lessons

    /** The member's latest reservation on the lesson (on unlimited lessons only an active one: remain is null there). */
    private Reservation latest(Lesson l, Member me) {
        Reservation last = null;
        for (Reservation x : d.on(l)) if (x.member.equals(me.id)) last = x;
        return last != null && l.t.max == 0 && last.state != 1 ? null : last;
    }

    private Map<String, Object> lessonMap(Lesson l, Member me) {
        Reservation mine = latest(l, me);
        return map("id", Integer.parseInt(l.id), "name", l.t.name, "type", l.t.type, "club", l.t.club, "area", l.t.area,
                "trainer", l.t.trainer, "img", "", "startTime", fmt(l.start), "endTime", fmt(l.end), "min", l.t.min, "max", l.t.max,
                "remain", d.remain(l), "currentState", d.currentState(l), "appointId", mine == null ? null : mine.id,
                "state", mine == null ? null : mine.state);
    }

    private Lesson lesson(String id) {
        Lesson l = d.lesson(id);
        if (l == null) throw err(2001);
        return l;
    }

    private Object groupLessons(Req r) {
        LocalDate day = r.date("date");
        List<Object> out = new ArrayList<>();
        d.lessons.stream().filter(l -> l.start.toLocalDate().equals(day) && d.usableCard(r.me, l.t.club, day) != null)
                .sorted(Comparator.comparing((Lesson l) -> l.t.club).thenComparing(l -> l.start))
                .forEach(l -> {
                    Map<String, Object> m = lessonMap(l, r.me);
                    m.put("clubName", d.club(l.t.club).name);
                    out.add(m);
                });
        return out;
    }

    private Object groupLesson(Req r) {
        Lesson l = lesson(r.p(1));
        Map<String, Object> m = lessonMap(l, r.me);
        m.remove("state");
        Set<String> taken = d.taken(l);
        m.put("backgroundImg", "");
        m.put("reservationEndTime", fmt(l.reserveEnd));
        m.put("limit", l.t.limit);
        m.put("positions", l.t.seats.stream().map(s -> map("tag", s, "state", taken.contains(s) ? 0 : 1)).collect(Collectors.toList()));
        return m;
    }

    private Object reserveLesson(Req r) {
        Lesson l = lesson(r.p(1));
        if (d.currentState(l) != 0) throw err(3003);
        if (d.usableCard(r.me, l.t.club, l.start.toLocalDate()) == null) throw err(3001);
        if (d.on(l).stream().anyMatch(x -> x.member.equals(r.me.id) && (x.state == 1 || x.state == 2))) throw err(3002);
        int count = number(r.s("count"));
        if (count < 1 || count > Math.max(l.t.limit, 1)) throw err(2000);
        Reservation n = new Reservation();
        n.type = GROUP;
        n.member = r.me.id;
        n.lesson = l.id;
        n.count = count;
        Integer remain = d.remain(l);
        if (remain != null && remain >= count && !l.t.seats.isEmpty()) {
            String pos = r.s("position");
            List<String> seats = Arrays.stream(pos == null ? new String[0] : pos.split(",")).filter(s -> !s.isEmpty()).collect(Collectors.toList());
            Set<String> taken = d.taken(l);
            if (seats.size() != count || new LinkedHashSet<>(seats).size() != count
                    || seats.stream().anyMatch(s -> !l.t.seats.contains(s) || taken.contains(s))) throw err(3004);
            n.seats = seats;
        } else if (remain != null && remain == 0) {
            n.state = 2;
        } else if (remain != null && remain < count) {
            throw err(3004);
        }
        d.add(n);
        return null;
    }

    private Object patchLesson(Req r) {
        String action = r.p(2);
        boolean cancel = action.equals("cancelReservation");
        if (!cancel && !action.equals("cancelQueue")) throw err(2000);
        Lesson l = lesson(r.p(1));
        Reservation x = find(d.on(l), y -> y.member.equals(r.me.id) && y.state == (cancel ? 1 : 2));
        if (x == null) throw err(2001);
        if (cancel) {
            if (!d.now().isBefore(l.start)) throw err(3003);
            x.state = 9;
            d.promote(l);
        } else {
            x.state = 3;
        }
        return null;
    }

    // ---- personal training

    private Object memberTrainers(Req r) {
        List<Card> ptCards = all(d.cards, c -> c.member.equals(r.me.id) && c.cardType == 2);
        List<Object> out = new ArrayList<>();
        ptCards.stream().map(c -> c.pt).filter(p -> p != null).distinct().map(d::trainer).forEach(t -> {
            Map<Integer, Object> courses = new LinkedHashMap<>();
            for (Card c : ptCards) {
                Course co = d.course(Integer.parseInt(c.courseId));
                if (t.courses.contains(co.id) && !courses.containsKey(co.id))
                    courses.put(co.id, map("courseId", co.id, "courseName", co.name, "duration", co.duration,
                            "advanceReservationHours", c.advanceReservationHours));
            }
            out.add(map("trainerId", t.id, "trainerName", t.name, "trainerAvatar", "", "gender", t.sex, "course", new ArrayList<>(courses.values())));
        });
        return out;
    }

    private Object courseTrainers(Req r) {
        String id = r.p(1);
        return all(d.trainers, t -> t.courses.stream().anyMatch(c -> String.valueOf(c).equals(id))).stream()
                .map(t -> map("id", t.id, "name", t.name, "avatar", "", "gender", t.sex, "level", t.level)).collect(Collectors.toList());
    }

    private Trainer trainer(String id) {
        Trainer t = d.trainer(id);
        if (t == null) throw err(2001);
        return t;
    }

    private Object trainerProfile(Req r) {
        Trainer t = trainer(r.p(1));
        return map("accountId", t.id, "name", t.name, "avatar", "", "sex", t.sex, "level", t.level, "introduction", t.introduction,
                "tag", t.tag, "specialty", t.specialty, "tel", t.tel);
    }

    private static Map<String, Object> block(Integer appointId, String courseId, String courseName, LocalDateTime from, LocalDateTime to, int state) {
        return map("appointId", appointId, "courseId", courseId, "courseName", courseName, "startTime", fmt(from), "endTime", fmt(to), "state", state);
    }

    private Object trainerSchedule(Req r) {
        Trainer t = trainer(r.p(1));
        LocalDate day = r.date("date");
        List<Map<String, Object>> out = new ArrayList<>();
        if (t.off.contains(day)) {
            out.add(block(null, null, null, day.atTime(LocalTime.parse(t.workFrom)), day.atTime(LocalTime.parse(t.workTo)), 4));
            return out;
        }
        out.add(block(null, null, null, day.atTime(LocalTime.parse(t.restFrom)), day.atTime(LocalTime.parse(t.restTo)), 1));
        for (Reservation x : all(d.reservations, x -> x.type == PT && x.state != 9 && x.trainer.equals(t.id) && x.at.toLocalDate().equals(day))) {
            if (x.member.equals(r.me.id))
                out.add(block(x.id, String.valueOf(x.course), d.course(x.course).name, x.at, d.end(x), d.ptState(x)));
            else
                out.add(block(null, null, null, x.at, d.end(x), 2));
        }
        out.sort(Comparator.comparing(m -> (String) m.get("startTime")));
        return out;
    }

    private Object reservePT(Req r) {
        int courseId = number(r.p(1));
        LocalDateTime start;
        try {
            start = LocalDateTime.parse(r.s("startTime"), DT);
        } catch (Exception e) {
            throw err(2000);
        }
        LocalDate day = start.toLocalDate();
        Card card = find(d.cards, c -> c.member.equals(r.me.id) && c.cardType == 2 && String.valueOf(courseId).equals(c.courseId)
                && c.activated && !day.isBefore(c.from) && !day.isAfter(c.to));
        if (card == null) throw err(3001);
        if (num(card.remain) <= 0 && card.isMaxCount != 1) throw err(3005);
        Trainer t = d.trainer(r.p(2));
        if (t == null || !t.courses.contains(courseId)) throw err(2000);
        if (start.isBefore(d.now().plusHours(card.advanceReservationHours)))
            throw new ApiError(3007, "需至少提前" + card.advanceReservationHours + "小时预约");
        LocalDateTime end = start.plusMinutes(d.course(courseId).duration);
        boolean free = !start.isBefore(day.atTime(LocalTime.parse(t.workFrom))) && !end.isAfter(day.atTime(LocalTime.parse(t.workTo)))
                && !(start.isBefore(day.atTime(LocalTime.parse(t.restTo))) && end.isAfter(day.atTime(LocalTime.parse(t.restFrom))))
                && !t.off.contains(day)
                && d.reservations.stream().noneMatch(x -> x.type == PT && x.state != 9 && (x.trainer.equals(t.id) || x.member.equals(r.me.id))
                && start.isBefore(d.end(x)) && end.isAfter(x.at));
        if (!free) throw err(3006);
        Reservation n = new Reservation();
        n.type = PT;
        n.member = r.me.id;
        n.course = courseId;
        n.trainer = t.id;
        n.card = card.cid;
        n.at = start;
        d.add(n);
        return null;
    }

    private Reservation mine(Req r, String id, int type) {
        Reservation x = d.reservation(id);
        if (x == null || !x.member.equals(r.me.id) || (type >= 0 && x.type != type)) throw err(2001);
        return x;
    }

    private Object cancelPT(Req r) {
        Reservation x = mine(r, r.p(2), PT);
        if (!String.valueOf(x.course).equals(r.p(1))) throw err(2001);
        if (x.state == 9 || x.consumed) throw err(3003);
        int hours = d.advanceHours(x);
        if (d.now().isAfter(x.at.minusHours(hours))) throw new ApiError(3007, "开课前" + hours + "小时无法取消预约");
        x.state = 9;
        return null;
    }

    private Object toBeConfirmed(Req r) {
        return all(d.reservations, x -> x.type == PT && x.member.equals(r.me.id) && d.ptState(x) == 5).stream()
                .map(x -> map("reservationId", x.id, "courseName", d.course(x.course).name, "courseBanner", "",
                        "trainer", d.trainer(x.trainer).name, "trainingTime", fmt(x.at), "clubId", d.card(x.card).club))
                .collect(Collectors.toList());
    }

    private Object ptCode(Req r) {
        Reservation x = mine(r, r.p(1), PT);
        if (x.state == 9) throw err(2001);
        Card c = d.card(x.card);
        return map("qrcode", "PT|" + x.id + "|" + d.clock.instant().getEpochSecond(), "trainer", d.trainer(x.trainer).name,
                "courseName", d.course(x.course).name, "trainerAvatar", "", "current", num(c.remain), "total", num(c.count));
    }

    private Object comment(Req r) {
        Reservation x = mine(r, r.s("id"), -1);
        if (x.type != PT || x.state == 9 || !(x.consumed || !d.now().isBefore(d.end(x)))) throw err(3003);
        if (x.comment != null) throw err(3010);
        try {
            x.comment = GSON.fromJson(r.need("cmt"), Comment.class);
        } catch (ApiError e) {
            throw e;
        } catch (Exception e) {
            throw err(2000);
        }
        return null;
    }

    private Object ptRecord(Req r) {
        Card c = myCard(r, r.p(1));
        List<Reservation> list = all(d.reservations, x -> x.type == PT && x.consumed && c.cid.equals(x.card));
        list.sort(Comparator.comparing((Reservation x) -> x.at).reversed());
        return page(list, r).stream().map(this::row).collect(Collectors.toList());
    }

    // ---- reservations of every kind

    /** The fields a reservation and the reservation list take from its lesson, PT course or horse schedule. */
    private class Slot {
        int courseId, duration;
        String name, trainerId, trainer, gender, club, area;
        LocalDateTime start, end, reserveEnd;

        Slot(Reservation x) {
            start = d.start(x);
            end = d.end(x);
            if (x.type == PT) {
                Course co = d.course(x.course);
                Trainer t = d.trainer(x.trainer);
                courseId = co.id;
                name = co.name;
                trainerId = t.id;
                trainer = t.name;
                gender = String.valueOf(t.sex);
                club = d.card(x.card).club;
                area = "私教区";
                reserveEnd = start.minusHours(d.advanceHours(x));
            } else if (x.type == GROUP) {
                Lesson l = d.lesson(x.lesson);
                courseId = Integer.parseInt(l.id);
                name = l.t.name;
                trainer = l.t.trainer;
                club = l.t.club;
                area = l.t.area;
                reserveEnd = l.reserveEnd;
            } else {
                Schedule s = d.schedule(x.schedule);
                courseId = Integer.parseInt(s.id);
                name = s.t.text;
                trainer = s.t.setPt;
                club = s.t.club;
                area = s.t.area;
                reserveEnd = s.deadline;
            }
            duration = (int) java.time.Duration.between(start, end).toMinutes();
        }
    }

    private Map<String, Object> row(Reservation x) {
        Slot s = new Slot(x);
        return map("id", x.id, "lessonType", x.type, "courseId", s.courseId, "courseName", s.name, "courseBanner", "",
                "trainerId", s.trainerId, "trainer", s.trainer, "trainingTime", fmt(s.start), "state", x.state,
                "confirmedState", confirmedState(x), "attendanceId", s.club + "-" + x.id + (s.trainerId == null ? "" : "-" + s.trainerId),
                "isConfirmedByMember", x.consumed, "isConfirmedByReception", x.consumed, "isConfirmedByPt", x.confirmed);
    }

    private Object reservation(Req r) {
        Reservation x = mine(r, r.p(1), -1);
        Slot s = new Slot(x);
        Map<String, Object> m = row(x);
        m.remove("id");
        m.put("courseId", String.valueOf(s.courseId));
        m.put("courseDuration", String.valueOf(s.duration));
        m.put("avatar", "");
        m.put("gender", s.gender);
        m.put("clubId", s.club);
        m.put("trainingArea", s.area);
        m.put("trainingPosition", x.type == GROUP && !x.seats.isEmpty() ? String.join(",", x.seats) : null);
        m.put("trainingEndTime", fmt(s.end));
        m.put("reservationEndTime", fmt(s.reserveEnd));
        m.put("requireReservation", "1");
        m.put("reservationCount", x.type == PT ? d.card(x.card).remain : null);
        m.put("confirmedState", String.valueOf(confirmedState(x)));
        m.put("isConfirmedBySys", x.consumed);
        m.put("hasTrainingReport", x.report != null);
        m.put("comment", x.comment);
        return m;
    }

    private Object reservations(Req r) {
        boolean history = "true".equals(r.query.get("history"));
        LocalDateTime now = d.now();
        List<Reservation> list = all(d.reservations, x -> x.member.equals(r.me.id)
                && history != ((x.state == 1 || x.state == 2) && !x.consumed && now.isBefore(d.end(x))));
        Comparator<Reservation> byTime = Comparator.comparing(d::start);
        list.sort(history ? byTime.reversed() : byTime);
        List<Object> out = new ArrayList<>();
        for (Reservation x : page(list, r)) {
            Map<String, Object> m = row(x);
            m.put("isHorse", x.type == HORSE ? 1 : 0);
            m.put("horseLessonId", x.type == HORSE ? x.schedule : null);
            out.add(m);
        }
        return out;
    }

    // ---- horse riding

    private Schedule schedule(String id) {
        Schedule s = d.schedule(id);
        if (s == null) throw err(2001);
        return s;
    }

    private Reservation myBooking(Schedule s, Member me) {
        return find(d.bookings(s), x -> x.member.equals(me.id));
    }

    private Object cancelHorse(Req r) {
        Schedule s = d.schedule(r.p(1));
        Reservation x = s == null ? null : myBooking(s, r.me);
        if (x == null) throw err(2001);
        if (d.now().isAfter(s.deadline) || d.now().isAfter(s.start)) throw err(3003);
        x.state = 9;
        return null;
    }

    private Object horseLessons(Req r) {
        return all(d.cards, c -> c.member.equals(r.me.id) && c.cardType == 4).stream()
                .map(c -> map("id", c.horseLessonId, "lessonName", c.lessonName, "count", num(c.count), "period", c.period,
                        "cardImg", "", "accountCardId", c.accountCardId))
                .collect(Collectors.toList());
    }

    private Object horseSchedule(Req r) {
        String product = r.query.get("id");
        if (find(d.cards, c -> c.member.equals(r.me.id) && c.cardType == 4 && c.horseLessonId.equals(product)) == null) throw err(2002);
        LocalDate day = r.date("date");
        List<Object> out = new ArrayList<>();
        for (Schedule s : all(d.schedules, s -> s.t.product.equals(product) && s.start.toLocalDate().equals(day))) {
            Reservation mine = myBooking(s, r.me);
            int booked = d.bookings(s).size();
            out.add(map("id", Integer.parseInt(s.id), "Text", s.t.text, "lessonBeginTime", fmt(s.start), "lessonEndTime", fmt(s.end),
                    "deadline", fmt(s.deadline), "url", "", "isBook", mine == null ? 0 : 1, "voidCount", d.places(s) - booked,
                    "bookCount", booked, "state", 0, "requireReservation", s.t.requireReservation,
                    "orderId", mine == null ? null : mine.orderId, "setHorse", mine == null || mine.horse == null ? null : d.horse(mine.horse).name));
        }
        out.sort(Comparator.comparing(m -> (String) ((Map<?, ?>) m).get("lessonBeginTime")));
        return out;
    }

    private Object horseAppointment(Req r) {
        Schedule s = schedule(r.p(1));
        Reservation mine = myBooking(s, r.me);
        Set<String> booked = d.bookings(s).stream().map(x -> x.horse).collect(Collectors.toSet());
        List<Object> horses = s.t.horses.isEmpty() ? null : s.t.horses.stream().map(d::horse)
                .map(h -> map("id", h.id, "name", h.name, "imageurl", "", "htmlUrl", r.base() + "/html/horse/" + h.id,
                        "isenable", h.enabled, "isdate", booked.contains(h.id) ? "1" : "0"))
                .collect(Collectors.toList());
        return map("id", Integer.parseInt(s.id), "Text", s.t.text, "areaName", s.t.area, "url", "", "lessonBeginTime", fmt(s.start),
                "lessonEndTime", fmt(s.end), "deadline", fmt(s.deadline),
                "setHorse", mine == null || mine.horse == null ? null : d.horse(mine.horse).name, "setPt", s.t.setPt,
                "coachlist", s.t.coachlist, "horselist", horses);
    }

    private Object bookHorse(Req r) {
        Schedule s = schedule(r.s("lessonid"));
        LocalDateTime now = d.now();
        if (!s.t.requireReservation) throw err(2000);
        if (!now.isBefore(s.deadline) || !now.isBefore(s.start)) throw err(3003);
        if (find(d.cards, c -> c.member.equals(r.me.id) && c.cardType == 4 && s.t.product.equals(c.horseLessonId) && c.period > 0) == null)
            throw err(3005);
        if (myBooking(s, r.me) != null) throw err(3002);
        if (d.places(s) - d.bookings(s).size() <= 0) throw err(3004);
        String horse = null;
        if (!s.t.horses.isEmpty()) {
            horse = r.s("horseid");
            Horse h = d.horse(horse);
            String id = horse;
            if (h == null || !s.t.horses.contains(id) || !h.enabled || d.bookings(s).stream().anyMatch(x -> id.equals(x.horse)))
                throw err(3008);
        }
        Reservation n = new Reservation();
        n.type = HORSE;
        n.member = r.me.id;
        n.schedule = s.id;
        n.horse = horse;
        d.add(n).orderId = "HO" + n.id;
        return null;
    }

    private Object horseOrder(Req r) {
        Reservation x = find(d.reservations, y -> y.type == HORSE && y.member.equals(r.me.id) && y.orderId.equals(r.p(1)));
        if (x == null) throw err(2001);
        Schedule s = d.schedule(x.schedule);
        return map("orderId", x.orderId, "productName", d.product(s.t.product).lessonName, "Text", s.t.text, "areaName", s.t.area,
                "horseName", x.horse == null ? null : d.horse(x.horse).name, "imageUrl", "", "lessonBeginTime", fmt(s.start),
                "lessonEndTime", fmt(s.end), "total", 0.0, "payState", 1);
    }

    // ---- content, messages, staff and the htmlUrl pages

    private Article articleById(String id) {
        Article a = find(d.articles, x -> x.id.equals(id));
        if (a == null) throw err(2001);
        return a;
    }

    private Object articles(Req r) {
        int type = r.qi("type", 0);
        List<Article> list = all(d.articles, a -> a.listType == type);
        list.sort(Comparator.comparing((Article a) -> a.time).reversed());
        return page(list, r).stream().map(a -> map("id", a.id, "name", a.name, "articleType", a.articleType,
                "articleTypeName", a.articleTypeName, "url", "", "htmlUrl", r.base() + "/html/article/" + a.id, "createTime", fmt(a.time)))
                .collect(Collectors.toList());
    }

    private Object article(Req r) {
        Article a = articleById(r.p(1));
        return map("id", a.id, "name", a.name, "content", a.content, "articleType", String.valueOf(a.articleType), "createTime", fmt(a.time));
    }

    private Object messages(Req r) {
        List<Message> list = all(d.messages, m -> m.member == null || m.member.equals(r.me.id));
        list.sort(Comparator.comparing((Message m) -> m.time).reversed());
        return page(list, r).stream().map(m -> map("id", m.id, "code", m.code, "title", m.title, "desc", m.desc,
                "createTime", fmt(m.time), "relationId", m.relationId, "club", m.club)).collect(Collectors.toList());
    }

    private Object salespeople(Req r) {
        return r.me.sales.stream().map(d::sale).map(s -> map("accountId", s.id, "sale", s.name, "avatar", "", "brand", s.brand,
                "club", s.club, "gender", s.gender, "tel", s.tel)).collect(Collectors.toList());
    }

    private Object trainingReport(Req r) {
        Reservation x = d.reservation(r.p(1));
        if (x == null || !x.member.equals(r.me.id) || x.report == null) throw new ApiError(2001, "暂无训练报告");
        Report rep = d.report(x.report);
        Course co = d.course(x.course);
        return map("courseName", co.name, "startTime", fmt(x.at), "courseDuration", co.duration, "planName", rep.planName,
                "planBanner", rep.planBanner, "planDesc", rep.planDesc, "ptComment", rep.ptComment, "memberCmt", x.comment,
                "trainingReport", rep.items);
    }

    private static Text html(String title, String body) {
        return new Text("text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>");
    }

    private Object articlePage(Req r) {
        Article a = articleById(r.p(1));
        return html(a.name, a.content);
    }

    private Object horsePage(Req r) {
        Horse h = d.horse(r.p(1));
        if (h == null) throw err(2001);
        String content = GSON.toJson(map("app_id", "2017050407111111", "out_trade_no", "H" + h.id, "subject", h.name,
                "body", "1", "total_fee", "0.01"));
        String order = GSON.toJson(map("j_content", content, "sign", "stub"));
        return html(h.name, "<button onclick=\"BCHelper.pay(order)\">支付</button><p id=\"result\"></p>"
                + "<script>var order = " + GSON.toJson(order) + ";"
                + "window.BC = {payResult: function (status, message) {"
                + " document.getElementById('result').textContent = '支付结果: ' + status + ' ' + message; }};</script>");
    }
}
