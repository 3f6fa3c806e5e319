package com.zentenix.sdk.data;

/**
 * The server's order (/order/create): its id and the store product to buy.
 */
public class UGOrderResult {
    private final String orderID;
    private final String realProductID;

    public UGOrderResult(String orderID, String realProductID) {
        this.orderID = orderID;
        this.realProductID = realProductID;
    }

    public String getOrderID() {
        return orderID;
    }

    public String getRealProductID() {
        return realProductID;
    }
}
