/*
 * Shows a set of alarm help layouts inside one activity. Tapping any of the six labels replaces
 * the whole content view with the matching layout, and initActivity then looks up the labels again
 * and re-attaches the click handlers. Every layout reached this way must carry all seven IDs that
 * initObj looks up. Otherwise the next setOnClickListener call gets null and throws, and the
 * installed ExceptionHandler turns that into a restart at LoginScreen.
 */
package com.elririo.dorlario;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

public class HAlarmSrn extends Activity
{
	Context mContext;
	TextView mtvProperty;
	TextView mtvArmed;
	TextView mtvHome;
	TextView mtvOff;
	TextView mtvSiren;
	TextView mtvSmartPlug;
	TextView mtvText;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{	
		mContext = this;
		// Window features must be requested before setContentView, so both requests come ahead of
		// it.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CONTEXT_MENU);
	    Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));  
		this.setContentView(R.layout.h_alarm);
		initActivity();
	}

	private void initActivity()
	{
		initObj();
		mtvSiren.setOnClickListener(new View.OnClickListener() 
		{	
			public void onClick(View v) 
			{
				// The old labels are gone with the old layout, so initActivity must run after each
				// swap to bind the new ones; without it the new page would ignore taps.
				HAlarmSrn.this.setContentView(R.layout.h_alarm_siren);
				initActivity();
			}
		});
		
		mtvOff.setOnClickListener(new View.OnClickListener() 
		{	
			public void onClick(View v) 
			{
				HAlarmSrn.this.setContentView(R.layout.h_alarm_off);
				initActivity();
			}
		});
		
		mtvHome.setOnClickListener(new View.OnClickListener() 
		{	
			public void onClick(View v) 
			{
				HAlarmSrn.this.setContentView(R.layout.h_alarm_home);
				initActivity();
			}
		});
		
		mtvArmed.setOnClickListener(new View.OnClickListener() 
		{	
			public void onClick(View v) 
			{
				HAlarmSrn.this.setContentView(R.layout.h_alarm_armed);
				initActivity();
			}
		});
		
		mtvProperty.setOnClickListener(new View.OnClickListener() 
		{	
			public void onClick(View v) 
			{
				HAlarmSrn.this.setContentView(R.layout.h_alarm_property);
				initActivity();
			}
		});
		
		mtvSmartPlug.setOnClickListener(new View.OnClickListener() 
		{	
			public void onClick(View v) 
			{
				HAlarmSrn.this.setContentView(R.layout.h_alarm_smartplug);
				initActivity();
			}
		});
	}
	
	private void initObj()
	{
		// Each lookup reads the layout set last; an ID missing from that layout comes back as
		// null.
		mtvProperty=(TextView)findViewById(R.id.tvProperty);
		mtvArmed=(TextView)findViewById(R.id.tvArmed);
		mtvHome=(TextView)findViewById(R.id.tvHome);
		mtvOff=(TextView)findViewById(R.id.tvOff);
		mtvSiren=(TextView)findViewById(R.id.tvSiren);
		mtvSmartPlug=(TextView)findViewById(R.id.tvSmartPlug);
		mtvText=(TextView)findViewById(R.id.textView1);
	}
}
