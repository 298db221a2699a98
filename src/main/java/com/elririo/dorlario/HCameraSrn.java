/*
 * Shows camera help layouts in one activity, swapping the content view on each label tap and then
 * re-running initActivity so the fresh views are bound. The static FactoryClass.mHelpFlag picks
 * between two sets of handlers and is read again at every swap. At 10, the progress label replaces
 * the camera list label, and the record and view pages also set a help text. Every layout reached
 * must hold all seven IDs, since a missing one comes back null and the next call on it throws.
 */
package com.elririo.dorlario;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.dorlario.model.FactoryClass;

public class HCameraSrn extends Activity
{
	Context mContext;
	TextView mtvCamera;
	TextView mtvCameraLst;
	TextView mtvCameraRecord;
	TextView mtvCameraView;
	TextView mtvViewPrevious;
	TextView mtvProgress;
	TextView mtvHelpText;	
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{	
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));  
		this.setContentView(R.layout.h_camera);
		mContext = this;
		initActivity();
	}

	private void initActivity()
	{
		mtvCamera=(TextView)findViewById(R.id.tvCamera);
		mtvCameraLst=(TextView)findViewById(R.id.tvCameraLst);
		mtvCameraRecord=(TextView)findViewById(R.id.tvRecord);
		mtvCameraView=(TextView)findViewById(R.id.tvView);
		mtvViewPrevious=(TextView)findViewById(R.id.tvViewPrevious);
		mtvProgress=(TextView)findViewById(R.id.tvProgress);
		mtvHelpText=(TextView)findViewById(R.id.textView1);
	
		if(FactoryClass.mHelpFlag == 10)
		{	
			// An INVISIBLE view takes no taps, so in this mode the list label's handler bound
			// below stays idle while the progress label takes its place.
			mtvCameraLst.setVisibility(View.INVISIBLE);
			mtvProgress.setVisibility(View.VISIBLE);
			mtvProgress.setOnClickListener(new View.OnClickListener() 
			{	
				public void onClick(View v) 
				{
					HCameraSrn.this.setContentView(R.layout.h_camera_progress);
					initActivity();
				}
			});
			
			mtvCameraRecord.setOnClickListener(new View.OnClickListener() 
			{	
				public void onClick(View v) 
				{
					HCameraSrn.this.setContentView(R.layout.h_camera_record);
					initActivity();
					// Has to follow initActivity, because only then does mtvHelpText point at
					// textView1 of the record layout just set rather than the replaced one.
					mtvHelpText.setText(getResources().getString(R.string.HCameraRecording));
				}
			});
				
			mtvCameraView.setOnClickListener(new View.OnClickListener() 
			{	
				public void onClick(View v) 
				{
					HCameraSrn.this.setContentView(R.layout.h_camera_view);
					initActivity();
					mtvHelpText.setText(getResources().getString(R.string.HNotAvailable));
				}
			});
		}
		else
		{
			// Outside mode 10 the progress label is hidden and gets no handler, and the record and
			// view pages keep their layout's own text.
			mtvCameraLst.setVisibility(View.VISIBLE);
			mtvProgress.setVisibility(View.INVISIBLE);
				
			mtvCameraRecord.setOnClickListener(new View.OnClickListener() 
			{	
				public void onClick(View v) 
				{
					HCameraSrn.this.setContentView(R.layout.h_camera_record);
					initActivity();
				}
			});
				
			mtvCameraView.setOnClickListener(new View.OnClickListener() 
			{	
				public void onClick(View v) 
				{
					HCameraSrn.this.setContentView(R.layout.h_camera_view);
					initActivity();
				}
			});
		}
		
		mtvCamera.setOnClickListener(new View.OnClickListener() 
		{	
			public void onClick(View v) 
			{
				HCameraSrn.this.setContentView(R.layout.h_camera_camera);
				initActivity();
			}
		});
		
		mtvCameraLst.setOnClickListener(new View.OnClickListener() 
		{	
			public void onClick(View v) 
			{
				HCameraSrn.this.setContentView(R.layout.h_camera_cameralst);
				initActivity();
			}
		});
		
		mtvViewPrevious.setOnClickListener(new View.OnClickListener() 
		{	
			public void onClick(View v) 
			{
				HCameraSrn.this.setContentView(R.layout.h_camera_viewprevious);
				initActivity();
			}
		});
	}	
}
