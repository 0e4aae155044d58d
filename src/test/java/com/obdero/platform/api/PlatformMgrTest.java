/*
 * Tests PlatformMgr call routing, life-cycle forwarding, shared values, and the AppChina login,
 * account centre, pay and splash flows under Robolectric. Each test starts from a new PlatformMgr,
 * with static state in AppChina, the SDK classes and the engine call log reset, and an activity
 * passed to init. Engine calls are read from ShadowEngine.mCalls, toasts from ShadowToast, and
 * splash ends from the "PlatformAPPChina" log tag.
 */
package com.obdero.platform.api;

import android.app.Activity;
import android.os.Looper;

import com.appchina.usersdk.AccountManager;
import com.appchina.usersdk.YYHToolBar;
import com.iapppay.mpay.ifmgr.SDKApi;
import com.iapppay.mpay.tools.PayRequest;
import com.obdero.platform.AppChina;
import com.obdero.platform.Recorder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlatformMgrTest {
	private Activity mGame;
	/**
	 * Added only by tests that need a second module.
	 */
	private Recorder mRecorder = new Recorder();

	@Before
	public void setUp() throws Exception {
		// Clearing the singleton makes getInstance build a new manager, so each test begins
		// without modules added earlier.
		PlatformMgr.mInstance = null;
		// With native calls on, calls to the engine reach ShadowEngine.nativeCall and are logged.
		PlatformMgr.getInstance().setNativeEnabled(true);
		// These AppChina fields are static and outlive a new PlatformMgr, so they are set by
		// reflection to null, null and true.
		setAppChina("mUid", null);
		setAppChina("mBar", null);
		setAppChina("isFirst", true);
		ShadowEngine.mCalls.clear();
		YYHToolBar.mShown = null;
		AccountManager.mAccountCenter = null;
		SDKApi.mLastOrder = null;
		// Without this property the login page reports a login error, so each test is logged out
		// until it calls login.
		System.clearProperty("appchina.userId");
		// setup() takes the activity through create, start and resume.
		mGame = Robolectric.buildActivity(Activity.class).setup().get();
		PlatformMgr.getInstance().init(mGame);
		// Name "Recorder" with alias "Rec"; callRouting reaches it as "Rec".
		mRecorder.setModuleNameInfo("Recorder:Rec");
	}

	/**
	 * Passing null as the target works because the named fields are static.
	 */
	private static void setAppChina(String name, Object value) throws Exception {
		Field field = AppChina.class.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/**
	 * The login page reads appchina.userId, so "10086" here leads to the engine call
	 * LoginResult(Uid=10086).
	 */
	private static void login(String uid) {
		System.setProperty("appchina.userId", uid);
		PlatformMgr.call("Login", "");
	}

	/**
	 * Throws if no engine call has been logged yet.
	 */
	private static String lastEngineCall() {
		return ShadowEngine.mCalls.get(ShadowEngine.mCalls.size() - 1);
	}

	/**
	 * Idles first so due posted work runs, then counts every splash-end log line logged so far.
	 */
	private static int splashEnds() {
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowLog.getLogsForTag("PlatformAPPChina").stream()
				.filter(log -> log.msg.equals("AppChina---onAnimOver---")).toArray().length;
	}

	/** The next start-up of the game: a new platform, the same activity. */
	private int splashEndsAfterRestart() {
		// Unlike setUp, this keeps AppChina's static fields and the activity, so its state carries
		// into the next start-up. Three seconds covers the 2500 ms splash delay.
		PlatformMgr.mInstance = null;
		PlatformMgr.getInstance().init(mGame);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		return splashEnds();
	}

	@Test
	public void startUpInitialisesPayAndShowsSplashOnce() {
		// init alone has already passed the app id to SDKApi.init.
		assertEquals("YOUR_APP_ID", SDKApi.mAppId);
		// At 2499 ms the splash has not ended; one more millisecond reaches 2500 ms and it ends
		// once.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2499));
		assertEquals(0, splashEnds());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		assertEquals(1, splashEnds());

		// The count is cumulative, so 1 means no splash ended at the next start-up.
		assertEquals(1, splashEndsAfterRestart());
	}

	@Test
	public void lifeCycleReachesEveryModule() {
		PlatformMgr mgr = PlatformMgr.getInstance();
		mgr.addModule(mRecorder);
		mgr.onCreate(null);
		mgr.onNewIntent(null);
		mgr.onWindowFocusChanged(true);
		mgr.onStart();
		mgr.onRestart();
		mgr.onResume();
		mgr.onPause();
		mgr.onSaveInstanceState(null);
		mgr.onActivityResult(1, 2, null);
		mgr.onConfigurationChanged(null);
		mgr.onStop();
		mgr.onDestroy();
		// Each forwarded callback reaches the module once, in the order it was called.
		assertEquals(Arrays.asList("onCreate", "onNewIntent", "onWindowFocusChanged", "onStart", "onRestart",
				"onResume", "onPause", "onSaveInstanceState", "onActivityResult", "onConfigurationChanged",
				"onStop", "onDestroy"), mRecorder.mHeard);
	}

	@Test
	public void loginSendsResultAndShowsToolbar() {
		login("10086");
		assertEquals(Arrays.asList("LoginResult(Uid=10086)"), ShadowEngine.mCalls);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertFalse(mGame.isFinishing());
		assertNotNull(YYHToolBar.mShown);

		// already logged in
		YYHToolBar.mShown.hide();
		// After hiding the toolbar, a second Login while signed in sends the same LoginResult and
		// shows the toolbar again.
		PlatformMgr.call("User", "Login", "");
		assertEquals(2, ShadowEngine.mCalls.size());
		assertEquals("LoginResult(Uid=10086)", lastEngineCall());
		assertNotNull(YYHToolBar.mShown);
	}

	@Test
	public void loginPageClosedSendsNothing() {
		// No user id is set, so the page reports an error: only a toast, with no engine call and
		// no toolbar.
		PlatformMgr.call("Login", "");
		assertEquals("取消登录", ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowEngine.mCalls.isEmpty());
		assertNull(YYHToolBar.mShown);
		assertFalse(mGame.isFinishing());
	}

	@Test
	public void logoutFromToolbarAndAccountCentre() {
		login("10086");
		// Toolbar logout reaches the platform's listener through AccountManager.logout and sends
		// LogoutResult(); the user centre then asks for login.
		YYHToolBar.mShown.tapLogout();
		assertEquals("LogoutResult()", lastEngineCall());
		PlatformMgr.call("UCenter", "");
		assertEquals("请先登录帐号", ShadowToast.getTextOfLatestToast());

		login("10086");
		PlatformMgr.call("UCenter", "");
		assertNotNull(AccountManager.mAccountCenter);
		// Logout from the account centre also clears the current user.
		AccountManager.tapAccountCenterLogout();
		assertEquals("LogoutResult()", lastEngineCall());
		assertNull(AccountManager.getCurrentUser());

		// The Logout call returns success, and doNativeLogout then adds exactly one engine call.
		int calls = ShadowEngine.mCalls.size();
		assertEquals(PlatformMgr.CALL_RESULT_SUCCESS, PlatformMgr.call("Logout", ""));
		AppChina.doNativeLogout();
		assertEquals(calls + 1, ShadowEngine.mCalls.size());
	}

	@Test
	public void switchAccountLogsInTheNewAccount() {
		login("10086");
		YYHToolBar oldBar = YYHToolBar.mShown;
		// The next login page signs in as 20000; switching must send its LoginResult and show a
		// new toolbar.
		System.setProperty("appchina.userId", "20000");
		PlatformMgr.call("SwitchAccount", "");
		assertEquals("LoginResult(Uid=20000)", lastEngineCall());
		assertNotSame(oldBar, YYHToolBar.mShown);
		assertNotNull(YYHToolBar.mShown);
	}

	@Test
	public void payHandsSignedOrderToIAppPay() throws Exception {
		login("10086");
		// The test expects exorderno to be under 50 characters after URL decoding, while the whole
		// description arrives in cpprivateinfo.
		String description = "a description long enough to make the order number too long";
		PlatformMgr.call("Pay", "TotalMoney=6&GoodsName=Gems&PayDescription=" + description);
		// The order ends in "&sign=" followed by the MD5 of its parameters plus the app key.
		assertTrue(PayRequest.isLegalSign(SDKApi.mLastOrder, "YOUR_APP_KEY"));
		Map<String, String> order = Util.getInfoMap(SDKApi.mLastOrder);
		assertEquals("1", order.get("quantity"));
		assertEquals("YOUR_APP_ID", order.get("appid"));
		assertEquals("2", order.get("waresid"));
		// TotalMoney 6 gives price 600 and wares id 2. With no answer set, SDKApi answers unpaid
		// (1002), so the payment fails.
		assertEquals("600", order.get("price"));
		assertTrue(URLDecoder.decode(order.get("exorderno"), "UTF-8").length() < 50);
		assertEquals(description, URLDecoder.decode(order.get("cpprivateinfo"), "UTF-8"));
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void payAnswers() {
		login("10086");
		String pay = "TotalMoney=30&GoodsName=Gems&PayDescription=gems";
		PayRequest signed = new PayRequest();
		signed.addParam("transid", 1);
		// An answer holds for one payment only, so each case sets it again; code 1001 here carries
		// parameters signed with the app key.
		SDKApi.setNextAnswer(1001, signed.genSignedUrlParamString("YOUR_APP_KEY"));
		PlatformMgr.call("Pay", pay);
		// TotalMoney 30 maps to wares id 3.
		assertEquals("3", Util.getInfoMap(SDKApi.mLastOrder).get("waresid"));
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());

		// The same parameters signed with another key count as paid, but the signature check
		// fails.
		SDKApi.setNextAnswer(1001, signed.genSignedUrlParamString("another key"));
		PlatformMgr.call("Pay", pay);
		assertEquals("支付成功，但是验证签名失败", ShadowToast.getTextOfLatestToast());

		// With no sign value, one toast reports it and the signature-failure toast shows last.
		SDKApi.setNextAnswer(1001, null);
		PlatformMgr.call("Pay", pay);
		assertTrue(ShadowToast.showedToast("没有签名值"));
		assertEquals("支付成功，但是验证签名失败", ShadowToast.getTextOfLatestToast());

		// Code 1003 ends in the cancel toast.
		SDKApi.setNextAnswer(1003, null);
		PlatformMgr.call("Pay", pay);
		assertEquals("取消支付", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void payNotSentWithoutPriceOrLogin() {
		// While logged out, no order and no toast.
		PlatformMgr.call("Pay", "TotalMoney=6&GoodsName=Gems&PayDescription=gems");
		assertNull(SDKApi.mLastOrder);
		assertEquals(0, ShadowToast.shownToastCount());

		login("10086");
		// Logged in, but TotalMoney 7 has no configured wares, so no order is sent.
		PlatformMgr.call("Pay", "TotalMoney=7&GoodsName=Gems&PayDescription=gems");
		assertEquals("该商品未配置", ShadowToast.getTextOfLatestToast());
		assertNull(SDKApi.mLastOrder);
	}

	@Test
	public void userCentreNeedsLogin() {
		PlatformMgr.call("UCenter", "");
		assertEquals("请先登录帐号", ShadowToast.getTextOfLatestToast());
		assertNull(AccountManager.mAccountCenter);

		login("10086");
		PlatformMgr.call("UCenter", "");
		assertNotNull(AccountManager.mAccountCenter);
	}

	@Test
	public void exitReturnsResultAndShowsSplashAgain() {
		// Lets the first splash end before Exit, so the count of 2 below includes one splash at
		// the next start-up after Exit.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("Result=0", PlatformMgr.call("Exit", ""));
		// Sends ExitResult() to the engine.
		PlatformMgr.callExitResult();
		assertEquals("ExitResult()", lastEngineCall());

		assertEquals(2, splashEndsAfterRestart());
	}

	@Test
	public void callRouting() {
		PlatformMgr.getInstance().addModule(mRecorder);
		// Null, "Default", "AppChina" and the aliases User and Pay all answer Exit with onExit's
		// 0. An unknown module name fails, as does "Bbs", which nothing handles.
		assertEquals("Result=0", PlatformMgr.call(null, "Exit", ""));
		assertEquals("Result=0", PlatformMgr.call("Default", "Exit", ""));
		assertEquals("Result=0", PlatformMgr.call("AppChina", "Exit", ""));
		assertEquals("Result=0", PlatformMgr.call("User", "Exit", ""));
		assertEquals("Result=0", PlatformMgr.call("Pay", "Exit", ""));
		assertEquals(PlatformMgr.CALL_RESULT_FAIL, PlatformMgr.call("Nobody", "Exit", ""));
		assertEquals(PlatformMgr.CALL_RESULT_FAIL, PlatformMgr.call("Bbs", ""));
		assertEquals("Result=Pong", PlatformMgr.call("Rec", "Ping", ""));
		// Recorder listens to "Listen", and its onCall answer is returned.
		assertEquals("Result=Heard", PlatformMgr.call("AppChina", "Listen", ""));
		assertEquals(PlatformMgr.CALL_RESULT_SUCCESS, PlatformMgr.callAll("Other", ""));
		assertEquals(Arrays.asList("Ping", "Listen", "Other"), mRecorder.mHeard);

		// "Native" forwards the call to the engine as Ping(a=1). With native calls disabled it
		// still returns success, but nothing is logged.
		assertEquals(PlatformMgr.CALL_RESULT_SUCCESS, PlatformMgr.call("Native", "Ping", "a=1"));
		assertEquals(Arrays.asList("Ping(a=1)"), ShadowEngine.mCalls);
		PlatformMgr.getInstance().setNativeEnabled(false);
		assertEquals(PlatformMgr.CALL_RESULT_SUCCESS, PlatformMgr.call("Native", "Ping", "a=2"));
		assertEquals(1, ShadowEngine.mCalls.size());

		// A "Destroy" call reaches Recorder's onDestroy.
		PlatformMgr.call("Destroy", "");
		assertEquals("onDestroy", mRecorder.mHeard.get(mRecorder.mHeard.size() - 1));
	}

	@Test
	public void sharedValuesLastUntilDestroy() {
		PlatformMgr mgr = PlatformMgr.getInstance();
		// The value is gone after onDestroy.
		mgr.addVar("Role", "hero");
		assertEquals("hero", mgr.getVar("Role"));
		mgr.onDestroy();
		assertNull(mgr.getVar("Role"));
	}

	@Test
	public void parametersParsedFromPairs() {
		// Each pair splits at its first '=', so "b=x=y" maps b to "x=y"; null and empty input give
		// an empty map.
		Map<String, String> map = Util.getInfoMap("a=1&b=x=y");
		assertEquals("1", map.get("a"));
		assertEquals("x=y", map.get("b"));
		assertEquals(2, map.size());
		assertTrue(Util.getInfoMap(null).isEmpty());
		assertTrue(Util.getInfoMap("").isEmpty());
	}
}
