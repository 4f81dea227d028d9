/*
 * Runs a step-by-step test of adding a pass to the wallet and writing an NFC card, one button per
 * step. Each step stores its result in an instance field that a later step reads: the server
 * create reply feeds addPass, the access token feeds the server sign request, that signature feeds
 * requireAccessCardSec, the returned temporary secret feeds the server request for modify values,
 * and those three values feed modifyNfcCard. Wallet calls run on new threads and post their
 * results back with runOnUiThread, while HTTP calls go through OkHttpUtils callbacks. The buttons
 * must be pressed in that order, because most handlers refuse to go on while the field they need
 * is empty.
 */
package com.brameza.xuepay.hwwalletnfc.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.huawei.wallet.hmspass.service.ModifyNfcCardCallback;
import com.huawei.wallet.hmspass.service.WalletPassApiResponse;
import com.brameza.xuepay.hwwalletnfc.R;
import com.brameza.xuepay.hwwalletnfc.util.Base64Util;
import com.wallet.pass.WalletPassHelper;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

public class XuepayCreateCardNfcActivity extends XuepayHwWalletBaseActivity {

    /**
     * Keeps this activity so the anonymous listeners and callbacks can pass it to Toast.makeText.
     */
    private Context context;

    private TextView headerBack, headerTitle;
    private ImageView headerRefresh;

    private Button canAddButton;
    private Button addSnoButton;
    private Button addCardButton;
    private Button getTokenButton;
    private Button getSignButton;
    private Button getPublicKeyButton;
    private Button getModifyParamsButton;
    private Button writeCardButton;
    private TextView resultText;

    /**
     * These are static, so values loaded from intent extras outlive this instance and are seen by
     * later instances. serverUrl is joined to each path with no separator, so a base ending in "/"
     * plus "wallet/kit/create" gives the full address.
     */
    private static String sno = "";
    private static String appId = "YOUR_APP_ID";
    private static String passType = "hwpass.brameza.xuepay.pass.nfccard";
    private static String serverUrl = "";

    /**
     * Results of earlier steps, each starting empty. Every one except token is checked with
     * isEmpty by a click handler before use, so an empty value means its step has not produced
     * anything yet.
     */
    private String createData = "";
    private String token = "";
    private String signature = "";
    private String publicKey = "";
    private String modifyParams = "";
    private String modifyReason = "";
    private String modifySignature = "";

    /**
     * Built in onCreate and released in onDestroy. Every wallet call in this activity goes through
     * it.
     */
    private WalletPassHelper nfcHelper;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_xuepay_create_cardnfc);

        context = this;

        // The helper is created before bindViews attaches the listeners, so any click handler that
        // reaches a wallet call finds it already set.
        nfcHelper = new WalletPassHelper(this);
        loadExtras();
        bindViews();
    }

    // Intent extras replace the default card configuration
    private void loadExtras(){
        Intent intent = getIntent();
        // Only the sno key is tested. When it is present, all four statics are overwritten from
        // the intent. When it is absent, the earlier values stay, including any set by a previous
        // launch.
        if (intent.hasExtra("syn_card_sno")){
            sno = intent.getStringExtra("syn_card_sno");
            serverUrl = intent.getStringExtra("syn_card_server");
            appId = intent.getStringExtra("syn_card_app_id");
            passType = intent.getStringExtra("syn_card_pass_type");
        }


    }

    private void bindViews() {
        headerBack = findViewById(R.id.hw_layout_header_back);
        headerTitle = findViewById(R.id.hw_layout_header_title);
        headerRefresh = findViewById(R.id.hw_layout_header_refresh);

        canAddButton = findViewById(R.id.hw_nfc_can_add);
        addSnoButton = findViewById(R.id.hw_nfc_add_sno);
        addCardButton = findViewById(R.id.hw_nfc_add_card);
        // Stays disabled until checkCanAddCard sees return code "0", so adding cannot start before
        // the wallet reports it accepts this pass type.
        addCardButton.setEnabled(false);
        getTokenButton = findViewById(R.id.hw_nfc_get_token);
        getSignButton = findViewById(R.id.hw_nfc_get_sign);
        getPublicKeyButton = findViewById(R.id.hw_nfc_get_public_key);
        getModifyParamsButton = findViewById(R.id.hw_nfc_get_modify_params);
        writeCardButton = findViewById(R.id.hw_nfc_write_card);

        resultText = findViewById(R.id.hw_nfc_result);


        headerBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        headerRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(context,"refresh",Toast.LENGTH_SHORT).show();
            }
        });

        canAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkCanAddCard(appId, passType);
            }
        });

        addSnoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestCreateCard(sno);
            }
        });

        addCardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // createData is filled by requestCreateCard, so this stops the add step until the
                // server has replied at least once.
                if (!createData.isEmpty()) {
                    testAddCard(createData);
                } else {
                    Toast.makeText(context, "开发参数为空！", Toast.LENGTH_SHORT).show();
                }
            }
        });

        getTokenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getToken(passType);
            }
        });

        getSignButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The token goes to the server even when empty, since nothing checks it here; it
                // holds whatever getToken last stored.
                requestSign(token);
            }
        });

        getPublicKeyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!signature.isEmpty()) {
                    requestPublicKey(passType, appId, signature);
                } else {
                    Toast.makeText(context, "签名为空！", Toast.LENGTH_SHORT).show();
                }
            }
        });

        getModifyParamsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!publicKey.isEmpty()) {
                    requestModifyParams(publicKey);
                } else {
                    Toast.makeText(context, "临时公钥为空！", Toast.LENGTH_SHORT).show();
                }
            }
        });

        writeCardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks the three values in the order requestModifyParams assigns them and
                // reports only the first one that is missing.
                if (modifyParams.isEmpty()) {
                    Toast.makeText(context, "修改卡参数为空！", Toast.LENGTH_SHORT).show();
                } else if (modifyReason.isEmpty()) {
                    Toast.makeText(context, "修改卡原因为空！", Toast.LENGTH_SHORT).show();
                } else if (modifySignature.isEmpty()) {
                    Toast.makeText(context, "修改卡签名为空！", Toast.LENGTH_SHORT).show();
                } else {
                    writeCard(passType, appId, modifyParams, modifyReason, modifySignature);
                }
            }
        });
    }

    /**
     * Asks the wallet whether a pass of this type can be added for appId. The blocking call runs
     * on a new thread, and only the view update is posted back to the UI thread.
     */
    private void checkCanAddCard(String appId, String passType) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final WalletPassApiResponse response = nfcHelper.canAddPass(appId, passType);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (response != null) {
                            // Comparing the literal against the code keeps a null return code on
                            // the failure branch instead of throwing.
                            if ("0".equals(response.getReturnCode())) {
                                resultText.setText("测试是否可以添加卡券：可以");
                                // This is the only place that enables the add button, and it stays
                                // enabled for the rest of this activity's life.
                                addCardButton.setEnabled(true);
                            } else {
                                resultText.setText("测试是否可以添加卡券：不可以\n returnCode = " + response.getReturnCode() + "\n returnRes = " + response.getReturnRes());
                            }
                        } else {
                            resultText.setText("测试是否可以添加卡券：不可以\n response = null");
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Sends a GET to serverUrl + "wallet/kit/create" with the sno as a query parameter. The whole
     * reply body is kept as createData without parsing, so any reply, even an empty one, replaces
     * the previous value.
     */
    private void requestCreateCard(String sno) {
        OkHttpUtils.get()
                .url(serverUrl + "wallet/kit/create")
                .addParams("sno", sno)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        resultText.setText("成功------>" + response);
                        Log.e("XP_HW_NFC", response);
                        createData = response;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // On failure createData keeps its previous value, so an older reply can
                        // still be added.
                        resultText.setText("失败------>" + e.toString());
                    }
                });
    }

    /**
     * The raw server reply is turned into bytes with the platform default charset and
     * Base64-encoded before it is handed to addPass.
     */
    private void testAddCard(String passData) {
        String passBase64Data = Base64Util.encode(passData.getBytes());
        Log.e("passBase63Data--->", passBase64Data);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final WalletPassApiResponse response = nfcHelper.addPass(passBase64Data);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (response != null) {
                            if ("0".equals(response.getReturnCode())) {
                                resultText.setText("测试添加卡券：成功");
                            } else {
                                resultText.setText("测试添加卡券：失败\n returnCode = " + response.getReturnCode() + "\n returnRes = " + response.getReturnRes());
                            }
                        } else {
                            resultText.setText("测试添加卡券：失败\n response = null");
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Only return code "0" stores the access token for requestSign; a null response or any other
     * code leaves the previous token in place.
     */
    private void getToken(String passType) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final WalletPassApiResponse response = nfcHelper.getPassToken(passType);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (response == null) {
                            resultText.setText("gettoken：不可以\n response = null");
                        } else if ("0".equals(response.getReturnCode())) {
                            token = response.getAccessToken();
                            Log.d("XP_HW_NFC", "gettoken：可以" + response.getAccessToken());
                            resultText.setText("gettoken：可以" + response.getAccessToken());
                        } else {
                            Log.d("XP_HW_NFC", "gettoken：不可以\n returnCode = " + response.getReturnCode() + "\n returnRes = " + response.getReturnRes());
                            resultText.setText("gettoken：不可以\n returnCode = " + response.getReturnCode() + "\n returnRes = " + response.getReturnRes());
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Sends the token to the server and stores the whole reply body as the signature that the
     * public-key step requires.
     */
    private void requestSign(String token) {
        OkHttpUtils.get()
                .url(serverUrl + "wallet/kit/sign")
                .addParams("token", token)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        resultText.setText("成功---签名--->" + response);
                        signature = response;
                        Log.e("XP_HW_NFC", response);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        resultText.setText("失败---签名--->" + e.toString());
                    }
                });
    }

    /**
     * Base64-encodes the server signature the same way testAddCard encodes pass data, then
     * exchanges it with the wallet for a temporary access secret.
     */
    private void requestPublicKey(String passType, String appId, String signData) {
        String signBase64Data = Base64Util.encode(signData.getBytes());
        Log.e("signBase64ZipData--->", signBase64Data);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final WalletPassApiResponse response = nfcHelper.requireAccessCardSec(passType, appId, signBase64Data);
                Log.i("XP_HW_NFC", "3th App requireAccessCardSec");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (response == null) {
                            resultText.setText("获取公钥：失败\n response = null");
                        } else if ("0".equals(response.getReturnCode())) {
                            Log.d("XP_HW_NFC", "获取公钥：成功" + response.getTempAccessSec());
                            resultText.setText("获取公钥：成功" + response.getTempAccessSec());
                            // The temporary secret is stored as publicKey, which unlocks the
                            // modify-parameters button.
                            publicKey = response.getTempAccessSec();
                        } else {
                            Log.d("XP_HW_NFC", "获取公钥：失败\n returnCode = " + response.getReturnCode() + "\n returnRes = " + response.getReturnRes());
                            resultText.setText("获取公钥：失败\n returnCode = " + response.getReturnCode() + "\n returnRes = " + response.getReturnRes());
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Expects a JSON object reply with string members modifyParams, modifyReason and
     * modifySignature.
     */
    private void requestModifyParams(String publicKey) {
        OkHttpUtils.get()
                .url(serverUrl + "wallet/kit/")
                .addParams("", publicKey)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        resultText.setText("成功---修改卡参数和签名--->" + response);
                        Log.e("XP_HW_NFC", response);
                        JsonObject json = new Gson().fromJson(response, JsonObject.class);
                        // The fields are assigned one by one. If a member is missing, json.get
                        // returns null and getAsString throws, so any fields after that point keep
                        // their old values.
                        modifyParams = json.get("modifyParams").getAsString();
                        modifyReason = json.get("modifyReason").getAsString();
                        modifySignature = json.get("modifySignature").getAsString();
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        resultText.setText("失败---修改卡参数和签名--->" + e.toString());
                    }
                });
    }

    /**
     * modifyNfcCard returns nothing to this method. The outcome arrives through the callback
     * field, which shows it as a toast rather than in resultText.
     */
    private void writeCard(String passType, String appId, String params, String reason, String signature) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                nfcHelper.modifyNfcCard(passType, appId, params, reason, signature, callback);
            }
        }).start();
    }

    /**
     * Callback stub handed to the wallet service. onResult may run off the main thread, so it
     * posts to the UI thread before it touches any views.
     */
    ModifyNfcCardCallback callback = new ModifyNfcCardCallback.Stub() {
        @Override
        public void onResult(final WalletPassApiResponse response) throws RemoteException {
            Log.i("XP_HW_NFC", "3th App mIpassModifyNFCCardImpl");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (response != null) {
                        // As with the other wallet calls, "0" is the only code treated as a
                        // successful write.
                        if ("0".equals(response.getReturnCode())) {
                            Toast.makeText(context, "写卡：成功", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, "写卡：失败 returnCode = " + response.getReturnCode() + " returnRes = " + response.getReturnRes(), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(context, "写卡：失败 response = null", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    };

    @Override
    protected void onDestroy() {
        // Releases the helper before the base class tears the activity down; no wallet call is
        // made after this point.
        nfcHelper.release();
        super.onDestroy();
    }
}
