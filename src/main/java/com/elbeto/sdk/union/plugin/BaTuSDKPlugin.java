/*
 * Connects one channel game SDK to the aggregation plugin base. Application creation reads the
 * channel appId and appKey, and each Activity creation shows the channel privacy dialog; login
 * waits until that dialog is accepted. Login then requests runtime permissions, initializes the
 * channel SDK through the SDKInitState machine, starts the channel login, and verifies the
 * returned username and token on a worker thread before reporting success or failure. Role reports
 * fill a cache of server and role fields that pay falls back on, and the cached username and token
 * go out with pay and role requests. A relogin callback, registered once init succeeds, clears
 * that cache and then either tells the game to log out or restarts the app.
 */
package com.elbeto.sdk.union.plugin;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;

import com.elbeto.sdk.union.api.JzUnionSDK;
import com.elbeto.sdk.union.api.OnExitListener;
import com.elbeto.sdk.union.api.PayInfo;
import com.elbeto.sdk.union.api.RoleInfo;
import com.elbeto.sdk.union.bridge.AbsSDKPlugin;
import com.elbeto.sdk.union.bridge.UserInfo;
import com.elbeto.sdk.union.permission.OnPermissionListener;
import com.zqhy.sdk.callback.ExitCallBack;
import com.zqhy.sdk.callback.GameDataReFreshCallBack;
import com.zqhy.sdk.callback.GameRoleCallBack;
import com.zqhy.sdk.callback.InitCallBack;
import com.zqhy.sdk.callback.InstructionCallBack;
import com.zqhy.sdk.callback.LoginCallBack;
import com.zqhy.sdk.callback.PayCallBack;
import com.zqhy.sdk.callback.ReLoginCallBack;
import com.zqhy.sdk.model.GameDataParams;
import com.zqhy.sdk.model.PayParams;
import com.zqhy.sdk.model.SDKModel;
import com.zqhy.sdk.platform.TsGameSDKApi;
import com.zqhy.sdk.ui.FloatWindowManager;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 八兔sdk
 */
public class BaTuSDKPlugin extends AbsSDKPlugin {
    /**
     * Read in onApplicationCreate from the aggregation parameters. Both stay null when the
     * parameters are empty or unparsable, or when the process is not the main one. They are passed
     * unchanged to the privacy dialog and to channel init.
     */
    private String mAppId;
    private String mAppKey;

    /**
     * Last server and role values seen by onReportRoleInfo. Pay uses each one only when the
     * matching PayInfo field is empty and the cached value is not. resetCache clears them on
     * relogin.
     */
    private String mCacheServerId;
    private String mCacheServerName;
    private String mCacheRoleId;
    private String mCacheRoleName;

    /**
     * Set by the channel login callback before server verification. Pay, role reports and
     * createPayInfoJson send them, or an empty string when they are null or empty.
     */
    private String mCacheUsername;
    private String mCacheToken;

    /**
     * Holds the listener from the latest initChannelSDK call, and the init callbacks report to it.
     * A second login while init is still running replaces the earlier listener rather than queuing
     * it.
     */
    private OnEventChainListener mOnLoginEventChainListener;

    /**
     * 渠道SDK初始化状态
     */
    private SDKInitState mSDKInitState = SDKInitState.UN_INIT;//默认未初始化

    /**
     * 需要动态申请的权限
     */
    private final String[] mPermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE
    };

    public BaTuSDKPlugin(Context context) {
        super(context);
    }

    /**************************sdk初始化状态 start*******************************************************/

    public enum SDKInitState {
        /**
         * UN_INIT and INIT_FAIL both let initChannelSDK start a fresh init. INIT_ING makes it wait
         * for the pending callback, and INIT_SUCCESS answers the caller at once.
         */
        UN_INIT,
        INIT_ING,
        INIT_SUCCESS,
        INIT_FAIL
    }

    /**************************sdk初始化状态 end*********************************************************/

    /**************************生命周期方法 start********************************************************/

    @Override
    public void onApplicationCreate(Application application) {
        debug("onApplicationCreate");
        // The parameters are read only when MainProcessUtil reports the main process, so other
        // processes leave mAppId and mAppKey null.
        if (MainProcessUtil.isMainProcess(application)) {
            //从聚合SDK参数中取得渠道的appId、appKey
            String sdkParams = getSDKParams();
            if (!TextUtils.isEmpty(sdkParams)) {
                try {
                    JSONObject jsonObject = new JSONObject(sdkParams);
                    // optString returns an empty string for a missing key, so an absent appId
                    // becomes "" rather than null.
                    mAppId = jsonObject.optString("appId");
                    mAppKey = jsonObject.optString("appKey");
                } catch (JSONException e) {
                    // Malformed JSON is only logged. The credentials stay null, and the dialog and
                    // init still receive them.
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onUSDKInit() {
        debug("onUSDKInit");
    }

    @Override
    public void onCreate(final Activity activity) {
        // The privacy dialog is requested on every onCreate. isAgree and isLogin form a handshake
        // with login(): a login called before agreement only sets isLogin, and the success
        // callback replays it on the UI thread.
        debug("onCreate");
        //展示隐私协议，同意后才允许登录；若登录已被请求则在同意后继续登录
        TsGameSDKApi.getInstance().showInstructionDialog(activity, mAppId, mAppKey, new InstructionCallBack() {
            @Override
            public void onInstructionSuccess() {
                debug("TsGameSDKApi showInstructionDialog->onInstructionSuccess");
                // Setting isAgree before the replay lets the replayed login, and any later one, go
                // straight to permissions and init.
                isAgree = true;
                if (isLogin) {
                    // Cleared before replaying, so the flag marks only a login that is still
                    // waiting for agreement.
                    isLogin = false;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            login(activity);
                        }
                    });
                }
            }

            @Override
            public void onInstructionFailure(String error) {
                debug("TsGameSDKApi showInstructionDialog->onInstructionFailure message=" + error);
                // Failure leaves isAgree false, so later login calls only set isLogin and wait for
                // agreement from a later onCreate dialog.
                isAgree = false;
                showMsg("隐私协议初始化失败！");
            }

            @Override
            public void onInstructionCancel() {
                debug("TsGameSDKApi showInstructionDialog->onInstructionCancel");
                isAgree = false;
                // Declining the terms finishes every activity and kills the process, so the game
                // never runs without agreement.
                finishAllActivity();
                killProcess();
            }
        });
    }


    @Override
    public void onStart(Activity activity) {
        debug("onStart");
    }

    @Override
    public void onRestart(Activity activity) {
        debug("onRestart");
    }

    @Override
    public void onPause(Activity activity) {
        debug("onPause");
        // Pause and resume are forwarded to the channel SDK's statistics calls; onResume does the
        // same below, after handling the float window.
        TsGameSDKApi.getInstance().onStatPause(activity);
    }

    @Override
    public void onResume(Activity activity) {
        debug("onResume");
        // The float window is touched only after the channel SDK model reports init. The model's
        // show flag then decides whether the window is created and shown, or destroyed.
        if (SDKModel.getInstance().isInit()) {
            if (SDKModel.getInstance().isIsShowFloat()) {
                FloatWindowManager.getInstance(activity).createFloat();
                FloatWindowManager.getInstance(activity).showFloat();
            } else {
                FloatWindowManager.getInstance(activity).destroyFloat(activity);
            }
        }
        TsGameSDKApi.getInstance().onStatResume(activity);
    }

    @Override
    public void onStop(Activity activity) {
        debug("onStop");
        if (SDKModel.getInstance().isInit()) {
            // onStop only hides the window; onDestroy below destroys it, again only once the model
            // reports init.
            FloatWindowManager.getInstance(activity).hideFloat();
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        debug("onDestroy");
        if (SDKModel.getInstance().isInit()) {
            FloatWindowManager.getInstance(activity).destroyFloat(activity);
        }
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        debug("onNewIntent");
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        debug("onActivityResult");
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        debug("onRequestPermissionsResult");
    }

    @Override
    public void onBackPressed(Activity activity) {
        debug("onBackPressed");
    }

    /**************************生命周期方法 end**********************************************************/
    private boolean isLogin = false;
    /**
     * Set by the privacy dialog callbacks in onCreate. isLogin, declared above, marks a login
     * requested before agreement.
     */
    private boolean isAgree = false;

    /**************************渠道接口方法 start********************************************************/

    @Override
    public void login(final Activity activity) {
        debug("login");
        // Set before the agreement check so that, without agreement, the dialog's success callback
        // knows to replay this call.
        isLogin = true;
        if (isAgree) {
            isLogin = false;
            // The steps run in a fixed order: runtime permissions, then channel init, then the
            // channel login. A failed init is reported to the game as a login failure.
            checkAndRequestPermissions(activity, mPermissions, false, new OnPermissionListener() {
                @Override
                public void onPermissionGranted() {
                    debug("onPermissionGranted");
                    initChannelSDK(activity, new OnEventChainListener() {
                        @Override
                        public void onExecute(boolean isSuccess, String message) {
                            if (isSuccess) {
                                // The channel login is posted 500 ms after init reports success.
                                // Its result arrives through mLoginCallBack.
                                runOnUiThreadDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        TsGameSDKApi.getInstance().login(activity, mLoginCallBack);
                                    }
                                }, 500);
                            } else {
                                notifyLoginFailed(message);
                            }
                        }
                    });
                }

                @Override
                public void onPermissionDenied() {
                    debug("onPermissionDenied");
                    // Denial only shows a message. No login failure is notified, so the game's
                    // login request gets no result from this path.
                    showMsg("拒绝权限无法初始化渠道SDK");
                }
            });
        }
    }

    /**
     * 渠道没有提供主动退出登录的api，这里只能重启应用。
     */
    @Override
    public void logout(Activity activity) {
        debug("logout->渠道SDK未提供主动调用退出登录的api，即将重启");
        // restartApp relaunches the launcher activity and kills this process. If the package has
        // no launch intent, logout does nothing.
        restartApp(activity);
    }

    @Override
    public String createPayInfoJson(PayInfo payInfo) {
        // Only the cached token and username are written; PayInfo just has to be non-null. Before
        // any login the result is {"token":"","username":""}.
        if (payInfo == null) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("token", !TextUtils.isEmpty(mCacheToken) ? mCacheToken : "");
            jsonObject.put("username", !TextUtils.isEmpty(mCacheUsername) ? mCacheUsername : "");
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 用服务端下发的支付数据拉起渠道支付，区服、角色信息为空时使用缓存的角色信息
     */
    @Override
    public void pay(Activity activity, PayInfo payInfo) {
        debug("pay");

        // The amount, trade number and sign come from the server payload, not from PayInfo. For
        // example, "money":"6.00" becomes 6.0f; a missing "money" gives "", and parseFloat throws
        // into the outer catch.
        String serverPayData = payInfo.getServerPayData();
        if (TextUtils.isEmpty(serverPayData)) {
            notifyPayFailed("server pay data is null");
            return;
        }
        try {
            JSONObject job = new JSONObject(serverPayData);
            String cost = job.optString("money");
            float amount = Float.parseFloat(cost);
            String outTradeNo = job.optString("attach");
            String sign = job.optString("sign");
            // The product name falls back to a fixed default text when PayInfo has none.
            String product_name = !TextUtils.isEmpty(payInfo.getProductName()) ? payInfo.getProductName() : "游戏充值";

            String tmp_server_id;
            int server_id = 0;
            // The cached server id is used only when PayInfo's id is empty and the cache is not.
            // Otherwise PayInfo's value is used, or "" when it is null.
            if (TextUtils.isEmpty(payInfo.getServerId()) && !TextUtils.isEmpty(mCacheServerId)) {
                debug("CP支付传的区服id为空，用缓存的区服id代替");
                tmp_server_id = mCacheServerId;
            } else {
                tmp_server_id = payInfo.getServerId() != null ? payInfo.getServerId() : "";
            }
            // A non-numeric id is logged and leaves server_id at 0. For example, "12" gives 12 and
            // "s12" gives 0.
            try {
                server_id = Integer.parseInt(tmp_server_id);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            String tmp_server_name;
            if (TextUtils.isEmpty(payInfo.getServerName()) && !TextUtils.isEmpty(mCacheServerName)) {
                debug("CP支付传的区服名为空，用缓存的区服名代替");
                tmp_server_name = mCacheServerName;
            } else {
                tmp_server_name = payInfo.getServerName() != null ? payInfo.getServerName() : "";
            }

            String tmp_role_id;
            if (TextUtils.isEmpty(payInfo.getRoleId()) && !TextUtils.isEmpty(mCacheRoleId)) {
                debug("CP支付传的角色id为空，用缓存的角色id代替");
                tmp_role_id = mCacheRoleId;
            } else {
                tmp_role_id = payInfo.getRoleId() != null ? payInfo.getRoleId() : "";
            }

            String tmp_role_name;
            if (TextUtils.isEmpty(payInfo.getRoleName()) && !TextUtils.isEmpty(mCacheRoleName)) {
                debug("CP支付传的角色名为空，用缓存的角色名代替");
                tmp_role_name = mCacheRoleName;
            } else {
                tmp_role_name = payInfo.getRoleName() != null ? payInfo.getRoleName() : "";
            }

            PayParams payParams = new PayParams();
            //接入参数
            payParams.extendsinfo = outTradeNo;
            payParams.username = !TextUtils.isEmpty(mCacheUsername) ? mCacheUsername : "";
            payParams.token = !TextUtils.isEmpty(mCacheToken) ? mCacheToken : "";

            payParams.serverid = server_id;
            payParams.amount = amount;
            payParams.role_id = tmp_role_id;
            payParams.role_name = tmp_role_name;
            payParams.product_name = product_name;
            payParams.servername = tmp_server_name;

            payParams.out_trade_no = outTradeNo;
            payParams.sign = sign;

            // The channel reports the result through mPayCallBack, which maps it to the
            // aggregation pay notifications.
            TsGameSDKApi.getInstance().pay(activity, payParams, mPayCallBack);
        } catch (Exception e) {
            e.printStackTrace();
            debug("pay->catch->" + e.getMessage());
            notifyPayFailed(!TextUtils.isEmpty(e.getMessage()) ? e.getMessage() : "支付失败。");
        }
    }

    @Override
    public void onReportRoleInfo(RoleInfo roleInfo) {
        // All four cache fields are overwritten, even with null or empty values. An empty value
        // then stops pay from using that field as a fallback.
        if (roleInfo != null) {
            debug("BaTuSDKPlugin.onReportRoleInfo->" + roleInfo.getType());
            mCacheServerId = roleInfo.getServerId();
            mCacheServerName = roleInfo.getServerName();
            mCacheRoleId = roleInfo.getRoleId();
            mCacheRoleName = roleInfo.getRoleName();
            debug("缓存角色信息->cacheServerId=" + mCacheServerId + ",cacheServerName=" + mCacheServerName + ",cacheRoleId=" + mCacheRoleId + ",cacheRoleName=" + mCacheRoleName);
        }
        // Called even for a null roleInfo; reportRoleInfo returns early in that case.
        reportRoleInfo(roleInfo);
    }

    /**
     * 渠道SDK已初始化时使用渠道的退出框，否则交给框架处理
     */
    @Override
    public void exit(Activity activity, RoleInfo roleInfo, final OnExitListener listener) {
        debug("退出");
        // Role info is reported before the channel exit dialog opens. prt is 0 only when
        // getOrientation() is landscape, otherwise 1.
        if (TsGameSDKApi.getInstance().checkInit()) {
            reportRoleInfo(roleInfo);
            int prt = getOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ? 0 : 1;
            // Only onExit ends the game: the listener is told first, then every activity is
            // finished and the process is killed. Continue and cancel only log. The trailing null
            // is passed to the channel as it stands.
            TsGameSDKApi.getInstance().exit(activity, prt, new ExitCallBack() {
                @Override
                public void onExit() {
                    debug("渠道SDK事件回调->exit->onExit");
                    if (listener != null) {
                        listener.onSdkExit();
                    }
                    finishAllActivity();
                    killProcess();
                }

                @Override
                public void onContinueGame() {
                    debug("渠道SDK事件回调->exit->onContinueGame");
                }

                @Override
                public void onCancel() {
                    debug("渠道SDK事件回调->exit->onCancel");
                }
            }, null);
        } else {
            // If the channel SDK has not been initialized, for example when exit comes before any
            // login, the base class handles exit.
            super.exit(activity, roleInfo, listener);
        }
    }

    /**************************渠道接口方法 end***********************************************************/

    /**************************渠道sdk回调 start*********************************************************/

    private final InitCallBack mInitCallBack = new InitCallBack() {
        // The relogin callback is registered only once init succeeds. The state is set before the
        // listener runs, so a callback that calls initChannelSDK again sees INIT_SUCCESS.
        @Override
        public void onInitSuccess() {
            debug("渠道SDK初始化成功");
            TsGameSDKApi.getInstance().registerReLoginCallBack(mReLoginCallBack);
            mSDKInitState = SDKInitState.INIT_SUCCESS;
            if (mOnLoginEventChainListener != null)
                mOnLoginEventChainListener.onExecute(true, "渠道SDK初始化成功。");
        }

        @Override
        public void onInitFailure(String error) {
            debug("渠道SDK初始化失败->message:" + error);
            // INIT_FAIL lets the next login call start init again instead of waiting.
            mSDKInitState = SDKInitState.INIT_FAIL;
            if (mOnLoginEventChainListener != null)
                mOnLoginEventChainListener.onExecute(false, "渠道SDK初始化失败（" + error + "）。");
        }

        /**
         * 所需权限未允许导致的初始化失败
         */
        @Override
        public void onInitWarning(String error) {
            debug("渠道SDK初始化失败->所需权限未允许->" + error);
            // A warning about missing permissions is treated exactly like a failure, with its own
            // message.
            mSDKInitState = SDKInitState.INIT_FAIL;
            if (mOnLoginEventChainListener != null)
                mOnLoginEventChainListener.onExecute(false, "渠道SDK初始化失败->所需权限未允许（" + error + "）。");
        }
    };

    /**
     * The username and token are cached before the server check, so they stay set even when
     * verification later fails.
     */
    private final LoginCallBack mLoginCallBack = new LoginCallBack() {
        @Override
        public void onLoginSuccess(String username, String token, int authentication, String birthday, String pi) {
            debug("渠道SDK登录成功->username:" + username);
            mCacheUsername = username;
            mCacheToken = token;
            // tokenCheck verifies the pair on a worker thread and sends the final login success or
            // failure to the game.
            tokenCheck(username, token);
        }

        @Override
        public void onLoginFailure(String error) {
            debug("渠道SDK登录失败->message:" + error);
            notifyLoginFailed("[渠道]登录失败（" + error + "）。");
        }

        @Override
        public void onLoginCancel() {
            debug("渠道SDK登录取消");
            notifyLoginFailed("[渠道]登录取消。");
        }

    };

    /**
     * The creation report and the ongoing data reports both only log their result; a failed report
     * never reaches the game.
     */
    private final GameRoleCallBack mGameRoleCallBack = new GameRoleCallBack() {
        @Override
        public void reFreshOk() {
            debug("渠道SDK角色信息上报成功（创角）");
        }

        @Override
        public void reFreshFailure(String message) {
            debug("渠道SDK角色信息上报失败（创角）->message:" + message);
        }
    };

    private final GameDataReFreshCallBack mGameDataReFreshCallBack = new GameDataReFreshCallBack() {
        @Override
        public void reFreshOk() {
            debug("渠道SDK角色信息上报成功（非创角）");
        }

        @Override
        public void reFreshFailure(String message) {
            debug("渠道SDK角色信息上报失败（非创角）->message:" + message);
        }
    };

    private final PayCallBack mPayCallBack = new PayCallBack() {
        @Override
        public void onPaySuccess(String message) {
            debug("渠道SDK支付成功->message:" + message);
            notifyPaySuccess();
        }

        @Override
        public void onPayFailure(String message) {
            debug("渠道SDK支付失败->message:" + message);
            notifyPayFailed("[渠道]支付失败（" + message + "）。");
        }

        @Override
        public void onPayCancel() {
            debug("渠道SDK支付取消");
            notifyPayCancel();
        }
    };

    private final ReLoginCallBack mReLoginCallBack = new ReLoginCallBack() {
        /**
         * 切换账号回调：清除缓存后通知游戏登出，未设置登出监听时重启应用
         */
        @Override
        public void onReLogin() {
            // Clearing the cache first means a pay or role report after the switch never reuses
            // the previous account's token or role fields.
            resetCache();
            if (isLogin()) {
                setCurrentUser(null);
            }
            // The game's logout listener receives null. Without a listener the app restarts if a
            // current activity exists; otherwise only a message is shown.
            if (getOnSdkLogoutListener() != null) {
                debug("渠道SDK事件回调->onReLogin->通知游戏登出");
                getOnSdkLogoutListener().onLogout(null);
            } else {
                if (getCurrentActivity() != null) {
                    debug("渠道SDK事件回调->onReLogin，即将重启应用->getOnSdkLogoutListener() is null");
                    restartApp(getCurrentActivity());
                } else {
                    debug("渠道SDK事件回调->onReLogin->getOnSdkLogoutListener() is null");
                    showMsg("渠道SDK事件回调->onReLogin->游戏未设置登出监听");
                }
            }
        }
    };

    /**************************渠道sdk回调 end***********************************************************/

    /**************************private start********************************************************/

    private void tokenCheck(final String username, final String token) {
        // tokenVerify runs off the calling thread, and the login notifications are sent from this
        // worker thread. A null response or any exception gives a generic failure, while a
        // rejected response passes on its own message.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Hashtable<String, Object> param = new Hashtable<>();
                    param.put("username", username);
                    param.put("token", token);
                    final TokenVerifyResponse resp = tokenVerify(getCurrentActivity(), "", param);
                    if (resp != null) {
                        if (resp.isSuccess()) {
                            // The verified user becomes the current user before the game hears of
                            // the success.
                            UserInfo userInfo = createUsdkUserInfo(resp);
                            setCurrentUser(userInfo);
                            notifyLoginSuccess(userInfo);
                        } else {
                            notifyLoginFailed(resp.getRespMsg());
                        }
                    } else {
                        notifyLoginFailed("登录失败。");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    notifyLoginFailed("登录失败。");
                }
            }
        }).start();
    }

    /**
     * Verifies a uid and token the same way. On success it sets the current user and passes the
     * user id and token in a Bundle, under key_user_id and key_token, to the trumpet switch
     * listener. Any failure posts an aggregated logout on the UI thread.
     */
    private void tokenCheckAfterSwitch(final String uid, final String token) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Hashtable<String, Object> param = new Hashtable<>();
                    param.put("uid", uid);
                    param.put("token", token);
                    final TokenVerifyResponse resp = tokenVerify(getCurrentActivity(), uid, param);
                    if (resp != null) {
                        if (resp.isSuccess()) {
                            UserInfo userInfo = createUsdkUserInfo(resp);
                            setCurrentUser(userInfo);
                            debug("切换账号token验证成功->userId:" + userInfo.getUserId());
                            //token验证成功
                            Bundle bundle = new Bundle();
                            bundle.putString("key_user_id", userInfo.getUserId());
                            bundle.putString("key_token", userInfo.getToken());
                            debug("通知cp触发游戏内切换小号");
                            getOnTrumpetSwitchListener().onTrumpetSwitch(bundle);
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    debug("切换账号token验证失败->" + resp.getRespMsg() + "->调用聚合logout");
                                    JzUnionSDK.logout(getCurrentActivity());
                                }
                            });
                        }
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                debug("切换账号token验证失败->调用聚合logout");
                                JzUnionSDK.logout(getCurrentActivity());
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            debug("切换账号token验证失败->catch->" + e.getMessage() + "->调用聚合logout");
                            JzUnionSDK.logout(getCurrentActivity());
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * The method returns silently without a role or a current activity. Missing text fields are
     * sent as empty strings.
     */
    private void reportRoleInfo(RoleInfo roleInfo) {
        if (roleInfo == null) {
            return;
        }
        if (getCurrentActivity() == null) {
            return;
        }

        String tmp_server_id = !TextUtils.isEmpty(roleInfo.getServerId()) ? roleInfo.getServerId() : "";
        String tmp_server_name = !TextUtils.isEmpty(roleInfo.getServerName()) ? roleInfo.getServerName() : "";
        String tmp_role_id = !TextUtils.isEmpty(roleInfo.getRoleId()) ? roleInfo.getRoleId() : "";
        String tmp_role_name = !TextUtils.isEmpty(roleInfo.getRoleName()) ? roleInfo.getRoleName() : "";
        String tmp_role_level = !TextUtils.isEmpty(roleInfo.getRoleLevel()) ? roleInfo.getRoleLevel() : "";

        int server_id = 0;
        int game_level = 0;
        // A non-numeric server id or level is logged and sent as 0. For example, level "35" gives
        // 35 and "" gives 0.
        try {
            server_id = Integer.parseInt(tmp_server_id);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        try {
            game_level = Integer.parseInt(tmp_role_level);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        GameDataParams gameDataParams = new GameDataParams();
        gameDataParams.setUsername(!TextUtils.isEmpty(mCacheUsername) ? mCacheUsername : "");
        gameDataParams.setToken(!TextUtils.isEmpty(mCacheToken) ? mCacheToken : "");
        gameDataParams.setServerid(server_id);
        gameDataParams.setServername(tmp_server_name);
        gameDataParams.setRole_id(tmp_role_id);
        gameDataParams.setRole_name(tmp_role_name);

        int type = roleInfo.getType();
        //聚合类型1为创角，其余类型映射为渠道的op：2->1，5->3，其他->2
        if (type == 1) {
            // A creation report sends no level and no op.
            TsGameSDKApi.getInstance().gameRole(getCurrentActivity(), gameDataParams, mGameRoleCallBack);
        } else {
            int op = 2;
            // For example, type 3 or 4 sends op 2, type 5 sends op 3, and each also sends the
            // parsed level.
            gameDataParams.setGame_level(game_level);
            if (type == 2) {
                op = 1;
            } else if (type == 5) {
                op = 3;
            }
            gameDataParams.setOp(op);
            TsGameSDKApi.getInstance().reFreshGameData(getCurrentActivity(), gameDataParams, mGameDataReFreshCallBack);
        }
    }

    /**
     * The listener is stored before the state check, so a pending init reports to the newest
     * caller. INIT_SUCCESS answers at once, INIT_ING only logs and waits, and UN_INIT or INIT_FAIL
     * starts init.
     */
    private void initChannelSDK(Activity activity, OnEventChainListener onEventChainListener) {
        mOnLoginEventChainListener = onEventChainListener;
        if (mSDKInitState == SDKInitState.INIT_SUCCESS) {
            if (onEventChainListener != null)
                onEventChainListener.onExecute(true, "渠道SDK已初始化成功");
        } else if (mSDKInitState == SDKInitState.INIT_ING) {
            debug("渠道SDK正在初始化，请稍候");
        } else {
            initChannelSDK(activity);
        }
    }

    private void initChannelSDK(Activity activity) {
        // INIT_ING is set before calling the channel, so a repeated login during init waits
        // instead of starting a second init.
        mSDKInitState = SDKInitState.INIT_ING;
        TsGameSDKApi.getInstance().init(activity, mAppId, mAppKey, mInitCallBack);
    }

    /**
     * Only the account and role caches are cleared; the init state and the privacy flags are kept.
     */
    private void resetCache() {
        mCacheRoleId = null;
        mCacheRoleName = null;
        mCacheServerId = null;
        mCacheServerName = null;

        mCacheUsername = null;
        mCacheToken = null;
    }

    private void restartApp(Activity activity) {
        // The launcher activity starts in a cleared task, and then the current process is killed.
        // With no launch intent, nothing happens and the app keeps running.
        Intent i = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        if (i != null) {
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(i);
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    /**************************private end**********************************************************/
}
