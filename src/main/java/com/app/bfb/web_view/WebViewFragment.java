package com.app.bfb.web_view;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.tencent.smtt.sdk.WebView;

import unnamed.ShareJsBridge;

/** Shows the page of the argument "url" in TBS's WebView; the page reaches the app through the bridge "android". */
public class WebViewFragment extends Fragment {
    public WebView webView;
    public Dialog loadingDialog;
    /** The page's callback for the answer to its last bridge command. */
    public String bridgeCallback;

    public static WebViewFragment newInstance(String url) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        loadingDialog = new Dialog(requireActivity());
        loadingDialog.setContentView(new ProgressBar(requireActivity()));
        webView = new WebView(requireActivity());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new ShareJsBridge(this, requireActivity()), "android");
        webView.loadUrl(requireArguments().getString("url"));
        return webView;
    }
}
