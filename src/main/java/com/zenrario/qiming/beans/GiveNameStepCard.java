/*
 * View data for one step card: drawables for number, title and backgrounds, two text colors, tip,
 * content and word strings.
 */
package com.zenrario.qiming.beans;

import android.graphics.drawable.Drawable;

import java.util.List;

public class GiveNameStepCard {
    public Drawable num;
    public Drawable title;
    public Drawable cardBg;
    public Drawable wordBg;
    public int textColor;
    public int wordTextColor;
    public String tip;
    public String content;
    public List<String> wordStrList;
}
