package com.veltetor.callback;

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

import com.veltetor.webframe.controller.WebFrameCallback;

/**
 * Null-object WebFrameCallback: every hook does nothing, so a holder of this instance can call any
 * method without checking for null.
 */
public class NoOpCallback implements WebFrameCallback {
    /**
     * The constructor is private, so this shared instance is the only one that can exist.
     */
    public static NoOpCallback INSTANCE = new NoOpCallback();
    
    private NoOpCallback() {}
    
    @Override
    public void handleNewIntent(Intent intent) {}
    
    public void onRestoreState(Bundle state) {}
    
    public void onIntentChanged(Intent intent) {}
    
    @Override
    public void onPause() {}
    
    /**
     * All boolean hooks return false. By the Android convention for these events, false means not
     * handled, so the caller's default handling still runs.
     */
    public boolean onBackPressed() {
        return false;
    }
    
    public boolean onPreparePanel(int featureId, Menu menu) {
        return false;
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }
    
    @Override
    public void onOptionsMenuClosed(Menu menu) {}
    
    public void onStart() {}
    
    @Override
    public void onStop() {}
    
    @Override
    public void saveState(Bundle outState) {}
    
    @Override
    public void onResume() {}
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {}
    
    @Override
    public void onDestroy() {}

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return false;
    }

    public boolean onMenuReady(Menu menu) {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    /**
     * Empty bodies are deliberate. Context menus, lifecycle events and activity results are all
     * ignored.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {

    }

    public void onRestart() {

    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        return false;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent note) {
        return false;
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	}

	@Override
	public void onActionModeStarted(ActionMode mode) {
		
	}

	@Override
	public void onActionModeFinished(ActionMode mode) {
		
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
        return false;
	}

	@Override
	public boolean dispatchKeyShortcutEvent(KeyEvent event) {
        return false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
        return false;
	}

	@Override
	public boolean dispatchTrackballEvent(MotionEvent event) {
        return false;
	}

	@Override
	public boolean dispatchGenericMotionEvent(MotionEvent event) {
        return false;
	}

    @Override
    public void start(Bundle savedState) {}

    @Override
    public void handleStartIntent(Intent intent) {}

    @Override
    public void onStartupFinished() {}

    @Override
    public void onMenuOpened(int featureId, Menu menu) {}

    @Override
    public void onContextMenuClosed(Menu menu) {}

    @Override
    public void onLowMemory() {}

    @Override
    public boolean onSearchRequested() {
        return false;
    }

}
