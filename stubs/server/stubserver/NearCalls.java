/*
 * Part of the REST backend's stand-in (see StubServer): trainers near a point, a trainer's profile,
 * the review list, and geocoding and place suggestions (dao/UtilDAO) from the place list in
 * data/places.json. Parameters are CONST.PN_*, replies carry the keys of NearByTrainerDTO,
 * TrainerDTO and ReviewDTO/UserDTO.
 */
package stubserver;

import com.it.helthee.util.CONST;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static stubserver.StubServer.map;
import static stubserver.StubServer.reply;

class NearCalls {

    /** Rows of a review list page (ReviewList and MemberProfile ask 10 at a time). */
    static final int PAGE_SIZE = 10;

    static void register(StubServer s) {
        s.handlers.put(CONST.METHOD_NEAR_TRAINER, r -> nearTrainers(s, r));
        s.handlers.put(CONST.METHOD_TRAINER_PROFILE, r -> trainerProfile(s, r));
        s.handlers.put(CONST.METHOD_REVIEW_LIST, r -> reviewList(s, r));
        s.handlers.put(CONST.METHOD_GEOCODE, r -> geocode(s, r));
        s.handlers.put(CONST.METHOD_PLACE_AUTOCOMPLETE, r -> autocomplete(s, r));
    }

    /** A trainer that members may find: approved (trainer status) with its trainer profile switched on. */
    static boolean listed(Map<String, Object> u) {
        return CONST.PN_TRAINER.equals(u.get("user_type")) && CONST.ON.equals(u.get("trainer_status"))
                && CONST.ON.equals(u.get("trainer_profile_status"));
    }

    static double number(Object value) {
        return value == null || value.toString().isEmpty() ? 0 : Double.parseDouble(value.toString());
    }

    /** The listed trainers within the base-URL reply's radius (UrlCall.distance) of the point, but the asking user. */
    private static Map<String, Object> nearTrainers(StubServer s, Req r) {
        double lat = number(r.param(CONST.PN_LATITUDE));
        double lon = number(r.param(CONST.PN_LONGITUDE));
        double radius = number(UrlCall.urls(s).get("radius"));
        List<Map<String, Object>> result = new ArrayList<>();
        for (Map<String, Object> u : s.store.users) {
            double tLat = number(u.get("latitude"));
            double tLon = number(u.get("longitude"));
            if (!listed(u) || u.get("id").equals(r.param(CONST.PN_USER_ID)) || (tLat == 0 && tLon == 0)
                    || UrlCall.distance(lat, lon, tLat, tLon) > radius) {
                continue;
            }
            result.add(map("id", u.get("id"), "first_name", u.get("first_name"), "last_name", u.get("last_name"),
                    "user_image", u.get("user_image"), "average_rating", u.get("average_trainer_rating"),
                    "gender", u.get("gender"), "latitude", tLat, "longitude", tLon));
        }
        if (result.isEmpty()) return reply(CONST.SUCCESS_0, "No trainers are available near this place yet.");
        Map<String, Object> reply = reply(CONST.SUCCESS_1, result.size() + " trainers found.");
        reply.put("result", result);
        return reply;
    }

    /** PN_ID is the trainer, PN_USER_ID the member looking (no favourites are kept: always "no"). */
    private static Map<String, Object> trainerProfile(StubServer s, Req r) {
        Map<String, Object> u = s.store.user(r.param(CONST.PN_ID));
        if (u == null || !CONST.PN_TRAINER.equals(u.get("user_type"))) return reply(CONST.SUCCESS_0, "Trainer not found.");
        Map<String, Object> reply = reply(CONST.SUCCESS_1, "Trainer profile");
        reply.put("result", map("name", u.get("full_name"), "gender", u.get("gender"), "favourite", CONST.NO,
                "average_rating", u.get("average_trainer_rating"), "user_image", u.get("user_image"), "about", u.get("about"),
                "certifications", u.get("certifications")));
        return reply;
    }

    /** One page (PN_PAGE from 1) of the reviews about the trainer PN_TRAINER_ID, or with PN_TYPE
     *  "member" (MemberProfile) about the member of that id; newest first. */
    private static Map<String, Object> reviewList(StubServer s, Req r) {
        boolean aboutMember = CONST.PN_MEMBER.equals(r.param(CONST.PN_TYPE));
        String id = r.param(CONST.PN_TRAINER_ID);
        List<Map<String, Object>> all = new ArrayList<>();
        synchronized (s.store) {
            for (Map<String, Object> review : s.store.reviews) {
                if ((aboutMember ? CONST.PN_MEMBER : CONST.PN_TRAINER).equals(review.get("_about"))
                        && id.equals(review.get(aboutMember ? "_member_id" : "_trainer_id"))) {
                    Map<String, Object> row = new java.util.LinkedHashMap<>(review);
                    row.keySet().removeIf(k -> k.startsWith("_"));
                    all.add(row);
                }
            }
        }
        int from = (Math.max(1, (int) number(r.param(CONST.PN_PAGE))) - 1) * PAGE_SIZE;
        if (from >= all.size()) return reply(CONST.SUCCESS_0, "No reviews yet.");
        Map<String, Object> reply = reply(CONST.SUCCESS_1, "Reviews");
        reply.put("result", all.subList(from, Math.min(from + PAGE_SIZE, all.size())));
        return reply;
    }

    /** The first known place whose name or address holds the text, or whose name the text holds. */
    private static Map<String, Object> place(StubServer s, String text) {
        String t = text.trim().toLowerCase();
        for (Map<String, Object> p : s.store.places) {
            String name = p.get("name").toString().toLowerCase();
            if (!t.isEmpty() && (name.contains(t) || t.contains(name) || p.get("address").toString().toLowerCase().contains(t))) {
                return p;
            }
        }
        return null;
    }

    private static Map<String, Object> geocode(StubServer s, Req r) {
        Map<String, Object> p = place(s, r.param(CONST.PN_ADDRESS));
        if (p == null) return reply(CONST.SUCCESS_0, "Place not found.");
        Map<String, Object> reply = reply(CONST.SUCCESS_1, "Place found.");
        reply.put("result", map("latitude", p.get("lat"), "longitude", p.get("long"), "city", p.get("city"),
                "state", p.get("state"), "country", p.get("country")));
        return reply;
    }

    private static Map<String, Object> autocomplete(StubServer s, Req r) {
        String t = r.param(CONST.PN_SEARCH).trim().toLowerCase();
        List<Map<String, Object>> result = new ArrayList<>();
        for (int i = 0; i < s.store.places.size(); i++) {
            Map<String, Object> p = s.store.places.get(i);
            if (!t.isEmpty() && (p.get("name") + " " + p.get("address")).toLowerCase().contains(t)) {
                result.add(map("id", String.valueOf(i + 1), "place_id", "place" + (i + 1), "description", p.get("address")));
            }
        }
        if (result.isEmpty()) return reply(CONST.SUCCESS_0, "No places found.");
        Map<String, Object> reply = reply(CONST.SUCCESS_1, "Places");
        reply.put("result", result);
        return reply;
    }
}
