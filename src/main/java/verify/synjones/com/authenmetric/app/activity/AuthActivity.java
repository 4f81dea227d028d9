/*
 * Shows a user's face-verification screen. It reads the user's name and number, the server base
 * URL, a header colour and liveness settings from the launching Intent. On every resume it asks
 * the server for the review status, and when the status is rejected, approved or has no record, it
 * then fetches the stored photo. Both requests are signed with the app key and secret and sent as
 * JSON POSTs through one shared OkHttpClient. Their callbacks post Message codes to mHandler,
 * which updates the views on the main thread.
 */
package verify.synjones.com.authenmetric.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.SortedMap;
import java.util.TreeMap;

import okhttp3.Callback;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import verify.synjones.com.authenmetric.app.constant.Cons;
import verify.synjones.com.authenmetric.app.entry.ResultBean;
import verify.synjones.com.authenmetric.app.entry.ResultBean1;
import verify.synjones.com.authenmetric.app.util.AppUtils;
import verify.synjones.com.authenmetric.app.util.GsonUtil;
import verify.synjones.com.authenmetric.app.util.SharePreferenceUtil;
import verify.synjones.com.verify.R;

public class AuthActivity extends Activity implements View.OnClickListener {
    /**
     * Key and secret feed AppUtils.createSign for both requests; the key is also sent in the
     * request body, while the secret is only passed to createSign.
     */
    private static final String APP_KEY = "YOUR_APP_KEY";
    private static final String APP_SECRET = "YOUR_APP_SECRET";

    //重采，查询审核状态
    private Handler mHandler;
    private String SNO;
    private String NAME;
    /**
     * Replaced in onCreate by the COLOR extra; a value Color.parseColor cannot parse throws inside
     * the try block and finishes the activity.
     */
    private String COLOR = "#FFFFFF";
    private String BASE_URL;


    private TextView tv_name;
    private TextView tv_sno;
    private TextView tv_review;
    private ImageView iv_avator;
    private Button btn_caiji;

    private TextView tv_header_title;
    private LinearLayout ll_header_back;
    private FrameLayout header_top;

    /**
     * Liveness settings read in onCreate and forwarded unchanged to LivenessPrepareActivity on
     * capture; defaults are 0 for JUMP, 3 for RETRY and DEGREE, and 6 for TIMEOUT.
     */
    private int jump;
    private int retry;
    private int degree;
    private int timeout;
    /**
     * Taken from the ORDER extra without a check, so it may be null and is forwarded as is.
     */
    private ArrayList<Integer> OrderParamsLists;



    /**
     * One client shared by both requests, so their calls go through the same OkHttp connection
     * pool and dispatcher.
     */
    final OkHttpClient client = new OkHttpClient();


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth);
        // Must run before the try block, which writes into tv_name, tv_sno and header_top.
        initView();
        // Any exception while reading extras, filling views, saving preferences or parsing the
        // colour finishes the activity; the preferences are written before the colour is parsed,
        // so a bad COLOR still leaves NAME, SNO and BASE_URL stored.
        try {
            Intent intent = getIntent();
            OrderParamsLists = intent.getIntegerArrayListExtra("ORDER");
            degree = intent.getIntExtra("DEGREE", 3);
            retry = intent.getIntExtra("RETRY", 3);
            jump = intent.getIntExtra("JUMP", 0);
            timeout = intent.getIntExtra("TIMEOUT", 6);
            SNO = intent.getStringExtra("SNO");
            NAME = intent.getStringExtra("NAME");
            BASE_URL = intent.getStringExtra("BASE_URL");
            COLOR = intent.getStringExtra("COLOR");


            tv_name.setText(NAME);
            tv_sno.setText(SNO);
            SharePreferenceUtil spu = new SharePreferenceUtil(this);


            spu.saveSharedPreferences("NAME", NAME);
            spu.saveSharedPreferences("SNO", SNO);
            spu.saveSharedPreferences("BASE_URL", BASE_URL);

            header_top.setBackgroundColor(Color.parseColor(COLOR));
        } catch (Exception e) {
            finish();
            e.printStackTrace();
        }

        // Created with no Looper argument on the main thread, so handleMessage runs there and may
        // touch views even though messages come from OkHttp callback threads; -1 is an error, 1111
        // and 2222 come from the photo request, 3333 to 6666 from the review request.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                byte[] picBase64bytes;
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:
                        Toast.makeText(AuthActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
                        break;
                    // Errors reset the avatar and overwrite the review status text with the
                    // message, so the status shown is lost until the next resume.
                    case -1:
                        iv_avator.setBackgroundResource(R.drawable.default_avator);
                        tv_review.setText(msg.obj.toString());
                        Toast.makeText(AuthActivity.this, "错误: " + msg.obj, Toast.LENGTH_SHORT).show();

                        break;
                    case 1111://获取图片
                        // msg.obj holds the photo as a Base64 string; it is decoded to bytes, then
                        // to a Bitmap for the avatar.
                        picBase64bytes = Base64.decode(msg.obj.toString(), Base64.DEFAULT);
                        Bitmap bitmap = BitmapFactory.decodeByteArray(picBase64bytes, 0, picBase64bytes.length);
                        iv_avator.setImageBitmap(bitmap);
                        btn_caiji.setText("重新采集");
                        break;
                    // The server has no photo for this user, so the avatar is reset and the button
                    // offers a first capture.
                    case 2222:
                        iv_avator.setBackgroundResource(R.drawable.default_avator);
                        btn_caiji.setText("开始采集");
                        break;
                    // Cases 3333, 4444 and 5555 show the status and then start the photo request,
                    // so the photo fetch is chained after the review query and runs only for these
                    // three outcomes.
                    case 3333://无审核记录
                        tv_review.setText("无审核记录");
                        getPhotoByUserInfo();
                        break;
                    case 4444:
                        tv_review.setText("审核未通过");
                        getPhotoByUserInfo();
                        break;
                    case 5555:
                        tv_review.setText("通过审核");
                        getPhotoByUserInfo();
                        break;
                    // Pending review: the button is greyed and the submitted review picture is
                    // shown instead of the stored photo; onClick tests for the text set here to
                    // block a new capture.
                    case 6666:
                        tv_review.setText("未审核");
                        btn_caiji.setBackgroundColor(getResources().getColor(R.color.gray));
                        //获取base64byte[]
                        picBase64bytes = Base64.decode(msg.obj.toString(), Base64.DEFAULT);
                        Bitmap bitmap1 = BitmapFactory.decodeByteArray(picBase64bytes, 0, picBase64bytes.length);
                        iv_avator.setImageBitmap(bitmap1);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Appends spaces until the byte length, in the default charset, reaches size; for example "ab"
     * with size 4 gives "ab  " as 4 bytes, while "abcdef" with size 4 is returned whole as 6
     * bytes, never truncated.
     */
    public static byte[] stringToBytes(String data, int size) {
        while (true) {
            if (data.getBytes().length < size)
                data += " ";
            else
                break;
        }
        return data.getBytes();
    }

    /**
     * Binds the views and routes both the capture button and the header back area to onClick.
     */
    public void initView() {
        header_top = findViewById(R.id.header_top);
        tv_name = findViewById(R.id.tv_name);
        tv_sno = findViewById(R.id.tv_sno);
        tv_review = findViewById(R.id.tv_review);
        iv_avator = findViewById(R.id.iv_avator);
        btn_caiji = findViewById(R.id.btn_caiji);
        btn_caiji.setOnClickListener(this);

        tv_header_title = findViewById(R.id.tv_header_title);
        ll_header_back = findViewById(R.id.ll_header_back);
        tv_header_title.setText("人脸验证");
        ll_header_back.setOnClickListener(this);
    }

    /**
     * Posts the signed user details to getPhotoByUserInfo and reports the outcome to mHandler as
     * 1111 with the Base64 photo, 2222 when no photo exists, or -1 with an error text.
     */
    private void getPhotoByUserInfo() {
        // A TreeMap keeps keys in sorted order (appkey, empno, name), so the parameters reach
        // createSign in a fixed order.
        SortedMap<String, Object> outputSignMap = new TreeMap<String, Object>();
        outputSignMap.put("appkey", APP_KEY);
        outputSignMap.put("empno", SNO);
        outputSignMap.put("name", NAME);

        String sign = AppUtils.createSign(outputSignMap, APP_SECRET);
        JsonObject params = new JsonObject();
        // The sign is computed over raw values, but each body field, including the sign, is
        // URL-encoded with the platform default charset before being put into the JSON.
        params.addProperty("appkey", URLEncoder.encode(APP_KEY));
        params.addProperty("empno", URLEncoder.encode(SNO));
        params.addProperty("name", URLEncoder.encode(NAME));
        params.addProperty("sign", URLEncoder.encode(sign));

        String json = params.toString();
        Log.e("mylog", "json::::" + json);
        final RequestBody body = RequestBody.create(Cons.JSON, json);
        final Request request = new Request.Builder()
                .url(BASE_URL + "/jzgl/synjones/api/v1/getPhotoByUserInfo")
                .post(body)
                .build();
        // The thread only enqueues the call; enqueue returns at once and OkHttp runs the callbacks
        // on its own threads, which is why results travel through mHandler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    client.newCall(request).enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            Message msg = new Message();
                            msg.what = -1;
                            msg.obj = e.toString();
                            mHandler.sendMessage(msg);
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            try {
                                String result = response.body().string();
                                Log.e("mylog", "结果：" + result);
                                ResultBean resultBean = GsonUtil.fromJson(result, ResultBean.class);
                                Message msg = new Message();
                                // Response code 0000 carries the photo and 7000 means none is
                                // stored; any other code shows the server's respInfo.
                                if (resultBean.getRespCode().equalsIgnoreCase("0000")) {
                                    msg.what = 1111;
                                    msg.obj = resultBean.getObj().getPhotoBase64();
                                } else if (resultBean.getRespCode().equalsIgnoreCase("7000")) {
                                    msg.what = 2222;
                                    msg.obj = "照片不存在";
                                } else {
                                    msg.what = -1;
                                    msg.obj = resultBean.getRespInfo();
                                }
                                mHandler.sendMessage(msg);

                            } catch (Exception e) {
                                e.printStackTrace();
                                // Parsing failures, such as a null body or a missing obj, end up
                                // here and are shown as a -1 error.
                                mHandler.sendMessage(mHandler.obtainMessage(-1, e.toString()));
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();


    }

    /**
     * Same signing and posting scheme as getPhotoByUserInfo, with medCode "1" added to both the
     * signed map (sorted between empno and name) and the body.
     */
    private void getReviewByInfo() {
        SortedMap<String, Object> outputSignMap = new TreeMap<String, Object>();
        outputSignMap.put("appkey", APP_KEY);
        outputSignMap.put("empno", SNO);
        outputSignMap.put("name", NAME);
        outputSignMap.put("medCode", "1");

        String sign = AppUtils.createSign(outputSignMap, APP_SECRET);
        JsonObject params = new JsonObject();
        params.addProperty("appkey", URLEncoder.encode(APP_KEY));
        params.addProperty("empno", URLEncoder.encode(SNO));
        params.addProperty("name", URLEncoder.encode(NAME));
        params.addProperty("medCode", URLEncoder.encode("1"));
        params.addProperty("sign", URLEncoder.encode(sign));

        String json = params.toString();
        Log.e("mylog", "json::::" + json);
        final RequestBody body = RequestBody.create(Cons.JSON, json);
        final Request request = new Request.Builder()
                .url(BASE_URL + "/jzgl/synjones/api/v1/getReviewByInfo")
                .post(body)
                .build();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    client.newCall(request).enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            Message msg = new Message();
                            msg.what = -1;
                            msg.obj = e.toString();
                            mHandler.sendMessage(msg);
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            try {
                                String result = response.body().string();
                                Log.e("mylog", "查询审核进度结果：" + result);
                                ResultBean1 resultBean = GsonUtil.fromJson(result, ResultBean1.class);
                                Message msg = new Message();
                                Log.e("mylog", "查询审核进度结果 code：" + resultBean.getRespCode() + "----" + resultBean.getRespInfo());
                                // With code 0000, reviewResult "0" becomes 6666 with the review
                                // picture, "1" becomes 4444 and "2" becomes 5555; code 0001
                                // becomes 3333; other codes become -1 with respInfo.
                                if (resultBean.getRespCode().equalsIgnoreCase("0000")) {
                                    if (resultBean.getObj().getReviewResult().equalsIgnoreCase("0")) {
                                        msg.what = 6666;
                                        msg.obj = resultBean.getObj().getReviewPicBase64();
                                    } else if (resultBean.getObj().getReviewResult().equalsIgnoreCase("1")) {
                                        msg.what = 4444;
                                        msg.obj = "审核未通过";
                                    } else if (resultBean.getObj().getReviewResult().equalsIgnoreCase("2")) {
                                        msg.what = 5555;
                                        msg.obj = "审核通过";
                                    }
                                } else if (resultBean.getRespCode().equalsIgnoreCase("0001")) {

                                    msg.what = 3333;
                                    msg.obj = "无审核记录";
                                } else {
                                    msg.what = -1;
                                    msg.obj = resultBean.getRespInfo();
                                }
                                mHandler.sendMessage(msg);

                            } catch (Exception e) {
                                e.printStackTrace();
                                mHandler.sendMessage(mHandler.obtainMessage(-1, e.toString()));
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_caiji:
                // The check reads the displayed status text, so it blocks capture only while case
                // 6666 is what last set tv_review.
                if (tv_review.getText().equals("未审核")) {
                    Toast.makeText(AuthActivity.this, "请等待审核完毕，不用重新采集", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent();
                    intent.setClass(AuthActivity.this, LivenessPrepareActivity.class);
                    // Forwards the settings received in onCreate, so the capture screen gets the
                    // caller's values or the defaults.
                    intent.putIntegerArrayListExtra("ORDER", OrderParamsLists);
                    intent.putExtra("DEGREE", degree);
                    intent.putExtra("RETRY", retry);
                    intent.putExtra("JUMP", jump);
                    intent.putExtra("TIMEOUT", timeout);
                    startActivity(intent);
                }
                break;
            case R.id.ll_header_back:
                finish();
                break;

            default:
                break;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including return from the capture screen, so the status and photo
        // are refreshed after each capture.
        getReviewByInfo();
    }
}
