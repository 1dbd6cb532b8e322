/*
 * Shows the splash layout and steps an ImageView through six frames, one every 200 ms, on the UI
 * thread. Meanwhile a background thread waits up to 5000 ms in 100 ms steps, then starts the
 * NumberIt activity and finishes. A touch ends the wait early. onStop halts the animation and
 * cancels the launch through the volatile flags the thread reads.
 */
package com.example.numberit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.ImageView;

public class SplashScreen extends Activity{
	
	protected volatile boolean _active = true;
	protected int _splashTime = 5000;
	protected ImageView signwindow;
	/**
	 * Room for ten resource ids, of which imgNumFrames are filled.
	 */
	protected int[] imgFrameList = new int[10];
	protected int imgNumFrames = 0;
	protected int imgFrameNdx = 0;
	protected volatile boolean notBackButton = true;
	boolean areWeStillRunning = true;
    
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        
        Thread splashThread = new Thread(){
        	@Override
        	public void run() {
        		try {
        			int waited = 0;
        			// This loop runs at most 50 sleeps, or fewer once a touch or onStop clears
        			// _active.
        			while (_active && (waited < _splashTime)) {
        				sleep(100);
        				if(_active) {
        					waited +=100;
        				}
        			}
			} catch (InterruptedException e) {
				// do nothing
			}
			finally {
				// Only onStop clears this flag, so leaving the screen finishes without launching
				// the game. A touch still launches it.
				if(notBackButton)
				{
					startActivity(new Intent("com.example.numberit.NumberIt"));
				}
				finish();
			}
        		
        	}
        };
		signwindow = (ImageView)findViewById(R.id.signwindow);
		imgFrameList[ imgNumFrames++ ] = R.drawable.welcome01;
		imgFrameList[ imgNumFrames++ ] = R.drawable.welcome02;
		imgFrameList[ imgNumFrames++ ] = R.drawable.welcome03;
		imgFrameList[ imgNumFrames++ ] = R.drawable.welcome04;
		imgFrameList[ imgNumFrames++ ] = R.drawable.welcome05;
		imgFrameList[ imgNumFrames++ ] = R.drawable.welcome06;
		// This shows the first frame at once. Each later frame comes through updater.
		doTheImageUpdate();
        splashThread.start();
    } 
    
	@Override
	protected void onStop() {
		super.onStop();
		areWeStillRunning = false;
		notBackButton = false;
		_active = false;
	}
	void doTheImageUpdate() {
		if(areWeStillRunning) {
			if(imgFrameNdx < imgNumFrames) {
				signwindow.setImageResource( imgFrameList[ imgFrameNdx++ ]);
			} else {
				// After the last frame, one more post is still made, but updater sees this flag
				// false and stops.
				areWeStillRunning = false;
			}
			signwindow.postDelayed(updater, 200);
		}
	}
	Runnable updater = new Runnable() {
		@Override
		public void run() {
			if(areWeStillRunning)
				doTheImageUpdate();
		}
	};

    @Override
    public boolean onTouchEvent(MotionEvent event){
    	if(event.getAction() == MotionEvent.ACTION_DOWN) {
    		_active = false;
    	}
    	return true;
    }

}
