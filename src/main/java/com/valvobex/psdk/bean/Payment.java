/*
 * Immutable order details handed to SSPPay.pay. All seven fields are final, set once in the
 * constructor and read back through getters, and SSPPay sends each one. price is the only int; the
 * rest are strings.
 */
package com.valvobex.psdk.bean;

public class Payment {

    private final String orderId;
    private final String productId;
    private final String productName;
    private final String productDesc;
    private final String rate;
    private final int price;
    private final String ext;

    public Payment(String orderId, String productId, String productName, String productDesc, String rate,
                   int price, String ext) {
        this.orderId = orderId;
        this.productId = productId;
        this.productName = productName;
        this.productDesc = productDesc;
        this.rate = rate;
        this.price = price;
        this.ext = ext;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public String getRate() {
        return rate;
    }

    public int getPrice() {
        return price;
    }

    public String getExt() {
        return ext;
    }
}
