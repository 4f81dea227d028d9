/*
 * Dialog that turns a list of account items into radio buttons, remembers the chosen index and
 * closes on a tap. Callers read getSelectedIndex after dismissal.
 */
package brameza.commerce.component;

import android.app.Dialog;
import android.content.Context;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.List;

import brameza.commerce.R;

/**
 * 付款账户选择框：列出账户，勾选当前账户，点一项即选中并关闭
 */
public class AccountSelectDialog extends Dialog {
    private int selectedIndex;

    public AccountSelectDialog(Context context, int themeResId, List<AccountItem> items) {
        super(context, themeResId);
        setContentView(R.layout.dialog_account_select);
        RadioGroup group = findViewById(R.id.rg_account);
        for (int i = 0; i < items.size(); i++) {
            final int index = i;
            RadioButton button = new RadioButton(context);
            button.setText(items.get(i).name);
            button.setChecked(items.get(i).checked);
            group.addView(button);
            // If several items are checked the last one wins; if none is, the index stays 0.
            if (items.get(i).checked) selectedIndex = i;
            button.setOnClickListener(v -> {
                // The index is set before dismiss, so the dismiss listener already sees the new
                // value; closing any other way keeps the starting index.
                selectedIndex = index;
                dismiss();
            });
        }
    }

    public void setDialogTitle(String title) {
        setTitle(title);
    }

    public void setDismissListener(final PopupWindow.OnDismissListener listener) {
        // Adapts a PopupWindow dismiss listener to the dialog's own and replaces any listener set
        // earlier.
        setOnDismissListener(dialog -> listener.onDismiss());
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }
}
