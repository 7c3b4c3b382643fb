/*
 * Lists the kinds of commodity that can be bought, each with a fixed int code in value. UNKNOWN
 * takes -1, outside the 1 to 9 codes of the others.
 */
package com.zenrario.qiming.beans;

import java.io.Serializable;

public enum CommodityType implements Serializable {
    UNKNOWN(-1),
    UNLOCK_RESOLVE(1),//解锁精解字词
    UNLOCK_GOOD_NAME(2),//解锁好名
    POETRY_GIVE_NAME(3),//诗词起名
    EXPERT_GIVE_NAME(4),//大师起名(特定)
    UNLOCK_HIGH_SCORE_NAME(5),//解锁高分名
    SINGLE_NAME(6),//2-3字单姓
    UNLOCK_POETY_NAME(7),//解锁诗词
    VIP_TYPE(8),//会员相关(购买会员)
    DUPLICATE_NAME(9);//大师造名(不特定)
    public final int value;

    CommodityType(int value) {
        this.value = value;
    }
}
