/*
 * Checks the Application that Robolectric builds from the manifest: it registers itself as
 * McForumApplication's instance, starts with an empty list, and installs CrashHandler's singleton
 * as the JVM's default uncaught-exception handler.
 */
package com.calvomex.metalPrice;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.brasanix.forum.android.application.McForumApplication;
import com.brasanix.forum.android.exception.CrashHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreciousMetalPriceApplicationTest {

	@Test
	public void startsTheForumApplicationAndInstallsTheCrashHandler() {
		PreciousMetalPriceApplication app = (PreciousMetalPriceApplication) RuntimeEnvironment.getApplication();
		assertSame(app, McForumApplication.getInstance());
		assertTrue(app.getList().isEmpty());
		assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
	}
}
