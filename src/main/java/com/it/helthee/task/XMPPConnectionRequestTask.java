/*
 * Signs the user in to the XMPP chat server and routes incoming chat messages into local storage,
 * the open chat screen and notifications. doInBackground replaces BaseActivity's shared connection
 * and logs in with the user id as both name and password, returning "1" on success and "0" on
 * failure. On success onPostExecute adds a chat-message listener, announces presence and sends
 * stored messages; on failure it starts CreateUserTask. Each incoming message goes through
 * getMessage, then checkStatus.
 */
package com.it.helthee.task;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.it.helthee.BaseActivity;
import com.it.helthee.MyChat;
import com.it.helthee.R;
import com.it.helthee.dto.ChatDTO;
import com.it.helthee.dto.UserDTO;
import com.it.helthee.util.AppSession;
import com.it.helthee.util.DBHelper;
import com.it.helthee.util.Utilities;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.SmackAndroid;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.StringUtils;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * A background task for XMPP connection. Connects to the xmpp server for chat
 * services.
 */
public class XMPPConnectionRequestTask extends AsyncTask<Void, Void, String> {

	Context context;
	AppSession appSession;
	/**
	 * Binds to the looper of the thread that builds this task, so posted UI updates run there; the
	 * task must be created on a thread with a looper.
	 */
	Handler handler = new Handler();
	Utilities utilities;
	DBHelper dbHelper;

	public XMPPConnectionRequestTask(Context context) {
		this.context = context;
		appSession = new AppSession(context);
		utilities = Utilities.getInstance(context);
		dbHelper = new DBHelper(context);
	}

	@Override
	protected void onPreExecute() {
		// Runs on the calling thread before doInBackground, so Smack is set up before any
		// connection is made.
		SmackAndroid.init(context);

	}

	@Override
	protected String doInBackground(Void... params) {
		// "0" is returned for any failure and makes onPostExecute try account creation instead.
		String result = "0";
		try {
			if (BaseActivity.xmppConnection != null) {
				BaseActivity.xmppConnection.disconnect();
				BaseActivity.xmppConnection = null;
			}
			ConnectionConfiguration conf = new ConnectionConfiguration(
					context.getResources().getString(R.string.host),
					Integer.parseInt(context.getResources().getString(
							R.string.port)), context.getResources().getString(
							R.string.service));
			conf.setDebuggerEnabled(true);
			Connection.DEBUG_ENABLED = true;
			conf.setSASLAuthenticationEnabled(true);
			// The available presence goes out in onPostExecute, once the message listener is in
			// place, so the messages kept while offline are not missed.
			conf.setSendPresence(false);
			BaseActivity.xmppConnection = new XMPPConnection(conf);
			BaseActivity.xmppConnection.connect();
			Roster.setDefaultSubscriptionMode(Roster.SubscriptionMode.manual);

			// The user id serves as both name and password, matching the arguments later passed to
			// CreateUserTask.
			BaseActivity.xmppConnection.login(appSession.getUser().getResult()
					.getId(), appSession.getUser().getResult().getId());
		} catch (XMPPException e) {
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			return result;
		}
		result = "1";
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		try {
			// Any result other than "1" leads to account creation; CreateUserTask starts this task
			// again once it reaches the server, so the two alternate until a login succeeds or the
			// server can't be reached.
			if (result != null && result.equalsIgnoreCase("1")) {
				if (BaseActivity.xmppConnection != null) {
					PacketFilter filter = new MessageTypeFilter(
							Message.Type.chat);

					// The filter passes only messages of type chat; the listener runs on Smack's
					// thread, which is why later UI changes go through the handler.
					BaseActivity.xmppConnection.addPacketListener(
							new PacketListener() {

								@SuppressLint("DefaultLocale")
								@Override
								public void processPacket(Packet packet) {
									Message message = (Message) packet;
									if (message != null) {
										getMessage(message);
										checkStatus(message);
									}
								}
							}, filter);
					Presence presence = new Presence(Presence.Type.available);
					presence.setStatus("Available");
					BaseActivity.xmppConnection.sendPacket(presence);
					utilities = Utilities.getInstance(context);
					// Stored messages are sent only after presence has gone out on the live
					// connection.
					dbHelper.sendRemainingMessage();
				}
			} else {
				new CreateUserTask(context)
						.execute(
								appSession.getUser().getResult().getId(),
								appSession.getUser().getResult().getId(),
								appSession.getUser().getResult().getFirstName()
										+ " "
										+ appSession.getUser().getResult()
												.getLastName());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		cancel(true);
	}

	/**
	 * Takes the sender's name from the bare address: from "abc@host/res" the bare form is
	 * "abc@host" and split[0] is "abc". A JSON body supplies msg, id, name and image; a plain body
	 * becomes msg, with id and name set to the sender's name.
	 */
	public void getMessage(Message message) {
		try {
			String id = "";
			String name = "";
			String image = "";
			String msg = "";
			if (message.getBody() != null) {
				utilities = Utilities.getInstance(context);
				String[] split = StringUtils.parseBareAddress(
						message.getFrom()).split("@");
				Object json = new JSONTokener(message.getBody()).nextValue();
				if (json instanceof JSONObject) {
					JSONObject result = new JSONObject(message.getBody());
					if (result.has("msg")) {
						msg = result.getString("msg");
					}
					if (result.has("id")) {
						id = result.getString("id");
					}
					if (result.has("name")) {
						name = result.getString("name");
					}
					if (result.has("image")) {
						image = result.getString("image");
					}
				} else {
					msg = message.getBody();
					id = name = split[0];
				}
				// The sixth insert value is "0" when the sender is not the open chat partner and
				// "1" when they are; only the latter is also added to the visible list.
				if (!BaseActivity.chatUserName.equalsIgnoreCase(split[0]
						.trim())) {
					dbHelper.insert(
							appSession.getUser().getResult().getId()
									.toLowerCase(), split[0].trim()
									.toLowerCase(), msg, "2",
							utilities.getCurrentDateTime(), "0", "1");
				} else {
					dbHelper.insert(
							new AppSession(context).getUser().getResult()
									.getId().toLowerCase(), split[0].trim()
									.toLowerCase(), msg, "2",
							utilities.getCurrentDateTime(), "1", "1");
					setMessageToList(new ChatDTO(msg, utilities
							.getCurrentDateTime(), "2", split[0].trim()
							.toLowerCase().toLowerCase()));
				}
				// A notification is shown when the chat screen is minimized or the message comes
				// from someone other than the open chat partner.
				if (MyChat.isMyChatMinimize
						|| !BaseActivity.chatUserName.equalsIgnoreCase(split[0]
								.trim())) {
					UserDTO.Result mResult = new UserDTO().getResult();
					mResult.setId(id);
					mResult.setFullName(name);
					mResult.setUserImage(image);
					// Replaces the id set above, so the notification always carries the sender's
					// account name.
					mResult.setId(split[0]);
					utilities.showNotification(context
							.getString(R.string.app_name), context
							.getString(R.string.you_have_a_new_message_from),
							mResult);
				}
			}
			updateCount();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts the update through the handler because this is called from the packet listener thread;
	 * each MyChat static is null-checked, since the chat screen may not exist.
	 */
	public void setMessageToList(final ChatDTO dto) {
		try {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (MyChat.list != null) {
						checkTimeLog(dto);
						MyChat.list.add(dto);
					}
					if (MyChat.adapter != null) {
						MyChat.adapter.notifyDataSetChanged();
					}
					if (MyChat.listView != null && MyChat.list != null) {
						// Scrolls to the newest row, which is the message just added.
						MyChat.listView.setSelection(MyChat.list.size() - 1);
					}
					if (MyChat.tvStatus != null) {
						MyChat.tvStatus.setText(context.getResources()
								.getString(R.string.online));
					}

				}
			});
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds a date separator before the message when the list is empty or the last entry's time-log
	 * label differs from the new one; two messages with the same label get no separator between
	 * them.
	 */
	public void checkTimeLog(ChatDTO chat) {
		if (MyChat.list.size() == 0) {
			addTimeLog(utilities.getTimeLog(chat.getDate()));
		} else if (MyChat.list.size() > 0
				&& !utilities.getTimeLog(
						MyChat.list.get(MyChat.list.size() - 1).getDate())
						.equals(utilities.getTimeLog(chat.getDate()))) {
			addTimeLog(utilities.getTimeLog(chat.getDate()));
		}
	}

	public void addTimeLog(String message) {
		ChatDTO dateSeparator = new ChatDTO();
		dateSeparator.setMessage(message);
		// User type "3" marks the row as a separator rather than a chat message.
		dateSeparator.setUserType("3");
		MyChat.list.add(dateSeparator);
	}

	public void updateCount() {
		handler.post(new Runnable() {
			@Override
			public void run() {
			}
		});
	}

	/**
	 * Reads the "composing" value from a "jabber:state:event" extension and only logs it; nothing
	 * else reacts to it.
	 */
	public void checkStatus(Message message) {
		try {
			String from = message.getFrom();
			String[] split = StringUtils.parseBareAddress(from).split("@");
			Log.i(getClass().getName(), "name : " + split[0]);
			PacketExtension ext = message.getExtension("state",
					"jabber:state:event");
			if (ext != null) {
				String value = ((DefaultPacketExtension) ext)
						.getValue("composing");
				if (value != null) {
					Log.i(getClass().getName(), "value : " + value);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
