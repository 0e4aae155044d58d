/*
 * Appends a label to mHeard for each life-cycle callback and call that reaches it, so tests can
 * check order and routing. It listens only to the action "Listen", answers "Ping" through
 * onCallPing and answers any other action through onCall.
 */
package com.obdero.platform;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.obdero.platform.api.Module;
import com.obdero.platform.api.Request;

import java.util.ArrayList;
import java.util.List;

/** A second module that records what reaches it. */
public class Recorder extends Module {
	/**
	 * In arrival order, each entry is a callback name, "Ping", or the action of a request given to
	 * onCall.
	 */
	public List<String> mHeard = new ArrayList<String>();

	/**
	 * Because of this, a "Listen" call sent to AppChina in callRouting returns Recorder's answer.
	 */
	@Override public boolean isListenAction(String action) { return action.equals("Listen"); }
	/**
	 * Records actions it listens to and actions without their own method, such as "Listen" and
	 * "Other" in callRouting.
	 */
	@Override public String onCall(Request req) { mHeard.add(req.mAction); return "Result=Heard"; }
	/**
	 * Found by its name, "onCall" plus the action "Ping".
	 */
	public String onCallPing(Request req) { mHeard.add("Ping"); return "Result=Pong"; }

	/**
	 * Does not call the base init, so mActivity stays null. The expected list in
	 * lifeCycleReachesEveryModule has no "init" because the module is added after the platform's
	 * init.
	 */
	@Override public void init(Activity activity) { mHeard.add("init"); }
	@Override public void onCreate(Bundle b) { mHeard.add("onCreate"); }
	@Override public void onNewIntent(Intent i) { mHeard.add("onNewIntent"); }
	@Override public void onWindowFocusChanged(boolean f) { mHeard.add("onWindowFocusChanged"); }
	@Override public void onPause() { mHeard.add("onPause"); }
	@Override public void onResume() { mHeard.add("onResume"); }
	@Override public void onStart() { mHeard.add("onStart"); }
	@Override public void onRestart() { mHeard.add("onRestart"); }
	@Override public void onStop() { mHeard.add("onStop"); }
	@Override public void onSaveInstanceState(Bundle b) { mHeard.add("onSaveInstanceState"); }
	@Override public void onActivityResult(int q, int r, Intent d) { mHeard.add("onActivityResult"); }
	@Override public void onDestroy() { mHeard.add("onDestroy"); }
	@Override public void onConfigurationChanged(Configuration c) { mHeard.add("onConfigurationChanged"); }
}
