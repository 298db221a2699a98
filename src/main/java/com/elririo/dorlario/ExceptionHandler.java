package com.elririo.dorlario;

import android.content.Context;
import android.content.Intent;

public class ExceptionHandler implements Thread.UncaughtExceptionHandler
{
    Context myContext;
    private Thread.UncaughtExceptionHandler defaultUEH;
 
    public ExceptionHandler(Context context)
    {
        defaultUEH =Thread.getDefaultUncaughtExceptionHandler();
        this.myContext = context;
    }
	
	/**
	 * Any uncaught exception on any thread restarts the app at LoginScreen in a fresh task, then
	 * ends the process with System.exit(0).
	 */
	public void uncaughtException(Thread t, Throwable e)
    {
		Intent launchActivity = new Intent(myContext, LoginScreen.class);
		launchActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		launchActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		myContext.startActivity(launchActivity); 
        System.exit(0);
        
       defaultUEH.uncaughtException(t, e);
    }
}
