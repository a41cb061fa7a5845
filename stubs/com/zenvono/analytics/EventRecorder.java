/*
 * Stand-in for the game's analytics service: an EventListener that prints and records each event
 * the SDK tracks, so a run or test can read them.
 */
package com.zenvono.analytics;

import com.zenvono.pay.inter.EventListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EventRecorder implements EventListener {
    public static final List<String> events = new ArrayList<>();

    @Override
    public synchronized void onEvent(String eventName, Map<String, String> params) {
        String event = eventName + " " + params;
        System.out.println("[analytics] " + event);
        events.add(event);
    }
}
