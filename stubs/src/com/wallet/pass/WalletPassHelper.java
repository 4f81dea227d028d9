package com.wallet.pass;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import com.huawei.wallet.hmspass.service.ModifyNfcCardCallback;
import com.huawei.wallet.hmspass.service.WalletPassApiResponse;

import java.util.UUID;

/**
 * Stand-in for the phone's wallet service (a device service). Plain: it answers "0" with a token and a
 * public key it makes, refuses an empty pass type or pass data, and hands the write-card answer to the callback.
 */
public class WalletPassHelper {

    private static final String TAG = "WalletPassHelper";

    public WalletPassHelper(Context context) {
    }

    public WalletPassApiResponse canAddPass(String appId, String passType) {
        return answer(passType, "passType", null, null);
    }

    public WalletPassApiResponse addPass(String passData) {
        return answer(passData, "passData", null, null);
    }

    public WalletPassApiResponse getPassToken(String passType) {
        return answer(passType, "passType", UUID.randomUUID().toString(), null);
    }

    public WalletPassApiResponse requireAccessCardSec(String passType, String appId, String signData) {
        return answer(passType, "passType", null, UUID.randomUUID().toString().replace("-", ""));
    }

    public void modifyNfcCard(String passType, String appId, String params, String reason, String signature, ModifyNfcCardCallback callback) {
        try {
            callback.onResult(answer(passType, "passType", null, null));
        } catch (RemoteException e) {
            Log.e(TAG, "modifyNfcCard", e);
        }
    }

    public void release() {
    }

    private static WalletPassApiResponse answer(String input, String name, String token, String publicKey) {
        if (input == null || input.isEmpty()) {
            return new WalletPassApiResponse("1001", name + " is empty", null, null);
        }
        return new WalletPassApiResponse("0", "success", token, publicKey);
    }
}
