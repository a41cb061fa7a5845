/*
 * Callbacks for the Activity lifecycle stages; only onCreated and onSaveInstanceState receive a
 * Bundle.
 */
package com.zenvono.pay.inter;

import android.os.Bundle;

/**
 * 游戏Activity的生命周期回调
 */
public interface ActivityLifecycleListener {
    void onCreated(Bundle savedInstanceState);

    void onStarted();

    void onResumed();

    void onPaused();

    void onStopped();

    void onSaveInstanceState(Bundle outState);

    void onDestroyed();
}
