package stubs.forum;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * The forum stand-in's location module:
 * - location/saveLocation.do (longitude, latitude, addr optional): keeps where the logged-in user
 *   is, and answers the user's user_id.
 */
public class LocationHandler {

	static void register(Map<String, ForumStandIn.Request> requests) {
		requests.put("location/saveLocation.do", LocationHandler::saveLocation);
	}

	private static JSONObject saveLocation(ForumCall call) throws JSONException {
		ForumState.User user = call.user();
		double longitude;
		double latitude;
		try {
			longitude = Double.parseDouble(call.param("longitude", ""));
			latitude = Double.parseDouble(call.param("latitude", ""));
		} catch (NumberFormatException e) {
			throw new ForumError(ForumError.PARAMETER);
		}
		if (Math.abs(longitude) > 180 || Math.abs(latitude) > 90) {
			throw new ForumError(ForumError.PARAMETER);
		}
		call.state.locations.put(user.id, new JSONObject().put("longitude", longitude).put("latitude", latitude)
				.put("addr", call.param("addr", "")));
		return new JSONObject().put("user_id", user.id);
	}
}
