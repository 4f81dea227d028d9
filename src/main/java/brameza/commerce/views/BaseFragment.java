/*
 * Support fragment base that works out the same profile-based primary color as BaseActivity when
 * it is created. It keeps a reference to its host activity between attach and detach. The
 * navigation helpers build explicit intents against that host. Plain starts go through the host
 * activity, while starts that expect a result go through the fragment, so the result comes back to
 * it. Subclasses may override isBackEnabled and hideLoading and use the callback hook.
 */
package brameza.commerce.views;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import common.log.Logger;
import brameza.commerce.R;
import brameza.commerce.config.AppConfigManager;
import brameza.commerce.model.SchoolProfileModel;

/**
 * Fragment基类
 */


public class BaseFragment extends Fragment {
    /**
     * Non-null only from onAttach until onDetach. startActivity and the launch helpers rely on it,
     * so they should be called only while the fragment is attached.
     */
    protected Activity activity = null;
    @ColorInt
    private int primaryColor;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initPrimaryColor();
    }

    private void initPrimaryColor() {
        boolean hasThemeColor = false;
        SchoolProfileModel profile = AppConfigManager.getInstance().profile;
        if (profile != null) {
            String color = profile.getViewconfig().getTitle_backgroundcolor();
            if (color != null && !color.isEmpty()) {
                try {
                    primaryColor = Color.parseColor(color);
                    hasThemeColor = true;
                } catch (Throwable e) {
                    Logger.logError(e, "", color);
                }
            }
        }
        if (!hasThemeColor) {
            // getContext is available here because onCreate runs after the fragment is attached.
            primaryColor = ContextCompat.getColor(getContext(), R.color.app_theme_color);
        }
    }

    @ColorInt
    public int getPrimaryColor() {
        return primaryColor;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.activity = null;
    }

    @Override
    public void startActivity(Intent intent) {
        activity.startActivity(intent);
    }

    /**
     * 操作界面跳转方法
     */
    public void launchActivity(Class<?> activity) {
        Intent in = new Intent();
        // The parameter shadows the field, so this.activity is needed to reach the host.
        in.setClass(this.activity, activity);
        startActivity(in);
    }

    /**
     * 操作界面跳转方法
     */
    public void launchActivityForResult(Class<?> activity, int requestCode) {
        Intent in = new Intent();
        in.setClass(this.activity, activity);
        startActivityForResult(in, requestCode);
    }

    /**
     * 是否返回键管理
     */
    public boolean isBackEnabled() {
        // Defaults to false; subclasses return true to show that they manage the back key.
        return false;
    }

    /**
     * 隐藏loading
     */
    public void hideLoading() {

    }

    /**
     * 回调
     */
    public interface Callback {
        void onResult(int code, int rcode, Object data);
    }

    /**
     * Left null in this class, so it must be set before it is used.
     */
    protected Callback callback;
}
