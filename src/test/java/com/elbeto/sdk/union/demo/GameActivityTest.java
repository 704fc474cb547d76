/*
 * Robolectric tests that drive GameActivity through JzUnionSDK. The channel SDK is steered through
 * TsGameSDKApi, and token verification is answered by a local HTTP server started once per class.
 * Listener callbacks become strings on a blocking queue, so a test can wait for results that
 * arrive on the verify thread. Helpers open activities, click the latest dialog, grant or answer
 * permissions and register a launcher entry. Each test then checks login, pay, role reports, exit,
 * logout, the float window and account switching against the strings heard, the channel's recorded
 * parameters, toasts and the recorded process kill.
 */
package com.elbeto.sdk.union.demo;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;

import com.elbeto.sdk.union.api.JzUnionSDK;
import com.elbeto.sdk.union.api.OnExitListener;
import com.elbeto.sdk.union.api.OnLoginListener;
import com.elbeto.sdk.union.api.OnPayListener;
import com.elbeto.sdk.union.api.OnSdkLogoutListener;
import com.elbeto.sdk.union.api.PayInfo;
import com.elbeto.sdk.union.api.RoleInfo;
import com.elbeto.sdk.union.bridge.UserInfo;
import com.elbeto.sdk.union.server.TokenVerifyServer;
import com.sun.net.httpserver.HttpServer;
import com.zqhy.sdk.model.GameDataParams;
import com.zqhy.sdk.model.PayParams;
import com.zqhy.sdk.model.SDKModel;
import com.zqhy.sdk.platform.TsGameSDKApi;
import com.zqhy.sdk.ui.FloatWindowManager;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The example game played through JzUnionSDK, the channel's stand-in and the verify server's replacement
 * answering. README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
    /**
     * answerPermissions supplies its results in this order.
     */
    private static final String[] PERMISSIONS = {READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, READ_PHONE_STATE};
    private static HttpServer sServer;

    private final Application mApp = RuntimeEnvironment.getApplication();
    /** what the game's listeners heard */
    private final BlockingQueue<String> mResults = new LinkedBlockingQueue<>();
    private TsGameSDKApi mChannel;
    private ActivityController<GameActivity> mController;

    /**
     * Records a confirmed exit as "exit".
     */
    private final OnExitListener mExitListener = new OnExitListener() {
        @Override
        public void onSdkExit() {
            mResults.add("exit");
        }
    };

    @BeforeClass
    public static void startServer() throws Exception {
        sServer = TokenVerifyServer.start(18380); // the port in src/main/assets/usdk_config.json
    }

    @AfterClass
    public static void stopServer() {
        sServer.stop(0);
    }

    @Before
    public void setUp() {
        // Resetting before each test keeps channel state from leaking between tests.
        TsGameSDKApi.reset();
        mChannel = TsGameSDKApi.getInstance();
        // The listeners are set again for every test, so each test's queue hears only its own
        // results.
        JzUnionSDK.setOnLoginListener(new OnLoginListener() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                mResults.add("login " + userInfo.getUserId() + " " + userInfo.getToken());
            }

            @Override
            public void onFailed(String message) {
                mResults.add("login failed " + message);
            }
        });
        JzUnionSDK.setOnPayListener(new OnPayListener() {
            @Override
            public void onSuccess() {
                mResults.add("paid");
            }

            @Override
            public void onFailed(String message) {
                mResults.add("pay failed " + message);
            }

            @Override
            public void onCancel() {
                mResults.add("pay cancelled");
            }
        });
    }

    private GameActivity open() {
        // setup() drives the activity through create, start, resume and visible, which also brings
        // up the privacy dialog that the tests click.
        mController = Robolectric.buildActivity(GameActivity.class).setup();
        return mController.get();
    }

    private static AlertDialog click(int button) {
        // Acts only on the latest dialog; idling the main looper afterwards runs any work the
        // click posted.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    /** The game in front, permissions granted, privacy terms agreed. */
    private GameActivity agreed() {
        // Granting first means open() makes no runtime permission request.
        shadowOf(mApp).grantPermissions(PERMISSIONS);
        GameActivity activity = open();
        click(AlertDialog.BUTTON_POSITIVE);
        return activity;
    }

    private String login(GameActivity activity) throws InterruptedException {
        JzUnionSDK.login(activity);
        return next(10000);
    }

    /** The next result; the channel login runs 500 ms after init, then the verify thread answers. */
    private String next(long waitMillis) throws InterruptedException {
        // Idling the looper for that delay lets the posted channel login run. The poll then waits
        // up to waitMillis and returns null if nothing came.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return mResults.poll(waitMillis, TimeUnit.MILLISECONDS);
    }

    private GameActivity loggedIn() throws InterruptedException {
        GameActivity activity = agreed();
        mChannel.setAccount("player1", "channel-token");
        // The aggregate userId is the channel username prefixed with batu_. The token part varies,
        // so only the prefix is checked.
        assertTrue(login(activity).startsWith("login batu_player1 "));
        return activity;
    }

    /** The user's answer to the last permission request, as Android hands it to the activity. */
    private static void answerPermissions(GameActivity activity, int... results) {
        // Sends the answer through the activity's internal result dispatch with the
        // requestPermissions marker, the path the framework uses to reach
        // onRequestPermissionsResult, so the whole forwarding chain runs.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        Intent data = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode, Activity.RESULT_OK, data);
    }

    private void addLaunchIntent() throws Exception {
        // Registers GameActivity as the MAIN/LAUNCHER activity so the package has a launch intent.
        // Tests without this entry check that logout then does nothing.
        ComponentName launcher = new ComponentName(mApp, GameActivity.class);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(mApp.getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(mApp.getPackageManager()).addIntentFilterForActivity(launcher, filter);
    }

    private static boolean killed() {
        // ShadowProcess records killProcess instead of ending the test JVM.
        return ShadowProcess.wasKilled(Process.myPid());
    }

    /**
     * A role on server 7 named hero at level 30; roleId and serverName stay null.
     */
    private static RoleInfo role(int type) {
        RoleInfo role = new RoleInfo();
        role.setType(type);
        role.setServerId("7");
        role.setRoleName("hero");
        role.setRoleLevel("30");
        return role;
    }

    private static PayInfo payInfo(String serverPayData) {
        PayInfo payInfo = new PayInfo();
        payInfo.setServerPayData(serverPayData);
        return payInfo;
    }

    @Test
    public void initReadsChannelParamsInMainProcessOnly() throws Exception {
        // The first open, in the default process setup, shows the privacy dialog.
        open();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // Naming this pid's process pkg:remote makes a process-name check against the package fail
        // for the plugin rebuilt next.
        ActivityManager.RunningAppProcessInfo remote = new ActivityManager.RunningAppProcessInfo();
        remote.pid = Process.myPid();
        remote.processName = mApp.getPackageName() + ":remote";
        shadowOf(mApp.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(remote));
        JzUnionSDK.onApplicationCreate(mApp);
        shadowOf(mApp).grantPermissions(PERMISSIONS);
        GameActivity activity = open();
        shadowOf(Looper.getMainLooper()).idle();
        // no appId: the privacy dialog fails and login stays parked
        assertEquals("隐私协议初始化失败！", ShadowToast.getTextOfLatestToast());
        JzUnionSDK.login(activity);
        // A login in that state must not initialize the channel.
        assertFalse(mChannel.checkInit());
    }

    @Test
    public void consentReplaysParkedLoginOnceAndDeclineKills() throws Exception {
        shadowOf(mApp).grantPermissions(PERMISSIONS);
        mChannel.setAccount("player1", "channel-token");
        GameActivity first = open();
        // Before consent the login is held back, so nothing arrives within 300 ms.
        JzUnionSDK.login(first);
        assertNull(next(300));
        click(AlertDialog.BUTTON_POSITIVE);
        // Consent replays the held login once; the empty poll that follows shows it is not
        // replayed again.
        assertTrue(next(10000).startsWith("login batu_player1 "));
        assertNull(next(300));

        // A new activity shows the dialog again; declining it finishes both tracked activities and
        // kills the process.
        GameActivity second = open();
        click(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(first.isFinishing() && second.isFinishing() && killed());
    }

    @Test
    public void loginVerifiesChannelTokenOrFails() throws Exception {
        GameActivity activity = agreed();
        mChannel.setInitError("no network");
        // The channel's init error text is passed inside the message given to onFailed.
        assertEquals("login failed 渠道SDK初始化失败（no network）。", login(activity));
        // init runs again on the next login; with no channel account the login is cancelled
        mChannel.setInitError(null);
        assertEquals("login failed [渠道]登录取消。", login(activity));
        mChannel.setAccount("player1", "");
        assertEquals("login failed username or token missing", login(activity));

        mChannel.setAccount("player1", "channel-token");
        // The expected token is the name-based (MD5, version 3) UUID of "username:token".
        String session = UUID.nameUUIDFromBytes("player1:channel-token".getBytes("UTF-8")).toString();
        assertEquals("login batu_player1 " + session, login(activity));
    }

    @Test
    public void loginAsksPermissionsAndOnlyShowsMessageWhenDenied() throws Exception {
        GameActivity activity = open();
        click(AlertDialog.BUTTON_POSITIVE);
        mChannel.setAccount("player1", "channel-token");
        JzUnionSDK.login(activity);
        // With the middle permission denied, the login gets no result at all, only a toast.
        answerPermissions(activity, PERMISSION_GRANTED, PERMISSION_DENIED, PERMISSION_GRANTED);
        assertNull(next(300));
        assertEquals("拒绝权限无法初始化渠道SDK", ShadowToast.getTextOfLatestToast());

        // The second login asks again, because the denial left a permission missing.
        JzUnionSDK.login(activity);
        answerPermissions(activity, PERMISSION_GRANTED, PERMISSION_GRANTED, PERMISSION_GRANTED);
        assertTrue(next(10000).startsWith("login batu_player1 "));
    }

    @Test
    public void logoutRestartsThroughLaunchIntent() throws Exception {
        GameActivity activity = agreed();
        // Without a launcher entry, logout neither restarts nor kills.
        JzUnionSDK.logout(activity);
        assertFalse(killed());

        addLaunchIntent();
        JzUnionSDK.logout(activity);
        Intent restart = shadowOf(activity).getNextStartedActivity();
        // With a launcher entry, the restart intent clears the task and the process is killed.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0 && killed());
    }

    @Test
    public void payInfoJsonCarriesChannelAccount() throws Exception {
        // A null PayInfo gives null; before login both account fields are present but empty.
        assertNull(JzUnionSDK.createPayInfoJson(null));
        assertEquals("{\"token\":\"\",\"username\":\"\"}", JzUnionSDK.createPayInfoJson(new PayInfo()));
        loggedIn();
        assertEquals("{\"token\":\"channel-token\",\"username\":\"player1\"}", JzUnionSDK.createPayInfoJson(new PayInfo()));
    }

    @Test
    public void payHandsServerDataToChannel() throws Exception {
        GameActivity activity = loggedIn();
        mChannel.setPaid(true);
        JzUnionSDK.reportRoleInfo(role(2));
        // Money 6.5 becomes amount 6.5f, attach becomes the trade number and sign stays the sign.
        // Server 7 and hero come from the reported role, the product name is a default and the
        // token is the channel's.
        JzUnionSDK.pay(activity, payInfo("{\"money\":\"6.5\",\"attach\":\"order-1\",\"sign\":\"abc\"}"));
        // Polled without waiting, since pay outcomes are delivered during the pay call.
        assertEquals("paid", mResults.poll());
        PayParams params = mChannel.getLastPayParams();
        assertEquals(6.5f, params.amount, 0f);
        assertEquals("order-1 abc 7 hero 游戏充值 channel-token", params.out_trade_no + " " + params.sign + " "
                + params.serverid + " " + params.role_name + " " + params.product_name + " " + params.token);

        mChannel.setPaid(false);
        PayInfo payInfo = payInfo("{\"money\":\"1\"}");
        payInfo.setServerId("s1");
        payInfo.setRoleName("mage");
        // This PayInfo's role name replaces the reported one, and its non-numeric serverId s1
        // arrives as 0.
        JzUnionSDK.pay(activity, payInfo);
        assertEquals("pay failed [渠道]支付失败（unpaid）。", mResults.poll());
        params = mChannel.getLastPayParams();
        assertEquals("0 mage", params.serverid + " " + params.role_name);

        // Empty or unparsable server data fails before the channel is called, so the last recorded
        // params stay the same object.
        JzUnionSDK.pay(activity, payInfo(""));
        assertEquals("pay failed server pay data is null", mResults.poll());
        JzUnionSDK.pay(activity, payInfo("{\"money\":\"six\"}"));
        assertTrue(mResults.poll().startsWith("pay failed "));
        assertSame(params, mChannel.getLastPayParams());
    }

    @Test
    public void roleReportMapsTypesAndNeedsActivity() throws Exception {
        // No activity has been opened yet, so nothing is reported.
        JzUnionSDK.reportRoleInfo(role(2));
        assertNull(mChannel.getLastGameDataParams());

        loggedIn();
        // Creation (type 1) sends op 0 with level 0; the username comes from the channel account
        // and the server from the role.
        JzUnionSDK.reportRoleInfo(role(1));
        GameDataParams params = mChannel.getLastGameDataParams();
        assertEquals("player1 7 0 0", params.getUsername() + " " + params.getServerid() + " " + params.getOp() + " " + params.getGame_level());
        // Pairs of role type and expected channel op.
        int[][] typeToOp = {{2, 1}, {5, 3}, {4, 2}};
        for (int[] pair : typeToOp) {
            JzUnionSDK.reportRoleInfo(role(pair[0]));
            params = mChannel.getLastGameDataParams();
            assertEquals(pair[1] + " 30", params.getOp() + " " + params.getGame_level());
        }
    }

    @Test
    public void exitUsesSdkDialogBeforeChannelInitAndChannelDialogAfter() throws Exception {
        GameActivity activity = agreed();
        // Before channel init, exit falls back to the base dialog; confirming calls the listener,
        // finishes the activity and kills the process.
        JzUnionSDK.exit(activity, null, mExitListener);
        assertEquals("确定退出游戏吗？", shadowOf(click(AlertDialog.BUTTON_POSITIVE)).getMessage());
        assertEquals("exit", mResults.poll());
        assertTrue(activity.isFinishing() && killed());

        // Clears the kill record so later checks see only new kills.
        ShadowProcess.clearKilledProcesses();
        mChannel.setAccount("player1", "channel-token");
        login(activity);
        // After init the channel's own dialog is used, and the role (type 3) is reported first as
        // op 2; cancelling leaves the process alive.
        JzUnionSDK.exit(activity, role(3), mExitListener);
        assertEquals(2, mChannel.getLastGameDataParams().getOp());
        assertEquals("Exit the game?", shadowOf(click(AlertDialog.BUTTON_NEGATIVE)).getMessage());
        assertFalse(killed());
        JzUnionSDK.exit(activity, null, mExitListener);
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals("exit", mResults.poll());
        assertTrue(killed());
    }

    @Test
    public void floatWindowFollowsLifecycleAfterInit() throws Exception {
        FloatWindowManager floatWindow = FloatWindowManager.getInstance(mApp);
        agreed();
        // Agreement alone does not initialize the channel, so resuming creates no float window.
        mController.pause().resume();
        assertFalse(floatWindow.isCreated());

        loggedIn();
        // After login the float shows on resume, hides on stop while staying created, and is
        // removed on destroy.
        mController.pause().resume();
        assertTrue(floatWindow.isShowing());
        mController.pause().stop();
        assertTrue(floatWindow.isCreated() && !floatWindow.isShowing());
        mController.destroy();
        assertFalse(floatWindow.isCreated());

        // the channel says no float
        floatWindow.createFloat();
        // With the channel initialized and the float turned off, opening an activity removes the
        // window created by hand.
        SDKModel.getInstance().setInit(true, false);
        open();
        assertFalse(floatWindow.isCreated());
    }

    @Test
    public void accountSwitchClearsAccountAndTellsGame() throws Exception {
        loggedIn();
        JzUnionSDK.setOnSdkLogoutListener(new OnSdkLogoutListener() {
            @Override
            public void onLogout(Bundle extras) {
                mResults.add("logout");
            }
        });
        // An account switch reaches the game's logout listener during the reLogin call and clears
        // the stored account.
        mChannel.reLogin();
        assertEquals("logout", mResults.poll());
        assertEquals("{\"token\":\"\",\"username\":\"\"}", JzUnionSDK.createPayInfoJson(new PayInfo()));

        // no logout listener: the game restarts, or with no activity a message shows
        JzUnionSDK.setOnSdkLogoutListener(null);
        addLaunchIntent();
        mChannel.reLogin();
        // With a live activity and a launcher entry, the switch restarts the game and kills the
        // process.
        assertTrue(shadowOf(mController.get()).getNextStartedActivity() != null && killed());

        // Once the last activity is destroyed there is none to restart, so the message is toasted
        // after the main looper runs.
        mController.pause().stop().destroy();
        mChannel.reLogin();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("渠道SDK事件回调->onReLogin->游戏未设置登出监听", ShadowToast.getTextOfLatestToast());
    }
}
