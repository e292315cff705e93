package com.garlavel.libmediation;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

public class PrivacyActivy extends Activity {
    private static final String TAG = PrivacyActivy.class.getSimpleName();
    private ProgressBar title_progress;
    private Dialog mProgressDialog;
    private WebView mWebView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacy_website);
        mWebView = findViewById(R.id.id_webview);
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        title_progress = findViewById(R.id.load);
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Caching is off, so every load fetches the page from the network.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Together with the wide viewport, this fits the page to the screen width.
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        mWebView.loadUrl(url);
        mWebView.setWebViewClient(new PrivacyWebViewClient());
        // The dialog is only built here; onPageStarted shows it.
        mProgressDialog = showProgressDialog(this, "waiting");
    }

    @Override
    protected void onDestroy() {
        // Dismissed first so the dialog's window isn't left attached to the destroyed activity.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * The back key is always consumed: it goes back in page history, or finishes the activity when
     * there is none.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
            }else{
                finish();
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Builds a title-less dialog from the progress layout with message as its text; the caller
     * decides when to show it.
     */
    private Dialog showProgressDialog(Context context, String message) {
        Dialog progressDialog = new Dialog(context, R.style.CustomDialogStyle);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View pbView = View.inflate(context, R.layout.privacy_progressbar, null);
        TextView load_text = pbView.findViewById(R.id.load_text);
        load_text.setText(message);
        progressDialog.setContentView(pbView);
        return progressDialog;
    }

    private class PrivacyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url != null) {
                if (url.startsWith("market://")) {
                    try {
                        view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        // No store app on the device: the page stays as it is.
                    }
                } else {
                    view.loadUrl(url);
                }
                return true;
            } else {
                return false;
            }
        }

        public void onPageFinished(WebView webView, String url) {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            if (title_progress != null)
                title_progress.setVisibility(View.GONE);
        }

        public void onPageStarted(WebView view, String url,
                                  Bitmap favicon) {
            // Skips showing the dialog while the activity is finishing, because a dialog can't be
            // shown for a closing activity.
            if (!isFinishing()) {
                mProgressDialog.show();

                if (title_progress != null)
                    title_progress.setVisibility(View.VISIBLE);
            }
        }
    }

}
