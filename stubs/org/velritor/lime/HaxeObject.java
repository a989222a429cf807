// Stand-in: the game engine's handle on a Haxe-side object, handed in through setCallback. The
// engine is not part of this project; whoever plays the Haxe game subclasses this and overrides call.
package org.velritor.lime;

import android.util.Log;

import java.util.Arrays;

public class HaxeObject {

	public Object call (String function, Object[] args) {
		Log.i("HaxeObject", function + Arrays.toString(args));
		return null;
	}
}
