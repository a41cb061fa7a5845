/*
 * Reads key/value settings from the bundled asset config.ini into a static map and serves lookups
 * from it. loadConfig must succeed before getConfig, which throws otherwise, and HttpUtil.post
 * calls getConfig("platform") on every request.
 */
package com.zenvono.util;

import android.content.Context;

import com.zenvono.pay.utils.LogUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public class ConfigUtil {
	private static boolean loaded=false;
	private static Map<String,String> configValues = new HashMap<String,String>();

	public static synchronized void loadConfig(Context context) {
	    // An IOException leaves loaded false, so a later call reads the file again; entries read
	    // before the failure stay in the map.
	    if (!loaded) {
            try (InputStream in = context.getAssets().open("config.ini");
                 BufferedReader reader = new BufferedReader(new InputStreamReader(in))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    line = line.trim();
                    LogUtil.e("config,",line);
                    if (line.equals("") || line.startsWith("#")) {
                        continue;
                    }

                    // Only lines with exactly one "=>" count: "a => b" stores a and b, while
                    // "a=>b=>c" (three parts) and "a=>" (one part, as split drops the trailing
                    // empty string) are skipped.
                    String[] values = line.split("=>");
                    if (values.length == 2) {
                        configValues.put(values[0].trim(), values[1].trim());
                    }
                }
                loaded=true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
	}

	public static synchronized String getConfig(String key) {
		if(!loaded) throw new IllegalArgumentException("Call #ConfigUtil.loadConfig() first");
		return configValues.get(key);
	}
}
