/*
 * Sums up one commodity order: its id, list price, amount paid and an int state code. price and
 * payPrice are separate fields, and nothing keeps payPrice at or below price. Both are float, so a
 * value like 188.0 is exact, but most amounts with cents are only approximate.
 */
package com.zenrario.qiming.beans;

public class OrderBean {

    /**
     * commodityOrderId : 2
     * payPrice : 188.0
     * price : 188.0
     * state : 1
     */

    public int commodityOrderId;
    public float payPrice;
    public float price;
    public int state;

    public int getCommodityOrderId() {
        return commodityOrderId;
    }

    public float getPayPrice() {
        return payPrice;
    }

    public float getPrice() {
        return price;
    }

    public int getState() {
        return state;
    }

    public void setCommodityOrderId(int commodityOrderId) {
        this.commodityOrderId = commodityOrderId;
    }

    public void setPayPrice(float payPrice) {
        this.payPrice = payPrice;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public void setState(int state) {
        this.state = state;
    }


}
