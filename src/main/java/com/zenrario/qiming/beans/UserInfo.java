package com.zenrario.qiming.beans;

public class UserInfo {


    /**
     * avatar : 头像链接
     * invitationCode : 所属的邀请码
     * memberGrade : 会员等级
     * userId : 所拥有的id
     * userName : 姓名
     */

    public String avatar;
    public String invitationCode;
    public int memberGrade;
    /**
     * userId is a String here, while NameRecordHistory.userId is an int.
     */
    public String userId;
    public String userName;


}
