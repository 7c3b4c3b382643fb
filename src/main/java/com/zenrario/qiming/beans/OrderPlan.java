/*
 * Serializable pricing plan for a commodity: member and non-member prices, a member flag, a
 * discount end time and a remaining count.
 */
package com.zenrario.qiming.beans;

import java.io.Serializable;

public class OrderPlan implements Serializable {
    public int commodityId;
    public String name;
    public float preValue;//原价（会员）
    public float curValue;//现价(原）
    public float nonMemberPrice;//非会员原价
    public int isMember;//是否会员
    public double memberValue;//会员现价
    public int discountExpirationTime;//方案派发结束时间
    public int residueNum;//剩余
}
