/*
 * Boots MainActivity under Robolectric, then calls the extensions as the game would and prints
 * each answer instead of asserting it. Output follows the order of the calls: keyboard height,
 * room creation and join, then login through a printing callback, then the key hash.
 */
package air.com.forteGames.beloteMobile;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.velritor.extension.AudioChat;
import org.velritor.extension.GoogleLogin;
import org.velritor.extension.KeyboardHeight;
import org.velritor.lime.HaxeObject;

/**
 * The start: launches MainActivity as Android would and, playing the Haxe game, calls the
 * extensions and prints what comes back. Run by the README's start command, not by the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

	@Test
	public void play () {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		System.out.println("started " + activity.getPackageName() + "/" + activity.getLocalClassName());

		System.out.println("keyboard height: " + KeyboardHeight.getSoftKeyboardHeight());
		System.out.println("createRoom(12): " + AudioChat.createRoom(12));
		// Reads the permission request that joinRoom made; once both audio permissions are already
		// granted no request is made, and this line throws.
		System.out.println("joinRoom(12): " + AudioChat.joinRoom(12) + ", asks for "
				+ String.join(", ", shadowOf(activity).getLastRequestedPermission().requestedPermissions));

		GoogleLogin.setCallback(new HaxeObject() {
			@Override
			public Object call (String function, Object[] args) {
				System.out.println("Haxe callback " + function + ": " + args[0]);
				return null;
			}
		});
		GoogleLogin.login();
		// The started sign-in screen is read only after the main looper has been idled, as
		// GoogleLoginTest also does.
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("login: sign-in screen opened under request "
				+ shadowOf(activity).getNextStartedActivityForResult().requestCode);
		System.out.println("key hash: " + GoogleLogin.printKeyHash(activity));
	}
}
