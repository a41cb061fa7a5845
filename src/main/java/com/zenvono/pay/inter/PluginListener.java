package com.zenvono.pay.inter;

/**
 * 聚合插件的回调
 */
public interface PluginListener {
}
