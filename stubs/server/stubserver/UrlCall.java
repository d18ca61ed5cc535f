/*
 * Part of the REST backend's stand-in (see StubServer): the base-URL call (UrlDAO.getUrls, GET
 * CONST.SERVER_URL), answered with the keys of dto/UrlDTO and URLs that point back at this server.
 */
package stubserver;

import com.it.helthee.util.CONST;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static stubserver.StubServer.map;

class UrlCall {

    static final String SINGLE_AMOUNT = "60";
    static final String PAIR_AMOUNT = "80";
    static final String SMALL_GROUP_AMOUNT = "100";
    static final String TAX_PERCENTAGE = "8";

    static void register(StubServer s) {
        s.handlers.put(StubServer.SERVER.getPath(), r -> urls(s));
    }

    static Map<String, Object> urls(StubServer s) {
        Map<String, Object> reply = StubServer.reply(CONST.SUCCESS_1, "Base urls");
        reply.put("result", map(
                "baseurl", StubServer.BASE_URL,
                "user_image", StubServer.USER_IMAGE_URL,
                "user_license_image", StubServer.LICENSE_IMAGE_URL,
                "userid_image", StubServer.USERID_IMAGE_URL,
                "single_amount", SINGLE_AMOUNT,
                "pair_amount", PAIR_AMOUNT,
                "small_group_amount", SMALL_GROUP_AMOUNT,
                "duration", "60",
                "pair_limit", "1",
                "pair_limit_msg", "A pair session is you and one friend.",
                "group_limit", "4",
                "group_limit_msg", "A small group session takes at most 4 friends.",
                "Extra_fee", "10"));
        // Bookings are taken within radius of one of the known places, in km (see distance).
        reply.put("radius", "50");
        List<Map<String, Object>> centres = new ArrayList<>();
        for (Map<String, Object> place : s.store.places) {
            centres.add(map("lat", place.get("lat"), "long", place.get("long")));
        }
        reply.put("radius_lat_long", centres);
        List<Map<String, Object>> workouts = new ArrayList<>();
        for (String[] w : new String[][]{{CONST.BUILD_MUSCLE, "Build Muscle"}, {CONST.BURN_FAT, "Burn Fat"},
                {CONST.TONE_UP, "Tone Up"}, {CONST.RECOVERY, "Recovery"}, {CONST.PREPOST_NATAL, "Pre/Post Natal"},
                {CONST.ASSISTED_STRECHING, "Assisted Stretching"}, {CONST.POWER, "Power"}, {CONST.VINYASA_FLOW, "Vinyasa Flow"},
                {CONST.RESTORATIVE, "Restorative"}, {CONST.GENTLE, "Gentle"}, {CONST.CHAIR_YOGA, "Chair Yoga"}}) {
            workouts.add(map("id", w[0], "title", w[1]));
        }
        reply.put("workout_type", workouts);
        List<Map<String, Object>> certificates = new ArrayList<>();
        String[] names = {"NASM Certified Personal Trainer", "ACE Personal Trainer", "ACSM Certified Exercise Physiologist",
                "NSCA Certified Strength and Conditioning Specialist", "Yoga Alliance RYT 200", "Yoga Alliance RYT 500"};
        for (int i = 0; i < names.length; i++) {
            certificates.add(map("id", String.valueOf(i + 1), "name", names[i]));
        }
        reply.put("certificate_type", certificates);
        reply.put("single_duration", List.of(duration(SINGLE_AMOUNT)));
        reply.put("pair_duration", List.of(duration(PAIR_AMOUNT)));
        return reply;
    }

    /** The distance the app measures against radius (CardList's distance), in km: the great-circle angle in
     *  degrees × 60 × 1.1515 / 0.621371, about 111.19 a degree. Every radius check of the server uses it. */
    static double distance(double lat1, double lon1, double lat2, double lon2) {
        double cos = Math.sin(lat1 * Math.PI / 180.0) * Math.sin(lat2 * Math.PI / 180.0) + Math.cos(lat1 * Math.PI / 180.0)
                * Math.cos(lat2 * Math.PI / 180.0) * Math.cos((lon1 - lon2) * Math.PI / 180.0);
        return Math.acos(Math.min(cos, 1)) * 180 / Math.PI * 60 * 1.1515 / 0.621371;
    }

    /** One bookable session length: start slots every interval minutes from 6:00 to 21:00. */
    private static Map<String, Object> duration(String amount) {
        return map("start_hour", "6", "start_minute", "0", "end_hour", "21", "end_minute", "0", "interval", "30",
                "tax_text", "Sales tax", "tax_percentage", TAX_PERCENTAGE, "amount", amount,
                "time_duration", "1 hour", "mintute", "60");
    }
}
