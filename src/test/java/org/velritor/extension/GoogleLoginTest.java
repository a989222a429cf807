/*
 * Drives GoogleLogin's login through the sign-in screen and a recording Haxe callback, checking
 * that each login ends in exactly one onLogin or onLoginError call. Each test first clears
 * GoogleSignIn's static signed-in account by reflection, so a sign-in from an earlier test cannot
 * make login succeed silently.
 */
package org.velritor.extension;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;

import air.com.forteGames.beloteMobile.MainActivity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;

import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.velritor.lime.HaxeObject;

@RunWith(RobolectricTestRunner.class)
public class GoogleLoginTest {

	private Activity activity;
	/**
	 * Records every callback the Haxe side would get, as {function, first argument}; login()
	 * expects exactly one per call.
	 */
	private final List<Object[]> calls = new ArrayList<>();

	@Before
	public void start () throws Exception {
		// The stand-in remembers a signed-in account for the whole process; each test starts signed out.
		Field signedIn = GoogleSignIn.class.getDeclaredField("signedIn");
		signedIn.setAccessible(true);
		signedIn.set(null, null);
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		GoogleLogin.setCallback(new HaxeObject() {
			@Override
			public Object call (String function, Object[] args) {
				calls.add(new Object[] {function, args[0]});
				return null;
			}
		});
	}

	/** Calls login and, when the sign-in screen opens, answers it as the player would. */
	private Object[] login (int resultCode, Intent result) {
		GoogleLogin.login();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
		// No screen opens when a silent sign-in succeeds, and in that case the callback must
		// already have fired.
		if (screen != null) {
			assertEquals(700, screen.requestCode);
			shadowOf(activity).receiveResult(screen.intent, resultCode, result);
		}
		assertEquals(1, calls.size());
		return calls.remove(0);
	}

	private static Intent account () {
		return new Intent().putExtra("id", "1234").putExtra("givenName", "Ada").putExtra("familyName", "Lovelace")
				.putExtra("email", "ada@example.org").putExtra("photoUrl", "https://example.org/ada.png");
	}

	@Test
	public void loginOpensTheScreenAndReportsTheAccount () throws Exception {
		// The name field joins the given and family names with a space; the email goes under
		// "mail" and the photo URL under "photo".
		Object[] call = login(Activity.RESULT_OK, account());

		assertEquals("onLogin", call[0]);
		JSONObject json = new JSONObject((String) call[1]);
		assertEquals("1234", json.getString("id"));
		assertEquals("Ada Lovelace", json.getString("name"));
		assertEquals("ada@example.org", json.getString("mail"));
		assertEquals("https://example.org/ada.png", json.getString("photo"));
	}

	@Test
	public void aSecondLoginSucceedsSilently () throws Exception {
		login(Activity.RESULT_OK, account());

		// The account from the first login is still remembered, so no screen opens and onLogin
		// comes straight away.
		GoogleLogin.login();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		assertEquals("onLogin", calls.get(0)[0]);
		assertEquals("1234", new JSONObject((String) calls.get(0)[1]).getString("id"));
	}

	@Test
	public void aCancelledOrAccountlessResultReportsAnError () {
		// Both a cancel and an OK result with no id extra fail the account lookup, and the
		// exception object itself is reported.
		Object[] cancelled = login(Activity.RESULT_CANCELED, null);
		assertEquals("onLoginError", cancelled[0]);
		assertTrue(cancelled[1] instanceof Exception);

		Object[] accountless = login(Activity.RESULT_OK, new Intent());
		assertEquals("onLoginError", accountless[0]);
		assertTrue(accountless[1] instanceof Exception);
	}

	@Test
	public void keyHashIsTheBase64Sha1OfTheLastCertificate () throws Exception {
		// Only the last signature counts; the first, {1, 2, 3}, is ignored.
		byte[] last = {5, 6, 7, 8};
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).signatures =
				new Signature[] {new Signature(new byte[] {1, 2, 3}), new Signature(last)};

		byte[] sha1 = MessageDigest.getInstance("SHA-1").digest(last);
		// The hash is the standard Base64 of the SHA-1 digest, followed by a newline.
		assertEquals(Base64.getEncoder().encodeToString(sha1) + "\n", GoogleLogin.printKeyHash(activity));

		shadowOf(activity.getPackageManager()).removePackage(activity.getPackageName());
		// With the package gone, the lookup fails and null is returned instead of an exception.
		assertNull(GoogleLogin.printKeyHash(activity));
	}
}
