/*
 * Main game activity: after the engine's onCreate, it installs an EventRecorder as the SDK's event
 * listener and then initializes the platform with this activity.
 */
package org.cocos2dx.lua;

import android.os.Bundle;

import com.game.platform.PlatformZhangyou;
import com.zenvono.analytics.EventRecorder;
import com.zenvono.pay.ZenvoNoPaySdk;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * 游戏的主Activity：启动引擎后初始化平台SDK
 */
public class AppActivity extends Cocos2dxActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener is in place before initPlatform runs, so it is there for anything that
        // initialization tracks.
        ZenvoNoPaySdk.getInstance().setEventListener(new EventRecorder());
        PlatformZhangyou.initPlatform(this);
    }
}
