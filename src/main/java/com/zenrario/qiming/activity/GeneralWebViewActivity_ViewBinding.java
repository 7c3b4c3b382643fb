/*
 * ButterKnife binding for GeneralWebViewActivity that copies six views from the given root view
 * into the activity's fields in its constructor.
 */
package com.zenrario.qiming.activity;

import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.seltevia.qimingjieming.R;

public class GeneralWebViewActivity_ViewBinding implements Unbinder {
  /**
   * Each lookup needs the id to exist under source and the view to be of the given class.
   * Otherwise ButterKnife throws, and its message quotes the field description passed here.
   */
  public GeneralWebViewActivity_ViewBinding(GeneralWebViewActivity target, View source) {
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.tool_bar, "field 'toolbar'", FrameLayout.class);
    target.toolbarBack = Utils.findRequiredViewAsType(source, R.id.back_btn, "field 'toolbarBack'", ImageView.class);
    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'toolbarTitle'", TextView.class);
    target.webView = Utils.findRequiredViewAsType(source, R.id.webView, "field 'webView'", WebView.class);
    target.networkErrorButton = Utils.findRequiredViewAsType(source, R.id.networkErrorButton, "field 'networkErrorButton'", Button.class);
    target.networkErrorLayer = Utils.findRequiredViewAsType(source, R.id.networkErrorLayer, "field 'networkErrorLayer'", RelativeLayout.class);
  }

  /**
   * Does nothing, so the activity's view fields keep their references after unbind.
   */
  @Override
  public void unbind() {
  }
}
