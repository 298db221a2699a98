/*
 * Shows the smart-plug help page. Tapping the control label replaces it with the button layout and
 * re-runs initActivity, so the label found in the new layout gets the same handler. The button
 * layout must therefore also define tvControlbtn.
 */
package com.elririo.dorlario;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

public class HSmartPlugScrn extends Activity
{
	Context mContext;
	TextView mtvControlBtn;
	TextView mtvText;
	
	 @Override
	public void onCreate(Bundle savedInstanceState)
	{	
		 
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));  
		this.setContentView(R.layout.h_smartplug);
		mContext = this;
		initActivity();
	}

	private void initActivity()
	{
		mtvControlBtn=(TextView)findViewById(R.id.tvControlbtn);
		mtvText=(TextView)findViewById(R.id.textView1);
		
		mtvControlBtn.setOnClickListener(new View.OnClickListener() 
		{	
			public void onClick(View v) 
			{
				HSmartPlugScrn.this.setContentView(R.layout.h_smartplug_btn);
				initActivity();
			}
		});
	}	
}
