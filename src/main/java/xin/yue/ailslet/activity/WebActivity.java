/*
 * Shows web content in a WebView, using the title, url and httptxt Intent extras. initView
 * configures the WebView and routes the title-bar back button through its history. initData loads
 * the inline HTML when httptxt is non-empty, and the url otherwise. The hardware back key follows
 * the same rule: go back in history while possible, otherwise leave the activity.
 */
package xin.yue.ailslet.activity;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import xin.yue.ailslet.R;
import xin.yue.ailslet.util.CommonUtils;

public class WebActivity extends BaseActivity {

    private WebView webView;

    /**
     * Both are filled from the Intent in initData. A non-empty httptxt takes priority over url.
     */
    private String httptxt = "";
    private String url = "";

    @Override
    protected void initView() {
        setTitleStr(getIntent().getStringExtra("title"));
        setTitleVisible(View.VISIBLE);
        setBaseBgRes(R.mipmap.img_addbg);

        webView = findViewById(R.id.webView);
        WebSettings settings = webView.getSettings();
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setSupportZoom(false);
        settings.setLoadWithOverviewMode(true);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setLoadsImagesAutomatically(true);

        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // JavaScript, DOM storage and file access are switched on, and scripts may open windows on
        // their own. The page renders as a single column at overview width, with zoom turned off.
        settings.supportMultipleWindows();
        webView.requestFocusFromTouch();
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);// 提高渲染的优先级
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // Returning true consumes every long press, so the WebView's own long-press handling does
        // not run.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        //监听页面属性
        WebChromeClient webChromeClient = new WebChromeClient() {
            @Override   //监听标题
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }
        };

        webView.setWebChromeClient(webChromeClient);

        // The title-bar back button steps back through page history first, and closes the activity
        // only when there is nothing left to go back to.
        setBackClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (webView.canGoBack()) {
                    webView.goBack();
                }else {
                    finish();
                }
            }
        });
    }

    @Override
    protected void initData() {
        url = getIntent().getStringExtra("url");
        httptxt = getIntent().getStringExtra("httptxt");
        if (!CommonUtils.isEmpty(httptxt)){
            // The inline HTML is loaded with a null base URL and UTF-8 encoding, so relative links
            // in it have no page to resolve against.
            webView.loadDataWithBaseURL(null, httptxt, "text/html", "UTF-8", null);
        }else {
            webView.loadUrl(url);
        }
    }

    @Override
    public int getContentView() {
        return R.layout.activity_web;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed only when the WebView has history. Otherwise it falls through
        // to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();  //返回上一页面
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
