/*
 * Base for server callbacks. onSuccess parses the body and hands the subclass code and text
 * through onResponse. A body that is not valid JSON or lacks an integer "code" goes to onError
 * with code 0 and a localized message instead. Subclasses supply onResponse and onError; onStart
 * does nothing.
 */
package com.zenvono.pay.http;

import android.content.Context;

import com.zenvono.a.net.Callback;
import com.zenvono.pay.utils.ResUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 读取服务器的应答 {"code":1,"msg":"...","data":...}：code为1时交给onResponse的是data，否则是msg
 */
public abstract class HttpCallback implements Callback<String> {
    protected static final String TAG = "HttpCallback";
    protected final Context context;

    public HttpCallback(Context context) {
        this.context = context;
    }

    public abstract void onResponse(int code, String data);

    @Override
    public void onStart() {
    }

    @Override
    public void onSuccess(String body) {
        int code;
        String text;
        try {
            JSONObject json = new JSONObject(body);
            // A missing or non-numeric "code" throws here, so onResponse is not reached.
            code = json.getInt("code");
            Object data = json.opt("data");
            // On code 1, data is turned into text: an object or array gives its JSON text, so
            // {"code":1,"data":[1,2]} gives "[1,2]"; a missing key gives "" and JSON null gives
            // "null". For any other code a missing msg gives "".
            text = code == 1 ? (data == null ? "" : data.toString()) : json.optString("msg");
        } catch (JSONException e) {
            onError(0, context.getString(ResUtil.getStringId(context, "af_json_error")));
            return;
        }
        // Outside the try, so a JSONException thrown by a subclass here is not reported as a bad
        // body.
        onResponse(code, text);
    }
}
