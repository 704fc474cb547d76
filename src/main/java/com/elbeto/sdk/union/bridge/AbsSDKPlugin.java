/*
 * Base class for channel plugins; it keeps the state all channels share and implements the
 * services that do not depend on the channel. The constructor hooks the application's activity
 * lifecycle callbacks to track live activities and the current one, which exit, finishAllActivity
 * and getOrientation rely on. It holds the game's listeners and fires them through the notify
 * methods, and it remembers only the latest permission request. On every call it reads
 * usdk_config.json from assets, for the channel parameters and for the verify URL used by the
 * blocking tokenVerify POST. Subclasses implement the lifecycle and API hooks that JzUnionSDK
 * forwards.
 */
package com.elbeto.sdk.union.bridge;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.util.Log;
import android.widget.Toast;

import com.elbeto.sdk.union.api.OnExitListener;
import com.elbeto.sdk.union.api.OnLoginListener;
import com.elbeto.sdk.union.api.OnPayListener;
import com.elbeto.sdk.union.api.OnSdkLogoutListener;
import com.elbeto.sdk.union.api.OnTrumpetSwitchListener;
import com.elbeto.sdk.union.api.PayInfo;
import com.elbeto.sdk.union.api.RoleInfo;
import com.elbeto.sdk.union.permission.OnPermissionListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 渠道插件基类：聚合SDK（JzUnionSDK）把游戏的生命周期和接口调用交给插件，这里放各渠道共用的部分
 */
public abstract class AbsSDKPlugin {
    private static final String TAG = "JzUnionSDK";
    /**
     * 聚合SDK配置：渠道参数sdkParams和token验证地址verifyUrl
     */
    private static final String CONFIG_FILE = "usdk_config.json";
    /**
     * Marks permission requests started here; handlePermissionsResult ignores results with any
     * other code.
     */
    private static final int REQUEST_CODE_PERMISSIONS = 1001;

    /**
     * The application context, so toasts and asset reads do not hold on to an activity.
     */
    private final Context mContext;
    /**
     * Posting through the main looper lets showMsg and runOnUiThread be called from any thread,
     * such as a token verify thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * 游戏中未销毁的Activity，由Activity生命周期回调维护
     */
    private final List<Activity> mActivities = new ArrayList<>();
    /**
     * The last activity created or resumed; null before the first one and after the last one is
     * destroyed.
     */
    private Activity mCurrentActivity;
    /**
     * isLogin treats null as logged out; only setCurrentUser changes this field.
     */
    private UserInfo mCurrentUser;

    private OnLoginListener mOnLoginListener;
    private OnPayListener mOnPayListener;
    private OnSdkLogoutListener mOnSdkLogoutListener;
    private OnTrumpetSwitchListener mOnTrumpetSwitchListener;

    /**
     * Listener of the outstanding request, cleared once its result arrives. A newer request
     * replaces it, so only the latest request is answered.
     */
    private OnPermissionListener mPendingPermissionListener;
    /**
     * The ignoreDenied flag of that same request.
     */
    private boolean mPendingIgnoreDenied;

    public AbsSDKPlugin(Context context) {
        // The cast requires the application context to be the Application. Callbacks fire only for
        // activities created after this registration.
        mContext = context.getApplicationContext();
        ((Application) mContext).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Each new activity is appended last; onActivityDestroyed relies on this order
                // when it picks a fallback.
                mActivities.add(activity);
                mCurrentActivity = activity;
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Resume also sets the current activity, so returning to an older activity makes
                // it current again.
                mCurrentActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                mActivities.remove(activity);
                if (mCurrentActivity == activity) {
                    // Falls back to the most recently created activity still alive. With [A, B]
                    // and B destroyed, A becomes current. Destroying an activity that is not
                    // current leaves the current one unchanged.
                    mCurrentActivity = mActivities.isEmpty() ? null : mActivities.get(mActivities.size() - 1);
                }
            }
        });
    }

    /**
     * JzUnionSDK calls onApplicationCreate and then onUSDKInit right after construction; the other
     * hooks mirror the game's calls.
     */
    public abstract void onApplicationCreate(Application application);

    public abstract void onUSDKInit();

    public abstract void onCreate(Activity activity);

    public abstract void onStart(Activity activity);

    public abstract void onRestart(Activity activity);

    public abstract void onResume(Activity activity);

    public abstract void onPause(Activity activity);

    public abstract void onStop(Activity activity);

    public abstract void onDestroy(Activity activity);

    public abstract void onNewIntent(Activity activity, Intent intent);

    public abstract void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    /**
     * Called after handlePermissionsResult for every result, including results for
     * REQUEST_CODE_PERMISSIONS.
     */
    public abstract void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);

    public abstract void onBackPressed(Activity activity);

    public abstract void login(Activity activity);

    public abstract void logout(Activity activity);

    public abstract String createPayInfoJson(PayInfo payInfo);

    public abstract void pay(Activity activity, PayInfo payInfo);

    public abstract void onReportRoleInfo(RoleInfo roleInfo);

    /**
     * 聚合SDK自己的退出确认框，渠道没有退出框时使用
     */
    public void exit(Activity activity, RoleInfo roleInfo, final OnExitListener listener) {
        // The builder needs an activity context rather than the application context. Cancel only
        // dismisses the dialog, with no callback.
        new AlertDialog.Builder(activity)
                .setMessage("确定退出游戏吗？")
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The listener runs first. Then every tracked activity is finished and
                        // this process is killed, so no code after killProcess runs.
                        if (listener != null) {
                            listener.onSdkExit();
                        }
                        finishAllActivity();
                        killProcess();
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    public void debug(String msg) {
        Log.d(TAG, msg);
    }

    public void showMsg(final String msg) {
        // Posting instead of showing directly lets worker threads, such as a verify callback, show
        // a toast.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void runOnUiThread(Runnable runnable) {
        mMainHandler.post(runnable);
    }

    public void runOnUiThreadDelayed(Runnable runnable, long delayMillis) {
        mMainHandler.postDelayed(runnable, delayMillis);
    }

    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    public void finishAllActivity() {
        // Walks a copy, so onActivityDestroyed changing mActivities cannot disturb the loop.
        for (Activity activity : new ArrayList<>(mActivities)) {
            activity.finish();
        }
    }

    public void killProcess() {
        Process.killProcess(Process.myPid());
    }

    /**
     * 当前Activity请求的屏幕方向（ActivityInfo.SCREEN_ORIENTATION_*，0横屏，1竖屏）
     */
    public int getOrientation() {
        Activity activity = getCurrentActivity();
        // With no tracked activity this returns SCREEN_ORIENTATION_UNSPECIFIED (-1).
        return activity != null ? activity.getRequestedOrientation() : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    }

    /**
     * 权限都已允许时立即回调onPermissionGranted，否则申请缺少的权限，结果由handlePermissionsResult回调。
     * ignoreDenied为true时拒绝也按允许回调。
     */
    public void checkAndRequestPermissions(Activity activity, String[] permissions, boolean ignoreDenied, OnPermissionListener listener) {
        // Only permissions not yet granted are requested. For example, with READ_PHONE_STATE
        // granted and both storage permissions missing, the request lists just the two storage
        // ones.
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // When nothing is missing, including for an empty array, the listener is answered at once
        // on the caller's thread and the pending state is left as it was.
        if (missing.isEmpty()) {
            listener.onPermissionGranted();
            return;
        }
        // Overwrites any earlier pending request, whose listener is then never called.
        mPendingPermissionListener = listener;
        mPendingIgnoreDenied = ignoreDenied;
        activity.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE_PERMISSIONS);
    }

    /**
     * JzUnionSDK先把权限申请结果交给这里；不是checkAndRequestPermissions发起的申请时忽略
     */
    public final void handlePermissionsResult(int requestCode, int[] grantResults) {
        OnPermissionListener listener = mPendingPermissionListener;
        if (requestCode != REQUEST_CODE_PERMISSIONS || listener == null) {
            return;
        }
        // The listener is cleared before it is called, so a repeated result for the same code does
        // nothing.
        mPendingPermissionListener = null;
        // An empty result array, which Android delivers when the request is interrupted, counts as
        // denied. Otherwise every entry must be granted: {GRANTED, DENIED, GRANTED} gives false.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        // With ignoreDenied, a denial still reaches onPermissionGranted, so the caller goes on
        // without the permissions.
        if (granted || mPendingIgnoreDenied) {
            listener.onPermissionGranted();
        } else {
            listener.onPermissionDenied();
        }
    }

    public boolean isLogin() {
        return mCurrentUser != null;
    }

    public void setCurrentUser(UserInfo userInfo) {
        mCurrentUser = userInfo;
    }

    public void setOnLoginListener(OnLoginListener listener) {
        mOnLoginListener = listener;
    }

    public void setOnPayListener(OnPayListener listener) {
        mOnPayListener = listener;
    }

    public OnSdkLogoutListener getOnSdkLogoutListener() {
        return mOnSdkLogoutListener;
    }

    public void setOnSdkLogoutListener(OnSdkLogoutListener listener) {
        mOnSdkLogoutListener = listener;
    }

    public OnTrumpetSwitchListener getOnTrumpetSwitchListener() {
        return mOnTrumpetSwitchListener;
    }

    public void setOnTrumpetSwitchListener(OnTrumpetSwitchListener listener) {
        mOnTrumpetSwitchListener = listener;
    }

    /**
     * The notify methods call the listener on the caller's thread, so results arrive on whatever
     * thread the plugin reports from. Each does nothing when no listener is set.
     */
    public void notifyLoginSuccess(UserInfo userInfo) {
        if (mOnLoginListener != null) {
            mOnLoginListener.onSuccess(userInfo);
        }
    }

    public void notifyLoginFailed(String message) {
        if (mOnLoginListener != null) {
            mOnLoginListener.onFailed(message);
        }
    }

    public void notifyPaySuccess() {
        if (mOnPayListener != null) {
            mOnPayListener.onSuccess();
        }
    }

    public void notifyPayFailed(String message) {
        if (mOnPayListener != null) {
            mOnPayListener.onFailed(message);
        }
    }

    public void notifyPayCancel() {
        if (mOnPayListener != null) {
            mOnPayListener.onCancel();
        }
    }

    /**
     * 渠道参数（JSON字符串），配置文件缺失或无效时为null
     */
    public String getSDKParams() {
        // Reads the asset on every call. A missing file or bad JSON yields an empty object, so
        // this returns null, as it does for a config without an sdkParams object.
        JSONObject sdkParams = readConfig().optJSONObject("sdkParams");
        return sdkParams != null ? sdkParams.toString() : null;
    }

    /**
     * 同步POST到聚合服务端验证渠道token，须在子线程调用；服务端拒绝也是一个响应
     */
    public TokenVerifyResponse tokenVerify(Context context, String uid, Map<String, Object> params) throws IOException, JSONException {
        // Builds a form body with uid first, then each map entry in the map's iteration order.
        // Keys and values are URL-encoded as UTF-8, so uid p1 with {token: "a b"} gives
        // uid=p1&token=a+b. String.valueOf turns a null value into "null".
        StringBuilder body = new StringBuilder("uid=").append(URLEncoder.encode(uid, "UTF-8"));
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            body.append('&').append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                    .append('=').append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
        }
        // verifyUrl is required: getString throws JSONException, before any connection is opened,
        // when the config is missing or lacks that key.
        HttpURLConnection conn = (HttpURLConnection) new URL(readConfig().getString("verifyUrl")).openConnection();
        try {
            // Ten seconds each for connect and read; a timeout surfaces as an IOException.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            // Enabling output makes HttpURLConnection send a POST.
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.toString().getBytes("UTF-8"));
            }
            // The reply body must be a JSON object. An HTTP error status makes getInputStream
            // throw IOException instead, so a rejection has to come back as a normal reply with
            // success false.
            try (InputStream in = conn.getInputStream()) {
                return new TokenVerifyResponse(new JSONObject(readText(in)));
            }
        } finally {
            // Runs on every path, including when writing or parsing throws.
            conn.disconnect();
        }
    }

    public UserInfo createUsdkUserInfo(TokenVerifyResponse resp) {
        // The response getters use optString, so a missing userId or token becomes an empty
        // string.
        return new UserInfo(resp.getUserId(), resp.getToken());
    }

    private JSONObject readConfig() {
        // Try-with-resources closes the asset stream; read and parse failures are logged and
        // swallowed.
        try (InputStream in = mContext.getAssets().open(CONFIG_FILE)) {
            return new JSONObject(readText(in));
        } catch (IOException | JSONException e) {
            debug("读取聚合SDK配置失败->" + e.getMessage());
            return new JSONObject();
        }
    }

    private static String readText(InputStream in) throws IOException {
        // All bytes are collected before decoding, so a multi-byte UTF-8 character split across
        // two 4096-byte reads still decodes correctly.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    /**
     * 事件链中一步的结果
     */
    public interface OnEventChainListener {
        void onExecute(boolean isSuccess, String message);
    }

    /**
     * token验证结果：success、msg，成功时带聚合用户的userId和token
     */
    public static class TokenVerifyResponse {
        /**
         * Keeps the parsed reply, and each getter reads it with an opt default: a missing success
         * reads false and a missing string reads empty.
         */
        private final JSONObject mJson;

        public TokenVerifyResponse(JSONObject json) {
            mJson = json;
        }

        public boolean isSuccess() {
            return mJson.optBoolean("success");
        }

        public String getRespMsg() {
            return mJson.optString("msg");
        }

        public String getUserId() {
            return mJson.optString("userId");
        }

        public String getToken() {
            return mJson.optString("token");
        }
    }

    public static class MainProcessUtil {
        /**
         * 当前进程名是否等于包名
         */
        public static boolean isMainProcess(Context context) {
            // Finds this pid among the running processes and compares its name with the package
            // name. A secondary process such as pkg:remote, a null list, or a list without this
            // pid all give false.
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            if (processes != null) {
                for (ActivityManager.RunningAppProcessInfo info : processes) {
                    if (info.pid == Process.myPid()) {
                        return context.getPackageName().equals(info.processName);
                    }
                }
            }
            return false;
        }
    }
}
