/*
 * Carries duplicate-name statistics for one user name, split into five lists by age,
 * constellation, province, sex and zodiac animal. Each list holds small Serializable DTOs that
 * pair a count, num, with a category label. Every DTO except the sex one also carries an int
 * isThis flag. The province and sex DTOs add a percent kept as text. All members are public fields
 * mirrored by plain getters and setters with no checks, so any list stays null unless it is set.
 */
package com.zenrario.qiming.beans;

import java.io.Serializable;
import java.util.List;

public class NameNumBean implements Serializable {


    /**
     * A plain label; no code links it to the counts held in the lists.
     */
    public String userName;
    /**
     * The five lists are independent, and nothing requires their num totals to agree with one
     * another.
     */
    public List<DuplicatAgeListDTO> duplicatAgeList;
    public List<DuplicatConstellationListDTO> duplicatConstellationList;
    public List<DuplicatProvinceListDTO> duplicatProvinceList;
    public List<DuplicatSexListDTO> duplicatSexList;
    public List<DuplicatShengXiaoListDTO> duplicatShengXiaoList;

    /**
     * Returns the stored list itself rather than a copy, so changes made through the returned list
     * show in this bean.
     */
    public List<DuplicatAgeListDTO> getDuplicatAgeList() {
        return duplicatAgeList;
    }

    public List<DuplicatConstellationListDTO> getDuplicatConstellationList() {
        return duplicatConstellationList;
    }

    public List<DuplicatProvinceListDTO> getDuplicatProvinceList() {
        return duplicatProvinceList;
    }

    public List<DuplicatSexListDTO> getDuplicatSexList() {
        return duplicatSexList;
    }

    public List<DuplicatShengXiaoListDTO> getDuplicatShengXiaoList() {
        return duplicatShengXiaoList;
    }

    public String getUserName() {
        return userName;
    }

    /**
     * Stores the given reference as is, so a caller that later changes its list also changes this
     * bean's data.
     */
    public void setDuplicatAgeList(List<DuplicatAgeListDTO> duplicatAgeList) {
        this.duplicatAgeList = duplicatAgeList;
    }

    public void setDuplicatConstellationList(List<DuplicatConstellationListDTO> duplicatConstellationList) {
        this.duplicatConstellationList = duplicatConstellationList;
    }

    public void setDuplicatProvinceList(List<DuplicatProvinceListDTO> duplicatProvinceList) {
        this.duplicatProvinceList = duplicatProvinceList;
    }

    public void setDuplicatSexList(List<DuplicatSexListDTO> duplicatSexList) {
        this.duplicatSexList = duplicatSexList;
    }

    public void setDuplicatShengXiaoList(List<DuplicatShengXiaoListDTO> duplicatShengXiaoList) {
        this.duplicatShengXiaoList = duplicatShengXiaoList;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * One age bucket. Its age is a String, so any range or ordering has to be read from the text
     * rather than compared as a number.
     */
    public static class DuplicatAgeListDTO  implements Serializable {
        /**
         * isThis : 1
         * num : 10
         */

        public int isThis;
        /**
         * num is a plain int count; the class sets no lower or upper bound.
         */
        public int num;
        public String age;

        public String getAge() {
            return age;
        }

        public int getIsThis() {
            return isThis;
        }

        public int getNum() {
            return num;
        }

        public void setAge(String age) {
            this.age = age;
        }

        public void setIsThis(int isThis) {
            this.isThis = isThis;
        }

        public void setNum(int num) {
            this.num = num;
        }
    }

    /**
     * One constellation bucket, labelled by a text name like the sample above.
     */
    public static class DuplicatConstellationListDTO implements Serializable {
        /**
         * constellation : 天蝎座
         * isThis : 1
         * num : 1
         */

        public int isThis;
        public int num;
        public String constellation;

        public String getConstellation() {
            return constellation;
        }

        public int getIsThis() {
            return isThis;
        }

        public int getNum() {
            return num;
        }

        public void setConstellation(String constellation) {
            this.constellation = constellation;
        }

        public void setIsThis(int isThis) {
            this.isThis = isThis;
        }

        public void setNum(int num) {
            this.num = num;
        }
    }

    /**
     * One province bucket. Its percent is text and may carry a prefix, as in the sample '<15.38%',
     * so the '<' and '%' must be stripped before the number can be parsed.
     */
    public static class DuplicatProvinceListDTO  implements Serializable {
        /**
         * isThis : 1
         * num : 2
         * percent : <15.38%
         * province : 海内
         */

        public int isThis;
        public int num;
        public String percent;
        public String province;

        public int getIsThis() {
            return isThis;
        }

        public int getNum() {
            return num;
        }

        public String getPercent() {
            return percent;
        }

        public String getProvince() {
            return province;
        }

        public void setIsThis(int isThis) {
            this.isThis = isThis;
        }

        public void setNum(int num) {
            this.num = num;
        }

        public void setPercent(String percent) {
            this.percent = percent;
        }

        public void setProvince(String province) {
            this.province = province;
        }
    }

    /**
     * One zodiac bucket. Unlike the other buckets, its label field is called name rather than
     * after its category.
     */
    public static class DuplicatShengXiaoListDTO  implements Serializable {
        /**
         * isThis : 1
         * name : 兔
         * num : 3
         */

        public int isThis;
        public String name;
        public int num;

        public int getIsThis() {
            return isThis;
        }

        public String getName() {
            return name;
        }

        public int getNum() {
            return num;
        }

        public void setIsThis(int isThis) {
            this.isThis = isThis;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setNum(int num) {
            this.num = num;
        }
    }

    /**
     * The only bucket without an isThis flag, so no entry in this list can be marked the way
     * entries in the other four lists can. Its percent is text such as '58.82%'.
     */
    public static class DuplicatSexListDTO  implements Serializable {
        /**
         * num : 10
         * percent : 58.82%
         * sex : 男
         */

        public int num;
        public String percent;
        public String sex;

        public int getNum() {
            return num;
        }

        public String getPercent() {
            return percent;
        }

        public String getSex() {
            return sex;
        }

        public void setNum(int num) {
            this.num = num;
        }

        public void setPercent(String percent) {
            this.percent = percent;
        }

        public void setSex(String sex) {
            this.sex = sex;
        }
    }
}
