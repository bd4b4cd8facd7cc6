/*
 * Shows a non-cancelable dialog that hosts a WebView for a payment page and reports the payment
 * result through the SDK listener when the dialog closes. The constructor builds the views,
 * configures the WebView and then loads the URL. While the page runs, URLs with a weixin or alipay
 * scheme are caught by toPayPage and handed to an external app, and payStarted is set. The dismiss
 * listener reads payStarted to choose between polling the order and reporting a cancellation. The
 * page can call back through the JavaScript object registered as "android" to clear the title or
 * close the dialog, and dismiss tears the WebView down and nulls it.
 */
package com.valvobex.psdk.widget;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvobex.center.widget.LineProgressBar;
import com.valvobex.psdk.SSPSDK;
import com.valvobex.psdk.bean.Payment;
import com.valvobex.psdk.task.OrderPollTask;
import com.valvobex.utils.ResourceHelper;
import com.valvobex.utils.SDKLogger;
import com.valvobex.utils.SDKUtils;
import com.valvobex.utils.http.HttpListener;

import org.json.JSONObject;

/**
 * 网页支付
 */
public class WebDialog extends Dialog {

    private static final String TAG = WebDialog.class.getSimpleName();

    private String mainUrl;
    /**
     * Must be an Activity: ObjectJS casts it to post work to the UI thread, and toPayPage starts
     * the payment app from it.
     */
    private Context mContext;
    private LineProgressBar linePB;
    /**
     * Built from the application context and set to null by dismiss, so code after dismissal must
     * not touch it.
     */
    private WebView mWebView;
    private Payment payment;
    private TextView title;
    /**
     * Set only by toPayPage when a payment-app URL is caught, and never cleared, so once true it
     * stays true for the life of the dialog.
     */
    private boolean payStarted;

    public WebDialog(Context context, Payment payment, String url) {
        super(context);
        this.mContext = context;
        this.payment = payment;
        this.mainUrl = url;

        // initView must run first because it creates mWebView, which initWebView and loadUrl then
        // dereference.
        initView();
        initWebView();
        mWebView.loadUrl(mainUrl);
    }

    private void initView() {
        // 初始化对话框style及属性
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // With cancel disabled, the back key does not close the dialog; only the close button or
        // the page's backGame call do, and both go through dismiss and the reporting listener.
        setCancelable(false);
        setContentView(ResourceHelper.getIdByName(mContext, "layout", "ssp_web_dialog"));

        LinearLayout container = findViewById(ResourceHelper.getIdByName(mContext, "id",
                "ssp_web_dia_container"));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The WebView is created in code and added to the layout container so that dismiss can
        // detach and destroy it on its own.
        this.mWebView = new WebView(mContext.getApplicationContext());
        mWebView.setLayoutParams(params);
        container.addView(mWebView);

        linePB = findViewById(ResourceHelper.getIdByName(mContext, "id", "ssp_web_dia_lpb"));
        linePB.setColor(ResourceHelper.getColorById(mContext, "ssc_main_color"));
        linePB.setProgress(0);
        title = findViewById(ResourceHelper.getIdByName(mContext, "id", "ssp_web_dia_title"));
        findViewById(ResourceHelper.getIdByName(mContext, "id", "ssp_web_dia_close")).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                }
        );
        // Each dismissal reports to the SDK listener. If a payment app was launched, OrderPollTask
        // checks the order: success reports 1000 with the order id, and failure reports 1001 with
        // the server message. Otherwise 1001 is sent at once with a cancellation message.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (payStarted){
                    new OrderPollTask(mContext).check(payment.getOrderId(), new HttpListener() {
                        @Override
                        public void onResponse(JSONObject json) {
                            SDKLogger.d(TAG, payment.getOrderId() + " pay success");
                            SSPSDK.getInstance().getListener().onPay(1000, payment.getOrderId());
                        }

                        @Override
                        public void onFailed(int code, String msg) {
                            SDKLogger.d(TAG, payment.getOrderId() + " pay fail: " + msg);
                            SSPSDK.getInstance().getListener().onPay(1001, msg);
                        }
                    }, 1, 0);
                }else {
                    SSPSDK.getInstance().getListener().onPay(1001, "订单已取消");
                }
            }
        });
    }

    /**
     * JavaScript must be on for the ObjectJS bridge. The cache is off so each load fetches the
     * page again, and file access is off in all three forms.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);    //提高渲染的优先级
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.addJavascriptInterface(new ObjectJS(), "android");   //设置js接口类
        mWebView.getSettings().setDefaultTextEncodingName("UTF-8");
        mWebView.getSettings().setSupportZoom(false);
        mWebView.getSettings().setBuiltInZoomControls(false);
        mWebView.getSettings().setDisplayZoomControls(false);
        mWebView.getSettings().setUseWideViewPort(true); //设定支持viewport
        mWebView.getSettings().setLoadWithOverviewMode(true);   //自适应屏幕
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        // setMixedContentMode exists only from Lollipop (API 21), so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //设置WebView是否允许WebView混合模式
            mWebView.getSettings().setMixedContentMode(
                    WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        mWebView.getSettings().setAllowFileAccess(false);
        mWebView.getSettings().setAllowFileAccessFromFileURLs(false);
        mWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        mWebView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        //拦截url地址判断是否跳转到支付客户端
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return toPayPage(view, url) || super.shouldOverrideUrlLoading(view, url);
            }

            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest
                    request) {
                String url = request.getUrl().toString();
                return toPayPage(view, url) || super.shouldOverrideUrlLoading(view, request);
            }


            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // onPageStarted restores the main color, and onPageFinished sets the color to 0
                // once loading ends, so each new page shows the bar again.
                linePB.setColor(ResourceHelper.getColorById(mContext, "ssc_main_color"));
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                linePB.setColor(0);
                super.onPageFinished(view, url);
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Passes the WebView's 0–100 load progress straight to the line bar.
                linePB.setProgress(newProgress);
                super.onProgressChanged(view, newProgress);
            }
        });
    }

    @Override
    public void show() {
        super.show();

        // The window attributes are changed after super.show(), centering the dialog at 340×300
        // dp, converted to pixels for the device density.
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        //设置对话框显示位置
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.width = SDKUtils.dip2px(mContext, 340);
        layoutParams.height = SDKUtils.dip2px(mContext, 300);
        getWindow().setAttributes(layoutParams);
    }

    @Override
    public void dismiss() {
        // The teardown below is guarded by the null check, so a second dismiss (for example, close
        // button then backGame) skips it.
        super.dismiss();

        if (mWebView != null) {
            // Loading a blank page and stopping, then removing both clients, keeps late page
            // callbacks from touching linePB or title after teardown.
            mWebView.loadUrl("about:blank");
            mWebView.stopLoading();
            mWebView.setWebChromeClient(null);
            mWebView.setWebViewClient(null);
            mWebView.removeAllViews();

            // The view is detached from its parent before destroy() is called on it.
            if (mWebView.getParent() != null) {
                ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            }
            mWebView.setTag(null);
            mWebView.clearHistory();
            mWebView.clearFormData();
            mWebView.clearCache(true);
            mWebView.destroy();
            mWebView = null;
        }
    }

    private boolean toPayPage(WebView view, String url) {

        SDKLogger.d(TAG, "webview url: " + url);

        if (url.startsWith("weixin:") || url.startsWith("alipays:") || url.startsWith("alipay")) {
            payStarted = true;
            title.setText("支付进行中...");
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                mContext.startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(mContext, "请先安装客户端后再支付！", Toast.LENGTH_LONG).show();
            }
            return true;
        }

        return false;
    }

    /**
     * Page JavaScript calls these methods off the UI thread, so each one moves its view work onto
     * it through Activity.runOnUiThread.
     */
    class ObjectJS {

        @JavascriptInterface
        public void inBackPage(){
            SDKLogger.d(TAG, "in pay feedback page");
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    title.setText("");
                }
            });
        }

        @JavascriptInterface
        public void backGame() {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            });
        }
    }

}
