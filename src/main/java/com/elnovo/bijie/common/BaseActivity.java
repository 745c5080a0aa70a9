/*
 * Base class for the app's screens. onCreate initialises IRequest with the activity, stores it as
 * the static context used by StartActivity, locks portrait orientation, hides the title bar and
 * soft keyboard, and registers the activity with ActivityManager. Each lifecycle callback records
 * the current stage in activityState. onResume and onPause report to MobclickAgent, and onDestroy
 * cancels this activity's requests through RequestManager. The class is abstract and implements
 * View.OnClickListener, so concrete subclasses must supply onClick.
 */
package com.elnovo.bijie.common;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.umeng.analytics.MobclickAgent;
import com.elnovo.bijie.common.volley.volley.IRequest;
import com.elnovo.bijie.common.volley.volley.RequestManager;

public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener {

    // 为true时隐藏标题栏
    private boolean mAllowFullScreen = true;
    /**
     * Static, so it holds the most recently created activity. StartActivity launches from it, and
     * it stays null until the first onCreate.
     */
    private static Context mContext;

    /**
     * Holds one of the four codes below. It starts at 0, which reads as ACTIVITY_RESUME even
     * before onResume has run.
     */
    public int activityState;
    private static final int ACTIVITY_RESUME = 0;
    private static final int ACTIVITY_STOP = 1;
    private static final int ACTIVITY_PAUSE = 2;
    private static final int ACTIVITY_DESTROY = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        IRequest.init(this);
        super.onCreate(savedInstanceState);
        mContext = this;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 设置竖屏显示
        if (mAllowFullScreen) {
            // requestWindowFeature only works before content is set, so subclasses must call
            // setContentView after super.onCreate.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        ActivityManager.getAppManager().addActivity(this);// 加入ActivityManager，用于统一管理

        MobclickAgent.setDebugMode(true);
    }


    //=======================启动另一个activity开始=========================
    public static void StartActivity(Class clazz){
        // Needs a prior onCreate of some BaseActivity; otherwise mContext is null and this throws
        // NullPointerException.
        Intent intent = new Intent(mContext, clazz);
        mContext.startActivity(intent);
    }
    public static void StartActivity(Intent intent){
        mContext.startActivity(intent);
    }
    //=======================启动另一个activity结束=========================

    @Override
    protected void onResume() {
        activityState = ACTIVITY_RESUME;
        MobclickAgent.onResume(this);

        super.onResume();
    }

    @Override
    protected void onStop() {
        activityState = ACTIVITY_STOP;
        super.onStop();
    }

    @Override
    protected void onPause() {
        activityState = ACTIVITY_PAUSE;
        MobclickAgent.onPause(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        activityState = ACTIVITY_DESTROY;

        // Runs before super.onDestroy, so pending requests for this activity are cancelled while
        // it is still in its teardown.
        RequestManager.cancelAll(this);

        super.onDestroy();
    }

}
