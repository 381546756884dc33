/*
 * Static helpers shared across the app: preferences, date formatting and Chinese date words,
 * device and package data, network state, keyboard and toast handling, escaping for SQL and
 * JavaScript, HTML scanning with Jsoup, mail folder names, and copying assets and files. Methods
 * that take no Context, such as the preference, toast and device-id calls, read the one stored by
 * initUitls, so it must run first. Bitmap and file work is passed to BitmapUtils and FileUtils.
 * Three pieces of state are shared statically: the context, a remembered view and the last click
 * time.
 */
package com.weldario.mark.common.utils;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Toast;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 公共工具：应用上下文、偏好设置、时间、设备与网络、界面、文本与 HTML、文件与图片
 */
public class CommUtils {

    private static Context sContext;
    private static View sAddedView;
    /**
     * Shared by every caller of isCheckClickTime, so one accepted click holds back all others for
     * the interval.
     */
    private static long sLastClickTime;
    private static final String[] CHINESE_DIGITS = {"〇", "一", "二", "三", "四", "五", "六", "七", "八", "九"};
    private static final String[] TIAN_GAN = {"甲", "乙", "丙", "丁", "戊", "己", "庚", "辛", "壬", "癸"};
    private static final String[] DI_ZHI = {"子", "丑", "寅", "卯", "辰", "巳", "午", "未", "申", "酉", "戌", "亥"};
    private static final String[] WEEK_DAYS = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
    /**
     * The character class has no spaces and \w is ASCII-only here, so a link ends at the first
     * space or Chinese character.
     */
    private static final Pattern URL_PATTERN = Pattern.compile("https?://[\\w\\-.~:/?#\\[\\]@!$&'()*+,;=%]+");

    // ---- 上下文 ----

    public static void initUitls(Context context) {
        // Keeping the application context means the static field holds no activity; the given
        // context is kept only when it has no application context.
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Context getContext() {
        return sContext;
    }

    public static void runOnUiThread(Runnable runnable) {
        // A new main-looper Handler on each call lets any thread post work to the UI thread.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static void SleepMsec(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that the sleep cleared, so the calling thread can still
            // see it.
            Thread.currentThread().interrupt();
        }
    }

    // ---- 偏好设置 ----

    private static SharedPreferences preferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static String getPreference(String key) {
        return getPreference(key, null);
    }

    public static String getPreference(String key, String defValue) {
        // Reads through sContext, so these depend on initUitls having run.
        return preferences(sContext).getString(key, defValue);
    }

    public static boolean getPreferenceBoolean(String key) {
        return getPreferenceBoolean(key, false);
    }

    public static boolean getPreferenceBoolean(String key, boolean defValue) {
        return preferences(sContext).getBoolean(key, defValue);
    }

    public static int getPreferenceInt(String key) {
        return getPreferenceInt(key, 0);
    }

    public static int getPreferenceInt(String key, int defValue) {
        return preferences(sContext).getInt(key, defValue);
    }

    public static void savePreference(String key, Object value) {
        savePreference(sContext, key, value);
    }

    /** Stores a Boolean, Integer, Long or Float as such and anything else as its string. */
    public static void savePreference(Context context, String key, Object value) {
        SharedPreferences.Editor editor = preferences(context).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // A null value goes through putString(null), which SharedPreferences treats as
            // removing the key.
            editor.putString(key, value == null ? null : value.toString());
        }
        // apply updates memory at once and writes to disk in the background, so the value can be
        // read right away.
        editor.apply();
    }

    // ---- 时间 ----

    public static long getLongTime() {
        return System.currentTimeMillis();
    }

    public static String formatDate(long time, String format) {
        return new SimpleDateFormat(format, Locale.getDefault()).format(new Date(time));
    }

    /** time is epoch ms as text; text that isn't a number is returned as it is. */
    public static String formatDate(String time, String format) {
        try {
            // Surrounding spaces are allowed, so " 1000 " parses. A null time throws
            // NullPointerException from trim, which is not caught here.
            return formatDate(Long.parseLong(time.trim()), format);
        } catch (NumberFormatException e) {
            return time;
        }
    }

    public static String paserTimeToYMD(long time, String format) {
        return formatDate(time, format);
    }

    public static String DateToString(Date date, String format) {
        return new SimpleDateFormat(format, Locale.getDefault()).format(date);
    }

    /** 0 when text doesn't match format. */
    public static long stringToTime(String text, String format) {
        Date date = stringToDate(text, format);
        return date == null ? 0 : date.getTime();
    }

    public static Date stringToDate(String text, String format) {
        try {
            // Any parse failure, a null text included, returns null.
            return new SimpleDateFormat(format, Locale.getDefault()).parse(text);
        } catch (Exception e) {
            return null;
        }
    }

    /** The time cut to what format shows, e.g. to the day for "yyyy-MM-dd". */
    public static Date longToDate(long time, String format) {
        // Formats and then parses back, so fields the format omits are reset: with "yyyy-MM-dd"
        // any time of day becomes local midnight.
        return stringToDate(formatDate(time, format), format);
    }

    public static String getWeekOfDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, hence the -1 into WEEK_DAYS.
        return WEEK_DAYS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }

    public static String getWeekOfDate(long time) {
        return getWeekOfDate(new Date(time));
    }

    public static String converTime(long time) {
        // Minute precision on a 24-hour clock, in the default time zone.
        return formatDate(time, "yyyy-MM-dd HH:mm");
    }

    /** Digits one by one, e.g. "2024" gives "二〇二四". */
    public static String getChinese(String number) {
        StringBuilder sb = new StringBuilder();
        for (char c : number.toCharArray()) {
            // Non-digit characters such as '-' are copied unchanged.
            sb.append(Character.isDigit(c) ? CHINESE_DIGITS[c - '0'] : String.valueOf(c));
        }
        return sb.toString();
    }

    /** A month or day number in words, e.g. "12" gives "十二", "21" gives "二十一". */
    public static String getChineseDate(String number) {
        int n = Integer.parseInt(number.trim());
        // Tens part: 20 or more gives the digit plus 十, 10 to 19 gives only 十, and less than 10
        // gives nothing. So 10 gives 十 and 0 gives an empty string.
        String tens = n >= 20 ? CHINESE_DIGITS[n / 10] + "十" : n >= 10 ? "十" : "";
        return tens + (n % 10 != 0 ? CHINESE_DIGITS[n % 10] : "");
    }

    /** The stem-branch name of a year, e.g. "2024" gives "甲辰". */
    public static String getChinaYear(String year) {
        // Offset 0 is 甲子, reached at year 4 and every 60 years after, so 64 also gives 甲子. Adding
        // 60 before the last % keeps years below 4 non-negative: year 3 gives 59, which is 癸 (59 %
        // 10 = 9) and 亥 (59 % 12 = 11).
        int offset = ((Integer.parseInt(year.trim()) - 4) % 60 + 60) % 60;
        return TIAN_GAN[offset % 10] + DI_ZHI[offset % 12];
    }

    /** 0 to 11 for "1".."12" or an English month name ("January", "Jan"). */
    public static int getMonthOfIndex(String month) {
        try {
            // A number is only shifted down by one: "1" gives 0 and "12" gives 11.
            return Integer.parseInt(month.trim()) - 1;
        } catch (NumberFormatException e) {
            String[] names = {"jan", "feb", "mar", "apr", "may", "jun", "jul", "aug", "sep", "oct", "nov", "dec"};
            String prefix = month.trim().toLowerCase(Locale.ENGLISH);
            for (int i = 0; i < names.length; i++) {
                // Matching is by prefix after lower-casing, so "Jan", "january" and "JANUARY" all
                // give 0; text that matches no name also gives 0.
                if (prefix.startsWith(names[i])) return i;
            }
            return 0;
        }
    }

    public static String getDateTitle(String title, String describe) {
        return title != null && title.length() > 0 ? title : describe;
    }

    // ---- 设备与应用 ----

    /** A stable id of this install: ANDROID_ID, or a generated one kept in the preferences. */
    public static String getDeviceId() {
        // Cached under "deviceId" after the first call, so later calls skip Settings and return
        // the same value.
        String id = getPreference("deviceId");
        if (id == null || id.isEmpty()) {
            id = Settings.Secure.getString(sContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (id == null || id.isEmpty()) {
                // Without an ANDROID_ID, the first 16 hex characters of a random UUID are used;
                // they last only as long as the stored preferences do.
                id = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
            }
            savePreference("deviceId", id);
        }
        return id;
    }

    public static String getDeviceInfo() {
        return Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE;
    }

    public static String getAppName() {
        return sContext.getApplicationInfo().loadLabel(sContext.getPackageManager()).toString();
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // For a missing package, an empty PackageInfo makes versionName come out as the text
            // "null" and versionCode as 0.
            return new PackageInfo();
        }
    }

    public static String getAppVersionName() {
        return String.valueOf(packageInfo(sContext).versionName);
    }

    public static String getVersion() {
        return getAppVersionName();
    }

    public static String getInnVersion() {
        return getAppVersionName();
    }

    public static int getVersionCode(Context context) {
        return packageInfo(context).versionCode;
    }

    /** The UMENG_CHANNEL meta-data of the manifest, "" when absent. */
    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares none; a numeric channel value is
            // returned through toString.
            Object channel = info.metaData == null ? null : info.metaData.get("UMENG_CHANNEL");
            return channel == null ? "" : channel.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    private static boolean isInstalled(Context context, String packageName) {
        try {
            // Requesting the package's info is the installed test: NameNotFoundException means the
            // package is absent.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isQQClientAvailable(Context context) {
        return isInstalled(context, "com.tencent.mobileqq");
    }

    public static boolean isWeixinAvilible(Context context) {
        return isInstalled(context, "com.tencent.mm");
    }

    public static boolean hasSDCard() {
        return FileUtils.isExistExternalStore();
    }

    public static boolean isHasSDPermission() {
        return sContext.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isHasVoicePermission(Activity activity) {
        return activity.checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }

    // ---- 网络 ----

    static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when the system has no connectivity service, which the callers below treat as
        // offline.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean hasInternet() {
        return isNetAvailable(sContext);
    }

    public static boolean isNetAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifi(Context context) {
        NetworkInfo info = activeNetwork(context);
        // Requires a connected network of type WIFI, so a connected mobile network gives false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** Before Froyo, reused HttpURLConnection connections could fail. */
    public static void disableConnectionReuseIfNecessary() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            // On newer versions this does nothing.
            System.setProperty("http.keepAlive", "false");
        }
    }

    public static String convertStreamToString(InputStream is) {
        StringBuilder sb = new StringBuilder();
        try {
            // Reads as UTF-8 line by line and adds a '\n' to every line, the last included, so
            // "a\r\nb" gives "a\nb\n". A read error is logged and the text read so far is
            // returned; the stream is closed either way.
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append('\n');
            }
        } catch (IOException e) {
            CommLog.e("convertStreamToString " + e.toString());
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                CommLog.e("convertStreamToString " + e.toString());
            }
        }
        return sb.toString();
    }

    public static boolean isUrl(String text) {
        // The whole trimmed text must be a single link; separateUrl instead looks for one inside
        // the text.
        return text != null && URL_PATTERN.matcher(text.trim()).matches();
    }

    /** The first http(s) link inside text, or text itself when it holds none. */
    public static String separateUrl(String text) {
        Matcher matcher = URL_PATTERN.matcher(text);
        return matcher.find() ? matcher.group() : text;
    }

    // ---- 界面 ----

    public static void showToast(final String text) {
        // Posting to the main thread lets background threads show toasts, since a Toast needs a
        // looper thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(sContext, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void showToast(int resId) {
        showToast(sContext.getString(resId));
    }

    public static void showTips(String text) {
        showToast(text);
    }

    public static void closeKeyBoard(Activity activity) {
        View focus = activity.getCurrentFocus();
        // Does nothing when no view has focus, because the window token comes from the focused
        // view.
        if (focus != null) hintKbTwo(focus);
    }

    public static void hintKbTwo(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showKeyboard(EditText editText) {
        // The field is made focusable and focused first, because showSoftInput opens the keyboard
        // only for the focused view.
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    public static int getMeasureHeight(View view) {
        // UNSPECIFIED on both sides lets the view report its natural height, e.g. before it has
        // been laid out.
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
        return view.getMeasuredHeight();
    }

    /** The margin in px on each side of webView across the screen, 0 without a view. */
    public static int setWebviewWidth(Activity activity, WebView webView) {
        if (webView == null || webView.getWidth() == 0) return 0;
        // Half the leftover screen width: a 1080 px screen and a 1000 px view give 40. A view as
        // wide as the screen or wider gives 0.
        return Math.max(0, (ScreenUtils.getScreenWidth(activity) - webView.getWidth()) / 2);
    }

    public static boolean isCheckClickTime() {
        return isCheckClickTime(1000);
    }

    /** True, and the click is counted, when more than interval ms passed since the last one. */
    public static synchronized boolean isCheckClickTime(long interval) {
        long now = System.currentTimeMillis();
        // With interval 1000 and the last click at 5000, a call at 5600 returns false and keeps
        // 5000 stored; a call at 6000 returns true and stores 6000.
        if (now - sLastClickTime < interval) return false;
        sLastClickTime = now;
        return true;
    }

    public static View getIsAddedView() {
        return sAddedView;
    }

    public static void setIsAddedView(View view) {
        sAddedView = view;
    }

    /** Turns an HTML clip on the clipboard into plain text, so that pasting brings no tags. */
    public static void checkHtmlTagContent() {
        ClipboardManager cm = (ClipboardManager) sContext.getSystemService(Context.CLIPBOARD_SERVICE);
        // Returns quietly when there is no clip or it is empty.
        if (cm == null || !cm.hasPrimaryClip() || cm.getPrimaryClip().getItemCount() == 0) return;
        ClipData.Item item = cm.getPrimaryClip().getItemAt(0);
        // Only the first item is checked, and it is replaced only when it carries both HTML and
        // plain text, keeping the text.
        if (item.getHtmlText() != null && item.getText() != null) {
            cm.setPrimaryClip(ClipData.newPlainText(null, item.getText()));
        }
    }

    // ---- 文本与 HTML ----

    public static String md5(String text) {
        try {
            // Hashes the UTF-8 bytes and writes each digest byte as two lowercase hex digits,
            // giving 32 characters. A missing MD5 or UTF-8 becomes an unchecked
            // IllegalStateException.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** "'a','b'" for an SQL in (...) list, null for an empty list. */
    public static String listToString(List<?> list) {
        if (list == null || list.isEmpty()) return null;
        StringBuilder sb = new StringBuilder();
        for (Object o : list) {
            if (sb.length() > 0) sb.append(',');
            // Each item is quoted after its quotes are doubled: [a, o'b] gives 'a','o''b', and a
            // null item becomes 'null'.
            sb.append('\'').append(sqlSlash(String.valueOf(o))).append('\'');
        }
        return sb.toString();
    }

    /** The items of a that b lacks. */
    public static <T> List<T> listDiff(List<T> a, List<T> b) {
        // Works on a copy, so neither list changes. removeAll drops every occurrence, e.g. [1, 2,
        // 2, 3] minus [2] gives [1, 3].
        List<T> diff = new ArrayList<T>(a);
        diff.removeAll(b);
        return diff;
    }

    /** Doubles single quotes for use inside an SQL string literal. */
    public static String sqlSlash(String text) {
        return text == null ? null : text.replace("'", "''");
    }

    /** Trims ordinary, no-break and full-width spaces. */
    public static String trim(String text) {
        // \s alone misses U+00A0 and the ideographic space U+3000, so both are listed; spaces
        // inside the text stay.
        return text == null ? null : text.replaceAll("^[\\s\\u00a0\\u3000]+|[\\s\\u00a0\\u3000]+$", "");
    }

    public static String replaceN(String text) {
        // CR is dropped and each LF becomes the two characters backslash and n, so "a\r\nb" ends
        // up as a\nb on one line.
        return text == null ? null : text.replace("\r", "").replace("\n", "\\n");
    }

    public static String deleteHTMLTag(String html) {
        // Jsoup's text() gives the visible text with whitespace collapsed; null gives an empty
        // string.
        return html == null ? "" : trim(Jsoup.parse(html).text());
    }

    /** Drops characters outside the Basic Multilingual Plane (4-byte UTF-8, e.g. emoji). */
    public static String filterUnicodeFromUTF8(String text) {
        if (text == null) return null;
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Skipping each surrogate drops both halves of a pair, so an emoji disappears entirely
            // while every BMP character stays.
            if (!Character.isSurrogate(c)) sb.append(c);
        }
        return sb.toString();
    }

    /** Escapes html for a single-quoted JavaScript string literal. */
    public static String formatHtml(String html) {
        if (html == null) return "";
        // Backslashes are doubled first; if this came after the quote step, the backslashes that
        // step adds would be doubled too and break the literal.
        return html.replace("\\", "\\\\").replace("'", "\\'").replace("\r", "").replace("\n", "\\n");
    }

    public static String formatThemeHtml(String content) {
        return formatHtml(content);
    }

    public static String getHtmlString(String path) {
        return FileUtils.getFileContent(path);
    }

    /** Local paths of the recordings (img audiosrc) in html. */
    public static ArrayList<String> getAudioSrc(String html) {
        ArrayList<String> list = new ArrayList<String>();
        if (html == null) return list;
        for (Element img : Jsoup.parse(html).select("img[audiosrc]")) {
            list.add(img.attr("audiosrc").replace("file://", ""));
        }
        return list;
    }

    /** Local paths of the pictures (img without audiosrc) in html. */
    public static ArrayList<String> getPicSrc(String html) {
        ArrayList<String> list = new ArrayList<String>();
        if (html == null) return list;
        for (Element img : Jsoup.parse(html).select("img[src]")) {
            // attr returns an empty string for a missing attribute, so this keeps only images
            // without audiosrc.
            if (img.attr("audiosrc").isEmpty()) list.add(img.attr("src").replace("file://", ""));
        }
        return list;
    }

    /** Drops the leading "./" of src and audiosrc paths, e.g. src="./a.jpg" gives src="a.jpg". */
    public static String getAudioSrcAndImgPath(String html) {
        if (html == null) return "";
        // The optional backslash before the quote also catches escaped markup such as
        // src=\"./a.jpg\", and audiosrc= matches because it ends in src=.
        return html.replaceAll("(src=\\\\?[\"'])\\./", "$1");
    }

    public static String parseDefaultJsonStyle(String jsonStyle) {
        return styleTag("#zss_editor_content", jsonStyle);
    }

    public static String parseDefaultThemeJsonStyle(String jsonStyle) {
        return styleTag("#cj_editor_content", jsonStyle);
    }

    /** {"font-size":"16","color":"#333"} gives a style tag for selector; a bare size gets px. */
    private static String styleTag(String selector, String jsonStyle) {
        StringBuilder rules = new StringBuilder();
        try {
            JSONObject json = new JSONObject(jsonStyle);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                String value = json.getString(key);
                // Only a font-size made of digits, with an optional decimal part, gets px: "16"
                // gives 16px, while "16px" and "1em" stay as they are.
                if ("font-size".equals(key) && value.matches("\\d+(\\.\\d+)?")) value += "px";
                rules.append(key).append(':').append(value).append(';');
            }
        } catch (Exception e) {
            // Invalid JSON yields an empty string, while "{}" still yields a style tag with an
            // empty rule.
            return "";
        }
        return "<style>" + selector + "{" + rules + "}</style>";
    }

    public static String coverPhoneNumber(String phone) {
        if (phone == null || phone.length() < 11) return phone;
        // With eleven or more characters, the first three stay, characters four to seven become
        // ****, and everything from index 7 on stays.
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }

    /** Hides the middle of the mailbox name, e.g. "abcdef@x.com" gives "abc****@x.com". */
    public static String transferMail(String mail) {
        if (mail == null) return null;
        int at = mail.indexOf('@');
        if (at < 0) return mail;
        return mail.substring(0, Math.min(3, at)) + "****" + mail.substring(at);
    }

    /** Whether text holds a Chinese character. */
    public static boolean isHasChar(String text) {
        // The range U+4E00 to U+9FA5 covers the common CJK ideographs; the pattern is compiled on
        // each call.
        return text != null && Pattern.compile("[\\u4e00-\\u9fa5]").matcher(text).find();
    }

    // ---- 文件与图片 ----

    /** The IMAP folder of a record by its category prefix, null for an unknown one. */
    public static String convertMailPath(String dataId) {
        // dataId starts with a four-digit category. For 1001 and 1003 the part after the fifth
        // character is read as epoch ms and gives a yyyy_MM parent, so a March time yields
        // yyyy_03/1001. A tail that is not a number throws NumberFormatException.
        if (dataId == null || dataId.length() < 4) return null;
        String category = dataId.substring(0, 4);
        switch (category) {
            case "1000":
            case "1002":
            case "1004":
                return category;
            case "1001":
            case "1003":
                return formatDate(Long.parseLong(dataId.substring(5)), "yyyy_MM") + "/" + category;
            case "1005":
                return "INBOX";
            default:
                return null;
        }
    }

    public static void copyFiles2Assets(Context context, String assetDir, String dest) {
        copyFiles2Assets(context, assetDir, dest, false);
    }

    /** Copies the asset folder assetDir into dest; existing files are kept unless isCover. */
    public static void copyFiles2Assets(Context context, String assetDir, String dest, boolean isCover) {
        AssetManager assets = context.getAssets();
        try {
            // assets.list gives a folder's children and an empty array for a file, which is how
            // files and folders are told apart below.
            String[] names = assets.list(assetDir);
            if (names == null) return;
            new File(dest).mkdirs();
            for (String name : names) {
                String child = assetDir + "/" + name;
                File target = new File(dest, name);
                String[] sub = assets.list(child);
                if (sub != null && sub.length > 0) {
                    // Recurses with the same isCover, mirroring the asset tree under dest.
                    copyFiles2Assets(context, child, target.getAbsolutePath(), isCover);
                } else if (isCover || !target.exists()) {
                    FileUtils.saveStreamToFile(assets.open(child), target);
                }
            }
        } catch (IOException e) {
            // An IOException stops the remaining names at this folder level and is only logged; a
            // nested call catches its own.
            CommLog.e("copyFiles2Assets " + assetDir + " " + e.toString());
        }
    }

    public static void copyFolder(File source, File dest) throws IOException {
        FileUtils.copyDirectiory(source.getAbsolutePath(), dest.getAbsolutePath());
    }

    /** Decodes path sampled down to the screen's size. */
    public static Bitmap getBitmap(String path) {
        android.util.DisplayMetrics dm = sContext.getResources().getDisplayMetrics();
        // The screen's height and width act as the minimum, so a large photo decodes at roughly
        // screen size instead of full size.
        return BitmapUtils.getSampledBitmap(path, dm.heightPixels, dm.widthPixels);
    }

    /** Decodes path at half size. */
    public static Bitmap getBitmapTo2(String path) {
        // inSampleSize 2 halves each side, leaving a quarter of the pixels.
        return BitmapUtils.getProperSizeBmp(path, 2);
    }

    public static Bitmap getOriBitmap(String path) {
        // Full-size decode, null when the file is not a picture.
        return BitmapFactory.decodeFile(path);
    }
}
