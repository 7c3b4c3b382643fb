/*
 * Serializable profile of one expert: id, image, name, title and intro, plus detail lines and
 * labels as lists.
 */
package com.zenrario.qiming.beans;

import java.io.Serializable;
import java.util.List;

public class ExpertInfo implements Serializable {
    public int expertId;
    public String headImg;
    public String name;
    public String title;
    public String introduce;
    public List<String> introduceDetails;
    public List<String> labels;
}
