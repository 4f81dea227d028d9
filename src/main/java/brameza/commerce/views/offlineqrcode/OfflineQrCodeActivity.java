/*
 * Shows a rotating payment code as a QR image, a barcode and a formatted number, and listens over
 * WebSockets for the result of a scan. onCreate reads the pay type, quan id and content from the
 * intent. initViews then either uses codes cached by PayCodeManager with the account list stored
 * in preferences, or fetches the account list and codes through loadPayList and loadCodes. Those
 * callbacks mostly reach the UI through the handler: message 0 shows the next code in qrUrls and
 * reschedules itself every minute, while the other messages show the account name or an error, and
 * most of them close the screen. Each shown code is sent over one of up to ten socket connections,
 * and the first text message received opens a result or door screen and closes this one.
 */
package brameza.commerce.views.offlineqrcode;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.JsonObject;
import com.umeng.analytics.MobclickAgent;

import de.tavendo.autobahn.WebSocketConnection;
import de.tavendo.autobahn.WebSocketException;
import de.tavendo.autobahn.WebSocketHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

import brameza.commerce.R;
import brameza.commerce.manager.PayCodeManager;
import brameza.commerce.config.AppConfigManager;
import brameza.commerce.manager.ResultCallback;
import brameza.commerce.api.ApiConfig;
import brameza.commerce.application.XuePayApplication;
import brameza.commerce.component.LoadingDialog;
import brameza.commerce.component.AccountSelectDialog;
import brameza.commerce.component.AccountItem;
import brameza.commerce.model.PayListModel;
import brameza.commerce.utils.BarcodeUtils;
import brameza.commerce.utils.RefreshableView;
import brameza.commerce.utils.LanguageManager;
import brameza.commerce.utils.NetworkUtils;
import brameza.commerce.utils.PrefUtils;
import brameza.commerce.utils.StringUtils;
import brameza.commerce.utils.WindowUtils;
import brameza.commerce.utils.ToastUtils;
import brameza.commerce.views.BarCodeActivity;
import brameza.commerce.views.BaseActivity;
import brameza.commerce.views.OpenDoorSucActivity;
import brameza.commerce.views.QrCodeActivity;
import brameza.commerce.views.ScanPayResultActivity;
import brameza.commerce.views.WebLoginActivity;
import brameza.commerce.views.SecureScreenHelper;

/**
 * Listens for clicks on the barcode and QR views, and for pull-to-refresh from the
 * RefreshableView.
 */
public class OfflineQrCodeActivity extends BaseActivity implements View.OnClickListener,RefreshableView.RefreshListener {
    /**
     * Read from the "QuanID" extra and passed unchanged to every fetchCodes call.
     */
    public String quanId;
    /**
     * The code message 0 showed last, handed to the enlarged barcode and QR screens on click; it
     * is null until the first code is shown.
     */
    public String currentCode;
    /**
     * Set by the load callbacks just before they send message 3 or 50001 to 50004, which toast it.
     */
    public String errorMessage;
    private LinearLayout securityNotice;
    private Button securityButton;
    /**
     * Keeps the secure screen helper from being started twice, since onResume can run many times
     * while the activity lives.
     */
    private boolean isListening = false;
    private SecureScreenHelper secureScreenHelper;
    private RelativeLayout titleLayout;
    private ScrollView scrollView;
    private RefreshableView refreshView;
    private ImageView barcodeImage;
    private ImageView qrBackImage;
    private ImageView couponImage;
    private ImageView qrCodeImage;
    private TextView barcodeText;
    private TextView backText;
    private TextView bankCardText;
    private TextView changeCardText;
    private TextView titleText;
    private TextView refreshText;
    private FrameLayout accountFrame;
    private ImageView payTypeImage;

    /**
     * Codes for the selected account, shown one per minute in list order.
     */
    private List<String> qrUrls=new ArrayList<>();
    /**
     * From the "content" extra; message 0 shows it as the account text when the pay type is
     * COUPON.
     */
    public String content;
    private LoadingDialog loadingDialog;
    /**
     * Delay between runs of message 0: 60000 ms, one minute per code.
     */
    private final int refreshIntervalMs = 60000;
    /**
     * Index in qrUrls of the next code message 0 shows; every fresh load resets it to 0.
     */
    private int qrIndex = 0;
    /**
     * Index into payList of the account whose codes are shown; reset to 0 whenever a new account
     * list arrives.
     */
    private int selectedAccount = 0;
    private String socketUrl;
    /**
     * Grows by one connection per shown code until it holds maxConnections; after that, existing
     * connections are reused in turn by showCode.
     */
    private List<WebSocketConnection> socketConnections = new ArrayList<>();
    private List<PayListModel> payList =new ArrayList<>();
    private final int maxConnections=10;
    /**
     * Incremented for every shown code; once socketConnections is full, it picks which existing
     * connection gets the new code.
     */
    private int connectionCounter = 0;
    /**
     * Static, so it is shared by all instances; set in onCreate from the "key" extra.
     */
    public static String payType;
    private String merchantId;

    /**
     * Runs on the thread that built the activity. Message 0 shows the next code, 1 reports a
     * generic load failure, 2 shows the selected account name, and 3 and 50001 to 50004 toast
     * errorMessage and close the screen.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: // Show QR codes
                    // A load callback can send message 0 after onDestroy has cleared the queue, so
                    // views are left alone once the activity is destroyed.
                    if (OfflineQrCodeActivity.this.isDestroyed())
                        return;
                    // Drops any pending refresh so only one one-minute chain runs; otherwise an
                    // extra sendEmptyMessage(0) would start a second timer.
                    if (handler.hasMessages(0))
                        handler.removeMessages(0);

                    //加载数据之前关闭dialog
                    if(loadingDialog.isShowing()){
                        loadingDialog.dismiss();
                    }
                    //此处设置背景图片,使用Glide第三方查件加载图片
                    String qrBackUrl = AppConfigManager.getInstance().getQrBackUrl();
                    Timber.d("qrBack:%s",qrBackUrl);
                    if (qrBackUrl!= null){
                        Glide.with(OfflineQrCodeActivity.this).load(qrBackUrl).diskCacheStrategy(DiskCacheStrategy.ALL).into(qrBackImage);
                    }
                    qrBackImage.setVisibility(View.VISIBLE);
                    qrCodeImage.setVisibility(View.VISIBLE);
                    // Example with ten codes and qrIndex 0: the first run shows code 0 and sets
                    // qrIndex to 1. A minute later, if online, loadCodes fetches a fresh list,
                    // which resets qrIndex to 0 and sends message 0 again. Offline, it steps
                    // through the cached codes one per minute instead.
                    if (qrIndex < qrUrls.size()) {
                        if (qrIndex > 0 && NetworkUtils.isNetworkAvailable(OfflineQrCodeActivity.this)) {
                            loadCodes(selectedAccount, payType, quanId);
                        } else {
                            String code = qrUrls.get(qrIndex);
                            currentCode = code;
                            // Tells PayCodeManager that one code of this pay type has been used,
                            // before it is drawn.
                            PayCodeManager.getInstance().consumeCode(payType);
                            showCode(code);
                            qrIndex++;
                            // Schedules the next code; this delayed message is what makes the code
                            // change every minute.
                            handler.sendEmptyMessageDelayed(0, refreshIntervalMs);
                            // For COUPON, the coupon image is hidden and the intent's content
                            // replaces the account name; every other type shows the image.
                            if (payType.equals("COUPON")) {
                                couponImage.setVisibility(View.GONE);
                                bankCardText.setText(content);
                            }else{
                                couponImage.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        // When qrIndex has reached the end of qrUrls, including an empty list, the
                        // code views are cleared and the screen closes with a load error.
                        qrCodeImage.setImageBitmap(null);
                        barcodeText.setText("");
                        barcodeImage.setImageBitmap(null);
                        qrBackImage.setVisibility(View.INVISIBLE);
                        ToastUtils.show(OfflineQrCodeActivity.this, R.string.err_load_data);
                        finish();
                    }
                    break;
                case 1: // Load failed
                    if(loadingDialog.isShowing()){
                        loadingDialog.dismiss();
                    }
                    ToastUtils.show(OfflineQrCodeActivity.this, R.string.err_load_data);
                    finish();
                    break;
                // Needs payList and selectedAccount set before it is sent; the account picker and
                // loadPayList both set them first.
                case 2: // Show selected account
                    bankCardText.setText(payList.get(selectedAccount).sname);
                    break;
                // Error text comes from errorMessage, filled in by whichever callback sent this
                // message.
                case 3:
                    if(loadingDialog.isShowing()){
                        loadingDialog.dismiss();
                    }
                    ToastUtils.show(OfflineQrCodeActivity.this, errorMessage);
                    finish();
                    break;
                // These server error codes pass straight through from the fetchCodes callback with
                // the same number.
                case 50001:
                    ToastUtils.show(OfflineQrCodeActivity.this, errorMessage);
                    finish();
                    break;
                case 50002:
                    ToastUtils.show(OfflineQrCodeActivity.this, errorMessage);
                    finish();
                    break;
                // These two codes also open the web login screen before this one closes.
                case 50003:
                    ToastUtils.show(OfflineQrCodeActivity.this, errorMessage);
                    startActivity(WebLoginActivity.class);
                    finish();
                    break;
                case 50004:
                    ToastUtils.show(OfflineQrCodeActivity.this, errorMessage);
                    startActivity(WebLoginActivity.class);
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up its views.
        setContentView(R.layout.activity_scan_qrcode_pay);
        try{
            Intent intent = getIntent();
            // Extras may be absent. Without "key", or when reading the extras throws, the pay type
            // falls back to "HOME".
            payType = intent.getStringExtra("key");
            quanId = intent.getStringExtra("QuanID");
            content = intent.getStringExtra("content");
            // A missing "key" extra falls back to the HOME pay type.
            if (payType == null) payType = "HOME";
        }catch (Exception e){
            payType = "HOME";
            e.printStackTrace();
        }
        XuePayApplication.addActivity(this);
        setStatusBarAlpha();
        // Init secure screen helper
        secureScreenHelper = SecureScreenHelper.create(this);
        initViews();
        // Read once; every socket connection made later uses this URL.
        socketUrl = ApiConfig.getSocketUrl();

        // Logs a "payment" event to the analytics library each time the screen opens.
        MobclickAgent.onEvent(this,"payment");
    }

    /**
     * Binds the views and click handlers, then chooses how the first codes are loaded. It reads
     * payType, so onCreate must set that first.
     */
    private void initViews() {
        titleLayout = findViewById(R.id.rl_top);
        scrollView = findViewById(R.id.sv_qr_pay);
        refreshView = findViewById(R.id.refresh_root);
        // Pull-to-refresh calls onRefresh, which reloads the codes.
        refreshView.setRefreshListener(this);
        barcodeImage = findViewById(R.id.img_barcode);
        qrBackImage = findViewById(R.id.img_QRBack);
        couponImage = findViewById(R.id.iv_xyb);
        qrCodeImage = findViewById(R.id.img_QRCode);

        barcodeText = findViewById(R.id.tv_barcode);
        backText = findViewById(R.id.tvBack);
        bankCardText = findViewById(R.id.tv_bankcard);
        changeCardText = findViewById(R.id.tv_changecard);
        titleText = findViewById(R.id.payTitle);
        refreshText = findViewById(R.id.tv_refresh);
        payTypeImage = findViewById(R.id.iv_pay_type);

        accountFrame = findViewById(R.id.fl_qr_account);

        // Build loading dialog
        loadingDialog = new LoadingDialog(this);
        securityNotice = findViewById(R.id.ll_qr_security_notice);
        securityButton = findViewById(R.id.qr_security_button);
        barcodeImage.setOnClickListener(this);
        barcodeText.setOnClickListener(this);
        qrCodeImage.setOnClickListener(this);
        // The security notice is shown by the secure screen listener and hidden again by this
        // button.
        securityButton.setOnClickListener(v->{securityNotice.setVisibility(View.GONE);});
        //设置标签title
        String title_backgroundcolor = AppConfigManager.getInstance().profile.getViewconfig().getTitle_backgroundcolor();
        // A missing or empty color keeps the layout's own background. Otherwise the theme color
        // BaseActivity parsed from it is used, which is the app color when the value is invalid.
        if (!StringUtils.isEmpty(title_backgroundcolor)){
            titleLayout.setBackgroundColor(getPrimaryColor());
            scrollView.setBackgroundColor(getPrimaryColor());
        }

        // Only these two texts are switched to English in code.
        if(!LanguageManager.getInstance().isChinese()){
            titleText.setText("Payment Code");
            refreshText.setText("Refresh per min,or pull to refresh");
        }
        //返回
        backText.setOnClickListener(v -> finish());
        //切换账号
        bankCardText.setOnClickListener(v -> showAccountPicker());

        merchantId = "9910072";
        // For HOME, the cached codes and the stored account list are tried before the network.
        if (payType.equals("HOME")&&!merchantId.equals("9913229")){
            // PayCodeManager may return null here, so both null and empty lists fall through to
            // loadPayList.
            List<String> qrcodeList=PayCodeManager.getInstance().getCodes(payType);
            if(qrcodeList!=null && qrcodeList.size()>0){
                qrUrls.addAll(PayCodeManager.getInstance().getCodes(payType));
                //获取二维码
                if (qrUrls.size() == 0) {
                    ToastUtils.show(OfflineQrCodeActivity.this, R.string.err_network_unaviliable);
                    finish();
                    return;
                }
                if(qrUrls.size()==10){
                    qrIndex =1;
                }
                //将barcodeUrl保存到payList
                String barcodeList = PrefUtils.get("BARCODELIST");
                if (!StringUtils.isEmpty(barcodeList)) {
                    try {
                        JSONArray data = new JSONArray(barcodeList);
                        if (payList != null) {
                            payList.clear();
                        }
                        for (int i = 0; i < data.length(); i++) {
                            PayListModel model = new PayListModel(data.getJSONObject(i));
                            if(!model.getBarcodeUrl().equals("")){
                                payList.add(model);
                            }
                        }

                    } catch (JSONException e) {
                        // Json parse errors, just log.
                        e.printStackTrace();
                    }
                    // A stored list with no usable account is loaded again, as when none is stored.
                    if (payList.isEmpty()) {
                        loadPayList(payType);
                        return;
                    }
                    // With the stored accounts, the first one is shown and the cached codes are
                    // shown from index 0 straight away.
                    bankCardText.setText(payList.get(selectedAccount).sname);
                    qrIndex=0;
                    if(handler.hasMessages(0))
                        handler.removeMessages(0);
                    handler.sendEmptyMessage(0);
                    // Tells PayCodeManager that the codes of this pay type have been loaded.
                    PayCodeManager.getInstance().markLoaded(payType);
                } else {
                    loadPayList(payType);
                }
                // Returns so the network path below does not load the codes a second time.
                return;
            }else{
                loadPayList(payType);
            }
        }

        // Other pay types, and HOME without cached codes, take this path. Offline, loadCodes shows
        // the cached codes for HOME and only shows a toast for other types.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            qrUrls.addAll(PayCodeManager.getInstance().getCodes(payType));
            // Offline: use the cached codes
            if (qrUrls.size() == 0) {
                ToastUtils.show(OfflineQrCodeActivity.this, R.string.err_network_unaviliable);
                return;
            } else if (qrUrls.size() == 10) {
                qrIndex = 1;
            }

            loadCodes(selectedAccount, payType,quanId);
        } else {
            // Message 0, 1 or 3 dismisses this dialog once the load ends.
            loadingDialog.show();
            loadPayList(payType);
        }

    }


    /**
     * Opens one socket connection for a code. It sends the code once the socket opens, and the
     * first text message that comes back ends this screen.
     */
    private void connectSocket(final WebSocketConnection connection, final String code) {
        try {
            WebSocketHandler wsHandler = new WebSocketHandler() {
                @Override
                public void onOpen() {
                    if (connection.isConnected()) {
                        // The code is sent wrapped in parentheses: code 123 goes out as "(123)".
                        connection.sendTextMessage("(" + code + ")");
                    }
                }
                @Override
                public void onTextMessage(String payload) {
                    String message;
                    try {
                        // Payloads arrive URL-encoded and are decoded as UTF-8 before routing.
                        message = URLDecoder.decode(payload, "UTF-8");
                        // Messages starting with "brameza_0" go to the door-open screen.
                        // Everything else is passed on as a payment result.
                        if (message.startsWith("brameza_0")) {
                            Intent intent = new Intent(OfflineQrCodeActivity.this, OpenDoorSucActivity.class);
                            intent.putExtra("timestamp", message);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(OfflineQrCodeActivity.this, ScanPayResultActivity.class);
                            intent.putExtra("PayResult", message);
                            startActivity(intent);
                        }
                        // All sockets are closed after the first result, so results for older
                        // codes on other connections are not handled.
                        disconnectSockets();
                        finish();
                    } catch (UnsupportedEncodingException ignored) {

                    }
                }

                @Override
                public void onClose(int code, String reason) {
                }
            };
            // The connect call does not wait for the socket to open; onOpen fires later. If it
            // throws, the connection still joins socketConnections, and showCode skips it when
            // reusing because it is not connected.
            connection.connect(socketUrl, wsHandler);
        } catch (WebSocketException ignored) {

        }
    }

    /**
     * Disconnects each open connection; the list itself is kept.
     */
    private void disconnectSockets() {
        for (int i = 0; i < socketConnections.size(); i++) {
            if (socketConnections.get(i).isConnected()) {
                socketConnections.get(i).disconnect();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Drops queued messages 0 to 2, including the pending one-minute refresh, so none of them
        // runs after the views are gone.
        if (handler.hasMessages(0)) {
            handler.removeMessages(0);
        }
        if (handler.hasMessages(1)) {
            handler.removeMessages(1);
        }
        if (handler.hasMessages(2)) {
            handler.removeMessages(2);
        }
        disconnectSockets();
        if(loadingDialog!=null)
            loadingDialog.dismiss();
        if(accountDialog!=null)
            accountDialog.dismiss();
        // Stops the secure screen helper that onResume started.
        stopSecureScreen();
        super.onDestroy();
    }

    /**
     * Fetches the codes for the account at accountIndex and passes the result to the handler.
     * Offline, HOME falls back to the codes already in qrUrls, and any other type stops with a
     * toast.
     */
    private void loadCodes(int accountIndex, final String type, String quanId) {
        if (type.equals("HOME")) {
            if (!NetworkUtils.isNetworkAvailable(OfflineQrCodeActivity.this)) {
                // Offline: show the cached codes if there are any.
                if (qrUrls.size() > 0) {
                    if(handler.hasMessages(0))
                        handler.removeMessages(0);
                    handler.sendEmptyMessage(0);
                } else {
                    ToastUtils.show(OfflineQrCodeActivity.this, R.string.err_network_unaviliable);
                }
                return;
            }
        } else {
            if (!NetworkUtils.isNetworkAvailable(OfflineQrCodeActivity.this)) {
                ToastUtils.show(OfflineQrCodeActivity.this, R.string.err_network_unaviliable);
                return;
            }
        }

        // With no accounts loaded, nothing is fetched and no message is sent.
        if (payList!=null && payList.size() <= 0) {
            return;
        }

        // Sends the account's value and barcode URL, the pay type and the account index to
        // PayCodeManager.
        PayCodeManager.getInstance().fetchCodes(quanId,payList.get(accountIndex).getValue(), payList.get(accountIndex).getBarcodeUrl(), type, accountIndex, new ResultCallback() {
            @Override
            public void onResult(int sequence, int commandId, Object result) {
                // Only results with sequence 0 are handled; all others are ignored.
                if (sequence == 0) {
                    // commandId 0 carries the new list of codes, which replaces qrUrls and
                    // restarts the display at index 0.
                    if (commandId == 0) {
                        qrUrls.clear();
                        qrUrls.addAll((List) result);
                        qrIndex = 0;
                        if(handler.hasMessages(0))
                            handler.removeMessages(0);
                        handler.sendEmptyMessage(0);
                    } else if (commandId == 2) {
                        errorMessage = result.toString();
                        handler.sendEmptyMessage(3);
                    } else if (commandId == 50004) {
                        errorMessage = result.toString();
                        handler.sendEmptyMessage(50004);
                    } else if (commandId == 50003) {
                        errorMessage = result.toString();
                        handler.sendEmptyMessage(50003);
                    } else if (commandId == 50002) {
                        errorMessage = result.toString();
                        handler.sendEmptyMessage(50002);
                    } else if (commandId == 50001) {
                        errorMessage=result.toString();
                        handler.sendEmptyMessage(50001);
                    } else {
                        handler.sendEmptyMessage(1);
                    }
                }
            }
        });
    }


    /**
     * Kept in a field so onDestroy can dismiss it and the dismiss listener can read its selection.
     */
    AccountSelectDialog accountDialog = null;

    /**
     * Lets the user pick another account from payList and reloads the codes when the pick changes.
     * With no accounts loaded, message 1 closes the screen instead.
     */
    private void showAccountPicker() {
        if(payList == null||payList.size() == 0){
            handler.sendEmptyMessage(1);
            return;
        }
        List<AccountItem> items = new ArrayList<>();
        for (int i = 0; i < payList.size(); i++) {
            // The current account is marked as selected in the list.
            items.add(new AccountItem(payList.get(i).sname, i == selectedAccount));
        }
        accountDialog = new AccountSelectDialog(this, R.style.Theme_Light_Dialog, items);
        Window dialogWindow = accountDialog.getWindow();
        Display d = getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        // Full screen width with bottom gravity makes the dialog sit across the bottom of the
        // screen.
        lp.width = d.getWidth(); // 宽度设置为屏幕宽度
        dialogWindow.setAttributes(lp);
        dialogWindow.setGravity(Gravity.BOTTOM);

        if (LanguageManager.getInstance().isChinese()) {
            accountDialog.setTitle(R.string.pay_type_choice);
        } else {
            accountDialog.setDialogTitle("Select Account");
        }
        accountDialog.show();
        // Reload codes when another account was picked
        accountDialog.setDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                int newIndex = accountDialog.getSelectedIndex();
                if (selectedAccount == newIndex) {
                    return;
                }
                selectedAccount = newIndex;
                handler.sendEmptyMessage(2);
                loadCodes(selectedAccount, payType,quanId);
            }
        });
    }

    /**
     * Draws a code and sends it over a socket connection. Example: the first ten calls each open a
     * new connection, with the counter running from 1 to 10. On the eleventh call the counter
     * reaches 11, which is at least 10, so it resets to 0 and connection 0 gets the code; the
     * twelfth call uses connection 1.
     */
    private void showCode(String code) {
        connectionCounter++;
        if (socketConnections.size() < maxConnections) {
            final WebSocketConnection connection = new WebSocketConnection();
            connectSocket(connection, code);
            socketConnections.add(connection);
        } else {
            if (connectionCounter >= maxConnections)
                connectionCounter = 0;
            WebSocketConnection connection = socketConnections.get(connectionCounter);
            if (connection.isConnected()) {
                connection.sendTextMessage("(" + code + ")");
            }
        }
        // The QR image, the formatted number and the barcode are all drawn from the same code.
        qrCodeImage.setImageBitmap(BarcodeUtils.createQrBitmap(code, 0));
        barcodeText.setText(StringUtils.formatCardNumber(StringUtils.normalize(code)));
        barcodeImage.setImageBitmap(BarcodeUtils.createBarcode(code));
    }


    /**
     * Pay type list load
     * @param type pay type
     */
    private void loadPayList(final String type) {
        // commandId 0 carries the account list; 2 and 1 carry error text for message 3; anything
        // else becomes message 1.
        PayCodeManager.getInstance().fetchPayList(type, new ResultCallback() {
            @Override
            public void onResult(int sequence, int commandId, Object result) {
                if (commandId == 0) {
                    // A new list always starts at its first account, and message 2 shows that
                    // account's name.
                    payList = (List<PayListModel>) result;
                    selectedAccount = 0;
                    handler.sendEmptyMessage(2);
                    // HOME codes are not fetched here; they are read back from JSON stored in
                    // preferences.
                    if (type.equals("HOME")) {
                        qrUrls.clear();
                        String loadResult = type.equals("HOME") ? PrefUtils.get("loadBarCodeFKM") : PrefUtils.get("loadBarCode");
                        if (result != null && !result.equals("")) {
                            JSONArray data = null;
                            JSONObject object = null;
                            try {
                                object = new JSONObject(loadResult);
                                // Codes are read from the array under "BARCODE", or under "BARCOE"
                                // when that key is absent. With neither key, qrUrls stays empty,
                                // and message 0 then closes the screen with a load error.
                                if (object.has("BARCODE")) {
                                    data = object.getJSONArray("BARCODE");
                                }else if(object.has("BARCOE")){
                                    data = object.getJSONArray("BARCOE");
                                }
                                if (data != null) {
                                    for (int i = 0; i < data.length(); i++) {
                                        qrUrls.add(data.getString(i));
                                    }
                                }
                            } catch (JSONException e) {
                                // Json parse errors, just log.
                                e.printStackTrace();
                            }
                        }

                        qrIndex = 0;
                        if(handler.hasMessages(0))
                            handler.removeMessages(0);
                        handler.sendEmptyMessage(0);
                    } else {
                        // Other pay types fetch codes for the first account of the new list.
                        loadCodes(selectedAccount, type, quanId);
                    }
                } else if (commandId == 2) {
                    JsonObject object = (JsonObject) result;
                    // On this path the error text is read from the "errmsg" field of a JSON
                    // result, if it has one.
                    errorMessage = object.has("errmsg") ? object.get("errmsg").getAsString() : getString(R.string.err_load_data);
                    handler.sendEmptyMessage(3);
                }else if(commandId == 1){
                    errorMessage = result.toString();
                    handler.sendEmptyMessage(3);
                } else {
                    // Load failed
                    handler.sendEmptyMessage(1);
                }

            }
        });

    }

    /**
     * With no accounts loaded, a non-COUPON screen reloads the account list first. loadCodes
     * always runs, but it returns at once while payList is still empty.
     */
    @Override
    public void onRefresh(RefreshableView refreshableView) {
        if(!"COUPON".equals(payType)&&(payList==null||payList.size()==0)){
            loadingDialog.show();
            loadPayList(payType);
        }
        loadCodes(selectedAccount, payType,quanId);
    }

    /**
     * Called once in onCreate, before the views are bound.
     */
    public void setStatusBarAlpha() {
        WindowUtils.setStatusBarAlpha(this, 255);
    }

    /**
     * The barcode image and its number both open BarCodeActivity with type 2, and the QR image
     * opens QrCodeActivity with type 1. All three pass currentCode, which is null before the first
     * code is shown.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_barcode:
                Intent barcodeIntent = new Intent(this, BarCodeActivity.class);
                barcodeIntent.putExtra("code_num", currentCode);
                barcodeIntent.putExtra("type", 2);
                startActivity(barcodeIntent);
                // Fades between this screen and the barcode screen.
                overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
                break;

            case  R.id.tv_barcode:
                Intent bintent = new Intent(this, BarCodeActivity.class);
                bintent.putExtra("code_num", currentCode);
                bintent.putExtra("type", 2);
                startActivity(bintent);
                overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
                break;

            case R.id.img_QRCode:
                Intent qrIntent = new Intent(this, QrCodeActivity.class);
                qrIntent.putExtra("code_num", currentCode);
                qrIntent.putExtra("type", 1);
                // The QR image is the shared element of the transition, under the name "profile".
                ActivityCompat.startActivity(this, qrIntent,
                                             ActivityOptionsCompat.makeSceneTransitionAnimation(this, qrCodeImage, "profile").toBundle());
                break;

            default:
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Start listening secure screen changes
        startSecureScreen();
    }


    /**
     * Any reported state change shows the security notice; the state value itself is not read.
     */
    private void startSecureScreen() {
        if (isListening || secureScreenHelper == null) {
            return;
        }
        secureScreenHelper.setListener(new SecureScreenHelper.SecureScreenListener() {
            @Override
            public void onScreenStateChanged(String state) {
                securityNotice.setVisibility(View.VISIBLE);
            }
        });
        secureScreenHelper.start();
        isListening = true;
    }

    /**
     * Called only from onDestroy, so listening continues while the activity is paused.
     */
    private void stopSecureScreen() {
        if (!isListening || secureScreenHelper == null) {
            return;
        }
        secureScreenHelper.stop();
        isListening = false;
    }
}
