/*
 * Takes the solar date straight from the arguments or gets it through LunarUtils.lunarToSolar. It
 * then joins the date with the hour into text and reparses it, so the result always has minutes
 * and seconds of 00. For example, a lunar month of 16 is passed on as month 4 with isLeap true.
 */
package app.util

import java.text.SimpleDateFormat

object BirthTimeConverter {
    /**
     * Converts the birth time picked in BirthTimeDialog to the solar "yyyy-MM-dd HH:mm:ss" form the
     * requests send. Text containing '年' is already solar; any other text is a lunar date, whose
     * month above 12 is a leap month.
     */
    fun convertToSolar(birthTimeText: String, year: Int, month: Int, day: Int, hour: Int): String {
        val date = if (birthTimeText.contains('年')) {
            intArrayOf(year, month, day)
        } else if (month > 12) {
            LunarUtils.lunarToSolar(year, month - 12, day, true)
        } else {
            LunarUtils.lunarToSolar(year, month, day, false)
        }
        val parsed = SimpleDateFormat("yyyy年MM月dd日HH时").parse("${date[0]}年${date[1]}月${date[2]}日${hour}时")
        return SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(parsed!!)
    }
}
