/*
 * Describes one membership offer that can be bought: commodity id, name, list price, discounted
 * price, discount end time and grade. The public fields have plain getters and setters.
 */
package com.zenrario.qiming.beans;

public class VipType {


    /**
     * commodityId : 4
     * name : 黄金会员
     * discountPrice : 188.0
     * price : 188.0
     * discountExpirationTime : 0是没有时间
     * grade:会员等级：1-3
     */

    public int commodityId;
    public String name;
    /**
     * discountPrice is a double while price is a float, so comparing them widens price to double.
     * 188.0f widens to exactly 188.0, but 0.1f widens to about 0.10000000149, so prices with cents
     * may not compare equal.
     */
    public double discountPrice;
    public float price;
    public int discountExpirationTime;
    /**
     * grade is stored as a float, so a grade of 2 reads back as 2.0 and needs a cast before any
     * integer comparison or switch.
     */
    public float grade;

    public int getCommodityId() {
        return commodityId;
    }

    public int getDiscountExpirationTime() {
        return discountExpirationTime;
    }

    public double getDiscountPrice() {
        return discountPrice;
    }

    public float getGrade() {
        return grade;
    }

    public String getName() {
        return name;
    }

    public float getPrice() {
        return price;
    }

    public void setCommodityId(int commodityId) {
        this.commodityId = commodityId;
    }

    public void setDiscountExpirationTime(int discountExpirationTime) {
        this.discountExpirationTime = discountExpirationTime;
    }

    public void setDiscountPrice(double discountPrice) {
        this.discountPrice = discountPrice;
    }

    public void setGrade(float grade) {
        this.grade = grade;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPrice(float price) {
        this.price = price;
    }

}
