/*
 * A shared singleton for notices and messages: it fetches notices with no parameters, fetches a
 * page of messages, and marks one message read. All three go through RequestHelper.
 */
package com.zenvono.a.message;

import android.content.Context;

import com.zenvono.api.ApiParams;
import com.zenvono.a.net.Callback;
import com.zenvono.a.net.RequestHelper;

import java.util.HashMap;
import java.util.Map;

public class MessageApi extends ApiParams {
    private static MessageApi instance = new MessageApi();

    public static MessageApi getInstance() {
        return instance;
    }

    private MessageApi() {
    }

    public void requestNotices(Context context, Callback<String> callback) {
        // An empty map rather than null keeps this request on the POST path in RequestHelper.
        RequestHelper.execute(context, "msa/v4/notices", emptyParams(), callback);
    }

    public void requestMessages(Context context, int page, int limit, Callback<String> callback) {
        RequestHelper.execute(context, "msa/v4/messages", pageParams(page, limit), callback);
    }

    public void markMessageRead(Context context, String messageId, Callback<String> callback) {
        // Passing false turns off the failure toast, so a failed read mark is reported only
        // through onError.
        RequestHelper.executeWithErrorToast(context, "msa/v4/message/read", messageParams(messageId), callback,
                false, new String[0]);
    }

    private static Map<String, String> messageParams(String messageId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("message_id", messageId);
        params.put("type", "message");
        return params;
    }
}
