/*
 * Receives FCM data messages and copies the known keys into a Bundle, using empty-string defaults
 * for missing keys. Further handling happens only when the "location" type is non-empty and
 * AppSession holds a user: the persisted notification count and launcher badge go up by one. An
 * offline-chat type then starts the chat service. Other types may update or clear the stored user,
 * then either post a status-bar notification that opens an activity when the app is not in front,
 * or launch NotificationDialog directly. The Handler created in onCreate carries the badge update
 * onto the service's main thread.
 */
package com.it.helthee.fcm;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v7.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.it.helthee.MainActivity;
import com.it.helthee.NotificationDialog;
import com.it.helthee.R;
import com.it.helthee.SplashActivity;
import com.it.helthee.badge.ShortcutBadger;
import com.it.helthee.dto.UserDTO;
import com.it.helthee.util.AppSession;
import com.it.helthee.util.BaseInterface;
import com.it.helthee.util.CONST;
import com.it.helthee.util.Utilities;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService implements BaseInterface {

	/**
	 * Instance fields reused across messages; each message overwrites intent and bundle before
	 * using them.
	 */
	AppSession appSession;
	Intent intent;
	Bundle bundle;
	/**
	 * Created in onCreate on the service's main thread, so any work posted to it runs there.
	 */
	private Handler handler;
	/**
	 * Static, so the count is shared by every instance in the process. Each increment continues
	 * from the count saved in AppSession, so it carries over into a new process.
	 */
	public static int notificationCount = 0;

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.i(getClass().getName(),"onMessageReceived.................................................");
        Log.d(getClass().getName(), "From: " + remoteMessage.getFrom());
		reactToNotification(getApplicationContext(), remoteMessage.getData());

	}

	@Override
	public void onCreate() {
		super.onCreate();
		handler = new Handler();
	}

	/**
	 * Fills a Bundle from the data map, then chooses between doing nothing, starting chat, posting
	 * a status-bar notification or opening an on-screen dialog. The choice depends on the type, on
	 * whether a user is stored, and on whether this app owns the top task.
	 */
	private void reactToNotification(Context context, Map<String, String> data) {
		try {
			Log.i(getClass().getName(), "reactToNotification.................................................");
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			// The number of running processes is passed as the maximum number of tasks to return.
			List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(am.getRunningAppProcesses().size());

			// Only the first running task is checked
			boolean isAppOpen = false;
			Iterator<ActivityManager.RunningTaskInfo> iterator = tasks.iterator();
			if (iterator.hasNext()) {
				ActivityManager.RunningTaskInfo runningTaskInfo = iterator.next();
				if (runningTaskInfo.topActivity.getPackageName().equals(context.getPackageName())) {
					isAppOpen = true;
				}
			}

			// Every key defaults to an empty string and badge to "-1", so a missing key never puts
			// null into the bundle.
			String title = "", message = "", type = "",locationkey = "", badge = "-1", id = "", name = "", image = "";
			if (data != null) {
                Log.i(getClass().getName(), "data : " + data.toString());
                if (data.containsKey("title")) {
                    title = data.get("title");
                }
                if (data.containsKey("message")) {
                    message = data.get("message");
                }
                // The location key carries the notification type that drives all later branching.
                if (data.containsKey("location")) {
                    type = data.get("location");
                }
                if (data.containsKey("locationkey")) {
                    locationkey = data.get("locationkey");
                }

                if (data.containsKey("id")) {
                    id = data.get("id");
                }
                if (data.containsKey("name")) {
                    name = data.get("name");
                }
                if (data.containsKey("image")) {
                    image = data.get("image");
                }
                if (data.containsKey("badge")) {
                    badge = data.get("badge");
                }


                Log.i(getClass().getName(),"notification type : "+type);
                Log.i(getClass().getName(),"title : "+title);
                Log.i(getClass().getName(),"message : "+message);
                Log.i(getClass().getName(),"locationkey : "+locationkey);
                Log.i(getClass().getName(),"badge : "+badge);
                Log.i(getClass().getName(),"name : "+name);
                Log.i(getClass().getName(),"image : "+image);
                Log.i(getClass().getName(),"id : "+id);
			}

			bundle = new Bundle();
            bundle.putString("title", title);
			bundle.putString("message", message);
            bundle.putString("location", type);
            bundle.putString("locationkey", locationkey);
            bundle.putString("name", name);
            bundle.putString("image", image);
            bundle.putString("id", id);

            // The same values are added again under the CONST keys, so receiving screens can read
            // either name.
            bundle.putString(CONST.PN_APPOINTMENT_ID, locationkey);
            bundle.putString(CONST.PN_NOTIFICATION_TYPE, type);


			// A type that is empty or only spaces, such as "  ", stops here: no count, no badge
			// and no notification.
			if(!TextUtils.isEmpty(type) && type.trim().length()!=0){
				appSession = new AppSession(context);

				// Without a stored user, the message is dropped after the bundle has been built.
				if(appSession.getUser()!=null){
					if(!TextUtils.isEmpty(type)) {
						Log.i(getClass().getName(), "" + notificationCount);
						// Starts from the persisted count, not the static field: a stored 4
						// becomes 5, is saved, and the badge later shows 5.
						notificationCount = appSession.getNotificationCount() + 1;
						appSession.setNotificationCount(notificationCount);
						// ShortcutBadger runs through the Handler on the main thread and reads the
						// count back from AppSession when it runs.
						handler.post(new Runnable() {
							@Override
							public void run() {
								ShortcutBadger.with(getApplicationContext()).count(appSession.getNotificationCount());
							}
						});
						Log.i(getClass().getName(), "" + appSession.getNotificationCount());
					}
					// An offline chat type only starts the chat service; no notification or dialog
					// follows.
					if(type.equalsIgnoreCase(CONST.NT_OFFLINE_CHAT)){
						Utilities utilities = Utilities.getInstance(context);
						utilities.startChatService(true);
					}else if(type.equalsIgnoreCase(CONST.NT_OFFLINE_CHAT)){
						Utilities utilities = Utilities.getInstance(context);
						utilities.startChatService(true);
					}else{

						// Marks both trainer flags ON in the stored user and saves it. If
						// getResult() returns null, the exception is caught below and handling
						// ends there.
						if(type.equalsIgnoreCase(CONST.NT_UPDATE_PROFILE)){
							Log.i(getClass().getName(),"CONST.NT_UPDATE_PROFILE..............");
							UserDTO userDTO = appSession.getUser();
							userDTO.getResult().setTrainerStatus(CONST.ON);
							userDTO.getResult().setTrainerProfileStatus(CONST.ON);
							appSession.setUser(userDTO);
							Log.i(getClass().getName(),"........_UPPDATED_CONST.NT_UPDATE_PROFILE.............."+appSession.getUser().getResult().getTrainerStatus());
						}
						// Stops chat and clears the stored user, then still falls through to show
						// the notification or dialog.
						if(type.equalsIgnoreCase(CONST.NT_LOGIN_OTHER_PLACE)){
							Utilities.getInstance(context).stopChatService();
							appSession.setUser(null);
						}
						if(!isAppOpen) {
							// The target starts as MainActivity; the checks below can replace it,
							// and the last matching check wins.
							intent = new Intent(context, MainActivity.class);
							if(type.equalsIgnoreCase(CONST.NT_LOGIN_OTHER_PLACE)){
								intent = new Intent(context, SplashActivity.class);
							}

							if(type.equalsIgnoreCase(CONST.NT_MEMBER_HISTORY_DETAIL_)){
								intent = new Intent(context, NotificationDialog.class);
							}
							// NEW_TASK is needed because the start comes from a service context,
							// not an activity.
							intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.putExtras(bundle);
							sendToNotificationArea(context, intent, title, message);
						}else{
							// With the app in front, the dialog opens at once instead of adding a
							// status-bar entry.
							intent = new Intent(context, NotificationDialog.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.putExtras(bundle);
							context.startActivity(intent);

							// ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired,
							// and ON_AFTER_RELEASE keeps it on briefly after release.
							PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
							PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE,getClass().getName());
							wakeLock.acquire();
							wakeLock.release();
						}
					}
				}
			}
		} catch (Exception e) {
			 // Any exception ends handling with only a stack trace; steps already done, such as a
			 // saved count, stay in place.
			 e.printStackTrace();
		}
	}

	/**
	 * Wraps the given intent in a PendingIntent, posts a notification with the given title and
	 * text, then wakes the screen.
	 */
	void sendToNotificationArea(Context context, Intent intent, String title, String message) {
		Log.i(getClass().getName(), "Notification Bar.....................................");
		appSession = new AppSession(context);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so each new
		// notification replaces the previous extras.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);
		notificationBuilder.setAutoCancel(true).setWhen(System.currentTimeMillis()).setSmallIcon(R.mipmap.ic_launcher).setContentTitle(title)
				.setContentText(message).setContentIntent(pendingIntent);

		Notification notification = notificationBuilder.build();

		// Default lights and sound, plus a custom vibration pattern
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults |= Notification.DEFAULT_LIGHTS;

			notification.defaults |= Notification.DEFAULT_SOUND;
			// The pattern alternates off and on times in milliseconds: wait 300, vibrate 300, wait
			// 600, vibrate 800.
			notification.vibrate = new long[] { 300L, 300L, 600L, 800L };

		// The fixed id 101 makes each notification replace the last one, so at most one shows at a
		// time.
		notificationManager.notify(101, notification);

		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE,getClass().getName());
		wakeLock.acquire();
		wakeLock.release();
	}
}
