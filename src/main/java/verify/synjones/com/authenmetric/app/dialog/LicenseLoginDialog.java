/*
 * Prefills both fields from UserPreference. On each activate tap it saves what was typed, then
 * calls FaceProduction.activate with the licPath given at construction. The dialog closes only on
 * SUCCESS; otherwise a short toast reports the failure and the fields stay filled for another try.
 */
package verify.synjones.com.authenmetric.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.authenliveness.sdk.FaceProduction;

import verify.synjones.com.authenmetric.app.commom.UserPreference;
import verify.synjones.com.verify.R;

/**
 * Asks for the licence account (kept as "userName"/"password") and activates the licence at licPath.
 */
public class LicenseLoginDialog extends Dialog {
    private final String licPath;
    private final UserPreference userPreference;

    public LicenseLoginDialog(Context context, String licPath, int theme, UserPreference userPreference) {
        super(context, theme);
        this.licPath = licPath;
        this.userPreference = userPreference;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_license_login);
        final EditText etUserName = findViewById(R.id.et_user_name);
        final EditText etPassword = findViewById(R.id.et_password);
        etUserName.setText(userPreference.getString("userName"));
        etPassword.setText(userPreference.getString("password"));
        findViewById(R.id.btn_activate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userName = etUserName.getText().toString();
                String password = etPassword.getText().toString();
                // The entries are saved before activating, so they are kept for the next opening
                // even when activation fails.
                userPreference.putString("userName", userName);
                userPreference.putString("password", password);
                // A fresh FaceProduction is created on every tap, and activate runs synchronously
                // inside the click handler.
                if (new FaceProduction(getContext()).activate(userName, password, licPath) == FaceProduction.SUCCESS) {
                    dismiss();
                } else {
                    Toast.makeText(getContext(), "证书激活失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
