/*
 * Carries a single CommodityType in one object; the getter and setter read and write the same
 * public field without any checks.
 */
package app.event;

import com.zenrario.qiming.beans.CommodityType;

/**
 * Mutable holder for one CommodityType, which is null until set.
 */
public final class CommodityPayedEvent {
    public CommodityType commodityType;

    public final CommodityType getCommodityType() {
        return commodityType;
    }

    public final void setCommodityType(CommodityType commodityType) {
        this.commodityType = commodityType;
    }
}
