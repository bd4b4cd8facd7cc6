/*
 * Robolectric tests that build MainActivity against a local StandInServer and check what reaches
 * Unity, the server and the log. Each test calls start(), drives the SDK adapter, then runs
 * settle() so background HTTP tasks finish and their main-thread callbacks run before anything is
 * asserted. Results are read from UnityPlayer.messages for Unity calls, from server.bodies(path)
 * for requests in arrival order, and from ShadowLog for logged lines. setUp clears the Unity
 * messages and grants READ_PHONE_STATE, so a test that needs the permission refused must deny it
 * before start().
 */
package com.tj.union;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.lanvelor.fnsdk.core.SsjjFNAdapter;
import com.lanvelor.fnsdk.core.SsjjFNException;
import com.lanvelor.fnsdk.core.SsjjFNLogManager;
import com.lanvelor.fnsdk.core.SsjjFNParams;
import com.lanvelor.fnsdk.core.SsjjFNSDK;
import com.lanvelor.fnsdk.core.entity.SsjjFNProduct;
import com.lanvelor.fnsdk.core.entity.SsjjFNTag;
import com.lanvelor.fnsdk.core.listener.SsjjFNOrderListener;
import com.unity3d.player.UnityPlayer;
import com.valvobex.psdk.SSPUser;
import com.valvobex.psdk.widget.WebDialog;
import com.valvobex.utils.http.HttpListener;
import com.valvobex.utils.http.HttpTask;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * A new server is made in each setUp and stopped in tearDown. Its constructor binds the port
     * named in the app's properties, so the previous one must be stopped before the next can bind.
     */
    private StandInServer server;
    private MainActivity activity;
    /**
     * Filled by pay() through the pay failure callback. JUnit makes a new test instance per test,
     * so the list starts empty each time.
     */
    private final List<String> payFailures = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The message list is static and survives between tests, so it is cleared here. Without
        // this, unity() and count() would see calls from earlier tests.
        UnityPlayer.messages.clear();
        server = new StandInServer();
        // With the permission granted, start() reaches SDK init with no permission prompt; the
        // permission test denies it again.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void startInitsTheSdksAndTellsUnity() throws Exception {
        start();
        // Init success is sent with an empty message. unity() gives null only when no call was
        // made, so "" proves the call happened.
        assertEquals("", unity(UnityFunctionNames.FnSdkInitSuccess));
        assertTrue(server.bodies("/fn/log").get(0).startsWith("event=app_open&"));
        assertEquals(1, server.bodies("/rhs/sdk/init").size());
    }

    @Test
    public void initWaitsForPhonePermissionAndActivityEventsReachSsp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        start();
        // While the permission is refused, init is held back. Unity hears nothing, and a request
        // for exactly that one permission is made instead.
        assertNull(unity(UnityFunctionNames.FnSdkInitSuccess));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.READ_PHONE_STATE}, request.requestedPermissions);

        // Feeding the grant back through the activity is what resumes init, so Unity only hears of
        // success after this call and a settle.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        settle();
        assertNotNull(unity(UnityFunctionNames.FnSdkInitSuccess));

        // The resume from setup() and this configuration change are both expected to be logged
        // under the SSPSDK tag.
        activity.onConfigurationChanged(new Configuration());
        assertTrue(logged("SSPSDK", "onResume") && logged("SSPSDK", "onConfigurationChanged"));
    }

    @Test
    public void loginSendsTheServerTokenToUnity() throws Exception {
        start();
        adapter().login(activity);
        settle();
        // The LoginComplete message is JSON. Its token must equal the one SSPUser holds, and fnpid
        // and fngid match the gameId and platformId that end the FN log form in
        // fnCoreSendsFormsAndJsonToTheFnServer.
        JSONObject ext = new JSONObject(unity(UnityFunctionNames.LoginComplete));
        assertEquals(SSPUser.getInstance().getFToken(), ext.getString("token"));
        assertEquals("868", ext.getString("fnpid"));
        assertEquals("1592391739314890", ext.getString("fngid"));
        assertEquals(1, server.bodies("/rhs/user/login").size());
    }

    @Test
    public void logoutSwitchesAccountAndSwitchUserLogsOut() throws Exception {
        start();
        adapter().logout(activity);
        settle();
        // A logout is expected to report LoginOutSuccess and then complete a fresh login.
        assertNotNull(unity(UnityFunctionNames.LoginOutSuccess));
        assertNotNull(unity(UnityFunctionNames.LoginComplete));

        adapter().switchUser(activity);
        settle();
        // switchUser adds a second logout, yet the server still sees only one login request, and
        // each call submits the role with dataType 4.
        assertEquals(2, count(UnityFunctionNames.LoginOutSuccess));
        assertEquals(1, server.bodies("/rhs/user/login").size());
        assertEquals("[4, 4]", roleTypes().toString());
    }

    @Test
    public void roleReportsReachBothServers() throws Exception {
        start();
        adapter().logCreateRole("r1", "剑客", "s1", "一区");
        adapter().logRoleLevel("12", "s1");
        adapter().logEnterGame("r1", "剑客", "13", "s1", "一区");
        settle();
        // The role name and server id must survive every submission unchanged.
        for (String body : server.bodies("/jssb/role/submit")) {
            JSONObject role = new JSONObject(body);
            assertEquals("剑客", role.getString("roleName"));
            assertEquals("s1", role.getString("serverId"));
            // dataType 1 comes from logCreateRole and has no level to check. Type 3 comes from
            // logRoleLevel and must carry 12, and type 2 comes from logEnterGame and must carry
            // 13.
            if (role.getInt("dataType") > 1) {
                assertEquals(role.getInt("dataType") == 3 ? 12 : 13, role.getInt("roleLevel"));
            }
        }
        assertEquals("[1, 2, 3]", roleTypes().toString());
        String events = server.bodies("/fn/log").toString();
        // The FN log form percent-encodes the role name as UTF-8.
        assertTrue(events.contains("event=create_role&roleName=%E5%89%91%E5%AE%A2"));
        assertTrue(events.contains("event=role_level&roleLevel=12"));
    }

    @Test
    public void minorSeesAntiAddictionNoticeAfterLoginFinish() throws Exception {
        start();
        adapter().login(activity);
        settle();
        // The age can only be set after login, because the server hands out the uid there and
        // later looks the age up through the login token.
        server.setAge(SSPUser.getInstance().getUid(), 15);
        adapter().logLoginFinish("g1");
        settle();
        assertTrue(server.bodies("/fn/log").toString().contains("event=login_finish&uid=g1"));
        // An age of 15 is expected to raise the alert with this title once logLoginFinish triggers
        // the age query.
        assertEquals("防沉迷提示", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void payOpensTheWebPayPageForTheSspOrder() throws Exception {
        start();
        WebDialog dialog = pay("6");
        JSONObject fnOrder = new JSONObject(server.bodies("/fn/order").get(0));
        assertEquals("p6", fnOrder.getString("productId"));
        // The FN order's ext wraps a callback string that contains the product's callbackInfo,
        // serverId and uid (cb, s1, g1).
        assertEquals("{\"callback\":\"c__cbs__s1u__g1\"}", fnOrder.getString("ext"));

        JSONObject order = new JSONObject(server.bodies("/rhs/pay/order").get(0));
        String orderId = order.getString("orderId");
        // The fusion order's extra is its own orderId followed by the same callback string.
        assertEquals(orderId + "c__cbs__s1u__g1", order.getString("extra"));
        // The price string "6" is sent as 600, which is 100 times the product's price.
        assertEquals(600, order.getInt("price"));
        assertEquals("60元宝", order.getString("productName"));
        // The dialog loads the payUrl the server built from this orderId.
        assertTrue(shadowOf(webView(dialog)).getLastLoadedUrl().endsWith("/pay/page?orderId=" + orderId));
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView(dialog).getSettings().getMixedContentMode());
    }

    @Test
    public void payAppLinkThenClosingPollsTheOrder() throws Exception {
        start();
        WebDialog dialog = pay("6");
        String orderId = lastOrderId();
        WebView web = webView(dialog);
        // A weixin: link is intercepted (the client returns true) and opened as an activity
        // intent, and the title switches to the in-progress text.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "weixin://wxpay/bizpayurl?pr=1"));
        assertEquals("weixin://wxpay/bizpayurl?pr=1", shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals("支付进行中...", ((TextView) dialog.findViewById(R.id.ssp_web_dia_title)).getText().toString());
        // Closing after an app link queries the order. The unpaid order gets the server's code-1
        // message, which is logged as a pay failure.
        close(dialog);
        assertTrue(logged("WebDialog", orderId + " pay fail: not paid or unknown"));

        dialog = pay("6");
        // The second order is marked paid before its dialog closes, so its query succeeds. That
        // gives two queries in all, one per close.
        server.markPaid(lastOrderId());
        web = webView(dialog);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "alipays://platformapi/startapp");
        close(dialog);
        assertTrue(logged("WebDialog", lastOrderId() + " pay success"));
        assertEquals(2, server.bodies("/zys/pay/query").size());
    }

    @Test
    public void exitDialogConfirmReportsTheRoleThenExits() throws Exception {
        start();
        assertTrue(adapter().isSurportFunc(SsjjFNTag.FUNC_showPlatformExitDialog));
        boolean[] exited = new boolean[2];
        // Array slots let the lambdas record that each exit callback ran.
        adapter().showPlatformExitDialog(() -> exited[0] = true);
        // Confirming the exit dialog runs the callback and submits the role once with dataType 4.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(exited[0]);
        assertEquals("[4]", roleTypes().toString());

        // exit() is expected to call its callback at once, since no settle runs before the check.
        adapter().exit(() -> exited[1] = true);
        assertTrue(exited[1]);
    }

    @Test
    public void httpTaskRoutesByWhatAndReadsEncryptedAnswers() throws Exception {
        start();
        // The what argument picks the path prefix. The server.bodies checks below show that 1
        // lands on /zys and 2 lands on /jssb.
        Answer query = post("/pay/query", 1);
        Answer role = post("/role/submit", 2);
        settle();
        // Nothing is paid, so the query gets the server's code 1 and message, while the role
        // submit reaches onResponse.
        assertEquals("1 not paid or unknown", query.result);
        assertEquals("0", role.result);
        assertEquals(1, server.bodies("/zys/pay/query").size());
        // HttpTask adds a deviceId to the body even though post() only sends orderId.
        assertTrue(new JSONObject(server.bodies("/jssb/role/submit").get(0)).has("deviceId"));
    }

    @Test
    public void fnCoreSendsFormsAndJsonToTheFnServer() throws Exception {
        start();
        // The role name contains a space and an ampersand, to test the form encoding.
        adapter().logSelectServer("5", "剑 客&", "s1");
        Bundle[] values = new Bundle[1];
        SsjjFNProduct product = product("6");
        SsjjFNLogManager.getInstance().getOrderId(product, "{}", new SsjjFNOrderListener() {

            @Override
            public void onCompleted(Bundle bundle) {
                values[0] = bundle;
            }

            @Override
            public void onException(SsjjFNException ex) {
            }
        });
        settle();
        // Index 1 is used because index 0 is the app_open event sent during start().
        String form = server.bodies("/fn/log").get(1);
        assertTrue(form.startsWith("event=select_server&roleLevel=5&uid="));
        // Form encoding turns the space into + and the ampersand into %26. gameId and platformId
        // come after the caller's fields.
        assertTrue(form.endsWith("&roleName=%E5%89%91+%E5%AE%A2%26&serverId=s1&gameId=1592391739314890&platformId=868"));
        JSONObject order = new JSONObject(server.bodies("/fn/order").get(0));
        // The order takes its roleName from the product, not from logSelectServer.
        assertEquals("剑客", order.getString("roleName"));
        // The orderId is the server's numeric counter, so it must be all digits.
        assertTrue(values[0].getString("orderId").matches("\\d+"));
    }

    @Test
    public void serverDownFailsInitAndRequests() throws Exception {
        // The server is stopped before start(), so every request fails, init included.
        server.stop();
        start();
        assertEquals("初始化失败", unity(UnityFunctionNames.FnSdkInitFailed));
        Answer answer = post("/pay/query", 0);
        settle();
        // A connection failure reaches the listener as code -1 with this message.
        assertEquals("-1 网络连接失败，请稍后重试", answer.result);
        // No web dialog opens, and the failure callback gets the order-id error.
        assertNull(pay("6"));
        assertEquals("[订单号申请失败：网络错误]", payFailures.toString());
    }

    @Test
    public void badPriceLevelAndActionAreRefused() throws Exception {
        start();
        // A price that is not a plain number is refused before any order request is sent.
        assertNull(pay("6元"));
        assertEquals("[金额格式不正确，price=6元]", payFailures.toString());
        assertTrue(server.bodies("/rhs/pay/order").isEmpty());

        adapter().logRoleLevel("abc", "s1");
        settle();
        // A level that cannot be parsed is submitted as -1.
        assertEquals(-1, new JSONObject(server.bodies("/jssb/role/submit").get(0)).getInt("roleLevel"));

        // An unknown action makes invoke return false.
        assertFalse(SsjjFNSDK.getInstance().invoke(activity, "noSuchAction", new SsjjFNParams(), null));
    }

    @Test
    public void failedAgeQueryAndCancelledPayShowNothing() throws Exception {
        start();
        adapter().login(activity);
        settle();
        adapter().logLoginFinish("g1");
        settle();
        // No age was set, so the single age query fails and no alert appears.
        assertEquals(1, server.bodies("/rhs/user/age").size());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        WebDialog dialog = pay("6");
        // Closing without an app link sends no payment query.
        close(dialog);
        assertFalse(dialog.isShowing());
        assertTrue(server.bodies("/zys/pay/query").isEmpty());
    }

    private void start() throws Exception {
        // setup() takes the activity through create, start and resume. settle() then lets the init
        // requests complete.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
    }

    private static SsjjFNAdapter adapter() {
        return SsjjFNSDK.getInstance().getAdapter();
    }

    /** Runs the main looper until no HTTP task is left and nothing more is posted. */
    private static void settle() throws InterruptedException {
        // Pool tasks can post back to the main looper, and main-looper work can start new tasks,
        // so both must be empty together. The 20 ms sleep gives worker threads time to progress.
        // After 1000 rounds, about 20 s, it returns without failing and leaves the assertions to
        // catch anything unfinished.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            if (pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle()) {
                return;
            }
        }
    }

    /**
     * Returns the message of the last call to method, or null if it was never called. For example,
     * calls with "a" then "b" give "b".
     */
    private static String unity(String method) {
        String message = null;
        for (String[] sent : UnityPlayer.messages) {
            message = sent[1].equals(method) ? sent[2] : message;
        }
        return message;
    }

    private static int count(String method) {
        int count = 0;
        for (String[] sent : UnityPlayer.messages) {
            count += sent[1].equals(method) ? 1 : 0;
        }
        return count;
    }

    /**
     * The message must match exactly; a substring is not enough.
     */
    private static boolean logged(String tag, String msg) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.equals(msg)) {
                return true;
            }
        }
        return false;
    }

    private List<Integer> roleTypes() throws Exception {
        List<Integer> types = new ArrayList<>();
        for (String body : server.bodies("/jssb/role/submit")) {
            types.add(new JSONObject(body).getInt("dataType"));
        }
        // Sorting keeps the assertions independent of the order in which submissions arrive.
        types.sort(null);
        return types;
    }

    /**
     * Only the price varies, so the other fields are fixed values that the pay tests assert on.
     */
    private static SsjjFNProduct product(String price) {
        SsjjFNProduct product = new SsjjFNProduct();
        product.productId = "p6";
        product.productName = "60元宝";
        product.productDesc = "六十元宝";
        product.price = price;
        product.rate = "10";
        product.callbackInfo = "cb";
        product.serverId = "s1";
        product.uid = "g1";
        product.roleId = "r1";
        product.roleName = "剑客";
        product.level = "10";
        return product;
    }

    private WebDialog pay(String price) throws Exception {
        adapter().pay(activity, product(price), payFailures::add);
        settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null unless the newest dialog is a showing WebDialog; tests read null as a
        // refused payment.
        return dialog instanceof WebDialog && dialog.isShowing() ? (WebDialog) dialog : null;
    }

    private String lastOrderId() throws Exception {
        List<String> orders = server.bodies("/rhs/pay/order");
        // Uses the newest fusion order, the one the latest pay() created.
        return new JSONObject(orders.get(orders.size() - 1)).getString("orderId");
    }

    private static WebView webView(WebDialog dialog) {
        // The WebView is expected to be the container's first child.
        return (WebView) ((ViewGroup) dialog.findViewById(R.id.ssp_web_dia_container)).getChildAt(0);
    }

    private static void close(WebDialog dialog) throws Exception {
        dialog.findViewById(R.id.ssp_web_dia_close).performClick();
        settle();
    }

    private Answer post(String path, int what) {
        Answer answer = new Answer();
        Map<String, Object> params = new HashMap<>();
        params.put("orderId", "1");
        // The final argument is passed as null.
        new HttpTask(activity).doPost(path, params, answer, what, null);
        return answer;
    }

    /** What an HttpTask's listener heard: "0" for an answer, else the code and message. */
    private static class Answer extends HttpListener {
        String result;

        @Override
        public void onResponse(JSONObject json) {
            result = "0";
        }

        @Override
        public void onFailed(int code, String msg) {
            result = code + " " + msg;
        }
    }
}
