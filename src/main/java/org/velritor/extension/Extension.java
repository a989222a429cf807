/*
 * Gives every extension empty lifecycle hooks to override, so a subclass writes only the ones it
 * needs.
 */
package org.velritor.extension;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Base of the game's extensions. GameActivity sets the shared activity and view and hands every
 * lifecycle call on to each extension; a result handler returns false to stop the handing on.
 */
public class Extension {

	/**
	 * Both are set by GameActivity.onCreate before any extension's onCreate runs, so extensions
	 * may read them from then on.
	 */
	public static Activity mainActivity;
	public static View mainView;

	public void onCreate (Bundle savedInstanceState) {
	}

	public void onStart () {
	}

	public void onRestart () {
	}

	public void onResume () {
	}

	public void onPause () {
	}

	public void onStop () {
	}

	public void onDestroy () {
	}

	public boolean onActivityResult (int requestCode, int resultCode, Intent data) {
		// This default lets the result pass on to the next extension.
		return true;
	}

	public boolean onRequestPermissionsResult (int requestCode, String[] permissions, int[] grantResults) {
		return true;
	}
}
