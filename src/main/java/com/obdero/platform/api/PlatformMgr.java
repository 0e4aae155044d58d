/*
 * Routes string actions between the native layer and the loaded platform modules, and passes
 * activity lifecycle events on to those modules. init loads the modules by reflection from
 * MODULES_CFG, makes the first one loaded the default, and initialises each in load order. call
 * first offers an action to the first module listening for it, then sends it to the native bridge,
 * to a module chosen by name or alias, or to the default module; a listener's answer takes
 * precedence. callModule maps an action onto a User, Pay or reflected onCall method and returns a
 * key=value result string.
 */
package com.obdero.platform.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class PlatformMgr implements LifeCircle {
	/**
	 * The keys and values below make up the key=value strings passed through call and callNative.
	 * For example, callLoginResult builds "Uid=123" for user 123.
	 */
	public static final String KEY_UID = "Uid";
	public static final String KEY_RESULT = "Result";

	public static final String KEY_MODULE = "Module";
	public static final String KEY_ACTION = "Action";

	public static final String MODULE_USER = "User";
	public static final String MODULE_PAY = "Pay";
	public static final String MODULE_NATIVE = "Native";

	private static final String TAG = "PlatformMgr";

	public static final String ACT_LOGIN = "Login";
	public static final String ACT_LOGOUT = "Logout";
	public static final String ACT_SWITCH = "SwitchAccount";
	public static final String ACT_PAY = "Pay";
	public static final String ACT_UCENTER = "UCenter";
	public static final String ACT_BBS = "Bbs";

	public static final String ACT_EXIT = "Exit"; // 请求退出/通知退出结果,参数为空,返回值为"Result=0","Result=1",........
													// 各个SDK厂家自定

	public static final String ACT_LOGIN_RESULT = "LoginResult";

	public static final String ACT_LOGOUT_RESULT = "LogoutResult";

	public static final String ACT_EXIT_RESULT = "ExitResult"; // 通知退出结果,参数为空

	public static final String ACT_DESTROY = "Destroy";

	public static final String CALL_RESULT_SUCCESS = "Result=Success";
	public static final String CALL_RESULT_FAIL = "Result=Fail";

	/**
	 * Created on the first getInstance call. Every static call path reads its modules from it.
	 */
	protected static PlatformMgr mInstance;

	private Activity mActivity;

	/**
	 * When false, callNative skips the native method and reports success. The field is static, so
	 * the setting applies to every caller.
	 */
	private static boolean mNativeEnabled = true;

	/**
	 * Module entries of the form Name:Features, separated by semicolons; loadModules strips spaces
	 * before splitting.
	 */
	private String MODULES_CFG = "AppChina:" + MODULE_USER + "," + MODULE_PAY;

	protected Module mDefaultModule;
	/**
	 * Null until init runs loadModules, so call, callAll and the lifecycle methods need init to
	 * have run first. The list is kept in load order.
	 */
	protected List<Module> mModules;

	/**
	 * Getting the instance of platform manager
	 * 
	 * @return
	 */
	public static PlatformMgr getInstance() {
		if (mInstance == null) {
			mInstance = new PlatformMgr();
		}

		return mInstance;
	}

	public Context getContext() {
		return mActivity;
	}

	public Activity getActivity() {
		return mActivity;
	}

	native private static String nativeCall(String action, String params);

	public void setNativeEnabled(boolean enable) {
		mNativeEnabled = enable;
	}

	/**
	 * Has no effect before init because the list does not exist yet. A module added here is not
	 * initialised by this method.
	 */
	public void addModule(Module module) {
		if (mModules != null)
			mModules.add(module);
	}

	/**
	 * Calls the default module (the first loaded one).<br>
	 * Often used Action include: ACT_LOGIN, ACT_LOGOUT, ACT_PAY, ACT_UCENTER,
	 * ACT_BBS
	 * 
	 * @param action
	 *            : indicate what to do. e.g: Login, Logout
	 * @param param
	 *            : parameter for the call. e.g: appid=xxxxx
	 * @return: "CALL_RESULT_SUCCESS", "CALL_RESULT_FAIL"...
	 */
	public static String call(String action, String param) {
		// If no module loaded, mDefaultModule is null and callModule returns CALL_RESULT_FAIL.
		return callModule(getInstance().mDefaultModule, action, param);
	}

	/**
	 * For inner calling platform to platform.<br>
	 * Modules interested in the action (Module.isListenAction()) are called
	 * first; their result takes precedence.<br>
	 * 
	 * "Native" module is an exception on calling other SDK from SDK
	 * 
	 * @param subModule
	 *            : module to tell who to call, e.g: "Native", "Default", a
	 *            module name or alias
	 * @param action
	 *            : indicate what to do. e.g: Login, Logout...
	 * @param params
	 *            : parameter for the call. e.g: appid=xxxxx
	 * @return: "CALL_RESULT_SUCCESS", "CALL_RESULT_FAIL" ...
	 */
	public static String call(String subModule, String action, String params) {
		// The listener's result is captured first, and later results fill result only while it is
		// still null. For example, a listener returning "Result=Success" wins over a target that
		// returns failure.
		String result = null;
		String r = dispatchCallToListener(action, params);
		if (r != null && result == null) {
			result = r;
		}

		// call platform module
		if (subModule != null && subModule.contentEquals(MODULE_NATIVE)) {
			r = callNative(action == null ? "" : action, params == null ? ""
					: params);
			if (r != null && result == null)
				result = r;
		} else if (subModule != null && !subModule.contentEquals("Default")) {
			// Exact names are tried before aliases. The first match is called and its result
			// returned at once.
			for (Module module : PlatformMgr.getInstance().mModules) {
				if (module != null && module.isName(subModule)) {
					r = callModule(module, action, params);
					if (r != null && result == null)
						result = r;
					return result;
				}
			}

			// try find by alias
			for (Module module : PlatformMgr.getInstance().mModules) {
				if (module != null && module.hasAlias(subModule)) {
					r = callModule(module, action, params);
					if (r != null && result == null)
						result = r;
					return result;
				}
			}
			// No module matched, so failure is returned even if a listener already answered.
			return CALL_RESULT_FAIL;
		} else {
			// A null subModule or "Default" goes to the default module through the two-argument
			// call.
			r = call(action, params);
			if (r != null && result == null) {
				result = r;
			}
		}

		return result;
	}

	/**
	 * Sends the call to every loaded module.
	 * 
	 * @param action
	 * @param params
	 * @return : always CALL_RESULT_SUCCESS
	 */
	public static String callAll(String action, String params) {
		// Each module's result is discarded; the return value is fixed.
		for (Module module : getInstance().mModules) {
			callModule(module, action, params);
		}
		return CALL_RESULT_SUCCESS;
	}

	public static String callLoginResult(String uid) {
		// Goes through call, so a module listening for LoginResult receives it before the native
		// layer does.
		return call(MODULE_NATIVE, ACT_LOGIN_RESULT, KEY_UID + "=" + uid);
	}

	public static String callLogoutResult() {
		return call(MODULE_NATIVE, ACT_LOGOUT_RESULT, "");
	}

	public static String callExitResult() {
		return call(MODULE_NATIVE, ACT_EXIT_RESULT, "");
	}

	/**
	 * Calls a single specified module.
	 * IMPORTANT: Be careful for circular called to cause StackoverFlow
	 * 
	 * @param module
	 * @param action
	 * @param param
	 * @return
	 */
	private static String callModule(Module module, String action, String param) {
		// A null module yields failure. Otherwise the result starts as success and is replaced
		// only by onExit, a reflected method or onCall. action must be non-null here because
		// contentEquals is called on it.
		String result = CALL_RESULT_FAIL;
		if (module == null)
			return result;

		Request req = new Request(module.mName, action, Util.getInfoMap(param));
		result = CALL_RESULT_SUCCESS;

		// User actions reach a module only if it implements User, and Pay only if it implements
		// Pay. Any other case falls through to the reflection branch.
		if ((action.contentEquals(ACT_LOGIN) || action.contentEquals(ACT_LOGOUT)
				|| action.contentEquals(ACT_SWITCH)
				|| action.contentEquals(ACT_EXIT)
				|| action.contentEquals(ACT_DESTROY) || action
					.contentEquals(ACT_UCENTER)) && (module instanceof User)) {
			User userModule = (User) module;
			// /-- tell user module in forcing manner
			if (action.contentEquals(ACT_LOGIN)) {
				userModule.onLogin();
			} else if (action.contentEquals(ACT_LOGOUT)) {
				userModule.onLogout();
			} else if (action.contentEquals(ACT_SWITCH)) {
				userModule.onSwitchAccount();
			} else if (action.contentEquals(ACT_EXIT)) {
				int r = userModule.onExit();
				// For example, AppChina.onExit returns 0, which gives "Result=0".
				result = KEY_RESULT + "=" + r;
			} else if (action.contentEquals(ACT_DESTROY)) {
				// Destroy never reaches the module's own handler: it runs the manager's onDestroy,
				// which destroys every module and then GlobalVar.
				mInstance.onDestroy(); // don't use call() since it loop
										// called
			} else if (action.contentEquals(ACT_UCENTER)) {
				userModule.onUserCenter();
			}
		} else if (action.contentEquals(ACT_PAY) && (module instanceof Pay)) {
			Pay payModule = (Pay) module;
			payModule.onBuy(req);
		} else {
			boolean processedByReflect = false;

			try {
				// Looks up onCall<Action>(Request) on the class named after the module; action Bbs
				// on AppChina, for example, looks for AppChina.onCallBbs. Any exception, such as a
				// missing method or a non-String return failing the cast, is swallowed, and
				// module.onCall handles the request.
				String nameOfModuleClass = "com.obdero.platform."
						+ module.mName;
				Class cls = Class.forName(nameOfModuleClass);
				Method med = cls.getMethod("onCall" + action, Request.class);

				if (med != null) {
					Object o = med.invoke(module, req);
					// A null return does not count as handled, so onCall then supplies the result.
					if (o != null && o instanceof String) {
						processedByReflect = true;
					}
					result = (String) o;
					logD("\t callModule done by reflect " + module.mName
							+ ".onCall" + action);

				}

			} catch (Exception e) {
			}

			if (!processedByReflect) {
				result = module.onCall(req);
			}
		}

		logD("callModule "
				+ (module == null ? "null" : module.mName)
				+ "."
				+ action
				+ " ["
				+ (param == null ? "null" : param)
				+ "] result:"
				+ result);
		return result;
	}

	/**
	 * Only the first listening module in load order is called; a null return means no module
	 * listened.
	 */
	private static String dispatchCallToListener(String action, String param) {
		String result = null;
		for (Module m : getInstance().mModules) {
			if (m != null && m.isListenAction(action)) {
				logD(TAG, "dispatchCallToListener find intrested:" + m.mName);
				result = callModule(m, action, param);
				break;
			}
		}
		return result;
	}

	/**
	 * Must run before any other call: it stores the activity, builds the module list and
	 * initialises each module in load order.
	 */
	@Override
	public void init(Activity activity) {
		mActivity = activity;
		loadModules();
		for (Module module : mModules) {
			module.init(activity);
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceValue) {
		for (Module module : mModules) {
			module.onCreate(savedInstanceValue);
		}
	}

	@Override
	public void onNewIntent(Intent intent) {
		for (Module module : mModules) {
			module.onNewIntent(intent);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		for (Module module : mModules) {
			module.onWindowFocusChanged(hasFocus);
		}
	}

	@Override
	public void onPause() {
		for (Module module : mModules) {
			module.onPause();
		}
	}

	@Override
	public void onResume() {
		for (Module module : mModules) {
			module.onResume();
		}
	}

	@Override
	public void onStart() {
		for (Module module : mModules) {
			module.onStart();
		}
	}

	@Override
	public void onRestart() {
		for (Module module : mModules) {
			module.onRestart();
		}
	}

	@Override
	public void onStop() {
		for (Module module : mModules) {
			module.onStop();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceValue) {
		for (Module module : mModules) {
			module.onSaveInstanceState(savedInstanceValue);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		for (Module module : mModules) {
			module.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onDestroy() {
		// Modules are destroyed first, then the shared GlobalVar store.
		for (Module module : mModules) {
			module.onDestroy();
		}
		GlobalVar.getInstance().destroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		for (Module module : mModules) {
			module.onConfigurationChanged(newConfig);
		}
	}

	/**
	 * Variables are stored in the GlobalVar singleton, not in this manager; onDestroy calls its
	 * destroy.
	 */
	public void addVar(String type, Object obj) {
		GlobalVar.getInstance().add(type, obj);
	}

	public Object getVar(String type) {
		return GlobalVar.getInstance().get(type);
	}

	public static void logD(String str) {
		Log.d(TAG, str);
	}

	public static void logD(String tag, String str) {
		Log.d(tag, str);
	}

	public static void logE(String str) {
		Log.e(TAG, str);
	}

	public static void logE(String tag, String str) {
		Log.e(tag, str);
	}

	/**
	 * Tries a public static getModule() first. If that lookup or call throws, it falls back to a
	 * no-argument newInstance. The class name is com.obdero.platform plus the given name, e.g.
	 * "AppChina". If both attempts fail, a toast is shown and null is returned.
	 */
	private static Module doLoadModuleByName(String name) {

		Module module = null;
		try {
			String nameOfModuleClass = "com.obdero.platform." + name;
			Class<?> moduleClass = Class.forName(nameOfModuleClass);

			Method method = moduleClass.getMethod("getModule");
			module = (Module) method.invoke(moduleClass);
			logD("\t getModule by static getModule()");
		} catch (Exception e) {
			try {
				String nameOfModuleClass = "com.obdero.platform." + name;
				Class<?> moduleClass = Class.forName(nameOfModuleClass);

				Object o = moduleClass.newInstance();
				if (o != null && o instanceof Module) {
					module = (Module) o;
					logD("\t getModule by reflect newInstance()");
				}

			} catch (Exception e2) {
				e2.printStackTrace();
			}
			e.printStackTrace();
		}

		if (module == null) {
			Util.showToast(getInstance().mActivity, "加载模块失败:" + name);
		}
		return module;
	}

	private boolean loadModules() {
		mModules = new ArrayList<Module>();

		// For example, "AppChina:User,Pay" contains no ';', so it is a single entry. An entry that
		// fails to load is skipped and does not advance cnt, so the first module that loads
		// becomes the default.
		String moduleStr = MODULES_CFG.replaceAll(" ", "");
		String[] split = moduleStr.split(";");

		int cnt = 0;
		for (String moduleInfo : split) {
			// something like AppChina:User,Pay
			logD(TAG, "try loadModule " + moduleInfo);
			String name = Module.getNameFromInfo(moduleInfo);
			Module m = doLoadModuleByName(name);
			if (m != null) {
				// The whole entry, features included, is handed to the module, not just its name.
				m.setModuleNameInfo(moduleInfo);
				mModules.add(m);
				if (cnt == 0) {
					mDefaultModule = m; // @ the first module as default
										// module
				}
				cnt++;
			}
		}

		return true;
	}

	/**
	 * Does not support "Alias name", used only internaly, for Core implement,
	 * or halfly used for native platform call
	 * 
	 * @param action
	 * @param params
	 * @return like "Result=Success","Result=Fail","Result=3",...
	 */
	private static String callNative(String action, String params) {
		// When native calls are disabled the result stays success. When enabled, the result is
		// whatever the native method returns.
		String result = CALL_RESULT_SUCCESS;
		if (mNativeEnabled) {
			result = nativeCall(action, params);
			logD(TAG, "\t\t callNative " + MODULE_NATIVE + "." + action + "("
					+ params + ") result:" + result);
		}
		return result;
	}
}
