/*
 * Wraps the app's HTTP calls behind one shared instance, mostly on the Apache DefaultHttpClient,
 * with one HttpURLConnection path for XML bodies. Form posts built from a PostBody carry route,
 * account, session and token fields, and turn timeouts and failures into the strings ERROR_SOCKET
 * and ERROR_CONNECT rather than throwing. The Context-based GET and map-form methods go through
 * getRequest, which throws ErrorMsg keys instead. getRequest gets its client from buildClient,
 * which reads the preferred APN through getCurrentUsedAPNType and sets a WAP proxy only when
 * testWifi finds no Wi-Fi. Methods that open a client or connection release it in a finally block.
 */
package com.pellator.traverclient.https;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;

import com.pellator.traverclient.data.InitData;
import com.pellator.traverclient.data.Route;
import com.pellator.traverclient.util.ConstantPool;
import com.pellator.traverclient.util.StringUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class HttpUtil {
    /**
     * Log tag for the form-post path; the APN and Wi-Fi checks log under tag instead.
     */
    private static final String tag1 = "HttpUtil";
    // 电信代理
    public static final String CTPROXY = "10.0.0.200";
    // 移动代理
    public static final String CMPROXY = "10.0.0.172";
    // 端口
    public static final String PROT = "80";

    public final static String tag = HttpUtil.class.getSimpleName();
    /**
     * Created eagerly; with the constructor private, getInst is the only way to reach these
     * instance methods.
     */
    private static HttpUtil _inst = new HttpUtil();

    public static HttpUtil getInst() {
        return _inst;
    }

    private HttpUtil() {
    }

    /**
     * 获取请求返回的String
     */
    public String getResponseString(String url, String methodtype, String paramXML, String Encoding) throws ErrorMsg {
        HttpURLConnection conn = null;
        try {
            URL uri = new URL(url);
            // 打开连接
            conn = (HttpURLConnection) uri.openConnection();
            conn.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
            // Counts the bytes of paramXML in the platform default charset, the same bytes written
            // to the stream below, so the header matches the body sent.
            conn.setRequestProperty("Content-Length", String.valueOf(paramXML.getBytes().length));
            // The request is sent as a POST.
            conn.setRequestMethod("POST");
            // 设置超时的时间
            conn.setReadTimeout(10 * 1000);
            conn.setConnectTimeout(10 * 1000);
            // 允许输入输出流
            conn.setDoOutput(true);
            conn.setDoInput(true);
            // The body is written and its stream closed before getResponseCode, which is the call
            // that waits for the server's status line.
            conn.connect();
            OutputStream out_stream = conn.getOutputStream();
            out_stream.write(paramXML.getBytes());
            out_stream.close();

            // 200成功
            if (conn.getResponseCode() == 200) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), Encoding));
                String result = "";
                String inputline = "";
                while ((inputline = reader.readLine()) != null) {
                    // readLine strips each line ending and a newline is appended, so a two-line
                    // reply "a", "b" comes back as "a\nb\n", and CRLF endings come back as plain
                    // LF.
                    result += inputline + "\n";
                }
                reader.close();
                return result;
            }
        } catch (MalformedURLException e) {
            throw new ErrorMsg("network.url.format");
        } catch (IOException e) {
            throw new ErrorMsg("network.io.exception");
        } finally {
            if (conn != null) {
                // Runs after the return inside the try as well, so the connection is released on
                // success, on a non-200 status and on error.
                conn.disconnect();
            }
        }
        return null;
    }

    /**
     * Sends the PostBody fields as a UTF-8 form and returns the body on 200, the empty string on
     * any other status, and ERROR_SOCKET or ERROR_CONNECT when the request itself fails.
     */
    public String getPostString(String url, PostBody postBody) throws ErrorMsg, IOException {
        String result = "";
        List<NameValuePair> params = new ArrayList<NameValuePair>();

        String routeName = postBody.getRouteName();
        params.add(new BasicNameValuePair("RouteName", routeName));
        // DatagramVersion is the same fixed value on every request.
        params.add(new BasicNameValuePair("DatagramVersion", "100"));

        params.add(new BasicNameValuePair("UserAccount", postBody
                .getUserAccount()));
        params
                .add(new BasicNameValuePair("AppName", postBody.getAppName()));
        params.add(new BasicNameValuePair("SessionID", postBody.getSessionID()));
        params.add(new BasicNameValuePair("AppInfo", postBody.getAppInfo()));


        // Token is read from InitData on each call, so a token stored there later is used by the
        // next request.
        params.add(new BasicNameValuePair("Token", InitData.getToken()));
        params.add(new BasicNameValuePair("Parameters", postBody.getParameters()));
        // The session field is added only when InitData holds a non-empty session; its key is
        // lowercase, unlike the other fields.
        if (!StringUtil.isEmpty(InitData.getSession())) {
            params.add(new BasicNameValuePair("session", InitData.getSession()));
        }

        DefaultHttpClient httpClient = null;
        try {
            HttpPost httpRequest = new HttpPost(url);

            // The User-Agent always ends in " Android"; the PostBody value is used when present
            // and ConstantPool.USER_AGENT otherwise.
            if (!StringUtil.isEmpty(postBody.getUserAgent())) {
                httpRequest.addHeader("User-Agent", postBody.getUserAgent() + " Android");
            } else {
                httpRequest.addHeader("User-Agent", ConstantPool.USER_AGENT + " Android");
            }
            HttpParams httpParameters = new BasicHttpParams();

            // Set the timeout in milliseconds until a connection is
            // established.
            int timeoutConnection = 10000;
            int timeoutSocket = 10000;
            // Routes that Route.isLongerRoute flags get both timeouts doubled, from 10000 ms to
            // 20000 ms.
            if (Route.isLongerRoute(routeName)) {
                timeoutConnection = timeoutConnection * 2;
                timeoutSocket = timeoutSocket * 2;
            }
            HttpConnectionParams.setConnectionTimeout(httpParameters,
                    timeoutConnection);
            HttpConnectionParams.setSoTimeout(httpParameters,
                    timeoutSocket);

            // UTF-8 form encoding, so non-ASCII values are sent as percent-encoded UTF-8 bytes.
            httpRequest.setEntity(new UrlEncodedFormEntity(
                    params, "UTF-8"));
            httpClient = new DefaultHttpClient(
                    httpParameters);

            HttpResponse httpResponse = httpClient.execute(httpRequest);
            // A non-200 reply leaves result as the empty string, which differs from both error
            // strings.
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                result = EntityUtils.toString(httpResponse.getEntity());
                Log.e(tag1, "result>>>>>>>>>" + result);
            }
        } catch (SocketTimeoutException e) {
            result = "ERROR_SOCKET";
        } catch (ConnectTimeoutException e) {
            Log.e(tag1, "ConnectTimeoutException" + e.getMessage());
            result = "ERROR_CONNECT";
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(tag1, "Exception" + e.getMessage());
            result = "ERROR_CONNECT";
        } finally {
            if (httpClient != null) {
                // Shutting down the connection manager closes the connection this one-off client
                // opened.
                httpClient.getConnectionManager().shutdown();
            }
        }
        return result;
    }

    /**
     * Posts the given pairs as an ISO-8859-1 form with the library's default timeouts and no proxy
     * or User-Agent handling; any failure or non-200 reply returns the empty string.
     */
    public String getOutSidePostString(String url, List<NameValuePair> params) throws ErrorMsg {
        String result = "";
        DefaultHttpClient httpClient = new DefaultHttpClient();
        try {
            HttpPost httpRequest = new HttpPost(url);
            httpRequest.setEntity(new UrlEncodedFormEntity(
                    params, "ISO-8859-1"));
            HttpResponse httpResponse = httpClient.execute(httpRequest);
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                result = EntityUtils.toString(httpResponse.getEntity());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
        return result;
    }


    /**
     * 获取请求返回的String
     */
    public String getString(Context c, String url, String charset) throws ErrorMsg {
        // A null or blank charset falls back to utf-8; for example "  " trims to length 0 and
        // becomes utf-8. The bytes come from a GET through getRequest.
        charset = charset == null || charset.trim().length() == 0 ? "utf-8" : charset;
        try {
            return new String(getBytes(c, url), charset);
        } catch (UnsupportedEncodingException e) {
            throw new ErrorMsg("network.encoding");
        }
    }

    /**
     * Sends the packaged bytes as the raw body. By the multipart format, they must be delimited by
     * the same boundary that goes into the Content-type header for the server to split the parts.
     */
    private String getPostStringBinary(String url, PostBinaryBody postBody) throws ErrorMsg, IOException {
        String result = "";

        DefaultHttpClient httpClient = null;
        try {
            HttpPost httpRequest = new HttpPost(url);

            byte[] data = postBody.getPackageData();

            if (!StringUtil.isEmpty(postBody.getUserAgent())) {
                // Unlike the form path, the User-Agent is added only when given, and with no "
                // Android" suffix.
                httpRequest.addHeader("User-Agent", postBody.getUserAgent());
            }
            httpRequest.addHeader("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,*/*;q=0.8");
            httpRequest.addHeader("Accept-Language", "zh-CN,zh;q=0.8");
            httpRequest.addHeader("Content-type", "multipart/form-data; boundary=" + PostBinaryBody.getBoundary());
            httpRequest.addHeader("Cache-Control", "max-age=0");

            // These params carry no timeouts, so this path keeps the library defaults and does not
            // check Route.
            HttpParams httpParameters = new BasicHttpParams();
            ByteArrayEntity entity = new ByteArrayEntity(data);
            httpRequest.setEntity(entity);

            httpClient = new DefaultHttpClient(
                    httpParameters);

            HttpResponse httpResponse = httpClient.execute(httpRequest);
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                HttpEntity en = httpResponse.getEntity();
                // The body's charset is used when the response names none.
                result = EntityUtils.toString(en, postBody.getCharset());
                result = result + "";
            }
        } catch (SocketTimeoutException e) {
            // Same timeout-to-string mapping as getPostString.
            result = "ERROR_SOCKET";
        } catch (ConnectTimeoutException e) {
            result = "ERROR_CONNECT";
        } catch (Exception e) {
            e.printStackTrace();
            result = "ERROR_CONNECT";
        } finally {
            if (httpClient != null) {
                httpClient.getConnectionManager().shutdown();
            }
        }
        return result;
    }

    /**
     * A null or empty url returns null without sending anything. Any exception from below is
     * rethrown as the network.encoding ErrorMsg, whatever its cause.
     */
    public String getStringByPostBinary(String url, PostBinaryBody postBody) throws ErrorMsg {
        String result = null;
        if (url == null || "".equals(url)) {
        } else {
            try {
                result = getPostStringBinary(url, postBody);
            } catch (Exception e) {
                throw new ErrorMsg(
                        "network.encoding");
            }
        }
        return result;
    }

    /**
     * Same guard and rewrap as getStringByPostBinary, over the form path; request failures mostly
     * arrive as ERROR_SOCKET or ERROR_CONNECT strings, since getPostString catches them itself.
     */
    public String getStringByPost(String url, PostBody postBody) throws ErrorMsg {
        String result = null;
        if (url == null || "".equals(url)) {
        } else {
            try {
                result = getPostString(url, postBody);
            } catch (Exception e) {
                throw new ErrorMsg(
                        "network.encoding");
            }
        }
        return result;
    }

    /**
     * Takes exactly the same path as getStringByPost.
     */
    public String getStringByOldPost(String url, PostBody postBody) throws ErrorMsg {
        String result = null;
        if (url == null || "".equals(url)) {
        } else {
            try {
                result = getPostString(url, postBody);
            } catch (Exception e) {
                throw new ErrorMsg(
                        "network.encoding");
            }
        }
        return result;
    }

    /**
     * 获取请求返回的字节数组
     */
    public byte[] getBytes(Context c, String url) throws ErrorMsg {
        // Plain GET that keeps buildClient's 10000 ms timeouts, because this client has no timeout
        // of its own for getRequest to copy.
        DefaultHttpClient httpClient = new DefaultHttpClient();
        try {
            return EntityUtils.toByteArray(getRequest(url, null, c, false, httpClient));
        } catch (IOException e) {
            throw new ErrorMsg("network.entity.to.bytearray");
        } finally {
            if (httpClient != null) {
                httpClient.getConnectionManager().shutdown();
            }
        }
    }

    public byte[] getBytes(Context c, String url, int timeout) throws ErrorMsg {
        // timeout is given in seconds and scaled to milliseconds, so 15 becomes 15000 ms. These
        // params are copied by getRequest onto buildClient's client that runs the request.
        int timeoutConnection = timeout * 1000;
        int timeoutSocket = timeout * 1000;
        HttpParams httpParameters = new BasicHttpParams();


        HttpConnectionParams.setConnectionTimeout(httpParameters,
                timeoutConnection);
        HttpConnectionParams.setSoTimeout(httpParameters,
                timeoutSocket);


        DefaultHttpClient httpClient = new DefaultHttpClient(
                httpParameters);
        try {
            return EntityUtils.toByteArray(getRequest(url, null, c, false, httpClient));
        } catch (IOException e) {
            throw new ErrorMsg("network.entity.to.bytearray");
        } finally {
            if (httpClient != null) {
                httpClient.getConnectionManager().shutdown();
            }
        }
    }

    public byte[] getBytes(Context c, String url, boolean isPost) throws ErrorMsg {
        // isPost chooses between a POST with an empty body and a GET; either way the whole entity
        // is read into memory.
        DefaultHttpClient httpClient = new DefaultHttpClient();
        try {
            return EntityUtils.toByteArray(getRequest(url, null, c, isPost, httpClient));
        } catch (IOException e) {
            throw new ErrorMsg("network.entity.to.bytearray");
        } finally {
            if (httpClient != null) {
                httpClient.getConnectionManager().shutdown();
            }
        }
    }

    /**
     * 获取请求返回的输入流
     */
    public InputStream getInputStream(Context c, String url) throws ErrorMsg {
        // IllegalStateException from getContent maps to network.entity.obtained and IOException to
        // network.entity.create.stream.
        DefaultHttpClient httpClient = new DefaultHttpClient();
        try {
            return getRequest(url, null, c, false, httpClient).getContent();
        } catch (IllegalStateException e) {
            throw new ErrorMsg("network.entity.obtained");
        } catch (IOException e) {
            throw new ErrorMsg("network.entity.create.stream");
        } finally {
            if (httpClient != null) {
                httpClient.getConnectionManager().shutdown();
            }
        }
    }

    public String getString(Context c, String url, Map<String, String> post, String charset) throws ErrorMsg {
        // Same blank-charset fallback as the GET version; the map is sent as a form POST through
        // getBytes.
        charset = charset == null || charset.trim().length() == 0 ? "utf-8" : charset;
        try {
            return new String(getBytes(c, url, post), charset);
        } catch (UnsupportedEncodingException e) {
            throw new ErrorMsg("network.encoding");
        }
    }

    /**
     * 获取请求返回的字节数组
     */
    public byte[] getBytes(Context c, String url, Map<String, String> post) throws ErrorMsg {
        // Form-posts the map through the map overload of getRequest and buffers the whole reply.
        DefaultHttpClient httpclient = new DefaultHttpClient();
        try {
            return EntityUtils.toByteArray(getRequest(url, post, c, httpclient));
        } catch (IOException e) {
            throw new ErrorMsg("network.entity.to.bytearray");
        } finally {
            if (httpclient != null) {
                httpclient.getConnectionManager().shutdown();
            }
        }
    }

    /**
     * 获取请求返回的输入流
     */
    public InputStream getInputStream(Context c, String url, Map<String, String> post) throws ErrorMsg {
        DefaultHttpClient httpclient = new DefaultHttpClient();
        try {
            return getRequest(url, post, c, httpclient).getContent();
        } catch (IllegalStateException e) {
            throw new ErrorMsg("network.entity.obtained");
        } catch (IOException e) {
            throw new ErrorMsg("network.entity.create.stream");
        } finally {
            if (httpclient != null) {
                httpclient.getConnectionManager().shutdown();
            }
        }
    }

    /**
     * 获取请求返回的实体
     */
    private HttpEntity getRequest(String uriAPI, String post, Context ctx, boolean isPost, DefaultHttpClient httpclient) throws ErrorMsg {
        // An empty url is reported as a malformed url.
        if (uriAPI == null || "".equals(uriAPI))
            throw new ErrorMsg("network.url.format");

        // The request runs on a fresh client from buildClient, so the proxy and default timeouts
        // come from there; the passed client only supplies timeouts.
        DefaultHttpClient client = buildClient(ctx);
        int givenTimeout = HttpConnectionParams.getConnectionTimeout(httpclient.getParams());
        // A client built without params reports a connection timeout of 0, so only a positive
        // value replaces the 10000 ms default, and the socket timeout is copied alongside with no
        // check of its own. For example, getBytes with timeout 5 gives 5000 ms for both.
        if (givenTimeout > 0) {
            HttpConnectionParams.setConnectionTimeout(client.getParams(), givenTimeout);
            HttpConnectionParams.setSoTimeout(client.getParams(), HttpConnectionParams.getSoTimeout(httpclient.getParams()));
        }
        // 设置请求的服务器
        try {
            URL url = new URL(uriAPI);
            int port = url.getPort();
            // When the URL has no explicit port it gets the protocol's default port, because the
            // authority is rebuilt with the port written out.
            if (port == -1)
                port = url.getDefaultPort();
            URI uri = new URI(url.getProtocol(), url.getHost() + ":" + port, url.getPath(), url.getQuery(), null);
            HttpResponse rsp;
            if (isPost) {
                HttpPost req = new HttpPost(uri);
                // The only callers pass post as null, so a POST made through this path sends an
                // empty body.
                StringEntity entity = new StringEntity(post == null ? "" : post, "utf-8");
                req.setEntity(entity);
                rsp = client.execute(req);
            } else {
                HttpGet req = new HttpGet(uri);
                rsp = client.execute(req);
            }
            // Only 200 returns an entity. 500 maps to network.serverError, and every other status
            // reaches the generic network error after the try.
            if (rsp.getStatusLine().getStatusCode() == 200) {
                return rsp.getEntity();
            } else if (rsp.getStatusLine().getStatusCode() == 500) {
                throw new ErrorMsg("network.serverError");
            }
        } catch (MalformedURLException e) {
            // The IOException subclasses are caught before IOException itself, so each keeps its
            // own ErrorMsg key.
            throw new ErrorMsg("network.url.format");
        } catch (URISyntaxException e) {
            throw new ErrorMsg("network.uri.syntax");
        } catch (UnsupportedEncodingException e) {
            throw new ErrorMsg("network.encoding");
        } catch (ClientProtocolException e) {
            throw new ErrorMsg("network.http.protocol");
        } catch (IOException e) {
            throw new ErrorMsg("network.io.exception");
        }
        ErrorMsg err = new ErrorMsg("network");
        throw err;
    }

    /**
     * 获取请求返回的实体
     */
    private HttpEntity getRequest(String uriAPI, Map<String, String> requestValues, Context ctx, DefaultHttpClient httpclient) throws ErrorMsg {
        // Unlike the other overload, this one always POSTs, sends the entries as a UTF-8 form and
        // keeps buildClient's 10000 ms timeouts.
        if (uriAPI == null || "".equals(uriAPI))
            throw new ErrorMsg("network.url.format");

        try {
            DefaultHttpClient client = buildClient(ctx);

            // 设置请求的服务器
            URL url = new URL(uriAPI);
            int port = url.getPort();
            if (port == -1)
                port = url.getDefaultPort();

            URI uri = new URI(url.getProtocol(), url.getHost() + ":" + port, url.getPath(), url.getQuery(), null);

            // Field order in the body follows the map's iteration order.
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // 设置参数
            for (Map.Entry<String, String> entry : requestValues.entrySet())
                params.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));

            HttpPost req = new HttpPost(uri);
            req.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            HttpResponse rsp = client.execute(req);
            if (rsp.getStatusLine().getStatusCode() == 200) {
                return rsp.getEntity();
            } else if (rsp.getStatusLine().getStatusCode() == 500) {
                throw new ErrorMsg("network.serverError");
            }
        } catch (MalformedURLException e) {
            throw new ErrorMsg("network.url.format");
        } catch (URISyntaxException e) {
            throw new ErrorMsg("network.uri.syntax");
        } catch (UnsupportedEncodingException e) {
            throw new ErrorMsg("network.encoding");
        } catch (ClientProtocolException e) {
            throw new ErrorMsg("network.http.protocol");
        } catch (IOException e) {
            throw new ErrorMsg("network.io.exception");
        }
        ErrorMsg err = new ErrorMsg("network");
        throw err;
    }

    /**
     * The proxy follows the preferred APN: CTWAP uses CTPROXY and CMWAP uses CMPROXY, both on port
     * PROT parsed to 80; every other APN type gets no proxy.
     */
    private DefaultHttpClient buildClient(Context ctx) {
        HttpHost p = null;
        APNType at = getCurrentUsedAPNType(ctx);
        // 电信网络
        if (APNType.CTWAP.equals(at)) {
            p = new HttpHost(CTPROXY, Integer.parseInt(PROT));
        }
        // 移动网络
        else if (APNType.CMWAP.equals(at)) {
            p = new HttpHost(CMPROXY, Integer.parseInt(PROT));
        }

        BasicHttpParams httpParameters = new BasicHttpParams();

        // Both timeouts start at 10000 ms; getRequest may overwrite them after the client is
        // returned.
        int TimeOut = 10000;
        HttpConnectionParams.setConnectionTimeout(httpParameters, TimeOut);
        HttpConnectionParams.setSoTimeout(httpParameters, TimeOut);
        DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);

        // The proxy is set only off Wi-Fi, so a device on Wi-Fi with a WAP APN preferred still
        // connects directly.
        if (!testWifi(ctx) && p != null) {
            // 设置代理
            httpclient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, p);
        }
        return httpclient;
    }

    /**
     * 检查是否已经进行Wifi连接
     */
    public boolean testWifi(Context ctx) {
        // True only when an active network exists, background data is enabled, the type is Wi-Fi
        // and it is connected or connecting; with background data off it returns false even on
        // Wi-Fi.
        ConnectivityManager mConnectivity = (ConnectivityManager) ctx
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean hasWifi = false;
        NetworkInfo info = mConnectivity.getActiveNetworkInfo();
        if (info != null && mConnectivity.getBackgroundDataSetting()) {
            int netType = info.getType();
            int netSubType = info.getSubtype();
            Log.d(tag, "netType:" + netType + " netSubType:"
                    + netSubType);
            if (netType == ConnectivityManager.TYPE_WIFI) {
                Log.d(tag, "TYPE_WIFI");
                hasWifi = info.isConnectedOrConnecting();
            }
        } else {
            Log.d(tag, "!mConnectivity.getBackgroundDataSetting()"
                    + mConnectivity.getBackgroundDataSetting());
        }
        return hasWifi;
    }

    /**
     * Content URI of the preferred APN row in the telephony provider, queried by
     * getCurrentUsedAPNType.
     */
    public static Uri PREFERRED_APN_URI = Uri
            .parse("content://telephony/carriers/preferapn");

    /**
     * Classifies the preferred APN from its name, apn, proxy and port columns; any failure or
     * unmatched row gives Unknow.
     */
    private APNType getCurrentUsedAPNType(Context ctx) {
        Log.d(tag, "getCurrentUsedAPNType");
        APNType at = APNType.Unknow;
        Cursor cr = null;
        try {
            ContentResolver resolver = ctx.getContentResolver();
            cr = resolver.query(PREFERRED_APN_URI, new String[]{
                "_id", "name", "apn", "proxy", "port"}, null, null, null);
            // If the query returns no cursor, the NullPointerException is caught and the type
            // becomes Unknow. The cursor is always closed once the query returns one.
            cr.moveToFirst();
            // moveToFirst on an empty cursor leaves it after the last row, so having no preferred
            // APN gives Unknow.
            if (cr.isAfterLast())
                at = APNType.Unknow;
            else {

                // Indices follow the projection order, with 1 as name, 2 as apn, 3 as proxy and 4
                // as port; _id at 0 is not read.
                String strName = cr.getString(1);
                String strAPN = cr.getString(2);
                String proxyStr = cr.getString(3);
                String portStr = cr.getString(4);

                // Closed as soon as the values are read; the finally block closes it only when it
                // is still open, as after an empty result or an exception.
                cr.close();
                // Each WAP type needs both proxy and port set and each NET type needs both empty,
                // with apn or name matched case-insensitively. For example, apn "cmwap" with proxy
                // and port set gives CMWAP, but with an empty proxy it matches no rule and becomes
                // Unknow.
                if (("CTWAP".equalsIgnoreCase(strAPN) || "CTWAP"
                        .equalsIgnoreCase(strName)) && !StringUtil.isEmpty(proxyStr)
                        && !StringUtil.isEmpty(portStr)) {
                    at = APNType.CTWAP;
                } else if (("CTNET".equalsIgnoreCase(strAPN) || "CTNET"
                        .equalsIgnoreCase(strName)) && StringUtil.isEmpty(proxyStr)
                        && StringUtil.isEmpty(portStr)) {
                    at = APNType.CTNET;
                } else if (("CMWAP".equalsIgnoreCase(strAPN) || "CMWAP"
                        .equalsIgnoreCase(strName)) && !StringUtil.isEmpty(proxyStr)
                        && !StringUtil.isEmpty(portStr)) {
                    at = APNType.CMWAP;
                } else if (("CMNET".equalsIgnoreCase(strAPN) || "CMNET"
                        .equalsIgnoreCase(strName)) && StringUtil.isEmpty(proxyStr)
                        && StringUtil.isEmpty(portStr)) {
                    at = APNType.CMNET;
                } else if (("3GWAP".equalsIgnoreCase(strAPN) || "3GWAP"
                        .equalsIgnoreCase(strName)) && !StringUtil.isEmpty(proxyStr)
                        && !StringUtil.isEmpty(portStr)) {
                    at = APNType._3GWAP;
                } else if (("3GNET".equalsIgnoreCase(strAPN) || "3GNET"
                        .equalsIgnoreCase(strName)) && StringUtil.isEmpty(proxyStr)
                        && StringUtil.isEmpty(portStr)) {
                    at = APNType._3GNET;
                } else {
                    at = APNType.Unknow;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            at = APNType.Unknow;
        } finally {
            if (cr != null && !cr.isClosed()) {
                cr.close();
            }
        }
        return at;
    }

    /**
     * Unknow is the fallback for any APN the rules do not match; only CTWAP and CMWAP change what
     * buildClient does.
     */
    public enum APNType {
        CMWAP, CMNET, Unknow, CTWAP, CTNET, _3GNET, _3GWAP,
    }

}
