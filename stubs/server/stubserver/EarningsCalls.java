/*
 * Part of the REST backend's stand-in (see StubServer): a trainer's earnings and bank information.
 *
 * Earnings are the trainer's PAID bookings (Store.bookings, see BookingCalls), each counted on the day
 * of its session (available_start_time in the booking's timezone) and worth its total_amount less the
 * commission the server keeps (COMMISSION percent): by ISO week, newest first (METHOD_MY_EARNINGS,
 * MyEarningsListDTO keys), a week's days (METHOD_MY_EARNINGS_WEEK with PN_WEEK/PN_YEAR,
 * MyEarningsNewListDTO) and a day's bookings (METHOD_MY_EARNINGS_REQUEST with PN_LIST_DATE yyyy-MM-dd,
 * TrainerBookingDTO).
 *
 * Bank information (Store.bankInfo: what the save call sent, under its CONST.PN_* names, with
 * "_user_id"): METHOD_EDIT_BANK answers it as BankDTO with the countries and states of
 * data/bank_regions.json (before a first save: the trainer's own dob and licence image);
 * METHOD_TRAINER_EDIT_BANK_INFO (multipart) keeps it with the uploaded licence image (PN_LICENSE_IMAGE).
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.it.helthee.util.CONST;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.IsoFields;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

import static stubserver.StubServer.map;
import static stubserver.StubServer.reply;

class EarningsCalls {

    /** The percent of a paid booking's total the server keeps. */
    static final String COMMISSION = "20";
    /** The BankDTO.Result.BankInfo keys (the save call's PN_* names). */
    static final List<String> BANK_KEYS = List.of(CONST.PN_BANK_NAME, CONST.PN_ACCOUNT_HOLDER_FIRST_NAME,
            CONST.PN_ACCOUNT_HOLDER_LAST_NAME, CONST.PN_ACCOUNT_NUMBER, CONST.PN_ROUTING_NUMBER, CONST.PN_SSN_NO,
            CONST.PN_DOB, CONST.PN_COUNTRY_ID, CONST.PN_STATE_ID, CONST.PN_CITY_NAME, CONST.PN_ZIP_CODE,
            CONST.PN_ADDRESS_LINE1, CONST.PN_LICENSE_IMAGE);
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("EEE, MMM dd", Locale.US);
    private static final DateTimeFormatter FULL_DAY = DateTimeFormatter.ofPattern("EEEE, MMM dd, yyyy", Locale.US);

    static void register(StubServer s) {
        s.handlers.put(CONST.METHOD_MY_EARNINGS, r -> weeks(s, r));
        s.handlers.put(CONST.METHOD_MY_EARNINGS_WEEK, r -> days(s, r));
        s.handlers.put(CONST.METHOD_MY_EARNINGS_REQUEST, r -> bookings(s, r));
        s.handlers.put(CONST.METHOD_EDIT_BANK, r -> bank(s, r));
        s.handlers.put(CONST.METHOD_TRAINER_EDIT_BANK_INFO, r -> saveBank(s, r));
    }

    /** What the trainer earns from a booking's total. */
    static BigDecimal earned(Object total) {
        BigDecimal t = BookingCalls.money(total);
        return t.subtract(t.multiply(new BigDecimal(COMMISSION)).divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP));
    }

    /** The day a booking's session is on. */
    static LocalDate day(Map<String, Object> b) {
        Object tz = b.get(CONST.PN_TIMEZONE);
        return Instant.ofEpochSecond(((Number) b.get("available_start_time")).longValue())
                .atZone(TimeZone.getTimeZone(tz == null ? "UTC" : tz.toString()).toZoneId()).toLocalDate();
    }

    /** The trainer's paid bookings by day, oldest first; a day's in the order of their start. */
    private static TreeMap<LocalDate, List<Map<String, Object>>> paidDays(StubServer s, Object trainerId) {
        TreeMap<LocalDate, List<Map<String, Object>>> days = new TreeMap<>();
        synchronized (BookingCalls.class) {
            for (Map<String, Object> b : s.store.bookings) {
                if (BookingCalls.PAID.equals(b.get("_state")) && trainerId.equals(b.get("trainer_id"))) {
                    days.computeIfAbsent(day(b), d -> new ArrayList<>()).add(b);
                }
            }
        }
        for (List<Map<String, Object>> l : days.values()) {
            l.sort(java.util.Comparator.comparingLong(b -> ((Number) b.get("available_start_time")).longValue()));
        }
        return days;
    }

    private static BigDecimal sum(List<Map<String, Object>> bookings) {
        BigDecimal sum = BigDecimal.ZERO;
        for (Map<String, Object> b : bookings) sum = sum.add(earned(b.get("total_amount")));
        return sum;
    }

    /** "Mar 02 - Mar 08, 2026": the Monday to Sunday of the day's week. */
    private static String week(LocalDate d) {
        LocalDate monday = d.with(DayOfWeek.MONDAY);
        return DateTimeFormatter.ofPattern("MMM dd", Locale.US).format(monday) + " - "
                + DateTimeFormatter.ofPattern("MMM dd, yyyy", Locale.US).format(monday.plusDays(6));
    }

    private static Map<String, Object> weeks(StubServer s, Req r) {
        Map<String, Object> t = TrainerCalls.trainer(s, r);
        if (t == null) return reply(CONST.SUCCESS_0, "User not found.");
        Map<String, Map<String, Object>> weeks = new LinkedHashMap<>();
        for (Map.Entry<LocalDate, List<Map<String, Object>>> e : paidDays(s, t.get("id")).descendingMap().entrySet()) {
            LocalDate d = e.getKey();
            String key = d.get(IsoFields.WEEK_BASED_YEAR) + "-" + d.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR);
            Map<String, Object> row = weeks.computeIfAbsent(key, k -> map("week", "" + d.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR),
                    "year", "" + d.get(IsoFields.WEEK_BASED_YEAR), "datestring", week(d), "amount", "0"));
            row.put("amount", BookingCalls.text(BookingCalls.money(row.get("amount")).add(sum(e.getValue()))));
        }
        if (weeks.isEmpty()) return reply(CONST.SUCCESS_0, "You have no earnings yet. Completed, paid sessions show here.");
        Map<String, Object> reply = reply(CONST.SUCCESS_1, "My earnings");
        reply.put("result", new ArrayList<>(weeks.values()));
        return reply;
    }

    private static Map<String, Object> days(StubServer s, Req r) {
        Map<String, Object> t = TrainerCalls.trainer(s, r);
        if (t == null) return reply(CONST.SUCCESS_0, "User not found.");
        List<Map<String, Object>> rows = new ArrayList<>();
        BigDecimal all = BigDecimal.ZERO;
        LocalDate any = null;
        for (Map.Entry<LocalDate, List<Map<String, Object>>> e : paidDays(s, t.get("id")).entrySet()) {
            LocalDate d = e.getKey();
            if (!r.param(CONST.PN_WEEK).equals("" + d.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR))
                    || !r.param(CONST.PN_YEAR).equals("" + d.get(IsoFields.WEEK_BASED_YEAR))) continue;
            BigDecimal amount = sum(e.getValue());
            all = all.add(amount);
            any = d;
            rows.add(map("list_date", d.toString(), "datestring", DAY.format(d), "amount", BookingCalls.text(amount)));
        }
        if (rows.isEmpty()) return reply(CONST.SUCCESS_0, "No earnings in this week.");
        Map<String, Object> reply = reply(CONST.SUCCESS_1, "Week earnings");
        reply.put("datestring", week(any));
        reply.put("all_week_amount", BookingCalls.text(all));
        reply.put("result", rows);
        return reply;
    }

    private static Map<String, Object> bookings(StubServer s, Req r) {
        Map<String, Object> t = TrainerCalls.trainer(s, r);
        if (t == null) return reply(CONST.SUCCESS_0, "User not found.");
        LocalDate d;
        try {
            d = LocalDate.parse(r.param(CONST.PN_LIST_DATE));
        } catch (java.time.format.DateTimeParseException e) {
            return reply(CONST.SUCCESS_0, "No earnings on this day.");
        }
        List<Map<String, Object>> paid = paidDays(s, t.get("id")).getOrDefault(d, List.of());
        if (paid.isEmpty()) return reply(CONST.SUCCESS_0, "No earnings on this day.");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> b : paid) {
            rows.add(map("appointment_id", b.get("appointment_id"), "booking_id", b.get("booking_id"),
                    "trainer_id", b.get("trainer_id"), "member_id", b.get("member_id"), "member_name", b.get("member_name"),
                    "member_image", b.get("member_image"), "address", b.get("address"),
                    "available_start_time", b.get("available_start_time"), "session_type", b.get("session_type"),
                    "amount", BookingCalls.text(earned(b.get("total_amount"))), "total_amount", b.get("total_amount"),
                    "commission", COMMISSION, "request_image", b.get("member_image"),
                    "show_status", BookingCalls.SHOW_STATUS.get(BookingCalls.PAID), "view_applicants", CONST.HIDE));
        }
        Map<String, Object> reply = reply(CONST.SUCCESS_1, "Day earnings");
        reply.put("datestring", FULL_DAY.format(d));
        reply.put("all_day_amount", BookingCalls.text(sum(paid)));
        reply.put("result", rows);
        return reply;
    }

    private static Map<String, Object> bank(StubServer s, Req r) throws java.io.IOException {
        Map<String, Object> t = TrainerCalls.trainer(s, r);
        if (t == null) return reply(CONST.SUCCESS_0, "User not found.");
        Map<String, Object> saved = Store.find(s.store.bankInfo, "_user_id", (String) t.get("id"));
        Map<String, Object> info = new LinkedHashMap<>();
        for (String k : BANK_KEYS) info.put(k, saved != null ? saved.get(k) : "");
        if (saved == null) {
            info.put(CONST.PN_DOB, t.get("dob"));
            info.put(CONST.PN_LICENSE_IMAGE, t.get("license_image"));
        }
        Map<String, Object> result = new Gson().fromJson(s.data("bank_regions.json"), new TypeToken<Map<String, Object>>() {}.getType());
        result.put("bank_info", info);
        Map<String, Object> reply = reply(CONST.SUCCESS_1, "Bank information");
        reply.put("result", result);
        return reply;
    }

    private static Map<String, Object> saveBank(StubServer s, Req r) {
        Map<String, Object> t = TrainerCalls.trainer(s, r);
        if (t == null) return reply(CONST.SUCCESS_0, "User not found.");
        synchronized (s.store) {
            Map<String, Object> saved = Store.find(s.store.bankInfo, "_user_id", (String) t.get("id"));
            Object image = r.files.containsKey(CONST.PN_LICENSE_IMAGE) ? r.files.get(CONST.PN_LICENSE_IMAGE)
                    : saved != null ? saved.get(CONST.PN_LICENSE_IMAGE) : t.get("license_image");
            if (image == null || "".equals(image)) return reply(CONST.SUCCESS_0, "Please upload your licence.");
            Map<String, Object> info = new LinkedHashMap<>(r.params);
            info.remove(CONST.PN_USER_ID);
            info.put(CONST.PN_LICENSE_IMAGE, image);
            info.put("_user_id", t.get("id"));
            s.store.bankInfo.remove(saved);
            s.store.bankInfo.add(info);
        }
        return reply(CONST.SUCCESS_1, "Your bank information has been saved.");
    }
}
