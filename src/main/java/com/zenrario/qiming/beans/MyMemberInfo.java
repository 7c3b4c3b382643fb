/*
 * Describes a user's membership: tier name, grade, price and expiry, with expiry given both as
 * text and as a long timestamp. isExpiration is an int flag, not a boolean. All fields are public
 * and are also reached through plain getters and setters, none of which check their input.
 */
package com.zenrario.qiming.beans;

public class MyMemberInfo {


    /**
     * name : 白银会员
     * grade : 1
     * price : 188.0
     */

    public String name;
    public int grade;
    /**
     * price is a double here, while OrderBean keeps prices as float, so moving a price from here
     * to there needs a narrowing cast.
     */
    public double price;
    public int isExpiration;
    public String expirationTime;
    public long expirationTimestamp;

    public String getExpirationTime() {
        return expirationTime;
    }

    public long getExpirationTimestamp() {
        return expirationTimestamp;
    }

    public int getGrade() {
        return grade;
    }

    public int getIsExpiration() {
        return isExpiration;
    }

    public String getName() {
        return name;
    }

    public double getPrice() {
        return price;
    }

    public void setExpirationTime(String expirationTime) {
        this.expirationTime = expirationTime;
    }

    public void setExpirationTimestamp(long expirationTimestamp) {
        this.expirationTimestamp = expirationTimestamp;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    public void setIsExpiration(int isExpiration) {
        this.isExpiration = isExpiration;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPrice(double price) {
        this.price = price;
    }

}
