/*
 * Drives a camera screen in two modes selected by FactoryClass.mCameraBackFlag. Mode 0 shows the
 * chosen camera with its recording history and Live View, Record and Info buttons, while mode 1
 * shows a checkable list of cameras to pick from. Network calls run on short-lived threads that
 * report back by posting numbered messages to the mMessage handler on the UI thread, which updates
 * the views and chains the next step. Two 100 ms tick loops share that handler: message 6 counts
 * mRefreshCount up to reload the screen about every 23 seconds, and message 30 advances a 300-tick
 * recording timeline. Lifecycle callbacks, button clicks and static FactoryClass flags pause,
 * resume or cancel these loops.
 */
package com.elririo.dorlario;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlario.model.ActiveAlarms;
import com.dorlario.model.CameraElements;
import com.dorlario.model.FactoryClass;
import com.dorlario.model.InitStream;
import com.dorlario.model.UserDetails;
import com.dorlario.model.ViewHistoryList;
import com.dorlario.model.initiateRecord;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;

/**
 * ListActivity whose single list shows recordings in mode 0 and cameras in mode 1, both through
 * ViewHistoryAdaptor.
 */
public class CameraScrn extends ListActivity {
	
	// Global Variables
	
	TextView mtvCameraview, mmainHeader, mtvCameraHdr;
	Button mbtnCameraList, mbtnRecord, mbtnLiveView, mbtnInfo;
	TextView mtvCameraName;
	TextView mtvRecentRecordings;
	Context mContext;
	
	/**
	 * mlayout1 is an overlay hidden once a camera list arrives and shown again by layoutaction
	 * after an alert is closed.
	 */
	RelativeLayout mlayout1, mrvSpinnerLayout;
	int mBackFlag = 0;
	int mControlFlag = 0;
	/**
	 * 10 makes getCount report no rows; set by messages 1 and 4, cleared to 0 by message 0.
	 */
	int mCleanList = 0;
	int mErrorFlag = 0;
	/**
	 * 1 while a recording timeline runs; the Info click copies it into FactoryClass.mHelpFlag so
	 * the return from help restores the timeline.
	 */
	int mHelpFlag = 0;
	/**
	 * Cameras from the last camera-list fetch; written from worker threads in initActivity and the
	 * adapter, read on the UI thread by clicks and getView.
	 */
	public List<CameraElements> mCameraElmtListSelect;

	InitStream mInitStream;
	ActiveAlarms mActiveAlarms;
	initiateRecord mInitiateRecord;
	 ProgressBar timeline = null;
	 ViewHistoryAdaptor mViewHistoryAdaptor;
	 ProgressDialog mDialog;
	 LayerDrawable progressLayerDrawable;
	 UserDetails mUserDetails;
	 Handler  mMessage;
	FactoryClass mFactory;
	ViewHistoryList mViewHistoryList;
	 String mStreamName, mAuthTocken, mSSAddrress, mProcessorName;
	  WebView mWebView;
	 
	ProgressBar mProgressBar4;
	LinearLayout mLayoutRedBorder;
	
	/**
	 * Stays 0 until the first onResume sets it to 10, so the onResume that follows onCreate does
	 * not load the screen a second time.
	 */
	int  mResumeFlag;
	
	/**
	 * Recording timeline position in 100 ms ticks from 0 to 300; 301 cancels the timeline so its
	 * next tick resets the Record button without reloading.
	 */
	int mSeekDuration;
	 /**
	  * Request codes for startActivityForResult; both make onActivityResult set
	  * mDonothingAfterLivestream.
	  */
	 int LIVESTREAM=1;
	int RECORDEDVIDEO=2;
	/**
	 * Set to 1 when a started player returns, so the next onResume only restarts the refresh loop
	 * instead of reloading the screen.
	 */
	int mDonothingAfterLivestream = 0;
	
	/**
	 * Sequence number of the camera shown; 0 means none chosen yet, so initActivity takes the
	 * first camera of the list.
	 */
	int CameraDeviceSeq = 0;
	/**
	 * Copied from the selected camera; above 60 the Live View and Record clicks only show a toast.
	 */
	int mSecondsToLastPoll = 0; 
	 /**
	  * A value of 1, copied from the selected camera, blocks Live View and Record the same way.
	  */
	 int mPrivacyEnabled = 0;
	 /**
	  * Last position passed to getView; each row's click listener copies it when the listener is
	  * created.
	  */
	 int GlobalPostion;
	 
	/**
	 * Refresh loop state: 0 to 230 counts 100 ms ticks, 245 asks the loop to stop at its next
	 * tick, 246 marks it stopped.
	 */
	int mRefreshCount = 0;
	/**
	 * Stays true until the list finishes loading (message 2) or a request fails (99); while true,
	 * back in mode 0 does not finish the screen.
	 */
	boolean misLoading = true;
	/**
	 * Set when an alert is closed through layoutaction; lets back finish the screen even while
	 * loading.
	 */
	boolean mNoserviceFlag = false;
	boolean mIsListViewLoaded = false;
	/**
	 * True once the camera-list request has ended with message 3; the adapter only starts the
	 * refresh loop when both loads are done.
	 */
	boolean mISDeviceAPiOver = false;
	
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Window features must be requested before the content view is set, which loadActivity
		// does at the end of onCreate.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
		{
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		else
		{
			requestWindowFeature(Window.FEATURE_ACTION_BAR);
			getActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar));
			getActionBar().setDisplayHomeAsUpEnabled(false);
			getActionBar().setDisplayShowTitleEnabled(false);
		}
		
		super.onCreate(savedInstanceState);
		
		// Installs the handler for uncaught exceptions on every thread, including the worker
		// threads started below.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(CameraScrn.this));
		mContext = this;
		mRefreshCount = 0;
		mDonothingAfterLivestream = 0;
		// Holds the CPU ABI plus the whole text of /proc/cpuinfo, searched later for ARMv6 before
		// starting Live View.
		mProcessorName = getInfo();
		
		// Created on the UI thread, so messages sent from worker threads are handled here; it must
		// exist before loadActivity, whose threads post to it.
		mMessage = new Handler(new Handler.Callback()
		{
			@Override
			public boolean handleMessage(Message msg) {
				// Message 0: the camera list arrived and a camera is chosen; hides the overlay,
				// enables Info and moves on to message 3.
				if (msg.what == 0)
				{
					try
					{
						mCleanList = 0;
						mlayout1.setVisibility(View.INVISIBLE);
						mbtnInfo.setEnabled(true);
						mMessage.sendEmptyMessage(3);
						
					}
					catch (Exception ex)
					{
						mMessage.sendEmptyMessage(99);
					}
				}
				else if (msg.what == 1)
				{
					// Message 1, an empty or missing camera list: forgets the chosen camera,
					// empties the list through mCleanList 10, disables the buttons and shows an
					// alert whose Close calls layoutaction.
					CameraDeviceSeq = 0;
					FactoryClass.WhichDeviceSeq = CameraDeviceSeq;
					FactoryClass.cameraName = "";
					mtvRecentRecordings.setText(getResources().getString(R.string.NoRecordings));
					mCleanList = 10;
					disableControls();
					loadAlertMessage(getResources().getString(R.string.InformationAlert), getResources().getString(R.string.WhenNoCamera));
					mProgressBar4.setVisibility(View.INVISIBLE);
					mrvSpinnerLayout.setVisibility(View.GONE);
					overridePendingTransition(R.anim.splashfadeout, R.anim.mainfadein);
				}
				else if (msg.what == 2)
				{
					// Message 2, both loads done: marks loading over and starts the refresh loop
					// only if none is ticking; 0 is the first load, 246 a loop that was stopped.
					// Any other count means a loop is already running, and a second one would
					// double the ticks.
					misLoading = false;
					if (mRefreshCount == 0 || mRefreshCount == 246)
					{
						mRefreshCount = 0;
						waitSecForRfresh();
					}
					mProgressBar4.setVisibility(View.INVISIBLE);
				}
				else if (msg.what == 3)
				{
					// Message 3: records that the camera request is over, so the history adapter
					// created by loadListView can send message 2 when its own load ends.
					mISDeviceAPiOver = true;
					
					loadListView();
					enableActions();
					updateLabels();
					mProgressBar4.setVisibility(View.INVISIBLE);
					mrvSpinnerLayout.setVisibility(View.GONE);
					
					// Buttons remain enabled after enableActions whatever the branch; blocked
					// cameras only get the disabled background, and the click listeners repeat
					// these checks to show a toast.
					if (FactoryClass.mIsPermittedToViewCameras)
					{
						if (mPrivacyEnabled == 1)
						{
							mbtnRecord.setBackgroundDrawable(getResources().getDrawable(R.drawable.btndisable));
							mbtnLiveView.setBackgroundDrawable(getResources().getDrawable(R.drawable.btndisable));
						}
						else if (mSecondsToLastPoll > 60)
						{
							mbtnRecord.setBackgroundDrawable(getResources().getDrawable(R.drawable.btndisable));
							mbtnLiveView.setBackgroundDrawable(getResources().getDrawable(R.drawable.btndisable));
						}
						else
						{
							mbtnLiveView.setEnabled(true);
							mbtnRecord.setEnabled(true);
						}
					}
					else
					{
						mbtnRecord.setBackgroundDrawable(getResources().getDrawable(R.drawable.btndisable));
						mbtnLiveView.setBackgroundDrawable(getResources().getDrawable(R.drawable.btndisable));
					}
					
					
					overridePendingTransition(R.anim.splashfadeout, R.anim.mainfadein);
				}
				else if (msg.what == 4)
				{
					// Message 4, no view subscription: the same reset as message 1, but with a
					// no-service alert.
					CameraDeviceSeq = 0;
					FactoryClass.WhichDeviceSeq = CameraDeviceSeq;
					FactoryClass.cameraName = "";
					mtvRecentRecordings.setText(getResources().getString(R.string.NoRecordings));
					mCleanList = 10;
					disableControls();
					loadAlertMessage(getResources().getString(R.string.InformationAlert), getResources().getString(R.string.NoViewService));
					mProgressBar4.setVisibility(View.INVISIBLE);
					mrvSpinnerLayout.setVisibility(View.GONE);
				}
				else if (msg.what == 5)
				{
					// Message 5: with active alarms the buttons get their normal backgrounds and
					// the incident layout a red border; with none they look disabled and the
					// border is removed.
					if (mActiveAlarms != null)
					{
						if (mActiveAlarms.AlarmLength > 0)
						{
							mbtnRecord.setBackgroundDrawable(getResources().getDrawable(R.drawable.refreshbtnstaterecord));
							mbtnLiveView.setBackgroundDrawable(getResources().getDrawable(R.drawable.refreshbtnstateview));
							mLayoutRedBorder.setBackgroundDrawable(getResources().getDrawable(R.drawable.redboarder));
						}
						else
						{
							mbtnRecord.setBackgroundDrawable(getResources().getDrawable(R.drawable.btndisable));
							mbtnLiveView.setBackgroundDrawable(getResources().getDrawable(R.drawable.btndisable));
							mLayoutRedBorder.setBackgroundDrawable(null);
						}
					}
				}
				else if (msg.what == 6)
				{
					// 245 requests a pause of the refresh loop, 246 marks it as paused
					if (mRefreshCount != 245)
					{
						// Each tick adds one and schedules the next; from 0 it takes 231 waits of
						// at least 100 ms, roughly 23 seconds, before count 230 resets to 0 and
						// reloads the screen, whose message 2 then restarts the loop. A count
						// above 230 other than 245 ends the chain.
						if (mRefreshCount < 230)
						{
							mRefreshCount++;
							waitSecForRfresh();
						}
						else if (mRefreshCount == 230)
						{
							mRefreshCount = 0;
							loadActivity();
						}
					}
					else if (mRefreshCount == 245)
					{
						mRefreshCount = 246;
					}	
				}
			else if(msg.what == 99)
				{
				// Message 99: a request failed; ends loading so back can finish, and hides both
				// spinners.
				UIControls.showToast(getResources().getString(R.string.ConnectivityFailed), mContext);
				misLoading = false;
				mProgressBar4.setVisibility(View.INVISIBLE);
				mrvSpinnerLayout.setVisibility(View.GONE);
				overridePendingTransition(R.anim.splashfadeout, R.anim.mainfadein);
				}
				else if (msg.what == 59)
				{
					// Message 59 only reports that the request cannot be processed.
					UIControls.showToast(getResources().getString(R.string.ReqstCantProcss), mContext);
					
				}
				else if (msg.what == 17)
				{
					// Message 17, recording could not start: 301 makes the timeline's next tick
					// take the reset branch of message 30; the alert text depends on whether the
					// panel is offline.
					mHelpFlag = 0;
					mSeekDuration = 301;
					timeline.setVisibility(View.INVISIBLE);
					mProgressBar4.setVisibility(View.INVISIBLE);
				
					if (FactoryClass.isPanelOffline)
					{
						 loadAlertMessage(getResources().getString(R.string.PanelIsOffline), getResources().getString(R.string.ReqstCantProcss));
					}
					else
					{
						loadAlertMessage(getResources().getString(R.string.RecordFailed), getResources().getString(R.string.RecordCantInit));
					}
				}
				else if (msg.what == 10)
				{
					// Message 10: recording started; only the spinner is hidden and the timeline
					// keeps running.
					mProgressBar4.setVisibility(View.INVISIBLE);
				}
				else if (msg.what == 30)
				{
					// Message 30, one timeline tick: below 300 it advances one step and schedules
					// the next, so a full run is 300 ticks of at least 100 ms, about 30 seconds.
					if (mSeekDuration < 300)
					{
						mHelpFlag = 1;
						mSeekDuration++;
						seektimeLine(mSeekDuration * 1,300);
					}
					else 
					{
						// Exactly 300 is a completed countdown, so the history is reloaded; 301
						// after a failure or pause only resets the controls.
						if (mSeekDuration == 300)
						{
							loadListView();
							// 1, not 0: a chain runs from here, so message 2 after the list's
							// reload starts no second one.
							mRefreshCount = 1;
							waitSecForRfresh();	
						}	
						
						timeline.setVisibility(View.INVISIBLE);
						mbtnRecord.setText(getResources().getString(R.string.Record));
						mbtnRecord.setBackgroundDrawable(getResources().getDrawable(R.drawable.refreshbtnstaterecord));
						enableActions();
						mHelpFlag = 0;
					}
				}
				else if (msg.what == 60)
				{
					// Message 60: the stream details stored by loadLiveView are passed to
					// LiveStream; its result sets mDonothingAfterLivestream.
					mProgressBar4.setVisibility(View.INVISIBLE);
					enableActions();
					final Intent intent = new Intent(mContext,LiveStream.class);
					intent.putExtra("AuthTocken", mAuthTocken);
					intent.putExtra("SSAddrress", mSSAddrress);
					intent.putExtra("StreamName", mStreamName);
					startActivityForResult(intent, LIVESTREAM);  
				}
				else if (msg.what == 69)
				{
					// Message 69: the stream could not be started; the controls are usable again.
					mProgressBar4.setVisibility(View.INVISIBLE);
					enableActions();
					UIControls.showToast(getResources().getString(R.string.ReqstCantProcss), mContext);
				}
				// Returning false lets the Handler's own handleMessage run after this callback.
				return false;
			}

		});
		
		// Builds the layout and starts the first loads; onResume then skips its own reload because
		// mResumeFlag is still 0.
		loadActivity();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		if (mDialog != null)
		{
			mDialog.dismiss();
		}
		// Asks the refresh loop to stop at its next tick, so no reload happens while the screen is
		// hidden.
		mRefreshCount = 245;
		
		// While recording or on the help screen (FactoryClass.mHelpFlag 1 or 10, or mHelpFlag 1)
		// the timeline keeps its position; otherwise 301 cancels it.
		if (FactoryClass.mHelpFlag != 1 && FactoryClass.mHelpFlag != 10 && mHelpFlag != 1)
		{
			mSeekDuration = 301;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		mFactory = FactoryClass.getInstance();
		
		// A refresh flag of 3 from AlarmScrn or a missing factory instance closes this screen.
		if (AlarmScrn.mbtnRefreshFlag == 3 || mFactory == null)
		{
			finish();
		}
		else
		{
			
			
			// Back from a stream or recording player: the refresh loop is restarted only when
			// mSeekDuration is 0 (no recording yet) or above 300 (ended or cancelled).
			if (mDonothingAfterLivestream == 1)
			{
				 if (mSeekDuration > 300 || mSeekDuration == 0)
				 {
					mRefreshCount = 0;
					waitSecForRfresh();
				 }
				mDonothingAfterLivestream = 0;
			}
			else if (FactoryClass.mHelpFlag == 1 || FactoryClass.mHelpFlag == 10 || mHelpFlag == 1)
			{
				// Back from the help screen or a paused recording: the same restart rule applies,
				// then Info is usable again and the shared help flag is cleared.
				if (mSeekDuration > 300 || mSeekDuration == 0)
				 {
					mRefreshCount = 0;
					waitSecForRfresh();
				 }
				mbtnInfo.setEnabled(true);
				FactoryClass.mHelpFlag = 0;
			}
			else
			{
				// A spinner flag of 10 suppresses one reload and is consumed here.
				if (FactoryClass.mSpinnerFlag == 10)
				{
					FactoryClass.mSpinnerFlag = 0;
				}
				else if (mResumeFlag == 10)
				{
					// A stop asked by onPause while no chain ran is never turned into 246, so it
					// is cleared here and message 2 after this reload restarts the chain.
					if (mRefreshCount == 245)
					{
						mRefreshCount = 0;
					}
					loadActivity();
				}
				else
				{
					// First resume after onCreate: the screen was just loaded, so only the flag is
					// set.
					mResumeFlag = 10;
				}
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Both request codes only set the flag; onResume, which runs after this callback, acts on
	    // it.
	    if (requestCode == LIVESTREAM) {
	    	  mDonothingAfterLivestream = 1;
	    }
	    if (requestCode == RECORDEDVIDEO){
		    mDonothingAfterLivestream = 1;
		}
	    
	}

	/**
	 * Rebuilds the whole screen for the current mode: mode 0 sets the camera subscription, shows
	 * the spinner layout and rebinds views and listeners through resumeActivity; mode 1 shows the
	 * camera picker and starts the camera-list load through a new adapter.
	 */
	private void loadActivity() {
		FactoryClass.ManualMainActivityAccess = 0;
		if (FactoryClass.mCameraBackFlag == 0)
		{
			FactoryClass.WhichSubscriptionID = FactoryClass.CAMERA_SUB;
			setContentView(R.layout.camerascreen);
			mrvSpinnerLayout = (RelativeLayout)findViewById(R.id.LayoutSpinner);
			mrvSpinnerLayout.setVisibility(View.VISIBLE);
			resumeActivity();
		}
		else if (FactoryClass.mCameraBackFlag == 1)
		{
			setContentView(R.layout.changecamera);
			TextView tvCameraChangeHdr = (TextView)findViewById(R.id.cameraChangeHdr);
			TextView tvCameraHdr = (TextView)findViewById(R.id.tvCameraHdr);
			loadListView();
		}
		
	}
	/**
	 * Moves the timeline bar to starePosition, then a worker waits 100 ms and posts message 30,
	 * whose handler calls back here; together they form the timeline loop.
	 */
	protected void seektimeLine(final int starePosition, final int endPosition) {
		timeline.setProgress(starePosition);
		Thread ti = new Thread()
		{
			public void run(){
				try
				{
					// wait needs the monitor of the object it is called on, here the thread
					// itself, and serves only as a 100 ms pause.
					synchronized(this){
					
					wait(100);
					}
					mMessage.sendEmptyMessage(30);
				}
				catch(Exception ex)
				{
					seektimeLine(0,300);
					mMessage.sendEmptyMessage(99);
				}
			}
		};
		ti.start();
	}

	
/**
 * Alert whose Close button also runs layoutaction; setCancelable(false) overrides the earlier
 * true, so only Close dismisses it.
 */
protected void loadAlertMessage(String Title,String Message) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setCancelable(true);    
		builder.setTitle(Title);
		builder.setMessage(Message);         
		builder.setCancelable(false);
		builder.setInverseBackgroundForced(true);
		builder.setPositiveButton(getResources().getString(R.string.Close), new DialogInterface.OnClickListener() 
		{    
	               public void onClick(DialogInterface dialog, int radioIndex) 
	               {
	            	   layoutaction();
	            	   dialog.dismiss();
	               }
		}); 

		AlertDialog alert = builder.create();
		alert.show(); 
		Button theButton = (Button)alert.findViewById(android.R.id.button1);
	}
	
/**
 * Same alert without layoutaction, used for the unsupported-device message.
 */
protected void loadAlert(String Title,String Message) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setCancelable(true);    
		builder.setTitle(Title);
		builder.setMessage(Message);         
		builder.setCancelable(false);
		builder.setInverseBackgroundForced(true);
		builder.setPositiveButton(getResources().getString(R.string.Close), new DialogInterface.OnClickListener() 
		{    
	               public void onClick(DialogInterface dialog, int radioIndex) 
	               {
	            	   dialog.dismiss();
	               }
		}); 

		AlertDialog alert = builder.create();
		alert.show(); 
		Button theButton = (Button)alert.findViewById(android.R.id.button1);
	}

/**
 * Shows the overlay layout, disables Info and lets back finish the screen through mNoserviceFlag.
 */
protected void layoutaction() {
	mNoserviceFlag = true;
	mlayout1.setVisibility(View.VISIBLE);
	mbtnInfo.setEnabled(false);	
}

protected void enableActions() {
	mbtnCameraList.setEnabled(true);
	mbtnRecord.setEnabled(true);			
	mbtnLiveView.setEnabled(true);
}



/**
 * Shows the current camera name and disables the three action buttons; Info is left as it is.
 */
protected void disableControls() {
	mtvCameraName.setText(FactoryClass.cameraName);
	mbtnCameraList.setEnabled(false);								
	mbtnRecord.setEnabled(false);			
	mbtnLiveView.setEnabled(false);		
	mControlFlag = 10;
}

protected void updateLabels() {
			mtvCameraName.setText(FactoryClass.cameraName);
		
	}

/**
 * Binds the views, starts the camera-list load through initActivity, then attaches the click
 * listeners, so this runs again on each mode-0 reload.
 */
private void resumeActivity() {
	initActivity();
			
			mbtnInfo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(mbtnInfo.isEnabled())
					{
						// Tells onResume which state to restore: 1 for plain help, 10 when opened
						// during a recording, where mHelpFlag is 1.
						if (mHelpFlag == 0)
						{
							FactoryClass.mHelpFlag = 1;
						}
						
						if(mHelpFlag == 1)
						{
							FactoryClass.mHelpFlag = 10;
						}
		
						mbtnInfo.setEnabled(false);
						Intent intent = new Intent(mContext,HCameraSrn.class);
						startActivity(intent);
					}
				}
			});
			
			mbtnLiveView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try
					{
						
						// Live View is refused with a toast when viewing is not permitted, privacy
						// is on or the camera last polled more than 60 seconds ago.
						if (FactoryClass.mIsPermittedToViewCameras)
						{
							if (mPrivacyEnabled == 1)
							{
								UIControls.showToast(getResources().getString(R.string.PrivacyStatusEnabled), mContext);
							}
							else if (mSecondsToLastPoll > 60)
							{
								UIControls.showToast(getResources().getString(R.string.CameraCannotCommunicating), mContext);
							}
							else if (mProcessorName != null)
							{
								// mProcessorName holds the ABI and /proc/cpuinfo text, so a match
								// on either spelling refuses the stream with an alert naming the
								// device and OS release; a null name does nothing.
								if (mProcessorName.contains("ARMv6") || mProcessorName.contains("armv6"))
								{
									loadAlert(getResources().getString(R.string.InstallFlashPlayer), getResources().getString(R.string.LiveStreamingIsNotSupported) + getDeviceModel() + "-" + Build.VERSION.RELEASE  + "-" + "ARMv6" + ". " +  getResources().getString(R.string.NeedFlashSupportDevice));
								}
								else if (isFlashInstalled(mContext))
								{
									loadLiveView();
								}
								else
								{
									// Without the player package installed, the user is offered a
									// download.
									installFlashPlayer(getResources().getString(R.string.InstallFlashPlayer), getResources().getString(R.string.DoYouWantToInstallFlashPlayer));
								}
							}
						}
						else 
						{
							UIControls.showToast(getResources().getString(R.string.CannotInitiateRecording), mContext);
						}
						
					}
					catch (Exception ex)
					{
						mMessage.sendEmptyMessage(99);
					}
				}
			});

			mbtnRecord.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (FactoryClass.mIsPermittedToViewCameras)
					{
						if (mPrivacyEnabled == 1)
						{
							UIControls.showToast(getResources().getString(R.string.PrivacyStatusEnabled), mContext);
						}
						else if (mSecondsToLastPoll > 60)
						{
							UIControls.showToast(getResources().getString(R.string.CameraCannotCommunicating), mContext);
						}
						else
						{
							recordClick();
						}
					}
					else 
					{
						UIControls.showToast(getResources().getString(R.string.CannotInitiateRecording), mContext);
					}
					
				}
			});
			mbtnCameraList.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View arg0) {
					try
					{
						// Asks the refresh loop to stop before switching to the camera picker in
						// mode 1.
						mRefreshCount = 245;
						FactoryClass.mCameraBackFlag = 1;
						loadActivity();
					}
					catch (Exception ex)
					{
						mMessage.sendEmptyMessage(99);
					}
				}
			});
	
	
}



/**
 * Starts a live stream: the worker asks the factory for stream details and reports 60 with the
 * token, server address and stream name stored, or 69 on null or an exception; controls stay
 * disabled until then.
 */
protected void loadLiveView() {
	
	mProgressBar4.setVisibility(View.VISIBLE);
	disableControls();
	Thread ti = new Thread()
	{public void run(){try{mInitStream = FactoryClass.getInstance().initStream("start");
			
			if (mInitStream != null)
			{
				mAuthTocken = mInitStream.AuthToken;
				mSSAddrress = mInitStream.StreamingServerAddress;
				mStreamName = mInitStream.StreamName;
				mMessage.sendEmptyMessage(60);
			}
			else
			{
				mMessage.sendEmptyMessage(69);
			}
			
	}catch(Exception ex){mMessage.sendEmptyMessage(69);}}};
	ti.start();
}

/**
 * Builds a display name from Build: manufacturer "acme" with model "X1" gives "Acme X1", while
 * model "acme X1", which already starts with the manufacturer, also gives "Acme X1" without
 * repeating it. Any exception leaves "".
 */
private String getDeviceModel() {
    String deviceModel = "";
    try {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
             deviceModel = capitalize(model);
           } else {
             deviceModel = capitalize(manufacturer) + " " + model;
        }
    } catch (Exception e) {
    }
    
    return deviceModel;
}

/**
 * Upper-cases only the first character; null or empty gives "", and a string already starting
 * upper-case is returned as is.
 */
private String capitalize(String s) {
    if (s == null || s.length() == 0) {
        return "";
    }
    char first = s.charAt(0);
    if (Character.isUpperCase(first)) {
        return s;
    } else {
        return Character.toUpperCase(first) + s.substring(1);
    }
}

/**
 * Pauses the refresh loop, locks the buttons and starts the 300-tick timeline before the request,
 * so the countdown runs while the worker asks the factory to record on the selected camera.
 */
protected void recordClick() {
	mRefreshCount = 245;
	disableControls();
	mHelpFlag = 1;
	timeline.setVisibility(View.VISIBLE);
	mbtnRecord.setText(getResources().getString(R.string.recording));
	mbtnRecord.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_greenn));
	
	timeline.setProgress(0);
	timeline.setMax(300);
		
	mSeekDuration = 0;
	seektimeLine(mSeekDuration,300);
	// 10 keeps the timeline alive across onPause and tells onResume that a recording was in
	// progress.
	FactoryClass.mHelpFlag = 10;
	
	Thread ti = new Thread()
	{public void run(){try{
		
		mInitiateRecord = FactoryClass.getInstance().initiateRecording(true, FactoryClass.WhichDeviceSeq);
		
		if(mInitiateRecord != null)
		{
			// A result flagged nullflag counts as a failure, like a null result or an exception,
			// and all of these give message 17; success gives 10.
			if (mInitiateRecord.nullflag)
			{
				mMessage.sendEmptyMessage(17);
			}
			else
			{
				mMessage.sendEmptyMessage(10);
			}
		}
		else
		{
			mMessage.sendEmptyMessage(17);
		}
		
	}catch(Exception ex){
		mMessage.sendEmptyMessage(17);
	}}};
	ti.start();
}


/**
 * Each call builds a new adapter, which starts its own fetch for the current mode and refreshes
 * the rows when done.
 */
private void loadListView()
{
	mViewHistoryAdaptor = new ViewHistoryAdaptor(this);
	setListAdapter(mViewHistoryAdaptor);
	
}


private void initActivity()
{
	mmainHeader = (TextView)findViewById(R.id.mainHeader);
	mtvCameraview = (TextView) findViewById(R.id.tvCameraview);
	mtvCameraHdr = (TextView) findViewById(R.id.tvCameraHdr);
	mbtnCameraList= (Button) findViewById(R.id.btnCameraList);
	mbtnRecord= (Button) findViewById(R.id.btnRecord);
	mbtnLiveView= (Button) findViewById(R.id.btnView);
	mbtnInfo = (Button) findViewById(R.id.btnInfo);
	mtvCameraName = (TextView) findViewById(R.id.tvCameraName);
	mProgressBar4= (ProgressBar) findViewById(R.id.progressbar4);
	mProgressBar4.setVisibility(View.INVISIBLE);
	timeline = (ProgressBar) findViewById(R.id.timeline);
	mtvRecentRecordings = (TextView)findViewById(R.id.tvRescentRecordings);
	mLayoutRedBorder = (LinearLayout) findViewById(R.id.LayoutIncident);
	timeline.setVisibility(View.INVISIBLE);
	mlayout1 = (RelativeLayout)findViewById(R.id.layout1);
	mlayout1.setVisibility(View.INVISIBLE);
	disableControls();
		// A view subscription id of 0 means no service, answered at once with message 4 and no
		// request.
		if (FactoryClass.ViewSubID == 0)
		{
			mMessage.sendEmptyMessage(4);
		}
		else
		{
			// Cleared so that an adapter finishing before this request ends does not start the
			// refresh loop early.
			mISDeviceAPiOver = false;
			Thread t = new Thread()
			{public void run(){try{
				FactoryClass.WhichSubscriptionID =  FactoryClass.ViewSubID;
				mCameraElmtListSelect = FactoryClass.getInstance().getCameraList(true).mCameraElementListSelect;
				if (mCameraElmtListSelect != null)
				{
					if (mCameraElmtListSelect.size() > 0)
					{
						// A camera chosen earlier keeps its selection and only refreshes its poll
						// age and privacy; if it is no longer listed, the old values stay.
						if (CameraDeviceSeq != 0)
						{
							for (int i = 0; i < mCameraElmtListSelect.size(); i++)
							{
								if (mCameraElmtListSelect.get(i).DeviceSeq == CameraDeviceSeq)
								{
									mSecondsToLastPoll = mCameraElmtListSelect.get(i).SecondsToLastPoll;
									mPrivacyEnabled = mCameraElmtListSelect.get(i).PrivacyEnabled;
								break;
								}
							}
						}
						else
						{
							// Otherwise the first camera becomes the selection, both for this
							// screen and for FactoryClass.
							CameraDeviceSeq = mCameraElmtListSelect.get(0).DeviceSeq;
							FactoryClass.WhichDeviceSeq = CameraDeviceSeq;
							FactoryClass.cameraName = mCameraElmtListSelect.get(0).DevicePosition;
							mSecondsToLastPoll = mCameraElmtListSelect.get(0).SecondsToLastPoll;
							mPrivacyEnabled = mCameraElmtListSelect.get(0).PrivacyEnabled;
						}
						
						mMessage.sendEmptyMessage(0);
					}
					else
					{
						mMessage.sendEmptyMessage(1);
					}
				}
				else
				{
					mMessage.sendEmptyMessage(1);
				}
				
			}
			catch(Exception ex){mMessage.sendEmptyMessage(99);}}};
			t.start();
		}
	}
		
	/**
	 * One tick of the refresh loop: waits 100 ms on a worker and posts message 6; an interrupted
	 * wait also posts 99, but the tick still follows.
	 */
	protected void waitSecForRfresh() {
		Thread waitThread = new Thread() {
			
			@Override
			public void run() {
				try {
					
					synchronized(this) {
						
						wait(100);
					}
				} catch (Exception ex) {
					mMessage.sendEmptyMessage(99);	
				}
				
				mMessage.sendEmptyMessage(6);
				
				
			}
		};
		
		waitThread.start();
	}
	
	@Override
	public boolean onKeyDown(int keycode, KeyEvent event)
	{
		boolean rval=true;
		// Back in mode 0 finishes only after loading ended or a no-service alert was closed, and
		// is swallowed otherwise; in mode 1 it returns to the camera screen.
		if (keycode == KeyEvent.KEYCODE_BACK) 
		{
			if (FactoryClass.mCameraBackFlag == 0)
			{
				if(misLoading == false)
				{
					mSeekDuration = 301;
					finish();
				}
				if(mNoserviceFlag)
					finish();
			}
			else if (FactoryClass.mCameraBackFlag == 1)
			{
				FactoryClass.mCameraBackFlag = 0;
				loadActivity();
			}
			else if (FactoryClass.mCameraBackFlag == 2)
			{
				// Mode 2: stops the stream, clears the mode and starts a fresh CameraScrn with
				// ManualMainActivityAccess set; a failed stop is ignored.
				try
				{
					mInitStream = FactoryClass.getInstance().initStream("stop");
					
				}
				catch(Exception ex)
				{
					
				}
				FactoryClass.ManualMainActivityAccess = 1;
				FactoryClass.mCameraBackFlag = 0;
				Intent intent = new Intent(mContext, CameraScrn.class);
				startActivity(intent);
				finish();
				rval = false;
			}

        }
			
		else
			rval = super.onKeyDown(keycode, event);
		
		return rval;
	}
	
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
    
    	try
    	{
    		// In mode 0 a row opens the recording at that position in the player; in mode 1 it
    		// selects the camera and sets the adapter again so the check marks redraw.
    		if (FactoryClass.mCameraBackFlag == 0)
    		{
    			if (FactoryClass.mIsPermittedToViewCameras)
    			{
    				Intent intent = new Intent(mContext, MediaPlayerView.class);
    				intent.putExtra("position", position);
    				startActivityForResult(intent, LIVESTREAM);
    			}
    			else
    			{
    				UIControls.showToast(getResources().getString(R.string.CannotPlayVideo), mContext);
    			}
    		}
    		else
    		{
    			FactoryClass.WhichDeviceSeq = mCameraElmtListSelect.get(position).DeviceSeq;
        		FactoryClass.cameraName = mCameraElmtListSelect.get(position).DevicePosition;
        		CameraDeviceSeq = mCameraElmtListSelect.get(position).DeviceSeq;	
        		setListAdapter(mViewHistoryAdaptor);
    		}
    	}
    	catch (Exception ex)
    	{
    		mMessage.sendEmptyMessage(99);
		}
		super.onListItemClick(l, v, position, id);
	}
	
	/**
	 * Serves both lists: in mode 0 rows come from mViewHistoryList, in mode 1 from
	 * mCameraElmtListSelect. Creating it starts the fetch, and its handler then refreshes the
	 * rows.
	 */
	public class ViewHistoryAdaptor extends BaseAdapter{
		
		Context mContextAdapter;
		FactoryClass mFactory;
		
		Handler mHRecordList = new Handler(new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {
				
				
				// Load finished; message 0 is also sent after a failure, so the dialog is
				// dismissed either way. The refresh loop may start only when the camera request is
				// over too.
				if(msg.what == 0){
					
					mIsListViewLoaded = true;
					if (mISDeviceAPiOver)
					{
						mMessage.sendEmptyMessage(2);
					}	
				
					mDialog.dismiss();
					notifyDataSetChanged();
				}
				else if(msg.what==99){
					misLoading = false;
					UIControls.showToast(getResources().getString(R.string.ConnectivityFailed), mContext);
				}	
				return false;
			}
		});
		
		/**
		 * Closes a dialog left by an earlier adapter before a new one is shown in mode 0.
		 */
		public ViewHistoryAdaptor(CameraScrn camera) {
			mContextAdapter = camera;
			
			if(mDialog != null){
				mDialog.dismiss();
			}
			mFactory = FactoryClass.getInstance();
			if (FactoryClass.mCameraBackFlag == 0)
			{
				mDialog = ProgressDialog.show(CameraScrn.this, "",getResources().getString(R.string.Loading));
				Thread t = new Thread() {
					
					@Override
					public void run() {
						try {
							
							ViewHistoryList mtempViewHistoryList = mFactory.getViewHistoryList(true);
							
							// A null result keeps the previous history, so the list does not empty
							// on a failed fetch.
							if(mtempViewHistoryList != null) {
								mViewHistoryList = mtempViewHistoryList;
							}
						} catch (Exception e) {
							mHRecordList.sendEmptyMessage(99);
						}
						
						mHRecordList.sendEmptyMessage(0);
					}
				};
				
				t.start();
			}
			else
			{
				// Mode 1 shows no dialog and fetches the camera list again.
				Thread tCamList = new Thread() {
					
					@Override
					public void run() {
						
						if (mFactory != null)
						{
							try {
								
								mCameraElmtListSelect = mFactory.getCameraList(true).mCameraElementListSelect;
							} catch (Exception e) {
								mHRecordList.sendEmptyMessage(99);
							}
							mHRecordList.sendEmptyMessage(0);
						}
						
					}
				};
			
				tCamList .start();
			}
		}
		@Override
		public int getCount() {
			// Zero rows while mCleanList is 10. In mode 0 the count also updates the recordings
			// header text, so that text follows every list refresh.
			int ArraySize = 0;
			if (mCleanList != 10)
			{
				
				if (FactoryClass.mCameraBackFlag == 0)
				{
					if(mViewHistoryList != null){
					if(mViewHistoryList.mViewHistoryList.size() > 0)
					{
						mtvRecentRecordings.setText(getResources().getString(R.string.RecentRecordings));
					     ArraySize = mViewHistoryList.mViewHistoryList.size();
					}
					else
					{
						mtvRecentRecordings.setText(getResources().getString(R.string.NoRecordings));
					}
					}
					else
					{
						mtvRecentRecordings.setText(getResources().getString(R.string.NoRecordings));
					}
				}
				else
				{
					if (mCameraElmtListSelect != null)
					{
						ArraySize = mCameraElmtListSelect.size();
					}
				}
			}
			
			return ArraySize;
		}
		@Override
		public Object getItem(int position) {
			
			// Rows read the lists by position directly, so no item object is returned.
			return null;
		}
		@Override
		public long getItemId(int position) {
			
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView mtvRecordTime, mtvRecordDate, mtvCameraName, mtvDateTime, mtvOn, tvCameraHd, tvImage;
			RelativeLayout mLayout;
			// Saved before the row's listener is built; the listener copies it, so each row keeps
			// its own position, e.g. row 2 selects the camera at index 2.
			GlobalPostion = position;
			CheckBox mbtnCheckBox;
			TextView tvcameraName;
			try
			{
				if (FactoryClass.mCameraBackFlag == 0)
				{
					// A new row view is inflated on every call, without using convertView.
					convertView = View.inflate(mContext,R.layout.camerahistoryrw, null);
				
					mtvRecordTime = (TextView) convertView.findViewById(R.id.tvRecordTime);
					mtvRecordDate = (TextView) convertView.findViewById(R.id.tvRecordDate);
					mtvCameraName = (TextView) convertView.findViewById(R.id.tvCameraName);
					mtvDateTime = (TextView) convertView.findViewById(R.id.tvDateTime);
					mtvOn = (TextView) convertView.findViewById(R.id.tvon);
					tvCameraHd = (TextView) convertView.findViewById(R.id.tvCameraHd);
					tvImage = (TextView) convertView.findViewById(R.id.tvImage);
					
					if (!FactoryClass.mIsPermittedToViewCameras)
					{
						tvImage.setVisibility(View.GONE);
					}
					else
					{
						tvImage.setVisibility(View.VISIBLE);
					}
					
					
					mtvCameraName.setText(mViewHistoryList.mViewHistoryList.get(position).DevicePosition);
					// Time and date both come from the same ImageDate stamp.
					mtvRecordTime.setText(FactoryClass.getTimefromStamp(mViewHistoryList.mViewHistoryList.get(position).ImageDate).toString());
					mtvRecordDate.setText(FactoryClass.getdateFromTS(mViewHistoryList.mViewHistoryList.get(position).ImageDate).toString());
				}
				else
				{
					convertView = View.inflate(mContext,R.layout.propertychangeraw, null);
					tvcameraName = (TextView) convertView.findViewById(R.id.txtPropertyName);
					mbtnCheckBox = (CheckBox) convertView.findViewById(R.id.chkWeekend);
			
					mLayout = (RelativeLayout) convertView.findViewById(R.id.Layout);
					mbtnCheckBox.setClickable(false);
					tvcameraName.setText(mCameraElmtListSelect.get(position).DevicePosition);
					
					// The row of the selected camera gets a checked box and blue text; the others
					// are unchecked, black and transparent.
					if (mCameraElmtListSelect.get(position).DeviceSeq == FactoryClass.WhichDeviceSeq)
					{
						mbtnCheckBox.setChecked(true);
						tvcameraName.setTextColor(getResources().getColor(R.drawable.belgacomlistblue));
					}
					else
					{
						mbtnCheckBox.setChecked(false);
						tvcameraName.setTextColor(getResources().getColor(R.drawable.black));
						mLayout.setBackgroundColor(Color.TRANSPARENT);
					}
					
					
					mLayout.setOnClickListener(new View.OnClickListener() {
						
						int localPosition = GlobalPostion;
						
						@Override
						public void onClick(View v) {
							
							try
							{
								FactoryClass.WhichDeviceSeq = mCameraElmtListSelect.get(localPosition).DeviceSeq;
								FactoryClass.cameraName = mCameraElmtListSelect.get(localPosition).DevicePosition;
								CameraDeviceSeq = mCameraElmtListSelect.get(localPosition).DeviceSeq;	
								mSecondsToLastPoll = mCameraElmtListSelect.get(localPosition).SecondsToLastPoll;
								mPrivacyEnabled = mCameraElmtListSelect.get(localPosition).PrivacyEnabled; 
								// Selecting a camera copies its details into this screen and
								// FactoryClass, then fetches the camera list again so the check
								// mark moves.
								loadListView();
							}
							catch (Exception ex)
							{
								UIControls.showToast(getResources().getString(R.string.ConnectivityFailed), mContext);
							}
							
						}
					});
					
				}
			}
			catch (Exception ex)
			{
				// Any failure while filling a row shows a toast and returns whatever convertView
				// holds.
				UIControls.showToast(getResources().getString(R.string.ConnectivityFailed), mContext);
			}
			
			return convertView;
		}
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.home_activity, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean b;
		
		switch(item.getItemId())
		{
			// Settings opens without an animation; other items fall back to the default handling.
			case R.id.menu_settings:
				Intent intentSettings = new Intent(this, SettingsScrn.class);
				intentSettings.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(intentSettings);
				b = true;
				break;
			default:
				b = super.onOptionsItemSelected(item);
		}
		
		return b;
	}
	
	/**
	 * getApplicationInfo throws NameNotFoundException for an absent package, which is reported as
	 * not installed.
	 */
	public boolean isFlashInstalled(Context context) {
	    boolean app_installed = false;
	    try {
	        ApplicationInfo info = context.getPackageManager().getApplicationInfo("com.adobe.flashplayer", 0);
	        
	        if (info != null)
	        {
	        	app_installed = true;
	        }
	    }
	    catch (PackageManager.NameNotFoundException e) {
	        app_installed = false;
	    }
	    return app_installed;
	}
	
	
	private void installFlashPlayer(String Title,String Message) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setCancelable(true);    
			builder.setTitle(Title);
			builder.setMessage(Message);         
			builder.setCancelable(false);
			builder.setInverseBackgroundForced(true);
			builder.setPositiveButton(getResources().getString(R.string.Yes), new DialogInterface.OnClickListener() 
			{    
		               public void onClick(DialogInterface dialog, int radioIndex) 
		               {
		            	   // Yes opens one of two download addresses through ACTION_VIEW, picked
		            	   // by whether the device runs Ice Cream Sandwich or later; No only
		            	   // closes the dialog.
		            	   if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
		            		   Intent i = new Intent(android.content.Intent.ACTION_VIEW); 
		            		   i.setData(Uri.parse("https://download.macromedia.com/pub/flashplayer/installers/archive/android/11.1.115.27/install_flash_player_ics.apk")); 
		            		   startActivity(i);
		        			}
		        			else 
		        			{       		
		        				Intent i = new Intent(android.content.Intent.ACTION_VIEW); 
		    	        		   i.setData(Uri.parse("https://download.macromedia.com/pub/flashplayer/installers/archive/android/11.1.111.24/install_flash_player_pre_ics.apk")); 
		    	        		   startActivity(i);
		            	   }
		            	   
		            	   dialog.dismiss();
		               }
			}); 
			
			builder.setNegativeButton(getResources().getString(R.string.No), new DialogInterface.OnClickListener() 
			{    
		               public void onClick(DialogInterface dialog, int radioIndex) 
		               {
		            	   dialog.dismiss();
		               }
			}); 

			AlertDialog alert = builder.create();
			alert.show(); 
			Button theButton = (Button)alert.findViewById(android.R.id.button1);
			Button theButton1 = (Button)alert.findViewById(android.R.id.button2);
	}
	
	/**
	 * Builds "abi: " plus Build.CPU_ABI and a newline, then appends each line of /proc/cpuinfo
	 * when the file exists; an IOException keeps what was read so far.
	 */
	private String getInfo() {
	    StringBuffer sb = new StringBuffer();
	    sb.append("abi: ").append(Build.CPU_ABI).append("\n");
	    if (new File("/proc/cpuinfo").exists()) {
	        try {
	            BufferedReader br = new BufferedReader(new FileReader(new File("/proc/cpuinfo")));
	            String aLine;
	            while ((aLine = br.readLine()) != null) {
	                sb.append(aLine + "\n");
	            }
	            if (br != null) {
	                br.close();
	            }
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
	    }
	    return sb.toString();
	}
	
}
