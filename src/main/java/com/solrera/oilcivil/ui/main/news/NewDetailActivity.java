/*
 * Loads a news page in a WebView from the intent's "url" extra and offers a share dialog built
 * from the same intent's other extras. The WebView is created with the layout and destroyed in
 * onDestroy.
 */
package com.solrera.oilcivil.ui.main.news;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.solrera.oilcivil.R;
import com.solrera.oilcivil.base.BaseActivity;
import com.solrera.oilcivil.format.StatusBarUtil;
import com.solrera.oilcivil.widget.ShareNewDialog;

/**
 * Shows one news item's page from the "url" extra; share passes its "id", "title", "img" and
 * "summary" extras on to ShareNewDialog.
 */
public class NewDetailActivity extends BaseActivity implements View.OnClickListener {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_detail);
        LinearLayout rootView = (LinearLayout) findViewById(R.id.activity_new_detail);
        // Sets the status bar to the news tab color on the root layout.
        StatusBarUtil.setStatusBarColor(this, rootView, R.color.news_tab_bg_color);
        findViewById(R.id.tvBack).setOnClickListener(this);
        findViewById(R.id.tvShare).setOnClickListener(this);
        webView = (WebView) findViewById(R.id.webView);
        // JavaScript is turned on, since the pages may rely on scripts to render.
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open inside this screen instead of in a browser.
        webView.setWebViewClient(new WebViewClient());
        // The url extra is read once here; the WebView keeps its own history after that.
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvBack:
                onBackPressed();
                break;
            case R.id.tvShare:
                ShareNewDialog dialog = new ShareNewDialog();
                Bundle bundle = new Bundle();
                // The id goes under ShareNewDialog.ID_KEY, and the other three are copied under
                // their own extra names, so the dialog must read them with these literal keys.
                bundle.putString(ShareNewDialog.ID_KEY, getIntent().getStringExtra("id"));
                bundle.putString("title", getIntent().getStringExtra("title"));
                bundle.putString("img", getIntent().getStringExtra("img"));
                bundle.putString("summary", getIntent().getStringExtra("summary"));
                dialog.setArguments(bundle);
                // A new dialog is made on each press and shown under ShareNewDialog.TAG.
                dialog.show(getSupportFragmentManager(), ShareNewDialog.TAG);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before super.onDestroy so that its page and resources are
        // released with the activity.
        webView.destroy();
        super.onDestroy();
    }
}
