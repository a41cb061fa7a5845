/*
 * Serializable holder for one order: order ids, product id, goods name and description, and the
 * amount as text.
 */
package com.zenvono.pay.entity;

import java.io.Serializable;

/**
 * Serializable, so a whole order can be put into a Bundle or Intent extra.
 */
public class OrderInfo implements Serializable {
    private String orderId;
    private String productId;
    private String goodsName;
    private String goodsDesc;
    /**
     * Kept as a String; nothing here parses or checks the number format.
     */
    private String payAmount;
    /**
     * A separate id from orderId; the two are set independently.
     */
    private String generateOrderId;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getGoodsDesc() {
        return goodsDesc;
    }

    public String getPayAmount() {
        return payAmount;
    }

    public void setPayAmount(String payAmount) {
        this.payAmount = payAmount;
    }

    public String getGenerateOrderId() {
        return generateOrderId;
    }

    public void setGenerateOrderId(String generateOrderId) {
        this.generateOrderId = generateOrderId;
    }
}
