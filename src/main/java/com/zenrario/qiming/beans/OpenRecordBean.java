/*
 * Holds one opening record as three strings: a name, a validity term and a time. All three stay
 * raw text and are never parsed. The public fields are mirrored by plain getters and setters.
 */
package com.zenrario.qiming.beans;

public class OpenRecordBean {


    public String name;
    public String termValidity;
    public String time;

    public String getName() {
        return name;
    }

    public String getTermValidity() {
        return termValidity;
    }

    public String getTime() {
        return time;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTermValidity(String termValidity) {
        this.termValidity = termValidity;
    }

    public void setTime(String time) {
        this.time = time;
    }

}
