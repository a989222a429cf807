/*
 * Owns the extension list and forwards each Android lifecycle and result callback to it in list
 * order. onCreate must publish the activity and main view in Extension's static fields before it
 * creates the extensions, since their onCreate may use them. Start-side callbacks run the
 * framework's super first, and teardown callbacks run the extensions first. Result callbacks stop
 * at the first extension that returns false.
 */
package org.velritor.lime;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import org.velritor.extension.AudioChat;
import org.velritor.extension.Extension;
import org.velritor.extension.GoogleLogin;
import org.velritor.extension.KeyboardHeight;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the game: shares this activity and its main view with the extensions, creates them and
 * hands every lifecycle call on to each. The plain main view stands where the game engine's
 * drawing surface would be; the engine itself is not part of this project.
 */
public class GameActivity extends Activity {

	/**
	 * Filled once in onCreate; the order here is the order in which every callback reaches the
	 * extensions.
	 */
	private final List<Extension> extensions = new ArrayList<>();

	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set before the loop below so that every extension's onCreate already sees this activity
		// and view.
		Extension.mainActivity = this;
		Extension.mainView = new View(this);
		setContentView(Extension.mainView);

		extensions.add(new AudioChat());
		extensions.add(new GoogleLogin());
		extensions.add(new KeyboardHeight());

		for (Extension extension : extensions) {
			extension.onCreate(savedInstanceState);
		}
	}

	@Override
	protected void onStart () {
		super.onStart();
		for (Extension extension : extensions) {
			extension.onStart();
		}
	}

	@Override
	protected void onRestart () {
		super.onRestart();
		for (Extension extension : extensions) {
			extension.onRestart();
		}
	}

	@Override
	protected void onResume () {
		super.onResume();
		for (Extension extension : extensions) {
			extension.onResume();
		}
	}

	@Override
	protected void onPause () {
		// Extensions first, then super: the reverse of the start-side order, as in onStop and
		// onDestroy.
		for (Extension extension : extensions) {
			extension.onPause();
		}
		super.onPause();
	}

	@Override
	protected void onStop () {
		for (Extension extension : extensions) {
			extension.onStop();
		}
		super.onStop();
	}

	@Override
	protected void onDestroy () {
		for (Extension extension : extensions) {
			extension.onDestroy();
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data) {
		for (Extension extension : extensions) {
			// A false return consumes the result, so later extensions and super never see it.
			if (!extension.onActivityResult(requestCode, resultCode, data)) {
				return;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult (int requestCode, String[] permissions, int[] grantResults) {
		for (Extension extension : extensions) {
			if (!extension.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
				return;
			}
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
}
