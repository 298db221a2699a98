/*
 * Shows the history help page and, when the history-view label is tapped, swaps to the video
 * layout and calls initActivity again to bind that layout's label. The video layout must carry
 * tvHistoryView too, since a null lookup makes setOnClickListener throw.
 */
package com.elririo.dorlario;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

public class HHistorySrn  extends Activity
{
	Context mContext;
	TextView mtvHistoryView;
	TextView mtvText;

	public void onCreate(Bundle savedInstanceState)
	{	
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState); 
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));  
		this.setContentView(R.layout.h_history);
		mContext = this;
		initActivity();
	}

	private void initActivity()
	{
		mtvHistoryView=(TextView)findViewById(R.id.tvHistoryView);
		
		mtvText=(TextView)findViewById(R.id.textView1);
		mtvHistoryView.setOnClickListener(new View.OnClickListener() 
		{	
			public void onClick(View v) 
			{
				HHistorySrn.this.setContentView(R.layout.h_history_video);
				initActivity();
			}
		});
	}
}
