/*
 * Most instance methods read the stored context field, while the dialog methods take a context
 * argument and the static methods need none. Server times are parsed as epoch seconds or as UTC
 * text and shown in the device's zone and locale; the chat's own timestamps stay in local time.
 * startChatService and stopChatService build the same PendingIntent (request code 0, same Intent),
 * which lets the cancel find the alarm set earlier.
 */
package com.it.helthee.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.it.helthee.MyChat;
import com.it.helthee.R;
import com.it.helthee.dto.UserDTO;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Shared helpers for the screens: dialogs, input checks, formats, permissions, the chat
 * notification and the chat service schedule. Each getInstance call gives an instance bound to
 * the caller's context (the permission requests need the caller's Activity); one made with the
 * no-argument constructor can only use the methods that take a context or need none.
 */
public class Utilities {

    /**
     * The Activity's onRequestPermissionsResult receives this request code.
     */
    private static final int PERMISSION_REQUEST = 100;
    /**
     * With a fixed id, each new chat notification replaces the previous one instead of stacking.
     */
    private static final int CHAT_NOTIFICATION_ID = 101;
    /**
     * 60 s between ChatService starts.
     */
    private static final long CHAT_SERVICE_INTERVAL = 60 * 1000;
    private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";

    private Context context;

    public Utilities() {
    }

    public static Utilities getInstance(Context context) {
        Utilities utilities = new Utilities();
        utilities.context = context;
        return utilities;
    }

    // ---------------------------------------------------------------- dialogs

    public void dialogOK(final Context context, String message, final boolean isFinish) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        // With isFinish the dialog cannot be dismissed by back or an outside tap, so the only way
        // out is OK, which finishes the Activity.
        builder.setCancelable(!isFinish);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Only an Activity context is finished; any other context just closes the dialog.
                if (isFinish && context instanceof Activity) {
                    ((Activity) context).finish();
                }
            }
        });
        builder.show();
    }

    public void dialogValidation(Context context, String title, ArrayList<String> messages) {
        // The messages are shown one per line; an empty list gives an empty message.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(TextUtils.join("\n", messages))
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    public void dialogYesNo(final Context context, String message, final boolean isFinish) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Only Yes can finish the Activity; No, with a null listener, just closes
                        // the dialog.
                        if (isFinish && context instanceof Activity) {
                            ((Activity) context).finish();
                        }
                    }
                })
                .setNegativeButton(R.string.no, null)
                .show();
    }

    public void customToast(String message) {
        // Uses the stored context, which is null on an instance made with the no-argument
        // constructor.
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    // ---------------------------------------------------------------- checks

    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // True only when there is an active network and it reports connected; the server may still
        // be unreachable.
        return info != null && info.isConnected();
    }

    public boolean checkEmail(String email) {
        // A null address counts as invalid instead of throwing.
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /** A phone number without its country code: 7 to 15 digits. */
    public boolean checkMobile(String mobile) {
        return mobile != null && mobile.matches("[0-9]{7,15}");
    }

    /** Luhn check over the digits; spaces and dashes are ignored. */
    public boolean checkCardNumber(String cardNumber) {
        // cardNumber must not be null. "4242 4242 4242 4242" passes: counting from the right, each
        // odd-index 4 doubles to 8, each pair adds 2 + 8 = 10, and 8 pairs give 80, a multiple of
        // 10.
        String digits = cardNumber.replaceAll("[ -]", "");
        // After stripping, only 12 to 19 digits are accepted.
        if (!digits.matches("[0-9]{12,19}")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < digits.length(); i++) {
            int d = digits.charAt(digits.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                d *= 2;
                // A doubled digit above 9 has 9 taken off, e.g. 7 → 14 → 5, which equals the sum
                // of its two digits.
                if (d > 9) {
                    d -= 9;
                }
            }
            sum += d;
        }
        return sum % 10 == 0;
    }

    public boolean isAndroidEmulator() {
        // These are build-property heuristics; any single match counts as an emulator.
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk") || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for") || Build.PRODUCT.contains("sdk");
    }

    // ---------------------------------------------------------------- device

    public String getIMEIorDeviceId() {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm.getDeviceId();
            // An empty IMEI or any exception falls through to the ANDROID_ID setting.
            if (!TextUtils.isEmpty(imei)) {
                return imei;
            }
        } catch (Exception e) {
            // No phone or no permission: fall back to the Android id.
        }
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public String getAppVersion() {
        try {
            // versionName from the package manifest; an empty string when the package lookup
            // fails.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** Calling code of the SIM's (else the network's, else the locale's) country, e.g. "+1"; null if unknown. */
    public String getCountryPhoneCode() {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String iso = tm != null ? tm.getSimCountryIso() : null;
        if (TextUtils.isEmpty(iso) && tm != null) {
            iso = tm.getNetworkCountryIso();
        }
        if (TextUtils.isEmpty(iso)) {
            iso = Locale.getDefault().getCountry();
        }
        // Each array entry is "iso:code"; with an entry "us:1" and iso "US" the case-insensitive
        // match returns "+1".
        for (String entry : context.getResources().getStringArray(R.array.country_phone_codes)) {
            String[] pair = entry.split(":");
            if (pair[0].equalsIgnoreCase(iso)) {
                return "+" + pair[1];
            }
        }
        return null;
    }

    public String getReceiveFileDirectory() {
        File dir = context.getExternalFilesDir(null);
        // getExternalFilesDir returns null when external storage is unavailable; the internal
        // files directory is used then.
        return (dir != null ? dir : context.getFilesDir()).getAbsolutePath();
    }

    // ---------------------------------------------------------------- permissions

    /** Asks for the missing permissions; true only when all are granted already. */
    private boolean requestMissing(String... permissions) {
        ArrayList<String> missing = new ArrayList<String>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty() && context instanceof Activity) {
            // The request is only made from an Activity; its answer arrives asynchronously, so the
            // caller must check again after the result.
            ActivityCompat.requestPermissions((Activity) context, missing.toArray(new String[missing.size()]), PERMISSION_REQUEST);
        }
        // False both while a request is pending and when there was no Activity to ask from.
        return missing.isEmpty();
    }

    /** Camera and storage for pictures, and contacts for the friend e-mail picker. */
    public boolean checkCameraPermissions() {
        return requestMissing(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS);
    }

    /** Location, for the maps. */
    public boolean checkAndRequestPermissions() {
        return requestMissing(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    // ---------------------------------------------------------------- formats

    /** Plain number with two decimals ("12.50"); null, empty or unparsable gives "0.00". */
    public String getPrice(String amount) {
        try {
            // Locale.US keeps a dot as the decimal separator on any device; catching Exception
            // also covers the NullPointerException from a null amount.
            return String.format(Locale.US, "%.2f", Double.parseDouble(amount.trim()));
        } catch (Exception e) {
            return "0.00";
        }
    }

    public static String getFirstUpperCase(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        // Only the first character changes; the rest keeps its case.
        return text.substring(0, 1).toUpperCase() + text.substring(1);
    }

    /** Capitalises the first letter of each word. */
    public static String upperCaseFirst(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        // Splitting on single spaces yields empty words for repeated spaces, and these come back
        // as extra spaces, so "a  b" becomes "A  B".
        for (String word : text.split(" ")) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(getFirstUpperCase(word));
        }
        return sb.toString();
    }

    /** Server time as epoch seconds, or "yyyy-MM-dd HH:mm:ss" / "yyyy-MM-dd" in UTC; null if neither. */
    private static Date parseServerDate(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        text = text.trim();
        // Digits only are epoch seconds; "60" becomes 60 000 ms, one minute after the epoch.
        if (text.matches("[0-9]+")) {
            return new Date(Long.parseLong(text) * 1000L);
        }
        // The full pattern is tried first and a date-only text falls through to the second; each
        // call makes its own formatter, so none is shared.
        for (String pattern : new String[]{DATE_TIME, "yyyy-MM-dd"}) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                return format.parse(text);
            } catch (ParseException e) {
                // try the next pattern
            }
        }
        return null;
    }

    private static String formatBookingTime(Date date) {
        // Device locale and zone, with a 12-hour clock and an AM/PM marker.
        return new SimpleDateFormat("EEE, MMM dd yyyy hh:mm a", Locale.getDefault()).format(date);
    }

    /** A server booking time shown in local time; the text itself when it cannot be read, never null. */
    public static String getBookingTime(String time) {
        Date date = parseServerDate(time);
        // Unreadable text is returned as it is, and null becomes "".
        return date != null ? formatBookingTime(date) : (time == null ? "" : time);
    }

    public static String getBookingTime(Calendar calendar) {
        return calendar != null ? formatBookingTime(calendar.getTime()) : "";
    }

    /** Wallet row date, e.g. "05 Mar 2017". */
    public String formatWalletDate(String time) {
        Date date = parseServerDate(time);
        return date != null ? new SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(date) : (time == null ? "" : time);
    }

    /** A date of birth as stored ("yyyy-MM-dd" or the app's MM_DD_YYYY); null if unreadable. */
    public Calendar getCal(String dob) {
        if (TextUtils.isEmpty(dob)) {
            return null;
        }
        Date date = null;
        SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        // Non-lenient parsing rejects out-of-range fields instead of rolling them over; a
        // month-first value always fails here, because its last field, the year, is no valid day.
        isoFormat.setLenient(false);
        try {
            date = isoFormat.parse(dob);
        } catch (ParseException e) {
            try {
                date = BaseInterface.MM_DD_YYYY.parse(dob);
            } catch (ParseException e1) {
                return null;
            }
        }
        // The result is in the device's default time zone.
        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
        calendar.setTime(date);
        return calendar;
    }

    /** A date of birth shown as the date picker shows it (MM_DD_YYYY). */
    public String formatDob(String dob) {
        Calendar calendar = getCal(dob);
        return calendar != null ? BaseInterface.MM_DD_YYYY.format(calendar.getTime()) : (dob == null ? "" : dob);
    }

    /** Local now, "yyyy-MM-dd HH:mm:ss" (the chat's stored date format). */
    public String getCurrentDateTime() {
        // Local time, unlike the UTC server times that parseServerDate reads.
        return new SimpleDateFormat(DATE_TIME, Locale.ENGLISH).format(new Date());
    }

    /** Chat date separator for a local "yyyy-MM-dd HH:mm:ss": Today, Yesterday or the date. */
    public String getTimeLog(String dateTime) {
        try {
            Date date = new SimpleDateFormat(DATE_TIME, Locale.ENGLISH).parse(dateTime);
            SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            Calendar now = Calendar.getInstance();
            // Days are compared as yyyy-MM-dd strings, so the time of day does not matter;
            // stepping the calendar back one day handles month and year boundaries.
            if (day.format(date).equals(day.format(now.getTime()))) {
                return context.getString(R.string.today);
            }
            now.add(Calendar.DAY_OF_MONTH, -1);
            if (day.format(date).equals(day.format(now.getTime()))) {
                return context.getString(R.string.yesterday);
            }
            return new SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(date);
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean isTomorrow(long millis) {
        // millis falls on tomorrow when the moment one day earlier falls on today.
        return DateUtils.isToday(millis - DateUtils.DAY_IN_MILLIS);
    }

    /** Formats a local date in UTC with the caller's pattern. */
    public static String getDateLocalToUTC(SimpleDateFormat format, Date date) {
        // A clone is used, so the caller's formatter keeps its own time zone.
        SimpleDateFormat utc = (SimpleDateFormat) format.clone();
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        return utc.format(date);
    }

    /** Sizes a ListView inside a ScrollView to the full height of its rows. */
    public static void setDynamicHeight(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int height = 0;
        // Before the list is laid out its width is 0; its rows are then measured unbounded.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(listView.getWidth(),
                listView.getWidth() > 0 ? View.MeasureSpec.AT_MOST : View.MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < adapter.getCount(); i++) {
            // A new row view is built for each position without recycling, only to be measured.
            View item = adapter.getView(i, null, listView);
            item.measure(widthSpec, View.MeasureSpec.UNSPECIFIED);
            height += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Three rows of 100 px with 2 px dividers give 300 + 2 × 2 = 304.
        params.height = height + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    // ---------------------------------------------------------------- notification, sound

    /** Incoming chat message: a notification that opens MyChat with the sender. */
    public void showNotification(String title, String message, UserDTO.Result from) {
        Intent intent = new Intent(context, MyChat.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The sender's id goes under both "to" and "id" for MyChat to read.
        intent.putExtra("to", from.getId());
        intent.putExtra("id", from.getId());
        intent.putExtra("name", from.getFullName() == null ? "" : from.getFullName());
        intent.putExtra("image", from.getUserImage());
        // With request code 0 and FLAG_UPDATE_CURRENT a single PendingIntent is reused, its extras
        // replaced by the latest sender's.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(message + " " + (from.getFullName() == null ? "" : from.getFullName()))
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setDefaults(android.app.Notification.DEFAULT_ALL)
                .setContentIntent(pendingIntent);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(CHAT_NOTIFICATION_ID, builder.build());
    }

    public void playSound() {
        try {
            RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)).play();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void vibrate() {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            // Vibrates for 500 ms; nothing happens when the service is missing.
            vibrator.vibrate(500);
        }
    }

    // ---------------------------------------------------------------- chat service

    private PendingIntent chatServiceIntent() {
        return PendingIntent.getService(context, 0, new Intent(context, ChatService.class), PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * true starts ChatService now; false only schedules its next start (ChatService calls it so
     * on each start after KitKat, where repeating alarms are inexact). Before that a repeating
     * alarm keeps it going.
     */
    public void startChatService(boolean startNow) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        long next = System.currentTimeMillis() + CHAT_SERVICE_INTERVAL;
        if (startNow) {
            context.startService(new Intent(context, ChatService.class));
            // Up to SDK 19 a repeating alarm fires 60 s from now and then every 60 s; newer
            // versions get no alarm here.
            if (Build.VERSION.SDK_INT <= 19) {
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, next, CHAT_SERVICE_INTERVAL, chatServiceIntent());
            }
        } else {
            // A one-shot alarm 60 s from now, replacing any pending alarm for the same
            // PendingIntent.
            alarmManager.set(AlarmManager.RTC_WAKEUP, next, chatServiceIntent());
        }
    }

    public void stopChatService() {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The alarm is cancelled first, so it cannot start the service again after the stop.
        alarmManager.cancel(chatServiceIntent());
        context.stopService(new Intent(context, ChatService.class));
    }
}
