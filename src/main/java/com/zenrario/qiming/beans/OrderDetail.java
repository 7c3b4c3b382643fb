/*
 * Serializable full view of an order: pricing and state, the commodity type as an enum, a member
 * flag, name, sex and birth details, times as strings, expert fields and the chosen OrderPlan.
 * Serializing it also writes out the CommodityType and OrderPlan it refers to.
 */
package com.zenrario.qiming.beans;

import java.io.Serializable;

public class OrderDetail implements Serializable {
    public int commodityOrderId;
    public CommodityType type;
    public float payPrice;
    public float price;
    public int state;
    public int isMember;//是否会员
    public int srcOrderId;//一键转换专门的订单id
    public int nameId;
    public String secondName;
    public String firstName;
    public int isSingle;//姓:是否为单姓，1.复姓，单姓
    public String birthday;//出生时间
    public String createTime;
    public String payTime;
    public String remark;//用户留言
    public String orderDetails;//订单详情
    public int sex;
    public int expertId;
    public String expertName;
    public String expertTitle;
    public String expertAdvise;
    public OrderPlan selectOrderPlan;//用户选体的方案

}
