/*
 * Receives one tracked event as a name plus a string-to-string parameter map.
 */
package com.zenvono.pay.inter;

import java.util.Map;

/**
 * 接收SDK跟踪的事件（统计）
 */
public interface EventListener {
    void onEvent(String eventName, Map<String, String> params);
}
