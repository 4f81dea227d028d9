/*
 * Subclasses put their setup in doOnCreate, which runs after super.onCreate and after activity has
 * been set, so anonymous callbacks created inside it can already use activity.
 */
package verify.synjones.com.authenmetric.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

/**
 * Base of the liveness screens: keeps the activity, routes clicks to onClickListenerActions.
 */
public abstract class ActivityBase extends Activity {
    protected Activity activity;

    /**
     * One listener is shared by every view a subclass registers. The default
     * onClickListenerActions ignores every id, so subclasses override it and switch on the id.
     */
    protected View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onClickListenerActions(v.getId());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        doOnCreate(savedInstanceState);
    }

    protected abstract void doOnCreate(Bundle savedInstanceState);

    protected void onClickListenerActions(int viewId) {
    }

    protected void toast(String msg, boolean isShort) {
        Toast.makeText(this, msg, isShort ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
    }
}
