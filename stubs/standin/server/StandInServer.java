/*
 * Stand-in for the vendor servers the app calls (nav sites and news channels, weather, home and
 * splash ads, news lists, news key and comments, news cities, ad-block rules, player scripts, app
 * store, update checks, feedback, blacklist, search suggestions, the video channel; sign-in and
 * bookmark sync in StandInAccounts): runs on 127.0.0.1 as the JVM's HTTP and HTTPS proxy, so the
 * URLs in the app's code reach it unchanged, and answers with small made-up data in the shapes
 * the app parses. HTTPS: a CONNECT to one of TLS_HOSTS is piped to a TLS side of this server,
 * whose certificate (stubs/standin/standin.p12) names those hosts and which routes like the plain
 * side. Nothing is fetched from elsewhere: an unknown URL gets 404, a CONNECT to another host 405.
 */
package standin.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.veltetor.homepages.dftoutiao.cipher.CipherCodec;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static standin.server.StandInReplies.*;

public class StandInServer {

    private static final int PAGE_SIZE = 6;

    private static final String[] HEADLINES = {
            "%s：本周值得关注的五件事", "%s速览｜今日要闻一图看懂", "记者探访：%s背后的故事",
            "%s观察：数据里的新变化", "网友热议的%s话题，你怎么看？", "%s晚报：今天发生了什么",
            "一文读懂：%s里的新名词", "%s周末特辑：慢下来看看身边"};
    private static final String[] SOURCES = {"新闻早报", "城市日报", "生活周刊", "晨间观察"};
    private static final String[] VIDEO_TITLES = {
            "萌宠合集：猫咪第一次见到雪", "街头美食：一碗面的十二道工序", "航拍山河：秋天的草原",
            "手工达人：用纸做一座小房子", "运动瞬间：篮球场上的绝杀"};

    /** The key store of the TLS side; the start command and the tests trust it (javax.net.ssl.trustStore). */
    private static final String KEY_STORE = "stubs/standin/standin.p12";
    private static final char[] KEY_STORE_PASSWORD = "standin".toCharArray();
    /** The HTTPS hosts the app calls: the names in the certificate. */
    static final List<String> TLS_HOSTS = Arrays.asList("passport.vendor.example", "passport.account.example",
            "login.portal.example", "www.portal.example", "app.portal.example", "update.browser.example",
            "update.m.browser.example", "backend.example", "i.snssdk.com");

    private static StandInServer instance;

    private final HttpServer server;
    private final HttpsServer tlsServer;
    private final ServerSocket tunnels;
    private final ExecutorService executor;
    private final List<String> requests = new ArrayList<>();
    private final Set<String> videoTokens = new HashSet<>();
    private final Map<String, List<JSONObject>> comments = new HashMap<>();
    private final Map<String, JSONArray> feedback = new HashMap<>();
    private final StandInAccounts accounts = new StandInAccounts();
    private final Updates updates = new Updates();
    private final Random random = new Random();
    private int videoPage = 0;

    private StandInServer() throws IOException, GeneralSecurityException {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        server = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        tlsServer = HttpsServer.create(new InetSocketAddress(loopback, 0), 0);
        tlsServer.setHttpsConfigurator(new HttpsConfigurator(serverContext()));
        for (HttpServer side : new HttpServer[]{server, tlsServer}) {
            String scheme = side == server ? "http" : "https";
            side.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    try {
                        serve(exchange, scheme);
                    } finally {
                        exchange.close();
                    }
                }
            });
            side.setExecutor(executor);
            side.start();
        }
        tunnels = new ServerSocket(0, 50, loopback);
        executor.execute(this::acceptTunnels);
    }

    /**
     * JSSE's own TLS server (SunJSSE). Its one-time set-up of the named groups fails while
     * Conscrypt, which Robolectric adds once a test starts, is a security provider: so the first
     * engine is made here, with Conscrypt set aside for that moment.
     */
    private static SSLContext serverContext() throws IOException, GeneralSecurityException {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEY_STORE)) {
            keys.load(in, KEY_STORE_PASSWORD);
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        factory.init(keys, KEY_STORE_PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
        context.init(factory.getKeyManagers(), null, null);
        Provider conscrypt = Security.getProvider("Conscrypt");
        int position = Arrays.asList(Security.getProviders()).indexOf(conscrypt) + 1;
        if (conscrypt != null) {
            Security.removeProvider(conscrypt.getName());
        }
        try {
            context.createSSLEngine();
        } finally {
            if (conscrypt != null) {
                Security.insertProviderAt(conscrypt, position);
            }
        }
        return context;
    }

    /** Binds 127.0.0.1 on free ports and makes them the JVM's HTTP and HTTPS proxy. */
    public static synchronized StandInServer start() {
        if (instance == null) {
            try {
                instance = new StandInServer();
            } catch (IOException | GeneralSecurityException e) {
                throw new IllegalStateException("stand-in server did not start", e);
            }
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(instance.getPort()));
            System.setProperty("https.proxyHost", "127.0.0.1");
            System.setProperty("https.proxyPort", String.valueOf(instance.tunnels.getLocalPort()));
        }
        return instance;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        synchronized (StandInServer.class) {
            server.stop(0);
            tlsServer.stop(0);
            try {
                tunnels.close();
            } catch (IOException ignored) {
            }
            executor.shutdownNow();
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
            if (instance == this) {
                instance = null;
            }
        }
    }

    /** The absolute URLs received so far, in order; each HTTPS tunnel shows as "CONNECT host:port" first. */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    private void record(String url) {
        synchronized (requests) {
            requests.add(url);
        }
    }

    private void acceptTunnels() {
        while (!tunnels.isClosed()) {
            try {
                Socket socket = tunnels.accept();
                executor.execute(() -> tunnel(socket));
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    /**
     * The https proxy port: a CONNECT to one of the TLS hosts is answered 200 and piped to the TLS
     * side; any other host gets 405, so nothing leaves this machine.
     */
    private void tunnel(Socket socket) {
        try (Socket client = socket) {
            client.setSoTimeout(30000);
            InputStream in = client.getInputStream();
            StringBuilder head = new StringBuilder();
            int c;
            while (head.indexOf("\r\n\r\n") < 0 && (c = in.read()) != -1) {
                head.append((char) c);
            }
            String[] parts = head.toString().split("\r\n", 2)[0].split(" ");
            String target = parts.length > 1 ? parts[1] : "";
            record("CONNECT " + target);
            OutputStream out = client.getOutputStream();
            if (!"CONNECT".equals(parts[0]) || !TLS_HOSTS.contains(target.replaceFirst(":443$", ""))) {
                out.write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\nConnection: close\r\n\r\n"
                        .getBytes(StandardCharsets.US_ASCII));
                return;
            }
            out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            out.flush();
            try (Socket tls = new Socket(tunnels.getInetAddress(), tlsServer.getAddress().getPort())) {
                executor.execute(() -> pipe(client, tls));
                pipe(tls, client);
            }
        } catch (IOException e) {
            // the client went away, or stop()
        }
    }

    private static void pipe(Socket from, Socket to) {
        try {
            from.getInputStream().transferTo(to.getOutputStream());
            to.shutdownOutput();
        } catch (IOException e) {
            // one side closed
        }
    }

    // ---------------------------------------------------------------- request handling

    private void serve(HttpExchange exchange, String scheme) throws IOException {
        String method = exchange.getRequestMethod();
        URI uri = exchange.getRequestURI();
        String hostHeader = exchange.getRequestHeaders().getFirst("Host");
        String host = uri.getHost();
        String url;
        if (uri.isAbsolute() && host != null) {
            url = uri.toString();
        } else {
            host = hostHeader == null ? "" : hostHeader.replaceFirst(":\\d+$", "");
            url = scheme + "://" + hostHeader + uri.toString();
        }
        record(url);
        Map<String, String> params = parseForm(uri.getRawQuery());
        if ("POST".equalsIgnoreCase(method)) {
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            if (contentType != null && contentType.contains("application/x-www-form-urlencoded")) {
                params.putAll(parseForm(body));
            }
        }
        String path = uri.getPath() == null || uri.getPath().isEmpty() ? "/" : uri.getPath();
        Reply reply;
        try {
            reply = route(host.toLowerCase(Locale.ROOT), path, params, cookie(exchange, "I"));
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = new Reply(500, "text/plain", new byte[0]);
        }
        if (reply == null) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        if ("HEAD".equalsIgnoreCase(method) || reply.body.length == 0) {
            exchange.sendResponseHeaders(reply.status, -1);
        } else {
            exchange.sendResponseHeaders(reply.status, reply.body.length);
            exchange.getResponseBody().write(reply.body);
        }
    }

    /** The value of a request cookie, or null. */
    private static String cookie(HttpExchange exchange, String name) {
        for (String header : exchange.getRequestHeaders().getOrDefault("Cookie", new ArrayList<>())) {
            for (String pair : header.split(";")) {
                String[] kv = pair.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals(name)) {
                    return kv[1];
                }
            }
        }
        return null;
    }

    private Reply route(String host, String path, Map<String, String> q, String cookieI) {
        if (IMAGE_HOSTS.contains(host) && path.matches("(?i).*\\.(png|jpe?g|gif|webp)$")) {
            return image(host + path);
        }
        switch (host) {
            case "houtai.example":
                return path.equals("/V10/api/getNavData2") ? json(navData()) : null;
            case "tianqi.2345.com":
                if (path.equals("/api/getWeatherInfo.php")) {
                    return json(weather(CITIES[0]));
                }
                if (path.startsWith("/t/tq_common_json/") && path.endsWith(".json")) {
                    String id = path.substring("/t/tq_common_json/".length(), path.length() - ".json".length());
                    for (String[] city : CITIES) {
                        if (city[0].equals(id)) {
                            return json(weather(city));
                        }
                    }
                }
                return null;
            case "houtai.portal.example":
                return path.equals("/api/getWheather") ? json(homeAds(q.get("ids"))) : null;
            case "backend.example":
                if (path.equals("/operAd/getAdData")) {
                    return json(splashAd());
                }
                return path.equals("/cityApi/getCity") ? json(newsCities()) : null;
            case "weather.example":
                return path.equals("/api/getCityInfo.php") ? json(obj("name", "上海", "pname", "上海",
                        "tname", "浦东", "tid", "5836201", "pid", "31", "cid", "58362",
                        "ppinyin", "shanghai", "cpinyin", "shanghai", "tpinyin", "pudong")) : null;
            case "news-code.example":
                return path.equals("/newskey/code") ? json(newsCode()) : null;
            case "ops.example":
                return path.equals("/v10/newnews/opernews") ? json(operNews(q)) : null;
            case "newspool-api.example":
            case "newsapi.example":
            case "news-api.example":
                return path.equals("/newsapi/newspool") ? json(newsList(q)) : null;
            case "news-backend.example":
                return path.equals("/newnews/appNewNews") ? json(newsList(q)) : null;
            case "comment.news.example":
                return json(comment(path, q));
            case "openapi.look.360.cn":
                if (path.equals("/v2/token")) {
                    String token = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
                    synchronized (videoTokens) {
                        videoTokens.add(token);
                    }
                    return json(obj("data", obj("access_token", token)));
                }
                return path.equals("/v2/list") ? json(videoList(q.get("access_token"))) : null;
            case "video.example":
                return path.equals("/play") && q.containsKey("vid")
                        ? json(obj("data", obj("url", "http://video.example/v/" + q.get("vid") + ".mp4"))) : null;
            case "app.vendor.example":
                return path.equals("/browser/api/feedback.php") ? json(feedback(q)) : vendor(path, q);
            case "update.browser.example":
                return updates.reply(path, q);
            case "app.example":
                return playerScripts(path, q);
            case "blacklist.example":
                return path.equals("/query_mobile.php") ? json(obj("status", isBlack(q.get("url")))) : null;
            case "sug.so.360.cn":
                return path.equals("/suggest") ? json(suggest(q.get("word"))) : null;
            case "sync.browser.example":
                return path.startsWith("/mobilefav/browser/") ? accounts.sync(path.substring(19), q, cookieI) : null;
            case "passport.vendor.example":
                return accounts.passport(path, q, cookieI);
            default:
                return null;
        }
    }

    // ---------------------------------------------------------------- news

    /** The code of this hour; the app turns it into its news key with its own CipherCodec. */
    private static JSONObject newsCode() {
        return obj("code", codeOfHour(System.currentTimeMillis() / 3600000L));
    }

    /** The same for an hour across restarts, so a key the app has kept stays good for three hours. */
    private static String codeOfHour(long hour) {
        Random digits = new Random(hour * 7919L);
        StringBuilder code = new StringBuilder("1");
        for (int i = 0; i < 8; i++) {
            code.append(digits.nextInt(10));
        }
        code.append('0');
        for (int i = 0; i < 3; i++) {
            code.append(digits.nextInt(10));
        }
        return code.toString();
    }

    private static boolean validKey(String key) {
        long hour = System.currentTimeMillis() / 3600000L;
        for (long h = hour; key != null && h > hour - 3; h--) {
            if (key.equals(CipherCodec.decodeCipher(codeOfHour(h)))) {
                return true;
            }
        }
        return false;
    }

    private static String channelName(String type) {
        for (String[] c : CHANNELS) {
            if (c[0].equals(type)) {
                return c[1];
            }
        }
        for (String[] c : CITIES) {
            if (c[2].equals(type)) {
                return c[1];
            }
        }
        return "资讯";
    }

    /** One page of a channel: pgnum 1 is the newest, 2, 3 ... go back, -1, -2 ... are newer still. */
    private JSONObject newsList(Map<String, String> q) {
        if (!validKey(q.get("key"))) {
            return obj("stat", 0, "endkey", "", "newkey", "", "data", arr());
        }
        String type = q.containsKey("type") ? q.get("type") : "toutiao";
        int page = parseInt(q.get("pgnum"), 1);
        JSONArray data = new JSONArray();
        for (int i = 0; i < PAGE_SIZE; i++) {
            data.add(newsItem(type, page, i));
        }
        return obj("stat", 1, "endkey", type + "_" + page + "_end", "newkey", type + "_" + page + "_new", "data", data);
    }

    private JSONObject newsItem(String type, int page, int i) {
        String name = channelName(type);
        int n = (page > 0 ? page - 1 : 100 - page) * PAGE_SIZE + i;
        String rowkey = type + (page < 0 ? "m" : "p") + Math.abs(page) + "n" + i;
        long date = System.currentTimeMillis() / 1000 - (page > 0 ? n : i) * 900L - 120;
        String img = "http://img.news.example/thumb/" + rowkey;
        JSONObject item = obj("rowkey", rowkey, "type", type, "topic", String.format(HEADLINES[n % HEADLINES.length], name),
                "source", SOURCES[n % SOURCES.length], "date", String.valueOf(date),
                "url", "http://m.news.example/a/" + rowkey + ".html", "hasComment", 1,
                "comment_count", commentCount(rowkey), "hotnews", n == 0 ? 1 : 0, "news_source", 5);
        switch (i % 4) {
            case 0:
                item.put("miniimg", arr(thumb(img + "_1.png"), thumb(img + "_2.png"), thumb(img + "_3.png")));
                item.put("miniimg_size", 3);
                break;
            case 1:
                item.put("miniimg", arr(thumb(img + "_1.png")));
                item.put("miniimg_size", 1);
                break;
            case 2:
                item.put("lbimg", arr(thumb(img + "_big.png")));
                item.put("miniimg", arr(thumb(img + "_1.png")));
                item.put("miniimg_size", 1);
                item.put("bigpic", 1);
                break;
            default:
                item.put("miniimg_size", 0);
        }
        return item;
    }

    private static JSONObject thumb(String src) {
        return obj("src", src, "imgwidth", 48, "imgheight", 48);
    }

    /**
     * Operator items on a channel's first page: an editor's pick (news_source 1) and a promotion
     * (news_source 2, shown in the feed's ad row, whose tap opens its page: recommendtype 2); plus the
     * ad rules while asked for.
     */
    private JSONObject operNews(Map<String, String> q) {
        String type = q.containsKey("type") ? q.get("type") : "toutiao";
        JSONArray data = new JSONArray();
        if (validKey(q.get("key")) && "1".equals(q.get("pgnum")) && !"360video".equals(type)) {
            String rowkey = type + "op1";
            data.add(obj("rowkey", rowkey, "type", type, "topic", "编辑推荐：" + channelName(type) + "频道本周精选",
                    "source", "编辑部", "date", String.valueOf(System.currentTimeMillis() / 1000 - 60),
                    "url", "http://m.news.example/a/" + rowkey + ".html", "hasComment", 1,
                    "comment_count", commentCount(rowkey), "isrecom", 1, "news_source", 1, "miniimg_size", 0));
            data.add(obj("rowkey", type + "op2", "type", type, "topic", "活动推荐：" + channelName(type) + "读者专享好礼",
                    "source", "运营推广", "date", String.valueOf(System.currentTimeMillis() / 1000 - 60),
                    "url", "http://m.portal.example/huodong/" + type + ".html", "news_source", 2, "recommendtype", "2",
                    "miniimg", arr(thumb("http://img.news.example/thumb/" + type + "op2_1.png")), "miniimg_size", 1));
        }
        JSONObject reply = obj("stat", 1, "endkey", type + "_op_end", "newkey", type + "_op_new", "data", data);
        if ("1".equals(q.get("adrule"))) {
            // no ad source is set up: the rules carry only the positions of the ad rows
            reply.put("adrules", obj("version", 1, "data", arr(),
                    "adPosRule", arr(obj("channel", "default", "first", 4, "space", 6))));
        }
        return reply;
    }

    // ---------------------------------------------------------------- comments

    private List<JSONObject> commentsOf(String aid) {
        List<JSONObject> list = comments.get(aid);
        if (list == null) {
            list = new ArrayList<>();
            String[][] seed = {{"吃瓜群众", "第一次看到这样的消息，涨知识了。"}, {"路人甲", "期待后续报道。"},
                    {"小明同学", "说得很有道理。"}};
            long now = System.currentTimeMillis();
            for (int i = 0; i < seed.length; i++) {
                list.add(obj("aid", aid, "idx", i + 1, "userid", String.valueOf(30001 + i), "username", seed[i][0],
                        "userpic", "http://my.example/member/avatar/11/" + (30001 + i) + "_big.jpg",
                        "content", seed[i][1], "cts", now - (seed.length - i) * 3600000L, "ding", 2 * i));
            }
            comments.put(aid, list);
        }
        return list;
    }

    private int commentCount(String aid) {
        synchronized (comments) {
            List<JSONObject> list = comments.get(aid);
            return list == null ? 3 : list.size();
        }
    }

    private JSONObject comment(String path, Map<String, String> q) {
        if (!validKey(CipherCodec.decodeCipher(q.get("key")))) { // the app sends its channel id (the code) here
            return obj("code", "000001", "msg", "key已失效", "keystat", 0);
        }
        String aid = q.containsKey("aid") ? q.get("aid") : "";
        synchronized (comments) {
            List<JSONObject> list = commentsOf(aid);
            switch (path) {
                case "/comment/list": {
                    // newest first; later pages continue below the idx of the last comment shown
                    boolean first = !q.containsKey("endkey") || "0".equals(q.get("endkey"));
                    int below = first ? Integer.MAX_VALUE : parseInt(q.get("idx"), 0);
                    JSONArray page = new JSONArray();
                    for (int i = list.size() - 1; i >= 0 && page.size() < 10; i--) {
                        if (list.get(i).getIntValue("idx") < below) {
                            page.add(list.get(i));
                        }
                    }
                    String endkey = page.isEmpty() ? "0" : String.valueOf(page.getJSONObject(page.size() - 1).getIntValue("idx"));
                    return obj("code", "200", "msg", "ok", "keystat", 1, "endkey", endkey, "totalrev", list.size(), "data", page);
                }
                case "/comment/ding":
                    for (JSONObject c : list) {
                        if (c.getIntValue("idx") == parseInt(q.get("idx"), -1)) {
                            c.put("ding", c.getIntValue("ding") + 1);
                            return obj("code", "200", "msg", "ok", "keystat", 1);
                        }
                    }
                    return obj("code", "404", "msg", "评论不存在", "keystat", 1);
                case "/comment/post": {
                    String content = q.get("content");
                    if (content == null || content.trim().isEmpty()) {
                        return obj("code", "400", "msg", "评论内容为空", "keystat", 1);
                    }
                    JSONObject c = obj("aid", aid, "idx", list.size() + 1, "userid", q.get("userid"),
                            "username", q.get("username"), "userpic", q.get("userpic"), "content", content,
                            "cts", System.currentTimeMillis(), "ding", 0);
                    list.add(c);
                    return obj("code", "200", "msg", "ok", "keystat", 1, "comment", c);
                }
                default:
                    return obj("code", "404", "msg", "unknown", "keystat", 1);
            }
        }
    }

    // ---------------------------------------------------------------- video channel

    private JSONObject videoList(String token) {
        boolean known;
        synchronized (videoTokens) {
            known = token != null && videoTokens.contains(token);
        }
        if (!known) {
            return obj("errno", 1002, "sid", "", "data", null);
        }
        int page;
        synchronized (this) {
            page = videoPage++;
        }
        JSONArray res = new JSONArray();
        for (int i = 0; i < 5; i++) {
            int vid = page * 5 + i + 1;
            int seconds = 60 + (vid * 37) % 300;
            String pic = "http://img.news.example/video/" + vid + ".png";
            String extra = JSON.toJSONString(obj("picUrl", pic, "playLink", "http://video.example/play?vid=" + vid,
                    "playCnt", 1000 + vid * 137, "totalTimeStr", String.format("%02d:%02d", seconds / 60, seconds % 60)));
            res.add(obj("f", "看点视频", "t", VIDEO_TITLES[(vid - 1) % VIDEO_TITLES.length], "i", pic,
                    "u", "http://video.example/page/" + vid + ".html", "s", "video", "style", 1,
                    "fromicon", "http://img.news.example/video/source_icon.png",
                    "exData", Base64.getEncoder().encodeToString(extra.getBytes(StandardCharsets.UTF_8)),
                    "duration", String.valueOf(seconds), "playcnt", 1000 + vid * 137, "playType", 1));
        }
        return obj("errno", 0, "sid", "s" + page, "data", obj("version", "1", "res", res));
    }

    // ---------------------------------------------------------------- app.vendor.example

    /** action=list gives this user's feedback; action=commit stores one, acknowledged at once. */
    private Object feedback(Map<String, String> q) {
        String uid = q.containsKey("uid") ? q.get("uid") : "";
        synchronized (feedback) {
            JSONArray items = feedback.get(uid);
            if (items == null) {
                items = new JSONArray();
                feedback.put(uid, items);
            }
            if ("commit".equals(q.get("action"))) {
                String content = q.get("content");
                if (content == null || content.trim().isEmpty()) {
                    return obj("status", false, "msg", "反馈内容为空");
                }
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
                String time = format.format(new Date());
                items.add(obj("feedback_time", time, "area", "上海", "feedback", content,
                        "reply", "已收到您的反馈，感谢支持！我们会尽快处理。", "reply_time", time));
                return obj("status", true);
            }
            return items;
        }
    }

}
