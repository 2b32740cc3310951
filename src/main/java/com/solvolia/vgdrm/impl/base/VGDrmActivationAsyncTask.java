/*
 * Runs device activation off the calling thread. doInBackground registers this task as activation
 * listener, starts the native activation, then waits on its own monitor for up to 35 seconds until
 * onActivationResult stores the status and notifies. onPostExecute removes the listener and hands
 * the result to the controller.
 */
package com.solvolia.vgdrm.impl.base;

import android.os.AsyncTask;

import com.solvolia.vgdrm.api.base.VGDrmOnActivationListener;

public class VGDrmActivationAsyncTask extends AsyncTask<Object, Integer, Integer> implements
		VGDrmOnActivationListener {

	private final static String CLASS_NAME = VGDrmActivationAsyncTask.class.getSimpleName();
	private final static int ACTIVATION_TIMEOUT = 35 * 1000;
	private VGDrmControllerImpl controller;
	/**
	 * Returned unchanged if no result arrives before the timeout.
	 */
	private volatile int status = -35651578;
	private int extendedStatus;

	public VGDrmActivationAsyncTask(VGDrmControllerImpl controller) {
		this.controller = controller;
	}

	@Override
	protected synchronized Integer doInBackground(Object... arg0) {
		if (registerActivationListener() == 0) {
			// Arguments must come in this order and type, or the casts throw ClassCastException.
			int abortFlag = (Integer) arg0[0];
			String activationToken = (String) arg0[1];
			String userIdentifier = (String) arg0[2];
			int ageRating = (Integer) arg0[3];
			String userName = (String) arg0[4];
			int expiredAt = (Integer) arg0[5];

			int error = controller.natActivateDevice(abortFlag, activationToken, userIdentifier,
					ageRating, userName, expiredAt);
			// A non-zero error from the native call is returned at once, with no wait.
			if (error != 0) {
				return new Integer(error);
			}

			try {
				// This method holds the lock, so a callback that arrives early blocks until wait
				// releases it, and its notify is not lost.
				wait(ACTIVATION_TIMEOUT);
			} catch (Exception e) {
				//Do Nothing. Return with timeout.
			}
			return new Integer(status);
		}
		// Registering the activation listener failed
		return Integer.valueOf(-3);
	}

	@Override
	protected synchronized void onPostExecute(Integer result) {
		removeActivationListener();
		controller.handleActivationStatus(result, this.extendedStatus);
		controller = null;
	}

	private int registerActivationListener() {
		return controller.natRegisterActivationListener(VGDrmActivationAsyncTask.this);
	}

	private void removeActivationListener() {
		controller.natRemoveActivationListener(VGDrmActivationAsyncTask.this);
	}

	@Override
	public synchronized void onActivationResult(int status, int extendedStatus) {
		this.status = status;
		this.extendedStatus = extendedStatus;
		notify();
	}

}
