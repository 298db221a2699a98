/*
 * Lists the smart-plug zones of the selected property, each row with an on/off toggle, and sends
 * each toggle to the server. On each resume, except a return from the help screen, a worker thread
 * loads the zones and posts to a Handler on the UI thread. There, message 0 builds the list, 1
 * re-enables the toggles, 59 reverts a failed change and shows an alert, and 99 reports a
 * connectivity failure. The fields mPropertyZones, Position and resposecode carry state between a
 * click, its worker thread and the Handler.
 */
package com.elririo.dorlario;

import java.net.HttpURLConnection;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dorlario.model.FactoryClass;
import com.dorlario.model.PropertyZones;
import com.dorlario.model.SetSmartPlugState;

public class SmartPlugScrn extends  ListActivity{
	
	/**
	 * Reassigned by every getView call, so it refers only to the most recently built row.
	 */
	ToggleButton mbtnSmartPlug;
	Context      mContext;
	TextView	 mMainHdr;
	TextView	 mSmartPlugHdr;
	SmartAdaptor mSmartAdaptor;
	SetSmartPlugState 	mSetSmartPlugState;
	PropertyZones 		mPropertyZones;
	FactoryClass		mFactory;
	Handler				mMessage;
	RelativeLayout 		mrvSpinnerLayout;
	Button		mbtnInfo;
	
	/**
	 * HTTP status of the last SetSmartPlugState call, written and read on the worker thread.
	 */
	int resposecode=0;
	
	int GlobalPostion;
	/**
	 * Index of the zone last clicked; message 59 reverts this zone.
	 */
	int Position=0;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
	
		// Set before anything else runs, so uncaught errors on any thread, including the worker
		// threads started here, go to ExceptionHandler.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
		setContentView(R.layout.smartplugscreen);

		mContext=this;
		// Created on the main thread, so these callbacks run on the UI thread even though worker
		// threads send the messages.
		mMessage=new Handler(new Handler.Callback()
		{
			@Override
			public boolean handleMessage(Message msg)
			{
				if(msg.what==0)
				{
					loadListView();
					mrvSpinnerLayout.setVisibility(View.GONE);
				}
				// Success keeps the flipped status; only the toggles need enabling again.
				if(msg.what==1)
				{
					if((mPropertyZones!=null)&&(mPropertyZones.Zones.size()>0))
					{
						for(int i=0;i<mPropertyZones.Zones.size(); i++)
						{
							// Rows scrolled out of view have no child view
							View row=getListView().getChildAt(i);
							if(row!=null)
								row.findViewById(R.id.btnSmartPlug).setEnabled(true);
						}
					}
					mrvSpinnerLayout.setVisibility(View.GONE);
				}
				if(msg.what==59)
				{
					if((mPropertyZones!=null)&&(mPropertyZones.Zones.size()>0))
					{
						// Undoes the flip made on click, restoring the state the zone had before
						// the failed request.
						if(mPropertyZones.Zones.get(Position).LocalToggleStatus.equals("true"))
						{
							mPropertyZones.Zones.get(Position).setLocalToggleStatus("false");
						}
						else
						{
							mPropertyZones.Zones.get(Position).setLocalToggleStatus("true");
						}
					}
					mrvSpinnerLayout.setVisibility(View.GONE);
					// Closing this dialog calls loadListView, which redraws the rows from the
					// reverted status. A screen already left shows no dialog.
					if(!isFinishing())
						loadAlertMessage(getResources().getString(R.string.InformationAlert), getResources().getString(R.string.ReqstCantProcss));
				}
				else if(msg.what==99)
				{
					mrvSpinnerLayout.setVisibility(View.GONE);
					UIControls.showToast(getResources().getString(R.string.ConnectivityFailed), mContext);
				}
				// Returning false lets the Handler's own handleMessage run as well, which does
				// nothing here.
				return false;
			}
		});
    }
	
	private void ResumeActivity() 
	{
		initActivity(); 
		loadFromServer();
	}
	
	private void loadFromServer() 
	{
		// Looked up before the worker starts, because the Handler hides this view on every
		// message.
		mrvSpinnerLayout = (RelativeLayout)findViewById(R.id.LayoutSpinner);
		mrvSpinnerLayout.setVisibility(View.VISIBLE);

		Thread SmartUpdate=new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					mFactory=FactoryClass.getInstance();
					// A null result keeps the zones of the previous load, and message 0 still
					// redraws them. An exception sends 99 and leaves the list as it was.
					PropertyZones mtempPropertyZones = mFactory.getPropertyZones(true, "1", true);
					if(mtempPropertyZones!=null)
						mPropertyZones=mtempPropertyZones;
					mMessage.sendEmptyMessage(0);
				}
				catch(Exception e)
				{
					mMessage.sendEmptyMessage(99);
				}
			}
		};
		SmartUpdate.start();
	}

	private void initActivity() 
	{
		mMainHdr=(TextView)findViewById(R.id.SmartPlugHeader );
		mSmartPlugHdr=(TextView)findViewById(R.id.tvSmartPlug );
		mbtnInfo = (Button) findViewById(R.id.btnInfo);
		// The static flag lets onResume tell a return from help from a fresh visit. The button
		// stays disabled until then, so a second tap cannot open help twice.
		mbtnInfo.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				FactoryClass.mHelpFlag = 1 ;
				mbtnInfo.setEnabled(false);
				Intent intent = new Intent(mContext, HSmartPlugScrn.class);
				startActivity(intent);
			}
		});
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// Coming back from help: re-enable the info button and clear the flag instead of reloading
		// from the server. A screen made anew while help was open has loaded nothing yet, so it
		// loads, and the flag is cleared all the same.
		if(FactoryClass.mHelpFlag ==1 && mbtnInfo != null)
		{
			mbtnInfo.setEnabled(true);
			FactoryClass.mHelpFlag=0;
		}
		else
		{
			FactoryClass.mHelpFlag=0;
			ResumeActivity();
		}
	}

	/**
	 * A new adapter rebuilds every row from the current zone states rather than notifying the old
	 * one.
	 */
	private void loadListView() 
	{
		mSmartAdaptor = new SmartAdaptor(this);
		setListAdapter(mSmartAdaptor);
	}

	/**
	 * Count is zero while zones are null or empty, so the list shows nothing until a load returns
	 * zones.
	 */
	public class SmartAdaptor extends BaseAdapter
	{
		public SmartAdaptor(SmartPlugScrn smartPlugScrn)
		{
			mContext=smartPlugScrn;
		}

		@Override
		public int getCount() 
		{
			int size;
			if((mPropertyZones==null)||(mPropertyZones.Zones.size()==0))
				size=0;
			else
				size=mPropertyZones.Zones.size();
			return size;
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			GlobalPostion=position;
			// A fresh row is inflated on each call and convertView is ignored, so each row's view
			// and listener always match its position.
			View view = View.inflate(mContext, R.layout.smartplugraw, null);
			TextView mtvName = (TextView) view.findViewById(R.id.tvName);
			TextView mtvLocation = (TextView) view.findViewById(R.id.tvLocation);
			mbtnSmartPlug = (ToggleButton) view.findViewById(R.id.btnSmartPlug);

			if((mPropertyZones!=null)&&(mPropertyZones.Zones.size()>0))
			{
				mtvName.setText(mPropertyZones.Zones.get(position).PropertyZoneDescription);
				mtvLocation.setText(mPropertyZones.Zones.get(position).RoomName);
				if(mPropertyZones.Zones.get(position).LocalToggleStatus.equals("true"))
				{
					mbtnSmartPlug.setChecked(true);
				}
				else
				{
					mbtnSmartPlug.setChecked(false);
				}
			}
			mbtnSmartPlug.setOnClickListener(new View.OnClickListener() 
			{
				// Evaluated when the listener is built, right after GlobalPostion was set to this
				// row, so each listener keeps its own index.
				final int localPosition=GlobalPostion;

				@Override
				public void onClick(View v)
				{
					mrvSpinnerLayout.setVisibility(View.VISIBLE);
					
					if((mPropertyZones!=null)&&(mPropertyZones.Zones.size()>0))
					{
						for( int i=0;i<mPropertyZones.Zones.size(); i++)
						{
							// Rows scrolled out of view have no child view
							View row=getListView().getChildAt(i);
							if(row!=null)
								row.findViewById(R.id.btnSmartPlug).setEnabled(false);
						}
					}
					Position=localPosition;
					final String ChanelValue;
					// Optimistic update: the status flips before the request, and ChanelValue is
					// the new state. For example, a row showing on sends "0" and shows off at
					// once.
					if(mPropertyZones.Zones.get(localPosition).LocalToggleStatus.equals("true"))
					{
						ChanelValue="0";
						mPropertyZones.Zones.get(localPosition).setLocalToggleStatus("false");
					}
					else
					{
						ChanelValue="1";
						mPropertyZones.Zones.get(localPosition).setLocalToggleStatus("true");
					}

					Thread t2=new Thread()
					{
						@Override
						public void run()
						{
							try
							{
								resposecode=FactoryClass.getInstance().SetSmartPlugState(true,"1",
										mPropertyZones.Zones.get(localPosition).PropertyZoneNo,ChanelValue);
								// Holds the worker for up to two seconds before reporting, so the
								// toggles stay disabled and the spinner stays shown meanwhile.
								synchronized (this) 
								{
									this.wait(2000);
								}
								// Only 200 and 201 count as success; any other code or any
								// exception takes the 59 path that reverts the flip.
								if((resposecode==HttpURLConnection.HTTP_OK) || ( resposecode==HttpURLConnection.HTTP_CREATED ) )
								{
									mMessage.sendEmptyMessage(1);
								}
								else
								{
									mMessage.sendEmptyMessage(59);
								}
							}
							catch(Exception e)
							{
								mMessage.sendEmptyMessage(59);
							}
						}
					};
					t2.start();
				}
			});
			return view;
		}
	}
	
	
	/**
	 * Information dialog; Close, or Back, rebuilds the list.
	 */
	protected void loadAlertMessage(String Title,String Message)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setCancelable(true);
		builder.setTitle(Title);
		builder.setMessage(Message);
		builder.setInverseBackgroundForced(true);
		builder.setPositiveButton(getResources().getString(R.string.Close),new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) 
			{
				loadListView();
				dialog.dismiss();
			}
		});
		// Back closes it too, and the rows are redrawn as with Close.
		builder.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			public void onCancel(DialogInterface dialog)
			{
				loadListView();
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
		Button b = (Button)alert.findViewById(android.R.id.button1);
	}


}
