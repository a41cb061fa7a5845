/*
 * Runs one HTTP request per call on an AsyncTask and reports the outcome through a Callback. Both
 * entry methods check their arguments, build the full URL and start a GetDataTask. The task calls
 * onStart on the UI thread and fetches in the background. Back on the UI thread, it either shows a
 * failure toast and calls onError, or passes the response body on. A non-null parameter map makes
 * the request a POST, and a null one a GET.
 */
package com.zenvono.a.net;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.zenvono.util.HttpUtil;
import com.zenvono.util.Logger;
import com.zenvono.pay.ZenvoNoPaySdk;

import java.util.Map;

public class RequestHelper {

	
	private static class GetDataTask<T> extends AsyncTask<T, Void, String[]> {

        String url;
        Map<String, String> params;
        private Callback callback;
        private Context context;
        private JsonParser<T> parser;
        private int method;
        private String[] extraKeys;
        /**
         * Whether a toast is shown when the request fails.
         */
        private boolean showErrorToast = true;
        
        public GetDataTask(Context context, String url, Map<String, String> params, Callback callback) {
        	
        	this.url = url;
			this.params = params;
			this.context = context;
            this.callback = callback;
            
        }

        public void setExtraKeys(String[] keys){
            this.extraKeys = keys;
        }
        /**
         * @param toast 数据为空时，是否需要提示
         */
        public GetDataTask(Context context, String url, Map<String, String> params, Callback callback, boolean toast){
            this(context, url, params, callback);
            this.showErrorToast = toast;
        }

        @Override
        protected void onPreExecute() {
        	// Runs on the UI thread before doInBackground, so onStart always comes before
        	// onSuccess or onError.
        	callback.onStart();
            super.onPreExecute();
        }

        /*
         * (non-Javadoc)
         * @see android.os.AsyncTask#doInBackground(Params[])
         */
        @Override
        protected String[] doInBackground(T... params) {
            return fetch(params);
        }

        protected String[] fetch(T... params){
        	// With no network the request is skipped and null is returned, which deliverResult
        	// treats as a failure.
        	if (!NetworkUtil.isNetworkAvailable(context)) {
        	    return null;
        	}
        	String[] strings = null;
        	
			try
        	{
			    // The callers in these files all pass non-null maps, so they take the post branch.
			    if (this.params != null)
                    strings = HttpUtil.post(url, this.params, method, extraKeys);
                else
                    strings = HttpUtil.get(url);
        	}
			catch (Exception e) {
				// Any exception is logged and leaves strings null, so the caller sees a failure
				// rather than an exception.
				Logger.error("GetDataTask", "请求数据异常：srcUrl" + url + "  Exception " + e.getMessage());
				e.printStackTrace();
			}

            return strings;
        }

        /*
         * (non-Javadoc)
         * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
         */
        @Override
        protected void onPostExecute(String[] result) {
            deliverResult(result);
        }

        protected void deliverResult(String[] result) {
            // Index 1 is the body and index 0 is a toast prefix, and a null array or a null body
            // counts as failure. For example, {"abc", null} with the toast on and the network up
            // shows "abc:" followed by the server_exception text.
            if (result == null || result[1] == null) {
                if (showErrorToast) {
                    if (!NetworkUtil.isNetworkAvailable(context)) {
                        Toast.makeText(context, ZenvoNoPaySdk.getStringByName("net_error"), Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        String str = ZenvoNoPaySdk.getStringByName("server_exception");
                        Toast.makeText(context, (result == null ? "" : result[0] + ":") + str,
                                Toast.LENGTH_SHORT).show();
                    }
                }
                // Every failure path calls onError with code 0 and an empty message, whether or
                // not a toast was shown.
                callback.onError(0, "");
                return;
            }

            // With a parser, the body is parsed and the parsed value is delivered. A parse failure
            // is logged and reported through onError with the af_json_error string.
            if (parser != null) {
                try {
                    T parsedResult = parser.parse(result[1]);
                    callback.onSuccess(parsedResult);
                } catch (Exception e) {
                    Logger.info("GetDataTask", "转json异常：srcUrl" + url + "  Exception " + e.getMessage());
                    if (context != null) {
                        callback.onError(0, ZenvoNoPaySdk.getStringByName("af_json_error"));
                    }
                }
            } else {
                callback.onSuccess(result[1]);
            }

        }

    }

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static boolean execute(Context context, String action, Map<String, String> params, Callback callback, String... extraKeys) {
    	// A rejected call returns false without starting a task or calling any callback method.
    	if (TextUtils.isEmpty(action) || callback == null || context == null) {
    		return false;
    	}

        GetDataTask task = new GetDataTask(context, UrlBuilder.buildUrl(action), params, callback);
        task.setExtraKeys(extraKeys);
        // From Honeycomb on, plain execute runs tasks one at a time, so the thread pool executor
        // lets requests run in parallel.
        if (SdkVersion.isHoneycombOrLater()) {
            // HONEYCOMB
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
        return true;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static boolean executeWithErrorToast(Context context, String action, Map<String, String> params, Callback callback, boolean showErrorToast, String... extraKeys) {
        if (TextUtils.isEmpty(action) || callback == null || context == null) {
            return false;
        }

        // Same as execute, except the caller chooses whether failures show a toast; execute always
        // leaves the toast on.
        GetDataTask task = new GetDataTask(context, UrlBuilder.buildUrl(action), params, callback, showErrorToast);
        task.setExtraKeys(extraKeys);
        if (SdkVersion.isHoneycombOrLater()) {
            // HONEYCOMB
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
        return true;
    }
}
