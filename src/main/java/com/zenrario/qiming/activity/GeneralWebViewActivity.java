/*
 * Web page screen. showPage is the single path that sets the title, remembers the URL and loads
 * it, for the first intent and for later ones alike. The remembered url lets the error button
 * reload the page that failed. The WebViewClient is the only place that shows the error layer.
 */
package com.zenrario.qiming.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seltevia.qimingjieming.R;

import app.ui.BaseActivity;
import butterknife.ButterKnife;

/**
 * Shows a web page: the title from "EXTRA_KEY_TITLE", the page from "EXTRA_KEY_URL". A failed load
 * shows the error layer, whose button loads the page again.
 */
public final class GeneralWebViewActivity extends BaseActivity {
    // Filled by GeneralWebViewActivity_ViewBinding.
    FrameLayout toolbar;
    ImageView toolbarBack;
    TextView toolbarTitle;
    WebView webView;
    Button networkErrorButton;
    RelativeLayout networkErrorLayer;

    public String url;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_general_web_view);
        ButterKnife.bind(this);
        toolbarBack.setOnClickListener(v -> finish());
        // Hiding the layer first means a second failure shows it again through onReceivedError.
        networkErrorButton.setOnClickListener(v -> {
            networkErrorLayer.setVisibility(View.GONE);
            webView.loadUrl(url);
        });
        webView.setWebViewClient(new WebViewClient() {
            // Called for the main page only, on every API level.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                networkErrorLayer.setVisibility(View.VISIBLE);
            }
        });
        showPage(getIntent());
    }

    /**
     * Started with CLEAR_TOP and SINGLE_TOP, an open page screen gets the next page here.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the page now shown.
        setIntent(intent);
        showPage(intent);
    }

    public final void showPage(Intent intent) {
        toolbarTitle.setText(intent.getStringExtra("EXTRA_KEY_TITLE"));
        url = intent.getStringExtra("EXTRA_KEY_URL");
        // Hidden before each load so an error left over from the previous page does not cover the
        // new one.
        networkErrorLayer.setVisibility(View.GONE);
        webView.loadUrl(url);
    }
}
