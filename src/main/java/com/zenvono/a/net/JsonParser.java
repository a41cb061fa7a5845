/*
 * Turns a response string into a T, possibly throwing JSONException.
 */
package com.zenvono.a.net;

import org.json.JSONException;

public interface JsonParser<T> {
    public T parse(String value) throws JSONException;
}
