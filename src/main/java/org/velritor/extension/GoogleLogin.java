/*
 * Signs the player in with Google and reports the result to the game through the HaxeObject given
 * to setCallback. login first tries a silent sign-in with a lazily built client that requests the
 * email. If that fails, it launches the interactive sign-in activity with request code 700, whose
 * result arrives in onActivityResult. Both routes end either in onSignInSuccess, which packs id,
 * name, email and photo into JSON for onLogin, or in onLoginError.
 */
package org.velritor.extension;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.security.MessageDigest;

import org.velritor.lime.HaxeObject;
import org.json.JSONException;
import org.json.JSONObject;

public class GoogleLogin extends Extension
{
  private static final int REQUEST_CODE_SIGN_IN = 700;
  private static final String TAG = "GoogleLogin";
  private static GoogleSignInClient signInClient;

  public static void login()
  {
    Log.e(TAG, "Start silent sign-in.");
    
    // Built on the first login and reused afterwards.
    if(signInClient == null)
    {
      signInClient = buildGoogleSignInClient();
    }
    
    signInClient.silentSignIn().addOnSuccessListener(new OnSuccessListener<GoogleSignInAccount> ()
                                                      {
                                                        @Override
                                                        public void onSuccess (GoogleSignInAccount googleSignInAccount)
                                                        {
                                                          Log.e(TAG, "onSuccess.");
                                                          
                                                          onSignInSuccess(googleSignInAccount);
                                                        }
                                                      }).addOnFailureListener(new OnFailureListener()
                                                                              {
                                                                                @Override
                                                                                public void onFailure (Exception e)
                                                                                {
                                                                                  Log.e(TAG, "onFailure.", e);
                                                                                  
                                                                                  // Any silent failure falls back to the interactive
                                                                                  // sign-in screen. Its outcome comes back through
                                                                                  // onActivityResult with code 700.
                                                                                  mainActivity.startActivityForResult(signInClient.getSignInIntent(), REQUEST_CODE_SIGN_IN);
                                                                                }
                                                                              });
  }
  
  public static void onSignInSuccess (GoogleSignInAccount googleSignInAccount)
  {
    try
    {
      JSONObject json = new JSONObject();
      json.put("id", googleSignInAccount.getId());
      // A missing part prints as the text null, so a missing family name gives a name ending in "
      // null".
      json.put("name", googleSignInAccount.getGivenName() + " " + googleSignInAccount.getFamilyName());
      json.put("mail", googleSignInAccount.getEmail());
      // A null photo drops the key, since JSONObject.put with a null value removes the name.
      json.put("photo", googleSignInAccount.getPhotoUrl());
      
      callback.call("onLogin", new Object[]{json.toString()});
    }
    catch (JSONException e)
    {
      Log.e(TAG, "JSONObject", e);
      
      // This path passes a String, while onActivityResult passes the task's Exception object, so
      // onLoginError receives different argument types.
      callback.call("onLoginError", new Object[]{"Json Error"});
    }
  }
  
  public static GoogleSignInClient buildGoogleSignInClient ()
  {
    GoogleSignInOptions signInOptions =
        new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestEmail()
            .build();
    return GoogleSignIn.getClient(mainActivity, signInOptions);
  }
  
  @Override
  public boolean onActivityResult (int requestCode, int resultCode, Intent data)
  {
    Log.e(TAG, "onActivityResult" + requestCode + " " + resultCode);
    
    if (requestCode == REQUEST_CODE_SIGN_IN)
    {
      // The task is parsed before resultCode is checked, so its exception can be reported on both
      // failure branches.
      Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
      
      if (resultCode == Activity.RESULT_OK)
      {
        Log.e(TAG, "Signed in successfully");
        
        if (task.isSuccessful())
        {
          onSignInSuccess(task.getResult());
        }
        else
        {
          Log.e(TAG, "Unable to retrieve signed in account.", task.getException());
  
          callback.call("onLoginError", new Object[]{task.getException()});
        }
      }
      else
      {
        Log.e(TAG, "Unable to sign in, result code " + task.getException());
        
        callback.call("onLoginError", new Object[]{task.getException()});
      }
    }
    
    // Returns true for every request code, not only REQUEST_CODE_SIGN_IN.
    return true;
  }
  
  /**
   * Shared by all paths and called without a null check, so setCallback must run before login
   * produces a result.
   */
  public static HaxeObject callback = null;
  
  public static void setCallback (HaxeObject objCallback)
  {
    callback = objCallback;
  }
  
  /**
   * Returns a Base64 SHA-1 digest of the app's signing certificate; with several signatures, the
   * last one wins. Returns null if the lookup fails. Base64.DEFAULT ends the text with a newline.
   */
  public static String printKeyHash(Activity context) {
  
    PackageInfo packageInfo;
  
    String key = null;
  
    try {
      //getting application package name, as defined in manifest
      String packageName = context.getApplicationContext().getPackageName();
  
      //Retrieving package info
      packageInfo = context.getPackageManager().getPackageInfo(packageName,
          PackageManager.GET_SIGNATURES);
      Log.e("Package Name=", context.getApplicationContext().getPackageName());
  
      for (Signature signature : packageInfo.signatures) {
        // "SHA" selects SHA-1, giving a 20-byte digest, and a new digest is made for each
        // signature.
        MessageDigest md = MessageDigest.getInstance("SHA");
        md.update(signature.toByteArray());
        key = new String(Base64.encode(md.digest(), Base64.DEFAULT));
  
        Log.e("Key Hash=", key);
      }
    } catch (Exception e) {
      Log.e("Exception", e.toString());
    }
  
    return  key;
  }
}
