/*
 * Lets the user build a list of friend email rows for an appointment, keeping the list in
 * AppSession between visits. The list object is shared by reference with the RecyclerView adapter,
 * so every edit is followed by notifyDataSetChanged. The header add button appends blank rows up
 * to a pair or group limit read from the session's URL result. A row's email button loads device
 * contacts on a background task and opens a picker that writes the chosen email into that row.
 * Save validates every email, sends them as a JSON array through AddFriendTask, and on success
 * stores the list in the session and goes back.
 */
package com.it.helthee;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.it.helthee.adapter.AddFriendAdapter;
import com.it.helthee.adapter.ContactsListAdapter;
import com.it.helthee.dao.UserDAO;
import com.it.helthee.dto.AddFriendDTO;
import com.it.helthee.dto.AppointmentDTO;
import com.it.helthee.dto.CardDTO;
import com.it.helthee.dto.SelectContact;
import com.it.helthee.residemenu.ResideMenu;
import com.it.helthee.util.AppSession;
import com.it.helthee.util.CONST;
import com.it.helthee.util.OnItemClickListener;
import com.it.helthee.util.Utilities;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Uses this fragment as the click listener for both the header add button and the save button;
 * onClick tells them apart by view id.
 */
public class AddFriend extends BaseFragment implements View.OnClickListener {
	// **********************************************
	// Class Variables
	private Context context;
	private View view;
	private AppSession appSession;

	private ImageView ivOptionHeader;
	private TextView tvTitleHeader,tvOptionHeader;
	private ResideMenu resideMenu;

	private LinearLayout llMainActivity;

	// **********************************************
	// Widgets

	private AddFriendAdapter adapter;
	private RecyclerView rvList;
	private LinearLayoutManager mLinearLayoutManager;
	private TextView tvSave,tvNoFriend;
	private Utilities utilities;
    /**
     * Replaced in initView by the list held in AppSession, and that same object is handed to the
     * adapter, so edits here are what the rows show.
     */
    private ArrayList<AddFriendDTO> friendList = new ArrayList<AddFriendDTO>();
    String email = "";
    /**
     * Both stay 0 until initView reads them, and with 0 the add button shows the limit message
     * even for an empty list, because 0 >= 0.
     */
    int pairlimit    = 0 , grouplimit = 0;
    /**
     * Row delete callback: removes the row at position, refreshes the adapter, writes the
     * shortened list back to the session and updates the empty-list label. The size check ignores
     * stale positions, e.g. position 2 on a 2-row list.
     */
    private OnItemClickListener.OnItemClickCallback onItemClickCallback = new OnItemClickListener.OnItemClickCallback() {
		@Override
		public void onItemClicked(View view, int position) {
			if(friendList != null && friendList.size() > position){
				friendList.remove(position);
				adapter.notifyDataSetChanged();
				AddFriendDTO addFriendDTO = appSession.getAddFriend();
				if(addFriendDTO == null){
					addFriendDTO = new AddFriendDTO();
				}
				addFriendDTO.setFriendList(friendList);
				appSession.setAddFriend(addFriendDTO);
				setView();
				Log.i(getClass().getName(), "getFriendList   "+appSession.getAddFriend().getFriendList().size());
			}

		}
	};
    /**
     * Row email callback: starts the contact lookup only for a position still in the list and only
     * when utilities.checkCameraPermissions() returns true. The row index travels with the
     * LoadContact task so the picked email lands in that row.
     */
    private OnItemClickListener.OnItemClickCallback onEmailClickCallback = new OnItemClickListener.OnItemClickCallback() {
        @Override
        public void onItemClicked(View view, int position) {
            if(friendList != null && friendList.size() > position){
                if(utilities.checkCameraPermissions()) {
                    LoadContact loadContact = new LoadContact(position);
                    loadContact.execute();
                }
            }

        }
    };

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.add_friend, container, false);
        return view;
		 
	}

	/**
	 * Context, AppSession and Utilities must be set before initHeader and initView, which both use
	 * them. A missing appointment is replaced by an empty AppointmentDTO.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		context =  getActivity();
		appSession = new AppSession(context);
		utilities = Utilities.getInstance(context);
		appointment = appSession.getAppointmentDTO();
		if(appointment == null){
			appointment = new AppointmentDTO();
		}
        mgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		initHeader();
		initView();
        intent = new Intent();
		if(friendList == null) {
			friendList = new ArrayList<>();
		}
	}

	/**
	 * Reconfigures the header views owned by MainActivity: a back icon, the appointment title and
	 * an add icon with no text. It skips all of this when the fragment has no activity. The add
	 * icon's clicks reach this fragment's onClick under tv_option_header.
	 */
	private void initHeader(){
		MainActivity parentActivity = (MainActivity) getActivity();
		if (parentActivity != null) {
			resideMenu = parentActivity.getResideMenu();
			// Clears the ignored-view list before adding the main layout, so the menu's list holds
			// only that layout rather than views left by earlier screens.
			resideMenu.clearIgnoredViewList();
			llMainActivity = (LinearLayout) parentActivity
					.findViewById(R.id.ll_main_activity);
			resideMenu.addIgnoredView(llMainActivity);
			ivOptionHeader = (ImageView) parentActivity.findViewById(R.id.iv_option_header);
			tvTitleHeader = (TextView) parentActivity.findViewById(R.id.tv_title_header);
			tvOptionHeader = (TextView) parentActivity.findViewById(R.id.tv_option_header);
			ivOptionHeader.setImageResource(R.drawable.ic_action_back);
			ivOptionHeader.setTag(R.drawable.ic_action_back);
			tvTitleHeader.setText(getResources().getString(R.string.book_an_appointment));
			tvOptionHeader.setText("");
			tvOptionHeader.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_add,0,0,0);
			tvOptionHeader.setVisibility(View.VISIBLE);
			tvOptionHeader.setOnClickListener(this);


		}

	}

	/**
	 * Loads the saved friend list before the adapter is built, because the adapter keeps the list
	 * object it is given.
	 */
	void initView() {
        AddFriendDTO addFriendDTO = appSession.getAddFriend();
        if(addFriendDTO == null){
            addFriendDTO = new AddFriendDTO();
        }
        friendList = addFriendDTO.getFriendList();
		rvList = (RecyclerView) view.findViewById(R.id.rv_list);
		mLinearLayoutManager = new LinearLayoutManager(getActivity());
		rvList.setLayoutManager(mLinearLayoutManager);
		adapter = new AddFriendAdapter(getActivity(),friendList,onItemClickCallback,onEmailClickCallback);
		rvList.setAdapter(adapter);

        tvSave      = (TextView) view.findViewById(R.id.tv_save);
		tvSave.setOnClickListener(this);
		tvNoFriend = (TextView) view.findViewById(R.id.tv_no_friend);

		setView();

        // The limits come as strings and are parsed only when both are present. If either is
        // missing, both fall back to 0, which blocks adding rows.
        if(appSession.getUrls().getResult().getGroupLimit() != null && appSession.getUrls().getResult().getPairLimit() != null) {
            grouplimit = Integer.parseInt(appSession.getUrls().getResult().getGroupLimit());
            pairlimit = Integer.parseInt(appSession.getUrls().getResult().getPairLimit());
        }else {
            grouplimit = 0;
            pairlimit = 0;
        }




	}

	/**
	 * Shows the no-friend label only when the list is empty; it must be called after any change to
	 * the list size.
	 */
	public void setView(){
		if(friendList.size() == 0){
			tvNoFriend.setVisibility(View.VISIBLE);
		}else{
			tvNoFriend.setVisibility(View.GONE);
		}
	}
	/**
	 * Yes/no dialog whose Yes removes the row at position with the same steps as the row delete
	 * callback. The message is rendered as HTML and scrolls if long.
	 */
	public  void dialogDeleteFriendConfirm(final Context context, String message, final int position, String id ){


		final Dialog dialog = new Dialog(context);
		Window window = dialog.getWindow();
		dialog.setCanceledOnTouchOutside(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_box_yes_no);
		window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
		window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

		TextView tvMessage = (TextView)window.findViewById(R.id.tv_message);

		tvMessage.setText(Html.fromHtml(""+message));
		tvMessage.setMovementMethod(new ScrollingMovementMethod());

		TextView tvYes 		= (TextView)window.findViewById(R.id.tv_yes);
		TextView tvNo 		= (TextView)window.findViewById(R.id.tv_no);





		tvYes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

				if(friendList != null && friendList.size() > position){
					friendList.remove(position);
					adapter.notifyDataSetChanged();
					AddFriendDTO addFriendDTO = appSession.getAddFriend();
					if(addFriendDTO == null){
						addFriendDTO = new AddFriendDTO();
					}
					addFriendDTO.setFriendList(friendList);
					appSession.setAddFriend(addFriendDTO);
					setView();
					Log.i(getClass().getName(), "getFriendList   "+appSession.getAddFriend().getFriendList().size());
				}
			}
		});


		tvNo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}
    /**
     * Runs on LoadContact's background thread. It queries every contact, then runs one email query
     * per contact id, and adds one SelectContact per email row whose address is non-null. A
     * contact with two addresses therefore gives two entries, and contacts without email give
     * none. The result is also kept in selectUsers.
     */
    public ArrayList<SelectContact> getNameEmailDetails() {
        selectUsers = new ArrayList<>();
        Cursor emailCur;
        ContentResolver cr =context.getContentResolver();
        final Cursor c = cr.query(ContactsContract.Contacts.CONTENT_URI, null,
                null, null, null);
        // With no contacts the loop is skipped and the cursor is still closed below, so an empty
        // list is returned.
        if (c.getCount() > 0) {
            while (c.moveToNext()) {
                String id = c.getString(c.getColumnIndex(ContactsContract.Contacts._ID));
                emailCur = cr.query(
                        ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                        null,
                        ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
                        new String[]{id}, null);
                while (emailCur.moveToNext()) {
                    String name = emailCur
                            .getString(emailCur
                                    .getColumnIndex(ContactsContract.CommonDataKinds.Email.DISPLAY_NAME));

                    Log.e("Name :", "" + name);
                    String email = emailCur.getString(emailCur
                            .getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                    Log.e("Email", "" + email);
                    if (email != null) {
                        SelectContact user = new SelectContact();
                        user.setName(name);
                        user.setEmail(email);
                        selectUsers.add(user);
                    }
                }

                // Closed inside the outer loop because a new email cursor is opened for each
                // contact.
                emailCur.close();
            }
        }
        c.close();

        return selectUsers;
    }


    @Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.tv_option_header:
			hideKeyboard();
            AddFriendDTO addFriendDTO = appSession.getAddFriend();
            if(addFriendDTO == null){
                addFriendDTO = new AddFriendDTO();
            }
			// Example: pair session with pairlimit 2 and one row gives 1 >= 2 false, so a blank
			// row is added; with two rows it shows the pair limit message instead. A session type
			// that is neither pair nor group adds nothing.
			if(appointment.getSessionType().equals(CONST.SESSION_TYPE_PAIR)) {
				Log.i(getClass().getName(), "--------------SESSION_TYPE_PAIR-----"+friendList.size());
                if(friendList.size() >= pairlimit){
                    utilities.dialogOK(context,appSession.getUrls().getResult().getPairLimitMsg(),false);
                }else{
                    AddFriendDTO blankRow = new AddFriendDTO();
                    // Blank rows carry id "1" and no email, so the user must fill them in or pick
                    // a contact before save passes validation.
                    blankRow.setId("1");
                    friendList.add(blankRow);
                    adapter.notifyDataSetChanged();
				}
			} else if(appointment.getSessionType().equals(CONST.SESSION_TYPE_GROUP)) {
				Log.i(getClass().getName(), "--------------SESSION_TYPE_GROUP-----"+friendList.size());

                if(friendList.size() >= grouplimit){
                    utilities.dialogOK(context,appSession.getUrls().getResult().getGroupLimitMsg(),false);
                }else {
					AddFriendDTO blankRow = new AddFriendDTO();
					blankRow.setId("1"); friendList.add(blankRow);
					adapter.notifyDataSetChanged();
				}
			}
			setView();
			Log.i(getClass().getName(), "--------------list-----"+friendList.size());
			break;
		case R.id.tv_save:
            hideKeyboard();
			boolean isValid    = true;
            ArrayList<String> messages = new ArrayList<>();

            for (int i = 0; i < friendList.size(); i++) {
                String email    = friendList.get(i).getEmail();
                if(email == null || email.equals("")){
                    messages.add(getResources().getString(R.string.email_empty) + email);
                    isValid    = false;
                }else {
                    boolean isEmail = utilities.checkEmail(email);
                    if(!isEmail){
                        messages.add(getResources().getString(R.string.email_invalid) + ":= "+email);
                        isValid    = false;
                    }
                }
            }

            if(isValid){
                String email = getAddFriendJson(friendList);
                Log.i(getClass().getName(),"email:  "+email);
                // Cancels a previous request still in progress so only the newest request runs.
                if(addFriendTask != null && !addFriendTask.isCancelled()){
                    addFriendTask.cancel(true);
                }
                addFriendTask = new AddFriendTask();
                // Parameters are, in order, the add-friend URL, the JSON email array and the
                // signed-in user's email, matching params[0..2] in doInBackground.
                addFriendTask.execute(appSession.getUrls().getResult().getBaseurl() + CONST.METHOD_ADD_FRIEND, email, appSession.getUser().getResult().getEmail());
            }else{
                utilities.dialogValidation(context,getResources().getString(R.string.whoops),messages);
            }
			break;
		}
		
	}
    AddFriendTask addFriendTask;
    /**
     * Posts the email list through UserDAO with a progress dialog shown; only a SUCCESS_1 reply
     * saves the list and leaves the screen.
     */
    class AddFriendTask extends AsyncTask<String, Void, CardDTO> {

        ProgressDialog mProgressDialog;
        int position = 0;

        protected void onPreExecute() {
            mProgressDialog = ProgressDialog.show(context, null, null);
            mProgressDialog.setContentView(R.layout.progress_loader);
            mProgressDialog.setCancelable(true);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        }

        /**
         * Any exception becomes a CardDTO with SUCCESS_0 and the exception text, so onPostExecute
         * shows it as an ordinary failure message.
         */
        protected CardDTO doInBackground(String... params) {
            CardDTO result = new CardDTO();
            try {
                result = new UserDAO().addFriend(params[0], params[1], params[2]);
            } catch (Exception e) {
                e.printStackTrace();
                result.setSuccess(CONST.SUCCESS_0);
                result.setMsg(CONST.EXCEPTION + "\n" + e.getMessage());
            }
            return result;
        }


        protected void onPostExecute(CardDTO result) {
            try {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }

                // Null means the DAO returned nothing; any success code other than 0 or 1 is shown
                // together with that code.
                if (result == null) {
                    utilities.dialogOK(context, getResources().getString(R.string.server_error), false);
                } else if (result.getSuccess().equals(CONST.SUCCESS_0)) {
                    utilities.dialogOK(context, result.getMsg(), false);
                } else if (result.getSuccess().equals(CONST.SUCCESS_1)) {
                    utilities.dialogOK(context, result.getMsg(), false);
                    // The session copy is updated only after the server accepts the list, and then
                    // the back press returns to the previous screen.
                    AddFriendDTO addFriend = appSession.getAddFriend();
                    if(addFriend == null){
                        addFriend = new AddFriendDTO();
                    }
                    addFriend.setFriendList(friendList);
                    appSession.setAddFriend(addFriend);
                    Log.i(getClass().getName(), "getFriendList   "+appSession.getAddFriend().getFriendList().size());
                    getActivity().onBackPressed();
                } else {
                    utilities.dialogOK(context, CONST.SUCCESS_UNKNOWN + " : " + result.getSuccess(), false);
                }
                cancel(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    String getAddFriendJson(ArrayList<AddFriendDTO> friends) {


        String emailsJson = "";
        try {
            JSONArray emails = new JSONArray();

            for (int i = 0; i < friends.size(); i++) {

                emails.put(friends.get(i).getEmail());
            }

            emailsJson = emails.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return emailsJson;
    }
	
	/**
	 * Replaces the fragment in R.id.container with a slide-up animation and adds the transaction
	 * to the back stack under the current fragment's tag.
	 */
	@Override
	public void changeFragmentWithTransaction(Fragment fragment, String fragmentName) {
		Fragment currentFragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.container);
		String tag = currentFragment.getTag();
		FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.slide_from_below_to_top, 0,0, R.anim.slide_out_down);
        fragmentTransaction.replace(R.id.container, fragment, fragmentName);
		fragmentTransaction.addToBackStack(tag);
		fragmentTransaction.commit();
		
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(getClass().getName(), "onActivityResult requestCode : "+requestCode);
		Log.i(getClass().getName(), "onActivityResult resultCode : "+resultCode);
	}

	/**
	 * Loads email contacts off the main thread into contactList, then opens the picker for the row
	 * at position, or shows a toast when none are found.
	 */
	class LoadContact extends AsyncTask<Void,Void,Void> {
		ProgressDialog mProgressDialog;
        int position;

        public LoadContact(int position) {
            this.position = position;
        }

        @Override
		protected void onPreExecute() {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			mProgressDialog = ProgressDialog.show(context, null, null);
			mProgressDialog.setContentView(R.layout.progress_loader);
			mProgressDialog.setCancelable(true);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		}

		@Override
		protected Void doInBackground(Void... voids) {
            contactList = getNameEmailDetails();
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}

            // dialogContacts is stored in the outer field because the picker's click callback
            // dismisses the dialog through that field.
            if(contactList.size() > 0) {
                dialogContacts = new DialogContacts(context, position);
                dialogContacts.show();
            }else{
                Toast.makeText(context,"You have No Email Contacts",Toast.LENGTH_SHORT).show();
            }
		}
	}
    /**
     * Picker dialog listing contactList. friendPosition is the friend row that receives the chosen
     * email.
     */
    class DialogContacts extends Dialog implements View.OnClickListener {

        Context context;
        ListView listView;
        int friendPosition;
        public DialogContacts(Context context,int friendPosition) {
            // Field initializers, including contactClickCallback, run right after super(), so the
            // callback already exists when it is passed to the adapter below.
            super(context);
            try{
            	this.context = context;
                this.friendPosition = friendPosition;
            	requestWindowFeature(Window.FEATURE_NO_TITLE);
                setContentView(R.layout.dialog_contacts_email);
                getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                setCanceledOnTouchOutside(true);

                // Any failure while building the layout is only printed, which can leave the
                // dialog without its list.
                listView    = (ListView)findViewById(R.id.lv_contacts);

                contactsAdapter = new ContactsListAdapter(getActivity(), R.layout.contacts_list_item, contactList, contactClickCallback);
                listView.setAdapter(contactsAdapter);
                listView.setFastScrollEnabled(true);

            }catch(Exception e){
            	e.printStackTrace();
            }

            
        }

        // Puts the picked contact's email into the friend row that opened this dialog
        private OnItemClickListener.OnItemClickCallback contactClickCallback = new OnItemClickListener.OnItemClickCallback() {
            @Override
            public void onItemClicked(View view, int position) {
                // Guards against a position outside the contact list; the email replaces whatever
                // the row held.
                if(contactList != null && contactList.size() > position){
                    friendList.get(friendPosition).setEmail(contactList.get(position).getEmail());
                    adapter.notifyDataSetChanged();
                    dialogContacts.dismiss();
                }
            }
        };


        @Override
        public void onClick(View v) {

            int id = v.getId();
            switch (id)
            {
                default:
                    break;
            }
        }
    }
    private static final int PICK_CONTACT = 1000;

    /**
     * Filled by LoadContact and read by DialogContacts and its click callback; each lookup
     * replaces the whole list.
     */
    ArrayList<SelectContact> contactList = new ArrayList<>();
    ContactsListAdapter contactsAdapter;
    Dialog dialogContacts = null;
    Intent intent;
	// **********************************************
	// Class Objects
	AppointmentDTO appointment;
	AddFriendDTO addFriendDTO;
	InputMethodManager mgr;
    ArrayList<SelectContact> selectUsers = new ArrayList<>();




    /**
     * When a target fragment with a non-zero request code was set, sends it RESULT_OK with the
     * empty intent made in onViewCreated as the fragment is destroyed.
     */
    @Override
	public void onDestroy() {
		super.onDestroy();
		if(getTargetFragment() != null && getTargetRequestCode() != 0) {
			getTargetFragment().onActivityResult(getTargetRequestCode(),
					Activity.RESULT_OK, intent);
		}
	}
}
