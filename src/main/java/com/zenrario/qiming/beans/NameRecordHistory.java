/*
 * Serializable record of one past naming entry: first and second name, isSingle, sex, time text,
 * type code, user id and timestamps.
 */
package com.zenrario.qiming.beans;

import java.io.Serializable;

public class NameRecordHistory implements Serializable {
    public long createTime;
    public int id;
    //姓
    public String firstName;
    public String secondName;
    //单姓1，复姓2
    public int isSingle;
    public int sex;
    public String time;
    public int type;
    public long updateTime;
    public int userId;
}
