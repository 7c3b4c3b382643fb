/*
 * Gson target holding the invite link; getUrl returns the field unchanged.
 */
package com.zenrario.qiming.beans;

/**
 * The share link reply, parsed by Gson.
 */
public class ShareBean {

    /**
     * url : link shared to invite friends
     */

    public String url;

    public String getUrl() {
        return url;
    }
}
