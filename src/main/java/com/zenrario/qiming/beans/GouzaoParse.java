package com.zenrario.qiming.beans;

import java.io.Serializable;
import java.util.List;

public class GouzaoParse implements Serializable {
    
    /**
     * word : 邓
     * gouZao :  ( dèng )上下结构，左中右开门式。
     * pianPang : 正确的属相，再补充启示性语言结尾。偏旁为：(偏旁部首），部首：(邑），“阜”旁大都与山陵、土堆、地形有关，所以字义大都和山川、地势等有关。
     * biHua : 15
     */

    public List<GouZao> gouZaoList;
    /**
     * comments : 鸿运当头，招来更大的财运。将来能够成名于世，鸿图大展，鸿运当头，鸿运当头，为世人所仰慕，能成就一番大事业，事业的声望。
     */

    public String comments;
    /**
     * daPeiComment : 总评（70-90字）
     * daPeiParse : 注释+解说+剖析（不需要空行，连贯起来，100-500字）
     * daPeiTips : 口诀
     * shuXieComment : 总评（70-90字）
     * shuXieParse : 注释+解说+剖析（不需要空行，连贯起来，100-500字）
     */

    public String daPeiComment;
    public String daPeiParse;
    public String daPeiTips;
    public String shuXieComment;
    public String shuXieParse;

    /**
     * GouZao is an inner, non-static class, so each one keeps a reference to its GouzaoParse.
     * Serializing one also writes that outer object.
     */
    public class GouZao implements Serializable {

        public String word;
        public String gouZao;
        public String pianPang;
        /**
         * Stroke count, for example 15 in the sample. It is 0 when absent.
         */
        public int biHua;
    }
}
