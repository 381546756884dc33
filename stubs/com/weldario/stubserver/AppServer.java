/*
 * Stand-in for the app's own server (the host behind model.manager.NetManager), written from
 * NetManager's callers: accounts and tokens, SMS and mail codes, profile, favourites posted by URL,
 * the change list that pull reads, share links, drift bottles, friends and code words, index notice,
 * version check, the reminder market and the template and theme catalogue with its zips (Catalog).
 * Runs on loopback only, with the mail host that holds each account's mailbox (GreenMail: SMTPS, IMAPS, and
 * SMTP for its own mail); data mail that reaches a mailbox is filed under its data's folder and listed as a change.
 * State lives in memory. Every action is a form POST (or GET) to <base>/index.php with "a=<action>"; the answer
 * is {"code":0|n,"msg":"...","data":...}; 2400 means the token was replaced by a newer login or the account is gone.
 * Alone: java -cp <classes, gson, greenmail> com.weldario.stubserver.AppServer [port [content folder]]
 */
package com.weldario.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Store;
import javax.mail.search.SubjectTerm;

public class AppServer {
    public static final String MAIL_DOMAIN = "mail.example";
    /** A code word finds its owner for this many seconds after it is created. */
    static final long COUNTERSIGN_LIFE = 7 * 24 * 3600;
    static final Gson GSON = new Gson();

    static class Account {
        transient String password = "";
        String userid, username, loginname = "", nickname = "", email, intro = "", headImg = "",
                gender = "", phoneNumber = "", useremail = "", userwx = "", userqq = "", userfb = "", countersign = "";
        int registerType, isVip;
        transient String token;
        transient Map<String, String> remind = new LinkedHashMap<String, String>();
        transient List<String> friends = new ArrayList<String>(), requests = new ArrayList<String>();
        /** Every code word the account created, oldest first: {code word, creation time in seconds}. */
        transient List<Object[]> countersigns = new ArrayList<Object[]>();
    }

    static class Change {
        String email, folder, operate, dataId;
        long version;
    }

    static class Refusal extends Exception {
        final int code;

        Refusal(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private final int port;
    private final Catalog catalog;
    private final File dir;
    private FavoriteMail mail;
    private GreenMail greenMail;
    private HttpServer http;
    private String base;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
    private final Map<String, String> loginNames = new HashMap<String, String>();
    private final Map<String, String> tokens = new HashMap<String, String>();
    private final Map<String, String> replacedTokens = new HashMap<String, String>();
    private final Map<String, String> smsCodes = new HashMap<String, String>();
    private final Map<String, String> mailCodes = new HashMap<String, String>();
    private final Map<String, List<Change>> changes = new HashMap<String, List<Change>>();
    /** "userid/dataId" of each data whose mail is filed in its folder. */
    private final Set<String> filed = new HashSet<String>();
    private final Map<String, String[]> shares = new HashMap<String, String[]>();
    private final List<String[]> bottles = new ArrayList<String[]>();
    /** The letters of each user: the bottles they scooped, by user id. */
    private final Map<String, List<String[]>> letters = new HashMap<String, List<String[]>>();
    private long lastVersion, lastDataTime, lastUserid = 100000;

    /** port 0 picks a free one; dir holds templates/, themes/, notice.json (seeded when missing). */
    public AppServer(int port, File dir) throws IOException {
        this.port = port;
        this.dir = dir;
        this.catalog = new Catalog(dir);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8790;
        File dir = args.length > 1 ? new File(args[1]) : Files.createTempDirectory("appserver").toFile();
        AppServer server = new AppServer(port, dir);
        System.out.println("App server at " + server.start() + " (content " + dir + ")");
    }

    /** Returns the base URL that NetManager.init takes, e.g. http://127.0.0.1:8790/index.php; the mail host takes the
     *  settings' SMTPS and IMAPS ports (free ones when port is 0). */
    public synchronized String start() throws IOException {
        greenMail = new GreenMail(new ServerSetup[]{
                new ServerSetup(port == 0 ? 0 : Integer.getInteger("mark.mail.cn.smtp.port", 3465), "127.0.0.1", ServerSetup.PROTOCOL_SMTPS),
                new ServerSetup(port == 0 ? 0 : Integer.getInteger("mark.mail.cn.imap.port", 3993), "127.0.0.1", ServerSetup.PROTOCOL_IMAPS),
                new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP)});
        greenMail.start();
        setMailServer(greenMail.getSmtp().getPort());
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ExecutorService pool = Executors.newCachedThreadPool();
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
        String root = "http://127.0.0.1:" + http.getAddress().getPort();
        base = root + "/index.php";
        catalog.setRoot(root);
        return base;
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            ((ExecutorService) http.getExecutor()).shutdownNow();
            http = null;
            greenMail.stop();
        }
    }

    /** Favourites posted by URL are then also mailed, by SMTP on loopback, into the user's INBOX. */
    public void setMailServer(int smtpPort) {
        mail = new FavoriteMail(smtpPort);
    }

    /** The mail host, which holds a mailbox for each account. */
    public GreenMail mailHost() {
        return greenMail;
    }

    /** The last SMS code sent to a phone number (what the user would read on the phone). */
    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    public synchronized String mailCode(String email) {
        return mailCodes.get(email);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = params(ex);
            if (path.startsWith("/file/")) {
                File f = catalog.file(path.substring(6));
                if (f == null) {
                    send(ex, 404, "text/plain", "not found".getBytes("UTF-8"));
                } else {
                    send(ex, 200, "application/octet-stream", Files.readAllBytes(f.toPath()));
                }
            } else if (path.startsWith("/share/")) {
                page(ex, sharePage(path.substring(7)));
            } else if (path.startsWith("/bottle_share/")) {
                String token = p.containsKey("token") ? p.get("token") : cookie(ex, "yijin_token");
                page(ex, path.startsWith("/bottle_share/letter_list/") ? letterPage(token) : bottlePage(token));
            } else {
                JsonObject out = new JsonObject();
                try {
                    Object data = action(p.get("a") == null ? "" : p.get("a"), p);
                    out.addProperty("code", 0);
                    out.addProperty("msg", "ok");
                    out.add("data", data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data));
                } catch (Refusal r) {
                    out.addProperty("code", r.code);
                    out.addProperty("msg", r.getMessage());
                }
                send(ex, 200, "application/json; charset=utf-8", out.toString().getBytes("UTF-8"));
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
        }
    }

    private Object action(String a, Map<String, String> p) throws Refusal, IOException {
        switch (a) {
            case "sms_send": return sendCode(smsCodes, need(p, "phone"), p.get("type"));
            case "mail_send": return sendCode(mailCodes, need(p, "email"), p.get("type"));
            case "register": return register(p);
            case "login": return login(p);
            case "login_token": return user(auth(p));
            case "login_oauth": return loginOAuth(p);
            case "check_password": return byPassword(p) != null;
            case "share_publish": return share(byPassword(p), p);
            case "reset_password": return resetPassword(p);
            case "version": return version(p.get("version"));
            case "union_id": return unionId(need(p, "access_token"));
            case "notice": return catalog.notice();
            case "templates": return catalog.templates(p.get("theme_id"));
            case "template": return catalog.template(need(p, "name"));
            case "themes": return catalog.themes();
            case "favorite_templates": return catalog.favoriteTemplates();
            case "remind_market": return catalog.remindMarket();
            case "collection_config": return catalog.collectionConfig(need(p, "channel"));
            case "log": return log(p);
            default: return userAction(a, auth(p), p);
        }
    }

    private Object userAction(String a, Account u, Map<String, String> p) throws Refusal, IOException {
        switch (a) {
            case "token": return u.token;
            case "user_update": return updateUser(u, p);
            case "modify_password": return modifyPassword(u, p);
            case "bind_phone": return bindPhone(u, p);
            case "bind_oauth": return bindOAuth(u, p);
            case "unbind_oauth": return unbindOAuth(u, need(p, "channel"));
            case "delete_user": return deleteUser(u);
            case "template_bind": return !u.userwx.isEmpty();
            case "space": return space(u);
            case "wx_remind": return remind(u);
            case "wx_remind_set": return setRemind(u, p);
            case "checkout": return checkout(u, p);
            case "folder": return folder(u, need(p, "subject"));
            case "json": return json(u, need(p, "content"));
            case "collect": return collect(u, need(p, "url"), p.get("category"));
            case "share": return share(u, p);
            case "bottle": return bottle(u, p);
            case "friend_list": return friendGroup(u.friends, "1");
            case "friend_waiting": return friendGroup(u.requests, "0");
            case "friend_info": return friend(find(need(p, "name")));
            case "friend_request": return request(u, find(need(p, "name")));
            case "friend_countersign": return request(u, byCountersign(need(p, "countersign")));
            case "friend_agree": return agree(u, need(p, "names"));
            case "friend_delete": return unfriend(u, find(need(p, "name")));
            case "friend_search": return search(need(p, "text"), p.get("by"));
            case "countersign_create": return countersign(u, need(p, "countersign"));
            case "countersign_list": return countersigns(u);
            case "friend_package": return friendPackage(u);
            default: throw new Refusal(1, "unknown action " + a);
        }
    }

    // ---- accounts ----

    private synchronized Object sendCode(Map<String, String> codes, String to, String type) throws Refusal {
        boolean known = loginNames.containsKey(to);
        if ("reset".equals(type) && !known) throw new Refusal(1, "no account uses " + to);
        if (!"reset".equals(type) && known) throw new Refusal(1, to + " is already registered");
        codes.put(to, String.format("%06d", random.nextInt(1000000)));
        return true;
    }

    private void useCode(Map<String, String> codes, String to, String code) throws Refusal {
        if (code == null || !code.equals(codes.get(to))) throw new Refusal(1, "wrong verification code");
        codes.remove(to);
    }

    private synchronized Object register(Map<String, String> p) throws Refusal {
        String phone = p.get("phone"), email = p.get("email"), pwd = need(p, "password");
        String name = phone != null ? phone : need(p, "email");
        if (loginNames.containsKey(name)) throw new Refusal(1, name + " is already registered");
        useCode(phone != null ? smsCodes : mailCodes, name, p.get("code"));
        Account u = newAccount(name, pwd);
        if (phone != null) u.phoneNumber = phone; else u.useremail = email;
        u.registerType = phone != null ? 1 : 2;
        return session(u);
    }

    private Account newAccount(String loginname, String pwd) {
        Account u = new Account();
        u.userid = String.valueOf(++lastUserid);
        u.username = "u" + u.userid;
        u.email = u.username + "@" + MAIL_DOMAIN;
        u.nickname = u.username;
        u.loginname = loginname;
        u.password = pwd;
        accounts.put(u.userid, u);
        if (!loginname.isEmpty()) loginNames.put(loginname, u.userid);
        greenMail.setUser(u.email, u.email, pwd);
        return u;
    }

    private synchronized Object login(Map<String, String> p) throws Refusal {
        Account u = accounts.get(loginNames.get(need(p, "loginname")));
        if (u == null) throw new Refusal(1, "account does not exist");
        if (!u.password.equals(p.get("password"))) throw new Refusal(1, "wrong password");
        return session(u);
    }

    /** A new login replaces the user's token; the old one then answers 2400. */
    private JsonObject session(Account u) {
        if (u.token != null) {
            tokens.remove(u.token);
            replacedTokens.put(u.token, u.userid);
        }
        byte[] b = new byte[16];
        random.nextBytes(b);
        u.token = new java.math.BigInteger(1, b).toString(16);
        tokens.put(u.token, u.userid);
        JsonObject o = user(u);
        o.addProperty("token", u.token);
        return o;
    }

    private JsonObject user(Account u) {
        return GSON.toJsonTree(u).getAsJsonObject();
    }

    private synchronized Account auth(Map<String, String> p) throws Refusal {
        String token = p.get("token");
        if (token != null && tokens.containsKey(token)) return accounts.get(tokens.get(token));
        if (token != null && replacedTokens.containsKey(token)) throw new Refusal(2400, "signed in elsewhere");
        if (accounts.containsKey(p.get("userid"))) throw new Refusal(2401, "please sign in");
        throw new Refusal(2400, "account does not exist");
    }

    private synchronized Object loginOAuth(Map<String, String> p) throws Refusal {
        String key = oauthKey(p);
        Account u = accounts.get(loginNames.get(key));
        if (u == null) {
            u = newAccount("", "");
            setOAuth(u, need(p, "channel"), key);
        }
        return session(u);
    }

    private String oauthKey(Map<String, String> p) throws Refusal {
        String id = opt(p, "unionid", "").isEmpty() ? need(p, "openid") : p.get("unionid");
        return need(p, "channel") + ":" + id;
    }

    private void setOAuth(Account u, String channel, String key) throws Refusal {
        switch (channel) {
            case "wx": u.userwx = key; break;
            case "qq": u.userqq = key; break;
            case "wb": case "fb": u.userfb = key; break;
            default: throw new Refusal(1, "unknown channel " + channel);
        }
        loginNames.put(key, u.userid);
    }

    private synchronized Object bindOAuth(Account u, Map<String, String> p) throws Refusal {
        String key = oauthKey(p);
        if (loginNames.containsKey(key)) throw new Refusal(1, "this account is bound to another user");
        setOAuth(u, p.get("channel"), key);
        return user(u);
    }

    /** channel wx, qq or email; the phone number stays as the way to sign in. */
    private synchronized Object unbindOAuth(Account u, String channel) throws Refusal {
        String key = "wx".equals(channel) ? u.userwx : "qq".equals(channel) ? u.userqq : "email".equals(channel) ? u.useremail : u.userfb;
        if (key.isEmpty()) throw new Refusal(1, "not bound");
        if (u.phoneNumber.isEmpty()) throw new Refusal(1, "bind a phone number first");
        loginNames.remove(key);
        if ("wx".equals(channel)) u.userwx = ""; else if ("qq".equals(channel)) u.userqq = "";
        else if ("email".equals(channel)) u.useremail = ""; else u.userfb = "";
        if (key.equals(u.loginname)) u.loginname = u.phoneNumber;
        return user(u);
    }

    /** The account named by loginname and password, without a session (a publisher shares this way). */
    private synchronized Account byPassword(Map<String, String> p) throws Refusal {
        Account u = accounts.get(loginNames.get(need(p, "loginname")));
        if (u == null || !u.password.equals(p.get("password"))) throw new Refusal(1, "wrong password");
        return u;
    }

    private synchronized Object resetPassword(Map<String, String> p) throws Refusal {
        String phone = need(p, "phone");
        Account u = accounts.get(loginNames.get(phone));
        if (u == null) throw new Refusal(1, "no account uses " + phone);
        useCode(smsCodes, phone, p.get("code"));
        u.password = need(p, "password");
        greenMail.setUser(u.email, u.email, u.password);
        return true;
    }

    private synchronized Object modifyPassword(Account u, Map<String, String> p) throws Refusal {
        if (!u.password.isEmpty() && !u.password.equals(p.get("password"))) throw new Refusal(1, "wrong password");
        u.password = need(p, "new_password");
        greenMail.setUser(u.email, u.email, u.password);
        return true;
    }

    private synchronized Object bindPhone(Account u, Map<String, String> p) throws Refusal {
        String phone = need(p, "phone");
        if (loginNames.containsKey(phone)) throw new Refusal(1, phone + " is already registered");
        useCode(smsCodes, phone, p.get("code"));
        u.phoneNumber = phone;
        loginNames.put(phone, u.userid);
        return user(u);
    }

    private synchronized Object updateUser(Account u, Map<String, String> p) {
        u.nickname = opt(p, "nickname", u.nickname);
        u.intro = opt(p, "intro", u.intro);
        u.headImg = opt(p, "headImg", u.headImg);
        u.gender = opt(p, "gender", u.gender);
        return user(u);
    }

    private synchronized Object deleteUser(Account u) {
        accounts.remove(u.userid);
        loginNames.values().removeAll(Collections.singleton(u.userid));
        tokens.remove(u.token);
        changes.remove(u.userid);
        return true;
    }

    private synchronized Object space(Account u) {
        JsonObject o = new JsonObject();
        o.addProperty("sum", String.valueOf(100 + 50 * u.friends.size()));
        List<Map<String, String>> items = new ArrayList<Map<String, String>>();
        for (String f : u.friends) {
            Map<String, String> item = new LinkedHashMap<String, String>();
            item.put("createdate", accounts.containsKey(f) ? accounts.get(f).nickname : f);
            item.put("num", "50");
            items.add(item);
        }
        o.add("items", GSON.toJsonTree(items));
        return o;
    }

    private synchronized Object remind(Account u) {
        Map<String, Object> r = new LinkedHashMap<String, Object>(u.remind);
        r.put("bind", !u.userwx.isEmpty());
        return r;
    }

    private synchronized Object setRemind(Account u, Map<String, String> p) throws Refusal {
        if (u.userwx.isEmpty()) throw new Refusal(1, "bind WeChat first");
        u.remind.put("remindstatus", opt(p, "remindstatus", "0"));
        u.remind.put("remindtime", opt(p, "remindtime", ""));
        return remind(u);
    }

    private Object version(String clientVersion) {
        JsonObject o = new JsonObject();
        String latest = System.getProperty("appserver.latestVersion", "");
        boolean newer = !latest.isEmpty() && clientVersion != null && compareVersions(latest, clientVersion) > 0;
        o.addProperty("url", newer ? base.replace("/index.php", "/file/app-" + latest + ".apk") : "");
        o.addProperty("info", newer ? "Version " + latest + " is available" : "This is the latest version");
        return o;
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? Integer.parseInt(x[i].replaceAll("\\D", "0")) : 0,
                    i < y.length ? Integer.parseInt(y[i].replaceAll("\\D", "0")) : 0);
            if (d != 0) return d;
        }
        return 0;
    }

    /** A stable id per QQ access token, as the sign-in service would give. */
    private Object unionId(String accessToken) {
        return "qq" + Integer.toHexString(accessToken.hashCode() & 0x7fffffff);
    }

    /** Appends an uploaded local log to logs/<deviceId>.log in the content folder. */
    private synchronized Object log(Map<String, String> p) throws IOException {
        File f = new File(dir, "logs/" + opt(p, "deviceId", "unknown") + ".log");
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), (opt(p, "content", "") + "\n").getBytes("UTF-8"), java.nio.file.StandardOpenOption.CREATE,
                java.nio.file.StandardOpenOption.APPEND);
        return true;
    }

    // ---- the change list, favourites, shares, bottles ----

    private synchronized Change addChange(Account u, String dataId, String operate) {
        List<Change> list = changes.get(u.userid);
        if (list == null) changes.put(u.userid, list = new ArrayList<Change>());
        for (int i = list.size() - 1; i >= 0; i--) if (list.get(i).dataId.equals(dataId)) list.remove(i);
        Change c = new Change();
        c.email = u.email;
        c.dataId = dataId;
        c.operate = operate;
        c.folder = folderOf(dataId);
        c.version = ++lastVersion;
        list.add(c);
        return c;
    }

    /** The IMAP folder of a data id, as the client's MailManager names them. */
    static String folderOf(String dataId) {
        String cat = dataId.length() < 5 ? "" : dataId.substring(0, 4);
        if (cat.equals("1000") || cat.equals("1002") || cat.equals("1004")) return cat;
        if (cat.equals("1005")) return "INBOX";
        try {
            return new SimpleDateFormat("yyyy_MM").format(new Date(Long.parseLong(dataId.substring(5)))) + "/" + cat;
        } catch (RuntimeException e) {
            return "INBOX";
        }
    }

    /** dir "old": changes below version (all when 0); "new": changes above it. */
    private synchronized Object checkout(Account u, Map<String, String> p) throws Refusal {
        fileMail(u);
        long v = Long.parseLong(opt(p, "version", "0"));
        boolean newer = "new".equals(p.get("dir"));
        List<Change> out = new ArrayList<Change>();
        List<Change> list = changes.get(u.userid);
        if (list != null) for (Change c : list) if (newer ? c.version > v : v == 0 || c.version < v) out.add(c);
        return out;
    }

    /** Files each data mail in the user's INBOX under its data's folder, in place of the data's older mail, and lists
     *  it as added; a filed data whose mail is gone is listed as deleted. */
    private synchronized void fileMail(Account u) throws Refusal {
        try {
            Store store = greenMail.getImaps().createStore();
            store.connect(u.email, u.password);
            Folder inbox = store.getFolder("INBOX");
            inbox.open(Folder.READ_WRITE);
            for (Message m : inbox.getMessages()) {
                String dataId = m.getSubject() == null ? "" : m.getSubject(), path = folderOf(dataId);
                if (path.equals("INBOX")) continue;
                Folder folder = store.getFolder(path);
                if (!folder.exists()) folder.create(Folder.HOLDS_MESSAGES);
                folder.open(Folder.READ_WRITE);
                for (Message old : folder.search(new SubjectTerm(dataId))) old.setFlag(Flags.Flag.DELETED, true);
                folder.close(true);
                inbox.copyMessages(new Message[]{m}, folder);
                m.setFlag(Flags.Flag.DELETED, true);
                addChange(u, dataId, "a");
                filed.add(u.userid + "/" + dataId);
            }
            inbox.close(true);
            List<Change> list = changes.get(u.userid);
            if (list != null) for (Change c : new ArrayList<Change>(list)) {
                if (!filed.contains(u.userid + "/" + c.dataId)) continue;
                Folder folder = store.getFolder(c.folder);
                folder.open(Folder.READ_ONLY);
                if (folder.search(new SubjectTerm(c.dataId)).length == 0 && filed.remove(u.userid + "/" + c.dataId)) addChange(u, c.dataId, "d");
                folder.close(false);
            }
            store.close();
        } catch (MessagingException e) {
            throw new Refusal(1, "the mailbox could not be read");
        }
    }

    private synchronized Object folder(Account u, String subject) throws Refusal {
        List<Change> list = changes.get(u.userid);
        if (list != null) for (Change c : list) if (c.dataId.equals(subject)) return c;
        throw new Refusal(1, "no data " + subject);
    }

    private Object json(Account u, String content) throws Refusal {
        String dataId;
        try {
            dataId = GSON.fromJson(content, JsonObject.class).get("dataId").getAsString();
        } catch (RuntimeException e) {
            throw new Refusal(1, "content is not data JSON");
        }
        return addChange(u, dataId, "a");
    }

    /** Fetches the page, keeps its title, and lists the new favourite (1006) in the change list. */
    private Object collect(Account u, String url, String category) throws Refusal {
        String html;
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setConnectTimeout(5000);
            c.setReadTimeout(5000);
            if (c.getResponseCode() != 200) throw new Refusal(1, "the page answered " + c.getResponseCode());
            html = new String(read(c.getInputStream()), "UTF-8");
        } catch (IOException | IllegalArgumentException e) {
            throw new Refusal(1, "the page could not be fetched");
        }
        Matcher m = Pattern.compile("<title[^>]*>(.*?)</title>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(html);
        String title = m.find() ? m.group(1).trim() : url;
        long time;
        synchronized (this) {
            time = lastDataTime = Math.max(lastDataTime + 1, System.currentTimeMillis());
        }
        if (mail != null) mail.deliverFavorite(u.email, "1006_" + time, time, title, url, category == null ? "" : category, html);
        Change c = addChange(u, "1006_" + time, "a");
        if (mail != null) c.folder = "INBOX";
        return c;
    }

    private synchronized Object share(Account u, Map<String, String> p) throws Refusal {
        String dataId = need(p, "dataId");
        String id = Integer.toHexString((u.userid + "/" + dataId).hashCode() & 0x7fffffff);
        shares.put(id, new String[]{u.userid, opt(p, "title", ""), opt(p, "content", ""), dataId});
        return base.replace("/index.php", "/share/" + id);
    }

    private synchronized String sharePage(String id) {
        String[] s = shares.get(id);
        return s == null ? null : "<title>" + esc(s[1]) + "</title><h1>" + esc(s[1]) + "</h1><div>" + esc(s[2]) + "</div>";
    }

    private synchronized Object bottle(Account u, Map<String, String> p) throws Refusal {
        bottles.add(new String[]{u.userid, need(p, "dataId"), opt(p, "title", ""), opt(p, "content", "")});
        return bottles.size();
    }

    /** A random bottle thrown by someone other than the token's user. */
    private synchronized String bottlePage(String token) {
        String me = token == null ? null : tokens.get(token);
        List<String[]> others = new ArrayList<String[]>();
        for (String[] b : bottles) if (!b[0].equals(me)) others.add(b);
        if (others.isEmpty()) return "<p>The sea is empty.</p>";
        String[] b = others.get(random.nextInt(others.size()));
        if (me != null) {
            if (!letters.containsKey(me)) letters.put(me, new ArrayList<String[]>());
            if (!letters.get(me).contains(b)) letters.get(me).add(b);
        }
        return bottleHtml(b);
    }

    private String bottleHtml(String[] b) {
        Account from = accounts.get(b[0]);
        return "<h1>" + esc(b[2]) + "</h1><div>" + b[3] + "</div><p>" + esc(from == null ? "" : from.nickname) + "</p>";
    }

    /** The token's user's letters: the bottles they scooped, oldest first. */
    private synchronized String letterPage(String token) {
        List<String[]> mine = token == null ? null : letters.get(tokens.get(token));
        if (mine == null) return "<p>No letters yet.</p>";
        StringBuilder out = new StringBuilder();
        for (String[] b : mine) out.append(bottleHtml(b));
        return out.toString();
    }

    // ---- friends ----

    private synchronized Account find(String name) throws Refusal {
        String n = name.endsWith("@" + MAIL_DOMAIN) ? name.substring(0, name.indexOf('@')) : name;
        for (Account a : accounts.values()) if (a.username.equals(n) || a.userid.equals(n)) return a;
        throw new Refusal(1, "no such user " + name);
    }

    private synchronized Account byCountersign(String code) throws Refusal {
        for (Account a : accounts.values()) if (!code.isEmpty() && liveCountersign(a).equals(code)) return a;
        throw new Refusal(1, "no one uses this code word");
    }

    private synchronized Map<String, Object> friend(Account a) {
        Map<String, Object> f = new LinkedHashMap<String, Object>();
        f.put("userName", a.username);
        f.put("nickName", a.nickname);
        f.put("intro", a.intro);
        f.put("email", a.email);
        f.put("phoneNumber", a.phoneNumber);
        f.put("gender", a.gender);
        f.put("headImg", a.headImg);
        f.put("countersign", a.countersign);
        return f;
    }

    /** status "1" (live; "0" would tell the app to delete it), addstatus "1" for friends, "0" for requests waiting for an answer. */
    private synchronized Object friendGroup(List<String> ids, String addstatus) {
        List<Object> list = new ArrayList<Object>();
        for (String id : ids) {
            if (!accounts.containsKey(id)) continue;
            Map<String, Object> f = friend(accounts.get(id));
            f.put("status", "1");
            f.put("addstatus", addstatus);
            list.add(f);
        }
        Map<String, Object> g = new LinkedHashMap<String, Object>();
        g.put("count", list.size());
        g.put("friendInfoList", list);
        return g;
    }

    private synchronized Object request(Account u, Account to) throws Refusal {
        if (to == u || u.friends.contains(to.userid)) throw new Refusal(1, "already friends");
        if (!to.requests.contains(u.userid)) to.requests.add(u.userid);
        return true;
    }

    private synchronized Object agree(Account u, String names) throws Refusal {
        for (String name : names.split(",")) {
            Account from = find(name.trim());
            if (!u.requests.remove(from.userid)) throw new Refusal(1, "no request from " + name);
            u.friends.add(from.userid);
            from.friends.add(u.userid);
        }
        return true;
    }

    private synchronized Object unfriend(Account u, Account f) throws Refusal {
        if (!u.friends.remove(f.userid)) throw new Refusal(1, "not a friend");
        f.friends.remove(u.userid);
        return true;
    }

    private synchronized Object search(String text, String by) {
        List<Object> list = new ArrayList<Object>();
        for (Account a : accounts.values()) {
            String v = "phone".equals(by) ? a.phoneNumber : "countersign".equals(by) ? liveCountersign(a) : a.username + " " + a.nickname;
            if (!text.isEmpty() && v.contains(text)) list.add(friend(a));
        }
        return list;
    }

    private synchronized Object countersign(Account u, String code) throws Refusal {
        for (Account a : accounts.values()) if (a != u && liveCountersign(a).equals(code)) throw new Refusal(1, "this code word is taken");
        u.countersign = code;
        u.countersigns.add(new Object[]{code, System.currentTimeMillis() / 1000});
        return true;
    }

    /** The account's last code word while it lives, else "". */
    private static String liveCountersign(Account a) {
        if (a.countersigns.isEmpty()) return "";
        Object[] last = a.countersigns.get(a.countersigns.size() - 1);
        return (Long) last[1] + COUNTERSIGN_LIFE > System.currentTimeMillis() / 1000 ? (String) last[0] : "";
    }

    /** {"items":[{countersign, createtime, status (1 = the live one), expiretime (the time it has left)}]} */
    private synchronized Object countersigns(Account u) {
        List<Object> items = new ArrayList<Object>();
        for (Object[] c : u.countersigns) {
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            long left = (Long) c[1] + COUNTERSIGN_LIFE - System.currentTimeMillis() / 1000;
            boolean live = c == u.countersigns.get(u.countersigns.size() - 1) && left > 0;
            m.put("countersign", c[0]);
            m.put("createtime", c[1]);
            m.put("status", live ? 1 : 0);
            m.put("expiretime", live ? left / 86400 + "天" + left % 86400 / 3600 + "小时" : "");
            items.add(m);
        }
        return Collections.singletonMap("items", items);
    }

    private synchronized Object friendPackage(Account u) {
        shares.put("invite-" + u.userid, new String[]{u.userid, u.nickname + " invites you", "", ""});
        Map<String, String> m = new LinkedHashMap<String, String>();
        m.put("packageUrl", base.replace("/index.php", "/share/invite-" + u.userid));
        m.put("shareTitle", u.nickname);
        return m;
    }

    // ---- plumbing ----

    static String need(Map<String, String> p, String key) throws Refusal {
        String v = p.get(key);
        if (v == null || v.isEmpty()) throw new Refusal(1, key + " is missing");
        return v;
    }

    static String opt(Map<String, String> p, String key, String def) {
        return p != null && p.get(key) != null ? p.get(key) : def;
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
        in.close();
        return out.toByteArray();
    }

    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<String, String>();
        String body = new String(read(ex.getRequestBody()), "UTF-8");
        for (String part : (ex.getRequestURI().getRawQuery() + "&" + body).split("&")) {
            int i = part.indexOf('=');
            if (i > 0) p.put(URLDecoder.decode(part.substring(0, i), "UTF-8"), URLDecoder.decode(part.substring(i + 1), "UTF-8"));
        }
        return p;
    }

    private static String cookie(HttpExchange ex, String name) {
        String c = ex.getRequestHeaders().getFirst("Cookie");
        if (c != null) for (String part : c.split(";")) if (part.trim().startsWith(name + "=")) return part.trim().substring(name.length() + 1);
        return null;
    }

    private static void page(HttpExchange ex, String body) throws IOException {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>" + (body == null ? "" : body) + "</body></html>";
        send(ex, body == null ? 404 : 200, "text/html; charset=utf-8", html.getBytes("UTF-8"));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }
}
