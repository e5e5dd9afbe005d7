/*
 * Implements WebFrameCallback with empty bodies: each void hook does nothing and each boolean hook
 * returns false, reporting the event as not consumed. It keeps no fields, so the one shared
 * INSTANCE can serve any number of callers, and the private constructor stops other instances from
 * being made.
 */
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

import com.veltetor.webframe.callback.WebFrameCallback;

public class NoOpCallback implements WebFrameCallback {
    /**
     * The field is public and not final, so any code can reassign it; since the object holds no
     * state, one instance is enough for every user.
     */
    public static NoOpCallback INSTANCE = new NoOpCallback();
    
    private NoOpCallback() {}
    
    @Override
    public void onNewIntent(Intent intent) {}
    
    @Override
    public void onRestoreState(Bundle state) {}
    
    @Override
    public void onIntentChanged(Intent intent) {}
    
    @Override
    public void onPause() {}
    
    /**
     * Returning false reports the back press as not consumed by this callback.
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }
    
    @Override
    public boolean onPreparePanel(int featureId, Menu menu) {
        return false;
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu) {}
    
    @Override
    public void onOptionsMenuClosed(Menu menu) {}
    
    @Override
    public void onStart() {}
    
    @Override
    public void onStop() {}
    
    @Override
    public void onSaveState(Bundle outState) {}
    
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

    @Override
    public boolean onMenuReady(Menu menu) {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {

    }

    @Override
    public void onRestart() {

    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        return false;
    }

    /**
     * The three key hooks all return false, so no key event is claimed here.
     */
    @Override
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

	/**
	 * Returning false reports the key event as not consumed; the same holds for the shortcut,
	 * touch, trackball and generic motion hooks below.
	 */
	@Override
	public boolean onDispatchKeyEvent(KeyEvent event) {
        return false;
	}

	@Override
	public boolean onKeyShortcut(KeyEvent event) {
        return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
        return false;
	}

	@Override
	public boolean onTrackballEvent(MotionEvent event) {
        return false;
	}

	@Override
	public boolean onGenericMotionEvent(MotionEvent event) {
        return false;
	}

    /**
     * Both start overloads are empty, so any saved state passed in is ignored.
     */
    @Override
    public void start(Bundle savedState) {}

    @Override
    public void start() {}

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

    /**
     * Returning false reports the search request as not consumed.
     */
    @Override
    public boolean onSearchRequested() {
        return false;
    }

}
