/*
 * Handles the share-link API response by parsing the result data with Gson into a ShareBean and
 * copying its url into the app-wide AppState.
 */
package com.zenrario.qiming.fragment;

import com.zenrario.qiming.beans.ShareBean;

import app.api.ApiCallback;
import app.api.ApiResult;
import app.session.AppState;
import app.util.GsonUtils;

import kotlin.jvm.internal.Intrinsics;

/**
 * Only code 0 updates state. Any other code leaves the share link unchanged.
 */
public final class ShareUrlCallback extends ApiCallback {
    @Override
    public void onResult(ApiResult resultData) {
        Intrinsics.checkParameterIsNotNull(resultData, "resultData");
        if (resultData.getCode() == 0) {
            // The payload's string form is what gets parsed, so data must serialise to JSON
            // matching ShareBean.
            ShareBean shareBean = GsonUtils.fromJson(resultData.getData().toString(), ShareBean.class);
            AppState.Companion.setShareUrl(shareBean.getUrl());
        }
    }
}
