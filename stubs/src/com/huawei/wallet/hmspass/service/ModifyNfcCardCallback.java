package com.huawei.wallet.hmspass.service;

import android.os.RemoteException;

/**
 * Stand-in for the write-card result callback of the phone's wallet service (a device service):
 * onResult() takes the answer; Stub is the class callers extend.
 */
public interface ModifyNfcCardCallback {

    void onResult(WalletPassApiResponse response) throws RemoteException;

    abstract class Stub implements ModifyNfcCardCallback {
    }
}
