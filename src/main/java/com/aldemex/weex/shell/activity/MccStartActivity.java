/*
 * Launch screen that shows an optional splash, has the presenter install any pending upgrade
 * package and prepare resources for the configured debug mode, then after a short delay opens
 * either a native launch activity or a Weex page and finishes itself. The mode read from
 * MccProjectConfig decides both the preparation step here and which start page the presenter
 * returns later.
 */
package com.aldemex.weex.shell.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.orhanobut.logger.Logger;
import com.aldemex.weex.WeexCoreManager;
import com.aldemex.weex.shell.MccProjectConfig;
import com.aldemex.weex.shell.MccProjectManager;
import com.aldemex.weex.shell.R;

public class MccStartActivity extends Activity implements IMccStartView {

    private IMccStartPresenter presenter;
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wx_pro_base_activity_main);
        presenter = new MccStartPresenterImpl(this);
        initView();
        // 安装尚未安装的升级包
        presenter.checkUninstallPackage();

        // In SD-card mode a false result means storage permission is not yet granted, and
        // returning here skips scheduling the next screen, so the app stays on this screen.
        if (MccProjectConfig.isDevDebugSDCardMode()) {
            // 如果是SDCard模式
            if (!presenter.startDevSDCardMode()) {
                return;
            }
        } else if (MccProjectConfig.isDevDebugRemoteMode()) {
            // 远程调试
            presenter.startDevRemoteMode();
        } else {
            // 其他，assets模式
            presenter.startDevDefaultMode();
        }
        // The delay is 2000 ms when the splash is shown and 50 ms otherwise; the pending runnable
        // is removed in onDestroy.
        handler.postDelayed(runnable, MccProjectConfig.isDisplaySplash() ? 2000 : 50);

    }

    /**
     * 初始化相关View
     */
    private void initView() {
        if (MccProjectConfig.isDisplaySplash()) {
            // A "bg_splash" mipmap in the app's own package overrides the default image;
            // getIdentifier returns 0 when no such resource exists.
            int resId = getResources().getIdentifier("bg_splash", "mipmap", getPackageName());
            if (resId == 0) {
                resId = R.mipmap.wx_pro_base_bg_splash;
            }
            ImageView imageView = findViewById(R.id.wx_pro_base_splash);
            imageView.setImageResource(resId);
            imageView.setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.wx_pro_base_splash).setVisibility(View.GONE);
        }
    }

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            toNextActivity();
        }
    };


    /**
     * 跳转到下一个Activity页面
     */
    private void toNextActivity() {
        try {
            // Any exception from either branch is caught and logged, and finish is then not
            // reached, so this activity stays open.
            if (MccProjectManager.getInstance().isNative()) {
                // 原生模式
                Intent intent = new Intent(this, MccProjectManager.getInstance().getLaunchActivity());
                startActivity(intent);
                finish();
            } else {
                WeexCoreManager.startWeex(this, presenter.getWeexStartPage(), false);
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(MccStartActivity.class.getSimpleName(), "启动weex 时候activity的包名称不正确");
        }
    }


    @Override
    protected void onDestroy() {
        // Leaving before the delay opens no next screen.
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }

    @Override
    public void showToast(String content) {
        Toast.makeText(this, content, Toast.LENGTH_LONG).show();
    }

    @Override
    public Activity getActivity() {
        return this;
    }


}
