/*
 * Feeds a RecyclerView with one row per saved login user, followed by one extra row for creating a
 * new account. getItemCount adds one to the list size, and getItemViewType marks the last position
 * as the end row. User rows show a display name cut to fit, the month and day of the last login,
 * and an avatar chosen by account type. Clicking a user row refreshes the list and reports its
 * position through IMoreLoginUserAdapterCallBack; clicking the end row reports onNewAccount.
 */
package com.zentenix.sdk.ui.activities.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zentenix.sdk.common.utils.ResourceUtils;
import com.zentenix.sdk.ui.activities.bean.SwitchUserBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class MoreLoginUserAdapter extends RecyclerView.Adapter {

    /**
     * Used only to look up layouts, ids, strings and drawables by resource name.
     */
    private Activity activity;
    /**
     * Held by reference, so item count and positions follow whatever list the caller passed in.
     */
    private ArrayList<SwitchUserBean> userBeans;
    /**
     * Used only to check whether a layout pass is running before refreshing.
     */
    private RecyclerView mRecyclerView;
    private IMoreLoginUserAdapterCallBack adapterCallBack;
    /**
     * Positions below the list size get type 1; the position equal to the size gets type 2.
     */
    private final int SWITCH_USER_TYPE = 1;
    private final int SWITCH_USER_END_TYPE = 2;

    public MoreLoginUserAdapter(Activity activity, RecyclerView recyclerView, ArrayList<SwitchUserBean> users) {
        this.activity = activity;
        this.userBeans = users;
        this.mRecyclerView = recyclerView;
    }

    public void setAdapterCallBack(IMoreLoginUserAdapterCallBack adapterCallBack) {
        this.adapterCallBack = adapterCallBack;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view ;
        // getItemViewType yields only 1 or 2 for positions inside getItemCount, so both branches
        // cover every row.
        if (viewType == SWITCH_USER_TYPE){
            view = LayoutInflater.from(parent.getContext()).inflate(
                ResourceUtils.getResourceID(activity, "R.layout.ug_item_more_login_user"), parent, false);
            return new MoreLoginUserViewHolder(view);
        } else if (viewType == SWITCH_USER_END_TYPE) {
            view = LayoutInflater.from(parent.getContext()).inflate(
                    ResourceUtils.getResourceID(activity, "R.layout.ug_item_switch_user_end"), parent, false);
            return new MoreLoginUserEndViewHolder(view);
        } else {
            return null;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Example: with 3 users, positions 0–2 are user rows and position 3 is the new-account
        // row.
        if (position < userBeans.size()) {
            SwitchUserBean bean = userBeans.get(position);

            String loginName = "";
            // An empty login name is replaced by the visitor-account label.
            if ("".equals(bean.getUgUser().getLoginName())){
                loginName = ResourceUtils.getString(activity, "R.string.ug_visitor_account");
            } else {
                loginName = bean.getUgUser().getLoginName();
            }

            // Names over 20 characters keep their first 18 plus "..", so a 25-character name shows
            // as 20.
            if (loginName.length() > 20) {
                loginName = loginName.substring(0, 18) + "..";
            }

            // A formatter is built on every bind; DateFormat.format takes a Date or a millisecond
            // Number and prints month-day in the default locale.
            SimpleDateFormat sf = new SimpleDateFormat("MM-dd", Locale.getDefault());

            MoreLoginUserViewHolder viewHolder = (MoreLoginUserViewHolder) holder;
            String format = ResourceUtils.getString(activity, "R.string.ug_user_switch_login_time");
            viewHolder.tv_login_time.setText(String.format(format, sf.format(bean.getUgUser().getLastLoginTime())));
            viewHolder.tv_display_name.setText(loginName);
            // Types other than 1–4 and 6 show no avatar, not that of the row's earlier user.
            if (bean.getUgUser().getAccountType() == 1) {
                viewHolder.avatar.setImageResource(ResourceUtils.getResourceID(activity, "R.drawable.ug_icon_guest"));
            } else if (bean.getUgUser().getAccountType() == 2) {
                viewHolder.avatar.setImageResource(ResourceUtils.getResourceID(activity, "R.drawable.ug_icon_email_user"));
            } else if (bean.getUgUser().getAccountType() == 3) {
                viewHolder.avatar.setImageResource(ResourceUtils.getResourceID(activity, "R.drawable.ug_icon_google"));
            } else if (bean.getUgUser().getAccountType() == 4) {
                viewHolder.avatar.setImageResource(ResourceUtils.getResourceID(activity, "R.drawable.ug_icon_fb"));

            } else if (bean.getUgUser().getAccountType() == 6) {
                viewHolder.avatar.setImageResource(ResourceUtils.getResourceID(activity, "R.drawable.ug_icon_tt"));
            } else {
                viewHolder.avatar.setImageDrawable(null);
            }

            // The position is kept as a tag and read at click time, so a reused holder reports the
            // position it was last bound to.
            holder.itemView.setTag(position);

            // Listeners are replaced on every bind. The refresh is posted when the RecyclerView is
            // mid-layout, because notifyDataSetChanged during layout throws; the callback fires
            // after the refresh is issued or queued.
            viewHolder.iv_go_login.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mRecyclerView.isComputingLayout()) {
                        mRecyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                notifyDataSetChanged();
                            }
                        });
                    } else {
                        notifyDataSetChanged();
                    }
                    if (adapterCallBack != null) {
                        adapterCallBack.onSelectAccount((Integer) holder.itemView.getTag());
                    }
                }
            });

            // Reset to visible on each bind so a recycled row always shows the go icon.
            viewHolder.iv_go_login.setVisibility(View.VISIBLE);

            // Clicking the whole row behaves exactly like clicking the go icon.
            viewHolder.layout_more_login.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mRecyclerView.isComputingLayout()) {
                        mRecyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                notifyDataSetChanged();
                            }
                        });
                    } else {
                        notifyDataSetChanged();
                    }
                    if (adapterCallBack != null) {
                        adapterCallBack.onSelectAccount((Integer) holder.itemView.getTag());
                    }
                }
            });



        } else if (position == userBeans.size()) {
            // The end row only reports the request; unlike user rows, it triggers no refresh.
            MoreLoginUserEndViewHolder viewHolder = (MoreLoginUserEndViewHolder) holder;
            viewHolder.layout_new_account.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (adapterCallBack != null) {
                        adapterCallBack.onNewAccount();
                    }
                }
            });
        }
    }


    @Override
    public int getItemViewType(int position) {
        // The size check comes first so the extra last position maps to the end row.
        if (position == userBeans.size()) {
            return SWITCH_USER_END_TYPE;
        } else if (position < userBeans.size()) {
            return SWITCH_USER_TYPE;
        }
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        // An empty list still yields a count of 1: just the new-account row.
        return userBeans.size() + 1;
    }

    /**
     * Inner class so it can use the adapter's activity to resolve view ids by name.
     */
    public class MoreLoginUserViewHolder extends RecyclerView.ViewHolder {
        public ImageView avatar;
        public TextView tv_display_name;
        public TextView tv_login_time;
        public ImageView iv_go_login;
        public RelativeLayout layout_more_login;

        public MoreLoginUserViewHolder(@NonNull View itemView) {
            super(itemView);
            avatar = itemView.findViewById(ResourceUtils.getResourceID(activity, "R.id.ug_item_switch_avatar"));
            tv_display_name = itemView.findViewById(ResourceUtils.getResourceID(activity, "R.id.ug_item_display_name"));
            tv_login_time = itemView.findViewById(ResourceUtils.getResourceID(activity, "R.id.ug_item_switch_login_time"));
            iv_go_login = itemView.findViewById(ResourceUtils.getResourceID(activity, "R.id.ug_item_go"));
            layout_more_login = itemView.findViewById(ResourceUtils.getResourceID(activity, "R.id.ug_layout_more_login"));
        }
    }

    public class MoreLoginUserEndViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout layout_new_account;
        public MoreLoginUserEndViewHolder(@NonNull View itemView) {
            super(itemView);
            layout_new_account = itemView.findViewById(ResourceUtils.getResourceID(activity, "R.id.ug_switch_new_account"));
        }
    }

    /**
     * onSelectAccount receives an index into the user list; onNewAccount comes from the end row.
     */
    public interface IMoreLoginUserAdapterCallBack {
        void onSelectAccount(int position);
        void onNewAccount();
    }
}
