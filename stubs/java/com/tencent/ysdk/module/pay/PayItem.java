// Stand-in for Tencent YSDK: a product bought directly.
package com.tencent.ysdk.module.pay;

public class PayItem {
    public String id;
    public int num;
    public String name;
    public String unit;
    public String desc;
    public int price;

    @Override
    public String toString() {
        return "PayItem{id=" + id + ", num=" + num + ", name=" + name + ", price=" + price + "}";
    }
}
