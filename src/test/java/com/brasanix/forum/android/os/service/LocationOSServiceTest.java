/*
 * Gives the shadow LocationManager a last known network fix and starts the location service as the
 * helper requests it. It then waits until the location service reports a saved location for the
 * logged-in member and checks that the coordinates match the fix.
 */
package com.brasanix.forum.android.os.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.brasanix.forum.android.ForumTestSupport;
import com.brasanix.forum.android.model.LocationModel;
import com.brasanix.forum.android.os.service.helper.LocationOSServiceHelper;
import com.brasanix.forum.android.service.LocationService;
import com.brasanix.forum.android.service.impl.LocationServiceImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocationOSServiceTest {

	@Test
	public void savesTheDevicesLocationForTheLoggedInUser() throws Exception {
		ForumTestSupport.freshStart();
		Application app = RuntimeEnvironment.getApplication();
		ForumTestSupport.logIn(app, ForumTestSupport.MEMBER_TOKEN);
		// The fix is registered under the network provider alone, so the service can only get this
		// location from that provider.
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLongitude(-99.1332);
		here.setLatitude(19.4326);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);

		LocationOSServiceHelper.startLocationOSService(app);
		Robolectric.buildService(LocationOSService.class, shadowOf(app).getNextStartedService()).create()
				.startCommand(0, 1);

		final LocationService locationService = new LocationServiceImpl(app);
		// waitFor idles the main looper between checks, and that looper is where the service's
		// location fix is delivered.
		ForumTestSupport.waitFor("the saved location",
				() -> locationService.getLocalLocationInfo(ForumTestSupport.MEMBER) != null);
		LocationModel saved = locationService.getLocalLocationInfo(ForumTestSupport.MEMBER);
		// A tolerance of 1e-9 requires the coordinates to be stored essentially unchanged.
		assertEquals(-99.1332, saved.getLongitude(), 1e-9);
		assertEquals(19.4326, saved.getLatitude(), 1e-9);
	}
}
