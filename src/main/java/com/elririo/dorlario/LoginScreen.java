/*
 * Signs a user in against the remote account service and opens the home screen that matches their
 * subscriptions. Credentials come from the form when Enter is pressed in the password field, or
 * from encrypted shared preferences on resume. startLoginProcess then fetches user details and the
 * first property on a worker thread, processLogin reads the available services into static flags,
 * and CheckLoginState updates the saved credentials. Worker threads never touch views: they post
 * numbered messages to mMessage, whose main-thread callback shows a warning, moves to the next
 * step or starts a home activity.
 */
package com.elririo.dorlario;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorlario.model.AvailableServices;
import com.dorlario.model.FactoryClass;
import com.dorlario.model.Properties;
import com.dorlario.model.UserDetails;

public class LoginScreen extends Activity {
	
	Context mContext;
	EditText mtxtUserName,mtxtPassword;
	TextView mtvWarning,mtvForgotPassword;
	Handler mMessage;
	int mPageFlag=0;
	String mdlUserName,mTrimUserName;
	private static final String PARTNER_KEY          = "YOUR_PARTNER_KEY";
	/**
	 * The three service flags are static so other screens can read them; onCreate resets them and
	 * processLogin sets them from subscription types.
	 */
	public static boolean mCameraService=false;
	public static boolean mSecurityService=false;
	public static boolean mCareService=false;
	AvailableServices availableServices;
	FactoryClass mFactory;
	ProgressBar myProgressBar; 
	public static final String PREFS_NAME ="MyPrefsFile";
	/**
	 * The username and password keys are looked up in two separate preference files, PREFS_NAME
	 * and PREFS_NAME1, so they do not collide even though the key constants are equal.
	 */
	public static final String PREF_USERNAME="";
	public static final String PREFS_NAME1 ="MyPrefsFile1";
	public static final String PREFS_PIN ="MyPrefPin";
	public static final String PREF_PASSWORD="";
	public static final String PREF_PIN="";
	/**
	 * Static because it is written by the login worker thread and read later by the main-thread
	 * handler for message 3.
	 */
	static String mWarning;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before any content is set, so this call comes
        // before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Installed before the layout is inflated, so an uncaught exception from this point on, on
        // any thread, goes to ExceptionHandler.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        setContentView(R.layout.loginscreen);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		mContext=this;
		// The flags are reset on every launch, because processLogin only ever sets them to true
		// and values from an earlier login would otherwise change the routing.
		mCameraService=false;
		mSecurityService=false;
		mCareService=false;
		initActivity();
    }
    
    private void initActivity() {
    	mtxtUserName=(EditText)findViewById(R.id.txtUserName);
    	mtxtPassword=(EditText)findViewById(R.id.txtPassword);
    	mtvWarning=(TextView)findViewById(R.id.tvWarning);
    	mtvForgotPassword=(TextView)findViewById(R.id.tvForgotPassword);
    	myProgressBar = (ProgressBar)findViewById(R.id.progressbar1);
        myProgressBar.setVisibility(View.INVISIBLE);
        mtvForgotPassword.getWidth();
        mtvForgotPassword.setWidth(15);
    	mtvForgotPassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
					// If no activity can handle the view intent, startActivity throws, and the
					// catch shows the connectivity warning instead.
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://connect.vendor.example/forgotpassword/forgotpassword.aspx"));
			    	startActivity(browserIntent);
				}
				catch(Exception e){
					mtvWarning.setText(""+getResources().getString(R.string.CheckInternetConnection));
					mtvWarning.setTextColor(Color.RED);
					UIControls.showToast(getResources().getString(R.string.ConnectivityFailed),mContext);
					return;
				}
			}
		});
    	mtxtPassword.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
			    // Only key-down is handled, so one Enter press starts one login and not two.
			    if (event.getAction() == KeyEvent.ACTION_DOWN) {
					switch (keyCode) {
				 	case KeyEvent.KEYCODE_ENTER:
				 		try{
							InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					 	    mgr.hideSoftInputFromWindow(mtxtPassword.getWindowToken(), 0);
					 	    mTrimUserName=mtxtUserName.getText().toString().trim();
					 	    // The warning is cleared first because initialValidation only sets it
					 	    // on failure, and the check below reads it to decide whether to go on.
					 	    mtvWarning.setText("");
					 	    initialValidation();
					 	    if(!mtvWarning.getText().equals("")){mtxtUserName.requestFocus();return false;}
					 	    startLoginProcess();	
					 	}catch(Exception e){
					 		mtvWarning.setText(""+getResources().getString(R.string.CheckInternetConnection));
							mtvWarning.setTextColor(Color.RED);
							mtxtUserName.requestFocus();
							UIControls.showToast(getResources().getString(R.string.ConnectivityFailed),mContext);
							return false;
					 	}
					 	break;
				 }
			 }
			// Returning false leaves the key event unconsumed, so the default Enter handling of
			// the field still runs.
			return false;	
		}
	});	
    	
    // Created on the main thread, so the callback runs there and may update views. Messages the
    // same worker thread sends arrive in the order they were sent.
    mMessage = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				if (msg.what==0){
					// startLoginProcess can send 98 or 99 just before 0. Because those run first
					// and set the warning, message 0 then finds it non-empty and skips
					// processLogin.
					if(mtvWarning.getText().toString().equals("")){
						processLogin();
					}
					else{
						myProgressBar.clearAnimation();
					}
					myProgressBar.setVisibility(View.INVISIBLE);
				}
				
				if(msg.what==1){
					try {
						CheckLoginState();
					} catch (Exception e) {
						e.printStackTrace();
					}
    				myProgressBar.setVisibility(View.INVISIBLE);
    				AlarmScrn.mbtnRefreshFlag=0;
    				Intent intent=new Intent();
    				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
    				// Order matters. Security plus care goes to HomeScrn, and security alone goes
    				// to MonitorHomeScrn even when a camera subscription exists. Example: types 1
    				// and 3 set security and camera, so the second branch is chosen. Camera is
    				// only used when the other two flags are both false.
    				if (mSecurityService && mCareService)
    				{
    	    					intent.setClass(mContext,HomeScrn.class);
    	    			    	startActivity(intent);
    	    			    	finish();
    				}
    				else if (mSecurityService)
    				{
    					intent.setClass(mContext,MonitorHomeScrn.class);
	    			    	startActivity(intent);
	    			    	finish();
    				}
    				else if (mCareService)
    				{
    					intent.setClass(mContext,SeniorHomeScrn.class);
	    			    	startActivity(intent);
	    			    	finish();
    				}
    				else if (mCameraService && !mSecurityService && !mCareService)
    				{
    					intent.setClass(mContext,ViewHomeScreen.class);
	    			    	startActivity(intent);
	    			    	finish();
    				}
    				else
    				{
    					// No recognised subscription is reported the same way as a bad username,
    					// through message 99.
    					mMessage.sendEmptyMessage(99);
    				}
					
				}
				else if (msg.what==3){
					mPageFlag=0;
					myProgressBar.clearAnimation();
					myProgressBar.setVisibility(View.INVISIBLE);
		    		mtvWarning.setText(mWarning);
		    		mtvWarning.setTextColor(Color.RED);
		    		mtxtUserName.requestFocus();					
				}
				else if (msg.what==99){
					mPageFlag=0;
					myProgressBar.clearAnimation();
					myProgressBar.setVisibility(View.INVISIBLE);
					mtvWarning.setText(""+getResources().getString(R.string.InvalidUsername)+"");
		    		mtvWarning.setTextColor(Color.RED);
					mtxtUserName.requestFocus();
				}
				else if(msg.what==98){
					mPageFlag=0;
					myProgressBar.clearAnimation();
					myProgressBar.setVisibility(View.INVISIBLE);
					mtvWarning.setText(""+getResources().getString(R.string.NoPropery)+"");
		    		mtvWarning.setTextColor(Color.RED);
					mtxtUserName.requestFocus();
				}
				else if (msg.what==19){
					mPageFlag=0;
					myProgressBar.clearAnimation();
					myProgressBar.setVisibility(View.INVISIBLE);
					mtvWarning.setText(""+getResources().getString(R.string.CheckInternetConnection)+"");
					UIControls.showToast(getResources().getString(R.string.ConnectivityFailed),mContext);
		    		mtvWarning.setTextColor(Color.RED);
					mtxtUserName.requestFocus();
				}
				
				
				return false;
			}
		});
    }
    /**
     * Compares the saved credentials with those FactoryClass now holds. If both saved values exist
     * and either one differs, it stores the current username and an encrypted empty password. If
     * either saved value is missing, it rewrites only the username. On any failure, such as a
     * decrypt error, it stores both.
     */
    protected void CheckLoginState() throws Exception
	{
		try{
	    	String stcheckUsername=null;
	    	SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_APPEND);
	    	stcheckUsername = settings.getString(PREF_USERNAME, null);
			// Empty or missing values are not decrypted, so the comparison below sees null or
			// empty and takes the else branch.
			if(stcheckUsername!=null && !stcheckUsername.equals(""))
			{
				stcheckUsername= SimpleCrypto.decrypt("YOUR_CRYPTO_SEED",stcheckUsername);
			}
	    	String stcheckPassword=null;
	    	SharedPreferences settingsPass = getSharedPreferences(PREFS_NAME1, Context.MODE_APPEND);
	    	stcheckPassword = settingsPass.getString(PREF_PASSWORD, null);
			if(stcheckPassword!=null && !stcheckPassword.equals(""))
			{
				stcheckPassword= SimpleCrypto.decrypt("YOUR_CRYPTO_SEED",stcheckPassword);
			}
			if (stcheckUsername!=null && stcheckPassword!=null && !stcheckUsername.equals("") && !stcheckPassword.equals(""))
			{
				if (!stcheckUsername.equals(FactoryClass.getUserName()) || !stcheckPassword.equals(FactoryClass.getPassword()))
				{
					SharedPreferences storeUserName = getSharedPreferences(PREFS_NAME, 0);
					storeUserName.edit().putString(PREF_USERNAME, SimpleCrypto.encrypt("YOUR_CRYPTO_SEED",FactoryClass.getUserName())).commit();
					SharedPreferences storePassword = getSharedPreferences(PREFS_NAME1, 0);
					storePassword.edit().putString(PREF_PASSWORD, SimpleCrypto.encrypt("YOUR_CRYPTO_SEED","")).commit();
				}
			}
			else
			{
				SharedPreferences storeUserName = getSharedPreferences(PREFS_NAME, 0);
				storeUserName.edit().putString(PREF_USERNAME, SimpleCrypto.encrypt("YOUR_CRYPTO_SEED",FactoryClass.getUserName())).commit();
			}
		}catch(Exception e)
		{
			SharedPreferences storeUserName = getSharedPreferences(PREFS_NAME, 0);
			storeUserName.edit().putString(PREF_USERNAME, SimpleCrypto.encrypt("YOUR_CRYPTO_SEED",FactoryClass.getUserName())).commit();
			SharedPreferences storePassword = getSharedPreferences(PREFS_NAME1, 0);
			storePassword.edit().putString(PREF_PASSWORD, SimpleCrypto.encrypt("YOUR_CRYPTO_SEED","")).commit();
		}
	} 
    /*Method process login*/
    protected void processLogin() {
	  	// Runs off the main thread because FactoryClass fetches properties and services, and it
	  	// reports only through mMessage: 1 on success, 19 on any exception.
	  	Thread tprocess = new Thread() {		
    	@Override
    	public void run() {
		 	try{
		 		// Reads the first property into WhichPropertySelected again before fetching
		 		// services. An empty list throws here and ends in message 19.
		 		FactoryClass.WhichPropertySelected=mFactory.getProperties(false).propertiesElementsList.get(0).PropertyID;
    			availableServices=FactoryClass.getInstance().getAvailableServices(true);
    			if(availableServices!=null)
		    	{
    				// The stored subscription IDs are cleared before the loop, so IDs from a
    				// previous account do not survive. Types other than 1, 3 and 9 are ignored.
    				FactoryClass.clearServiceId();
		    		for	(int i=0;i<availableServices.availableServiceElementList.size();i++)
					{
		    			int SubType=availableServices.availableServiceElementList.get(i).SubscriptionType;
		    			int SubId=availableServices.availableServiceElementList.get(i).SubscriptionID;
		    			if (SubType==1)
		    			{
		    				mSecurityService=true;
		    				FactoryClass.SecuritySubID=SubId;
		    				
		    			}
		    			else if (SubType==3)
		    			{
		    				mCameraService=true;
		    				FactoryClass.ViewSubID=SubId;
		    			}
		    			else if (SubType==9)
		    			{
		    				mCareService=true;
		    				FactoryClass.CareSubID=SubId;
		    			}
					}
		    		
		    		
		    	}
    			// Sent even when availableServices is null. All flags then stay false, and the
    			// handler falls through to message 99.
    			mMessage.sendEmptyMessage(1);
		 	}catch(Exception e){
		 		mMessage.sendEmptyMessage(19);
		 	}
		 }
	  };
	  tprocess.start();	
    }
    
    /*Method check empty values on userName and password when enter is pressed on the password field*/
    protected void initialValidation() {

		// Only sets the warning. The caller decides by reading mtvWarning, because this method
		// returns nothing.
		if (mTrimUserName.equals("") || mtxtPassword.getText().toString().equals("")){
			mtvWarning.setText(""+getResources().getString(R.string.EnterUserNamePassword));
			mtvWarning.setTextColor(Color.RED);
			return;
		}
	}
    
    /**
     * Shows the progress bar, then authenticates on a worker thread. Success ends with message 0.
     * A missing user gives 99 and an empty property list gives 98, each followed by 0.
     */
    protected void startLoginProcess() 
    {
        myProgressBar.setVisibility(View.VISIBLE);
		Thread t = new Thread() {
			@Override
			public void run() 
			{
				try 
				{   
				//Instantiates FactoryClass with the entered credentials
		    	mFactory = FactoryClass.getInstance(mTrimUserName, mtxtPassword.getText().toString(),LoginScreen.PARTNER_KEY,mContext);
		    	//Fetch user details and the first property
		    	UserDetails tempUserDetails =mFactory.getUserDetails(true);
			   	if(tempUserDetails!=null){
			   		FactoryClass.firstName=tempUserDetails.FirstName;
			   		FactoryClass.mIsPermittedToViewCameras=tempUserDetails.IsPermittedToViewCameras;
			   	    // Runs only when user details came back, so a null result skips the property
			   	    // lookup and sends 99.
			   	    Properties mtempProperties=mFactory.getProperties(true);
			   		if(mtempProperties.propertiesElementsList.size()>0){
			   			FactoryClass.WhichPropertySelected=mtempProperties.propertiesElementsList.get(0).PropertyID;
			   			// A blank name, or the literal text "null", falls back to the address.
			   			// Example: Address3 "12" and Address1 "High St" give "12 High St".
			   			if(mtempProperties.propertiesElementsList.get(0).PropertyName.compareTo("")==0 || mtempProperties.propertiesElementsList.get(0).PropertyName.compareTo("null")==0){
			   				FactoryClass.propertyName=mtempProperties.propertiesElementsList.get(0).Address3+" "+mtempProperties.propertiesElementsList.get(0).Address1;
			   			}
			   			else{
			   				FactoryClass.propertyName=mtempProperties.propertiesElementsList.get(0).PropertyName;
			   			}
			   			FactoryClass.WhichSubscriptionID=FactoryClass.MY_SECURITY_SUB;
			    			}else{
			   			mMessage.sendEmptyMessage(98);
			    		}
			   		    }
		    	else{
		    	    mMessage.sendEmptyMessage(99);
		    		}
		    	mMessage.sendEmptyMessage(0);
			    }catch(Exception e){
		    	  // String.valueOf turns a null message into "null", so contains never throws. A
		    	  // lockout shows its own text through message 3, a message mentioning the
		    	  // service's host name counts as a connectivity failure (19), and everything else
		    	  // is shown as an invalid username (99).
		    	  if(e!=null){ if(String.valueOf(e.getMessage()).contains("locked out")){mWarning=""+getResources().getString(R.string.Lockedout);mMessage.sendEmptyMessage(3);return;}
		    	                else if(String.valueOf(e.getMessage()).contains("vendor.example")) {mMessage.sendEmptyMessage(19); return;}else{mMessage.sendEmptyMessage(99);return;}}
		    		else{mMessage.sendEmptyMessage(99);}
			                 }
		        }
	        };
        t.start(); 
	}
    
    @Override
    protected void onResume() {
	    super.onResume();
	    try{
			
			loadUserNamePassword();
			// Puts the cursor after the restored username.
			mtxtUserName.setSelection(mtxtUserName.getText().toString().length());
		}
		catch(Exception ex){
			mtxtPassword.setText("");
			mtxtUserName.setText("");
			FactoryClass.puttLoginStatus(10);
		}
    }
    
    /**
     * Restores saved credentials when the screen resumes. If either one is missing or empty, it
     * fills in any username, clears the password and sets login status 10. If both are present, it
     * sets status 0 and starts the login at once, without Enter or initialValidation.
     */
    private void loadUserNamePassword() throws Exception
	{
    	String stloadUsername=null,stdecryptedUsername=null;
    	SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_APPEND);
		stloadUsername = settings.getString(PREF_USERNAME, null);
		if(stloadUsername!=null){stdecryptedUsername= SimpleCrypto.decrypt("YOUR_CRYPTO_SEED",stloadUsername);}
		
		String stloadPassword=null,stdecryptedPassword=null;
		SharedPreferences settingsPass = getSharedPreferences(PREFS_NAME1, Context.MODE_APPEND);
		stloadPassword = settingsPass.getString(PREF_PASSWORD, null);
		if(stloadPassword!=null){stdecryptedPassword= SimpleCrypto.decrypt("YOUR_CRYPTO_SEED",stloadPassword);}
		
		if(stdecryptedUsername==null || stdecryptedPassword==null || stdecryptedUsername.equals("") || stdecryptedPassword.equals("")){
			if(stdecryptedUsername!=null){mtxtUserName.setText(stdecryptedUsername);}
			else{mtxtUserName.setText("");}
				mtxtPassword.setText("");
				FactoryClass.puttLoginStatus(10);
				return;
		}
		mtvWarning.setText("");
		mtxtUserName.setText(stdecryptedUsername);
		// mTrimUserName is set here because startLoginProcess reads it rather than the field; this
		// decrypted value is not trimmed.
		mTrimUserName=stdecryptedUsername;
		mtxtPassword.setText(stdecryptedPassword);
		FactoryClass.puttLoginStatus(0);
		startLoginProcess();
	}
}
