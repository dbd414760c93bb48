/*
 * Shows a web preview of one detection record and lets the user share it. onCreate reads the
 * record from the launching intent and wires a WebViewClient that sends marker URLs out to other
 * apps through openExternalUrl and keeps all other navigation inside the WebView. It also wires a
 * WebChromeClient that drives the progress bar, then loads the share page for the record's id. The
 * back key walks the WebView history before leaving the screen, and the share button hands the
 * same record to a dialog.
 */
package com.solrera.oilcivil.ui.main.share;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.solrera.oilcivil.App;
import com.solrera.oilcivil.R;
import com.solrera.oilcivil.base.BaseActivity;
import com.solrera.oilcivil.format.StatusBarUtil;
import com.solrera.oilcivil.dao.entities.OilHistory;
import com.solrera.oilcivil.widget.ShareResultDialog;

/**
 * 分享预览
 */
public class PreviewActivity extends BaseActivity {

    /**
     * Base of the share page address; the record id from getId() is appended directly, with no
     * separator added here.
     */
    private static final String SHARE_URL_PREFIX = "http://share-service.example:9071/consume/share/shareDetection/";

    /**
     * Bound views stay package-visible because the binding class assigns them directly as fields
     * of the target.
     */
    @BindView(R.id.tvBack)
    TextView tvBack;
    @BindView(R.id.activity_preview) LinearLayout rootView;
    @BindView(R.id.progress) ProgressBar mProgressBar;
    @BindView(R.id.webView) WebView webView;

    /**
     * Record passed in under "detect_result"; used both to build the page URL and as the payload
     * of the share dialog.
     */
    private OilHistory detectResult;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        ButterKnife.bind(this);

        StatusBarUtil.setStatusBarColor(this, rootView, R.color.black_text);

        // The intent must carry this extra, since its id is read unconditionally when the page is
        // loaded below.
        detectResult = getIntent().getParcelableExtra("detect_result");

        webView.setWebViewClient(new WebViewClient() {
            // Always returns true, so the WebView never handles navigation on its own. Marker URLs
            // go to openExternalUrl and are not loaded here even when no app can open them. Every
            // other URL is reloaded in this same WebView.
            @Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //A special protocol address,callback openExternalUrl to check whether open another app
                if (url.contains("m.taobao.com/tbopen/")) {
                    openExternalUrl(url);
                } else {
                    view.loadUrl(url);
                }
                return true;
            }

            @Override public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling aborts the load of any page whose certificate check fails, so such
                // pages are never shown.
                handler.cancel();
            }

            @Override public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // At 100 the bar is hidden; lower values only update its progress, so the bar is
                // visible while a page is still loading.
                if (newProgress == 100) {
                    mProgressBar.setVisibility(View.GONE);
                } else {
                    mProgressBar.setProgress(newProgress);
                }
            }
        });
        WebSettings webSetting = webView.getSettings();
        webSetting.setJavaScriptEnabled(true); //JS enable
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true); //允许js弹出window
        // Together with overview mode this lays the page out at its declared viewport width and
        // zooms out to fit the screen.
        webSetting.setUseWideViewPort(true); //适应屏幕大小
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSetting.setLoadsImagesAutomatically(true); //set load images automatically
        webSetting.setAllowFileAccess(true);
        webSetting.setDomStorageEnabled(true); //setup domStorage
        webSetting.setSupportMultipleWindows(true);
        webSetting.setDefaultTextEncodingName("utf-8");
        // For example, id 42 loads the prefix followed directly by "42".
        webView.loadUrl(SHARE_URL_PREFIX + detectResult.getId());
    }

    /**
     * Asks the package manager, through the application context, for activities that accept the
     * intent as a default target; returns true when at least one matches.
     */
    private boolean canResolveIntent(Intent intent) {
        List<ResolveInfo> resolveInfo = App.getInstance().getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return resolveInfo.size() > 0;
    }


    /**
     * Returns true only when it actually started an activity; any exception while parsing or
     * launching is swallowed and reported as false.
     */
    private boolean openExternalUrl(String url) {
        try {
            if (TextUtils.isEmpty(url)) {
                return false;
            }
            // never true: a url cannot start with all three prefixes at once
            if (url.startsWith("http") && url.startsWith("https") && url.startsWith("ftp")) {
                return false;
            }
            Uri uri = Uri.parse(url);
            String host = uri.getHost();
            // A URL with no host, such as an opaque "tel:123", is rejected here before any intent
            // is built.
            if (TextUtils.isEmpty(host)) {
                return false;
            }
            String scheme = uri.getScheme();
            if (TextUtils.isEmpty(scheme)) {
                return false;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // The browsable category limits matches to activities that declare they can be opened
            // from links.
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            // Clearing the component and selector leaves only the URI, action and category to
            // choose the target app.
            intent.setComponent(null);
            intent.setSelector(null);
            // Checking first avoids the ActivityNotFoundException that startActivity throws when
            // nothing can handle the intent.
            if (!canResolveIntent(intent)) {
                return false;
            }
            startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Back leaves the screen. Share opens the result dialog with the tip text and the same
     * detection record in its arguments, tagged "result" in the fragment manager.
     */
    @OnClick({ R.id.tvBack, R.id.tvShare }) public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvBack:
                onBackPressed();
                break;
            case R.id.tvShare: {
                ShareResultDialog dialog = new ShareResultDialog();
                Bundle bundle = new Bundle();
                bundle.putString(ShareResultDialog.TIP_KEY, getString(R.string.share_tip));
                bundle.putParcelable(ShareResultDialog.RESULT_KEY, detectResult);
                dialog.setArguments(bundle);
                dialog.show(getSupportFragmentManager(), "result");
            }
            break;
            default:break;
        }
    }

    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back first steps through pages visited inside the WebView; only when there is no history
        // does the key fall through to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
