/*
 * Keeps the channel state in one singleton that reset swaps for a new one, so the account, paid
 * flag, init error and re-login listener carry over until reset. A reference taken before reset
 * still points at the old object. Init fails on an empty appId or appKey before it checks the set
 * error, and on success it turns on both the init and float flags. Login passes 0 and empty
 * strings for the last three values. Pay and both role reports record their params even when they
 * fail. A report is checked against the username and token in its params, not against the set
 * account.
 */
package com.zqhy.sdk.platform;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;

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
import com.zqhy.sdk.ui.FloatWindowManager;

/**
 * Stand-in for the channel's SDK (com.zqhy.sdk), which no registry serves: only what BaTuSDKPlugin calls.
 * Sign-in and billing are not rebuilt: the channel account, a paid answer, an init error and an account
 * switch come only from a test's own calls (setAccount, setPaid, setInitError, reLogin); unpaid by default.
 */
public class TsGameSDKApi {
    private static TsGameSDKApi sInstance = new TsGameSDKApi();

    private String mInitError;
    private String mUsername;
    private String mToken;
    private boolean mPaid;
    private PayParams mLastPayParams;
    private GameDataParams mLastGameDataParams;
    private ReLoginCallBack mReLoginCallBack;

    public static TsGameSDKApi getInstance() {
        return sInstance;
    }

    /**
     * A fresh channel SDK, as in a new process: not initialised, no float, no account.
     */
    public static void reset() {
        sInstance = new TsGameSDKApi();
        SDKModel.getInstance().setInit(false, false);
        FloatWindowManager.getInstance(null).destroyFloat(null);
    }

    public void showInstructionDialog(Activity activity, String appId, String appKey, final InstructionCallBack callBack) {
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
            callBack.onInstructionFailure("appId or appKey is empty");
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage("Privacy terms")
                .setCancelable(false)
                .setPositiveButton("Agree", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callBack.onInstructionSuccess();
                    }
                })
                .setNegativeButton("Decline", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callBack.onInstructionCancel();
                    }
                })
                .show();
    }

    public void init(Activity activity, String appId, String appKey, InitCallBack callBack) {
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
            callBack.onInitFailure("appId or appKey is empty");
        } else if (mInitError != null) {
            callBack.onInitFailure(mInitError);
        } else {
            SDKModel.getInstance().setInit(true, true);
            callBack.onInitSuccess();
        }
    }

    public boolean checkInit() {
        return SDKModel.getInstance().isInit();
    }

    public void login(Activity activity, LoginCallBack callBack) {
        if (mUsername == null) {
            callBack.onLoginCancel();
        } else {
            callBack.onLoginSuccess(mUsername, mToken, 0, "", "");
        }
    }

    public void pay(Activity activity, PayParams payParams, PayCallBack callBack) {
        mLastPayParams = payParams;
        if (mPaid) {
            callBack.onPaySuccess("paid " + payParams.amount);
        } else {
            callBack.onPayFailure("unpaid");
        }
    }

    public void gameRole(Activity activity, GameDataParams params, GameRoleCallBack callBack) {
        if (keepGameData(params)) {
            callBack.reFreshOk();
        } else {
            callBack.reFreshFailure("not logged in");
        }
    }

    public void reFreshGameData(Activity activity, GameDataParams params, GameDataReFreshCallBack callBack) {
        if (keepGameData(params)) {
            callBack.reFreshOk();
        } else {
            callBack.reFreshFailure("not logged in");
        }
    }

    /**
     * Keeps the report for a test to check; a report needs the channel account.
     */
    private boolean keepGameData(GameDataParams params) {
        mLastGameDataParams = params;
        return !TextUtils.isEmpty(params.getUsername()) && !TextUtils.isEmpty(params.getToken());
    }

    public void exit(Activity activity, int prt, final ExitCallBack callBack, GameDataParams params) {
        new AlertDialog.Builder(activity)
                .setMessage("Exit the game?")
                .setPositiveButton("Exit", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callBack.onExit();
                    }
                })
                .setNegativeButton("Continue", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callBack.onContinueGame();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        callBack.onCancel();
                    }
                })
                .show();
    }

    public void registerReLoginCallBack(ReLoginCallBack callBack) {
        mReLoginCallBack = callBack;
    }

    public void onStatPause(Activity activity) {
    }

    public void onStatResume(Activity activity) {
    }

    /**************************a test's own calls*******************************************************/

    public void setAccount(String username, String token) {
        mUsername = username;
        mToken = token;
    }

    public void setPaid(boolean paid) {
        mPaid = paid;
    }

    public void setInitError(String error) {
        mInitError = error;
    }

    /**
     * The account switch the channel's own float window would start.
     */
    public void reLogin() {
        if (mReLoginCallBack != null) {
            mReLoginCallBack.onReLogin();
        }
    }

    public PayParams getLastPayParams() {
        return mLastPayParams;
    }

    public GameDataParams getLastGameDataParams() {
        return mLastGameDataParams;
    }
}
