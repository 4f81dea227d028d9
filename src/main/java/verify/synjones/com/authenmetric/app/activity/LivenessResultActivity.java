/*
 * Shows the outcome of a liveness check from the "flag" intent extra, plays a matching sound, and
 * uploads the face photo on success. doOnCreate loads the member number, name and server base URL
 * from shared preferences. It then builds a main-thread handler that toasts upload results and
 * maps flag values to success or failure text. On success, setCmpResultIcon calls
 * uploadPhotoForMember, which reads a JPEG into base64, signs the fields with AppUtils.createSign
 * and posts JSON through OkHttp. Each upload outcome reaches the handler as a message, and the
 * next-step button returns to AuthActivity.
 */
package verify.synjones.com.authenmetric.app.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.SortedMap;
import java.util.TreeMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import verify.synjones.com.authenmetric.app.constant.Cons;
import verify.synjones.com.authenmetric.app.entry.ResultBean;
import verify.synjones.com.authenmetric.app.util.AppUtils;
import verify.synjones.com.authenmetric.app.util.GsonUtil;
import verify.synjones.com.authenmetric.app.util.MediaPlayerHandler;
import verify.synjones.com.authenmetric.app.util.SharePreferenceUtil;
import verify.synjones.com.verify.R;

@SuppressLint("HandlerLeak")
public class LivenessResultActivity extends ActivityBase {
    private Handler mHandler;
    private ImageView iv_overSign_header;// 头像
    private ImageView iv_livenessFailedIcon;// 状态图标
    private TextView tv_overSign_result;// 文字
    private Button btn_next_step;// 下一步
    /**
     * SNO and NAME are sent as empno and name, and BASE_URL is the prefix of the upload URL.
     */
    private String SNO, NAME, BASE_URL;

    @Override
    public void doOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_liveness_result);
        initView();
        SharePreferenceUtil shareSettings = new SharePreferenceUtil(this);
        SNO = shareSettings.loadStringSharedPreference("SNO");
        NAME = shareSettings.loadStringSharedPreference("NAME");
        BASE_URL = shareSettings.loadStringSharedPreference("BASE_URL");


        // What 0 means the upload succeeded; any other value shows the code and msg.obj.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 0) {
                    Toast.makeText(LivenessResultActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(LivenessResultActivity.this, "上传失败： " + msg.what + ": " + msg.obj, Toast
                            .LENGTH_SHORT).show();
                }
            }
        };

        Intent intent = getIntent();
        // A missing extra gives 0, which matches no branch, so the layout stays as initView left
        // it with the button visible.
        int flag = intent.getIntExtra("flag", 0);
        System.out.println("检测action" + flag);
        // Only 110 counts as success and triggers the upload; 100–103 and 107–109 show a failure
        // reason, and other values show nothing.
        if (flag == 110) {
            playAudio(R.raw.liveness_success);
            setCmpResultIcon(true, "认证成功");
        }
        if (flag == 100) {
            playAudio(R.raw.liveness_failed);
            setCmpResultIcon(false, "多张人脸");
        }
        if (flag == 101) {
            playAudio(R.raw.liveness_failed_actionblend);
            setCmpResultIcon(false, "动作不符合规范");
        }
        if (flag == 102) {

            playAudio(R.raw.liveness_failed);
            setCmpResultIcon(false, "动作不符合规范");
        }
        if (flag == 103) {

            playAudio(R.raw.liveness_failed);
            setCmpResultIcon(false, "人脸出框");
        }

        if (flag == 109) {

            playAudio(R.raw.liveness_failed);
            setCmpResultIcon(false, "请获取合格的现场照");
        }

        if (flag == 108) {
            playAudio(R.raw.liveness_failed_actionblend);
            setCmpResultIcon(false, "动作不符合规范");
        }

        if (flag == 107) {
            playAudio(R.raw.liveness_failed);
            setCmpResultIcon(false, "检测超时");
        }
    }

    private void initView() {

        iv_overSign_header = findViewById(R.id.iv_overSign_header);
        iv_livenessFailedIcon = findViewById(R.id.iv_liveness_failed_icon);
        tv_overSign_result = findViewById(R.id.tv_overSign_result);
        btn_next_step = findViewById(R.id.btn_next_step);
        btn_next_step.setOnClickListener(listener);
        btn_next_step.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onClickListenerActions(int viewId) {
        switch (viewId) {
            case R.id.btn_next_step:


                // finish() only marks this screen to close. The auth screen that started the check
                // comes back with its member, and this one stays off the back stack.
                finish();
                // CLEAR_TOP with SINGLE_TOP reuses an AuthActivity already in the task and removes
                // the activities above it, instead of stacking a new one.
                startActivity(new Intent(LivenessResultActivity.this, AuthActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                break;
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Releases the player whenever this screen is no longer visible, so a sound does not keep
        // playing behind the next screen.
        MediaPlayerHandler.getInstance(activity).unregistPlayer();
    }

    private void playAudio(int audioId) {
        MediaPlayerHandler.getInstance(activity).doPlay(audioId);
    }

    /**
     * On failure, the icon and reason text are made visible and the button is relabelled to retry
     * with a red background.
     */
    private void setCmpResultIcon(Boolean isSuccess, String reason) {
        if (isSuccess) {
            // 上传会员照片
            uploadPhotoForMember();
            iv_overSign_header.setImageResource(R.drawable.liveness_succeed);
            btn_next_step.setBackgroundResource(R.drawable.button_default_green);
        } else {
            iv_livenessFailedIcon.setVisibility(View.VISIBLE);
            tv_overSign_result.setVisibility(View.VISIBLE);
            iv_overSign_header.setImageResource(R.drawable.liveness_failed);
            tv_overSign_result.setText(reason);
            btn_next_step.setText("重试");
            btn_next_step.setBackgroundResource(R.drawable.button_default_red);
        }
        btn_next_step.setVisibility(View.VISIBLE);
    }


    /**
     * One client is shared by every upload from this screen.
     */
    final OkHttpClient client = new OkHttpClient();

    private void uploadPhotoForMember() {
        String localPath = null;
        try {
            String rootDir = Environment.getExternalStorageDirectory().getAbsolutePath();
            // Fixed file "<external storage>/DCIM/Camera/liveness_face.jpg". If it cannot be read,
            // base64 becomes null and the upload fails without a request.
            localPath = rootDir + "/DCIM/Camera/" + "liveness_face" + ".jpg";

        } catch (Exception e) {
            e.printStackTrace();
        }

        String base64 = imageToBase64(localPath);
        if (base64 == null) {
            mHandler.sendMessage(mHandler.obtainMessage(-1, "照片读取失败"));
            return;
        }

        Log.e("mylog", "1111   ：" + base64);
        // A TreeMap keeps the keys in sorted order (appkey, empno, medCode, name, photoBase64), so
        // createSign always sees the fields in the same order.
        SortedMap<String, Object> map = new TreeMap<>();
        map.put("appkey", "YOUR_APP_KEY");
        map.put("empno", SNO);
        map.put("name", NAME);
        map.put("photoBase64", base64);
        map.put("medCode", "1");
        // The sign is computed over the raw values, while the JSON below carries the URL-encoded
        // forms of the same values.
        String sign = AppUtils.createSign(map, "YOUR_APP_SECRET");
        Log.e("mylog","照片：" + base64);
        JsonObject jsonObject = new JsonObject();
        // URLEncoder.encode turns characters such as '+', '/', '=' and the line breaks in the
        // base64 text into percent escapes.
        jsonObject.addProperty("appkey", URLEncoder.encode("YOUR_APP_KEY"));
        jsonObject.addProperty("empno", URLEncoder.encode(SNO));
        jsonObject.addProperty("name", URLEncoder.encode(NAME));
        jsonObject.addProperty("sign", URLEncoder.encode(sign));
        jsonObject.addProperty("medCode", URLEncoder.encode("1"));
        jsonObject.addProperty("photoBase64", URLEncoder.encode(base64));
        String jsonStr = jsonObject.toString();

        Log.e("mylog", "json::::" + jsonStr);
        final RequestBody body = RequestBody.create(Cons.JSON,jsonStr);
        final Request request = new Request.Builder()
                .url(BASE_URL + "/jzgl/synjones/api/v1/uploadPhotoForMember")
                .post(body)
                .build();

        // OkHttp runs the callbacks on its own worker thread, so results reach the UI only through
        // messages to mHandler.
        new Thread(new Runnable() {
            @Override
            public void run() {

                try {

                    Call call = client.newCall(request);
                    call.enqueue(new Callback() {

                        @Override
                        public void onFailure(Call call, IOException e) {

                            // A network or connection error is reported with what -1 and the
                            // exception text.
                            Message msg = new Message();
                            msg.what = -1;
                            msg.obj = e.toString();
                            mHandler.sendMessage(msg);
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {

                            try {
                                // The body can be read only once; its text is both logged and
                                // parsed from this single string.
                                String result = response.body().string();
                                Log.e("mylog", "结果：" + result);
                                ResultBean info = GsonUtil.fromJson(result, ResultBean.class);
                                Message msg = new Message();
                                // Only a respCode of "0000", in any letter case, counts as
                                // success. A null body, code or info throws and is shown as a
                                // failure.
                                if (info.getRespCode().equalsIgnoreCase("0000")) {
                                    msg.what = 0;
                                    msg.obj = info.getRespInfo();
                                } else {
                                    msg.what = -1;
                                    msg.obj = info.getRespInfo();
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

    /**
     * 根据图片路径，转换成base64码
     *
     * @param localPath 图片路径
     * @return base64字符串，失败时为null
     */
    public static String imageToBase64(String localPath) {
        // Returns null for an empty path, a missing file or any read error, and callers treat null
        // as a failed read.
        String base64 = null;
        if (TextUtils.isEmpty(localPath)) {
            return null;
        }

        InputStream is = null;
        byte[] data = null;
        try {
            is = new FileInputStream(localPath);
            // Sizes the buffer from available() and fills it with a single read.
            data = new byte[is.available()];
            is.read(data);
            // Base64.DEFAULT wraps the output into lines, so the text contains line breaks.
            base64 = Base64.encodeToString(data, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closed in finally so the stream is released whether the read succeeds or throws.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return base64;
    }

}
