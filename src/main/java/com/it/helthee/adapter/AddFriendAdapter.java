/*
 * Shows an editable list of friend email entries in a RecyclerView, where each row has an email
 * field plus delete and email icons. Each bind fills the field from the entry's data object and
 * attaches a text watcher that writes typed text straight back into the shared list. The caller
 * therefore reads the edited emails from the same list it passed in. Taps on either icon go to the
 * matching callback given at construction, through a listener built with the row's position.
 */
package com.it.helthee.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.it.helthee.R;
import com.it.helthee.dto.AddFriendDTO;
import com.it.helthee.util.OnItemClickListener;

import java.util.ArrayList;

public class AddFriendAdapter extends RecyclerView.Adapter<AddFriendAdapter.CustomViewHolder> {

    /**
     * Shared with the caller, not copied, so edits typed into the rows change these objects in
     * place.
     */
    private ArrayList<AddFriendDTO> list;
    private OnItemClickListener.OnItemClickCallback onItemClickCallback;
    private OnItemClickListener.OnItemClickCallback onEmailClickCallback;
    private Context context;

    public AddFriendAdapter(Context context, ArrayList<AddFriendDTO> list, OnItemClickListener.OnItemClickCallback onItemClickCallback, OnItemClickListener.OnItemClickCallback onEmailClickCallback) {
        this.list = list;
        this.context = context;
        this.onItemClickCallback = onItemClickCallback;
        this.onEmailClickCallback = onEmailClickCallback;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.add_friend_list_item, viewGroup, false);
        CustomViewHolder customViewHolder = new CustomViewHolder(view);
        return customViewHolder;
    }

    @Override
    public void onBindViewHolder(final CustomViewHolder customViewHolder, final int position) {
        try {

            final AddFriendDTO dto = list.get(position);

            // Listeners are rebuilt on every bind because a recycled holder moves between
            // positions, and the position is fixed when each listener is made.
            customViewHolder.ivDelete.setOnClickListener(new OnItemClickListener(position, onItemClickCallback));

            customViewHolder.ivEmail.setOnClickListener(new OnItemClickListener(position, onEmailClickCallback));

            // The previous watcher must come off before setText, or setting the text would fire
            // it, and every rebind would stack one more watcher on the same field.
            customViewHolder.etEmail.removeTextChangedListener(customViewHolder.emailWatcher);
            customViewHolder.etEmail.setText(dto.getEmail());

            // The watcher looks up the holder's current position, so typing overwrites the email of that
            // list entry. The list therefore always holds the latest text, without any save step.
            customViewHolder.emailWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                    int pos = customViewHolder.getAdapterPosition();
                    // NO_POSITION (-1) occurs while the row is being removed or laid out, and the
                    // size check covers a list that has shrunk; in either case get would throw.
                    if (pos == RecyclerView.NO_POSITION || pos >= list.size()) return;
                    list.get(pos).setEmail(charSequence.toString());
                    Log.i(getClass().getName(), "getEmail:=  " + list.get(pos).getEmail());
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            };
            customViewHolder.etEmail.addTextChangedListener(customViewHolder.emailWatcher);


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty, giving zero rows.
        return (list != null ? list.size() : 0);
    }


    static class CustomViewHolder extends RecyclerView.ViewHolder {

        EditText etEmail;
        /**
         * Kept on the holder so that the next bind can find and remove it before adding a new one.
         */
        TextWatcher emailWatcher;
        LinearLayout llItem;
        ImageView ivDelete, ivEmail;

        public CustomViewHolder(View view) {
            super(view);

            etEmail = (EditText) view.findViewById(R.id.et_email);

            llItem = (LinearLayout) view.findViewById(R.id.ll_item);

            ivDelete = (ImageView) view.findViewById(R.id.iv_delete);

            ivEmail = (ImageView) view.findViewById(R.id.iv_email_icon);

        }
    }
}
