package com.zenrario.qiming.beans;

import java.io.Serializable;
import java.util.List;

public class JiXiongParse implements Serializable {
    /**
     * 性 向 刚强
     * 健 康 注意心血管
     * 运 势 注意背部和食道疾病
     * 事 业 有思辨力
     * 爱 情 人际关系好，结婚稳定
     * 人 际 注意防范诚信风险、防范人际欺骗
     */
    public WuGeParse wuGeParse;//五格解析
    public NameListInfo nameInfo;//名字基本信息
    public SanCaiParse sanCaiParse;//天,人,地三才解析
    public DescriptionList descriptionList;//各种描述信息列表

    /**
     * These classes are inner and non-static. Creating one needs an enclosing JiXiongParse, and
     * serializing one also writes the outer object.
     */
    public class WuGeParse implements Serializable {
        public String tian;//天格五行
        public String ren;//人格五行
        public String di;//地格五行
        public String zong;//总格五行
        public String wai;//外格五行
        /**
         * Pairs each character of the name with its number.
         */
        public List<WordMap> wordMapList;
        public class WordMap implements Serializable {
            public String word;//字
            public int num;//数
        }
    }
    public class SanCaiParse implements Serializable {
        public String tian;//天格五行
        public String ren;//人格五行
        public String di;//地格五行
    }
    public class DescriptionList implements Serializable {
        public int id;
        public long createTime;
        public long updateTime;
        /**
         * 总评 评分 表现
         */
        public String evalaute;
        public String baseEvalaute;
        public String sancai;

        public String marriage;//婚姻/爱情:
        public String children;//子女:
        public String relationEvalaute;//情缘评估:
        public String relationLuck;
        public String baseLuck;//前期运势:
        public String oldLuck;//中期运势:
        public String successLuck;//晚期运势:
        public String successEvalaute;//成就评估:
        public String spirit;

        /**
         * 根据对应的成就评估获取样本的总评语(已经呗拼接好五维)
         */
        public String generalRemarks;
        /**
         * 初年（1~30岁）020691:运势 020712:事业 020714:婚姻 020717:健康020660:耐力约束 020688:判断 020694:子女关系
         * 中年（31~50岁）020692:运势 020713:事业 020697:家庭
         * 晚年（50岁以后）020693:运势 020703:耐力约束 020695:判断 020689:魅力 020715:家庭 020716:健康
         */
        /**
         * 基本性格
         */
        public String characters;
        /**
         * 整体运势
         */
        public String fortune;
        /**
         * 意志力
         */
        public String will;
        /**
         * 健康程度
         */
        public String healthy;
        /**
         * 家庭关系
         */
        public String family;
        /**
         * 工作事业
         */
        public String cause;
        /**
         * 人际交往
         */
        public String socialContact;
        /**
         * 脾性
         */
        public String disposition;
    }
    /**
     * The only class here with a constructor. Because it is inner, it is built as outer.new
     * ItemDescription(title, content).
     */
    public class ItemDescription implements Serializable {
        public String title;
        public String content;

        public ItemDescription(String title, String content) {
            this.title = title;
            this.content = content;
        }
    }
}
