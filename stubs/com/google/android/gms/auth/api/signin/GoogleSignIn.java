// Stand-in for Google's sign-in entry point: the sign-in service is not part of this project.
// The sign-in screen answers with an intent whose extras hold the account: "id", "givenName",
// "familyName", "email" and "photoUrl" (all strings).
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignIn {

	static GoogleSignInAccount signedIn;

	/**
	 * The options argument is ignored here, unlike Play services, whose client signs in as the
	 * options request.
	 */
	public static GoogleSignInClient getClient (Activity activity, GoogleSignInOptions options) {
		return new GoogleSignInClient(activity);
	}

	public static Task<GoogleSignInAccount> getSignedInAccountFromIntent (Intent data) {
		if (data == null || data.getStringExtra("id") == null) {
			return Tasks.forException(new Exception("No signed-in account in the result"));
		}
		String photo = data.getStringExtra("photoUrl");
		signedIn = new GoogleSignInAccount(data.getStringExtra("id"), data.getStringExtra("givenName"),
				data.getStringExtra("familyName"), data.getStringExtra("email"), photo == null ? null : Uri.parse(photo));
		return Tasks.forResult(signedIn);
	}
}
