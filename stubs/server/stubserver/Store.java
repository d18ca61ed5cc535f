/*
 * Part of the REST backend's stand-in (see StubServer): everything it holds, in memory. Records
 * are maps whose keys are the JSON keys of the app's DTOs, so a record goes into a reply as it is;
 * keys starting with "_" (and the password) stay on the server. Groups add their own lists here.
 */
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Store {

    /** Users, keyed as UserDTO.Result, plus "_verify_code". */
    public final List<Map<String, Object>> users = new ArrayList<>();
    /** data/places.json: the known places (name, address, city, state, country, zip, lat, long). */
    public final List<Map<String, Object>> places = new ArrayList<>();

    /** Each user's notifications (NotificationListDTO.Result keys) with "_user_id". */
    public final List<Map<String, Object>> notifications = new ArrayList<>();
    /** Pushes queued for the host to hand to MyFirebaseMessagingService: the data keys it reads
     *  (title, message, location = the NT_* type, locationkey, id, name, image, badge) with "_user_id". */
    public final List<Map<String, Object>> pushes = new ArrayList<>();

    private int lastId;

    /** An event for a user: a row in the user's notification list and a queued push. */
    public synchronized void notify(String userId, String type, String title, String message, String locationKey) {
        String date = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
        notifications.add(0, StubServer.map("_user_id", userId, "notification_id", nextId(), "title", title,
                "message", message, "date", date, "location", type, "locationkey", locationKey));
        pushes.add(StubServer.map("_user_id", userId, "title", title, "message", message, "location", type,
                "locationkey", locationKey));
    }

    /** A new record id, unique across all lists. */
    public synchronized String nextId() {
        return String.valueOf(++lastId);
    }

    /** The first record of list whose key holds value, or null. */
    public static Map<String, Object> find(List<Map<String, Object>> list, String key, String value) {
        for (Map<String, Object> m : list) {
            if (value != null && value.equals(m.get(key))) return m;
        }
        return null;
    }

    public Map<String, Object> user(String id) {
        return find(users, "id", id);
    }
}
