package com.zentenix.sdk.data;

/**
 * An order the game pays for: the game sets the product id, the SDK adds the server's order.
 */
public class UGOrder {
    private String productID;
    private UGOrderResult orderResult;

    public String getProductID() {
        return productID;
    }

    public void setProductID(String productID) {
        this.productID = productID;
    }

    public UGOrderResult getOrderResult() {
        return orderResult;
    }

    public void setOrderResult(UGOrderResult orderResult) {
        this.orderResult = orderResult;
    }
}
