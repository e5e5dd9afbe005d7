/*
 * Stand-in for the vendor servers (see StandInServer): the replies that keep no state, the made-up
 * data they draw on, and the bodies (JSON, text, solid PNG/GIF images, a zip for APK downloads).
 */
package standin.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class StandInReplies {

    private StandInReplies() {
    }

    private static final String NEWSPOOL = "http://newspool-api.example/newsapi/newspool";
    private static final String NAV_VERSION = "1700000001";
    private static final String RULES_VERSION = "1700000100";
    private static final int SPLASH_VERSION = 2;

    /** Hosts whose image paths (.png .jpg .gif ...) get a small image. */
    static final Set<String> IMAGE_HOSTS = new HashSet<>(Arrays.asList(
            "houtai.navhome.example", "img2.imagehost.example", "img3.imagehost.example",
            "app.navsite.example", "app.vendor.example", "houtai.portal.example",
            "img.news.example", "passport.vendor.example", "passport.account.example", "my.example"));

    /** title, url of the recommended sites */
    private static final String[][] SITES = {
            {"新闻", "http://m.news.example/"}, {"视频", "http://m.video.example/"},
            {"小说", "http://m.book.example/"}, {"购物", "http://m.shop.example/"},
            {"游戏", "http://m.game.example/"}, {"旅行", "http://m.travel.example/"},
            {"彩票", "http://m.lottery.example/"}, {"网址大全", "http://m.navhome.example/"}};

    /** type, title, url, default_channel, hasComment of the news channels */
    static final String[][] CHANNELS = {
            {"toutiao", "推荐", NEWSPOOL, "1", "1"}, {"360video", "视频", "http://openapi.look.360.cn/v2/list", "1", "1"},
            {"redian", "热点", NEWSPOOL, "1", "1"}, {"yule", "娱乐", NEWSPOOL, "1", "1"},
            {"tiyu", "体育", NEWSPOOL, "1", "1"}, {"keji", "科技", NEWSPOOL, "1", "1"}, {"local", "本地", NEWSPOOL, "1", "1"},
            {"caijing", "财经", NEWSPOOL, "0", "1"}, {"qiche", "汽车", NEWSPOOL, "0", "1"},
            {"lishi", "历史", NEWSPOOL, "0", "1"},
            {"hulianwang", "互联网", "http://news-backend.example/newnews/appNewNews?source=kuaibao&cid=328", "0", "0"}};

    /** id, city, pinyin, temp, aqi, img, weather, wind, low, high */
    static final String[][] CITIES = {
            {"58362", "上海", "shanghai", "18", "56", "10", "多云", "东南风3级", "14", "21"},
            {"54511", "北京", "beijing", "12", "88", "60", "晴", "北风2级", "5", "16"},
            {"58457", "杭州", "hangzhou", "20", "47", "63", "小雨", "东风2级", "16", "22"}};

    /** name, package, size, downloads */
    private static final String[][] APPS = {
            {"天气通", "com.example.weather", "6.2M", "1250000"}, {"记账本", "com.example.ledger", "4.8M", "860000"},
            {"扫码助手", "com.example.scanner", "3.1M", "2310000"}, {"阅读器", "com.example.reader", "9.7M", "540000"},
            {"天天菜谱", "com.example.recipes", "12.4M", "390000"}};

    /** A reply: status, content type and body. */
    static class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    // ---------------------------------------------------------------- home page

    static JSONObject navData() {
        JSONArray sites = new JSONArray();
        for (int i = 0; i < SITES.length; i++) {
            sites.add(obj("id", String.valueOf(1700000100 + i), "isLocked", i < 4 ? 1 : 0,
                    "u", SITES[i][1], "t", SITES[i][0], "c", "",
                    "img", "http://houtai.navhome.example/pic/logo/site_" + i + ".png"));
        }
        JSONArray channels = new JSONArray();
        for (String[] c : CHANNELS) {
            JSONObject channel = obj("title", c[1], "type", c[0], "url", c[2], "default_channel", Integer.parseInt(c[3]),
                    "hasComment", Integer.parseInt(c[4]), "new_type", 1);
            if (c[0].equals("local")) {
                // the local channel's news come from a city (ChannelCityFragment picks another)
                channel.put("city", CITIES[0][2]);
            }
            channels.add(channel);
        }
        return obj("recommendpic", obj("cid", "10", "cname", "名站", "v", NAV_VERSION, "data", sites),
                "news_channel", obj("v", Long.parseLong(NAV_VERSION), "cid", 20, "cname", "新闻频道", "data", channels));
    }

    static JSONObject weather(String[] c) {
        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("Asia/Shanghai"), Locale.CHINA);
        String[] weeks = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
        // The conditions come from the fixed CITIES rows, and only the date follows the clock. A
        // live weather service would report the actual weather, but this reply never changes with
        // it.
        int img = Integer.parseInt(c[5]);
        JSONObject day = obj("img", img, "imgNight", img, "tempHigh", Integer.parseInt(c[9]),
                "tempLow", Integer.parseInt(c[8]), "weather", c[6], "wind", c[7],
                "year", now.get(Calendar.YEAR), "month", now.get(Calendar.MONTH) + 1, "day", now.get(Calendar.DAY_OF_MONTH),
                "week", weeks[now.get(Calendar.DAY_OF_WEEK) - 1], "shortWea", c[6]);
        return obj("id", Integer.parseInt(c[0]), "city", c[1], "temp", c[3], "aqi", c[4], "day1", day);
    }

    /** ids is "100-0_200-0_...": slot 100 weather, 200 menu, 300 login text, 400 points mall. */
    static JSONObject homeAds(String ids) {
        JSONObject reply = obj("stat", 0);
        if (ids == null) {
            return reply;
        }
        for (String id : ids.split("_")) {
            switch (id.split("-")[0]) {
                case "100":
                    reply.put("weather", obj("data", obj("img", "http://houtai.portal.example/pic/ad/weather_ad.png",
                            "url", "http://m.portal.example/huodong/weather.html", "adtype", "", "title", "天气好礼")));
                    break;
                case "200":
                    reply.put("menuAd", obj("data", obj("img", "http://houtai.portal.example/pic/ad/menu_ad.png",
                            "url", "http://m.portal.example/huodong/menu.html", "title", "每日签到")));
                    break;
                case "300":
                    reply.put("login", obj("data", obj("title", "登录同步书签")));
                    break;
                case "400":
                    reply.put("duiba", obj("data", obj("url", "http://m.portal.example/duiba/index.html", "title", "积分商城")));
                    break;
                default:
                    continue;
            }
            reply.put("stat", 1);
        }
        return reply;
    }

    static JSONObject splashAd() {
        String img = "houtai.portal.example/pic/kaiping/kaiping_" + SPLASH_VERSION + ".png";
        long now = System.currentTimeMillis() / 1000;
        return obj("kaiping", obj("version", SPLASH_VERSION, "data", arr(obj("img", "http://" + img,
                "url", "http://m.portal.example/huodong/kaiping.html", "sdate", now - 86400, "edate", now + 30 * 86400L,
                "frequency", 4, "md5", md5Hex(image(img).body)))));
    }

    // ---------------------------------------------------------------- news cities

    static JSONObject newsCities() {
        return obj("stat", 1, "location", cityNode("上海", 1, "shanghai"), "data", arr(
                cityNode("北京", 1, "beijing"), cityNode("上海", 1, "shanghai"),
                obj("name", "浙江", "level", 1, "citys", arr(cityNode("杭州", 2, "hangzhou"), cityNode("宁波", 2, "ningbo"))),
                obj("name", "广东", "level", 1, "citys", arr(cityNode("广州", 2, "guangzhou"), cityNode("深圳", 2, "shenzhen")))));
    }

    private static JSONObject cityNode(String name, int level, String type) {
        return obj("name", name, "level", level, "new_type", 1, "has_comment", 1, "url", NEWSPOOL, "type", type);
    }

    // ---------------------------------------------------------------- app.vendor.example

    /** Ad-rule index and files, app store; feedback keeps state and is answered by the server. */
    static Reply vendor(String path, Map<String, String> q) {
        switch (path) {
            case "/browser/api/androidWebsite6.2.php": {
                // rule files the client holds in an older version
                JSONArray more = new JSONArray();
                String[][] rules = {{"abp_rule", "abprules_version"}, {"ex_rule", "exrules_version"},
                        {"white_list", "whitelist_version"}};
                for (String[] r : rules) {
                    if (!RULES_VERSION.equals(q.get(r[1]))) {
                        more.add(obj("name", r[0], "version", RULES_VERSION,
                                "url", "http://app.vendor.example/browser/rules/" + r[0] + ".txt"));
                    }
                }
                return json(obj("status", "SUCCESS", "more", more));
            }
            case "/browser/rules/abp_rule.txt":
                return text("text/plain", "[Adblock Plus 2.0]\n! 广告过滤规则\n||adserver.example^\n"
                        + "||tracker.example^\n||ads.example/banner/\nm.news.example##.ad-banner\n");
            case "/browser/rules/ex_rule.txt":
                return text("text/plain", "m.news.example,0,1,ad-float\nm.video.example,1,1,ad-bottom\n");
            case "/browser/rules/white_list.txt":
                return text("text/plain", "http://m.portal.example/\nhttp://app.vendor.example/\n");
            case "/qqstore/getRecomSoft": {
                int page = Math.max(1, parseInt(q.get("page"), 1));
                int size = Math.max(1, parseInt(q.get("pageSize"), 20));
                JSONArray list = new JSONArray();
                for (int i = (page - 1) * size; i < Math.min(APPS.length, page * size); i++) {
                    list.add(appInfo(i));
                }
                return json(obj("stat", 1, "errorCode", 0, "data", obj("appList", list)));
            }
            case "/qqstore/getSearchSuggestSoft":
                return json(appSuggest(q.get("keyword")));
            case "/qqstore/report":
                return json(obj("stat", 1));
            default:
                if (path.startsWith("/qqstore/apk/") && path.endsWith(".apk")) {
                    return new Reply(200, "application/vnd.android.package-archive", apk(path));
                }
                return null;
        }
    }

    private static JSONObject appInfo(int i) {
        String[] a = APPS[i];
        return obj("apkUrl", "http://app.vendor.example/qqstore/apk/" + a[1] + ".apk", "appName", a[0],
                "iconUrl", "http://app.vendor.example/qqstore/icon/" + a[1] + ".png", "fileSize", a[2],
                "packageName", a[1], "totalDownloadTimes", Long.parseLong(a[3]), "versionCode", 10 + i,
                "businessId", "rec_" + (i + 1));
    }

    /** Apps whose name shares the keyword, and recommended sites whose title does. */
    static JSONObject appSuggest(String keyword) {
        JSONArray apps = new JSONArray();
        JSONArray sites = new JSONArray();
        if (keyword != null && !keyword.trim().isEmpty()) {
            String k = keyword.trim();
            for (int i = 0; i < APPS.length; i++) {
                if (APPS[i][0].contains(k) || k.contains(APPS[i][0])) {
                    JSONObject app = appInfo(i);
                    apps.add(obj("title", APPS[i][0], "url", "http://app.vendor.example/qqstore/detail/" + APPS[i][1] + ".html",
                            "confirmUrl", app.getString("apkUrl"), "confirmButton", "下载",
                            "contentOne", (Long.parseLong(APPS[i][3]) / 10000) + "万次下载", "contentTwo", APPS[i][2],
                            "tag", "应用", "iconUrl", app.getString("iconUrl"), "packageName", APPS[i][1]));
                }
            }
            for (String[] site : SITES) {
                if (site[0].contains(k) || k.contains(site[0])) {
                    sites.add(obj("title", site[0], "url", site[1]));
                }
            }
        }
        return obj("stat", 1, "keyWord", keyword, "data", apps, "think", sites);
    }

    // ---------------------------------------------------------------- update.browser.example

    /**
     * What the update server holds, from settings read when the stand-in starts: standin.update, the
     * version code of a newer build (a made-up APK), and standin.patch, the version code a patch is
     * for. Unset, it holds neither: every version is the latest and no version gets a patch.
     */
    static class Updates {
        private static final String PATCH_VERSION = "1";
        private final int build = parseInt(System.getProperty("standin.update", ""), 0);
        private final int patched = parseInt(System.getProperty("standin.patch", ""), 0);
        private final String apkPath = "/apk/com.veltetor-" + build + ".apk";
        private final String patchPath = "/patch/" + patched + "-" + PATCH_VERSION + ".patch";
        /**
         * The update build is likewise a zip with only a text manifest giving the package and
         * version code. It is not an installable Android package the way a real update build is.
         */
        private final byte[] apk = zip("META-INF/MANIFEST.MF",
                "Manifest-Version: 1.0\nPackage: com.veltetor\nVersion-Code: " + build + "\n");
        private final byte[] patch = zip("patch.txt", "patch " + PATCH_VERSION + " of version " + patched + "\n");

        Reply reply(String path, Map<String, String> q) {
            boolean newer = parseInt(q.get("version"), build) < build;
            switch (path) {
                case "/api/checkUpdate.php": {
                    JSONObject reply = obj("appkey", q.get("appkey"), "packname", q.get("packname"),
                            "version", newer ? String.valueOf(build) : q.get("version"),
                            "user_version", q.get("user_version"), "channel", q.get("channel"),
                            "updatetype", newer ? "update" : "error",
                            "message", newer ? "发现新版本" : "the software is the latest version");
                    if (newer) {
                        reply.putAll(obj("filename", apkPath.substring(5), "filesize", String.valueOf(apk.length),
                                "md5", md5Hex(apk), "downurl", "http://update.browser.example" + apkPath,
                                "updatelog", "版本 " + build + "：\n1. 修复已知问题\n2. 提升浏览速度", "days_after", 3));
                    }
                    return json(reply);
                }
                case "/api/hotPatch.php":
                    return json(patched > 0 && String.valueOf(patched).equals(q.get("version"))
                            ? obj("status", true, "data", obj("patchVersion", PATCH_VERSION,
                                    "downUrl", "http://update.browser.example" + patchPath, "md5", md5Hex(patch)))
                            : obj("status", false));
                case "/api/downloadSo.php":
                    return json(obj("status", false));
                default:
                    if (build > 0 && path.equals(apkPath)) {
                        return new Reply(200, "application/vnd.android.package-archive", apk);
                    }
                    return patched > 0 && path.equals(patchPath) ? new Reply(200, "application/octet-stream", patch) : null;
            }
        }
    }

    // ---------------------------------------------------------------- player scripts

    static Reply playerScripts(String path, Map<String, String> q) {
        if (path.equals("/player_js/index.php") && "appConfig".equals(q.get("ctl"))) {
            return json(obj("version", "1.0", "jsPlayer", obj(
                    "main", obj("name", "videoMain", "version", "1", "url", "http://app.example/player_js/main.js",
                            "moudlePath", "http://app.example/player_js/moudle/",
                            "jsScope", arr("m.video.example", "m.news.example"), "blackList", arr("m.shop.example")),
                    "moudle", arr(obj("name", "videoSite", "version", "1", "siteScope", arr("m.video.example"))))));
        }
        if (path.equals("/player_js/main.js")) {
            // hands each <video> of the page to the app's player when tapped
            return text("application/javascript", "(function(){\n"
                    + "  if (!window.videobridge) return;\n"
                    + "  function hook(v){\n"
                    + "    if (v.__hooked) return; v.__hooked = true;\n"
                    + "    v.addEventListener('play', function(){\n"
                    + "      var src = v.currentSrc || v.src; if (!src) return;\n"
                    + "      videobridge.openPlayVideo(JSON.stringify({weburl: location.href, title: document.title,\n"
                    + "        data: {normal: [{url: src, size: '0', lenght: String(Math.floor(v.duration || 0))}]}}));\n"
                    + "    });\n"
                    + "  }\n"
                    + "  var list = document.getElementsByTagName('video');\n"
                    + "  for (var i = 0; i < list.length; i++) hook(list[i]);\n"
                    + "  if (location.host === 'm.video.example') videobridge.loadMoudlejs('videoSite');\n"
                    + "})();\n");
        }
        if (path.equals("/player_js/moudle/videoSite.js")) {
            return text("application/javascript", "(function(){\n"
                    + "  var list = document.querySelectorAll('[data-video-src]');\n"
                    + "  for (var i = 0; i < list.length; i++) (function(el){\n"
                    + "    el.addEventListener('click', function(){\n"
                    + "      videobridge.openPlayVideo(JSON.stringify({weburl: location.href, title: el.title || document.title,\n"
                    + "        data: {normal: [{url: el.getAttribute('data-video-src'), size: '0', lenght: '0'}]}}));\n"
                    + "    });\n"
                    + "  })(list[i]);\n"
                    + "})();\n");
        }
        return null;
    }

    // ---------------------------------------------------------------- blacklist, suggestions

    /** url is the page address, URL-encoded by the app before it is sent. */
    static boolean isBlack(String encoded) {
        if (encoded == null) {
            return false;
        }
        String url = decode(encoded);
        String host = url.replaceFirst("^[a-zA-Z]+://", "").split("[/?#:]", 2)[0].toLowerCase(Locale.ROOT);
        return host.equals("phishing.example") || host.endsWith(".phishing.example") || host.equals("malware.example");
    }

    static JSONObject suggest(String word) {
        JSONArray result = new JSONArray();
        if (word != null && !word.trim().isEmpty()) {
            for (String tail : new String[]{"是什么意思", "怎么样", "最新消息", "官网", "下载"}) {
                result.add(obj("word", word.trim() + tail));
            }
        }
        return obj("query", word, "result", result);
    }

    // ---------------------------------------------------------------- bodies

    static Reply json(Object value) {
        return text("application/json;charset=utf-8", JSON.toJSONString(value));
    }

    static Reply text(String type, String body) {
        if (!type.contains("charset")) {
            type = type + ";charset=utf-8";
        }
        return new Reply(200, type, body.getBytes(StandardCharsets.UTF_8));
    }

    /** A small solid image whose colour follows the path: a PNG, or a GIF for .gif paths. */
    static Reply image(String hostAndPath) {
        int rgb = hostAndPath.hashCode() & 0xffffff;
        if (hostAndPath.toLowerCase(Locale.ROOT).endsWith(".gif")) {
            byte[] gif = {'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, (byte) 0x80, 0, 0,
                    (byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb, 0, 0, 0,
                    0x2c, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 0x44, 1, 0, 0x3b};
            return new Reply(200, "image/gif", gif);
        }
        boolean splash = hostAndPath.contains("/kaiping/");
        return new Reply(200, "image/png", png(splash ? 90 : 48, splash ? 160 : 48, (x, y) -> rgb));
    }

    /** 3x5 dot digits, row by row */
    private static final String[] DIGITS = {"111101101101111", "010110010010111", "111001111100111",
            "111001111001111", "101101111001001", "111100111001111", "111100111101111", "111001001001001",
            "111101111101111", "111101111001111"};

    /** A captcha image: the digits of the code, dark on light, each dot 4 pixels. */
    static Reply captcha(String code) {
        return new Reply(200, "image/png", png(16 * code.length() + 4, 28, (x, y) -> {
            int digit = (x - 4) / 16;
            int col = (x - 4) % 16 / 4;
            int row = (y - 4) / 4;
            boolean dot = x >= 4 && col < 3 && y >= 4 && row < 5
                    && DIGITS[code.charAt(digit) - '0'].charAt(row * 3 + col) == '1';
            return dot ? 0x303a8c : 0xe8ecf4;
        }));
    }

    private static byte[] png(int width, int height, java.util.function.IntBinaryOperator rgbAt) {
        byte[] raw = new byte[height * (1 + width * 3)];
        for (int y = 0, p = 0; y < height; y++) {
            raw[p++] = 0; // filter: none
            for (int x = 0; x < width; x++) {
                int rgb = rgbAt.applyAsInt(x, y);
                raw[p++] = (byte) (rgb >> 16);
                raw[p++] = (byte) (rgb >> 8);
                raw[p++] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!deflater.finished()) {
            zipped.write(buf, 0, deflater.deflate(buf));
        }
        deflater.end();
        byte[] header = {0, 0, 0, 0, 0, 0, 0, 0, 8, 2, 0, 0, 0}; // 8-bit RGB
        putInt(header, 0, width);
        putInt(header, 4, height);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
        chunk(out, "IHDR", header);
        chunk(out, "IDAT", zipped.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] len = new byte[4];
        putInt(len, 0, data.length);
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        byte[] sum = new byte[4];
        putInt(sum, 0, (int) crc.getValue());
        out.write(len, 0, 4);
        out.write(name, 0, 4);
        out.write(data, 0, data.length);
        out.write(sum, 0, 4);
    }

    private static void putInt(byte[] b, int at, int v) {
        b[at] = (byte) (v >>> 24);
        b[at + 1] = (byte) (v >>> 16);
        b[at + 2] = (byte) (v >>> 8);
        b[at + 3] = (byte) v;
    }

    /** An APK is a zip: this one holds only a manifest naming the package. */
    private static byte[] apk(String path) {
        // The APK served here is a zip holding only a text META-INF/MANIFEST.MF that names the
        // package. A real Android package must also carry a binary AndroidManifest.xml, compiled
        // code and a signature, so Android's package installer will not install this one.
        String pkg = path.substring(path.lastIndexOf('/') + 1, path.length() - ".apk".length());
        return zip("META-INF/MANIFEST.MF", "Manifest-Version: 1.0\nPackage: " + pkg + "\n");
    }

    /** A zip of one text file. */
    private static byte[] zip(String name, String text) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(name));
            zip.write(text.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    // ---------------------------------------------------------------- helpers

    static JSONObject obj(Object... keysAndValues) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            o.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return o;
    }

    static JSONArray arr(Object... items) {
        JSONArray a = new JSONArray();
        Collections.addAll(a, items);
        return a;
    }

    static Map<String, String> parseForm(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq));
            map.put(key, eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return map;
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    static int parseInt(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return fallback;
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static String md5Hex(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
