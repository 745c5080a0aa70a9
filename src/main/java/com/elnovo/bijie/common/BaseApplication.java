/*
 * Application subclass that keeps process-wide state in static fields: the context, the device id,
 * the user's wallet, and market values (previous close, current price, purchase status, symbol),
 * all read and written through static accessors. onCreate fills the context and device id and
 * initialises ImageLoaderUtils and the shared-preferences manager. Before that, or before a setter
 * is called, these fields are null. exitApp ends the process after a short delay.
 */
package com.elnovo.bijie.common;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.telephony.TelephonyManager;

import com.elnovo.bijie.common.config.SharedPreferencesManager;
import com.elnovo.bijie.common.utils.ImageLoaderUtils;
import com.elnovo.bijie.user.model.UserMoney;

public class BaseApplication extends Application {

    /**
     * Set to this application in onCreate, so getInstance returns null before that.
     */
    private static Context instance;


    private static String prevClose;//昨收
    private static String DEVICE_ID;
    private static UserMoney mUserMoney;

    /**
     * Boxed Double, so getCcPrice returns null until setCcPrice is called, and unboxing that
     * result throws NullPointerException.
     */
    private static Double ccPrice;//当前CC币的价格
    private static String status;//是否可以购买CC币
    private static String symbol;//行情id

    @Override
    public void onCreate() {
        super.onCreate();
        instance = getContext();
        ImageLoaderUtils.init(this);

        TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        // setDeviceId can later replace this value.
        DEVICE_ID = tm.getDeviceId();

        // The returned manager is not kept here.
        SharedPreferencesManager.getSharedPreferencesManager(this, "SPORTSCARD");
    }


    //更新用户钱包
    public static void setUserMoney(UserMoney data){
        mUserMoney =data;
    }

    /**
     * Never returns null. Without a stored wallet, each call builds a fresh UserMoney, and changes
     * to it are not stored back.
     */
    public static UserMoney getUserMoney(){
        if(mUserMoney!=null)
            return mUserMoney;
        return new UserMoney();
    }


    public static Context getInstance() {
        return instance;
    }

    public Context getContext() {
        return this;
    }

    /**
     * 退出
     */
    public void exitApp() {
        // Handler() binds to the calling thread's Looper, so exitApp must be called from a thread
        // that has one, such as the main thread.
        Handler delayHandler = new Handler();
        // The 500 ms delay lets exitApp return at once so the caller's current work finishes
        // first.
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                System.exit(0);
                System.gc();
                android.app.ActivityManager mActivityManager = (android.app.ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                mActivityManager.killBackgroundProcesses(getPackageName());
            }
        }, 500);
    }


    public static String getPrevClose() {
        return prevClose;
    }

    public static void setPrevClose(String v) {
        prevClose = v;
    }


    public static String getTelephonyDeviceId() {
        return DEVICE_ID;
    }

    /** 设置本地设备号 */
    public static void setDeviceId(String deviceId)
    {
        DEVICE_ID = deviceId;
    }


    public static Double getCcPrice() {
        return ccPrice;
    }

    public static void setCcPrice(Double ccPrice) {
        BaseApplication.ccPrice = ccPrice;
    }

    public static String getStatus() {
        return status;
    }

    public static void setStatus(String status) {
        BaseApplication.status = status;
    }

    public static String getSymbol() {
        return symbol;
    }

    public static void setSymbol(String symbol) {
        BaseApplication.symbol = symbol;
    }
}
