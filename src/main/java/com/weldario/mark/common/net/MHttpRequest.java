/*
 * Runs HTTP requests on an AsyncTask and reports the outcome to an IRequestCallBack. request()
 * copies URI, method, cookie, cache and timeout options from an MHttpIntent into fields, then
 * downloadUri() fetches with HttpURLConnection, sending a stored ETag as If-None-Match and a saved
 * cookie when enabled, and caching fresh bodies. requestByPost() instead posts form pairs through
 * the Apache DefaultHttpClient. Both background paths write the shared fields state, dataString
 * and fail_reason, and onPostExecute reads state to pick onSuccess, onLocalLoad or onFailed. The
 * static cookie and User_Agent are shared by every instance.
 */
package com.weldario.mark.common.net;

import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.common.utils.NetworkUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class MHttpRequest implements IRequest {
    /**
     * Used as fail_reason values and matched with equals in onPostExecute and showTipsFailReason,
     * so callers depend on this exact text.
     */
    public static final String STATE_ERROR_TIMEOUT = "网络不给力";
    public static final String STATE_ERROR_WITHOUT_NETWORK = "无网络连接";
    private static final int SUCCESS = 1;
    private static final int FAIL = 2;
    public static final int CONN_TIMEOUT = 10000;
    public static final int READ_TIMEOUT = 10000;
    /**
     * Starts as FAIL and only the success branches set SUCCESS; onPostExecute reads it after the
     * background work finishes.
     */
    private int state = FAIL;
    /**
     * Holds the cached body or the latest response body; downloadUri returns it even when the
     * request fails.
     */
    private String dataString;
    private String uri;
    private String method = "GET";
    public HashMap<String, Object> dataObjects = new HashMap<String, Object>();
    private String formatUri;
    /**
     * Loaded from preferences under formatUri before the request, then overwritten by the
     * response's Etag header.
     */
    private String eTag;
    private static final String ETAG = "Etag";
    private static final String IF_NONE_MATCH = "if-None-Match";
    private static final String COOKIE = "Cookie";
    private static final String USER_AGENT = "User-Agent";
    /**
     * Joined Set-Cookie values from the last response that carried any, also persisted under the
     * "cookie" preference.
     */
    public static String cookie;
    /**
     * Sent on every downloadUri request; sendDataByHttpPost fills it in when it is still empty.
     */
    public static String User_Agent = "";
    private boolean isSetCookie;// 是否设置cookie
    private String fail_reason;
    private boolean isCacheData; // 是否缓存数据
    private int connect_timeout_millis;
    private int read_timout_millis;
    private AsyncTask<Object, Integer, Object> task;
    private boolean IScancle = false;
    private boolean isAdIntent;
    private boolean isParseErrorCode;
    private boolean isSaveCookie;
    /**
     * Limits the HTTP 410 retry in downloadUri to one per instance.
     */
    private boolean isGoneRetried;

    public void setSaveCookie(boolean isSaveCookie) {
        this.isSaveCookie = isSaveCookie;
    }

    public void setParseErrorCode(boolean isParseErrorCode) {
        this.isParseErrorCode = isParseErrorCode;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    /**
     * True only when dataString parses as a JSON object and, unless isAdIntent, contains no "[]".
     * For example "{\"list\":[]}" parses but holds "[]", so it returns false and no If-None-Match
     * is sent, forcing a full body; non-JSON text throws and also returns false.
     */
    private boolean isLocalDataAvailable() {
        if (dataString != null) {
            try {
                // Built only to check that the text parses; the object is discarded.
                new JSONObject(dataString);
                if (isAdIntent) {
                } else if (dataString.contains("[]")) {
                    return false;
                }
            } catch (Exception e) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Returns dataString, and sets state to SUCCESS only on 200, 204 or 304; every other outcome
     * leaves a message in fail_reason.
     */
    private String downloadUri(String uri, String method, boolean isSetCook)
            throws NullPointerException {
        // The cached body is read only when a non-empty ETag is stored for the same formatUri key,
        // so eTag and dataString describe the same response.
        if (isCacheData) {
            formatUri = NetworkUtils.formatURL(uri, isSetCook);
            eTag = CommUtils.getPreference(formatUri);
            if (eTag != null && eTag.length() != 0) {
                try {
                    dataString = NetworkUtils.readUrlCacheFromLocal(formatUri);
                } catch (Exception e) {
                    CommLog.e("HttpRequestManager", e);
                }
            }
        }
        // Offline, the cached body is returned with STATE_ERROR_WITHOUT_NETWORK, which
        // onPostExecute turns into onLocalLoad.
        if (!CommUtils.hasInternet()) {
            fail_reason = STATE_ERROR_WITHOUT_NETWORK;
            return dataString;
        }
        InputStream is = null;
        CommUtils.disableConnectionReuseIfNecessary();
        try {
            URL u = new URL(uri);
            CommLog.d("HttpRequestManager#downloadUri()", uri);
            HttpURLConnection connection = (HttpURLConnection) u
                    .openConnection();
            // Both timeouts come from the intent and default to 0, which HttpURLConnection treats
            // as no timeout.
            connection.setReadTimeout(read_timout_millis);
            connection.setConnectTimeout(connect_timeout_millis);

            connection.setRequestMethod(method);
            connection.setDoInput(true);
            // If-None-Match is sent only when a usable cached body exists, because a 304 reply
            // keeps whatever dataString already holds.
            if (isCacheData && isLocalDataAvailable()) {
                connection.setRequestProperty(IF_NONE_MATCH, eTag);
            }
            if (isSetCook) {
                connection.setRequestProperty(COOKIE,
                        CommUtils.getPreference("cookie"));
            }
            connection.setRequestProperty(USER_AGENT, User_Agent);
            connection.connect();

            int rspCode = connection.getResponseCode();
            // Read before the switch so the 200 branch can store it alongside the new body.
            eTag = connection.getHeaderField(ETAG);

            switch (rspCode) {
                case HttpStatus.SC_OK:// 有内容反馈正常
                    saveLogin_cookie(connection);
                    is = connection.getInputStream();
                    dataString = CommUtils.convertStreamToString(is);
                    state = SUCCESS;
                    if (isCacheData) {
                        NetworkUtils.saveUrlCacheToLocal(formatUri, eTag, dataString);
                    }

                    break;
                case HttpStatus.SC_NO_CONTENT:// 无内容反馈正常
                    saveLogin_cookie(connection);
                    state = SUCCESS;
                    break;
                // A 304 keeps the cached body read earlier in dataString, so callers get cached
                // data as a success.
                case HttpStatus.SC_NOT_MODIFIED:
                    saveLogin_cookie(connection);
                    state = SUCCESS;
                    break;
                // Retries once with the stored uri field; the nested call writes the same fields,
                // so its dataString and state are what request() reports.
                case HttpStatus.SC_GONE:
                    is = connection.getErrorStream();
                    if (!isGoneRetried) {
                        isGoneRetried = true;
                        downloadUri(this.uri, method, isSetCook);
                    }
                    break;
                default:
                    // For comment URLs, or when isParseErrorCode is set, fail_reason becomes the
                    // server's JSON error code instead of a status message.
                    if (isCommentUrl(u)||isParseErrorCode) {
                        compatibleWithCommentError(connection);
                    } else {
                       // Includes the status code, e.g. 500 gives a message ending in "500".
                       fail_reason = "错误" + rspCode + "，请稍后再试。";
                    }
                    break;
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            fail_reason = STATE_ERROR_TIMEOUT;
        } catch (ProtocolException e) {
            e.printStackTrace();
            fail_reason = STATE_ERROR_TIMEOUT;
        } catch (SocketTimeoutException e) {
            fail_reason = STATE_ERROR_TIMEOUT;
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            fail_reason = STATE_ERROR_TIMEOUT;
        } catch (Exception e) {
            e.printStackTrace();
            fail_reason = STATE_ERROR_TIMEOUT;
        } finally {
            // Only the streams opened in the 200 and 410 branches are closed here.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
        return dataString;
    }

    /**
     * Posts params as a UTF-8 form with a new client using 10-second connect and read timeouts; a
     * 200 sets dataString and state to SUCCESS, and the client is shut down in finally either way.
     */
    public String getJsonDataFromServerByPost(String uril,
                                              List<NameValuePair> params) {
        DefaultHttpClient httpClient = new DefaultHttpClient();
        int timeoutConnection = CONN_TIMEOUT;
        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(),
                timeoutConnection);
        int timeoutSocket = READ_TIMEOUT;
        HttpConnectionParams.setSoTimeout(httpClient.getParams(),
                timeoutSocket);
        CommLog.d("getJsonDataFromServerByPost =" + params.toString());
        HttpPost httpPost = new HttpPost(uril);
        try {
            httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
            HttpResponse httpResponse = httpClient.execute(httpPost);
            int code = httpResponse.getStatusLine().getStatusCode();
            if (code == HttpStatus.SC_OK) {
                dataString = EntityUtils.toString(httpResponse.getEntity());
                state = SUCCESS;
            } else {
                fail_reason = "联网错误，请稍后再试。" + code;
            }

        } catch (ProtocolException e) {
            e.printStackTrace();
            fail_reason = STATE_ERROR_TIMEOUT;
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            fail_reason = STATE_ERROR_TIMEOUT;
        } catch (IOException e) {
            e.printStackTrace();
            fail_reason = STATE_ERROR_TIMEOUT;
        } catch (Exception e) {
            e.printStackTrace();
            fail_reason = STATE_ERROR_WITHOUT_NETWORK;
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
        return dataString;

    }

    /**
     * HTTP POST 方式 http利用post发送数据到服务器
     */
    public static String sendDataByHttpPost(String postUrl,
                                            List<NameValuePair> nameValuePairs) throws IOException {
        // 连接获取数据，请求方式post
        int timeoutConnection = CONN_TIMEOUT;// 连接时间

        // Static helper that returns the body on 200 and null on any other status; IOExceptions
        // other than ClientProtocolException propagate to the caller.
        BasicHttpParams basicHttpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(basicHttpParams,
                timeoutConnection);
        int timeoutSocket = READ_TIMEOUT;// 返回时间
        HttpConnectionParams.setSoTimeout(basicHttpParams, timeoutSocket);
        DefaultHttpClient defaultHttpClient = new DefaultHttpClient(
                basicHttpParams);
        HttpPost httpPost = new HttpPost(postUrl);

        try {
            String userAgent ;
            // When User_Agent is empty, one is built from manufacturer, model, Android release,
            // app version and device id, such as "Maker Model ,Android10 ,ver1.2 ,id", and stored
            // back so later calls reuse it.
            if (!User_Agent.equals("")) {
                userAgent = User_Agent;
            } else {
                StringBuilder content = new StringBuilder(Build.MANUFACTURER);
                content.append(" ");
                content.append(Build.MODEL);
                content.append(" ,Android");
                content.append(Build.VERSION.RELEASE);
                content.append(" ,ver");
                content.append(CommUtils.getAppVersionName());
                content.append(" ,");
                content.append(CommUtils.getDeviceId());
                userAgent = content.toString();
            }
            User_Agent = userAgent;
            httpPost.setHeader(USER_AGENT, userAgent);
        } catch (Exception e) {

        }
        String respose = null;
        try {
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
                    HTTP.UTF_8));
            HttpResponse httpResponse = defaultHttpClient.execute(httpPost);

            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                respose = EntityUtils.toString(httpResponse.getEntity());
            } else {

                CommLog.d("SERVER_RESPONSE_ERROR "
                        + httpResponse.getStatusLine().getStatusCode());

            }
        } catch (ClientProtocolException e) {
            CommLog.d("SERVER_RESPONSE_ERROR " + e.toString());
        } finally {
            defaultHttpClient.getConnectionManager().shutdown();
        }

        CommLog.d("response " + respose);
        return respose;
    }

    /**
     * Reads the error body: no stream leaves fail_reason empty; {"code":403} gives "403"; JSON
     * without "code" gives "0" through optInt; non-JSON text gives STATE_ERROR_TIMEOUT.
     */
    private void compatibleWithCommentError(HttpURLConnection connection) {
        InputStream errorStream = connection.getErrorStream();
        fail_reason = errorStream == null ? ""
                : CommUtils.convertStreamToString(errorStream);
        if (!TextUtils.isEmpty(fail_reason)) {
            try {
                fail_reason = String.valueOf(new JSONObject(fail_reason)
                        .optInt("code"));
            } catch (JSONException e) {
                fail_reason = STATE_ERROR_TIMEOUT;
                CommLog.e("HttpRequestManager#downloadUri()", e);
            }
        }
    }

    private boolean isCommentUrl(URL u) {
        // Plain substring match on the URL path, so any path containing "/comment/add" counts.
        return u.getPath().contains("/comment/add");
    }

    /**
     * Runs only when isSaveCookie is set; every Set-Cookie value is appended with ";", e.g.
     * "a=1;b=2;", and saved where downloadUri reads it for isSetCook requests.
     */
    public void saveLogin_cookie(HttpURLConnection connection) {
        if (!isSaveCookie) {
            return;
        }
        Map<String, List<String>> map = connection.getHeaderFields();
        StringBuilder stringBuilder = new StringBuilder();
        String value;
        for (Entry<String, List<String>> entry : map.entrySet()) {
            String key = entry.getKey();

            for (Iterator<String> iterator = entry.getValue().iterator(); iterator
                    .hasNext(); ) {
                value = iterator.next();
                // Case-sensitive match; the null key that HttpURLConnection uses for the status
                // line never matches.
                if ("Set-Cookie".equals(key)) {
                    stringBuilder.append(value).append(";");
                }
            }
        }

        value = stringBuilder.toString();
        if (!TextUtils.isEmpty(value)) {
            cookie = value;
            CommUtils.savePreference("cookie", cookie);
        }
    }

    @Override
    public void request(final MHttpIntent intent, final IRequestCallBack callBack) {
        uri = intent.getStringExtra("uri");
        method = intent.getStringExtra("method");
        isSetCookie = intent.getBooleanExtra("is_set_cookie", false);
        isCacheData = intent.getBooleanExtra("is_cache_data", true);
        connect_timeout_millis = intent.getIntExtra("connect_timeout", 0);
        read_timout_millis = intent.getIntExtra("read_timeout", 0);

        task = new AsyncTask<Object, Integer, Object>() {
            @Override
            protected Object doInBackground(Object... params) {
                if (callBack != null) {
                    // The callback gets this instance before the download starts, so it can call
                    // cancel() while the request runs.
                    callBack.setHttpMHttpRequest(MHttpRequest.this);
                }
                return downloadUri(uri, method, isSetCookie);
            }

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                // On FAIL, an offline failure with cached data goes to onLocalLoad; any other
                // failure goes to onFailed with fail_reason.
                switch (state) {
                    case SUCCESS:
                        if (callBack != null) {
                            callBack.onSuccess(MHttpRequest.this);
                        }
                        break;
                    case FAIL:
                        CommLog.d(
                                "HttpRequestManager.request(...).new YoukuAsyncTask() {...}#onPostExecute()",
                                fail_reason);
                        if (callBack != null) {
                            if (STATE_ERROR_WITHOUT_NETWORK.equals(fail_reason)
                                    && isCacheData && dataString != null) {
                                callBack.onLocalLoad(MHttpRequest.this);
                            } else {
                                callBack.onFailed(fail_reason);
                            }
                        }

                        break;
                }
            }
        }.execute();
    }

    @Override
    public void requestByPost(final MHttpIntent intent,
                              final IRequestCallBack callBack) {
        task = new AsyncTask<Object, Integer, Object>() {
            @Override
            protected Object doInBackground(Object... params) {
                String resultString = "";
                if (callBack != null) {
                    callBack.setHttpMHttpRequest(MHttpRequest.this);
                    resultString = getJsonDataFromServerByPost(
                            intent.getStringExtra("urL"), intent.params);
                }

                return resultString;

            }

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                switch (state) {
                    case SUCCESS:
                        if (callBack != null) {
                            callBack.onSuccess(MHttpRequest.this);
                        }
                        break;
                    case FAIL:
                        CommLog.d("#onPostExecute()", fail_reason);
                        if (callBack != null) {
                            // POST failures end in onFailed on both branches, so this path never
                            // reports local data.
                            if (STATE_ERROR_WITHOUT_NETWORK.equals(fail_reason)
                                    && isCacheData && dataString != null) {
                                callBack.onFailed(fail_reason);
                            } else {
                                callBack.onFailed(fail_reason);
                            }
                        }

                        break;
                }
            }
        }.execute();
    }

    @Override
    public void cancel() {
        IScancle = true;
        if (task != null && !task.isCancelled()) {
            task.cancel(true);
        }
    }

    @Override
    public String getDataString() {
        return dataString == null ? "" : dataString;
    }

    @Override
    public boolean isCancel() {

        return IScancle;
    }

    /**
     * Only the no-network reason is shown as is; every other reason, including HTTP status
     * messages, is shown as the timeout message.
     */
    public static void showTipsFailReason(String fail_reason) {
        if (STATE_ERROR_WITHOUT_NETWORK.equals(fail_reason)) {
            CommUtils.showTips(fail_reason);
        } else {
            CommUtils.showTips(STATE_ERROR_TIMEOUT);
        }
    }
}
