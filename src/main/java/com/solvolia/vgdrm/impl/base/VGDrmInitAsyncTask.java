/*
 * Runs DRM initialization off the main thread and turns the native, callback-based result into one
 * status for the service. doInBackground registers the task as initialization listener, starts
 * native init and then blocks on the task's own monitor. It waits until onInitializationResult
 * stores a status and notifies, or until the timeout passes. onPostExecute then removes the
 * listener, hands the status to the service and drops its reference to it.
 */
package com.solvolia.vgdrm.impl.base;

import android.os.AsyncTask;

import com.solvolia.vgdrm.api.base.VGDrmInitializationException;
import com.solvolia.vgdrm.api.base.VGDrmOnInitializationListener;

public class VGDrmInitAsyncTask extends AsyncTask<Object, Integer, Integer> implements VGDrmOnInitializationListener {
    private static final String CLASS_NAME = VGDrmInitAsyncTask.class.getSimpleName();

    /**
     * Upper bound in milliseconds (35 seconds) on waiting for the native initialization callback.
     */
    private static final int INIT_TIMEOUT = 35000;
    /**
     * -2 means no result has arrived yet; if the timeout ends without a callback, -2 is the value
     * reported to the service.
     */
    private volatile int status = -2;
    private VGDrmBaseService context;

    public VGDrmInitAsyncTask(VGDrmBaseService context) {
        this.context = context;
    }

    @Override
    synchronized protected Integer doInBackground(Object... params) {
        Integer ret = null;
        int nativeRet = registerInitListener();
        if (nativeRet != 0) {
            // Registration failed, so natInitDrm is never called and no wait happens.
            ret = new Integer(VGDrmInitializationException.VGDRM_INITIALIZATION_RESOURCE_ALLOCATION_FAILED);
        } else {
            nativeRet = this.context.natInitDrm();
            if (nativeRet != 0) {
                // A nonzero start code is reported directly as the status, without waiting for a
                // callback.
                ret = new Integer(nativeRet);
            } else {
                // wait until the initialization result arrives or the timeout expires
                try {
                    // wait releases the monitor, which lets onInitializationResult enter and call
                    // notify. The wait goes on until the status is set or the timeout ends, so a
                    // spurious wakeup does not end it early.
                    long end = System.currentTimeMillis() + INIT_TIMEOUT;
                    // Example: a wakeup after 10 seconds with no status leaves about 25000 ms, and
                    // the wait resumes for that time.
                    for (long left = INIT_TIMEOUT; this.status == -2 && left > 0; left = end - System.currentTimeMillis()) {
                        wait(left);
                    }
                } catch (Exception e) {
                }

                // An InterruptedException ends the wait early, so the status reported may still be
                // -2.
                ret = new Integer(this.status);
            }
        }

        return ret;
    }

    @Override    
    synchronized protected void onPostExecute(Integer result) {
        // The context is cleared last because the listener removal and the status report both use
        // it.
        removeInitListener();
        this.context.handleInitStatus(result);
        this.context = null;
    }

    private int registerInitListener() {
        return context.natRegisterListener(VGDrmBaseService.VGDRM_LISTENER_TYPE_INITIALIZATION, this);
    }

    private void removeInitListener() {
        context.natRemoveListener(VGDrmBaseService.VGDRM_LISTENER_TYPE_INITIALIZATION, this);
    }

    @Override
    synchronized public void onInitializationResult(int status) {
        // The status is set before notify, so the waiter's loop sees a value other than -2 once it
        // gets the monitor back.
        this.status = status;
        this.notify();
    }
}
