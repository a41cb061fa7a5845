package com.zenvono.pay.plugin;

import java.util.HashMap;

/**
 * 传给插件的参数
 */
public class PluginParams extends HashMap<String, String> {
}
