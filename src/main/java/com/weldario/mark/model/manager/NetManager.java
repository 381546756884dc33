/*
 * Wraps every server call as a form-encoded POST to one base address and turns the answer into
 * booleans, entity objects or callbacks. Each public method lists its key/value pairs and hands
 * them to post, which adds the user's id and session token, sends the request, and returns the
 * answer's data element, or null on a refusal. session copies login answers into UserInfo by
 * reflection and caches the token in a synchronized map keyed by userid, which later posts read
 * through tokenOf. init must run first: until then baseUrl is empty and new URL fails with an
 * IOException. The async helpers run post through AsyncTaskUtils and report back through
 * ICallBack.
 */
package com.weldario.mark.model.manager;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.weldario.mark.common.net.ICallBack;
import com.weldario.mark.common.utils.AsyncTaskUtils;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.BaseDataInfo;
import com.weldario.mark.model.entity.DataInfo;
import com.weldario.mark.model.entity.DbDataInfo;
import com.weldario.mark.model.entity.FavoriteTemplateInfo;
import com.weldario.mark.model.entity.FriendGroupInfo;
import com.weldario.mark.model.entity.FriendInfo;
import com.weldario.mark.model.entity.FriendPackageInfo;
import com.weldario.mark.model.entity.FriendSearchResult;
import com.weldario.mark.model.entity.MyEverCountersigns;
import com.weldario.mark.model.entity.NoticeInfo;
import com.weldario.mark.model.entity.PublishInfo;
import com.weldario.mark.model.entity.PullInfo;
import com.weldario.mark.model.entity.RemindMarketInfo;
import com.weldario.mark.model.entity.RemindMarketList;
import com.weldario.mark.model.entity.RemindWXInfo;
import com.weldario.mark.model.entity.SpaceInfo;
import com.weldario.mark.model.entity.TemplateInfo;
import com.weldario.mark.model.entity.ThemeInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.entity.VersionInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 服务器接口：每个调用是向init给的地址发的一个表单POST(a=动作)，应答为{"code","msg","data"}。
 * code非0时把msg写入user.errorMsg并返回false/null；令牌被新登录替换或账号无效(2400)、
 * 未登录(2401)时抛出以该code为消息的IOException。
 */
public class NetManager {
    /**
     * Empty until init runs; every post goes to this one address, and pageUrl derives sibling
     * pages from it.
     */
    private static String baseUrl = "";
    private static final Gson gson = new Gson();
    /**
     * Holds tokens from logins in this process, keyed by userid. The map is synchronized because
     * the async helpers post from worker threads. An entry here takes precedence over the token
     * stored in preferences.
     */
    private static final Map<String, String> tokens = Collections.synchronizedMap(new HashMap<String, String>());

    public static void init(String url) {
        baseUrl = url;
    }

    /** A page of the server's site, e.g. "bottle_share/index.php", beside the base address. */
    public static String pageUrl(String path) {
        // Keeps everything up to and including the last slash: base "x/y/api.php" with path
        // "p.php" gives "x/y/p.php". A base without a slash yields just path, since lastIndexOf
        // returns -1.
        return baseUrl.substring(0, baseUrl.lastIndexOf('/') + 1) + path;
    }

    /** The session token from the last login of this process, else the one UserManager saved. */
    private static String tokenOf(UserInfo user) {
        String token = tokens.get(user.userid);
        // Falls back to the preference saved under UserManager.tokenKey, and to an empty token
        // when none was saved.
        return token != null ? token : CommUtils.getPreference(UserManager.tokenKey(user.userid), "");
    }

    /** Returns the answer's data, or null when the server refused (user.errorMsg then says why). */
    private static JsonElement post(UserInfo user, String action, String... keyValues) throws IOException {
        // The action always comes first as a=action. Calls with a user then carry userid and
        // token; anonymous calls (user null) send neither.
        StringBuilder form = new StringBuilder("a=").append(action);
        if (user != null) {
            form.append("&userid=").append(URLEncoder.encode(user.userid, "UTF-8"))
                    .append("&token=").append(URLEncoder.encode(tokenOf(user), "UTF-8"));
        }
        // keyValues alternates key and value, and the i + 1 bound drops an odd trailing key. A
        // null value is sent as empty, and only values are URL-encoded, so ("p","1","t",null) adds
        // &p=1&t=.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            String value = keyValues[i + 1] == null ? "" : keyValues[i + 1];
            form.append('&').append(keyValues[i]).append('=').append(URLEncoder.encode(value, "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl).openConnection();
        // Allows ten seconds each for connecting and for reading; a timeout reaches the caller as
        // an IOException.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        OutputStream out = connection.getOutputStream();
        out.write(form.toString().getBytes("UTF-8"));
        out.close();
        // Non-200 statuses throw with the status in the message, so they are never mixed up with
        // server refusals, which return null.
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException("HTTP " + connection.getResponseCode());
        }
        // The body must be a JSON object with an integer code; a missing code makes get return
        // null, and getAsInt then throws NullPointerException rather than IOException.
        JsonObject answer = gson.fromJson(readAll(connection.getInputStream()), JsonObject.class);
        int code = answer.get("code").getAsInt();
        if (code == 0) {
            // When data is missing, get returns null here, and callers read that as a refusal even
            // though code was 0.
            return answer.get("data");
        }
        String msg = answer.has("msg") ? answer.get("msg").getAsString() : "";
        CommLog.d("NetManager " + action + ": " + code + " " + msg);
        // Anonymous calls have no user to hold the message, so their refusals appear only in the
        // log.
        if (user != null) {
            user.errorMsg = msg;
        }
        // Only 2400 and 2401 become exceptions, carrying the code as the message so callers can
        // tell a lost session from other failures; every other nonzero code returns null.
        if (code == 2400 || code == 2401) {
            throw new IOException(String.valueOf(code));
        }
        return null;
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // The loop ends when read returns -1 at end of stream. The whole body is decoded as UTF-8
        // at once, so multi-byte characters split across buffer reads stay intact.
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return bytes.toString("UTF-8");
    }

    /**
     * Null data, meaning a refusal, maps to null; otherwise Gson fills the fields of type from
     * keys with matching names.
     */
    private static <T> T parse(JsonElement data, Class<T> type) {
        return data == null ? null : gson.fromJson(data, type);
    }

    /**
     * A refusal yields an empty list rather than null, so list callers can only tell a refusal
     * from an empty result through user.errorMsg.
     */
    private static <T> ArrayList<T> parseList(JsonElement data, TypeToken<ArrayList<T>> type) {
        return data == null ? new ArrayList<T>() : gson.<ArrayList<T>>fromJson(data, type.getType());
    }

    /** Copies the account fields of the answer into user and keeps its session token. */
    private static boolean session(UserInfo user, JsonElement data) {
        if (data == null) {
            return false;
        }
        // data must be a JSON object here; any other shape makes getAsJsonObject throw
        // IllegalStateException.
        JsonObject account = data.getAsJsonObject();
        for (Map.Entry<String, JsonElement> entry : account.entrySet()) {
            try {
                // Each key is matched to a public UserInfo field of the same name and converted to
                // that field's declared type, so "isVip": 1 becomes int 1. A value Gson cannot
                // convert throws JsonSyntaxException, which this catch does not handle.
                Field field = UserInfo.class.getField(entry.getKey());
                field.set(user, gson.fromJson(entry.getValue(), field.getGenericType()));
            } catch (NoSuchFieldException | IllegalAccessException e) {
                // keys that UserInfo does not hold (token, gender...)
            }
        }
        // The token is stored after the field copy, so a userid sent in the same answer decides
        // which key it is stored under.
        if (account.has("token")) {
            tokens.put(user.userid, account.get("token").getAsString());
        }
        return true;
    }

    // ---- accounts ----

    public static boolean login(UserInfo user) throws IOException {
        // The credentials travel with the cached id and token; on success the server's account
        // fields overwrite user.
        return session(user, post(user, "login", "loginname", user.loginname, "password", user.password));
    }

    public static boolean getUserInfoByToken(UserInfo user, String token) throws IOException {
        // The given token is cached before posting so that post sends it, and it stays cached even
        // when the server refuses it or throws.
        tokens.put(user.userid, token);
        return session(user, post(user, "login_token"));
    }

    public static String getTokenByUserInfo(UserInfo user) throws IOException {
        JsonElement data = post(user, "token");
        // The data must be a JSON string primitive; null means refused.
        return data == null ? null : data.getAsString();
    }

    public static boolean loginOAuth(UserInfo user, String authJson, String channel, String openId, String unionId,
                                     String packageName) throws IOException {
        return session(user, post(user, "login_oauth", "auth", authJson, "channel", channel, "openid", openId,
                "unionid", unionId, "package", packageName));
    }

    public static boolean bindOAuth(UserInfo user, String authJson, String channel, String openId, String unionId,
                                    String packageName) throws IOException {
        // Binding answers with the account too, so user is refreshed and the token replaced just
        // as after a login.
        return session(user, post(user, "bind_oauth", "auth", authJson, "channel", channel, "openid", openId,
                "unionid", unionId, "package", packageName));
    }

    public static boolean splitBindOAuth(UserInfo user, String which) throws IOException {
        // which names the third-party channel to detach; success means only that the answer
        // carried data.
        return post(user, "unbind_oauth", "channel", which) != null;
    }

    public static boolean checkLoginPassword(UserInfo user) throws IOException {
        return post(user, "check_password", "loginname", user.loginname, "password", user.password) != null;
    }

    public static boolean sendRegisterPhoneNumber(UserInfo user) throws IOException {
        // The sms_send action is shared by registration, reset and binding; only the type value
        // tells them apart.
        return post(user, "sms_send", "phone", user.phoneNumber, "type", "register") != null;
    }

    public static boolean phoneCheckAndRegister(UserInfo user, String code) throws IOException {
        // Registering with the SMS code also signs in, so the answer goes through session into
        // user.
        return session(user, post(user, "register", "phone", user.phoneNumber, "code", code,
                "password", user.password));
    }

    public static boolean sendSetPasswordBySms(UserInfo user) throws IOException {
        return post(user, "sms_send", "phone", user.phoneNumber, "type", "reset") != null;
    }

    public static boolean setPasswordBySms(UserInfo user, String code) throws IOException {
        // Sends newPassword, not password, as the password to set.
        return post(user, "reset_password", "phone", user.phoneNumber, "code", code,
                "password", user.newPassword) != null;
    }

    public static boolean sendBindPhoneNumber(UserInfo user, String phoneNumber) throws IOException {
        // The phone to bind comes from the argument, not from user.phoneNumber, which this call
        // does not change.
        return post(user, "sms_send", "phone", phoneNumber, "type", "bind") != null;
    }

    public static boolean bindPhoneNumber(UserInfo user, String phoneNumber, String code) throws IOException {
        return post(user, "bind_phone", "phone", phoneNumber, "code", code) != null;
    }

    public static boolean modifyPassword(UserInfo user) throws IOException {
        // The current password goes as password and the replacement as new_password; user's fields
        // are not updated on success.
        return post(user, "modify_password", "password", user.password, "new_password", user.newPassword) != null;
    }

    public static boolean deleteUser(UserInfo user) throws IOException {
        return post(user, "delete_user") != null;
    }

    public static boolean updateUserInfo(UserInfo user) throws IOException {
        // Only nickname, intro and headImg are sent, so other profile fields cannot be changed
        // through this call.
        return post(user, "user_update", "nickname", user.nickname, "intro", user.intro, "headImg", user.headImg) != null;
    }

    public static NoticeInfo getIndexNotice(UserInfo user, String packageName) throws IOException {
        // Returns null when the server refuses or sends no data.
        return parse(post(user, "notice", "package", packageName), NoticeInfo.class);
    }

    // ---- notes, favourites and the change list ----

    public static Boolean shareUrl(UserInfo user, BaseDataInfo info) throws IOException {
        // Falls back to dataDescribe when dataContent is null or empty.
        String content = info.dataContent == null || info.dataContent.isEmpty() ? info.dataDescribe : info.dataContent;
        JsonElement data = post(user, "share", "dataId", info.dataId, "title", info.dataTitle, "content", content);
        if (data != null) {
            // The returned link is stored on info only on success; a refusal leaves any earlier
            // shareUrl in place.
            info.shareUrl = data.getAsString();
        }
        return data != null;
    }

    /** The older generation's data, which has a summary but no title. */
    public static Boolean shareUrl(UserInfo user, DataInfo info) throws IOException {
        JsonElement data = post(user, "share", "dataId", info.dataId, "content", info.dataContent);
        if (data != null) {
            info.shareUrl = data.getAsString();
        }
        return data != null;
    }

    /** A system push shared in its publisher's name; the publisher signs in with the account in publishInfo. */
    public static Boolean shareUrl(PublishInfo publishInfo, DataInfo info) throws IOException {
        // Posted anonymously with the publisher's own credentials in the form, so no user token is
        // sent and a refusal's message is only logged.
        JsonElement data = post(null, "share_publish", "loginname", publishInfo.username, "password", publishInfo.password,
                "dataId", info.dataId, "content", info.dataContent);
        if (data != null) {
            info.shareUrl = data.getAsString();
        }
        return data != null;
    }

    public static boolean shareBottle(UserInfo user, String dataId) throws IOException {
        // Reads the note for this user from the local database first; a missing note fails locally
        // without sending any request.
        DbDataInfo info = DBManager.getDataDAO(CommUtils.getContext(), user.userid).findDataById(dataId);
        if (info == null) {
            user.errorMsg = "笔记不存在";
            return false;
        }
        return post(user, "bottle", "dataId", dataId, "title", info.dataTitle,
                "content", info.textContent.isEmpty() ? info.describe : info.textContent) != null;
    }

    public static boolean postCollection(UserInfo user, String url, String category) throws IOException {
        return post(user, "collect", "url", url, "category", category) != null;
    }

    public static ArrayList<HashMap<String, Object>> getCollectionConfig(String channel) throws IOException {
        // Anonymous; a refusal gives an empty list. Gson reads JSON numbers inside the maps as
        // Double.
        return parseList(post(null, "collection_config", "channel", channel), new TypeToken<ArrayList<HashMap<String, Object>>>() {
        });
    }

    public static ArrayList<PullInfo> checkoutOldData(UserInfo user, long version) throws IOException {
        return checkout(user, "old", version);
    }

    public static ArrayList<PullInfo> checkoutNewData(UserInfo user, long version) throws IOException {
        return checkout(user, "new", version);
    }

    private static ArrayList<PullInfo> checkout(UserInfo user, String dir, long version) throws IOException {
        // dir selects "old" or "new" relative to version, which is sent as its decimal text.
        JsonElement data = post(user, "checkout", "dir", dir, "version", String.valueOf(version));
        if (data == null) {
            // Unlike most calls, a refusal throws with user.errorMsg as the message, so callers
            // cannot mistake it for an empty change list.
            throw new IOException(user.errorMsg);
        }
        return parseList(data, new TypeToken<ArrayList<PullInfo>>() {
        });
    }

    public static PullInfo getMailFolder(UserInfo user, String subject) throws IOException {
        PullInfo info = parse(post(user, "folder", "subject", subject), PullInfo.class);
        if (info == null) {
            // A refusal throws here instead of returning null, so a returned folder is never null.
            throw new IOException(user.errorMsg);
        }
        return info;
    }

    /** Sends a data item's JSON (a meta-only change); false when it could not be sent. */
    public static boolean updateJsonFile(UserInfo user, String content) {
        try {
            // Every IOException, including the 2400 and 2401 session errors, is logged and
            // reported as false.
            return post(user, "json", "content", content) != null;
        } catch (IOException e) {
            CommLog.e("updateJsonFile " + e.getMessage());
            return false;
        }
    }

    public static void syncLocalLog(String path) throws IOException {
        // Reads the whole log file into memory as UTF-8 and sends it with the device id; a missing
        // file throws NoSuchFileException, which is an IOException.
        String content = new String(Files.readAllBytes(Paths.get(path)), Charset.forName("UTF-8"));
        if (post(null, "log", "content", content, "deviceId", CommUtils.getDeviceId()) == null) {
            throw new IOException("log refused");
        }
    }

    public static VersionInfo checkVersion() throws IOException {
        // Same result as checkUpdate.
        return checkUpdate();
    }

    public static VersionInfo checkUpdate() throws IOException {
        // Sends the installed version name; a refusal throws instead of returning null.
        VersionInfo info = parse(post(null, "version", "version", CommUtils.getAppVersionName()), VersionInfo.class);
        if (info == null) {
            throw new IOException("version check refused");
        }
        return info;
    }

    // ---- templates and themes ----

    public static void getTemplate(UserInfo user, ICallBack callBack) {
        // The callback receives the whole data object converted to org.json, so the caller reads
        // items from it.
        asyncJson(user, callBack, "templates");
    }

    public static void getTemplateListByThemeId(UserInfo user, String themeId, ICallBack callBack) {
        asyncJson(user, callBack, "templates", "theme_id", themeId);
    }

    /** Answers onSuccess(org.json.JSONObject) off the caller's thread. */
    private static void asyncJson(final UserInfo user, final ICallBack callBack, final String action, final String... keyValues) {
        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // data.toString() yields Gson's JSON text, which org.json parses again; array
                    // or primitive data throws JSONException and ends in onFailed.
                    JsonElement data = post(user, action, keyValues);
                    if (data != null) {
                        callBack.onSuccess(new JSONObject(data.toString()));
                        // The return skips onFailed below; refusals and caught exceptions both
                        // fall through to it.
                        return;
                    }
                } catch (IOException | JSONException e) {
                    CommLog.e("NetManager " + action + " " + e.getMessage());
                }
                // For a refusal, errorMsg holds the server message; after an exception it still
                // holds whatever it held before. Anonymous calls report an empty message.
                callBack.onFailed(user == null ? "" : user.errorMsg);
            }
        });
    }

    public static ArrayList<TemplateInfo> getTemplate() throws IOException {
        return templates(null);
    }

    public static ArrayList<TemplateInfo> getTemplateListByThemeId(String themeId) {
        try {
            // Every IOException, session errors included, is logged and turned into an empty list.
            return templates(themeId);
        } catch (IOException e) {
            CommLog.e("getTemplateListByThemeId " + e.getMessage());
            return new ArrayList<TemplateInfo>();
        }
    }

    private static ArrayList<TemplateInfo> templates(String themeId) throws IOException {
        JsonElement data = themeId == null ? post(null, "templates") : post(null, "templates", "theme_id", themeId);
        // The list sits under data.items, not in data itself; data without items, or a refusal,
        // gives an empty list.
        return parseList(data == null ? null : data.getAsJsonObject().get("items"), new TypeToken<ArrayList<TemplateInfo>>() {
        });
    }

    public static TemplateInfo getTemplateByName(String name) throws IOException {
        // Returns null when the server refuses or sends no data.
        return parse(post(null, "template", "name", name), TemplateInfo.class);
    }

    public static ArrayList<ThemeInfo> getThemeList() throws IOException {
        return parseList(post(null, "themes"), new TypeToken<ArrayList<ThemeInfo>>() {
        });
    }

    public static ArrayList<FavoriteTemplateInfo> getFavoriteTemplateList() throws IOException {
        return parseList(post(null, "favorite_templates"), new TypeToken<ArrayList<FavoriteTemplateInfo>>() {
        });
    }

    /** Whether the user's WeChat is bound, which unlocks the locked templates. */
    public static boolean checkTemplateBindStatus(UserInfo user) {
        try {
            JsonElement data = post(user, "template_bind");
            // data must be a JSON boolean or a "true"/"false" string; a refusal or a network error
            // counts as unbound.
            return data != null && data.getAsBoolean();
        } catch (IOException e) {
            return false;
        }
    }

    // ---- WeChat space and reminders, QQ ----

    public static void getWeixinSpace(UserInfo user, ICallBack callBack) {
        async(user, callBack, SpaceInfo.class, "space");
    }

    public static void getWxReminStatus(UserInfo user, ICallBack callBack) {
        async(user, callBack, RemindWXInfo.class, "wx_remind");
    }

    public static void updateWxReminStatus(UserInfo user, RemindWXInfo info, ICallBack callBack) {
        // The answer is parsed as the updated RemindWXInfo and passed to onSuccess.
        async(user, callBack, RemindWXInfo.class, "wx_remind_set", "remindstatus", info.remindstatus, "remindtime", info.remindtime);
    }

    public static void getTencentUnionID(String accessToken, ICallBack callBack) {
        // Parsed as String, so the data must be a string primitive; as the call is anonymous,
        // refusals reach onFailed with an empty message.
        async(null, callBack, String.class, "union_id", "access_token", accessToken);
    }

    /** Answers onSuccess(the parsed data) or onFailed(message) off the caller's thread. */
    private static <T> void async(final UserInfo user, final ICallBack callBack, final Class<T> type, final String action,
                                  final String... keyValues) {
        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                String msg = "";
                try {
                    // A refusal or JSON null data yields null, so onFailed gets user.errorMsg. An
                    // IOException passes its own message, which is "2400" or "2401" for session
                    // errors.
                    T result = parse(post(user, action, keyValues), type);
                    if (result != null) {
                        callBack.onSuccess(result);
                        return;
                    }
                    msg = user == null ? "" : user.errorMsg;
                } catch (IOException e) {
                    msg = e.getMessage();
                }
                callBack.onFailed(msg);
            }
        });
    }

    // ---- friends ----

    public static FriendGroupInfo getFriendList(UserInfo user) throws IOException {
        // Same result as getAllFriendList.
        return getAllFriendList(user);
    }

    public static FriendGroupInfo getAllFriendList(UserInfo user) throws IOException {
        return parse(post(user, "friend_list"), FriendGroupInfo.class);
    }

    public static FriendGroupInfo getWaitingFriendList(UserInfo user) throws IOException {
        return parse(post(user, "friend_waiting"), FriendGroupInfo.class);
    }

    public static FriendInfo getFriendInfo(UserInfo user, String userName) throws IOException {
        return parse(post(user, "friend_info", "name", userName), FriendInfo.class);
    }

    /** Fills friendInfo with the server's copy of that user. */
    public static void getFriendInfo(UserInfo user, FriendInfo friendInfo) throws IOException {
        // Unlike the overload above, a refusal throws with user.errorMsg instead of returning
        // null.
        JsonElement data = post(user, "friend_info", "name", friendInfo.userName);
        if (data == null) {
            throw new IOException(user.errorMsg);
        }
        FriendInfo remote = gson.fromJson(data, FriendInfo.class);
        // Copies only the public fields whose names appear as keys in the answer, so fields the
        // server omitted keep friendInfo's current values; an answer holding a single key changes
        // only the matching field.
        for (Field field : FriendInfo.class.getFields()) {
            try {
                if (data.getAsJsonObject().has(field.getName())) {
                    field.set(friendInfo, field.get(remote));
                }
            } catch (IllegalAccessException e) {
                CommLog.e("getFriendInfo " + field.getName());
            }
        }
    }

    public static FriendPackageInfo getFriendPackageUrl(UserInfo user, boolean isPath) throws IOException {
        return parse(post(user, "friend_package"), FriendPackageInfo.class);
    }

    public static boolean friendAdd(UserInfo user, String userName) throws IOException {
        return post(user, "friend_request", "name", userName) != null;
    }

    public static boolean addFriend(UserInfo user, String countersign) throws IOException {
        return post(user, "friend_countersign", "countersign", countersign) != null;
    }

    public static boolean agreeFriend(UserInfo user, String email) throws IOException {
        // Sends one name through the same names parameter that batchAgreeFriend fills with a
        // comma-separated list.
        return post(user, "friend_agree", "names", email) != null;
    }

    public static boolean batchAgreeFriend(UserInfo user, ArrayList<String> names) throws IOException {
        // Joins names with commas, so [a, b] is sent as "a,b"; an empty list sends an empty value.
        return post(user, "friend_agree", "names", TextUtils.join(",", names)) != null;
    }

    public static boolean deleteFriend(UserInfo user, String email) throws IOException {
        return post(user, "friend_delete", "name", email) != null;
    }

    public static boolean createCountersign(UserInfo user, String countersign) throws IOException {
        return post(user, "countersign_create", "countersign", countersign) != null;
    }

    /** data.items: the countersigns the user has ever created, the live one with status 1. */
    public static MyEverCountersigns getMyCountersigns(UserInfo user) throws IOException, JSONException {
        // A refusal returns null rather than throwing.
        JsonElement data = post(user, "countersign_list");
        if (data == null) {
            return null;
        }
        MyEverCountersigns result = new MyEverCountersigns();
        // Parses data into MyEverCountersigns.Data and wraps it in a new outer object.
        result.data = gson.fromJson(data, MyEverCountersigns.Data.class);
        return result;
    }

    public static FriendSearchResult friendsearch(UserInfo user, String userName) throws IOException {
        return friendSearch(user, userName, "name");
    }

    public static FriendSearchResult phoneNOSearch(UserInfo user, String phoneNumber) throws IOException {
        return friendSearch(user, phoneNumber, "phone");
    }

    /** No match comes back with errorMsg set, as the callers show the first match when it is empty. */
    private static FriendSearchResult friendSearch(UserInfo user, String text, String by) throws IOException {
        FriendSearchResult result = new FriendSearchResult();
        JsonElement data = post(user, "friend_search", "text", text, "by", by);
        if (data == null) {
            // A refusal still returns a result object carrying the server's message, not null.
            result.errorMsg = user.errorMsg;
            return result;
        }
        result.listFriendsSearchResults = parseList(data, new TypeToken<ArrayList<FriendInfo>>() {
        });
        // An empty match list gets a fixed not-found message, so callers only need to check
        // errorMsg.
        if (result.listFriendsSearchResults.isEmpty()) {
            result.errorMsg = "没有找到该用户";
        }
        return result;
    }

    public static FriendGroupInfo countersignSearch(UserInfo user, String countersign) throws IOException {
        FriendGroupInfo group = new FriendGroupInfo();
        // Uses the same friend_search action with by=countersign; a refusal gives an empty group
        // with count 0 and no message.
        group.friendInfoList = parseList(post(user, "friend_search", "text", countersign, "by", "countersign"),
                new TypeToken<ArrayList<FriendInfo>>() {
                });
        // count is the size of the list received, not a total reported by the server.
        group.count = group.friendInfoList.size();
        return group;
    }

    // ---- reminder market ----

    /** null when the server has no list, and the caller shows its own defaults. */
    public static RemindMarketList getRemindMarketList() throws IOException {
        // Anonymous call; a refusal gives null.
        JsonElement data = post(null, "remind_market");
        if (data == null) {
            return null;
        }
        RemindMarketList list = new RemindMarketList();
        try {
            // Parses data again through org.json so that RemindMarketInfo can read each entry;
            // data must be an array of objects.
            JSONArray items = new JSONArray(data.toString());
            for (int i = 0; i < items.length(); i++) {
                RemindMarketInfo info = new RemindMarketInfo();
                info.parseJSONObject(items.getJSONObject(i));
                list.remindMarketInfoList.add(info);
            }
        } catch (JSONException e) {
            // JSON shape errors are rethrown as IOException so callers handle a single exception
            // type; the partly filled list is discarded.
            throw new IOException(e.getMessage());
        }
        return list;
    }
}
