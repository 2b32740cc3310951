/*
 * Restores the middleware after the app returns from the background, but only within the
 * configured inactivity window. resumeMiddleware checks the stored background time against the
 * timeout, then starts setup with this object as listener; setupFinishedCallback then starts a
 * login, and loginFinishedCallback reports the final outcome to the backgrounding callback given
 * at construction. A failure at any step ends the chain with a false result.
 */
package com.solvolia.cox.tvconnect.middleware;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.solvolia.cox.tvconnect.middleware.CTVCMiddlewareInterface.CTVCMiddlewareBackgroundingInterface;
import com.solvolia.cox.tvconnect.middleware.CTVCMiddlewareInterface.CTVCMiddlewareLoginInterface;
import com.solvolia.cox.tvconnect.middleware.CTVCMiddlewareInterface.CTVCMiddlewareSetupInterface;
import com.solvolia.cox.tvconnect.middleware.error.NDSError;
import com.solvolia.cox.tvconnect.middleware.error.NDSErrorCode;

import java.util.Date;

public class CTVCMiddlewareResume implements CTVCMiddlewareSetupInterface,
		CTVCMiddlewareLoginInterface {
	
	private static final String TAG = CTVCMiddleware.class.getName();
	
	private CTVCMiddlewareBackgroundingInterface	callback;
	private CTVCMiddleware							middlware;

	public CTVCMiddlewareResume(CTVCMiddleware _middleware, CTVCMiddlewareBackgroundingInterface _callback)
	{
		middlware = _middleware;
		callback = _callback;
	}
	public void resumeMiddleware()
	{
		Log.i(TAG,"Resuming middleware");

		// If the singleton has lost its app context, its application context is stored back before
		// the preference lookups below, which need a context.
		Context tempCont =  CTVCMiddleware.getInstance().getAppContext();
		if(tempCont == null)
		{
			Log.i("state", "re-init middleware after resuming");
			tempCont = CTVCMiddleware.getInstance().getApplicationContext();
			CTVCMiddleware.getInstance().setContext(tempCont);
		}
		String tvPref = tempCont.getString(R.string.tvcSPreferences);
        SharedPreferences settings = tempCont.getSharedPreferences(tvPref, 0);

        // get the last time our app was backgrounded
        long storedTime = 	settings.getLong(tempCont.getString(R.string.App_Background_Time), 0);
        
        // Get the inactivity timeout from the configuration
        
        Object inactivityTimeout = CTVCMiddleware.getInstance().getPrefConfigProperty("inactivityTimeout");

        
        // The timeout is read in seconds: a stored time of 1,000,000 ms and a timeout of 600 give
        // a deadline of 1,600,000 ms. Without a timeout the deadline stays 0, which is always in
        // the past, so resume is refused.
        long offsetTime = 0;
        if(inactivityTimeout != null)
        {
        	offsetTime = storedTime + (Long.valueOf(inactivityTimeout.toString())*1000);
        }
        Date storedDate = new Date(offsetTime);
        
        Log.i(TAG,"Stored time:" + storedTime + " Offset time: "+offsetTime);
        // A stored time of 0 means no background time was saved, which also refuses resume.
        if(storedTime !=0 && !storedDate.before(new Date()))
        {
        	Log.i(TAG,"Resuming middleware setup....");

        	middlware.setupMiddlware(this);
        }
        else
        {
        	Log.i(TAG,"Stored time:" + storedDate.getTime() + " Current time: "+new Date().getTime());
        	callback.middlewareResumeCallback(false, new NDSError(NDSErrorCode.NDSErrorResumeTimeoutExpired, "Your device " +
    				"has been active for too long. Press OK to login again", "Inactivity Timeout"));
        }
	}
	@Override
	public void setupFinishedCallback(boolean succesful, NDSError error) {
		Log.i(TAG,"Resuming middleware setup fiished....");

		// The incoming error is not forwarded; the backgrounding callback gets a resume-failed
		// code with empty texts.
		if(!succesful)
			callback.middlewareResumeCallback(false,new NDSError(NDSErrorCode.NDSErrorMiddlwareResumeFailed,"",""));
		else
		{
			// try to authn using stored userid/password

			Log.i(TAG,"Resuming middleware attempting to authen with server....");
			   
			middlware.login(null, null, null, this, true);
		}
	}
	@Override
	public void loginFinishedCallback(boolean succesful, NDSError error) {
		Log.i(TAG,"Resuming middleware authn finished callback....");
		if(!succesful)
			callback.middlewareResumeCallback(false,new NDSError(NDSErrorCode.NDSErrorMiddlwareResumeFailed,"",""));

		else
		{
			callback.middlewareResumeCallback(true, null);
		}

	}

}
