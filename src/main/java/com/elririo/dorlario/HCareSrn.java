/*
 * Shows the care help page and, on a tap on the last-activity label, swaps to the last-event
 * layout and rebinds through initActivity. That layout must also contain tvLastActivity, or the
 * lookup gives null and the listener call throws.
 */
package com.elririo.dorlario;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

public class HCareSrn extends Activity
{
	Context mContext;
	TextView mtvLastEvent;
	TextView mtvText;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{	
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState); 
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));  
		this.setContentView(R.layout.h_care);
		mContext = this;
		initActivity();
	}

	private void initActivity()
	{
		mtvLastEvent=(TextView)findViewById(R.id.tvLastActivity);
		mtvText=(TextView)findViewById(R.id.textView1);
		
		mtvLastEvent.setOnClickListener(new View.OnClickListener() 
		{	
			public void onClick(View v) 
			{
				HCareSrn.this.setContentView(R.layout.h_care_lastevent);
				initActivity();
			}
		});
	}
}
