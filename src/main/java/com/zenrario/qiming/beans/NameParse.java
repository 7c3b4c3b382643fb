/*
 * Serializable name analysis: basic name info, titled text sections, and parse text for each
 * character.
 */
package com.zenrario.qiming.beans;

import java.io.Serializable;
import java.util.List;

public class NameParse implements Serializable {
   public NameListInfo nameInfo;//名字基本信息
   public List<WordYinYi> wordYinYiList;//姓名的五行，性别
    /**
     * This is a non-static inner class, so each instance keeps a reference to its enclosing
     * NameParse, and serializing the instance carries that reference along.
     */
    public class WordYinYi implements Serializable {
        public String title;//标题
        public String content;//内容
    }
    public List<WordParse> wordParseList;//姓名的精解字词
    public class WordParse implements Serializable {
        public String word;//字
        public String wordParse;
    }
}
