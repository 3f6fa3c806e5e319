/*
 * Runs the account center as a stack of fragments inside one activity and sends each screen's
 * actions to the matching callback here. All fragments are found or created in onCreate, and
 * onAttachFragment gives each its callback. Navigation uses push to go forward and
 * fragmentManager.popBackStack to go back. Deleting an account walks through DeleteAccount,
 * DeleteAccountCheck, DeleteAccountCommit and DeleteAccountOK, then confirms in a dialog and calls
 * the server. Binding, switching user and changing password leave for other activities, and
 * onActivityResult uses their result codes to show the center again or to close.
 */
package com.zentenix.sdk.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;

import com.zentenix.sdk.UGPlatform;
import com.zentenix.sdk.api.IApiListener;
import com.zentenix.sdk.api.impl.UserApi;
import com.zentenix.sdk.common.utils.ResourceUtils;
import com.zentenix.sdk.data.UGUser;
import com.zentenix.sdk.service.SDKManager;
import com.zentenix.sdk.ui.activities.fragments.DeleteAccountCheckFragment;
import com.zentenix.sdk.ui.activities.fragments.DeleteAccountCommitFragment;
import com.zentenix.sdk.ui.activities.fragments.DeleteAccountFragment;
import com.zentenix.sdk.ui.activities.fragments.DeleteAccountOKFragment;
import com.zentenix.sdk.ui.activities.fragments.EmailCodeFragment;
import com.zentenix.sdk.ui.activities.fragments.NewGuestFragment;
import com.zentenix.sdk.ui.activities.fragments.ResetPassportIDFragment;
import com.zentenix.sdk.ui.activities.fragments.UserCenterNewFragment;
import com.zentenix.sdk.ui.base.BaseFragmentActivity;
import com.zentenix.sdk.ui.utils.UGActivityHelper;
import com.zentenix.sdk.ui.widgets.ConfirmDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UserCenterActivity extends BaseFragmentActivity implements
        UserCenterNewFragment.IUserCenterFlowCallback,
        NewGuestFragment.INewGuestFlowCallback ,
        DeleteAccountFragment.IDeleteAccountFlowCallback,
        DeleteAccountCheckFragment.IDeleteAccountCheckFlowCallback,
        DeleteAccountCommitFragment.IDeleteAccountCommitFlowCallback,
        DeleteAccountOKFragment.IDeleteAccountOKFlowCallback,
        EmailCodeFragment.IEmailCodeFlowCallback,
        ResetPassportIDFragment.IResetPassportIDFlowCallback
{

    /**
     * Each screen is a single instance held for the activity's life; push calls and the isAdded
     * check act on these same objects.
     */
    private UserCenterNewFragment userCenterFragment;
    private NewGuestFragment newGuestFragment;
    private DeleteAccountFragment deleteAccountFragment;
    private DeleteAccountCheckFragment deleteAccountCheckFragment;
    private DeleteAccountCommitFragment deleteAccountCommitFragment;
    private DeleteAccountOKFragment deleteAccountOKFragment;
    private EmailCodeFragment emailCodeFragment;
    private ResetPassportIDFragment resetPassportIDFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Found before the saved-state check so that, after recreation, the fields refer to the
        // fragments the manager restored.
        userCenterFragment = findOrCreateFragment(UserCenterNewFragment.class);
        newGuestFragment = findOrCreateFragment(NewGuestFragment.class);

        deleteAccountFragment = findOrCreateFragment(DeleteAccountFragment.class);
        deleteAccountCheckFragment = findOrCreateFragment(DeleteAccountCheckFragment.class);
        deleteAccountCommitFragment = findOrCreateFragment(DeleteAccountCommitFragment.class);
        deleteAccountOKFragment = findOrCreateFragment(DeleteAccountOKFragment.class);
        emailCodeFragment = findOrCreateFragment(EmailCodeFragment.class);
        resetPassportIDFragment = findOrCreateFragment(ResetPassportIDFragment.class);

        // Only a fresh start pushes the center; a recreated activity keeps its restored stack.
        if (savedInstanceState == null) {
            push(userCenterFragment);
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        // Each newly attached or restored fragment gets this activity as its flow callback;
        // fragment types not listed here are left unwired.
        if (fragment instanceof UserCenterNewFragment) {
            ((UserCenterNewFragment) fragment).setFlowCallback(this);
        } else if (fragment instanceof NewGuestFragment) {
            ((NewGuestFragment) fragment).setFlowCallback(this);
        } else if(fragment instanceof DeleteAccountFragment) {
            ((DeleteAccountFragment) fragment).setFlowCallback(this);
        } else if(fragment instanceof DeleteAccountCheckFragment) {
            ((DeleteAccountCheckFragment) fragment).setFlowCallback(this);
        } else if(fragment instanceof DeleteAccountCommitFragment) {
            ((DeleteAccountCommitFragment) fragment).setFlowCallback(this);
        } else if(fragment instanceof DeleteAccountOKFragment) {
            ((DeleteAccountOKFragment) fragment).setFlowCallback(this);
        } else if(fragment instanceof EmailCodeFragment) {
            ((EmailCodeFragment) fragment).setFlowCallback(this);
        } else if(fragment instanceof ResetPassportIDFragment) {
            ((ResetPassportIDFragment) fragment).setFlowCallback(this);
        }
    }


    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back on key-up pops one screen while more than one entry is stacked; with one left, the
        // activity finishes. For example, with the center and then the delete screen stacked, back
        // returns to the center and a second back closes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                if (fragmentManager.getBackStackEntryCount() > 1) {
                    fragmentManager.popBackStack();
                } else {
                    finish();
                }
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onUserCenterClose() {
        finish();
    }

    @Override
    public void onUserCenterBind() {
        // The top screen is popped before the bind activity starts; request 8003 comes back
        // through onActivityResult.
        fragmentManager.popBackStack();
        Intent intent = new Intent(this, VisitorUpgradeActivity.class);
        intent.putExtra("enterBind", true);
        intent.putExtra("fromUserCenter", true);
        UGActivityHelper.startForActivity(this, intent, 8003);
    }

    @Override
    public void onNewGuest() {
        // isAdded guards against adding the same instance twice, which the fragment manager
        // rejects with an exception.
        if (!newGuestFragment.isAdded()) {
            push(newGuestFragment);
        }
    }

    @Override
    public void onSwitchUser() {
        fragmentManager.popBackStack();
        UGActivityHelper.startForActivity(this, new Intent(this, SwitchUserActivity.class), 8004);
    }

    @Override
    public void onNewGuestBack() {
        fragmentManager.popBackStack();
    }

    @Override
    public void onChangePassword() {
        fragmentManager.popBackStack();
        UGActivityHelper.startForActivity(this, new Intent(this, ChangePasswordActivity.class), 8004);
    }

    @Override
    public void onGetNetworkStatus() {
        // This activity finishes and the network status screen starts in its place.
        finish();
        UGActivityHelper.startForActivity(this, new Intent(this, NetworkStatusActivity.class), 8004);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Branching is on resultCode only, so a code has the same effect whichever activity
        // returned it: 9003 or 9004 pushes the center again, 9006 closes, and any other code
        // changes nothing.
        switch (resultCode) {
            case 9003:
            case 9004:
                push(userCenterFragment);
                break;
            case 9006:
                finish();
                break;

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDeleteAccount() {
        // Each forward step in the delete flow pushes the next delete screen, and each matching
        // Back callback pops one step.
        push(deleteAccountFragment);
    }

    @Override
    public void onDeleteAccountBack() {
        fragmentManager.popBackStack();
    }

    @Override
    public void onDeleteAccountNext() {
        push(deleteAccountCheckFragment);
    }

    @Override
    public void onDeleteAccountCheckBack() {
        fragmentManager.popBackStack();
    }

    @Override
    public void onDeleteAccountCheckNext() {
        push(deleteAccountCommitFragment);
    }

    @Override
    public void onDeleteAccountCommitBack() {
        fragmentManager.popBackStack();
    }

    @Override
    public void onDeleteAccountCommitNext() {
        push(deleteAccountOKFragment);
    }

    @Override
    public void onDeleteAccountOKBack() {
        fragmentManager.popBackStack();
    }

    @Override
    public void onDeleteAccountOK() {
        // Builds and shows the final confirmation on the UI thread; cancelling only closes the
        // dialog.
        final Activity activity = this;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                final String message = ResourceUtils.getString(activity, "R.string.ug_accountDeleate_finish_msg");
                final ConfirmDialog confirmDialog = new ConfirmDialog(activity, message);
                confirmDialog.setTitle(
                        ResourceUtils.getString(activity, "R.string.ug_user_center_deleate"),
                        ResourceUtils.getString(activity, "R.string.ug_confirm_finish"),
                        ResourceUtils.getString(activity, "R.string.ug_confirm_finish")
                );
                confirmDialog.setListener(new ConfirmDialog.IConfirmListener() {
                    @Override
                    public void onConfirm() {
                        confirmDialog.dismiss();

                        // The logged-in user is read at the moment of confirmation, and its uid is
                        // also used in the event after success.
                        final UGUser user = SDKManager.getInstance().getLoginedUser();
                        // The local deletion steps run once the server has accepted the request;
                        // a refusal is shown and the user stays.
                        UserApi.userAccountDelete(user.getUid(),  "1", new IApiListener() {
                            @Override
                            public void onSuccess(Object data) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The event payload is this map written as a JSON object
                                        // with uid and accountType keys.
                                        Map<String, Object> params = new HashMap<>();
                                        params.put("uid", user.getUid());
                                        params.put("accountType", user.getAccountType());
                                        UGPlatform.getInstance().onCustomEvent("deletion_colddown", new JSONObject(params).toString());

                                        // On success, the SDK's deletion handling runs before this
                                        // activity closes.
                                        SDKManager.getInstance().accountDeleteSuccess(activity);
                                        activity.finish();
                                    }
                                });
                            }
                            @Override
                            public void onFailed(int code, final String msg) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The server's message is shown as a tip; the dialog is
                                        // already dismissed and the activity stays open.
                                        ResourceUtils.showTip(activity, msg);
                                    }
                                });
                            }
                        });
                    }

                    @Override
                    public void onCancel() {
                    }
                });
                confirmDialog.show(false, false);
            }
        });
    }

    @Override
    public void onResetPassportID() {
        // The code is sent to the logged-in user's passport ID before the code entry screen is
        // shown.
        emailCodeFragment.doSendEmailCode(SDKManager.getInstance().getLoginedUser().getPassportID());
        push(emailCodeFragment);
    }

    @Override
    public void onDeleteAccountCancel() {
        finish();
    }


    @Override
    public void onEmailCodeBack() {
        fragmentManager.popBackStack();
    }

    @Override
    public void onEmailCodeVerify(String code) {
        // Moves on to the reset screen once the code screen reports a verified code.
        push(resetPassportIDFragment);
    }

    @Override
    public void onResetPassportID(String passport) {
         // After a successful reset, the session is logged out and the center closes.
         SDKManager.getInstance().logout(this);
         finish();
    }

    @Override
    public void onResetPassportIDFailed() {
        // A failed reset pops one screen, back to the code entry screen.
        fragmentManager.popBackStack();
    }
}
