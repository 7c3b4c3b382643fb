/*
 * One entry in a user service list: a title, content, a UserServiceDataType tag and an optional
 * drawable resource id.
 */
package com.zenrario.qiming.beans;

public class UserServiceData {
    public String title;
    public String content;
    public UserServiceDataType type;
    public int resDrawable;

    /**
     * When no icon is given, resDrawable keeps the int default of 0.
     */
    public UserServiceData(String title, String content, UserServiceDataType type) {
        this.title = title;
        this.content = content;
        this.type = type;
    }

    public UserServiceData(String title, String content, UserServiceDataType type, int resDrawable) {
        this.title = title;
        this.content = content;
        this.type = type;
        this.resDrawable = resDrawable;
    }
}
