/*
 * Gson TypeToken keeping List<String> for parsing the pinyin arrays.
 */
package app.adapter

import com.google.gson.reflect.TypeToken

class PinyinListType : TypeToken<List<String>>()
