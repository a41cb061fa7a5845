/*
 * Pairs an appId with an appKey, given either to the two-argument constructor or to the setters
 * after the empty one.
 */
package com.zenvono.pay.entity;

public class PayConfig {
    private String appId;
    private String appKey;

    /**
     * Leaves both fields null until the setters run.
     */
    public PayConfig() {
    }

    public PayConfig(String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }
}
