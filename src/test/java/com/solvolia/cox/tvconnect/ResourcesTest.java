package com.solvolia.cox.tvconnect;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.solvolia.cox.tvconnect.middleware.CTVCMiddleware;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @Test
    public void firstCommitIdsReachPackagedResources() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(CTVCMiddleware.getInstance(), context);
        assertEquals("TV Connect", context.getString(R.string.app_name));
        assertEquals(context.getString(com.solvolia.cox.tvconnect.middleware.R.string.app_name),
                context.getString(R.string.app_name));
        assertEquals("AppTheme", context.getResources().getResourceEntryName(R.style.AppTheme));
    }
}
