/*
 * Plays a video whose URL comes from FactoryClass's video API, fetched on a worker thread either
 * by position alone or, in history mode, also with an image number and device sequence taken from
 * the intent. Worker threads post numeric codes to one Handler on the main thread: 10 sets up the
 * player, 2 hands the URL to the VideoView, 1 reports a playback error and 99 reports a fetch
 * failure and closes the screen. After a playback error the user may download the stream to a file
 * on external storage, and a second Handler then plays that file or shows a message and finishes.
 */
package com.elririo.dorlario;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.VideoView;

import com.dorlario.model.FactoryClass;
import com.dorlario.model.VideoApi;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class MediaPlayerView extends Activity implements MediaPlayer.OnPreparedListener {
	VideoView videoView;
	MediaController mMediaController;
	Context mContext;
	Handler mMessage;
	/**
	 * Starts true and is cleared by codes 2 and 99 and by the download handler; while it is true
	 * the back key does not close the screen.
	 */
	boolean misLoading=true;
	/**
	 * Shown by proceedPlayer and dismissed when the stream is prepared, when playback fails, or by
	 * the download handler.
	 */
	static ProgressDialog mDialog;
	private static final int VIDEO_MODE=0;
	private static final int HISTORY_MODE=1;
	int positionVideo;
	int modeOfVideo;
	String url;
	FactoryClass mFactory;
	VideoApi mVideoApi;
	AlertDialog alertDialog;
	static ProgressDialog mSecondDialog;
	Handler mSecondTry;
	private File mediaFile;
	String mImageNo,mDeviceSeq;
	@Override
	public boolean onKeyDown(int keycode, KeyEvent event) {
		if ((keycode == KeyEvent.KEYCODE_BACK)) {
			if(!(misLoading)){
			finish();
			}
			}
		return false;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
		FactoryClass.mMediaFlag=1;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mediaplayer);
		mContext=this;
		Intent intent = getIntent();
		positionVideo=intent.getIntExtra("position", 0);
		// The mode defaults to VIDEO_MODE (0); a value other than 0 or 1 starts no fetch and posts
		// no code.
		modeOfVideo =intent.getIntExtra("Mode", VIDEO_MODE);
		 // Created in onCreate, so its callbacks run on the main thread even though the codes are
		 // posted by worker threads.
		 mMessage = new Handler(new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					if(msg.what==1){
						// Code 1 comes from the playback error listener, so the loading dialog is
						// closed before the download offer is shown.
						mDialog.dismiss();
						processDownLoad();
					}
					else if (msg.what==2){
						misLoading = false;
						// Code 2 sets the URI on the main thread, where the view may be touched,
						// using the url field written by the fetch thread before it posted code
						// 10.
						videoView.setVideoURI(Uri.parse(url));									
						videoView.setMediaController(mMediaController);
						videoView.requestFocus();
					}
					else if(msg.what==99)
					{
						misLoading=false;
						UIControls.showToast( getResources().getString(R.string.CheckConnection),mContext);
						finish();						
					}
					else if (msg.what==10)
					{
						proceedPlayer();
					}
				
					return false;
				}
			});
		if (modeOfVideo==VIDEO_MODE)
		{
			mFactory = FactoryClass.getInstance();
			 Thread t = new Thread() {
				 public void run() {
						try {
							// The URL is copied into the url field before code 10 is posted, so
							// proceedPlayer and the handler see it. A null result and any
							// exception both end in code 99.
							mVideoApi = mFactory.getVideoApi(true,positionVideo);
						if(mVideoApi != null)	
						{
							url=mVideoApi.mURL;
							mMessage.sendEmptyMessage(10);
						}
						else
						{
							mMessage.sendEmptyMessage(99);
						}
					} catch (Exception e) {
						mMessage.sendEmptyMessage(99);
					}
				 }
		};
		t.start();
						
		}
		else if (modeOfVideo==HISTORY_MODE)
		{
		
			  mImageNo=intent.getExtras().getString("ImageNo");
			  mDeviceSeq=intent.getExtras().getString("DeviceSeq");
			mFactory = FactoryClass.getInstance();
			Thread t = new Thread() {
				public void run() {
					try {
						mVideoApi = mFactory.getVideoApi(true,positionVideo,mImageNo,mDeviceSeq);
		
					if(mVideoApi != null )	
					{
						url=mVideoApi.mURL;
						mMessage.sendEmptyMessage(10);
					}
					else
					{
						mMessage.sendEmptyMessage(99);
					}
					} catch (Exception e) {
						// Clears url so no stale address remains after a failed history fetch.
						url="";
						mMessage.sendEmptyMessage(99);
					}
				}
			};
			t.start();

		}
						
	}
	/**
	 * Finds the VideoView, shows the loading dialog, then on a worker thread attaches the prepared
	 * and error listeners and posts code 2 so the URI is set on the main thread. When the stream
	 * is prepared the dialog closes and playback starts. On error the player is stopped and reset
	 * and code 1 is posted to offer a download. Returning true marks the error as handled.
	 */
	protected void proceedPlayer() {
		 videoView = (VideoView) findViewById(R.id.VideoView);  
		 mMediaController = new MediaController(this);
		 mDialog = ProgressDialog.show(this, "",getResources().getString(R.string.LoadingPleaseWait));
		 mDialog.setCancelable(true);
		 Thread t=new Thread() 
			{
		 public void run() 
			{
				MediaPlayer.OnPreparedListener prepared = new MediaPlayer.OnPreparedListener() {
					 
			         @Override
			         public void onPrepared(MediaPlayer mp) {
			        	 mDialog.dismiss();
			        	 mMessage.sendEmptyMessage(0);
			        	 mp.start();
			          }
			     };
			 videoView.setOnPreparedListener(prepared);
			 videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() 
			 {
		      public boolean onError(MediaPlayer mp, int what, int extra) 
		      {
		    	  mp.stop();
		    	  mp.reset();
		    	  mDialog.dismiss();
		    	  mMessage.sendEmptyMessage(1);
		    	  return true;	    
		          }
			    
				
			 });
			 try {
				mMessage.sendEmptyMessage(2);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} 
			 
		}
		};  
		t.start();
		
	}

	/**
	 * Offers a download after a playback error: Download calls DownLoadAndPlay with the current
	 * url and Cancel closes the screen.
	 */
	protected void processDownLoad(){
		
		  AlertDialog.Builder builder = new AlertDialog.Builder(this);
		  alertDialog = builder.create();  	    
		  alertDialog.setTitle(getResources().getString(R.string.Unsupportedstream));
		  alertDialog.setMessage(getResources().getString(R.string.WantToTryDownloadingAndPlayThisVideo));
	      
	        // Set the Buttons
		  alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,"Download",
	        new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int whichButton) {
	            	DownLoadAndPlay(url);
	            	alertDialog.dismiss();
	            }
	        });
	        
	        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE,getResources().getString(R.string.Cancel),
	 	        new DialogInterface.OnClickListener() {
	 	            public void onClick(DialogInterface dialog, int whichButton) {
	 	            	alertDialog.dismiss();
	 	            	finish();
	 	            }
	 	        });

	        alertDialog.show();

	        Button button = (Button) alertDialog.findViewById(android.R.id.button1);
	        Button button1 = ((Button) alertDialog.findViewById(android.R.id.button2));
		
	}
	/**
	 * Shows a download dialog and creates mSecondTry before starting the worker thread that posts
	 * to it. The thread copies the URL's content to mediafile.3gp in external storage, posting 0
	 * on success or 1 on a URL, file or I/O error. The thread reads the url field, which holds the
	 * same value passed in as VideoUrl by processDownLoad.
	 */
	protected void DownLoadAndPlay(String VideoUrl) {
		try {
			mSecondDialog = ProgressDialog.show(this, "",getResources().getString(R.string.DownloadingPleasewait));
			mSecondDialog.setCancelable(true);
			Thread t=new Thread() {
				public void run(){
					try { 
						HttpsURLConnection con = (HttpsURLConnection) new URL(url).openConnection();
						InputStream is = con.getInputStream();
						mediaFile = new File(Environment.getExternalStorageDirectory(),"/mediafile.3gp");
			            FileOutputStream fos = new FileOutputStream(mediaFile);
			            // Copies in 16384-byte chunks until read returns zero or less; a
			            // 40000-byte stream takes three writes of 16384, 16384 and 7232 bytes.
			            byte[] buf = new byte[16384];
				           do {
				              int numread = is.read(buf);
				              if (numread <= 0)
				                 break;
				              fos.write(buf, 0, numread);
				           } while (true);
				           fos.flush();
				           fos.close();
				           mSecondTry.sendEmptyMessage(0);

					} catch (MalformedURLException e1) {
						mSecondTry.sendEmptyMessage(1);
						e1.printStackTrace();
					} catch (FileNotFoundException e1) {
						mSecondTry.sendEmptyMessage(1);
						e1.printStackTrace();
					} catch (IOException e1) {
						mSecondTry.sendEmptyMessage(1);
						e1.printStackTrace();
					}
									
					// Installed after the copy ends whatever its outcome, so a file that still
					// fails to play posts code 1 and leads to the unsupported message.
					videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				  	      public boolean onError(MediaPlayer mp, int what, int extra) 
				  	      {
				  	    	  mp.stop();
				  	    	  mp.reset();
				  	    	 mSecondTry.sendEmptyMessage(1);
				  	    	  return true;	    
				  	          }
				  		    
				  			 });
				}
			};
			// Closes both dialogs first. Code 0 plays the downloaded file and shows the controls;
			// code 1 shows the unsupported-video message, whose OK button closes the screen.
			mSecondTry = new Handler(new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					mSecondDialog.dismiss();
					if(mDialog.isShowing()){
					mDialog.dismiss();
					}
					if(msg.what==0){
					// Same location the worker wrote to: the external storage directory plus
					// /mediafile.3gp.
					String path = Environment.getExternalStorageDirectory()+ "/mediafile.3gp";			
			        videoView.setVideoPath(path);
			        videoView.setMediaController(mMediaController);
					videoView.requestFocus();						
					videoView.start();
					mMediaController.show();
					if(mSecondDialog.isShowing()){
						mSecondDialog.dismiss();
						}
					if(mDialog.isShowing()){
						mDialog.dismiss();
						}
					// Clears the loading flag so the back key can close the screen again.
					misLoading=false;
					}
					else if(msg.what==1){
						
						 AlertDialog.Builder builder = new AlertDialog.Builder(MediaPlayerView.this);
						 builder.setCancelable(true);
						 builder.setMessage(getResources().getString(R.string.VideoNotSupporting));
						 builder.setInverseBackgroundForced(true);
						 builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									finish();
								}
							});
							misLoading=false;
							AlertDialog alert = builder.create();
							alert.show();		
											
					}
					return false;
				}
			});
			// Started only after mSecondTry is assigned, because the thread posts its result to
			// that handler.
			t.start();
		} catch (Exception e) {
			e.printStackTrace();
			
		}
		
	}
	/**
	 * Left empty; the listener used for playback is the one attached in proceedPlayer.
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {
		
	}

}
