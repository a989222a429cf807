/*
 * Starts a fresh MainActivity for each test after clearing AudioChat's static WebView. It checks
 * the shared activity and view, the chat WebView and the keyboard height reading.
 */
package air.com.forteGames.beloteMobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.velritor.extension.AudioChatTest;
import org.velritor.extension.Extension;
import org.velritor.extension.KeyboardHeight;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private MainActivity activity;

	@Before
	public void start () throws Exception {
		// Static WebView state outlives a test; clearing it first means the WebView checked below
		// is the one made for this activity.
		AudioChatTest.forgetWebView();
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void startsWithTheExtensionsCreated () throws Exception {
		assertEquals("air.com.forteGames.beloteMobile", activity.getPackageName());
		assertSame(activity, Extension.mainActivity);
		// The main view must be the first child of the content frame, which is what setContentView
		// installed.
		assertSame(Extension.mainView, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
		WebView webView = AudioChatTest.webView();
		assertSame(activity, webView.getContext());
		assertTrue(webView.getSettings().getJavaScriptEnabled());
	}

	@Test
	public void keyboardHeightIsTheMainViewLessTheVisibleFrameAndNeverNegative () {
		Rect frame = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);

		// Example: a main view 720 pixels taller than the visible frame reads as 720, and one
		// pixel shorter reads as 0, not -1, so the height never goes below zero.
		Extension.mainView.layout(0, 0, 100, frame.height() + 720);
		assertEquals(720f, KeyboardHeight.getSoftKeyboardHeight(), 0f);

		Extension.mainView.layout(0, 0, 100, frame.height() - 1);
		assertEquals(0f, KeyboardHeight.getSoftKeyboardHeight(), 0f);
	}
}
