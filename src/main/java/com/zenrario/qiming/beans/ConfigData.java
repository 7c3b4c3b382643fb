/*
 * Pairs a config id with an int isEnable flag, exposed both as public fields and through plain
 * getters and setters.
 */
package com.zenrario.qiming.beans;

public class ConfigData {


    /**
     * id : 1
     * isEnable : 1
     */

    public int id;
    public int isEnable;

    public int getId() {
        return id;
    }

    public int getIsEnable() {
        return isEnable;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIsEnable(int isEnable) {
        this.isEnable = isEnable;
    }

}
