/*
 * Groups five single-method callback interfaces, one each for setup, login, DRM activation, resume
 * and network change; every callback receives a flag and an NDSError describing what failed.
 */
package com.solvolia.cox.tvconnect.middleware;

import com.solvolia.cox.tvconnect.middleware.error.NDSError;

public class  CTVCMiddlewareInterface 
{
	

	public interface CTVCMiddlewareSetupInterface
	{
		public void setupFinishedCallback(boolean successful, NDSError error);
	}

	public interface CTVCMiddlewareLoginInterface
	{
		public void loginFinishedCallback(boolean successful, NDSError error);
	}
	
	public interface CTVCMiddlewarDrmInterface
	{
		public void drmActivationCallaback(boolean successful, NDSError error);
	}
	
	public interface CTVCMiddlewareBackgroundingInterface
	{
		public void middlewareResumeCallback(boolean successful, NDSError error);
	}
	
	public interface CTVCMiddlewareNetworkInterface
	{
		/**
		 * Here the flag reports whether the network changed, not whether an operation succeeded.
		 */
		public void networkChangeCallback(boolean networkChanged, NDSError error);
	}

	

}
