/*
 * A mutable holder for one store product's id, title, description, price, currency and formatted
 * price, filled through setters. Every field is null until it is set.
 */
package com.zentenix.sdk.data;

/**
 * A store product as the game sees it.
 */
public class UGProduct {
    private String productId;
    private String title;
    private String desc;
    /**
     * price and symbolPrice are separate strings and nothing here derives one from the other, so
     * each must be set on its own.
     */
    private String price;
    private String currency;
    private String symbolPrice;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /** The price in major units, for example "4.99". */
    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    /** The formatted price with its currency symbol. */
    public String getSymbolPrice() {
        return symbolPrice;
    }

    public void setSymbolPrice(String symbolPrice) {
        this.symbolPrice = symbolPrice;
    }
}
