package com.elririo.dorlario;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.Window;

/**
 * Shows the splash layout for up to 2 seconds, then opens LoginScreen; a touch ends the wait
 * early.
 */
public class SplashScreen extends Activity
{
	private Thread mSplashThread;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
		setContentView(R.layout.splashscreen);

		final SplashScreen Screen=this;
		mSplashThread = new Thread() 
		{
			@Override
			public void run()
			{
				try 
				{
					// Waits on the thread object itself, the same monitor onTouchEvent notifies,
					// so a touch wakes it at once.
					synchronized(this)
					{
						// Wait given period of time or exit on touch 
						wait(2000);
					}
				}
				catch(InterruptedException ex)
				{
					// Interrupted by onDestroy: the screen was left or is being recreated, so
					// LoginScreen is not opened from here.
					return;
				}
				finish();
				// Run next activity
				Intent intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				intent.setClass(Screen, LoginScreen.class);
				startActivity(intent);
				overridePendingTransition(R.anim.splashfadeout, R.anim.mainfadein);
			}
		};
		mSplashThread.start();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		mSplashThread.interrupt();
	}

	@Override
	public boolean onTouchEvent(MotionEvent evt) 
	{
		if (evt.getAction() == MotionEvent.ACTION_DOWN) 
		{
			// notifyAll needs the monitor held. A touch after the wait has ended notifies nobody.
			synchronized(mSplashThread)
			{
				mSplashThread.notifyAll();
			}
		}
		// Every touch event is consumed.
		return true;
	}
}
