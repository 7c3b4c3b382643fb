/*
 * Three membership tiers, with int codes 1 to 3 in value.
 */
package com.zenrario.qiming.beans;

import java.io.Serializable;

public enum MemberType implements Serializable {
    SILVER(1),
    GOLD(2),
    DIAMONDS(3);
    public final int value;

    MemberType(int value) {
        this.value = value;
    }
}
