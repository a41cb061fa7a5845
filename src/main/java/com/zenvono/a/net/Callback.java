/*
 * Receives request progress: onStart first, then either onSuccess or onError.
 */
package com.zenvono.a.net;

public interface Callback<T> {
	public void onStart();
    public void onSuccess(T t);
    public void onError(int errCode, String errMessage);
}
