/*
 * Shows only a progress bar and cannot be cancelled by the user, so callers must dismiss it
 * themselves.
 */
package brameza.commerce.component;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/**
 * 加载对话框
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context);
        setContentView(new ProgressBar(context));
        setCancelable(false);
    }
}
