package com.huawei.wallet.hmspass.service;

import android.os.RemoteException;

/**
 * Stand-in for the result callback of the phone's wallet service (a device service),
 * with the names its caller uses: a() takes the answer; a_2 is the class callers extend.
 */
public interface b_2 {

    void a(WalletPassApiResponse response) throws RemoteException;

    abstract class a_2 implements b_2 {
    }
}
