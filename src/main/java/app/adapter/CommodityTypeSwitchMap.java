package app.adapter;

import com.zenrario.qiming.beans.CommodityType;

/**
 * Maps CommodityType ordinals to case numbers, with one table per switch. Constants that are not
 * listed stay 0.
 */
public final class CommodityTypeSwitchMap {
    public static final int[] $SwitchMap$com$zenrario$qiming$beans$CommodityType = new int[CommodityType.values().length];
    public static final int[] $SwitchMap$com$zenrario$qiming$beans$CommodityType$;

    static {
        $SwitchMap$com$zenrario$qiming$beans$CommodityType[CommodityType.EXPERT_GIVE_NAME.ordinal()] = 1;
        $SwitchMap$com$zenrario$qiming$beans$CommodityType$ = new int[CommodityType.values().length];
        $SwitchMap$com$zenrario$qiming$beans$CommodityType$[CommodityType.UNLOCK_RESOLVE.ordinal()] = 1;
        $SwitchMap$com$zenrario$qiming$beans$CommodityType$[CommodityType.DUPLICATE_NAME.ordinal()] = 2;
    }
}
