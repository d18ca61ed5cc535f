/*
 * Part of the REST backend's stand-in (see StubServer): a trainer's side of the booking life on
 * Store.bookings (keys and _state model: see BookingCalls). The open requests near a point
 * (METHOD_BOOKING_REQUEST, within the base-URL radius, as booking notifies trainers), the
 * trainer's position (METHOD_UPDATE_USER_LOCATION), the booking detail with the buttons this trainer
 * may use (METHOD_TRAINER_BOOKING_DETAIL), applying to an open request (METHOD_ACCEPT_APPOINTMENT),
 * accepting or rejecting a hire (METHOD_CHANGE_STATUS_HIRE_APPOINTMENT), starting, cancelling and
 * completing the workout (METHOD_CHANGE_STATUS_BY_TRAINER), the trainer's review of the member
 * (METHOD_ADD_REVIEW_TRAINER; Store.reviews with _about "member"), the trainer's bookings by tab
 * (METHOD_TRAINER_BOOKING) and a member's details (METHOD_USER_DETAIL). Each step queues a
 * notification and push for the member (locationkey = appointment_id).
 */
package stubserver;

import com.it.helthee.util.CONST;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubserver.BookingCalls.*;
import static stubserver.StubServer.map;
import static stubserver.StubServer.reply;

class TrainerCalls {

    static void register(StubServer s) {
        s.handlers.put(CONST.METHOD_BOOKING_REQUEST, r -> requests(s, r));
        s.handlers.put(CONST.METHOD_UPDATE_USER_LOCATION, r -> location(s, r));
        s.handlers.put(CONST.METHOD_TRAINER_BOOKING_DETAIL, r -> detail(s, r));
        s.handlers.put(CONST.METHOD_ACCEPT_APPOINTMENT, r -> apply(s, r));
        s.handlers.put(CONST.METHOD_CHANGE_STATUS_HIRE_APPOINTMENT, r -> hire(s, r));
        s.handlers.put(CONST.METHOD_CHANGE_STATUS_BY_TRAINER, r -> status(s, r));
        s.handlers.put(CONST.METHOD_ADD_REVIEW_TRAINER, r -> review(s, r));
        s.handlers.put(CONST.METHOD_TRAINER_BOOKING, r -> bookings(s, r));
        s.handlers.put(CONST.METHOD_USER_DETAIL, r -> userDetail(s, r));
    }

    static Map<String, Object> trainer(StubServer s, Req r) {
        Map<String, Object> u = s.store.user(r.param(CONST.PN_USER_ID));
        return u != null && CONST.PN_TRAINER.equals(u.get("user_type")) ? u : null;
    }

    static boolean applied(Map<String, Object> b, Object trainerId) {
        return ((List<?>) b.get("_applicants")).contains(trainerId);
    }

    /** An open request this trainer may take: its "only male/female" preference fits the trainer. */
    static boolean fits(Map<String, Object> b, Map<String, Object> t) {
        Object pref = b.get("trainer_preference");
        return OPEN.equals(b.get("_state")) && !(CONST.ONLY_MALE.equals(pref) && !CONST.MALE.equals(t.get("gender")))
                && !(CONST.ONLY_FEMALE.equals(pref) && !CONST.FEMALE.equals(t.get("gender")));
    }

    static String showStatus(Map<String, Object> b, Object trainerId) {
        return OPEN.equals(b.get("_state")) && applied(b, trainerId) ? "applied, waiting for the member" : SHOW_STATUS.get(b.get("_state"));
    }

    /** The trainer's own bookings: hired or asked for by name, or open ones applied to. */
    static boolean mine(Map<String, Object> b, Object trainerId) {
        return trainerId.equals(b.get("trainer_id")) || OPEN.equals(b.get("_state")) && applied(b, trainerId);
    }

    /** The booking of PN_APPOINTMENT_ID that this trainer may see, or null. */
    static Map<String, Object> booking(StubServer s, Req r, Map<String, Object> t) {
        Map<String, Object> b = Store.find(s.store.bookings, "appointment_id", r.param(CONST.PN_APPOINTMENT_ID));
        return b != null && t != null && (mine(b, t.get("id")) || fits(b, t)) ? b : null;
    }

    private static Map<String, Object> requests(StubServer s, Req r) {
        Map<String, Object> t = trainer(s, r);
        if (t == null) return reply(CONST.SUCCESS_0, "Only trainers see booking requests.");
        double lat = NearCalls.number(r.param(CONST.PN_LATITUDE)), lng = NearCalls.number(r.param(CONST.PN_LONGITUDE));
        double radius = NearCalls.number(UrlCall.urls(s).get("radius"));
        List<Map<String, Object>> result = new ArrayList<>();
        synchronized (BookingCalls.class) {
            for (Map<String, Object> b : s.store.bookings) {
                double bLat = NearCalls.number(b.get(CONST.PN_ADDRESS_LAT)), bLng = NearCalls.number(b.get(CONST.PN_ADDRESS_LONG));
                if (!fits(b, t) || UrlCall.distance(lat, lng, bLat, bLng) > radius) continue;
                result.add(map("appointment_id", b.get("appointment_id"), "booking_id", String.valueOf(b.get("booking_id")),
                        "member_id", b.get("member_id"), "address", b.get("address"), "latitude", bLat, "longitude", bLng,
                        "available_start_time", String.valueOf(b.get("available_start_time")), "session_type", b.get("session_type"),
                        "request_image", b.get("member_image"), "status", showStatus(b, t.get("id"))));
            }
        }
        if (result.isEmpty()) return reply(CONST.SUCCESS_0, "There are no booking requests near this place yet.");
        Map<String, Object> reply = reply(CONST.SUCCESS_1, result.size() + " booking requests found.");
        reply.put("result", result);
        return reply;
    }

    private static Map<String, Object> location(StubServer s, Req r) {
        Map<String, Object> u = s.store.user(r.param(CONST.PN_USER_ID));
        if (u == null) return reply(CONST.SUCCESS_0, "User not found.");
        u.put("latitude", r.param(CONST.PN_LATITUDE));
        u.put("longitude", r.param(CONST.PN_LONGITUDE));
        return AccountCalls.userReply("Location updated.", u);
    }

    /** The review this writer left about the booking (_about "member": the trainer's, "trainer": the member's), or null. */
    static Map<String, Object> reviewOf(StubServer s, Map<String, Object> b, String about) {
        for (Map<String, Object> v : s.store.reviews) {
            if (about.equals(v.get("_about")) && b.get("appointment_id").equals(v.get("_appointment_id"))) return v;
        }
        return null;
    }

    private static Map<String, Object> detail(StubServer s, Req r) {
        Map<String, Object> t = trainer(s, r);
        synchronized (BookingCalls.class) {
            Map<String, Object> b = booking(s, r, t);
            if (b == null) return reply(CONST.SUCCESS_0, "This booking is no longer open to you.");
            Object state = b.get("_state"), id = t.get("id");
            boolean hiredMe = id.equals(b.get("trainer_id"));
            Map<String, Object> mine = reviewOf(s, b, CONST.PN_MEMBER), theirs = reviewOf(s, b, CONST.PN_TRAINER);
            Map<String, Object> result = new LinkedHashMap<>();
            b.forEach((k, v) -> { if (!k.startsWith("_")) result.put(k, v); });
            List<Map<String, Object>> others = new ArrayList<>();
            for (Map<String, Object> o : (List<Map<String, Object>>) b.get("other_member_info")) {
                Map<String, Object> row = new LinkedHashMap<>(o);
                row.keySet().removeIf(k -> k.startsWith("_"));
                others.add(row);
            }
            result.putAll(map("other_member_info", others, "status", state, "show_status", showStatus(b, id),
                    "accept", flag(fits(b, t) && !applied(b, id)),
                    "accept_hire_status", flag(hiredMe && HIRE.equals(state)), "reject_hire_status", flag(hiredMe && HIRE.equals(state)),
                    "cancel_status", flag(hiredMe && HIRED.equals(state)), "on_workout", flag(hiredMe && HIRED.equals(state)),
                    "complete", flag(hiredMe && ON_WORKOUT.equals(state)),
                    "chat", flag(hiredMe && List.of(HIRED, ON_WORKOUT, COMPLETE).contains(state)),
                    "payment_detail", flag(hiredMe && PAID.equals(state)),
                    "give_feedback", flag(hiredMe && mine == null && List.of(COMPLETE, PAID).contains(state)),
                    "show_feedback", flag(mine != null),
                    "your_review", mine == null ? "" : mine.get("member_review"), "your_comment", mine == null ? "" : mine.get("member_comment"),
                    "member_review", theirs == null ? "" : theirs.get("member_review"),
                    "member_comment", theirs == null ? "" : theirs.get("member_comment")));
            Map<String, Object> reply = reply(CONST.SUCCESS_1, "Booking detail");
            reply.put("result", result);
            return reply;
        }
    }

    static String flag(boolean show) {
        return show ? CONST.SHOW : CONST.HIDE;
    }

    private static Map<String, Object> apply(StubServer s, Req r) {
        Map<String, Object> t = trainer(s, r);
        synchronized (BookingCalls.class) {
            Map<String, Object> b = booking(s, r, t);
            if (b == null || !fits(b, t)) return reply(CONST.SUCCESS_0, "This booking request is no longer open.");
            if (applied(b, t.get("id"))) return reply(CONST.SUCCESS_0, "You have already applied to this booking request.");
            ((List<Object>) b.get("_applicants")).add(t.get("id"));
            s.store.notify((String) b.get("member_id"), CONST.NT_BOOKING_DETAIL_MEMBER, "New applicant",
                    t.get("full_name") + " applied to your booking " + b.get("booking_id") + ".", (String) b.get("appointment_id"));
        }
        return reply(CONST.SUCCESS_1, "You have applied to this booking request. The member will let you know.");
    }

    /** The trainer asked for by name accepts (HIRED) or rejects (REJECTED) the hire. */
    private static Map<String, Object> hire(StubServer s, Req r) {
        Map<String, Object> t = trainer(s, r);
        String type = r.param(CONST.PN_TYPE);
        synchronized (BookingCalls.class) {
            Map<String, Object> b = booking(s, r, t);
            if (b == null || !HIRE.equals(b.get("_state")) || !t.get("id").equals(b.get("trainer_id"))
                    || !CONST.ACCEPT.equals(type) && !CONST.REJECT.equals(type)) {
                return reply(CONST.SUCCESS_0, "This booking is not waiting for your answer.");
            }
            boolean accept = CONST.ACCEPT.equals(type);
            b.put("_state", accept ? HIRED : REJECTED);
            if (accept) b.put("accept_time", String.valueOf(System.currentTimeMillis() / 1000));
            s.store.notify((String) b.get("member_id"), CONST.NT_BOOKING_DETAIL_MEMBER, accept ? "Booking accepted" : "Booking rejected",
                    t.get("full_name") + (accept ? " accepted" : " can't take") + " your booking " + b.get("booking_id") + ".",
                    (String) b.get("appointment_id"));
            return reply(CONST.SUCCESS_1, accept ? "You have accepted this booking." : "You have rejected this booking.");
        }
    }

    /** ON_WORKOUT (from HIRED), CANCEL (from HIRED: each payer's share goes back to their wallet) or
     *  COMPLETE (from ON_WORKOUT, with PN_REVIEW/PN_COMMENT the trainer's review of the member). */
    private static Map<String, Object> status(StubServer s, Req r) {
        Map<String, Object> t = trainer(s, r);
        String type = r.param(CONST.PN_TYPE);
        synchronized (BookingCalls.class) {
            Map<String, Object> b = booking(s, r, t);
            Object state = b == null || !t.get("id").equals(b.get("trainer_id")) ? null : b.get("_state");
            String memberId = b == null ? null : (String) b.get("member_id"), id = b == null ? null : (String) b.get("appointment_id");
            if (CONST.ON_WORKOUT.equals(type) && HIRED.equals(state)) {
                b.put("_state", ON_WORKOUT);
                s.store.notify(memberId, CONST.NT_BOOKING_DETAIL_MEMBER, "Workout started",
                        t.get("full_name") + " started your workout.", id);
                return reply(CONST.SUCCESS_1, "Your workout has started.");
            }
            if (CONST.CANCEL.equals(type) && HIRED.equals(state)) {
                b.put("_state", CANCELLED);
                for (Map<String, Object> p : (List<Map<String, Object>>) b.get("_payments")) {
                    Map<String, Object> payer = s.store.user((String) p.get("user_id"));
                    BigDecimal share = money(p.get("share"));
                    if (payer != null && share.signum() > 0) {
                        WalletCalls.change(s, payer, "Refund", share, "Booking " + b.get("booking_id") + " cancelled");
                    }
                }
                s.store.notify(memberId, CONST.NT_BOOKING_DETAIL_MEMBER, "Booking cancelled", t.get("full_name")
                        + " cancelled your booking " + b.get("booking_id") + ". What you paid is back in your wallet.", id);
                return reply(CONST.SUCCESS_1, "The booking has been cancelled.");
            }
            if (CONST.COMPLETE.equals(type) && ON_WORKOUT.equals(state)) {
                b.put("_state", COMPLETE);
                addReview(s, b, t, r);
                s.store.notify(memberId, CONST.NT_MEMBER_HISTORY_DETAIL_, "Session completed", t.get("full_name")
                        + " completed your session. Please complete the payment and rate your trainer.", id, (String) t.get("id"));
                return reply(CONST.SUCCESS_1, "The session is complete.");
            }
        }
        return reply(CONST.SUCCESS_0, "This booking can't be changed that way now.");
    }

    /** Keeps the trainer's review of the member (none for 0 stars) and the member's average. */
    static boolean addReview(StubServer s, Map<String, Object> b, Map<String, Object> t, Req r) {
        double stars = NearCalls.number(r.param(CONST.PN_REVIEW));
        if (stars <= 0) return false;
        Map<String, Object> member = s.store.user((String) b.get("member_id"));
        double sum = 0;
        int count = 0;
        synchronized (s.store) {
            s.store.reviews.add(0, map("_trainer_id", t.get("id"), "_member_id", member.get("id"), "_about", CONST.PN_MEMBER,
                    "_appointment_id", b.get("appointment_id"), "member_name", t.get("full_name"), "member_image", t.get("user_image"),
                    "member_review", r.param(CONST.PN_REVIEW), "member_comment", r.param(CONST.PN_COMMENT).trim()));
            for (Map<String, Object> v : s.store.reviews) {
                if (CONST.PN_MEMBER.equals(v.get("_about")) && member.get("id").equals(v.get("_member_id"))) {
                    sum += NearCalls.number(v.get("member_review"));
                    count++;
                }
            }
        }
        member.put("average_member_rating", String.format(java.util.Locale.US, "%.1f", sum / count));
        return true;
    }

    /** The trainer's review of the member of a completed booking, when the completion left none. */
    private static Map<String, Object> review(StubServer s, Req r) {
        Map<String, Object> t = trainer(s, r);
        synchronized (BookingCalls.class) {
            Map<String, Object> b = booking(s, r, t);
            if (b == null || !t.get("id").equals(b.get("trainer_id")) || !List.of(COMPLETE, PAID).contains(b.get("_state"))) {
                return reply(CONST.SUCCESS_0, "You can review the member once the session is complete.");
            }
            if (reviewOf(s, b, CONST.PN_MEMBER) != null) return reply(CONST.SUCCESS_0, "You have already reviewed this member.");
            if (!addReview(s, b, t, r)) return reply(CONST.SUCCESS_0, "Please give a rating.");
            s.store.notify((String) b.get("member_id"), CONST.NT_BOOKING_DETAIL_MEMBER, "New review", t.get("full_name")
                    + " rated you " + r.param(CONST.PN_REVIEW) + " stars.", (String) b.get("appointment_id"));
        }
        return reply(CONST.SUCCESS_1, "Thank you for your feedback.");
    }

    /** One page of the trainer's bookings in the tab PN_TYPE (BookingCalls.TABS), newest first. */
    private static Map<String, Object> bookings(StubServer s, Req r) {
        Map<String, Object> t = trainer(s, r);
        if (t == null) return reply(CONST.SUCCESS_0, "User not found.");
        List<String> states = TABS.getOrDefault(r.param(CONST.PN_TYPE), List.of());
        List<Map<String, Object>> rows = new ArrayList<>();
        synchronized (BookingCalls.class) {
            for (Map<String, Object> b : s.store.bookings) {
                if (!mine(b, t.get("id")) || !states.contains(b.get("_state"))) continue;
                Map<String, Object> row = row(b);
                row.putAll(map("request_image", b.get("member_image"), "show_status", showStatus(b, t.get("id")),
                        "view_applicants", CONST.HIDE));
                rows.add(row);
            }
        }
        int page = Math.max(1, (int) NearCalls.number(r.param(CONST.PN_PAGE)));
        rows = rows.subList(Math.min(rows.size(), (page - 1) * PAGE_SIZE), Math.min(rows.size(), page * PAGE_SIZE));
        if (rows.isEmpty()) return reply(CONST.SUCCESS_0, page == 1 ? "No bookings here yet." : "No more bookings.");
        Map<String, Object> reply = reply(CONST.SUCCESS_1, "My bookings");
        reply.put("result", rows);
        return reply;
    }

    private static Map<String, Object> userDetail(StubServer s, Req r) {
        Map<String, Object> u = s.store.user(r.param(CONST.PN_USER_ID));
        if (u == null) return reply(CONST.SUCCESS_0, "User not found.");
        Map<String, Object> reply = reply(CONST.SUCCESS_1, "User detail");
        reply.put("result", map("first_name", u.get("first_name"), "last_name", u.get("last_name"),
                "user_image", u.get("user_image"), "average_rating", u.get("average_member_rating")));
        return reply;
    }
}
