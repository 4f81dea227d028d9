/*
 * Checks the licence file on external storage before anything else, and closes the screen with a
 * long toast when the SDK rejects it. The liveness parameters come from static fields of
 * LivenessPrepareActivity, so that screen must have filled them before this one starts.
 */
package verify.synjones.com.authenmetric.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;

import com.authenliveness.sdk.FaceProduction;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import verify.synjones.com.authenmetric.app.util.FileUtil;

/**
 * Runs the liveness check with the settings LivenessPrepareActivity holds, saves the face and
 * opens LivenessResultActivity with the check's "flag".
 */
public class LivenessCaptureActivity extends ActivityBase {

    @Override
    protected void doOnCreate(Bundle savedInstanceState) {
        FaceProduction faceProduction = new FaceProduction(this);
        String licPath = FileUtil.initPath("license") + "/license.dat";
        // Any result other than SUCCESS ends here. The return is needed because finish does not
        // stop execution, so without it startLiveness would still run.
        if (faceProduction.init(licPath) != FaceProduction.SUCCESS) {
            toast("证书授权未通过，无法进行活体检测", false);
            finish();
            return;
        }
        faceProduction.startLiveness(LivenessPrepareActivity.orderParamsLists, LivenessPrepareActivity.degree,
                LivenessPrepareActivity.timeOut, LivenessPrepareActivity.retrytimes, LivenessPrepareActivity.jumptimes,
                new FaceProduction.LivenessCallback() {
                    @Override
                    public void onResult(int flag, byte[] face) {
                        // The flag is forwarded even when no face image comes back, so the result
                        // screen opens in either case.
                        if (face != null) {
                            saveFace(face);
                        }
                        Intent intent = new Intent(activity, LivenessResultActivity.class);
                        intent.putExtra("flag", flag);
                        startActivity(intent);
                        finish();
                    }
                });
    }

    private void saveFace(byte[] face) {
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/liveness_face.jpg");
        // mkdirs creates DCIM/Camera if it is missing. Each save overwrites the same
        // liveness_face.jpg, and a write failure is only printed, not shown to the user.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(face);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
