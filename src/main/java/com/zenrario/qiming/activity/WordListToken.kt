/*
 * Captures List<String> as a runtime type for Gson to parse word arrays.
 */
package com.zenrario.qiming.activity

import com.google.gson.reflect.TypeToken

class WordListToken: TypeToken<List<String>>() {
}
