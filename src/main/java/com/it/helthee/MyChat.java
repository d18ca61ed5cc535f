/*
 * Shows a one-to-one chat screen with the partner named by the launching intent's "to" extra.
 * onCreate and onNewIntent run the same setup: read the partner from the extras, pass both ids to
 * dbHelper.update, load stored rows into list with date separator entries, bind them to a
 * ChatAdapter, and, when xmppConnection is authenticated, start a TaskForPresence that fetches the
 * partner's presence XML and sets tvStatus. onClick sends typed text as a JSON body over XMPP, or
 * only stores it locally when not authenticated. The first send and every fourth send after it
 * repeat the presence check with the message attached, so that TaskForPresence can start
 * TaskForSendNotification when the partner shows as unavailable. Lifecycle callbacks keep the
 * static isMyChatMinimize flag false only while the screen is resumed.
 */
package com.it.helthee;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.it.helthee.adapter.ChatAdapter;
import com.it.helthee.dao.UserDAO;
import com.it.helthee.dto.ChatDTO;
import com.it.helthee.task.XMPPConnectionRequestTask;
import com.it.helthee.util.AppSession;
import com.it.helthee.util.CONST;
import com.it.helthee.util.DBHelper;
import com.it.helthee.util.Utilities;
import com.it.helthee.view.ImageViewCircular;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.json.JSONObject;

@SuppressLint("DefaultLocale")
public class MyChat extends BaseActivity implements OnClickListener{

	Context context=this;
	/**
	 * listView, adapter, list and tvStatus are static, so they refer to whichever instance most
	 * recently ran its setup or initLayout; setMessageToList, checkTimeLog and the tasks reach the
	 * views and entries through these fields.
	 */
	public static ListView listView;
	private EditText etMessage;
	private ImageView ivBack,ivSend;
	/**
	 * Filled from the intent extras: to is the partner id used in the JID and as a database key,
	 * id is the value sent with the offline push request, and image is appended to the session's
	 * user image base URL.
	 */
	String to="",id="",className="",message="",image="",name="";
	public static ChatAdapter adapter;
	public static ArrayList<ChatDTO>list;
	TextView tvChatUsername;
	ImageViewCircular ivChatUserImage;
	public static TextView tvStatus;
	Utilities utilities;
	DBHelper dbHelper;
	AppSession appSession = null;
	int u=0;
	/**
	 * Stays true except while the screen is resumed: onResume clears it, and onPause,
	 * onUserLeaveHint and onDestroy set it again.
	 */
	public static boolean isMyChatMinimize = true;
	InputMethodManager mgr;
	/**
	 * statusUrl is rebuilt before each presence check, and taskForPresence keeps the latest check
	 * so that a new one can cancel it first.
	 */
	String statusUrl = "";
	TaskForPresence taskForPresence = null;
	
	@Override
	protected void onUserLeaveHint() {
		 super.onUserLeaveHint();
		 isMyChatMinimize =  true;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		isMyChatMinimize = false;
		// With no logged-in user in the session, the screen closes instead of showing a chat.
		if(appSession.getUser()==null)
			finish();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Kept as the activity's intent, so onCreate rebuilds this partner's chat when the screen is
		// recreated.
		setIntent(intent);
		Log.i(getClass().getName(),"onNewIntent.............................................");
		try
		{
			// A running instance receives the new intent here instead of in onCreate, so the whole
			// setup repeats for the new partner, looking the views up again in the current content
			// view.
			initLayout();
			utilities=Utilities.getInstance(context); 
			dbHelper=new DBHelper(context);
			appSession=new AppSession(context);
			if(appSession.getUser()==null)
				finish();
			else
			{
				mgr = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
/*
				 * @param	1.to							: Chat Partner Id
				 * @param	2.className						: CLass name from where UserChat calling.
*/
				to = "";
				if(intent != null)
				{
					to=intent.getExtras().getString("to");
					id=intent.getExtras().getString("id");
					image=intent.getExtras().getString("image");
					name=intent.getExtras().getString("name");
					// The name is rendered as HTML, so entities in it display as characters.
					tvChatUsername.setText((Html.fromHtml(name)));
					// The partner's picture URL is the session's user image base URL followed by
					// the image extra, scaled to 60 by 60, with the default user icon shown while
					// loading and on error.
					Picasso.with(this).load(appSession.getUrls().getResult().getUserImage() + image).error(R.drawable.icon_user).placeholder(R.drawable.icon_user).resize(60, 60).into(ivChatUserImage);
					className = intent.getExtras().getString("className");
			    }
				// chatUserName holds the current partner id, and onDestroy resets it to empty.
				if(to != null)
					chatUserName = to.trim();
				
				// A fresh list replaces the previous conversation's entries before any rows are
				// read.
				list = new ArrayList<>();
				// Both ids are lowercased for update and getUserChat, which matches the lowercased
				// ids that onClick passes when it inserts rows.
				if(appSession!=null && appSession.getUser() !=null  && appSession.getUser().getResult()!=null && appSession.getUser().getResult().getId()!=null && !appSession.getUser().getResult().getId().equals("")) 
				{ 
					/*
					 * @param	1.appSession.getUser().getResult().getId()		: Logged In UserId
					 * @param	2.to											: Chat Partner UserId
					*/
					u=dbHelper.update(appSession.getUser().getResult().getId().toLowerCase(),to.toLowerCase());
					/*
					* @param	1.appSession.getUser().getResult().getId()		: Logged In UserId
					* @param	2.to											: Chat Partner UserId
					*/      
					Cursor c=dbHelper.getUserChat(appSession.getUser().getResult().getId().toLowerCase(),to.toLowerCase()); 
					// Each row fills the same ChatDTO slots a sent message uses, taken from
					// columns 3, 5, 4 and 2 in that order: message, date, user type, and a fourth
					// slot that sent messages fill with "Me". checkTimeLog runs before each add so
					// that a separator precedes the first message under each new time-log label.
					if(c.getCount()>0)
					{
						for(c.moveToFirst();!c.isAfterLast();c.moveToNext())
						{
							checkTimeLog(new ChatDTO(c.getString(3), c.getString(5), c.getString(4), c.getString(2)));
							list.add(new ChatDTO(c.getString(3), c.getString(5), c.getString(4), c.getString(2)));
						}
					}
					adapter = new ChatAdapter(this,list);
					listView.setAdapter(adapter);
					// The scroll to the last entry runs only when there are at least two entries.
					if(list.size()>1)
						listView.smoothScrollToPosition(list.size()-1);
				}
				else
					Toast.makeText(context, getString(R.string.user_info_missing), Toast.LENGTH_LONG).show();
				
				 //Verification for Account.
		        if(xmppConnection!=null && xmppConnection.isAuthenticated())
		        {
		        	//This is For Check User Presence. On/Off.
			        Log.i(getClass().getName(), "Connected..................");
			        // The presence URL names the partner as to@service and requests XML from the
			        // /plugins/presence/status path on the host at port 9090. The empty second
			        // argument means the result only updates tvStatus and never triggers a
			        // notification.
			        String toName = to + "@" + getResources().getString(R.string.service);
					statusUrl = "http://" + getString(R.string.host) + ":9090/plugins/presence/status?jid=" + toName + "&type=xml";
					
					// A check that is not marked cancelled is cancelled before the new one
					// replaces it; finished checks cancel themselves in onPostExecute, so they are
					// simply replaced.
					if(taskForPresence != null && !taskForPresence.isCancelled())
						taskForPresence.cancel(true);
					taskForPresence = new TaskForPresence();
					taskForPresence.execute(statusUrl,"");
					
					
						
					 // This reads the logged-in user's own presence from the roster for logging
					 // only; the partner's status shown on screen comes from TaskForPresence.
					 Presence presence = xmppConnection.getRoster().getPresence(xmppConnection.getUser());
					Log.i(getClass().getName(), "isAvailable : " + presence.isAvailable());
					Log.i(getClass().getName(), "getStatus : " + presence.getStatus());
					Log.i(getClass().getName(), "getMode : " + presence.getMode());
					Log.i(getClass().getName(), "getType : " + presence.getType());
					Log.i(getClass().getName(), "available : " + Presence.Type.available);
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	
	}
	 
	@SuppressLint("DefaultLocale")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Log.i(getClass().getName(),"onCreate.............................................");
		try
		{
			// Unlike onNewIntent, onCreate inflates the layout before initLayout looks up the
			// views; the rest of the setup matches onNewIntent step for step.
			setContentView(R.layout.my_chat);
			initLayout();
			utilities=Utilities.getInstance(context); 
			dbHelper=new DBHelper(context);
			appSession=new AppSession(context);
			 
			if(appSession.getUser()==null)
				finish();
			else
			{
				mgr = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
/*
				 * @param	1.to							: Chat Partner Id
				 * @param	2.className						: CLass name from where UserChat calling.
*/
				to = "";
				if(getIntent() != null)
				{
					to=getIntent().getExtras().getString("to");
					id=getIntent().getExtras().getString("id");
					image=getIntent().getExtras().getString("image");
					name=getIntent().getExtras().getString("name");
					tvChatUsername.setText((Html.fromHtml(name)));
					Picasso.with(this).load(appSession.getUrls().getResult().getUserImage() + image).error(R.drawable.icon_user).placeholder(R.drawable.icon_user).resize(60, 60).into(ivChatUserImage);
					className = getIntent().getExtras().getString("className");
			    }
				if(to != null)
					chatUserName = to.trim();
				
				list = new ArrayList<>();
				if(appSession!=null && appSession.getUser() !=null  && appSession.getUser().getResult()!=null && appSession.getUser().getResult().getId()!=null && !appSession.getUser().getResult().getId().equals("")) 
				{ 
					/*
					 * @param	1.appSession.getUser().getResult().getId()		: Logged In UserId
					 * @param	2.to											: Chat Partner UserId
					*/
					u=dbHelper.update(appSession.getUser().getResult().getId().toLowerCase(),to.toLowerCase());
					/*
					* @param	1.appSession.getUser().getResult().getId()		: Logged In UserId
					* @param	2.to											: Chat Partner UserId
					*/      
					Cursor c=dbHelper.getUserChat(appSession.getUser().getResult().getId().toLowerCase(),to.toLowerCase()); 
					if(c.getCount()>0)
					{
						for(c.moveToFirst();!c.isAfterLast();c.moveToNext())
						{
							checkTimeLog(new ChatDTO(c.getString(3), c.getString(5), c.getString(4), c.getString(2)));
							list.add(new ChatDTO(c.getString(3), c.getString(5), c.getString(4), c.getString(2)));
						}
					}
					adapter = new ChatAdapter(this,list);
					listView.setAdapter(adapter);
					if(list.size()>1)
						listView.smoothScrollToPosition(list.size()-1);
				}
				else
					Toast.makeText(context, getString(R.string.user_info_missing), Toast.LENGTH_LONG).show();
				
				 //Verification for Account.
		        if(xmppConnection!=null && xmppConnection.isAuthenticated())
		        {
		        	//This is For Check User Presence. On/Off.
			        Log.i(getClass().getName(), "Connected..................");
			        String toName = to + "@" + getResources().getString(R.string.service);
					statusUrl = "http://" + getString(R.string.host) + ":9090/plugins/presence/status?jid=" + toName + "&type=xml";
					
					if(taskForPresence != null && !taskForPresence.isCancelled())
						taskForPresence.cancel(true);
					taskForPresence = new TaskForPresence();
					taskForPresence.execute(statusUrl,"");
					
					
						
					 Presence presence = xmppConnection.getRoster().getPresence(xmppConnection.getUser());
					Log.i(getClass().getName(), "isAvailable : " + presence.isAvailable());
					Log.i(getClass().getName(), "getStatus : " + presence.getStatus());
					Log.i(getClass().getName(), "getMode : " + presence.getMode());
					Log.i(getClass().getName(), "getType : " + presence.getType());
					Log.i(getClass().getName(), "available : " + Presence.Type.available);
				}
				
				
				//This is for clearing NoificationManagerLayout when user click on the
				// notification from NotificationManagerLayout but MyChat Activity not opened.
				NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
				// This runs only in onCreate and only when a user is logged in; an exception
				// earlier in the block skips it.
				notificationManager.cancel(101);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/*****Find View Layout*****/
	private void initLayout()
	{
		listView=(ListView)findViewById(R.id.my_list_view);
		etMessage=(EditText)findViewById(R.id.et_message);
		ivBack = (ImageView) findViewById(R.id.iv_back);
		ivBack.setOnClickListener(this);
		
		ivSend = (ImageView) findViewById(R.id.iv_send);
		ivSend.setOnClickListener(this);
		// The send button starts hidden, and afterTextChanged shows it once the field holds at
		// least one character, including spaces, which onClick trims away before sending.
		ivSend.setVisibility(View.INVISIBLE);
		
		tvChatUsername = (TextView) findViewById(R.id.tv_chat_user_name);
		tvChatUsername.setOnClickListener(this);
		ivChatUserImage = (ImageViewCircular) findViewById(R.id.iv_profile);
		ivChatUserImage.setOnClickListener(this);
		tvStatus = (TextView)findViewById(R.id.tv_status);
		etMessage.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				try {

					// Each text change sends a chat-type packet to the partner with a "state"
					// extension in the jabber:state:event namespace. Its composing value is true
					// while the field is non-empty and false once it is cleared. Nothing is sent
					// unless xmppConnection exists and is connected.
					DefaultPacketExtension stateExtension = new DefaultPacketExtension("state", "jabber:state:event");
			        
					if(s.length() > 0)
			        stateExtension.setValue("composing", "true");
					else
						stateExtension.setValue("composing", "false");
					
					String toName = to + "@" + getResources().getString(R.string.service);
					Message typingMessage = new Message(toName, Message.Type.chat); 
					typingMessage.addExtension(stateExtension);
					
					if(xmppConnection!=null && xmppConnection.isConnected())
						xmppConnection.sendPacket(typingMessage);
		        }
		        catch (NullPointerException e) {
		        	e.printStackTrace();
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if(s.length()>=1)
					ivSend.setVisibility(View.VISIBLE);
				else
					ivSend.setVisibility(View.INVISIBLE);
			}
		});
	}
	
	/* This method containing all onclik listener implementation.*/
	@SuppressLint("DefaultLocale")
	@Override
	public void onClick(View v)
	{
		Message msg;
		String text;
		switch (v.getId())
		{
		case R.id.iv_back:

				// MainActivity is started first only when MainActivity.mainActivity is null; then
				// the keyboard is hidden and this screen finishes.
				if(MainActivity.mainActivity == null)
					startActivity(new Intent(context , MainActivity.class));
				
				mgr.hideSoftInputFromWindow(etMessage.getWindowToken(), 0);
				finish();
		       
			break;

		case R.id.iv_profile:
			Log.i(getClass().getName(), "MainActivity.mainActivity : " + MainActivity.mainActivity); 
		    // The enlarged image uses the same base URL plus image as the header thumbnail, and
		    // isFinish is false so the dialog stays cancellable with Back.
		    dialogImage(context, appSession.getUrls().getResult().getUserImage() + image, false);
		    mgr.hideSoftInputFromWindow(etMessage.getWindowToken(), 0);		     
			break;
			
		case R.id.iv_send:
			if(xmppConnection!=null)
			{
				if(xmppConnection.isAuthenticated()) //Verification for Account.
				{
					text = etMessage.getText().toString().trim();
					// The field is cleared before the trimmed text is checked, so whitespace-only
					// input is dropped and leaves an empty field.
					etMessage.setText("");
					if(text!=null && text.length()>=1)
					{
						try
						{
						    String toName = to + "@" + getResources().getString(R.string.service);
							msg = new Message(toName, Message.Type.chat); //Chat Partner User Id.
							
							// The body is a JSON object holding msg and, when a user is logged in,
							// the sender's id, image and first and last name joined by a space.
							JSONObject jobj = new JSONObject();
							jobj.put("msg", text);
							
							if(appSession.getUser() != null)
							{
								jobj.put("id", appSession.getUser().getResult().getId()); //My Id.
								jobj.put("image", appSession.getUser().getResult().getUserImage()); //My Profile Image.
								jobj.put("name", appSession.getUser().getResult().getFirstName() + " " + appSession.getUser().getResult().getLastName());
							}
							
							msg.setBody(jobj.toString()); //Chat Message.
							xmppConnection.sendPacket(msg); //Sending Chat Message.
							
							/**Saving Record in the Database.*/
							/*
							 * @param	1.appSession.getUser().getResult().getId()		: Logged In UserId
							 * @param	2.to											: Chat Partner UserId
							 * @param	3.text.trim()									: Message
							 * @param	4.1												: Status 	 
							 * @param	5.utilities.getCurrentDateTime()				: Date 
							 * @param	6.1 											: User Type.
							*/
							dbHelper.insert(appSession.getUser().getResult().getId().toLowerCase(), to.toLowerCase(), text.trim(),"1", ""+utilities.getCurrentDateTime(),"1","1");
							// The row inserted above takes a seventh argument of "1" because the
							// packet was passed to sendPacket, while both offline branches store
							// "0" for the same kind of message. The entry is then shown with the
							// current time and user type "1".
							setMessageToList(new ChatDTO(text,utilities.getCurrentDateTime(),"1","Me"));
							
							//Push Notification
							if(checkStatusCount % 4 == 0)
							{
							    String toNames = to + "@" + getResources().getString(R.string.service);
								statusUrl = "http://" + getString(R.string.host) + ":9090/plugins/presence/status?jid=" + toNames + "&type=xml";
								
								if(taskForPresence != null && !taskForPresence.isCancelled())
									taskForPresence.cancel(true);
								taskForPresence = new TaskForPresence();
								// Passing the JSON body as the second argument lets
								// TaskForPresence request a push notification if the partner
								// reports Unavailable.
								taskForPresence.execute(statusUrl,jobj.toString());
							}
							// checkStatusCount starts at 0 and rises once per sent message, so the
							// check with the message attached runs on sends 1, 5, 9 and so on
							// (counts 0, 4, 8); any send that throws before this line leaves the
							// count unchanged.
							checkStatusCount++;
						 	
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}	
				}
				else
				{
					try 
					{
	    				// Only a connection object that is no longer connected is torn down and
	    				// requested again; one that is connected but not authenticated is left
	    				// alone, and the message is just stored.
	    				if(xmppConnection!=null && !xmppConnection.isConnected())//Account login status.
	    				{
	    					xmppConnection.disconnect();
	    					xmppConnection=null;
	    					new XMPPConnectionRequestTask(context).execute();//Connect Account for Chat Messaging.
	    				}
					} 
					catch (Exception e) 
					{
						e.printStackTrace();
					}
					text=etMessage.getText().toString().trim();
					etMessage.setText("");
					if(text!=null && text.length()>=1)
					{
						// Text composed without authentication is stored with "0" as the last
						// insert argument, where a sent message gets "1", and is still added to
						// the list.
						dbHelper.insert(appSession.getUser().getResult().getId().toLowerCase(), to.toLowerCase(), text.trim(),"1", ""+utilities.getCurrentDateTime(),"1","0");
						setMessageToList(new ChatDTO(text,utilities.getCurrentDateTime(),"1","Me"));
					}
				}
			}
			else
			{
				try
				{
					/**
					 * This method is call to connect chat xmp connection from service
					 * if, chat xmpp connection is not connected.
					*/
					new XMPPConnectionRequestTask(context).execute();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				// With no connection object, a connection request is started and the text is
				// stored and shown the same way as in the unauthenticated branch.
				text=etMessage.getText().toString().trim();
				etMessage.setText("");
				if(text!=null && text.length()>=1)
				{
					dbHelper.insert(appSession.getUser().getResult().getId().toLowerCase(), to.toLowerCase(), text.trim(),"1", ""+utilities.getCurrentDateTime(),"1","0");
					setMessageToList(new ChatDTO(text,utilities.getCurrentDateTime(),"1","Me"));
				}
			}
			break;

		default:
			break;
		}
	}

	/*
	 * This Method is Used for Showing Image in Dialog.
	 * @param 1.context 							: Current Calling Activity 
	 * @param 2.imagePath 							: ImagePath Which You want to show 
	 * @param 3.isFinish 							: If You Want To Disable Dialog Cancel Button. 
	 */
	public void dialogImage(Context context, String imagePath, boolean isFinish)
	{
		// Builds a full-screen, untitled dialog with a transparent background. Touching outside
		// never closes it, and with isFinish true Back does not close it either, leaving the cross
		// icon as the only way out.
		final Dialog dialog = new Dialog(context);
		Window window = dialog.getWindow();
		if (isFinish) {
			dialog.setCancelable(false);
		}
		dialog.setCanceledOnTouchOutside(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_box_image);
		window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT);
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		ImageView ivCross = (ImageView) window.findViewById(R.id.iv_cross);
		ImageView ivUserImage = (ImageView) window.findViewById(R.id.iv_image);

		try {
			// A NullPointerException or OutOfMemoryError raised while starting the load is logged,
			// and the dialog is still shown.
			Picasso.with(this).load(imagePath)
					.placeholder(R.drawable.icon_user).into(ivUserImage);
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		ivCross.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	private void setMessageToList(ChatDTO chatDto)
	{
		try
		{
			// The separator check must run before the add because it compares the new message's
			// date with the current last entry of list. A NullPointerException, for example when
			// adapter was never set because the user id was missing, is logged and the entry is
			// not displayed even though it was already stored.
			checkTimeLog(chatDto);
			adapter.add(chatDto);
			adapter.notifyDataSetChanged();
			listView.setSelection(list.size()-1);
		}
		catch (NullPointerException e)
		{
			e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
    }
	boolean isKeyboardOpen = false;
	TaskForSendNotification taskForSendNotification;
	int checkStatusCount = 0;
	/***
	 * Checking TimeLog
	 * @param chatData
	 */
	public void checkTimeLog(ChatDTO chatData)
	{
		// A separator is appended before chatData when list is empty, or when the time-log label
		// of the last entry's date differs from the label of chatData's date. For example, labels
		// X then X add nothing, while X then Y add a separator holding Y.
		if(list.size()==0)
		{
			addTimeLog(utilities.getTimeLog(chatData.getDate()));
		}
		else if(list.size()>0)
		{
			if(!utilities.getTimeLog(list.get(list.size()-1).getDate()).equals(utilities.getTimeLog(chatData.getDate())))
			{
				addTimeLog(utilities.getTimeLog(chatData.getDate()));
			}
		}
	}
	
	/***
	 * addTimeLog
	 * @param message
	 */
	public void addTimeLog(String message)
	{
		// Separator entries carry only the label text and user type "3", with no date, which sets
		// them apart from messages shown with user type "1".
		ChatDTO chat=new ChatDTO();
		chat.setMessage(message);
		chat.setUserType("3");
		list.add(chat);
	}

	@Override
	protected void onPause() {
		super.onPause();
		isMyChatMinimize = true;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		chatUserName = "";
		isMyChatMinimize = true;
	}
	
	@Override
	public void onBackPressed() {
		Log.i(getClass().getName(), "onBackPressed MainActivity.mainActivity : " + MainActivity.mainActivity); 
		super.onBackPressed();
	}

	public class TaskForPresence extends AsyncTask<String, Void, String>{

		/**
		 * Empty unless execute gets a non-empty second argument; only then does an Unavailable
		 * result start a push notification.
		 */
		String chatData = "";
		
		@Override
		protected String doInBackground(String... params) {
			// Second parameter carries the chat message to notify about if the partner is offline.
			if(params.length > 1)
				chatData = params[1];
			// getXmlFromUrl runs off the main thread, and its result, which may be null, reaches
			// onPostExecute on the main thread.
			return new UserDAO().getXmlFromUrl(params[0]);
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Log.i(getClass().getName(), "result : " + result);
			String str = "<status>Unavailable</status>";
			
			if(result != null)
			{
				// A tag matches only in its given case or fully lowercased. For example,
				// "<status>unavailable</status>" matches, while "<status>UNAVAILABLE</status>"
				// matches neither test and leaves tvStatus unchanged.
				if(result.contains(str) || result.contains(str.toLowerCase()))
				{
					if(chatData != null && !chatData.equals(""))
					{
						if(taskForSendNotification != null && !taskForSendNotification.isCancelled())
							taskForSendNotification.cancel(true);
						taskForSendNotification = new TaskForSendNotification();
						taskForSendNotification.execute(chatData);
					}
					// tvStatus shows offline for an Unavailable result whether or not a
					// notification was requested; a null result, or one matching neither tag,
					// leaves the label as it was.
					tvStatus.setText(getResources().getString(R.string.offline));
				}
				else if(result.contains("<status>Available</status>") || result.contains("<status>Available</status>".toLowerCase()))
				{
					tvStatus.setText(getResources().getString(R.string.online));
				}
			}
			// Marking the finished task cancelled makes the isCancelled test before the next check
			// false, so the next check simply replaces this task.
			cancel(true);
		}

	}
	/*
	 * This is Async Task for Send Push Notification When User Is Offline
	 */
	public class TaskForSendNotification extends AsyncTask<String, Void, Void>
	{
		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);	
		}
		
		@Override
		protected Void doInBackground(String... params)
		{
			try {
				// Only id is sent to the endpoint at the base URL plus
				// CONST.METHOD_CHAT_NOTIFICATION; the message passed to execute is not read, and
				// any exception is logged.
				new UserDAO().sendChatNotificationIphone(appSession.getUrls().getResult().getBaseurl()+CONST.METHOD_CHAT_NOTIFICATION, id);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}
	
}
