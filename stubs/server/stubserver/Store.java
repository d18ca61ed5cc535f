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

    private int lastId;

    /** A new record id, unique across all lists. */
    public String nextId() {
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
