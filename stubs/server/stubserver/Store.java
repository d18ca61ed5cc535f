/*
 * Part of the REST backend's stand-in (see StubServer): everything it holds, in memory. Records
 * are maps whose keys are the JSON keys of the app's DTOs, so a record goes into a reply as it is;
 * keys starting with "_" (and the password) stay on the server. Groups add their own lists here.
 */
package stubserver;

import com.it.helthee.util.CONST;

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
    /** Reviews: "_trainer_id", "_member_id", "_about" ("trainer" = a member rates the trainer, "member" = the
     *  trainer rates the member) and the review keys of ReviewDTO.Result/UserDTO (member_name, member_image =
     *  the writer's, member_review = the stars, member_comment). Newest first. */
    public final List<Map<String, Object>> reviews = new ArrayList<>();

    /** Saved cards (CardDTO.Result keys: id, name, brand, last4) with "_user_id"; never the whole number. */
    public final List<Map<String, Object>> cards = new ArrayList<>();
    /** Wallet rows (WalletDTO.Result keys) with "_user_id", newest first; see WalletCalls.change. */
    public final List<Map<String, Object>> wallet = new ArrayList<>();
    /** data/gift_codes.json (code, amount); "_used_by" once redeemed. */
    public final List<Map<String, Object>> giftCodes = new ArrayList<>();
    /** Address book (AddressDTO.Result keys, latitude/longitude as numbers). */
    public final List<Map<String, Object>> addresses = new ArrayList<>();
    /** Bookings, newest first: TrainerBookingDetailDTO.Result keys plus "_state", "_applicants", "_payments";
     *  see BookingCalls. */
    public final List<Map<String, Object>> bookings = new ArrayList<>();
    /** data/promo_codes.json (code, type "percent"/"flat", value, optional expires yyyy-MM-dd). */
    public final List<Map<String, Object>> promoCodes = new ArrayList<>();
    /** Trainers' bank information: what the save call sent (BankDTO.Result.BankInfo keys...) with "_user_id";
     *  see EarningsCalls. */
    public final List<Map<String, Object>> bankInfo = new ArrayList<>();

    private int lastId;

    /** An event for a user: a row in the user's notification list and a queued push (none for a user who turned
     *  notifications off in Settings). */
    public synchronized void notify(String userId, String type, String title, String message, String locationKey) {
        notify(userId, type, title, message, locationKey, null);
    }

    /** The same, with the user the event comes from as the push's id, name and image (the trainer a
     *  member is asked to rate, for NT_MEMBER_HISTORY_DETAIL_); badge = the user's notification count. */
    public synchronized void notify(String userId, String type, String title, String message, String locationKey,
                                    String fromId) {
        String date = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
        notifications.add(0, StubServer.map("_user_id", userId, "notification_id", nextId(), "title", title,
                "message", message, "date", date, "location", type, "locationkey", locationKey));
        Map<String, Object> to = user(userId);
        if (to != null && CONST.OFF.equals(to.get(CONST.NOTIFICATION_STATUS))) return;
        Map<String, Object> from = fromId == null ? new java.util.HashMap<>() : user(fromId);
        long badge = notifications.stream().filter(n -> userId.equals(n.get("_user_id"))).count();
        pushes.add(StubServer.map("_user_id", userId, "title", title, "message", message, "location", type,
                "locationkey", locationKey, "id", from.getOrDefault("id", ""), "name", from.getOrDefault("full_name", ""),
                "image", from.getOrDefault("user_image", ""), "badge", String.valueOf(badge)));
    }

    /** The host's part (Firebase): the pushes queued for a user, taken off the queue, as their data maps. */
    public synchronized List<Map<String, String>> takePushes(String userId) {
        List<Map<String, String>> out = new ArrayList<>();
        for (java.util.Iterator<Map<String, Object>> it = pushes.iterator(); it.hasNext(); ) {
            Map<String, Object> p = it.next();
            if (!userId.equals(p.get("_user_id"))) continue;
            it.remove();
            Map<String, String> data = new java.util.LinkedHashMap<>();
            p.forEach((k, v) -> { if (!k.startsWith("_")) data.put(k, String.valueOf(v)); });
            out.add(data);
        }
        return out;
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
