package com.zenrario.qiming.beans;

/**
 * Order form input. Ints default to 0 when unset, which for assignedWordPos means any position.
 */
public class ExpertOrderInfo {
    public String lastName;//用户姓
    public int sex;//用户性别
    public int isSingle;//单姓，复姓
    public OrderPlan selectPlan;
    public String assignedWord;//必包含
    public int assignedWordPos;//0=任意，1=必须在名，2=必须在姓
    public String avoidWord;//不可包含
    public String birthday;//出生日期
    public String nation;//生肖
    public String birthPlace;//出生地
    public String phoneNumber;//手机号
    public String fatherName;//父亲姓名
    public String motherName;//母亲姓名
}
