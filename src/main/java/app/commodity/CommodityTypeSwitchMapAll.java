/*
 * Two lookup tables from CommodityType ordinal to a case number for switch statements, filled once
 * when the class loads.
 */
package app.commodity;

import com.zenrario.qiming.beans.CommodityType;

// Case numbers used when switching over CommodityType.
public final class CommodityTypeSwitchMapAll {
    /**
     * Sized to every constant; seven types get cases 1 to 7, and any other type stays 0, so it
     * falls to the default branch.
     */
    public static final int[] $SwitchMap$com$zenrario$qiming$beans$CommodityType = new int[CommodityType.values().length];
    /**
     * A separate table, filled at the end of the static block: UNLOCK_RESOLVE is 1, DUPLICATE_NAME
     * is 2 and every other type is 0.
     */
    public static final int[] $SwitchMap$com$zenrario$qiming$beans$CommodityType$;

    static {
        $SwitchMap$com$zenrario$qiming$beans$CommodityType[CommodityType.EXPERT_GIVE_NAME.ordinal()] = 1;
        $SwitchMap$com$zenrario$qiming$beans$CommodityType[CommodityType.UNLOCK_RESOLVE.ordinal()] = 2;
        $SwitchMap$com$zenrario$qiming$beans$CommodityType[CommodityType.SINGLE_NAME.ordinal()] = 3;
        $SwitchMap$com$zenrario$qiming$beans$CommodityType[CommodityType.UNLOCK_GOOD_NAME.ordinal()] = 4;
        $SwitchMap$com$zenrario$qiming$beans$CommodityType[CommodityType.UNLOCK_HIGH_SCORE_NAME.ordinal()] = 5;
        $SwitchMap$com$zenrario$qiming$beans$CommodityType[CommodityType.POETRY_GIVE_NAME.ordinal()] = 6;
        $SwitchMap$com$zenrario$qiming$beans$CommodityType[CommodityType.UNLOCK_POETY_NAME.ordinal()] = 7;
        $SwitchMap$com$zenrario$qiming$beans$CommodityType$ = new int[CommodityType.values().length];
        $SwitchMap$com$zenrario$qiming$beans$CommodityType$[CommodityType.UNLOCK_RESOLVE.ordinal()] = 1;
        $SwitchMap$com$zenrario$qiming$beans$CommodityType$[CommodityType.DUPLICATE_NAME.ordinal()] = 2;
    }
}
