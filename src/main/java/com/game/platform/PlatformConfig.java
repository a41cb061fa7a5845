/*
 * Gives the resource id of the splash layout.
 */
package com.game.platform;

import com.yjwy.novas.R;

public class PlatformConfig {
	public static int getLayoutSplash() {
		return R.layout.splash;
	}
}
