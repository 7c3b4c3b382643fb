/*
 * Parameters for a WeChat app payment request, each held as a string, plus the CommodityType being
 * paid for.
 */
package com.zenrario.qiming.beans;

public class WechatPayArgument {
    public String appid;
    public String partnerid;
    public String prepayid;
    /**
     * package is a reserved word in Java, so it cannot be used as a field name.
     */
    public String packageStr;
    public String noncestr;
    public String timestamp;
    public String sign;
    public CommodityType type;//商品类型
}
