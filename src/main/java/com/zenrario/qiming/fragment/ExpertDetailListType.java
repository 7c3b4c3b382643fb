/*
 * Gson type token for a List of String, used for introduceDetails.
 */
package com.zenrario.qiming.fragment;

import com.google.gson.reflect.TypeToken;

import java.util.List;

public final class ExpertDetailListType extends TypeToken<List<? extends String>> {
}
