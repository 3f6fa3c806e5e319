/*
 * The first account deletion screen. It asks the user to tick an agreement, by the box or its
 * label, and only then lets the next button continue through IDeleteAccountFlowCallback. isCheck
 * is the source of truth for the tick, and checkAction keeps the box, the button background and
 * the button text matching it. Stopping the screen unticks it, so each visit starts unticked.
 */
package com.zentenix.sdk.ui.activities.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentenix.sdk.common.utils.ResourceUtils;
import com.zentenix.sdk.ui.base.BaseFragment;

/**
 * 删除账户
 */
public class DeleteAccountFragment extends BaseFragment {
    private IDeleteAccountFlowCallback flowCallback;
    private CheckBox check;
    /**
     * Starts false at construction, so the flag is valid even before the view exists.
     */
    private Boolean isCheck = false;
    private ImageView nextBg;
    private TextView nextBtnTitle;

    public void setFlowCallback(IDeleteAccountFlowCallback callback) {
        this.flowCallback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(ResourceUtils.getResourceID(activity, "R.layout.ug_layout_account_delete"),
                container, false);
        ImageView back = v.findViewById(ResourceUtils.getResourceID(activity, "R.id.ug_layout_title_back"));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flowCallback != null) {
                    flowCallback.onDeleteAccountBack();
                }
            }
        });

        //同意条款
        check = v.findViewById(ResourceUtils.getResourceID(activity, "R.id.ug_item_check"));
        // The CheckBox flips itself on click, and checkAction then overrides it with the toggled
        // isCheck, so the box never drifts from the flag.
        check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkAction();
            }
        });


        RelativeLayout nextBtn = ResourceUtils.getViewByParent(v, "R.id.ug_delete_btn");
        nextBg = v.findViewById(ResourceUtils.getResourceID(activity, "R.id.ug_delete_btn_next_bg"));
        nextBtnTitle = v.findViewById(ResourceUtils.getResourceID(activity, "R.id.ug_delete_btn_next"));
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The callback must be set and the box ticked; otherwise only the tip string is
                // shown.
                if (flowCallback != null && isCheck == true) {
                    flowCallback.onDeleteAccountNext();
                } else {
                    ResourceUtils.showTip(activity, "R.string.ug_accountdelete_next1");
                }
            }
        });

        // The label is a second tap target that toggles the same flag.
        TextView checkTitle = v.findViewById(ResourceUtils.getResourceID(activity, "R.id.ug_item_check_title"));
        checkTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkAction();
            }
        });
        return v;
    }

    /**
     * Each call flips the tick. Ticked uses the ug_center_item drawable with
     * ug_accountdelete_next2 text; unticked uses the ug_delete_btn_normal color with
     * ug_accountdelete_next1 text.
     */
    private void checkAction() {
        isCheck = !isCheck;
        check.setChecked(isCheck);
        if (isCheck) {
            nextBg.setBackground(ResourceUtils.getDrawable(activity, "R.drawable.ug_center_item"));
            nextBtnTitle.setText(ResourceUtils.getString(activity, "R.string.ug_accountdelete_next2"));
        } else {
            nextBg.setBackgroundColor(ResourceUtils.getColor(activity, "R.color.ug_delete_btn_normal"));
            nextBtnTitle.setText(ResourceUtils.getString(activity, "R.string.ug_accountdelete_next1"));

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStop() {
        // A single checkAction call unticks the box and resets the button look before the screen
        // stops.
        if (isCheck) {
            checkAction();
        }
        super.onStop();
    }

    public interface IDeleteAccountFlowCallback {
        void onDeleteAccountBack();

        void onDeleteAccountNext();

    }
}
