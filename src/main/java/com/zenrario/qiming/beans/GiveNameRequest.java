/*
 * Serializable naming request: surname, gender, isSingle, time as an int array and a string, and
 * page.
 */
package com.zenrario.qiming.beans;

import java.io.Serializable;

public class GiveNameRequest implements Serializable {
    public String lastName;
    public int gender;
    public int isSingle;
    public int[] timeArray;
    public String time;
    public int page;
}
