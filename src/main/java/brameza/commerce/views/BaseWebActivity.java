/*
 * Hosts a Tencent X5 WebView and decides, URL by URL, what each navigation does.
 * shouldOverrideUrlLoading can open a native screen (file preview, NFC card login, campus admin or
 * user screens, face auth, web login, gesture lock), reload WeChat Pay pages with a Referer
 * header, hand non-http links to other apps, or load the URL itself. Load state moves through two
 * subjects: onPageStarted feeds a debounced one that shows the loading layout, and onPageFinished
 * feeds the pageLoaded flag to a delayed one that shows either the content or a retry layout.
 * EventBus payment and network events reload the page or show an error layout. Subclasses hook in
 * through initContentView, interceptPageStart and needLogout.
 */
package brameza.commerce.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cmpsp.AuthUserActivity;
import cmpsp.CMPSPLoginActivity;

import com.klcxkj.zqxy.ui.MainAdminActivity;
import com.klcxkj.zqxy.ui.MainUserActivity;
import com.redking.util.InitX5;
import com.brameza.xuepay.puhsc.alipay.AliPayEntryActivity;
import com.brameza.xuepay.puhsc.icbcPay.PayResultHandler;
import com.brameza.xuepay.ui.activity.ICBCPayActivity;
import com.brameza.xuepay.ui.activity.LockSettingsActivity;
import com.brameza.xuepay.ui.widget.ButtonDialogFragment;
import com.brameza.xuepay.ui.widget.status.StatusLayout;
import com.brameza.xuepay.util.NetWorkStateReceiver;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import brameza.commerce.R;
import brameza.commerce.api.ApiConfig;
import brameza.commerce.component.LoadingDialog;
import brameza.commerce.core.AccountManager;
import brameza.commerce.core.RequestManager;
import brameza.commerce.model.UserMe;
import brameza.commerce.utils.NetworkUtils;
import brameza.commerce.utils.PrefUtils;
import brameza.commerce.utils.ToastUtils;

import verify.synjones.com.authenmetric.app.activity.AuthActivity;

/**
 * Base web (webview) activity with basic functions, including:
 * 1. click a link to process other schemes, e.g. pdf
 * 2. handle app specific links and payment results
 * 3. handle network errors
 */
public class BaseWebActivity extends BaseActivity {

    // 自定义的NetWorkStateReceiver
    NetWorkStateReceiver netWorkReceiver;
    // 弹出窗口对象
    private LoadingDialog loadingDialog;
    // 是否加载成功 true:成功 false：失败
    private boolean pageLoaded = false;
    // 用于存放监听
    private final CompositeDisposable disposables = new CompositeDisposable();
    // 页面开始加载800ms后如果没有加载完成就显示顶部圆形进度条
    private final Subject<Boolean> pageStartedSubject = PublishSubject.create();
    // 页面加载完成后1000ms后关闭圆形进度条
    private final Subject<Boolean> pageFinishedSubject = PublishSubject.create();
    // 当前网页
    protected WebView webView;
    // 微信支付的回调地址
    protected String redirectUrl;
    /**
     * Overlay for the loading, error and retry states; stays null when onCreate finishes early for
     * lack of network.
     */
    private StatusLayout statusLayout;
    /**
     * Exposed to page script as "AndroidFunc"; onDestroy calls clearAudio on it.
     */
    private JSOpenPageInterface jsInterface;
    /**
     * Set only when a navigation starts with redirectUrl; that URL is then left to the WebView to
     * load.
     */
    public String currentUrl = "";
    /**
     * Cleared when a page whose URL contains the Alipay download path starts; nothing here sets it
     * back to true.
     */
    public boolean isNormalPage = true;
    /**
     * Latest URL reported by onPageStarted, including ones a subclass intercepts.
     */
    public String pageUrl = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Register with EventBus before the network check so that onDestroy's unregister always
        // has a matching register, even when the activity finishes early.
        super.onCreate(savedInstanceState);
        // 设置当前界面布局
        initContentView();
        // 绑定
        EventBus.getDefault().register(this);
        // 初始化腾讯X5浏览器
        InitX5.initX5(this);

        //如果没有网络提示用户并且退出
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils
                    .show(this, R.string.err_network_unaviliable);
            // Finishing here skips initWebView and both subscriptions, so webView and
            // loadingDialog stay null; onDestroy's null checks cover that case.
            finish();
            return;
        }

        statusLayout = findViewById(R.id.statusLayout);

        loadingDialog = new LoadingDialog(this);

        // 初始化WebView
        initWebView();

        //主动让界面进入等待状态
        pageStartedSubject.ofType(Boolean.class)
                .debounce(800, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {

                    // The debounce emits only after 800 ms with no new start event, so a redirect
                    // at 300 ms restarts the wait. Finishing does not cancel it: a page done at
                    // 500 ms still shows loading at 800 ms, then the 1000 ms finish delay shows
                    // content at 1500 ms.
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(Boolean isPageLoaded) {
                        // The emitted value is ignored; every debounced start shows the loading
                        // layout.
                        statusLayout.showLoading(getPrimaryColor());
                    }

                    // Neither subject is ever sent an error or completion here, so these callbacks
                    // stay empty.
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });

        // 解除当前页面的等待状态
        pageFinishedSubject.ofType(Boolean.class)
                .delay(1000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(Boolean isPageLoaded) {
                        // The value is pageLoaded as it stood at onPageFinished. It is false only
                        // when onReceivedError ran after the last onPageStarted.
                        if (isPageLoaded) {
                            statusLayout.showContent();
                        } else {
                            // This retry reloads directly, without the network check that
                            // reloadPage makes.
                            statusLayout.showLoadFailed(getPrimaryColor(), v -> webView.reload());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    protected void initContentView() {
        // Any layout a subclass supplies must still contain the statusLayout and webView ids,
        // because onCreate and initWebView look them up.
        setContentView(R.layout.activity_web_base);
    }


    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {

        webView = findViewById(R.id.webView);
        // Consuming every long press suppresses the WebView's own long-press handling, such as
        // text selection.
        webView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        // 启用硬件加速
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // 设置这个WebView是否显示它的垂直滚动条
        webView.setVerticalScrollBarEnabled(false);
        // 设置这个WebView是否显示它的水平滚动条
        webView.setHorizontalScrollBarEnabled(true);
        // 此WebView是否应启用 JavaScript
        webView.getSettings().setJavaScriptEnabled(true);
        // 此WebView是否启用使用 Dom Storage API
        webView.getSettings().setDomStorageEnabled(true);
        // 是否获取焦点。
        webView.requestFocus();

        // A fixed 100% text zoom stops the system font scale from resizing page text.
        webView.getSettings().setTextZoom(100);
        // Together with overview mode, this lays pages out at their viewport width and zooms out
        // to fit the screen.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setAllowFileAccess(false); // 禁用文件后允许访问来设置。


        jsInterface = new JSOpenPageInterface(this);
        // Drops anything registered under these three names so they cannot be reached from page
        // script.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");

        // 表单自动填充功能
        webView.getSettings().setSavePassword(false);
        // 将一个java对象绑定到js对象
        webView.addJavascriptInterface(jsInterface, "AndroidFunc");
        // Pages are loaded without the cache only on API levels above 18.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        }
        // 设置WebView客户端
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Every page start records its URL, updates the flags and notifies the subject
                // before a subclass can intercept.
                pageUrl = url;

                // The two pieces together match the Alipay download page path.
                if (url.contains("d.alipay.com" + "/i/index.htm")) {
                    isNormalPage = false;
                }
                // Reset on every start so a fresh load clears an earlier failure; onReceivedError
                // sets it false again.
                pageLoaded = true;
                pageStartedSubject.onNext(true);
                // A subclass returning true skips only the super call; pageUrl, the flags and the
                // subject are already updated.
                if (interceptPageStart(view, url, favicon)) {
                    return;
                }
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Checked first so that the close signal wins even when the URL also matches later
                // patterns.
                if (url.contains("brameza2m/pagefinish")) {
                    finish();
                    return true;
                }

                // Matched anywhere in the URL, query included. ".doc" already covers ".docx", and
                // the same holds for ".xls" and ".xlsx".
                if (url.contains(".pdf") || url.contains(".doc") || url.contains(".docx") || url.contains(".xlsx") || url.contains(".xls")) {
                    Intent intent = new Intent();
                    intent.putExtra("file_url", url);
                    intent.setClass(getApplicationContext(), FilePreviewActivity.class);
                    startActivity(intent);
                    return true;
                } else if (!TextUtils.isEmpty(redirectUrl) && url.startsWith(redirectUrl)) {
                    currentUrl = url;
                    return false;
                }
                // 微信支付页面需要带上Referer
                if (url.contains("wx.tenpay.com")) {
                    try {
                        redirectUrl = url.contains("redirect_url=") ? url.substring(url.indexOf("redirect_url=") + "redirect_url=".length(), url.length()) : null;
                    } catch (Throwable ignored) {
                    }
                    String referer = null;
                    if (!TextUtils.isEmpty(redirectUrl)) {
                        try {
                            HttpUrl re = HttpUrl.parse(redirectUrl);
                            referer = re.scheme() + "://" + re.host();
                        } catch (Throwable ignored) {
                        }
                    }
                    if (referer == null) {
                        referer = ApiConfig.getHost();
                    }
                    Map<String, String> extraHeaders = new HashMap<String, String>();
                    extraHeaders.put("Referer", referer);
                    // The URL is loaded again with the header, and true stops the WebView from
                    // also loading it without one.
                    view.loadUrl(url, extraHeaders);
                    return true;
                }
                //有些页面链接存在App scheme，需要打开第三方App
                if (!url.contains("http")) {
                    try {
                        // BROWSABLE plus a null component makes the system resolve the intent by
                        // its action and data rather than any component named in the URI. Parse or
                        // start failures are only logged, and true is still returned so the
                        // WebView does not try to load the link.
                        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        intent.addCategory("android.intent.category.BROWSABLE");
                        intent.setComponent(null);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                } else {

                    if (url.contains("brameza2m/poptorootview")) {
                        finish();
                        return true;
                    } else if (url.contains("brameza2m/login_cancled")) {
                        // NEW_TASK is needed when starting from the application context, and
                        // CLEAR_TASK empties the existing task so MainActivity starts fresh.
                        Intent main = new Intent(getApplicationContext(), MainActivity.class);
                        main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        getApplicationContext().startActivity(main);
                        setResult(Activity.RESULT_CANCELED);
                        // 返回后不登录
                        PrefUtils.putBoolean("gesture_status", false);
                        PrefUtils.putBoolean("do_not_show", true);
                        finish();
                        return true;
                    } else if (!NetworkUtils.isNetworkAvailable(BaseWebActivity.this)) {
                        ToastUtils
                                .show(BaseWebActivity.this, R.string.err_network_unaviliable);
                        view.goBack();
                        return true;
                    } else {


                        if (url.contains("brameza.cmpsp")) {

                            // A null adapter means the device has no NFC. Both failure cases close
                            // the activity; otherwise an auth type of "0" selects AuthUserActivity
                            // and any other value CMPSPLoginActivity.
                            NfcManager manager = (NfcManager) getSystemService(Context.NFC_SERVICE);
                            NfcAdapter adapter = manager.getDefaultAdapter();
                            if (adapter == null) {
                                Toast.makeText(BaseWebActivity.this, "手机不支持NFC", Toast.LENGTH_SHORT).show();
                                finish();
                            } else if (!adapter.isEnabled()) {
                                Toast.makeText(BaseWebActivity.this, "请先打开NFC开关再试", Toast.LENGTH_SHORT).show();
                                finish();
                            } else {
                                Intent intent = new Intent();
                                // getAuthType() must not return null here, since equals is called
                                // on it.
                                if (AccountManager.getInstance().getAuthType().equals("0")) {
                                    intent.setClass(BaseWebActivity.this, AuthUserActivity.class);
                                } else {
                                    intent.setClass(BaseWebActivity.this, CMPSPLoginActivity.class);
                                }
                                startActivity(intent);
                            }
                            return true;
                        } else if (url.contains("brameza.intelligence.campus")) {
                            String ip = null;
                            if (url.contains("IPAddress")) {
                                String[] appUrlParts = url.split("app_url=")[1].split("\\u003F");
                                ip = appUrlParts[0];
                            }

                            //管理员模式
                            Intent intent = new Intent();
                            // If neither isOpUser value is present, no screen is started but the
                            // activity still finishes.
                            if (url.contains("isOpUser=1")) {

                                intent.setClass(BaseWebActivity.this, MainAdminActivity.class);
                                intent.putExtra("tellPhone", AccountManager.getInstance().getUser().getUserSno());
                                intent.putExtra("PrjID", "0");
                                intent.putExtra("app_url", ip);
                                startActivity(intent);

                            } else if (url.contains("isOpUser=0")) {

                                intent.setClass(BaseWebActivity.this, MainUserActivity.class);
                                intent.putExtra("tellPhone", AccountManager.getInstance().getUser().getUserSno());

                                intent.putExtra("PrjID", "YOUR_PRJ_ID");
                                intent.putExtra("accId", AccountManager.getInstance().getUser().getAccount());
                                intent.putExtra("app_url", ip);
                                intent.putExtra("pay_url", ApiConfig.getBaseUrl() + "Order/CreateOrder");
                                startActivity(intent);
                            }
                            finish();
                        }
                        // 人脸识别
                        if (url.contains("brameza.intelligence.face")) {
                            ArrayList<Integer> lists = new ArrayList<>();
                            lists.add(112);
                            lists.add(113);

                            Intent intent = new Intent();
                            intent.setClass(BaseWebActivity.this, AuthActivity.class);
                            intent.putIntegerArrayListExtra("ORDER", lists);
                            intent.putExtra("DEGREE", 2);
                            intent.putExtra("RETRY", 3);
                            intent.putExtra("JUMP", 0);
                            intent.putExtra("TIMEOUT", 6);
                            intent.putExtra("NAME", UserMe.load().getUserNickName());
                            intent.putExtra("SNO", UserMe.load().getUserSno());
                            // The face service base URL comes from preferences, with a fixed
                            // default.
                            intent.putExtra("BASE_URL", PrefUtils.get("face_base_url", "http://face-auth.example"));
                            intent.putExtra("COLOR", "#FFFFFF");
                            startActivity(intent);
                            finish();
                        }

                        //判断是否是登录页面
                        if (url.toLowerCase().contains("/Phone/Login".toLowerCase())) {
                            Intent intent = new Intent(BaseWebActivity.this, WebLoginActivity.class);
                            if (needLogout()) {
                                intent.putExtra("Logout", "Logout");
                            }
                            startActivity(intent);
                            finish();

                            return true;
                        }

                        //logout or session timeout
                        if (url.contains("brameza2m/loggedout") || url.contains("Login/LogOut")) {
                            Intent intent = new Intent(BaseWebActivity.this, WebLoginActivity.class);
                            if (needLogout()) {
                                intent.putExtra("Logout", "Logout");
                            }
                            startActivity(intent);
                            SystemSettingActivity.clearLoginData();
                            finish();
                            return true;
                        } else if (url.contains("brameza2m?json=")) {
                            //get the json data in 2m format
                            int resultFlag = RequestManager.getInstance().handleJsonUrl(url);
                            if (resultFlag == 0) {
                                MobclickAgent.onEvent(BaseWebActivity.this, "Login");
                                EventBus.getDefault().post(new GestureLoginActivity.LoginSuccessEvent());
                                // 首页已关闭（打开登录页时）则重新打开
                                if (isTaskRoot()) {
                                    startActivity(MainActivity.class);
                                }
                                finish();
                            }
                            return true;
                        } else if (url.contains("brameza.gesture.lock")) {
                            startActivity(new Intent(BaseWebActivity.this, LockSettingsActivity.class));
                            return true;
                        }
                        // Any other http link loads in this same WebView. An error-page URL also
                        // gets the error overlay on top of it.
                        view.loadUrl(url);
                        if (url.contains("PError/Perror")) {
                            showErrorLayout();
                        }
                        return true;
                    }

                }
            }

            @Override
            public void onReceivedHttpError(WebView webView, WebResourceRequest request, WebResourceResponse errorResponse) {
                // Only delegates; HTTP error statuses do not change pageLoaded.
                super.onReceivedHttpError(webView, request, errorResponse);
            }


            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Marking failure makes the next onPageFinished emit false, and the delayed
                // subject then shows the retry layout.
                pageLoaded = false;

                showButtonDialogFragment(view);

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // Sends whatever pageLoaded holds now; the subscriber applies it 1000 ms later.
                pageFinishedSubject.onNext(pageLoaded);
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error) {
                // Cancelling aborts the load on any SSL error.
                super.onReceivedSslError(webView, handler, error);
                handler.cancel();
            }
        });


    }

    /**
     * The view argument is not used. Because the dialog cannot be cancelled, its button, which
     * finishes the activity, is the only way out.
     */
    public void showButtonDialogFragment(View view) {
        ButtonDialogFragment buttonDialogFragment = new ButtonDialogFragment();
        buttonDialogFragment.setCancelable(false);
        buttonDialogFragment.showDialog("", "此服务仅支持内网访问", (dialogInterface, i) -> finish(), getSupportFragmentManager());
    }

    /**
     * Default never intercepts; a subclass returns true to skip super.onPageStarted.
     */
    protected boolean interceptPageStart(WebView view, String url, Bitmap favicon) {
        return false;
    }

    /**
     * When a subclass returns true, the WebLoginActivity intents carry a "Logout" extra.
     */
    protected boolean needLogout() {
        return false;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Disposing first stops pending debounced or delayed emissions from touching statusLayout
        // after destruction.
        disposables.dispose();

        if (webView != null) {
            webView.destroy();
        }

        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }

        if (jsInterface != null) jsInterface.clearAudio();
        // Pairs with the register in onCreate.
        EventBus.getDefault().unregister(this);
    }

    // 注册这个方法，在主线程里面执行
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onIcbcPaySuccess(PayResultHandler.PaySuccessEvent message) {
        // ICBCPayActivity.payResultUrl must not be null. A non-empty value is loaded; otherwise
        // the current page is reloaded.
        if (webView != null) {
            if (!ICBCPayActivity.payResultUrl.isEmpty()) {
                webView.loadUrl(ICBCPayActivity.payResultUrl);
            } else {
                webView.reload();
            }
        }
    }

    // 注册这个方法，在主线程里面执行
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAlipayResult(AliPayEntryActivity.AlipayResultEvent message) {
        // Alipay results use the same ICBC result URL field as the ICBC handler.
        if (webView != null) {
            if (!ICBCPayActivity.payResultUrl.isEmpty()) {
                webView.loadUrl(ICBCPayActivity.payResultUrl);
            } else {
                webView.reload();
            }
        }
    }

    // 注册这个方法，在主线程里面执行
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetWorkResult(NetWorkStateReceiver.NetworkChangeEvent message) {
        // The event's content is not read; every change event is shown as a lost connection.
        Toast.makeText(getApplicationContext(),
                R.string.err_network_unaviliable, Toast.LENGTH_SHORT)
                .show();
        showNetworkErrorLayout();
    }

    @Override
    protected void onPause() {
        // Paired with the registration in onResume so the receiver is registered only while the
        // activity is in the foreground.
        unregisterReceiver(netWorkReceiver);
        super.onPause();
    }

    @Override
    protected void onResume() {
        // The receiver instance is reused across resumes, while the filter is rebuilt each time.
        if (netWorkReceiver == null) {
            netWorkReceiver = new NetWorkStateReceiver();
        }
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(netWorkReceiver, mFilter);
        super.onResume();
    }

    private void showNetworkErrorLayout() {

        // Retry goes through reloadPage, which checks the network first.
        statusLayout.showNetworkError(getPrimaryColor(), view -> {
            reloadPage();
        });

    }

    private void showErrorLayout() {
        // Shown over an error page the WebView has just loaded; retry also goes through
        // reloadPage.
        statusLayout.showError(getPrimaryColor(), view -> {
            reloadPage();
        });
    }


    /**
     * When online, it reloads and removes the overlay at once rather than waiting for the page to
     * finish.
     */
    private void reloadPage() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            Toast.makeText(getApplicationContext(), R.string.err_network_unaviliable, Toast.LENGTH_SHORT).show();
        } else {
            webView.reload();
            statusLayout.showContent();
        }
    }

    /**
     * Every child of the window's decor view, the WebView included, is detached before the
     * activity finishes.
     */
    @Override
    public void finish() {
        ((ViewGroup) getWindow().getDecorView()).removeAllViews();
        super.finish();
    }
}
