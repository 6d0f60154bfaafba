package com.zennotra.micshell.utils;

import android.content.Context;
import android.webkit.MimeTypeMap;

import com.dlhm.union.b_common.utils.LogUtil;
import com.zennotra.micshell.webview.impl.GameWebViewClient;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class ReplaceResourceUtil {

    /**
     * The key is used unquoted inside the regex. Only a value followed by `",` is matched, so the
     * last value before `}` is never found. Only the first captured value is replaced, e.g. key a
     * in {"a":"x","b":"x",} changes the first x alone.
     */
    private static String replaceWithKey(String key, String value, String content) {
        String needReplaceKey = key + "\":\"";
        Pattern p = Pattern.compile(needReplaceKey + "(.*?)\",");
        Matcher m = p.matcher(content);
        if(m.find()){
            String result = m.group().replace(needReplaceKey,"").replace("\",", "");
            LogUtil.e("result--->" + result);
            content = new StringBuilder(content).replace(m.start(1), m.end(1), value).toString();
        }
        return content;
    }

    /**
     * 远程html资源
     * @param url 当前请求的url
     * @param needReplaceJson 需要替换的键值
     */
    public static GameWebViewClient.ResourceResponse getWebResourceResponse(final Context context, String url, JSONObject needReplaceJson) {
        // requestData returns null on any network error; the web view then loads the url itself.
        String content = requestData(url);
        if (content == null) {
            return null;
        }
        Iterator<String> iterator = needReplaceJson.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            content = replaceWithKey(key, needReplaceJson.optString(key), content);
        }
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        // mimeType is null when the extension is unknown.
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        // getBytes() uses the platform default charset, which is UTF-8 on Android and matches the
        // declared encoding.
        return new GameWebViewClient.ResourceResponse(mimeType, "UTF-8", new ByteArrayInputStream(content.getBytes()), buildResponseHeader());
    }

    /**
     * 本地assets资源
     * @param url   当前请求的url
     * @param htmlPath  替换的本地html文件路径
     */
    public static GameWebViewClient.ResourceResponse getWebResourceResponse(final Context context, String url , String htmlPath) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

        String content = AssetsUtil.readFile(context, htmlPath);

        return new GameWebViewClient.ResourceResponse(mimeType, "UTF-8", new ByteArrayInputStream(content.getBytes()), buildResponseHeader());
    }

    private static String requestData(String url) {
        StringBuffer sb = new StringBuffer();
        BufferedReader reader = null;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);//设置一个指定的超时值（以毫秒为单位）
            connection.setReadTimeout(10000);
            reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            String line;
            //循环读取流
            while ((line = reader.readLine()) != null) {
                // readLine drops line terminators, so each line is ended with a newline again.
                sb.append(line).append("\n");
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            //关闭流
            if(reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
        return sb.toString();
    }

    /**
     * CORS headers let page scripts from another origin read the substituted response.
     */
    private static Map<String, String> buildResponseHeader() {
        Map<String, String> header = new HashMap<>();
        // 设置跨域请求头
        header.put("Access-Control-Allow-Origin", "*");
        header.put("Access-Control-Allow-Headers", "X-Requested-With");
        header.put("Access-Control-Allow-Methods", "POST, GET, OPTIONS, DELETE");
        header.put("Access-Control-Allow-Credentials", "true");
        return header;
    }
}
