/*
 * Holds the text sections of a name's basic analysis as public String fields, with no logic. It is
 * Serializable because ResolveNameDetail keeps one as a field.
 */
package com.zenrario.qiming.beans;

import java.io.Serializable;

public class BaseParse implements Serializable {

    /**
     * proposal : 介绍常用偏旁以及部首，曲牌名，加意境词描述以及偏旁构造,推荐拆字谜语（都必须对应上面的名字给出），推荐后结合寓意不能几个字都和一个意境贴近
     * summary : 1-500字，将以上五个字给出一个正面的，积极向上的寓意总评（可以先拆字解析后总结）
     * wuXingSummary : 谐音概括
     */

    public String explain;
    public String proposal;
    public String summary;
    public String wuXingSummary;

    /**
     * xiangSheng : 寓意吉祥，招来财运。
     * xiangKe : 权力工作是姓名中的金，所以不宜用过多的木来克金了，提高运势。
     */

    public String xiangSheng;
    public String xiangKe;

}
