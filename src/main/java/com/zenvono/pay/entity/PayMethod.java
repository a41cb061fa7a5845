/*
 * Immutable description of one payment way: a type, an api value and a numeric payType.
 */
package com.zenvono.pay.entity;

/**
 * 订单的一种支付方式
 */
public class PayMethod {
    public final String type;
    public final String api;
    public final int payType;

    public PayMethod(String type, String api, int payType) {
        this.type = type;
        this.api = api;
        this.payType = payType;
    }
}
