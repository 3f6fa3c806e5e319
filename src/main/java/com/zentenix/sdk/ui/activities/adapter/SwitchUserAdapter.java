/*
 * Binds the stored accounts to a RecyclerView as one row each, followed by one extra "new account"
 * row. An account row shows its login name, shortened or replaced by a visitor label, an icon
 * chosen by account type, and a radio button driven by its bean's checked flag. Tapping an account
 * row only rewrites the beans' checked flags and redraws the list, while the "new account" row
 * calls the host callback.
 */
package com.zentenix.sdk.ui.activities.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zentenix.sdk.common.utils.ResourceUtils;
import com.zentenix.sdk.data.UGUser;
import com.zentenix.sdk.ui.activities.bean.SwitchUserBean;

import java.util.ArrayList;

/**
 * Lists the stored accounts, then one "new account" row. Tapping an account marks its bean checked
 * and every other bean unchecked; the switch itself is confirmed by the fragment.
 */
public class SwitchUserAdapter extends RecyclerView.Adapter {

    /**
     * Used for every resource lookup by name, both here and in the view holders.
     */
    private Activity activity;
    /**
     * The caller's own list, not a copy; checked flags written here are what the fragment later
     * reads.
     */
    private ArrayList<SwitchUserBean> userBeans;
    /**
     * May be null; the "new account" tap then does nothing.
     */
    private ISwitchUserAdapterCallBack adapterCallBack;
    /**
     * The two view types; the type depends only on whether a position is past the last account.
     */
    private final int SWITCH_USER_TYPE = 1;
    private final int SWITCH_USER_END_TYPE = 2;

    public SwitchUserAdapter(Activity activity, RecyclerView recyclerView, ArrayList<SwitchUserBean> users) {
        this.activity = activity;
        this.userBeans = users;
    }

    public void setAdapterCallBack(ISwitchUserAdapterCallBack adapterCallBack) {
        this.adapterCallBack = adapterCallBack;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == SWITCH_USER_END_TYPE) {
            return new SwitchUserEndViewHolder(inflater.inflate(
                    ResourceUtils.getResourceID(activity, "R.layout.ug_item_switch_user_end"), parent, false));
        }
        return new SwitchUserViewHolder(inflater.inflate(
                ResourceUtils.getResourceID(activity, "R.layout.ug_item_switch_user"), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        // Position userBeans.size() is the extra last row; for example with 3 accounts, positions
        // 0 to 2 are accounts and 3 is "new account".
        if (position == userBeans.size()) {
            ((SwitchUserEndViewHolder) holder).layout_new_account.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (adapterCallBack != null) {
                        adapterCallBack.onNewAccount();
                    }
                }
            });
            return;
        }
        SwitchUserBean bean = userBeans.get(position);
        UGUser user = bean.getUgUser();
        SwitchUserViewHolder viewHolder = (SwitchUserViewHolder) holder;

        String loginName = user.getLoginName();
        // An empty login name is shown as the visitor label instead of a blank row.
        if ("".equals(loginName)) {
            loginName = ResourceUtils.getString(activity, "R.string.ug_visitor_account");
        }
        // Names over 20 characters keep their first 18 and end in "..", so the shown text is at
        // most 20 characters; a 25-character name becomes 18 characters plus "..", while a
        // 20-character name is left whole.
        if (loginName.length() > 20) {
            loginName = loginName.substring(0, 18) + "..";
        }
        viewHolder.tv_display_name.setText(loginName);
        viewHolder.avatar.setImageResource(ResourceUtils.getResourceID(activity, avatarName(user.getAccountType())));
        viewHolder.check.setChecked(bean.isCheck());

        viewHolder.layout_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when tapped, not captured at bind time, because a holder
                // can be rebound to another row; a holder no longer in the list is ignored.
                int picked = holder.getAdapterPosition();
                if (picked == RecyclerView.NO_POSITION) {
                    return;
                }
                // Setting every flag, not just the picked one, keeps at most one account checked.
                for (int i = 0; i < userBeans.size(); i++) {
                    userBeans.get(i).setCheck(i == picked);
                }
                // Redraws all rows, since the row that was checked before also needs its radio
                // button cleared.
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Account types 2, 3, 4 and 6 have their own icons; any other type, 0 for example, gets the
     * guest icon.
     */
    private static String avatarName(int accountType) {
        switch (accountType) {
            case 2:
                return "R.drawable.ug_icon_email_user";
            case 3:
                return "R.drawable.ug_icon_google";
            case 4:
                return "R.drawable.ug_icon_fb";
            case 6:
                return "R.drawable.ug_icon_tt";
            default:
                return "R.drawable.ug_icon_guest";
        }
    }

    @Override
    public int getItemViewType(int position) {
        return position == userBeans.size() ? SWITCH_USER_END_TYPE : SWITCH_USER_TYPE;
    }

    @Override
    public int getItemCount() {
        // One more than the accounts, so with no stored accounts only the "new account" row is
        // shown.
        return userBeans.size() + 1;
    }

    /**
     * Inner rather than static, so the constructor can look up view IDs through the adapter's
     * activity.
     */
    public class SwitchUserViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout layout_item;
        public ImageView avatar;
        public TextView tv_display_name;
        public RadioButton check;

        public SwitchUserViewHolder(@NonNull View itemView) {
            super(itemView);
            layout_item = itemView.findViewById(ResourceUtils.getResourceID(activity, "R.id.ug_switch_item_layout"));
            avatar = itemView.findViewById(ResourceUtils.getResourceID(activity, "R.id.ug_switch_item_avatar"));
            tv_display_name = itemView.findViewById(ResourceUtils.getResourceID(activity, "R.id.ug_switch_item_name"));
            check = itemView.findViewById(ResourceUtils.getResourceID(activity, "R.id.ug_switch_item_check"));
        }
    }

    public class SwitchUserEndViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout layout_new_account;

        public SwitchUserEndViewHolder(@NonNull View itemView) {
            super(itemView);
            layout_new_account = itemView.findViewById(ResourceUtils.getResourceID(activity, "R.id.ug_switch_new_account"));
        }
    }

    /**
     * Only the "new account" row reaches the host; picking an account is read from the beans.
     */
    public interface ISwitchUserAdapterCallBack {
        void onNewAccount();
    }
}
