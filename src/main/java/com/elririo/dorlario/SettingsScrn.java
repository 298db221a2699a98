/*
 * Settings screen whose content follows the shared FactoryClass.mSettingsBackFlag: 0 shows the
 * settings layout with the login toggle, logout button and about link, 2 shows the about layout,
 * and 1 makes the property list adapter load and show properties. The back key steps from 1 or 2
 * back to 0 and rebuilds the view, or finishes from 0. The toggle flips FactoryClass's login
 * status between 10 and 0 and rewrites the stored user name and password through SimpleCrypto.
 * Selecting a property row stores its ID and display name in FactoryClass and rebuilds the
 * adapter.
 */
package com.elririo.dorlario;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dorlario.model.FactoryClass;
import com.dorlario.model.Properties;
import com.dorlario.model.PropertiesElements;

import java.util.List;

public class SettingsScrn extends ListActivity {
	/**
	 * This activity itself, passed to the adapter as its owner.
	 */
	SettingsScrn mSettings = this;
	Context mContext;
	private static final int LOGOUT_MODE = 3;
	ToggleButton btnRemondcrdn;
	int GlobalPosition;
	Button btnLogout;
	TextView mtvAboutApp, mmainHeader, mtxtSigninauto, mtxtSettingsHdr;
	ViewPropertyAdaptor mViewPropertyAdaptor;
	FactoryClass mFactory;
	Properties mProperties;
	public List<PropertiesElements> propertiesElementsList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must come before any setContentView, which resumeActivity calls.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
		mContext = mSettings;
		resumeActivity();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Resets ManualMainActivityAccess to 0 and then loads the layout for the current flag; only 0
	 * and 2 set a layout here, so any other value keeps the current content.
	 */
	private void resumeActivity() {
		FactoryClass.ManualMainActivityAccess = 0;
		TextView mAlarmHeader, mtvVersion, mtvVersionName;
		if (FactoryClass.mSettingsBackFlag == 0) {
			setContentView(R.layout.settingsscreen);
			initActivity(0);
		} else if (FactoryClass.mSettingsBackFlag == 2) {
			setContentView(R.layout.aboutapp);
			mAlarmHeader = (TextView) findViewById(R.id.AlarmHeader);
			mtvVersion = (TextView) findViewById(R.id.tvVersion);
			mtvVersionName = (TextView) findViewById(R.id.tvVersionName);
		}
	}
	
	/***************************
	 * Refreshing the List*
	 *********************************/
	private void loadListView() {
		// A new adapter replaces the old one; when the flag is 1 its constructor starts a fresh
		// property fetch.
		mViewPropertyAdaptor = new ViewPropertyAdaptor(mSettings);
		setListAdapter(mViewPropertyAdaptor);
	}
/**************************** BACK KEY HANDLING ****************/
	@Override
	public boolean onKeyDown(int keycode, KeyEvent event) {
		boolean retValue;
		// The back key is always consumed (true); all other keys go to the default handling.
		if ((keycode == KeyEvent.KEYCODE_BACK)) {
			if (FactoryClass.mSettingsBackFlag == 0) {
				finish();
			} else if (FactoryClass.mSettingsBackFlag == 1) {
				FactoryClass.ManualMainActivityAccess = 1;
				FactoryClass.mSettingsBackFlag = 0;
				resumeActivity();
			}
			else if(FactoryClass.mSettingsBackFlag==2){
				FactoryClass.mSettingsBackFlag=0;
				FactoryClass.ManualMainActivityAccess = 1;
				resumeActivity();
				}
			retValue = true;
		} else {
			retValue = super.onKeyDown(keycode, event);
		}
		return retValue;
	}
	/***************************
	 * Specifying XML components loading
	 ********************************/
	private void initActivity(int Page) {
		// Only page 0 is set up.
		if (Page == 0) {
			mtvAboutApp = (TextView) findViewById(R.id.txtAboutApp);
			mmainHeader = (TextView) findViewById(R.id.mainHeader);
			mtxtSigninauto = (TextView) findViewById(R.id.txtSigninauto);
			mtxtSettingsHdr = (TextView) findViewById(R.id.tvSettingsHdr);
			mtvAboutApp.setEnabled(true);
			mContext = this;
			btnRemondcrdn = (ToggleButton) findViewById(R.id.btnONOFF);
			btnLogout = (Button) findViewById(R.id.btnLogout);
			// An exception while restoring the toggle state is ignored, so the rest of the setup
			// still runs.
			try {
				loadButtonState();
			} catch (Exception e) {
			}
			/******************************* Adjusting Width for Toggle Button ****************/
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			int Width=metrics.widthPixels;
			// Screens wider than 480 px size the toggle at one fifth of the width, for example 720
			// px gives 144 px; narrower screens keep the layout width.
			if(Width>480){
				ViewGroup.LayoutParams params = btnRemondcrdn.getLayoutParams();
				params.width = (Width/5);
				btnRemondcrdn.setLayoutParams(params);
			}
			btnRemondcrdn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Status 10 becomes 0 and any other status becomes 10; loadButtonState then
					// updates the toggle and the stored credentials to match.
					if (FactoryClass.getLoginStatus() == 10) {
						FactoryClass.puttLoginStatus(0);
					} else
										FactoryClass.puttLoginStatus(10);
					try {
						loadButtonState();
					} catch (Exception e) {
					}
				}
			});

	
				
				btnLogout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Clears the FactoryClass singleton; the flags are reset and the screen
						// closes only if getInstance then returns null.
						if (FactoryClass.getInstance() != null) {
							FactoryClass.getInstance().setInstance(null);
						}
						if (FactoryClass.getInstance() == null) {
							clearFlags();
							// LOGOUT_MODE (3) is left in AlarmScrn's shared flag for that screen
							// to act on.
							AlarmScrn.mbtnRefreshFlag=LOGOUT_MODE;
							finish();
						}
					}
				});
			
			mtvAboutApp.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Switches to the about layout; back returns to page 0.
					FactoryClass.mSettingsBackFlag = 2;
					resumeActivity();
				}
			});
		}
	}

	/**
	 * Resets the shared navigation and selection state: back flags and numeric IDs to 0, names to
	 * empty strings, and the offline flag to false.
	 */
	protected void clearFlags() {
		FactoryClass.mCameraBackFlag=0;
		FactoryClass.mSettingsBackFlag=0;
		FactoryClass.mHistoryBackFlag=0;
		FactoryClass.WhichPropertySelected="";
		FactoryClass.propertyName="";
		FactoryClass.cameraName="";
		FactoryClass.WhichSubscriptionID=0;
		FactoryClass.WhichDeviceSeq=0;
		FactoryClass.isPanelOffline=false;
		
	}

	/********************************************************
	 * Getting the loginStatus status of the flag (AutoLOGin or not)*
	 *********************************************************/
	private void loadButtonState() throws Exception {
		// Any status other than 10 checks the toggle and stores the encrypted user name and
		// password in two preference files. Status 10 unchecks it and stores the encrypted user
		// name with an encrypted empty string in place of the password.
		if (FactoryClass.getLoginStatus() != 10) {
			btnRemondcrdn.setChecked(true);
			getSharedPreferences("MyPrefsFile", 0).edit().putString(
					"",
					SimpleCrypto.encrypt("YOUR_CRYPTO_SEED",
							FactoryClass.getUserName()))
					.commit();
			getSharedPreferences("MyPrefsFile1", 0).edit().putString(
					"",
					SimpleCrypto.encrypt("YOUR_CRYPTO_SEED",
							FactoryClass.getPassword()))
					.commit();
		} else {
			btnRemondcrdn.setChecked(false);
			getSharedPreferences("MyPrefsFile", 0).edit().putString(
					"",
					SimpleCrypto.encrypt("YOUR_CRYPTO_SEED",
							FactoryClass.getUserName()))
					.commit();
			getSharedPreferences("MyPrefsFile1", 0).edit().putString(
					"",
					SimpleCrypto
							.encrypt("YOUR_CRYPTO_SEED", ""))
					.commit();
		}
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Uses PropertyName as the display name unless it is empty or the text "null", in which
		// case Address1 is used, then rebuilds the list so the highlight moves.
		FactoryClass.WhichPropertySelected = propertiesElementsList
				.get(position).PropertyID;
		if (propertiesElementsList.get(position).PropertyName
				.compareTo("") != 0
				&& propertiesElementsList.get(position).PropertyName
						.compareTo("null") != 0) {
			FactoryClass.propertyName = propertiesElementsList.get(position).PropertyName;
		} else {
			FactoryClass.propertyName = propertiesElementsList.get(position).Address1;
		}
		loadListView();
		super.onListItemClick(l, v, position, id);
	}
	
	public class ViewPropertyAdaptor extends BaseAdapter {
		Context mContextAdapter;
		FactoryClass mFactory;
		ProgressDialog mDialog;
		/**
		 * Created with the adapter on the main thread. Code 0 closes the loading dialog and
		 * refreshes the rows; code 99 shows a connectivity toast.
		 */
		Handler mHanlerHistory = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				if (msg.what == 0) {
					mDialog.dismiss();
					notifyDataSetChanged();
				} else if (msg.what == 99) {
					UIControls.showToast( getResources().getString(R.string.ConnectivityFailed),getBaseContext());

				}
				return false;
			}
		});
		public ViewPropertyAdaptor(SettingsScrn settings) {
			mContextAdapter = settings;
			mFactory = FactoryClass.getInstance();
			// Only flag 1 shows the dialog and starts a fetch; otherwise mDialog stays null.
			if (FactoryClass.mSettingsBackFlag == 1) {
				mDialog = ProgressDialog.show(SettingsScrn.this, "", "Loading...");

				Thread t = new Thread() {
					public void run() {
						try {
							Properties mtempProperties = mFactory
									.getProperties(true);
							if (mtempProperties != null) {
								// A null result leaves the previous list in place.
								mProperties = mtempProperties;
								propertiesElementsList = mtempProperties.propertiesElementsList;
							}
						} catch (Exception e) {
							mHanlerHistory.sendEmptyMessage(99);
						}
						// Posted after every outcome, so a failed fetch shows the toast from code
						// 99 and then still closes the dialog.
						mHanlerHistory.sendEmptyMessage(0);
					}
				};
				t.start();
			}
		}
		@Override
		public int getCount() {
			// Returns 0 unless the flag is 1. Each call also asks the factory for properties with
			// false and stores them in mProperties, but the count comes from
			// propertiesElementsList.
			int Count = 0;
			if (FactoryClass.mSettingsBackFlag == 1) {
				try {
					mFactory = FactoryClass.getInstance();
					mProperties = mFactory.getProperties(false);
				} catch (Exception e) {
					mHanlerHistory.sendEmptyMessage(99);
				}
				if (propertiesElementsList != null) {
					Count = propertiesElementsList.size();
				} else {
					Count = 0;
				}
			}
			return Count;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Saved in the outer field so the click listener's own field can copy it when the
			// listener is created, giving each row its own position.
			GlobalPosition = position;
			TextView tvcameraName;
			RelativeLayout mLayout;
			CheckBox mChkBox;
			try {
				// A new row view is inflated on each call; convertView is not reused.
				convertView = View.inflate(mContext, R.layout.propertychangeraw,
						null);
				tvcameraName = (TextView) convertView
						.findViewById(R.id.txtPropertyName);
				mChkBox = (CheckBox) convertView.findViewById(R.id.chkWeekend);
				mLayout= (RelativeLayout) convertView.findViewById(R.id.Layout);
				// The checkbox only displays the selection, so clicks are left to the row layout.
				mChkBox.setClickable(false);
				if (propertiesElementsList.get(position).PropertyName
						.compareTo("") != 0
						&& propertiesElementsList.get(position).PropertyName
								.compareTo("null") != 0) {
					tvcameraName
							.setText(propertiesElementsList.get(position).PropertyName);
				} else {
					tvcameraName
							.setText(propertiesElementsList.get(position).Address1);
				}
				// The selected property gets light blue text, a checked box and a blue background;
				// the others get black text, an unchecked box and a transparent background.
				if (FactoryClass.WhichPropertySelected
						.equals(propertiesElementsList.get(position).PropertyID)) {
					tvcameraName.setTextColor(getResources().getColor(
							R.drawable.bellightblue));
					mChkBox.setChecked(true);
					mLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.belgacomlistblue));
					

				} else {
					tvcameraName.setTextColor(getResources().getColor(
							R.drawable.black));
					mChkBox.setChecked(false);
					mLayout.setBackgroundColor(getResources().getColor(android.R.color.transparent));
				}
				mLayout.setOnClickListener(new View.OnClickListener() {
					int localPosition = GlobalPosition;
					@Override
					public void onClick(View v) {
						// Repeats the selection logic of onListItemClick for taps on the row
						// layout.
						FactoryClass.WhichPropertySelected = propertiesElementsList
								.get(localPosition).PropertyID;
						if (propertiesElementsList.get(localPosition).PropertyName
								.compareTo("") != 0
								&& propertiesElementsList.get(localPosition).PropertyName
										.compareTo("null") != 0) {
							FactoryClass.propertyName = propertiesElementsList
									.get(localPosition).PropertyName;
						} else {
							FactoryClass.propertyName = propertiesElementsList
									.get(localPosition).Address1;
						}
						loadListView();
					}
				});
			} catch (Exception e) {
				// Any failure while building the row shows a connectivity toast and returns the
				// view as far as it was built.
				UIControls.showToast(getResources()
						.getString(R.string.ConnectivityFailed),
						getBaseContext());
			}
			return convertView;
		}
	}
}
