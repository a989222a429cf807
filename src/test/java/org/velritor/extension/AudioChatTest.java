/*
 * Checks AudioChat's join flow against a Robolectric WebView. Permissions are asked for first, the
 * chat page loads once they are granted, and room calls become JavaScript only after the page
 * reports full progress. The test plays both the player, granting permissions through the shadow
 * application, and the WebView engine, firing progress and permission callbacks on the chrome
 * client.
 */
package org.velritor.extension;

import static android.Manifest.permission.MODIFY_AUDIO_SETTINGS;
import static android.Manifest.permission.RECORD_AUDIO;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.webkit.PermissionRequest;
import android.webkit.WebView;

import air.com.forteGames.beloteMobile.MainActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class AudioChatTest {

	private static final String CHAT_URL = "https://voice.example/audiochat/audiochat.html";

	private Activity activity;
	private ShadowWebView web;

	/** AudioChat keeps its WebView in a static field; a test reads it from there. */
	public static WebView webView () throws Exception {
		Field field = AudioChat.class.getDeclaredField("mWebView");
		field.setAccessible(true);
		return (WebView) field.get(null);
	}

	/** Static state outlives a test: each test starts from no WebView and no loaded page. */
	public static void forgetWebView () throws Exception {
		Field field = AudioChat.class.getDeclaredField("mWebView");
		field.setAccessible(true);
		field.set(null, null);
		// After refresh, the next join checks permissions and reloads, as a later test shows.
		AudioChat.refresh();
	}

	@Before
	public void start () throws Exception {
		forgetWebView();
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		web = shadowOf(webView());
	}

	private void grant () {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(RECORD_AUDIO, MODIFY_AUDIO_SETTINGS);
	}

	/** Plays the WebView engine: the page reports 100 %, then the delayed join is waited for. */
	private long finishLoading () throws Exception {
		web.getWebChromeClient().onProgressChanged(webView(), 100);
		long begun = System.currentTimeMillis();
		String before = web.getLastEvaluatedJavascript();
		// Polls every 20 ms, idling the main looper so delayed posts can run, until a newer script
		// has been evaluated or 5 seconds pass. The elapsed time is returned for the delay check.
		while (before == web.getLastEvaluatedJavascript() && System.currentTimeMillis() - begun < 5000) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return System.currentTimeMillis() - begun;
	}

	/**
	 * Runs a call, drains the main looper so anything the call posted has run, and returns the
	 * last script evaluated.
	 */
	private String run (Runnable call) {
		call.run();
		shadowOf(Looper.getMainLooper()).idle();
		return web.getLastEvaluatedJavascript();
	}

	@Test
	public void joinAsksForPermissionsThenJoinsOnceThePageHasLoaded () throws Exception {
		// A fresh WebView reports early progress before it has a URL.
		web.getWebChromeClient().onProgressChanged(webView(), 10);
		// Without permissions, a join only asks for them, and nothing is loaded yet.
		AudioChat.joinRoom(42);

		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertEquals(1889, request.requestCode);
		assertEquals(List.of(RECORD_AUDIO, MODIFY_AUDIO_SETTINGS), List.of(request.requestedPermissions));
		assertNull(web.getLastLoadedUrl());

		grant();
		activity.onRequestPermissionsResult(1889, request.requestedPermissions,
				new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
		// A granted result clears the WebView's cache and history and loads the chat page, but
		// runs no script until the page reports full load.
		assertTrue(web.wasClearCacheCalled());
		assertTrue(web.wasClearHistoryCalled());
		assertEquals(CHAT_URL, web.getLastLoadedUrl());
		assertNull(web.getLastEvaluatedJavascript());

		long waited = finishLoading();
		assertEquals("roomExist(42);joinRoom(42, '');", web.getLastEvaluatedJavascript());
		// The join script comes at least 1.4 s after progress 100, so the join is delayed rather
		// than run on load.
		assertTrue("waited " + waited, waited >= 1400);
	}

	@Test
	public void aLoadedPageRunsEachCallAtOnce () throws Exception {
		grant();
		AudioChat.joinRoom(1);
		// With both permissions already granted, no request is made and the page loads at once.
		assertNull(shadowOf(activity).getLastRequestedPermission());
		assertEquals(CHAT_URL, web.getLastLoadedUrl());
		finishLoading();
		assertEquals("roomExist(1);joinRoom(1, '');", web.getLastEvaluatedJavascript());

		// Once the page is loaded, each call yields one script at once. joinRoom checks the room
		// before joining with an empty second argument, and muteMe(1) and muteMe(2) map to true
		// and false.
		assertEquals("roomExist(2);joinRoom(2, '');", run(() -> AudioChat.joinRoom(2)));
		assertEquals("leaveRoom(3);", run(() -> AudioChat.leaveRoom(3)));
		assertEquals("destroyRoom(4);", run(() -> AudioChat.destroyRoom(4)));
		assertEquals("muteMe(true);", run(() -> AudioChat.muteMe(1)));
		assertEquals("muteMe(false);", run(() -> AudioChat.muteMe(2)));
	}

	@Test
	public void anUnloadedPageDropsEachCall () {
		// Before any page load, each call returns 0 and evaluates nothing, even after the looper
		// drains.
		assertEquals(0, AudioChat.createRoom(5));
		assertEquals(0, AudioChat.leaveRoom(5));
		assertEquals(0, AudioChat.destroyRoom(5));
		assertEquals(0, AudioChat.muteMe(1));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(web.getLastEvaluatedJavascript());
	}

	@Test
	public void refreshMakesTheNextJoinCheckPermissionsAndReload () throws Exception {
		grant();
		AudioChat.joinRoom(7);
		finishLoading();
		webView().loadUrl("about:blank");

		AudioChat.refresh();
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(RECORD_AUDIO);
		// After refresh, with RECORD_AUDIO denied, the last script is still the earlier join for
		// 7: no script runs, and only the missing permission is asked for.
		assertEquals("roomExist(7);joinRoom(7, '');", run(() -> AudioChat.joinRoom(8)));
		assertEquals(List.of(RECORD_AUDIO), List.of(shadowOf(activity).getLastRequestedPermission().requestedPermissions));

		grant();
		activity.onRequestPermissionsResult(1889, new String[] {RECORD_AUDIO}, new int[] {PackageManager.PERMISSION_GRANTED});
		assertEquals(CHAT_URL, web.getLastLoadedUrl());
		finishLoading();
		assertEquals("roomExist(8);joinRoom(8, '');", web.getLastEvaluatedJavascript());
	}

	@Test
	public void thePagesMediaRequestIsGrantedOnlyToTheChatOrigins () {
		// Origins are matched exactly, including the trailing slash, so the bare host without '/'
		// and any other host are denied.
		assertTrue(pageAsks("https://voice.example/"));
		assertTrue(pageAsks("https://webrtc.github.io/"));
		assertFalse(pageAsks("https://voice.example"));
		assertFalse(pageAsks("https://elsewhere.example/"));
	}

	private boolean pageAsks (String origin) {
		List<String> answers = new ArrayList<>();
		web.getWebChromeClient().onPermissionRequest(new PermissionRequest() {
			@Override public Uri getOrigin () { return Uri.parse(origin); }
			@Override public String[] getResources () { return new String[] {RESOURCE_AUDIO_CAPTURE}; }
			@Override public void grant (String[] resources) { answers.add("grant " + resources[0]); }
			@Override public void deny () { answers.add("deny"); }
		});
		// The chrome client must answer each request exactly once, either by grant or by deny.
		assertEquals(1, answers.size());
		return answers.get(0).equals("grant " + PermissionRequest.RESOURCE_AUDIO_CAPTURE);
	}
}
