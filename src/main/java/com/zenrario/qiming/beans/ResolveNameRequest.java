/*
 * Serializable request to analyse a given full name, with gender, isSingle, time and an
 * isNameParse flag.
 */
package com.zenrario.qiming.beans;

import java.io.Serializable;

public class ResolveNameRequest implements Serializable {
    public int gender;
    public int isSingle;
    public String lastName;
    public String firstName;
    public int[] timeArray;
    public String time;
    public int isNameParse;
}
