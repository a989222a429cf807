// Stand-in for Google's signed-in account: the sign-in service is not part of this project.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

/**
 * Unlike the Play services class, this stub lacks getDisplayName, getIdToken and granted scopes.
 */
public class GoogleSignInAccount {

	private final String id, givenName, familyName, email;
	private final Uri photoUrl;

	GoogleSignInAccount (String id, String givenName, String familyName, String email, Uri photoUrl) {
		this.id = id;
		this.givenName = givenName;
		this.familyName = familyName;
		this.email = email;
		this.photoUrl = photoUrl;
	}

	public String getId () {
		return id;
	}

	public String getGivenName () {
		return givenName;
	}

	public String getFamilyName () {
		return familyName;
	}

	public String getEmail () {
		return email;
	}

	public Uri getPhotoUrl () {
		return photoUrl;
	}
}
