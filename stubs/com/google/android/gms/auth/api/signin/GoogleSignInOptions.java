// Stand-in for Google's sign-in options: the sign-in service is not part of this project, and
// the stand-in's accounts carry whatever the sign-in screen gave, whatever is requested.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {

	public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions();

	public static class Builder {

		public Builder (GoogleSignInOptions options) {
		}

		public Builder requestEmail () {
			return this;
		}

		public GoogleSignInOptions build () {
			// Keeps no requests, unlike the Play services builder.
			return new GoogleSignInOptions();
		}
	}
}
