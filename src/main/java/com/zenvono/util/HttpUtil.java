/*
 * Performs blocking HTTP GET and form POST calls and an asynchronous file download. get and post
 * both return a two-element array of the status code as a string and the body, the body being null
 * for any status other than 200. post adds locale, platform and version fields to the caller's
 * map, then buildSignedQuery merges in the common fields when channel is 0, sorts and URL-encodes
 * all fields, and appends an MD5 signature. It reads the token in AccountApi, the device id in
 * PhoneUtil and the "platform" key of ConfigUtil, which must be loaded first.
 */
package com.zenvono.util;

import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;

import com.zenvono.account.AccountApi;
import com.zenvono.a.net.UrlEncoder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class HttpUtil {
    public static String appId="2";//应用编号
    public static String channelId="1";
    /**
     * Appended as "key=..." to the channel-0 signature input only; it is never sent as a field.
     */
    public static String signKey="";
    public static String sessionToken="";
    /**
     * http请求方式：GET
     * @param httpURL   http请求地址
     * @return       状态码,res结果-------0位标记编码  1位标记res结果
     */
    public static String[] get(String httpURL) throws Exception {

        // Blocking; on Android's main thread the network call throws NetworkOnMainThreadException.
        URL url=new URL(httpURL);
        HttpURLConnection htpcon=(HttpURLConnection)url.openConnection();
        htpcon.setRequestMethod("GET");
        htpcon.setReadTimeout(10*1000);
        htpcon.setConnectTimeout(10*1000);
        htpcon.setDoOutput(false);
        htpcon.setDoInput(true);
        int code = htpcon.getResponseCode();
        // A 200 result can still carry a null body when readBody hits an IOException, so callers
        // must check index 1 in both branches.
        if(code==HttpURLConnection.HTTP_OK){
            String res = readBody(htpcon);
            return new String[]{String.valueOf(code), res};//ok
        }else{//给默认值
            htpcon.disconnect();
            return new String[]{String.valueOf(code), null};
        }
    }

    /**
     * http请求方式：POST
     * @param httpUrl   http请求地址
     * @param params    map数据，key、value
     * @param channel 0-附加公共参数并用signKey签名，其他-使用参数中的key签名
     * @return          0位标记编码  1位标记res结果
     */
    public static String[] post(String httpUrl, Map<String,String> params, int channel,String[] requestHeader)throws Exception {
        Logger.error("HttpUtil", "请求网址" + httpUrl);
        URL url=new URL(httpUrl);
        HttpURLConnection htpcon=(HttpURLConnection)url.openConnection();
        // Request headers have to be set before the connection is opened, which getOutputStream
        // below does.
        applyHeaders(htpcon,requestHeader);
        htpcon.setRequestMethod("POST");
        htpcon.setReadTimeout(10000);
        htpcon.setConnectTimeout(10000);
        htpcon.setDoOutput(true);
        htpcon.setDoInput(true);
        htpcon.setInstanceFollowRedirects(true);//重定向
        Logger.error("HttpUtil", "加密前" + params.toString());

        // Maps the system locale to "_locale": zh-CN gives zh-cn, other tags containing "zh" such
        // as zh-TW give zh-tw, tags containing "en" such as en-GB give en-us, and anything else
        // sends no _locale. These puts write into the caller's map, so it must be mutable.
        Locale l = Resources.getSystem().getConfiguration().locale;
        String lang_local = l.getLanguage() + "-" + l.getCountry();
        if (lang_local.equals("zh-CN")){
            params.put("_locale", "zh-cn");
        }else if (lang_local.contains("zh")){
            params.put("_locale", "zh-tw");
        }else if (lang_local.contains("en")){
            params.put("_locale", "en-us");
        }
        // Throws IllegalArgumentException if ConfigUtil.loadConfig has not completed.
        params.put("platform", ConfigUtil.getConfig("platform"));
        params.put("_version", "4.8.7");

	    String data = buildSignedQuery(params, channel);
        Logger.error("HttpUtil", "加密后"+data);
        // The body is the signed query string, encoded with the platform default charset; its
        // values are already URL-encoded.
        htpcon.getOutputStream().write(data.getBytes());
        htpcon.getOutputStream().flush();
        htpcon.getOutputStream().close();
        // For any code other than 200 the body is not read and the connection is dropped.
        int responseCode = htpcon.getResponseCode();
        Logger.error("HttpUtil","code="+ responseCode);
        if(responseCode == HttpURLConnection.HTTP_OK){
            String res = readBody(htpcon);
            Logger.error("HttpUtil","返回结果res:"+res);
            return new String[]{String.valueOf(responseCode),res};//OK
        }else{//给默认值
            htpcon.disconnect();
            return new String[]{String.valueOf(responseCode), null};
        }
    }

	/**
	 * Treats the array as name, value, name, value: {"A","1","B","2"} sets two headers, while an
	 * odd length such as three elements sets none at all.
	 */
	private static void applyHeaders(HttpURLConnection htpcon, String[] requestHeader) {
		if (requestHeader == null) return;

		int len = requestHeader.length;
		if (len % 2 != 0) {
			// 参数必需成对出现
			return;
		}

		for (int i = 0; i < len; i += 2) {
			htpcon.setRequestProperty(requestHeader[i], requestHeader[i + 1]);
		}
	}

	/**
	 * 公共参数
	 */
	private static Map<String,String> commonParams(){
		// Built fresh per request, so the millisecond timestamp differs each call; the token is
		// added only when AccountApi holds a non-empty one.
		Map<String,String> params=new HashMap<String,String>();
		params.put("_appid",appId);
		params.put("_type","json");//json格式数据
		params.put("_timestamp",""+System.currentTimeMillis());//时间戳，毫秒
		params.put("_rid",channelId);//渠道标识
		params.put("_sign_type","md5");//签名算法
		params.put("_device_id", PhoneUtil.imei);//设备标识
		params.put("_imei", PhoneUtil.imei);//设备标识
		params.put("_os","0");//设备操作系统，0表示安卓
		if (!TextUtils.isEmpty(AccountApi.getInstance().getToken())) {
			Logger.error("HttpUtil","用户token数据："+AccountApi.getInstance().getToken());
			params.put("_token", AccountApi.getInstance().getToken());
		}
		return params;
	}

	/***
	 * 对数据进行签名
	 * @param params 请求参数
	 * @param channel 0-附加公共参数并用signKey签名，其他-使用参数中的key签名
	 */
	private static String buildSignedQuery(Map<String,String>params,int channel) throws Exception {
		StringBuilder sb = new StringBuilder();
		Map<String,String> allParams = new HashMap<String,String>();
		if(channel==0){
			allParams=commonParams();
		}
		// With channel 0 the common fields go in first and putAll then overwrites any with the
		// same key, so caller values win.
		allParams.putAll(params);
		List<String> keys = new ArrayList<String>(allParams.keySet());
		// Sorting in String natural order makes the signature independent of HashMap order;
		// uppercase letters sort before "_", which sorts before lowercase.
		Collections.sort(keys);
		StringBuilder tmp = new StringBuilder();
		String realkey = "";
		for (int i = 0; i < keys.size(); i++) {
			String key = keys.get(i);
			// For non-zero channels the "key" field is the signing key: it is left out of both the
			// body and the signed text and appended only at the end.
			if (key.equals("key") && channel != 0){ // 这个key不做签名
				realkey = allParams.get(key);
				continue;
			}

			String value = allParams.get(key);
			// Null values are sent as empty, e.g. a null "email" becomes "email=&".
			value = TextUtils.isEmpty(value) ? "" : value;
			sb.append(key + "=" + UrlEncoder.encode(value, "utf-8") + "&");
			tmp.append(key + "=" + UrlEncoder.encode(value, "utf-8") + "&");
		}

		// Example for channel 1 with {b=2, a=1, key=k}: the body is "a=1&b=2&sign=" followed by
		// the lowercase md5 of "a=1&b=2&key=k". Channel 0 signs the same way with signKey but
		// names the field "_sign".
		if (channel == 0) {
			tmp.append("key=" + signKey);
			String sign = Md5Util.md5(tmp.toString()).toLowerCase();
			sb.append("_sign=");
			sb.append(sign);
		} else {
			tmp.append("key=" + realkey);
			Logger.error("HttpUtil","签名前sign: " + tmp.toString());
			String sign = Md5Util.md5(tmp.toString()).toLowerCase();
			Logger.error("HttpUtil", "签名后sign: " + sign);
			sb.append("sign=");
			sb.append(sign);
		}
		return sb.toString();
	}

	/**
	 * Joins lines without their line breaks, so a multi-line body comes back as one line; an
	 * IOException while reading yields null, and the connection is disconnected in every case.
	 */
	private static String readBody(HttpURLConnection conn) throws IOException {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			StringBuffer strBuf = new StringBuffer();

			String line = reader.readLine();
			while (line != null) {
				strBuf.append(line);
				line = reader.readLine();
			}

			return strBuf.toString();
		} catch (IOException ex) {
			ex.printStackTrace();
			return null;
		} finally {
			if (reader != null) {
				reader.close();
			}
			conn.disconnect();
		}
	}


    public interface DownloadListener {
        void onStart();
        void onProgress(int progress);
        void onSuccess(File file);
        void onFailure();
    }

	/**
	 * Saves into the public Downloads directory under the URL's last path segment, writing first
	 * to a ".tmp" name and renaming only on success. AsyncTask delivers onStart, onProgress,
	 * onSuccess and onFailure on the main thread.
	 */
	public static void download(String downloadUrl, final DownloadListener listener) {

		Uri downloadUri = Uri.parse(downloadUrl);
		String filename = downloadUri.getLastPathSegment();

		final String tempName = filename.replace(".apk", ".tmp");
		final File saveDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

		if (null != saveDir && !saveDir.isDirectory()) {
			saveDir.mkdirs();
		}

		final File tmpFile = new File(saveDir, tempName);
		final File downloadedFile = new File(saveDir, filename);


        new AsyncTask<Void, Integer, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {

                // Rejects names whose canonical path falls outside saveDir; the listener then gets
                // onFailure.
                if (!isInsideDir(saveDir, tmpFile) || !isInsideDir(saveDir, downloadedFile)) {
                    Logger.info("HttpUtil", "下载文件名无效");
                    return false;
                }

                FileOutputStream fos = null;
                InputStream is = null;

                boolean result = false;
                try {
                    URL url = new URL(downloadUrl);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    is = connection.getInputStream();

                    // getContentLength returns -1 when the server sends no length, a case the
                    // progress and success checks below allow for.
                    long totalSize = connection.getContentLength();
                    fos = new FileOutputStream(tmpFile);

                    byte[] buffer = new byte[8192];
                    int writeLength;
                    long totalReadedSize = 0L;
                    int progress = 0;
                    int lastProgress = 0;
                    do {
                        writeLength = is.read(buffer);
                        if (-1 == writeLength) {
                            break;
                        }

                        fos.write(buffer, 0, writeLength);
                        totalReadedSize += writeLength;

                        // With 1000 bytes of 4000 read this is 25. An unknown length (-1) leaves it
                        // at 0.
                        progress = totalSize > 0 ? (int)(100 * totalReadedSize / totalSize) : 0;
                        // Publishing only when the whole percentage changes caps updates at about
                        // one per percent instead of one per 8 KB buffer; a stream ending short of
                        // the reported length returns false without renaming.
                        if (progress != lastProgress) {
                            lastProgress = progress;
                            publishProgress(progress);
                            Logger.info("HttpUtil", "下载进度：" + lastProgress);
                        }

                    } while (true);

                    // Success depends on reaching 100 percent, or on the end of a stream of unknown
                    // length; the return value of renameTo is not checked.
                    if (progress >= 100 || totalSize < 0) {
                        result = true;
                        Logger.info("HttpUtil", "重新命名");
                        tmpFile.renameTo(downloadedFile);
                    }

                } catch (Exception e) {
                    // A failure while connecting, reading or writing deletes the partial temp file
                    // and leaves result false.
                    e.printStackTrace();
                    tmpFile.delete();
                    Logger.info("HttpUtil", "下载失败删除临时文件");
                } finally {
                    try {
                        if (null != fos) {
                            fos.close();
                        }
                        if (null != is) {
                            is.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                return result;
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                listener.onProgress(values[0]);
            }

            @Override
            protected void onPreExecute() {
                listener.onStart();
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (result) {
                    listener.onSuccess(downloadedFile);
                } else {
                    listener.onFailure();
                }
            }

        }.execute();
	}

	/**
	 * Appending the separator stops a sibling with a shared prefix from passing: with base /a/b,
	 * /a/bc/x does not start with "/a/b/" and is rejected. A null dir is checked against the
	 * current directory, and an IOException while resolving counts as outside.
	 */
	private static boolean isInsideDir(File dir, File file) {
		try {
			File base = dir != null ? dir : new File("");
			String basePath = base.getCanonicalPath();
			if (!basePath.endsWith(File.separator)) {
				basePath = basePath + File.separator;
			}
			return file.getCanonicalPath().startsWith(basePath);
		} catch (IOException e) {
			return false;
		}
	}

}
