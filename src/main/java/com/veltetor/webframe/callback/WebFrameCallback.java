/*
 * Declares the calls an activity makes into the object that runs the browser, one method per
 * start-up step, lifecycle stage, menu, key, touch and result event. It holds no state or code, so
 * the order of calls and the meaning of each boolean result are set by the forwarding side and the
 * implementer together.
 */
package com.veltetor.webframe.callback;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

/**
 * BrowserActivity forwards its start-up, lifecycle and input events to the implementer.
 */
public interface WebFrameCallback {

	/**
	 * Start-up comes in two overloads, one given the saved-state Bundle and one with none, and an
	 * implementer must provide both.
	 */
	void start(Bundle savedState);

	void start();

	void handleStartIntent(Intent intent);

	void onStartupFinished();

	void onNewIntent(Intent intent);

	void onRestoreState(Bundle state);

	void onIntentChanged(Intent intent);

	void onPause();

	boolean onBackPressed();

	boolean onPreparePanel(int featureId, Menu menu);

	void onCreateOptionsMenu(Menu menu);

	void onOptionsMenuClosed(Menu menu);

	void onStart();

	void onStop();

	/**
	 * Whatever keys onSaveState writes into outState are the ones onRestoreState must read back
	 * from its Bundle.
	 */
	void onSaveState(Bundle outState);

	void onResume();

	void onConfigurationChanged(Configuration newConfig);

	void onDestroy();

	void onLowMemory();

	boolean onPrepareOptionsMenu(Menu menu);

	boolean onMenuReady(Menu menu);

	void onMenuOpened(int featureId, Menu menu);

	void onContextMenuClosed(Menu menu);

	boolean onOptionsItemSelected(MenuItem item);

	void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo);

	void onRestart();

	boolean onContextItemSelected(MenuItem item);

	boolean onKeyDown(int keyCode, KeyEvent event);

	boolean onKeyUp(int keyCode, KeyEvent event);

	boolean onKeyLongPress(int keyCode, KeyEvent event);

	boolean onSearchRequested();

	void onActivityResult(int requestCode, int resultCode, Intent data);

	void onActionModeStarted(ActionMode mode);

	void onActionModeFinished(ActionMode mode);

	boolean onDispatchKeyEvent(KeyEvent event);

	boolean onKeyShortcut(KeyEvent event);

	boolean onTouchEvent(MotionEvent event);

	boolean onTrackballEvent(MotionEvent event);

	boolean onGenericMotionEvent(MotionEvent event);
}
