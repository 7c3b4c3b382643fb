/*
 * Serializable bundle of the four analysis results for one name, tied to it by nameId.
 */
package com.zenrario.qiming.beans;

import java.io.Serializable;

public class ResolveNameDetail implements Serializable {
    public int nameId;
    public BaseParse baseParse;//基本解析
    public GouzaoParse gouzaoParse;//构造解析
    public NameParse nameParse;//姓名解析
    public JiXiongParse jiXiongParse;//吉凶解析
}
