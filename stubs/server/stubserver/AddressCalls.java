/*
 * Part of the REST backend's stand-in (see StubServer): each user's address book, records keyed
 * as AddressDTO.Result (address_id, user_id, address, address_type, apt_or_room, zip_code,
 * latitude, longitude, country, state, city).
 */
package stubserver;

import com.it.helthee.util.CONST;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static stubserver.StubServer.map;
import static stubserver.StubServer.reply;

class AddressCalls {

    static void register(StubServer s) {
        s.handlers.put(CONST.METHOD_ADDRESS_LIST, r -> list(s, r));
        s.handlers.put(CONST.METHOD_ADD_ADDRESS, r -> save(s, r, map("address_id", s.store.nextId()), true));
        s.handlers.put(CONST.METHOD_EDIT_ADDRESS, r -> save(s, r, Store.find(s.store.addresses, "address_id", r.param(CONST.PN_ADDRESS_ID)), false));
    }

    private static Map<String, Object> list(StubServer s, Req r) {
        if (s.store.user(r.param(CONST.PN_USER_ID)) == null) return reply(CONST.SUCCESS_0, "User not found.");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> a : s.store.addresses) {
            if (r.param(CONST.PN_USER_ID).equals(a.get("user_id"))) rows.add(a);
        }
        if (rows.isEmpty()) return reply(CONST.SUCCESS_0, "No addresses yet. Tap + to add one.");
        Map<String, Object> reply = reply(CONST.SUCCESS_1, "Address list");
        reply.put("result", rows);
        return reply;
    }

    /** Writes the sent fields into a new record (then kept) or the user's record being edited. */
    private static Map<String, Object> save(StubServer s, Req r, Map<String, Object> a, boolean isNew) {
        String userId = r.param(CONST.PN_USER_ID);
        if (s.store.user(userId) == null) return reply(CONST.SUCCESS_0, "User not found.");
        if (a == null || (!isNew && !userId.equals(a.get("user_id")))) return reply(CONST.SUCCESS_0, "Address not found.");
        if (r.param(CONST.PN_ADDRESS).trim().isEmpty()) return reply(CONST.SUCCESS_0, "Please enter the address.");
        a.put("user_id", userId);
        a.put("address", r.param(CONST.PN_ADDRESS));
        a.put("address_type", r.param(CONST.PN_ADDRESS_TYPE));
        a.put("apt_or_room", r.param(CONST.PN_APT_OR_ROOM));
        a.put("zip_code", r.param(CONST.PN_ZIP_CODE));
        a.put("latitude", Double.parseDouble(r.param(CONST.PN_LATITUDE)));
        a.put("longitude", Double.parseDouble(r.param(CONST.PN_LONGITUDE)));
        a.put("country", r.param(CONST.PN_COUNTRY));
        a.put("state", r.param(CONST.PN_STATE));
        a.put("city", r.param(CONST.PN_CITY));
        if (isNew) s.store.addresses.add(a);
        return reply(CONST.SUCCESS_1, isNew ? "Your address has been added." : "Your address has been updated.");
    }
}
