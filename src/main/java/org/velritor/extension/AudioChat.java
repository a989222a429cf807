/*
 * Drives a voice chat page in a WebView from static game calls, turning each room operation into a
 * JavaScript string that runs on the UI thread. onCreate builds the WebView once. joinRoom stores
 * its script in action and checks or requests audio permissions, and a grant leads to loadWebView.
 * When the chat page reaches 100% progress, loaded is set and a timer replays action 1.5 seconds
 * later, so a join made before the page was ready still runs. The other room calls run only while
 * loaded is true, and refresh clears both flags.
 */
package org.velritor.extension;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AudioChat extends Extension {
	
	private final static int AUDIO_REQUEST = 1889;
	private static WebView mWebView;
	/**
	 * Written on the UI thread by onProgressChanged and read from whichever thread makes the room
	 * calls, hence volatile. While it is false, leave, destroy and mute calls are dropped rather
	 * than queued.
	 */
	private static volatile boolean loaded = false;
	/**
	 * Set by either the runtime permission path or the page's own permission request. While it is
	 * false, joinRoom rechecks permissions and forces a reload.
	 */
	private static volatile boolean resourcesGranted = false;
	/**
	 * onProgressChanged treats a load as finished only when the current URL contains this host.
	 */
	private static String mCustomURL = "https://voice.example/audiochat/audiochat.html";
	
	private static Timer timer = new Timer();
	/**
	 * Holds only the latest join script. Each joinRoom overwrites it, and doAction reads it when
	 * it finally runs, not when it was scheduled.
	 */
	private static volatile String action = "";
	
	private static final String TAG = "AUDIO CHAT";
	
	/**
	 * Clears both flags without touching the WebView or action, so the next joinRoom rechecks
	 * permissions and reloads the page before the stored join is replayed.
	 */
	static public void refresh()
    {
		Log.e(TAG, "refresh");
		
		loaded = false;
		resourcesGranted = false;
    }
	
	/**
	 * Runs on the timer thread, so it posts to the UI thread, where WebView calls must be made.
	 * The JavaScript result is ignored.
	 */
	private static void doAction() {
		
		Log.e(TAG, "doAction:"+  action);
		
		mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	
            	mWebView.evaluateJavascript(action, null);
            	
            }
        }); 
		
	}
	
	static public int createRoom(final int roomId)
    {
		try {
			Log.e(TAG, "createRoom:"+  roomId);
			
		} catch (Exception e) {
			Log.e(TAG, "createRoom error:" + e.toString());
		}
		
        return 0;
    }
	
	static public int joinRoom(final int roomId)
    {   	
		try {

			Log.e(TAG, "joinRoom:"+  roomId);
			
			// For roomId 42 this builds "roomExist(42);joinRoom(42, '');", which both the
			// immediate path below and doAction evaluate.
			action = "roomExist(" + roomId + ");"+
			 "joinRoom(" + roomId + ", '');";
			
			// Setting loaded to false makes the page reload after the check. If both permissions
			// are already granted, checkForAndAskForPermissions loads it at once; otherwise the
			// load waits for onRequestPermissionsResult.
			if(!resourcesGranted)
			{
				loaded = false;
				
				checkForAndAskForPermissions(mainActivity);
			}
			
			// Runs the join now only when the page is ready; otherwise the timer started by the
			// next completed load replays action.
			if(loaded)
			{
				mainActivity.runOnUiThread(new Runnable() {
		            @Override
		            public void run() {

		    			Log.e(TAG, "joinRoom LOADED:"+  roomId);
		            	
		            	mWebView.evaluateJavascript(action, null);
		            	
		            }
		        }); 
			}

		} catch (Exception e) {
			Log.e(TAG, "joinRoom error:" + e.toString());
		}
		
        return 0;
    }
	
	/**
	 * Sent only while loaded. Unlike joinRoom it is not stored in action, so a call made before
	 * the page finishes loading has no effect.
	 */
	static public int leaveRoom(final int roomId)
    {
		try {
			
			if(loaded)
			{
				mainActivity.runOnUiThread(new Runnable() {
		            @Override
		            public void run() {
		            	
		            	mWebView.evaluateJavascript("leaveRoom(" + roomId + ");", null);
		            	
		            }
		        }); 
			}

		} catch (Exception e) {
			Log.e(TAG, "error:" + e.toString());
		}

		Log.e(TAG, "leaveRoom:"+  roomId);
		
		return 0;
    }
	
	static public int destroyRoom(final int roomId)
    {
		try {

			if(loaded)
			{
				mainActivity.runOnUiThread(new Runnable() {
		            @Override
		            public void run() {
		            	
		            	mWebView.evaluateJavascript("destroyRoom(" + roomId + ");", null);
		            	
		            }
		        }); 
			}

		} catch (Exception e) {
			Log.e(TAG, "error:" + e.toString());
		}

		Log.e(TAG, "destroyRoom:"+  roomId);
		
        return 0;
    }
	
	/**
	 * An argument of 1 sends "muteMe(true);", and any other value, e.g. 0 or 2, sends
	 * "muteMe(false);".
	 */
	static public int muteMe(final int me)
	{
		Log.e(TAG, "muteMe:"+  (me == 1));
		
		try {

			if(loaded)
			{
				mainActivity.runOnUiThread(new Runnable() {
		            @Override
		            public void run() {
		            	
		            	mWebView.evaluateJavascript("muteMe(" + (me == 1) + ");", null);
		            	
		            }
		        }); 
			}

		} catch (Exception e) {
			Log.e(TAG, "error:" + e.toString());
		}
		
		return 0;
	}
	
	// handles the requesting results
	@Override
	public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

	    try{
		    // Only grantResults[0] is inspected. When both permissions were requested, that entry
		    // belongs to RECORD_AUDIO, the first one added.
		    if (requestCode == AUDIO_REQUEST && grantResults.length > 0) {
		        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) 
		        {
		            // Both permissions are rechecked directly, so a partial grant, e.g. audio
		            // allowed but settings refused, neither sets resourcesGranted nor loads the
		            // page.
		            int RecordAudioPerm = ContextCompat.checkSelfPermission(mainActivity, Manifest.permission.RECORD_AUDIO);
		            int ModifyAudioSettingsPerm = ContextCompat.checkSelfPermission(mainActivity, Manifest.permission.MODIFY_AUDIO_SETTINGS);
		
		            if (RecordAudioPerm == PackageManager.PERMISSION_GRANTED && ModifyAudioSettingsPerm == PackageManager.PERMISSION_GRANTED) {
		
		            	Log.e(TAG, "PERMISSION GRANTED");
		            	
		    		   resourcesGranted = true;
		    		    
		    		   loadWebView();
		            }
		        } 
		    }
	    }catch(Exception e){
		       Log.e(TAG,"error:" + e.toString());
	    }

	    // Returns true for every request code and outcome, including codes other than
	    // AUDIO_REQUEST.
	    return true;
	}
	@Override
	public void onCreate (Bundle savedInstanceState) {
		
		Log.e(TAG, "onCreate");
		
		try {
			createWebView();
		} catch (Exception e) {
			Log.e(TAG, "error:" + e.toString());
		}
	}
	
	private static void checkForAndAskForPermissions(Activity activity) 
	{
		try
		{
			int RecordAudioPerm = ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO);
			int ModifyAudioSettingsPerm = ContextCompat.checkSelfPermission(activity, Manifest.permission.MODIFY_AUDIO_SETTINGS);
		
			Log.e(TAG, "CURRENT PERMISSIONS " + ModifyAudioSettingsPerm + " , "+ RecordAudioPerm);
			
		   if(RecordAudioPerm == PackageManager.PERMISSION_GRANTED && ModifyAudioSettingsPerm == PackageManager.PERMISSION_GRANTED)
			{
			   // we already have both permissions
			   resourcesGranted = true;
			   
			   Log.e(TAG, "Granted OK APP");
			   
			   loadWebView();
			} 
		   else 
		   {
			   // Only the missing permissions are requested. With audio granted but settings not,
			   // the array holds just MODIFY_AUDIO_SETTINGS.
			   List<String> permToRequest = new ArrayList<>();
			   if (RecordAudioPerm != PackageManager.PERMISSION_GRANTED) {
				   permToRequest.add(Manifest.permission.RECORD_AUDIO);
			   }
			   if (ModifyAudioSettingsPerm != PackageManager.PERMISSION_GRANTED) {
				   permToRequest.add(Manifest.permission.MODIFY_AUDIO_SETTINGS);
			   }
		
			   Log.e(TAG, "REQUEST PERMISSIONS " + permToRequest);
			
			   loaded = false;
			   
			   ActivityCompat.requestPermissions(
				        activity,
					    permToRequest.toArray(new String[permToRequest.size()]),
					    AUDIO_REQUEST);
		   }
		}catch(Exception e){
		   Log.e(TAG,  "error:" + e.toString());
		}
	}
	
	private static void loadWebView() {
		
		// Skipped while loaded, so a repeated grant does not reload a page that is already ready.
		if (!loaded) {

			Log.e(TAG, "loadWebView");

			mainActivity.runOnUiThread(new Runnable() {
				public void run() {

					mWebView.clearCache(true);
					mWebView.clearHistory();
					// onProgressChanged ignores the about:blank step because its URL test passes
					// only for the chat host, so only the second load can set loaded.
					mWebView.loadUrl("about:blank");
					mWebView.loadUrl(mCustomURL);
				}
			});
		}
	}
	
	private static void createWebView()
	{
		// mWebView is assigned inside the posted runnable, so it stays null until the UI thread
		// runs it.
		if(mWebView == null)
		{
			mainActivity.runOnUiThread(new Runnable() {
				public void run() {

					mWebView = new WebView(mainActivity);
					
			    	WebSettings webSettings = mWebView.getSettings();
			        webSettings.setJavaScriptEnabled(true);
			        
			        
			        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			            mWebView.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);
			        }
			        
			        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
			        
			        webSettings.setAllowContentAccess(true);
			        webSettings.setAllowFileAccessFromFileURLs(true);
			        webSettings.setAllowUniversalAccessFromFileURLs(true);
			        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
			        // Lets the page start audio without a tap in the WebView.
			        webSettings.setMediaPlaybackRequiresUserGesture(false);
			        
			        mWebView.setWebChromeClient(
			        	    new WebChromeClient() {
			        	        // The page's media requests are granted in full only for these two
			        	        // exact origins, compared as strings including the trailing slash.
			        	        // Any other origin is denied, and a grant also sets
			        	        // resourcesGranted.
			        	        public void onPermissionRequest(final PermissionRequest request) {
			        	            mainActivity.runOnUiThread(new Runnable() {
			        	                @SuppressLint("NewApi")
										@Override
			        	                public void run() {
			        	                	
			        	                	if(request.getOrigin().toString().equals("https://voice.example/") ||
			        	                			request.getOrigin().toString().equals("https://webrtc.github.io/"))
			        	                	{
				        	            		resourcesGranted = true;
				        	                    request.grant(request.getResources());
			        	                	
			    	        	                	Log.e(TAG, "Granted OK WV");
			        	                	}
			        	                	else
			        	                	{
			        	                		request.deny();
			        	                	}
			            	                
			        	                }
			        	            });
			        	        }
			        	        
			        	        @Override
			        	        public void onProgressChanged(WebView view, int progress) {
			        	        	
			        	        	Log.e(TAG, "onProgressChanged:"+  view.getUrl() + " " + progress);
			        	        	
			        	        	// Only a URL containing the chat host at 100% counts as
			        	        	// loaded, so the about:blank step, or early progress with no
			        	        	// URL yet, never sets the flag. The flag is set only once per load.
			        	        	if (!loaded && view.getUrl() != null && view.getUrl().contains("voice.example")) {
			        	        		if (progress == 100) {
			        	        			
			        	        			Log.e(TAG, "onProgressChanged LOADED");
			        	        			
					        	    		loaded = true;
					        	    		
					        	    		// Each completed load schedules one replay on the
					        	    		// shared timer, so action is evaluated 1500 ms after
					        	    		// the page reaches 100%.
					        	    		timer.schedule(new TimerTask()
					        	    		{
					        	    			@Override
					        	    			public void run()
					        	    			{
					        	    				Log.e(TAG, "timer run");
					        	    				
					        	    				doAction();
					        	    			}
					        	    		}, 1500);
			                    		}
			            			}
			        	        }
			        	    });
				}
			});
		}
	}
	
	private static void setUpWebViewDefaults(WebView webView) {
    }

	@Override
	public boolean onActivityResult (int requestCode, int resultCode, Intent data) {
		return true;
	}
	
	
	@Override
	public void onDestroy () {

	}
	

	@Override
	public void onPause () {
		
	}
	

	@Override
	public void onRestart () {

	}
	

	@Override
	public void onResume () {
		
	}
	
	

	@Override
	public void onStart () {

	}
	

	@Override
	public void onStop () {

	}

}
