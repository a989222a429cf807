// Stand-in for Google's sign-in client: the sign-in service is not part of this project.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {

	private final Activity activity;

	GoogleSignInClient (Activity activity) {
		this.activity = activity;
	}

	/** Succeeds with the account that last signed in through the screen in this process. */
	public Task<GoogleSignInAccount> silentSignIn () {
		GoogleSignInAccount account = GoogleSignIn.signedIn;
		// This fails with a plain Exception, whereas Play services fails with an ApiException
		// saying sign-in is required.
		return account != null ? Tasks.forResult(account) : Tasks.forException(new Exception("Sign in required"));
	}

	/** Opens the sign-in screen, which whoever plays the player answers. */
	public Intent getSignInIntent () {
		return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN").setPackage(activity.getPackageName());
	}
}
