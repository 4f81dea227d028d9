/*
 * Lets the user edit the liveness command order, degree, timeout, retry count and jump count.
 * Order, degree and timeout are prefilled from static fields that setOrderParams must fill first,
 * while retry and jump are read from LivenessPrepareActivity's static fields. On OK all five are
 * parsed, degree and timeout are written to UserPreference, and the values go to the hosting
 * activity before the dialog closes.
 */
package verify.synjones.com.authenmetric.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import verify.synjones.com.authenmetric.app.activity.LivenessPrepareActivity;
import verify.synjones.com.authenmetric.app.commom.UserPreference;
import verify.synjones.com.verify.R;

/**
 * Edits the command order, degree, timeout, retry and jump counts; keeps degree and timeout and
 * hands all of them to LivenessPrepareActivity.sendMesage.
 */
public class SettingLivenessParamsDialog extends Dialog {
    /**
     * These fields are static, so the values set by setOrderParams outlive any one dialog. A null
     * list shows an empty order field.
     */
    private static List<Integer> orders;
    private static int degree;
    private static int timeOut;
    private final Context context;

    public SettingLivenessParamsDialog(Context context, int theme) {
        super(context, theme);
        // The context is kept to reach the host. It must be a LivenessPrepareActivity, or the cast
        // on OK throws ClassCastException.
        this.context = context;
    }

    public static void setOrderParams(List<Integer> orderList, int degree1, int timeOut1) {
        orders = orderList;
        degree = degree1;
        timeOut = timeOut1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_liveness_params);
        final EditText etOrder = findViewById(R.id.et_order);
        final EditText etDegree = findViewById(R.id.et_degree);
        final EditText etTimeOut = findViewById(R.id.et_timeout);
        final EditText etRetry = findViewById(R.id.et_retry);
        final EditText etJump = findViewById(R.id.et_jump);
        etOrder.setText(orders == null ? "" : TextUtils.join(",", orders));
        etDegree.setText(String.valueOf(degree));
        etTimeOut.setText(String.valueOf(timeOut));
        etRetry.setText(String.valueOf(LivenessPrepareActivity.retrytimes));
        etJump.setText(String.valueOf(LivenessPrepareActivity.jumptimes));
        findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Integer> list = new ArrayList<>();
                int d, t, r, j;
                try {
                    // Blank pieces are skipped, so "0, 1,,2" gives [0, 1, 2] and an empty field
                    // gives an empty list. A non-numeric piece stops the whole save.
                    for (String s : etOrder.getText().toString().split(",")) {
                        if (!s.trim().isEmpty()) {
                            list.add(Integer.parseInt(s.trim()));
                        }
                    }
                    d = Integer.parseInt(etDegree.getText().toString());
                    t = Integer.parseInt(etTimeOut.getText().toString());
                    r = Integer.parseInt(etRetry.getText().toString());
                    j = Integer.parseInt(etJump.getText().toString());
                } catch (NumberFormatException e) {
                    Toast.makeText(context, "请输入数字", Toast.LENGTH_SHORT).show();
                    return;
                }
                UserPreference userPreference = new UserPreference(context);
                userPreference.putInt("degree", d);
                userPreference.putInt("timeOut", t);
                ((LivenessPrepareActivity) context).sendMesage(list, d, t, r, j);
                dismiss();
            }
        });
    }
}
