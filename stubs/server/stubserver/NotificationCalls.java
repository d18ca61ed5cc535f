/*
 * Part of the REST backend's stand-in (see StubServer): a user's notification list, paged, and
 * deleting one; a member's review of the trainer of a finished session. The rows and pushes
 * themselves are made by Store.notify, called by each event's handler.
 */
package stubserver;

import com.it.helthee.util.CONST;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubserver.StubServer.map;
import static stubserver.StubServer.reply;

class NotificationCalls {

    static final int PAGE_SIZE = 10;

    static void register(StubServer s) {
        s.handlers.put(CONST.METHOD_NOTIFICATION_LIST, r -> list(s, r));
        s.handlers.put(CONST.METHOD_DELETE_NOTIFICATION, r -> delete(s, r));
        if (!s.handlers.containsKey(CONST.METHOD_ADD_REVIEW_MEMBER)) {
            s.handlers.put(CONST.METHOD_ADD_REVIEW_MEMBER, r -> addReviewMember(s, r));
        }
    }

    /** PN_PAGE counts from 1; an empty page answers SUCCESS_0, which ends the app's paging. */
    private static Map<String, Object> list(StubServer s, Req r) {
        String userId = r.param(CONST.PN_USER_ID);
        if (s.store.user(userId) == null) return reply(CONST.SUCCESS_0, "User not found.");
        List<Map<String, Object>> rows = new ArrayList<>();
        synchronized (s.store) {
            for (Map<String, Object> n : s.store.notifications) {
                if (userId.equals(n.get("_user_id"))) rows.add(n);
            }
        }
        int page = r.param(CONST.PN_PAGE).isEmpty() ? 1 : Integer.parseInt(r.param(CONST.PN_PAGE));
        int from = (page - 1) * PAGE_SIZE;
        if (from >= rows.size()) return reply(CONST.SUCCESS_0, page == 1 ? "You have no notifications." : "No more notifications.");
        List<Map<String, Object>> result = new ArrayList<>();
        for (Map<String, Object> n : rows.subList(from, Math.min(from + PAGE_SIZE, rows.size()))) {
            Map<String, Object> row = new LinkedHashMap<>(n);
            row.keySet().removeIf(k -> k.startsWith("_"));
            result.add(row);
        }
        Map<String, Object> reply = reply(CONST.SUCCESS_1, "");
        reply.put("result", result);
        return reply;
    }

    /** The app sends the id under both PN_CARD_ID and PN_NOTIFICATION_ID; this call reads the latter. */
    private static Map<String, Object> delete(StubServer s, Req r) {
        synchronized (s.store) {
            Map<String, Object> n = Store.find(s.store.notifications, "notification_id", r.param(CONST.PN_NOTIFICATION_ID));
            if (n == null || !n.get("_user_id").equals(r.param(CONST.PN_USER_ID))) {
                return reply(CONST.SUCCESS_0, "Notification not found.");
            }
            s.store.notifications.remove(n);
        }
        return reply(CONST.SUCCESS_1, "Notification deleted.");
    }

    /** PN_USER_ID (the member) rates PN_TRAINER_ID for PN_APPOINTMENT_ID; the trainer's average follows. */
    private static Map<String, Object> addReviewMember(StubServer s, Req r) {
        Map<String, Object> member = s.store.user(r.param(CONST.PN_USER_ID));
        Map<String, Object> trainer = s.store.user(r.param(CONST.PN_TRAINER_ID));
        if (member == null || trainer == null) return reply(CONST.SUCCESS_0, "User not found.");
        String trainerId = (String) trainer.get("id");
        double sum = 0;
        int count = 0;
        synchronized (s.store) {
            s.store.reviews.add(0, map("_trainer_id", trainerId, "_member_id", member.get("id"), "_about", CONST.PN_TRAINER,
                    "_appointment_id", r.param(CONST.PN_APPOINTMENT_ID), "member_name", member.get("full_name"),
                    "member_image", member.get("user_image"), "member_review", r.param(CONST.PN_REVIEW),
                    "member_comment", r.param(CONST.PN_COMMENT)));
            for (Map<String, Object> review : s.store.reviews) {
                if (trainerId.equals(review.get("_trainer_id")) && CONST.PN_TRAINER.equals(review.get("_about"))) {
                    sum += Double.parseDouble((String) review.get("member_review"));
                    count++;
                }
            }
        }
        trainer.put("average_trainer_rating", String.format(java.util.Locale.US, "%.1f", sum / count));
        s.store.notify(trainerId, CONST.NT_BOOKING_DETAIL_TRAINER, "New review",
                member.get("full_name") + " rated your session " + r.param(CONST.PN_REVIEW) + " stars.",
                r.param(CONST.PN_APPOINTMENT_ID), (String) member.get("id"));
        return reply(CONST.SUCCESS_1, "Thank you for rating your trainer.");
    }
}
