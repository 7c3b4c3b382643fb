package app.commodity;

import com.zenrario.qiming.beans.CommodityType;

// Case numbers used when switching over CommodityType.
public final class CommodityTypeSwitchMap {
    /**
     * Indexed by ordinal. Only EXPERT_GIVE_NAME maps to 1; every other constant stays 0, which
     * matches no case.
     */
    public static final int[] $SwitchMap$com$zenrario$qiming$beans$CommodityType = new int[CommodityType.values().length];

    static {
        $SwitchMap$com$zenrario$qiming$beans$CommodityType[CommodityType.EXPERT_GIVE_NAME.ordinal()] = 1;
    }
}
