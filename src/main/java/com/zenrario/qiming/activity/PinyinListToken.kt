/*
 * Captures List<String> as a runtime type for Gson to parse pinyin arrays.
 */
package com.zenrario.qiming.activity

import com.google.gson.reflect.TypeToken

class PinyinListToken: TypeToken<List<String>>() {
}
