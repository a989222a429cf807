/*
 * Estimates the soft keyboard height as the part of mainView's height that lies outside the
 * window's visible display frame. Negative results and any failure become 0. The lifecycle and
 * result hooks are empty apart from returning true.
 */
package org.velritor.extension;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewTreeObserver;

public class KeyboardHeight extends Extension {
	
	private static final String TAG = "KeyboardHeight"; 
    /**
     * Reused on every call instead of allocating a new Rect.
     */
    private static Rect mVisibleRect = new Rect();
	 
	public static float getSoftKeyboardHeight() 
    {
        float keyboardHeight = 0;
        
        try
        {
	        mainActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(mVisibleRect);
	        // For a view 1920 px tall and a visible frame 1200 px tall, this gives 720.
	        keyboardHeight = mainView.getHeight() - mVisibleRect.height();
            if (keyboardHeight < 0) {// 有的时候这个值会是负的
                keyboardHeight = 0;
            }
        }catch(Exception e)
        {
        }
        
		Log.e(TAG, "height:"+  keyboardHeight);
        
        return keyboardHeight;
    }
	
	@Override
	public void onCreate (Bundle savedInstanceState) {
			
			mainView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			    @Override
			    public void onGlobalLayout() {
			    }
			});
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
	
	@Override
	public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	    return true;
	}

	@Override
	public boolean onActivityResult (int requestCode, int resultCode, Intent data) {
		return true;
	}

}
