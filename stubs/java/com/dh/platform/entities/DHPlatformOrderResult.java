// Stand-in for the platform SDK: the platform's order for a payment.
package com.dh.platform.entities;

public class DHPlatformOrderResult {
    private final String dh_order;
    private final String proId;
    private final String proName;
    private final int price;

    public DHPlatformOrderResult(String dh_order, DHPlatformPayInfo payInfo) {
        this.dh_order = dh_order;
        this.proId = payInfo.getProId();
        this.proName = payInfo.getProName();
        this.price = payInfo.getPrice();
    }

    public String getDh_order() { return dh_order; }
    public String getProId() { return proId; }
    public String getProName() { return proName; }
    public int getPrice() { return price; }
}
