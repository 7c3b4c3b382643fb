package com.zenrario.qiming.beans;

import java.io.Serializable;

public class NameListInfo implements Serializable {
    public int nameId;
    public int nameCollectId;//收藏id
    public int gender;//性别（1=男,2=女）
    public int isCollect;//是否收藏（0=未收藏，1=已收藏）
    public String[] wordList;//数组（名字列表）
    public String[] pinyinList;//数组（拼音列表）
    /**
     * The two five-element codings differ. In wuxingList 0 is fire, but in wuGeWuXingList 0 is
     * metal, so the codes cannot be shared between the lists.
     */
    public String[] wuxingList;//数组(五行)0=火1=金2=水3=木4=土5=无五行
    public String[] wuGeWuXingList;//(五格五行)0=金1=水2=木3=火4=土
    public String[] wuGeBiHuaList;//笔画
    public double score;//分数
    public int isLock;//是否解锁（0=未解锁，1=已解锁）
    public int scoreStatus;//上升趋势（0=不变，1=下跌，2=上升）
    /**
     * isShici starts at 0 and shici at an empty string, so a name with no poem data reads as not a
     * poem rather than null.
     */
    public int isShici = 0;//是否诗词（0=不是，1=是）
    public String shici = "";//诗词起名
    public String birthday;//出生日期
    public int isSingle;//单姓,复姓
}
