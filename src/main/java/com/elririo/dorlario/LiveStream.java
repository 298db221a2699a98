/*
 * Plays a live stream in a WebView. onCreate reads the server address, auth token and stream name
 * from the launching intent and measures the shorter screen side; loadUri then picks one of four
 * player sizes and loads a page URL carrying those values. A page may request a fullscreen view,
 * which the inner chrome client wraps in a black holder on the window's decor view while forcing
 * landscape. That fullscreen state lives in the activity's fields, so any new instance of the
 * client can hide it. Back and onStop hide that view first, and Back finishes the activity only
 * when none is shown.
 */
package com.elririo.dorlario;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.dorlario.model.InitStream;

public class LiveStream extends Activity 
{

			WebView mWebView;
			ProgressBar mProgressBar4;
			int mErrorFlag = 0;

			String mOsVersion;
			int screenWidth = 0;
			int ScreenHeight = 0;	
			Handler mMessage;
			Context mContext;
			String mAuthTocken,mSSAddrress,mStreamName;
			InitStream mInitStream;
		   
			@SuppressLint("NewApi")
			@Override
			public void onCreate(Bundle savedInstanceState) 
			{
				// Extras are read before super.onCreate; a missing extra is null and, once
				// concatenated into the URL, becomes the text "null".
				Intent intent = getIntent();
				mAuthTocken=intent.getStringExtra("AuthTocken");
				
				mSSAddrress=intent.getStringExtra("SSAddrress");
				
				mStreamName=intent.getStringExtra("StreamName");
				
				this.requestWindowFeature(Window.FEATURE_NO_TITLE);
				
				super.onCreate(savedInstanceState);
				Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));  
				mOsVersion = android.os.Build.VERSION.RELEASE;
				mContext = this;
				setContentView(R.layout.livestream);
					  
				mProgressBar4 = (ProgressBar) findViewById(R.id.progressbar4);
		
				mWebView = (WebView) findViewById(R.id.WVwvHistory);

				DisplayMetrics metrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
				// In landscape the display height is the shorter side, so screenWidth holds the
				// portrait width in both orientations: a 1280x720 landscape display gives 720, the
				// same as its 720x1280 portrait form.
				int orientation = this.getResources().getConfiguration().orientation;
				switch (orientation) 
				{
		            case Configuration.ORIENTATION_PORTRAIT:
			                screenWidth = metrics.widthPixels;
			                break;   	   
			           case Configuration.ORIENTATION_LANDSCAPE:
			        	    screenWidth = metrics.heightPixels;
			                break;
			           default:
			                screenWidth = metrics.widthPixels;
			                break;
				}

				ScreenHeight = metrics.heightPixels;
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) 
				{
					mWebView.setScrollY(mWebView.getContentHeight());
				}

				// Below API 14 the default chrome client stays, so pages get no fullscreen
				// handling from this class.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
					mWebView.setWebChromeClient(new FullscreenableChromeClient(this));
				mWebView.setWebViewClient(new WebViewClient()
				{
				    @Override
				    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) 
				    {
				        // Any certificate error cancels the request, so the page does not load
				        // over a connection that failed verification.
				        handler.cancel();
				    }
				});

		
				mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
				mWebView.getSettings().setJavaScriptEnabled(true);
				mWebView.getSettings().setPluginsEnabled(true);
				mWebView.setVerticalScrollBarEnabled (false);
				mWebView.setHorizontalScrollBarEnabled(false);
				mWebView.setOnTouchListener(
				new View.OnTouchListener() 
				{
					// Returns true only for ACTION_MOVE, consuming drags so the WebView does not
					// scroll or pan, while taps and other actions still reach it.
					public boolean onTouch(View v, MotionEvent ev) 
					{
						boolean bretValue=false;
						if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) 
						{
							bretValue=ev.getAction() == MotionEvent.ACTION_MOVE;
						}
						else
						{
							bretValue=ev.getAction() == MotionEvent.ACTION_MOVE;
						}
						return bretValue;
					}
				});
	
				mErrorFlag = 0;
				loadUri();
			}
	
	
	
		private void loadUri() 
		{
			// mErrorFlag gates the load; onCreate resets it to 0 just before calling here.
			if (mErrorFlag == 0) 
			{
				String uri = "https://connect.vendor.example/android/default.aspx?";
				
				// Four width bands choose the player size: up to 400 gives 240x160, up to 480
				// gives 320x230, 481 to 800 gives 340x250, and above 800 gives 550x320, with
				// pageHeight equal to player height. A 720-pixel width lands in the third band.
				// The bands cover every int, so a URL is loaded whenever the flag is 0.
				if (screenWidth<=400) 
					{	
						// AV carries the Android release string, and language comes from the
						// LanguageCode resource, so it follows the device locale.
						uri = uri +"SSA="+mSSAddrress+"&AT="+mAuthTocken+"&SN="+mStreamName+"&playerWidth=240&playerHeight=160&pageHeight=160&language="+getResources().getString(R.string.LanguageCode)+"&AV="+mOsVersion;
						mWebView.loadUrl(uri);
					}
				else if (screenWidth<=480)
					{
						uri = uri +"SSA="+mSSAddrress+"&AT="+mAuthTocken+"&SN="+mStreamName+"&playerWidth="+320+"&playerHeight="+230+"&pageHeight="+230+"&language="+getResources().getString(R.string.LanguageCode)+"&AV="+mOsVersion;
						mWebView.loadUrl(uri);
					}
				else if(480<screenWidth && screenWidth<=800)
					{
						uri = uri +"SSA="+mSSAddrress+"&AT="+mAuthTocken+"&SN="+mStreamName+"&playerWidth="+340+"&playerHeight="+250+"&pageHeight="+250+"&language="+getResources().getString(R.string.LanguageCode)+"&AV="+mOsVersion;
						mWebView.loadUrl(uri);
					}
				else if (screenWidth>800)
					{
						uri = uri +"SSA="+mSSAddrress+"&AT="+mAuthTocken+"&SN="+mStreamName+"&playerWidth="+550+"&playerHeight="+320+"&pageHeight="+320+"&language="+getResources().getString(R.string.LanguageCode)+"&AV="+mOsVersion;
						mWebView.loadUrl(uri);
					}
			}
			// loadUrl only starts loading, so the bar is hidden at once, before the page has
			// finished.
			mProgressBar4.setVisibility(View.INVISIBLE);
	
		}

		
		
		@Override
		public boolean onKeyDown(int keycode, KeyEvent event) 
		{
			return super.onKeyDown(keycode, event);
		}

	private FrameLayout mContentView;
	private FrameLayout mFullscreenContainer;
	/**
	 * A non-null mCustomView marks fullscreen as active; onStop, onBackPressed and both
	 * chrome-client callbacks test it.
	 */
	private View mCustomView;
	private WebChromeClient.CustomViewCallback mCustomViewCallback;
	private int mOriginalOrientation;
	
	protected void onStop() 
	{
		super.onStop();
		// Hides the fullscreen video as Back does: the holder leaves the decor view, the
		// fullscreen flag and the orientation are restored and the WebView is told, so a later
		// onBackPressed finishes the activity.
		if (mCustomView != null) 
		{
			new FullscreenableChromeClient(LiveStream.this).onHideCustomView();
		}
	}

	@Override
	public void onBackPressed() 
	{
		// The first Back only leaves fullscreen; a second Back, with mCustomView now null, closes
		// the screen.
		if (mCustomView != null) 
		{
			FullscreenableChromeClient fscc = new FullscreenableChromeClient(
			   LiveStream.this);
			fscc.onHideCustomView();
		} 
		else 
		{
			this.finish();
		}
	}

	public class FullscreenableChromeClient extends WebChromeClient 
	{

		protected Activity mActivity = null;
	
		private final FrameLayout.LayoutParams COVER_SCREEN_PARAMS = new FrameLayout.LayoutParams(
			ViewGroup.LayoutParams.FILL_PARENT,
			ViewGroup.LayoutParams.FILL_PARENT);
	
		public FullscreenableChromeClient(Activity activity) 
		{
			this.mActivity = activity;
		}
	
		@SuppressLint("NewApi")
		@Override
		public void onShowCustomView(View view, int requestedOrientation,
				CustomViewCallback callback) 
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) 
			{
				// if a view already exists then immediately terminate the new
				// one
				if (mCustomView != null) 
				{
					callback.onCustomViewHidden();
					return;
				}
				// Saved before landscape is forced below, so onHideCustomView can put it back.
				mOriginalOrientation = mActivity.getRequestedOrientation();
				FrameLayout decor = (FrameLayout) mActivity.getWindow().getDecorView();
				mFullscreenContainer = new FullscreenHolder(mActivity);
				mFullscreenContainer.addView(view, COVER_SCREEN_PARAMS);
				// Added to the decor view over the whole window, so the holder covers the content
				// view without changing the activity's layout.
				decor.addView(mFullscreenContainer, COVER_SCREEN_PARAMS);
				mCustomView = view;
				setFullscreen(true);
				// Kept so onHideCustomView can tell the WebView the view was dismissed.
				mCustomViewCallback = callback;
				LiveStream.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}

			super.onShowCustomView(view, requestedOrientation, callback);
		}
		
		@Override
		public void onHideCustomView() {
		if (mCustomView == null)
			return;
		
		// Runs while mCustomView is still set, so setFullscreen resets system UI visibility on the
		// custom view.
		setFullscreen(false);
		FrameLayout decor = (FrameLayout)mActivity.getWindow().getDecorView();
		decor.removeView(mFullscreenContainer);
		mFullscreenContainer = null;
		mCustomView = null;
		// Tells the WebView the fullscreen view is gone, so the page's player knows fullscreen has
		// ended.
		mCustomViewCallback.onCustomViewHidden();
		mActivity.setRequestedOrientation(mOriginalOrientation);
		}

		private class FullscreenHolder extends FrameLayout 
		{
			public FullscreenHolder(Context ctx) 
			{
				super(ctx);
				setBackgroundColor(ctx.getResources().getColor(android.R.color.black));
			}
		
			@Override
			public boolean onTouchEvent(MotionEvent evt) 
			{
				// Consumes every touch that reaches the holder, so nothing beneath the fullscreen
				// view reacts to it.
				return true;
			}
		}
		
		@SuppressLint("NewApi")
		private void setFullscreen(boolean enabled) 
		{
			Window win = mActivity.getWindow();
			WindowManager.LayoutParams winParams = win.getAttributes();
			final int bits = WindowManager.LayoutParams.FLAG_FULLSCREEN;
				 
			// Sets or clears only FLAG_FULLSCREEN and keeps the other window flags; setAttributes
			// below applies the change.
			if (enabled) 
			{
				winParams.flags |= bits;
			} 
			else 
			{
				winParams.flags &= ~bits;
				if (mCustomView != null) 
					mCustomView.setSystemUiVisibility(0);
				else 
					mContentView.setSystemUiVisibility(0);
			}
				 
			win.setAttributes(winParams);
		}
	}
}
