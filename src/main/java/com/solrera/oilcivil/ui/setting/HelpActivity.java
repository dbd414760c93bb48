/*
 * Shows a help web page in a WebView, with a progress bar and a back button. The WebViewClient
 * routes every link tap: "tel:" links open the dialer, links on the help page's host load inside
 * the WebView, and all others go to an external app through ACTION_VIEW. SSL errors cancel the
 * load. The progress bar tracks loading until it reaches 100 and is then hidden.
 */
package com.solrera.oilcivil.ui.setting;

import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.solrera.oilcivil.R;
import com.solrera.oilcivil.base.BaseActivity;
import com.solrera.oilcivil.format.StatusBarUtil;

public class HelpActivity extends BaseActivity {
    /**
     * The host of this URL decides which tapped links stay inside the WebView.
     */
    private static final String HELP_URL = "http://service.example:9071/consume/correct/help_advice";
    @BindView(R.id.rootView)
    LinearLayout rootView;
    @BindView(R.id.webView)
    WebView webView;
    @BindView(R.id.progress)
    ProgressBar mProgressBar;
    @BindView(R.id.tvBack)
    TextView tvBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        ButterKnife.bind(this);
        StatusBarUtil.setStatusBarColor(this, rootView, R.color.news_tab_bg_color);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.contains("tel:")) {
                    //启动打电话的activity
                    Uri callUri = Uri.parse("tel:" + url.split("tel:")[1]);
                    Intent intent = new Intent(Intent.ACTION_DIAL, callUri);
                    startActivity(intent);
                } else if (Uri.parse(HELP_URL).getHost().equals(Uri.parse(url).getHost())) {
                    view.loadUrl(url);
                } else {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
                // Returning true in every branch means the app, not the WebView, handles the
                // navigation, which is why the in-page case calls loadUrl itself.
                return true;
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                // Cancelling stops loading a page whose certificate failed, rather than
                // continuing.
                sslErrorHandler.cancel();
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Once set to GONE at 100, nothing here makes the bar visible again, so later
                // in-page loads show no progress.
                if (newProgress == 100) {
                    mProgressBar.setVisibility(View.GONE);
                } else {
                    mProgressBar.setProgress(newProgress);
                }
            }
        });
        WebSettings webSettings = webView.getSettings();
        // Scripts and DOM storage are on for the help page, while script-opened windows and file
        // access are off.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setAllowFileAccess(false);
        webSettings.setSupportMultipleWindows(false);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setDomStorageEnabled(true);
        webView.loadUrl(HELP_URL);
    }

    /**
     * Only the back text view is bound, so the switch has a single case.
     */
    @OnClick(R.id.tvBack)
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvBack:
                onBackPressed();
                break;
        }
    }
}
