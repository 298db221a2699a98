/*
 * Walks through incident help layouts inside one activity. Each of eight labels, when tapped,
 * installs its own layout as the content view and re-enters initActivity, which finds all nine
 * views again and attaches fresh handlers. No state beyond the current layout is kept, so the page
 * shown depends only on the last label tapped. Every layout reached must define all nine looked-up
 * IDs, because a null from findViewById makes the following setOnClickListener throw.
 */
package com.elririo.dorlario;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

public class HViewIncidentSrn extends Activity
{
	Context mContext;
	TextView mtvProperty;
	TextView mtvEvent;
	TextView mtvArmed;
	TextView mtvHome;
	TextView mtvOff;
	TextView mtvSiren;
	TextView mtvView;
	TextView mtvSmartPlug;
	TextView mtvText;

	
	public void onCreate(Bundle savedInstanceState)
	{	
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// Replaces the process-wide handler with one holding this screen's application context, so
		// an uncaught crash relaunches LoginScreen.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));  
		this.setContentView(R.layout.h_viewincident);
		mContext = this;
		initActivity();
	}

	private void initActivity()
	{
		// Lookups go against whatever layout was set last and drop references into the previous
		// one, which is why every handler below calls initActivity after setContentView.
		mtvProperty=(TextView)findViewById(R.id.tvProperty);
		mtvEvent=(TextView)findViewById(R.id.tvEvent);
		mtvArmed=(TextView)findViewById(R.id.tvArmed);
		mtvHome=(TextView)findViewById(R.id.tvHome);
		mtvOff=(TextView)findViewById(R.id.tvOff);
		mtvSiren=(TextView)findViewById(R.id.tvSiren);
		mtvView=(TextView)findViewById(R.id.tvViewIncident);
		mtvSmartPlug=(TextView)findViewById(R.id.tvSmartPlug);
		mtvText=(TextView)findViewById(R.id.textView1);
		
		mtvProperty.setOnClickListener(new View.OnClickListener() 
		{	
			public void onClick(View v) 
			{
				HViewIncidentSrn.this.setContentView(R.layout.h_vincident_property);
				initActivity();
			}
		});
		
		mtvEvent.setOnClickListener(new View.OnClickListener() 
		{	
			public void onClick(View v) 
			{
				HViewIncidentSrn.this.setContentView(R.layout.h_vincident_event);
				initActivity();
			}
		});
		
		mtvArmed.setOnClickListener(new View.OnClickListener() 
		{	
			public void onClick(View v) 
			{
				HViewIncidentSrn.this.setContentView(R.layout.h_vincident_armed);
				initActivity();
			}
		});
		
		mtvHome.setOnClickListener(new View.OnClickListener() 
		{	
			public void onClick(View v) 
			{
				HViewIncidentSrn.this.setContentView(R.layout.h_vincident_home);
				initActivity();
			}
		});
		mtvOff.setOnClickListener(new View.OnClickListener() 
		{	
			public void onClick(View v) 
			{
				HViewIncidentSrn.this.setContentView(R.layout.h_vincident_off);
				initActivity();
			}
		});
		mtvSiren.setOnClickListener(new View.OnClickListener() 
		{	
			public void onClick(View v) 
			{
				HViewIncidentSrn.this.setContentView(R.layout.h_vincident_siren);
				initActivity();
			}
		});
		// This label is bound to the tvViewIncident ID, so layouts must name it that way.
		mtvView.setOnClickListener(new View.OnClickListener() 
		{	
			public void onClick(View v) 
			{
				HViewIncidentSrn.this.setContentView(R.layout.h_vincident_view);
				initActivity();
			}
		});
		mtvSmartPlug.setOnClickListener(new View.OnClickListener() 
		{	
			public void onClick(View v) 
			{
				HViewIncidentSrn.this.setContentView(R.layout.h_vincident_smartplug);
				initActivity();
			}
		});
		
		
	}
}
