/*
 * Shows a two-page swipeable intro before a liveness check, keeps the check's settings in static
 * fields, and opens the capture screen from the last page. doOnCreate reads the order list,
 * degree, retry, jump and timeout values from the intent. It falls back to a default order group
 * when no list was passed, and lets saved preferences override degree and timeout. onStart builds
 * the license file path and initializes the face engine once per instance; if init does not return
 * SUCCESS, a handler message opens the license login dialog. The settings dialog reads the static
 * values, and sendMesage replaces them.
 */
package verify.synjones.com.authenmetric.app.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.authenliveness.sdk.FaceProduction;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import verify.synjones.com.authenmetric.app.adapter.ViewPagerAdapter;
import verify.synjones.com.authenmetric.app.commom.UserPreference;
import verify.synjones.com.authenmetric.app.defparams.OrderDelfParams;
import verify.synjones.com.authenmetric.app.dialog.LicenseLoginDialog;
import verify.synjones.com.authenmetric.app.dialog.SettingLivenessParamsDialog;
import verify.synjones.com.authenmetric.app.util.FileUtil;
import verify.synjones.com.verify.R;

public class LivenessPrepareActivity extends ActivityBase {
    /**
     * Created in initEngine; its init result decides whether the license dialog is shown.
     */
    private FaceProduction faceProduction = null;
    private UserPreference mUserPreference = null;
    private static Context mCx;
    /**
     * Set on the first onStart so initEngine runs once per instance, not on every return to the
     * foreground.
     */
    private boolean isFlag = false;
    private String licPath; // 证书路径
    private LicenseLoginDialog mLicenseLoginDialog;
    private Timer timer;
    private SettingLivenessParamsDialog mSettingParamsDialog;
    /**
     * Action codes for the check; the start button refuses to continue while this is null or
     * empty.
     */
    public static List<Integer> orderParamsLists = null;
    public static int degree;
    public static int timeOut;
    /**
     * Must stay below the size of orderParamsLists, or the start button only shows a toast.
     */
    public static int jumptimes;
    public static int retrytimes = 3;//初始值

    public static boolean isDefaultOrder = false;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    String userName = mUserPreference.getString("userName");
                    String password = mUserPreference.getString("password");
                    if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
                        showLicenseDialog();
                    }
                    showLicenseDialog();
                    break;
                case 100:
                    // Unchecked cast: obj must be a List<Integer> or null.
                    orderParamsLists = (List<Integer>) msg.obj;
                    degree = msg.arg1;
                    timeOut = msg.arg2;
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Queued on the main looper, so the dialog opens after the current callback has returned.
     */
    public void sendMsg() {
        mHandler.sendEmptyMessage(0);
    }

    @Override
    protected void doOnCreate(Bundle savedInstanceState) {

        setContentView(R.layout.activity_liveness_prepare);
        try {
            Intent intent = getIntent();
            if (intent != null) {
                // 接收传过来的参数
                orderParamsLists = intent.getIntegerArrayListExtra("ORDER");
                // Defaults when an extra is missing: degree 3, retry 3, jump 0, timeout 6.
                degree = intent.getIntExtra("DEGREE", 3);
                retrytimes = intent.getIntExtra("RETRY", 3);
                jumptimes = intent.getIntExtra("JUMP", 0);
                timeOut = intent.getIntExtra("TIMEOUT", 6);


                // The message is handled at once, so nothing writes the intent values back over
                // the default order and the saved preference values set below.
                Message orderDegreeMsg = Message.obtain();
                orderDegreeMsg.what = 100;
                orderDegreeMsg.obj = orderParamsLists;
                orderDegreeMsg.arg1 = degree;
                orderDegreeMsg.arg2 = timeOut;
                mHandler.handleMessage(orderDegreeMsg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mCx = this;
        // The field is null on every new instance, so this branch always runs here. Without an
        // order list in the intent, the default group is used and isDefaultOrder ends up true.
        if (mUserPreference == null) {
            isDefaultOrder = false;
            mUserPreference = new UserPreference(mCx);
            isDefaultOrder = orderParamsLists == null;
            if (isDefaultOrder) orderParamsLists = OrderDelfParams.getOrderGroupLists();

        }
        // Saved settings stand over the intent values, which are the defaults.
        degree = mUserPreference.getInt("degree", degree);
        timeOut = mUserPreference.getInt("timeOut", timeOut);


        // Order matters: inflateView fills viewList and splash02View and initView finds mVp, and
        // both must run before the adapter and page listener use them.
        inflateView();
        initView();
        setViewPagerAdapter();
        loadDate();
        // Created last; the start button schedules its delayed launch on this timer.
        timer = new Timer();
    }

    /**
     * Sets the static fields at once and also queues a what-100 message that writes the same
     * order, degree and timeout again; retry and jump are only set here. For example,
     * sendMesage(list, 2, 10, 5, 1) leaves degree 2, timeOut 10, retrytimes 5 and jumptimes 1.
     */
    public void sendMesage(List<Integer> orders, int degree1, int timeout, int retrytimesd, int jump) {
        Message orderDegreeMsg = Message.obtain();
        orderDegreeMsg.what = 100;
        orderDegreeMsg.obj = orders;
        orderDegreeMsg.arg1 = degree1;
        orderDegreeMsg.arg2 = timeout;
        degree  = degree1;
        timeOut  = timeout;
        orderParamsLists  = orders;
        retrytimes = retrytimesd;
        jumptimes = jump;

        mHandler.sendMessage(orderDegreeMsg);
    }


    private ViewPager mVp;
    private List<View> viewList;// 存放启动页面布局

    private View splash01View;
    private View splash02View;

    private ImageView iv_startApp;
    ImageView setting_iv;


    private TextView compareLimitTime, compareLimit;

    private void initView() {
        mVp = findViewById(R.id.vp);
        setting_iv = findViewById(R.id.setting_iv);
        setting_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on each tap, so it always starts from the current static
                // values passed in below.
                mSettingParamsDialog = new SettingLivenessParamsDialog(LivenessPrepareActivity.this, R.style.MyDialog);
                mSettingParamsDialog.setCanceledOnTouchOutside(false);
                Window dialogWindow = mSettingParamsDialog.getWindow();
                dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                // Pinned to the top right and stretched to full width, with the decor padding
                // removed above.
                dialogWindow.setGravity(Gravity.TOP | Gravity.RIGHT);
                dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                dialogWindow.setAttributes(lp);
                SettingLivenessParamsDialog.setOrderParams(orderParamsLists, degree, timeOut);
                mSettingParamsDialog.show();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The license file is "<path from initPath>/license.dat", and the engine init below reads
        // it.
        String sdPath = FileUtil.initPath("license");
        licPath = sdPath + "/" + "license" + ".dat";
        // Built once; it needs mUserPreference, which doOnCreate sets before onStart runs.
        if (mLicenseLoginDialog == null) {
            mLicenseLoginDialog = new LicenseLoginDialog(this, licPath, R.style.MyDialog, mUserPreference);
        }
        if (!isFlag) {
            isFlag = true;
            initEngine();
        }
    }

    /**
     * Depends on mLicenseLoginDialog from onStart; the only caller path is the message queued by
     * initEngine, which runs after the dialog is built.
     */
    private void showLicenseDialog() {
        Window dialogWindow = mLicenseLoginDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER_HORIZONTAL);
        lp.x = 0; // 新位置X坐标
        lp.y = 0; // 新位置Y坐标
        lp.alpha = 0.9f; // 透明度
        dialogWindow.setAttributes(lp);
        mLicenseLoginDialog.show();
    }

    private void setViewPagerAdapter() {
        ViewPagerAdapter adapter = new ViewPagerAdapter(viewList);
        System.out.println("adapter" + adapter);
        mVp.setAdapter(adapter);
    }

    /**
     * @Description: 初始化布局View视图
     */
    private void inflateView() {
        // 初始化引导页列表
        viewList = new ArrayList<View>();
        // 初始化布局
        LayoutInflater inflater = LayoutInflater.from(this);
        splash01View = inflater.inflate(R.layout.splash01_layout, null);
        splash02View = inflater.inflate(R.layout.splash02_layout, null);
        // 加入引导页列表
        viewList.add(splash01View);
        viewList.add(splash02View);

        compareLimitTime = splash02View.findViewById(R.id.app_limit_time);
        compareLimit = splash02View.findViewById(R.id.app_limit);
        // Hidden at start; nothing here makes it visible again.
        compareLimit.setVisibility(View.INVISIBLE);
    }

    private void loadDate() {
        /**
         * 页面的监听事件
         */
        mVp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int position) {
                // 监听是否滑动到最后一页
                iv_startApp = splash02View.findViewById(R.id.startApp);
                if (position == viewList.size() - 1) {
                    iv_startApp.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (orderParamsLists == null || orderParamsLists.size() < 1) {
                                toast("请先选择检测指令！",true);
                                return;
                            }

                            // Example: with 3 orders, jumptimes 3 is refused and jumptimes 2 is
                            // accepted.
                            if (jumptimes >= orderParamsLists.size()) {
                                toast("请选择指令的个数高于可跳过动作次数！",true);
                                return;
                            }
                            // After a 500 ms delay on the Timer thread, this starts the capture
                            // screen and finishes this one. The button is disabled so that a
                            // second tap schedules no second launch.
                            v.setEnabled(false);
                            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent(LivenessPrepareActivity.this, LivenessCaptureActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            }, 500);
                        }
                    });
                }
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
    }

    private void initEngine() {
        faceProduction = new FaceProduction(this);
        // Any result other than SUCCESS, such as a missing or rejected license file, leads to the
        // login dialog.
        if (faceProduction.init(licPath) != FaceProduction.SUCCESS) {
            sendMsg();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Timer.cancel drops a scheduled launch, so if this screen is destroyed within the 500 ms
        // nothing is started.
        if (timer != null) timer.cancel();
    }




}
