/*
 * Stand-in for the vendor's sign-in (passport) and bookmark sync servers (see StandInServer). It
 * knows a few made-up accounts. Login checks the MD5 of the password the app sends; after three
 * wrong passwords in a row it answers 304 until the captcha code comes along. A good login gets a
 * token, the cookie I, which user info, authorize and bookmark sync take. Sync keeps each
 * account's bookmarks as the app sends them and answers from what it holds.
 */
package standin.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import static standin.server.StandInReplies.*;

final class StandInAccounts {

    /** user name, password, passid, uid, nickname */
    static final String[][] ACCOUNTS = {
            {"xiaoming", "xm123456", "7500", "50007500", "小明"},
            {"lihua", "lihua2024", "10001", "50010001", "李华"},
            {"tester", "test1234", "2999", "50002999", ""}};
    /** The code the captcha image shows. */
    static final String CAPTCHA = "2580";

    private final Map<String, String[]> sessions = new HashMap<>();
    private final Map<String, Integer> failures = new HashMap<>();
    private final Map<String, Favourites> favourites = new HashMap<>();
    private int nextId = 1000;

    /** One account's bookmarks: folders (cid, name, children) and links (id, title, url, addtime). */
    private static class Favourites {
        int version = 1;
        final JSONArray root = new JSONArray();
    }

    // ---------------------------------------------------------------- passport.vendor.example

    synchronized Reply passport(String path, Map<String, String> q, String token) {
        String[] account = sessions.get(token);
        switch (path) {
            case "/clientapi/login":
                return json(login(q));
            case "/captcha":
                return captcha(CAPTCHA);
            case "/clientapi/authorize":
                return json(account == null ? obj("code", 600, "msg", "登录已过期，请重新登录")
                        : obj("code", 200, "msg", "ok", "data", obj("I", token)));
            case "/clientapi/user/info":
                return json(account == null ? obj("code", "600", "msg", "请先登录")
                        : obj("code", "200", "msg", "ok", "data", obj("uid", account[3], "id", account[2],
                        "username", account[0], "nickname", account[4])));
            default:
                return null;
        }
    }

    private JSONObject login(Map<String, String> q) {
        String user = q.containsKey("username") ? q.get("username") : "";
        int failed = failures.getOrDefault(user, 0);
        if (failed >= 3 && !CAPTCHA.equals(q.get("captcha_code"))) {
            return obj("code", 304, "msg", q.containsKey("captcha_code") ? "验证码错误" : "请输入验证码");
        }
        String[] account = null;
        for (String[] a : ACCOUNTS) {
            if (a[0].equals(user) && md5Hex(a[1].getBytes(StandardCharsets.UTF_8)).equalsIgnoreCase(q.get("password"))) {
                account = a;
            }
        }
        if (account == null) {
            failures.put(user, ++failed);
            return obj("code", failed >= 3 ? 304 : 403, "msg", "用户名或密码错误");
        }
        failures.remove(user);
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, account);
        return obj("code", 200, "msg", "登录成功", "data", obj("I", token));
    }

    // ---------------------------------------------------------------- sync.browser.example/mobilefav/browser/

    synchronized Reply sync(String file, Map<String, String> q, String token) {
        String[] account = sessions.get(token);
        if (account == null) {
            return json(obj("code", 600, "msg", "请先登录"));
        }
        Favourites fav = favourites.computeIfAbsent(account[3], uid -> new Favourites());
        Map<String, String> data = postData(q.get("postdata"));
        JSONObject reply;
        switch (file) {
            case "do.php":
                reply = obj("status", "true");
                break;
            case "download.php":
                reply = obj("status", "true", "fav", JSON.toJSONString(export(fav.root)));
                break;
            case "folder.php": {
                String name = decode(data.getOrDefault("name", ""));
                JSONObject folder = find(fav.root, "name", name);
                if (folder == null) {
                    folder = obj("type", "folder", "cid", String.valueOf(nextId++), "name", name, "children", new JSONArray());
                    fav.root.add(folder);
                    fav.version++;
                }
                reply = obj("status", "true", "data", folder.getString("cid"));
                break;
            }
            case "upload.php":
                reply = upload(fav, data.get("fav"));
                break;
            case "link.php":
                reply = link(fav, data);
                break;
            default:
                return null;
        }
        reply.put("version", String.valueOf(fav.version));
        return json(reply);
    }

    /** The app's encodeData undone: URL-encoded (mostly), Base64 of the text XOR the MD5 of an empty key. */
    private static Map<String, String> postData(String raw) {
        Map<String, String> data = new HashMap<>();
        if (raw == null) {
            return data;
        }
        byte[] bytes = Base64.getDecoder().decode(raw.contains("%") ? decode(raw) : raw);
        String key = md5Hex(new byte[0]);
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] ^= key.charAt(i % key.length());
        }
        for (String field : new String(bytes, StandardCharsets.UTF_8).split("\\|\t\\|")) {
            int eq = field.indexOf('=');
            if (eq > 0) {
                data.put(field.substring(0, eq), field.substring(eq + 1));
            }
        }
        return data;
    }

    /** The upload: a JSON array of folders (cid, name, children); links not held yet are added. */
    private JSONObject upload(Favourites fav, String payload) {
        JSONArray folders;
        try {
            folders = JSON.parseArray(payload);
        } catch (RuntimeException e) {
            folders = null;
        }
        if (folders == null) {
            return obj("status", "false", "msg", "书签数据有误");
        }
        for (Object item : folders) {
            JSONObject sent = (JSONObject) item;
            JSONArray children = children(fav.root, sent.getString("cid"));
            if (children == null) {
                children = new JSONArray();
                fav.root.add(obj("type", "folder", "cid", String.valueOf(nextId++), "name", sent.getString("name"),
                        "children", children));
            }
            for (Object link : sent.getJSONArray("children")) {
                JSONObject l = (JSONObject) link;
                if (find(children, "url", l.getString("url")) == null) {
                    children.add(obj("type", "link", "id", String.valueOf(nextId++), "title", l.getString("title"),
                            "url", l.getString("url"), "addtime", l.getString("addtime"), "remark", ""));
                }
            }
        }
        fav.version++;
        return obj("status", "true");
    }

    /** act=add, del, edit or move of one link in folder fid ("0" is the top). */
    private JSONObject link(Favourites fav, Map<String, String> d) {
        JSONArray folder = children(fav.root, d.get("fid"));
        if (folder == null) {
            return obj("status", "false", "msg", "文件夹不存在");
        }
        JSONObject link = find(folder, "url", "edit".equals(d.get("act")) ? d.get("oldurl") : d.get("url"));
        switch (String.valueOf(d.get("act"))) {
            case "add":
                if (link == null) {
                    link = obj("type", "link", "id", String.valueOf(nextId++), "title", d.get("title"), "url", d.get("url"),
                            "addtime", String.valueOf(System.currentTimeMillis() / 1000), "remark", "");
                    folder.add(link);
                    fav.version++;
                }
                return obj("status", "true", "data", link.getString("id"));
            case "del":
                if (link != null) {
                    folder.remove(link);
                    fav.version++;
                }
                return obj("status", "true");
            case "edit":
            case "move":
                if (link == null) {
                    return obj("status", "false", "msg", "书签不存在");
                }
                link.put("url", d.get("url"));
                link.put("title", d.get("title"));
                if (d.containsKey("to_index")) {
                    folder.remove(link);
                    folder.add(Math.max(0, Math.min(folder.size(), parseInt(d.get("to_index"), 0))), link);
                }
                fav.version++;
                return obj("status", "true", "data", link.getString("id"));
            default:
                return obj("status", "false", "msg", "未知操作");
        }
    }

    private static JSONObject find(JSONArray list, String key, String value) {
        for (Object item : list) {
            if (value != null && value.equals(((JSONObject) item).getString(key))) {
                return (JSONObject) item;
            }
        }
        return null;
    }

    /** The children of the folder with this cid ("0" or none: the top), or null. */
    private static JSONArray children(JSONArray list, String cid) {
        if (cid == null || "0".equals(cid)) {
            return list;
        }
        for (Object item : list) {
            JSONObject node = (JSONObject) item;
            if ("folder".equals(node.getString("type"))) {
                JSONArray found = cid.equals(node.getString("cid")) ? node.getJSONArray("children")
                        : children(node.getJSONArray("children"), cid);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The download's shape: a folder's children go as a JSON string. */
    private static JSONArray export(JSONArray list) {
        JSONArray out = new JSONArray();
        for (Object item : list) {
            JSONObject node = ((JSONObject) item).clone();
            if ("folder".equals(node.getString("type"))) {
                node.put("children", JSON.toJSONString(export(node.getJSONArray("children"))));
            }
            out.add(node);
        }
        return out;
    }
}
