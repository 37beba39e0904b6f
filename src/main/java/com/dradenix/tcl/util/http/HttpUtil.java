/*
 * Sends blocking HTTP requests over HttpURLConnection, and every public method funnels into
 * execute. execute sets the timeouts and writes either a raw byte body or a CustomMultiPartEntity
 * in fixed-length mode. It then reads the whole response into memory before disconnecting: the
 * error body for status 400 and up, gunzipped when the server reports gzip. RequestResult exposes
 * those bytes both as a fresh stream and as UTF-8 text. Helpers build query strings from a JSON
 * object and sign CDN paths with a time and an MD5 hash.
 */
package com.dradenix.tcl.util.http;

import com.dradenix.tcl.Gl;
import com.dradenix.tcl.util.MD5Util;
import com.dradenix.tcl.util.Util;
import com.dradenix.tcl.util.log.MojiLog;

import org.apache.http.conn.ClientConnectionManager;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * 阻塞式 HTTP 请求（HttpURLConnection），须在后台线程调用。
 * 地址可以不带协议（"host/path"），此时按 http:// 访问。
 * 回复整体读入内存：stream 与 responseBody 是同一份内容。
 */
public class HttpUtil {

    private static final String TAG = "HttpUtil";

    public static final int METHOD_GET = 0;
    public static final int METHOD_POST = 1;

    /**
     * Ten seconds to connect and twenty seconds for each read.
     */
    private static final int CONNECT_TIMEOUT = 10 * 1000;
    private static final int READ_TIMEOUT = 20 * 1000;
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * Filled only by execute in this class. stream wraps a byte array, so it stays readable after
     * the connection is closed, and d holds the byte count execute set.
     */
    public static class RequestResult {
        // HTTP 状态码
        public int statusCode;
        // 回复内容
        public InputStream stream;
        // 回复内容（UTF-8 文本）
        public String responseBody;
        // 内容长度（字节）
        public int d;
        // 发出请求的 HttpClient 的连接管理器（只有 BitmapDiskCache 使用 HttpClient 时设置）
        public ClientConnectionManager g;
    }

    /**
     * @param method     METHOD_GET 或 METHOD_POST（POST 时请求体为空）
     * @param acceptGzip 是否接受 gzip 压缩的回复
     */
    public static RequestResult request(String url, int method, boolean acceptGzip) throws IOException {
        // A POST from here sends no body: with both body and entity null, execute never enables
        // output.
        return execute(url, method == METHOD_POST ? "POST" : "GET", null, null, null, acceptGzip);
    }

    public static RequestResult postJson(String hostPath, JSONObject json) throws IOException {
        return execute(hostPath, "POST", "application/json; charset=utf-8",
                json.toString().getBytes(UTF8), null, false);
    }

    /**
     * uuids（请求的统计信息）作为查询参数附在地址后，json 为请求体
     */
    public static RequestResult postJsonWithUuids(String hostPath, JSONObject json, JSONObject uuids) throws IOException {
        StringBuilder url = new StringBuilder(hostPath);
        if (uuids != null && uuids.length() > 0) {
            // Appends with '&' when the path already has a query. Keys and values are URL-encoded
            // as UTF-8 and joined by '&', in the JSONObject's key order; "host/a?x=1" with {k: "v
            // w"} becomes "host/a?x=1&k=v+w".
            url.append(hostPath.contains("?") ? '&' : '?');
            Iterator<String> keys = uuids.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                url.append(URLEncoder.encode(key, "UTF-8")).append('=')
                        .append(URLEncoder.encode(uuids.optString(key), "UTF-8"));
                if (keys.hasNext()) {
                    url.append('&');
                }
            }
        }
        return postJson(url.toString(), json);
    }

    /**
     * 以表单编码的文本为请求体
     */
    public static RequestResult postString(String host, String body) throws IOException {
        return execute(host, "POST", "application/x-www-form-urlencoded; charset=utf-8",
                (body == null ? "" : body).getBytes(UTF8), null, false);
    }

    /**
     * multipart/form-data 上传：params 为文本字段，文件的字段名为 "file"
     */
    public static RequestResult uploadFile(String hostPath, Map<String, String> params, CustomMultiPartEntity entity,
                                           File file) throws IOException {
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                entity.addPart(param.getKey(), param.getValue());
            }
        }
        entity.addPart("file", file);
        return execute(hostPath, "POST", null, null, entity, false);
    }

    /**
     * 给 CDN 路径签名：去掉开头的 "/"，加上时间 t（秒）与 sign = MD5(secret + "/" + 路径 + t)。
     * secret 为空时用服务器下发的 CDN 密钥。
     */
    public static String signUrl(String path, String secret) {
        String key = Util.isEmpty(secret) ? Gl.getCdnSecret() : secret;
        String p = path.startsWith("/") ? path.substring(1) : path;
        long t = System.currentTimeMillis() / 1000;
        // The hashed string is the key, "/", the path without its leading slash, and t, joined
        // together. For path "/img/a.png" at t 1000, it hashes key + "/img/a.png1000" and returns
        // "img/a.png?t=1000&sign=..." with no host and no leading slash.
        String sign = MD5Util.md5(key + "/" + p + t);
        return p + (p.contains("?") ? "&" : "?") + "t=" + t + "&sign=" + sign;
    }

    private static String toUrl(String hostPath) {
        if (hostPath.startsWith("http://") || hostPath.startsWith("https://")) {
            return hostPath;
        }
        return "http://" + hostPath;
    }

    private static RequestResult execute(String hostPath, String method, String contentType, byte[] body,
                                         CustomMultiPartEntity entity, boolean acceptGzip) throws IOException {
        String url = toUrl(hostPath);
        MojiLog.debug(TAG, method + " " + url);
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setRequestMethod(method);
            if (acceptGzip) {
                conn.setRequestProperty("Accept-Encoding", "gzip");
            }
            if (entity != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", entity.getContentType().getValue());
                // The declared length comes from getContentLength, so writeTo must emit exactly
                // that many bytes. Fixed-length mode also lets the connection stream the body
                // instead of buffering it.
                conn.setFixedLengthStreamingMode((int) entity.getContentLength());
                OutputStream out = conn.getOutputStream();
                try {
                    entity.writeTo(out);
                } finally {
                    out.close();
                }
            } else if (body != null) {
                conn.setDoOutput(true);
                if (contentType != null) {
                    conn.setRequestProperty("Content-Type", contentType);
                }
                conn.setFixedLengthStreamingMode(body.length);
                OutputStream out = conn.getOutputStream();
                try {
                    out.write(body);
                } finally {
                    out.close();
                }
            }

            RequestResult result = new RequestResult();
            // Blocks until the request is sent and the status line has arrived.
            result.statusCode = conn.getResponseCode();
            // Error statuses carry their body on the error stream. getErrorStream can return null,
            // in which case data stays empty and responseBody is "".
            InputStream in = result.statusCode >= 400 ? conn.getErrorStream() : conn.getInputStream();
            byte[] data = new byte[0];
            if (in != null) {
                // Decompression follows the response's Content-Encoding header, not the acceptGzip
                // flag.
                if ("gzip".equalsIgnoreCase(conn.getContentEncoding())) {
                    in = new GZIPInputStream(in);
                }
                data = readAll(in);
            }
            result.d = data.length;
            result.stream = new ByteArrayInputStream(data);
            result.responseBody = new String(data, UTF8);
            MojiLog.debug(TAG, url + " -> " + result.statusCode + ", " + result.d + " bytes");
            return result;
        } finally {
            // disconnect runs only after the body has been fully read, so nothing in the result
            // depends on the open connection.
            conn.disconnect();
        }
    }

    /**
     * Reads to the end of the stream in 4 KB blocks, then closes the stream in finally (including
     * a gzip wrapper) even when a read fails.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
