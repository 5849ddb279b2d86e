/*
 * Settings screen for a signed-in user: it shows the account email, a password-change panel that
 * can be toggled, two match notification checkboxes, sign-out, a privacy policy link and a social
 * page link. Saving from the action bar's done option first sends the notification choices to the
 * web service, and that call's callback runs saveChanges, which checks the password fields and may
 * start a second request to change the password. The two callbacks share the settingSave,
 * changedPassword and changeNotifications flags, and these decide which alert the user sees.
 * Confirmed settings are copied onto the in-memory user and into the "Fan10Preferences"
 * SharedPreferences. The inflated view is cached, so widgets are set up only on the first
 * onCreateView.
 */
package com.f10.v2;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvonor.fan10.MainActivity;
import com.zalvonor.fan10.PrivacyPolicyActivity;
import com.zalvonor.fan10.R;
import com.zalvonor.fan10.data.ConnectionsWSFan10;
import com.zalvonor.fan10.data.ManagerConnection;
import com.zalvonor.fan10.entities.User;
import com.zalvonor.fan10.fragment.Fan10StartBaseFragment;
import com.zalvonor.fan10.utils.AlertClass;
import com.zalvonor.fan10.utils.JSONParser;
import com.zalvonor.fan10.utils.LogEvent;
import com.zalvonor.fan10.utils.ResourcesFan10;
import com.zalvonor.fan10.utils.UserManager;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsFragmentV2 extends Fan10StartBaseFragment implements View.OnClickListener{

    /**
     * Inflated layout, kept across view recreation so initViews runs once per fragment instance;
     * onDestroyView detaches it from its old parent so it can be returned again.
     */
    private View view;
    private EditText etCurrentPass, etNewPass, etConfirmPass;
    private View contentPassView;
    private TextView tvMail;

    /**
     * Set by saveChanges when the password fields are enabled and at least one of them has text;
     * hrChangeSettings.onError reads it to decide whether to show the no-data alert.
     */
    private boolean changedPassword = false;

    private User user;

    private CheckBox goalSoundCH;
    private CheckBox matchSounds;
    /**
     * Static and reassigned on every onCreateView; setSettingsState writes the notification flags
     * through it.
     */
    private static SharedPreferences mSharedPreferences;

    /**
     * These four flags mirror the user's server-side settings as 0/1 values; initButtonsState
     * overwrites them from the loaded user, and the values shown here remain only when there is no
     * user or no settings object.
     */
    private boolean isSoundActivated = true;//By Default
    private boolean isGameReminder = false; //By Default
    private boolean isGoalScored = false; //By Default
    private boolean isNewComment = false; //By Default

    /**
     * True after the settings request succeeded and false after it failed; hrNewPass uses it to
     * pick the alert shown when the password request does not fully succeed.
     */
    private boolean settingSave = false;
    /**
     * Marks that the current click is a save of notification settings, so saveChanges does not
     * report "nothing to save".
     */
    private boolean changeNotifications = false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Logs the screen view on every call, including when the cached view is reused.
        LogEvent.getInstance(getActivity()).sendEvent("Settings");
        if(view == null) {
            view = inflater.inflate(R.layout.fragment_settings_v2, null);
            initViews();
        }
        // Reloads the stored user each time, so the email below reflects the latest saved account
        // even when the view is cached.
        UserManager.loadUser(getActivity());

        user = ResourcesFan10.getInstance(getActivity()).getUser();
        tvMail.setText(user.getEmail());

        // Assigned after the cached view is returned from initViews, and read only by
        // setSettingsState, which runs from a network callback after this point.
        mSharedPreferences = getActivity().getSharedPreferences("Fan10Preferences",
                Context.MODE_PRIVATE);

        return  view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registers this fragment as the activity's current content whenever it becomes visible.
        if (getActivity() instanceof MainActivity){
            ((MainActivity) getActivity()).content = this;
        }

        configActioBar();
    }

    private void configActioBar(){
        setBackgroundColorActionBar(R.color.orange_action_bar);
        setOption2(android.R.color.transparent, null);
        setTitleHeader(R.string.settings_section);
        setMenuButton(R.drawable.ab_menu, null);
        goneMsg();
        // This fragment is the listener for the action bar option; onClick's
        // container_option_actionbar case is the save path.
        setOption(R.drawable.ab_done, this);
    }

    private void initViews(){

        view.findViewById(R.id.tvSignOut).setOnClickListener(this);
        view.findViewById(R.id.tvPolicy).setOnClickListener(this);
        view.findViewById(R.id.tvPasssword).setOnClickListener(this);

        tvMail = (TextView) view.findViewById(R.id.tvMail);

        contentPassView = view.findViewById(R.id.ll_conetent_change_password);
        etCurrentPass = (EditText) view.findViewById(R.id.etCurrentPass);
        etNewPass = (EditText) view.findViewById(R.id.etNewPass);
        etConfirmPass = (EditText) view.findViewById(R.id.etConfirmPass);

        // Social accounts have no local password to change, so all three password fields are
        // disabled; a disabled current-password field also keeps saveChanges from treating the
        // form as a password change.
        if (ResourcesFan10.getInstance(getActivity()).getUser().isSocialAccount()){
            //disable current passw
            etCurrentPass.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
            etCurrentPass.setText(R.string.logged_social_account);
            etCurrentPass.setEnabled(false);

            //disable new passw
            etNewPass.setEnabled(false);

            //disable confirm passw
            etConfirmPass.setEnabled(false);
        }

        // Must run before the checkboxes are set below, because it fills isGoalScored and
        // isGameReminder from the user's stored settings.
        initButtonsState();

        goalSoundCH = (CheckBox) view.findViewById(R.id.ch_Sounds_goal);
        matchSounds = (CheckBox) view.findViewById(R.id.ch_Sounds_match);

        goalSoundCH.setChecked(isGoalScored);
        matchSounds.setChecked(isGameReminder);

        view.findViewById(R.id.tvfollow_us_facebook).setOnClickListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The cached view may still be attached to the previous container; a view that already has
        // a parent cannot be added to another one, so it is removed before the next onCreateView
        // returns it.
        if (view != null){
            ViewGroup _parent = (ViewGroup)view.getParent();
            if (_parent != null){
                _parent.removeAllViews();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Reset on every click so that only the save case leaves it true for saveChanges to read.
        changeNotifications =false;
        switch (v.getId()){
            case R.id.tvSignOut:
                signOut();
                break;

            case R.id.tvPolicy:
                startActivity(new Intent(getActivity(), PrivacyPolicyActivity.class));
                break;

            case R.id.tvPasssword:
                // Toggles the password panel: a visible panel is hidden and a hidden one is shown.
                if (contentPassView.isShown())
                    contentPassView.setVisibility(View.GONE);
                else
                    contentPassView.setVisibility(View.VISIBLE);
                break;

            case R.id.container_option_actionbar:
                // Comment notifications are always sent as 0 and sound as 1 from here; for
                // example, reminder checked and goal unchecked gives changeSettings(1, 0, 0, 1).
                isGameReminder = matchSounds.isChecked();
                isGoalScored = goalSoundCH.isChecked();
                changeNotifications = true;
                changeSettings(isGameReminder ? 1 : 0,isGoalScored ? 1: 0, 0,1);
                break;

            case R.id.tvfollow_us_facebook:
                // Opens the social page through ACTION_VIEW, so whichever installed app handles
                // the URL shows it.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://m.facebook.com/ExampleFanPage?id=000000000000000"));
                startActivity(intent);
                break;
        }
    }

    private void signOut() {

        // The progress dialog is shown only when a request is actually sent; with no connection
        // the user gets the no-internet alert and nothing is posted.
        if (ManagerConnection.checkInternetConnection(getActivity())) {
            showProgressDialog(getActivity());
            SharedPreferences sp = getActivity().getSharedPreferences("Fan10Preferences", Context.MODE_PRIVATE);
            // The id comes from the stored preferences, not from the in-memory user; a missing key
            // sends an empty id.
            String userId = sp.getString("userId", "");
            ConnectionsWSFan10 conn = new ConnectionsWSFan10(getActivity());
            conn.signOutUser(userId + "", handlerResponse);
        } else {
            AlertClass.showAlert(getResources().getString(R.string.no_internet), getActivity());
        }
    }

    /**
     * Sign-out counts as successful only for HTTP 200 with a "response" text containing one of the
     * two server phrases; every other outcome, including bad JSON and transport errors, dismisses
     * the progress dialog and shows the same removal error.
     */
    ManagerConnection.ConnectionHandlerResponse handlerResponse = new ManagerConnection.ConnectionHandlerResponse() {
        @Override
        public void onSuccess(ManagerConnection.ConnectionResponse connectionResponse) {
            if (connectionResponse.getStatusCode() == 200) {
                try {
                    JSONObject jsonR = new JSONObject(connectionResponse.getResponse());
                    // optString returns an empty string for a missing key, so a reply without
                    // "response" falls through to the error alert.
                    if (jsonR.optString("response") != null && (jsonR.optString("response").contains("The user  has been removed") || jsonR.optString("response").contains("The user has logged out"))) {
                        dismissProgressDialog();
                        // Clears the stored identity and the Twitter and Facebook sessions, then
                        // restarts MainActivity so no screen keeps the signed-out user.
                        UserManager.signOut(getActivity());
                    } else {
                        dismissProgressDialog();
                        AlertClass.showAlert(getResources().getString(R.string.error_removing_user), getActivity());
                    }
                } catch (JSONException e) {
                    dismissProgressDialog();
                    AlertClass.showAlert(getResources().getString(R.string.error_removing_user), getActivity());
                    e.printStackTrace();
                }
            } else {
                dismissProgressDialog();
                AlertClass.showAlert(getResources().getString(R.string.error_removing_user), getActivity());
            }
        }

        @Override
        public void onError(String error) {
            dismissProgressDialog();
            AlertClass.showAlert(getResources().getString(R.string.error_removing_user), getActivity());
        }
    };

    /**
     * Runs only from the settings callbacks, after the notification request finishes, so a
     * password change is always attempted second. Example: current "a", new "b", confirm "" gives
     * changedPassword true and currentOk false, so the incomplete-info dialog is shown; current
     * "a", new "b", confirm "c" gives currentOk true and confirmOk false, so the mismatch dialog
     * is shown; matching non-empty values call changePassword.
     */
    private void saveChanges() {
        boolean confirmOk, currentOk, changePassOk;
        changedPassword = false;

        confirmOk = etNewPass.getText().toString().equals(etConfirmPass.getText().toString());

        // True only when all three fields have text; despite its name it covers completeness, not
        // the correctness of the current password.
        currentOk = !etNewPass.getText().toString().isEmpty() && !etConfirmPass.getText().toString().isEmpty() && !etCurrentPass.getText().toString().isEmpty();

        ResourcesFan10.getInstance(getActivity()).getUser();

        // Requires the current-password field to be enabled, so social accounts never count as
        // changing their password.
        if (etCurrentPass.isEnabled() && (!etCurrentPass.getText().toString().isEmpty() || !etNewPass.getText().toString().isEmpty() || !etConfirmPass.getText().toString().isEmpty())) {
            changedPassword = true;
        }

        if (!changedPassword && !changeNotifications) {
            showDialog(R.string.error_no_data_to_save, getActivity());
        } else if (changedPassword && ((!currentOk) || !confirmOk)) {

            if (currentOk) {
                showDialog(R.string.pass_no_match, getActivity());
            } else {
                showDialog(R.string.error_info_no_complete, getActivity());
            }

        } else {

            if (changedPassword) {
                changePassword(true);
            }

        }

    }

    /**
     * Sends the username with the current and new passwords as typed; hrNewPass handles the reply,
     * and the showDialog flag controls only whether a progress dialog is opened.
     */
    private void changePassword(boolean showDialog) {
        if (ManagerConnection.checkInternetConnection(getActivity())) {
            if (showDialog) {
                showProgressDialog(getActivity());
            }
            // Reloads the stored user if the shared instance has none, so the username lookup
            // below has a user to read.
            if (ResourcesFan10.getInstance(getActivity()).getUser() == null) {
                UserManager.loadUser(getActivity());
            }

            String name = ResourcesFan10.getInstance(getActivity()).getUser().getUsername();
            ConnectionsWSFan10 conn = new ConnectionsWSFan10(getActivity());
            conn.changeUserPassword(name, etCurrentPass.getText().toString(), etNewPass.getText().toString(), hrNewPass);
        } else {
            AlertClass.showAlert(getResources().getString(R.string.no_internet), getActivity());
        }
    }

    /**
     * The parameters are passed to the service in a different order (comment, reminder, goal,
     * sound) from this method's own order; the reply goes to hrChangeSettings.
     */
    private void changeSettings(int gameReminder,int goalSettings, int commentSettings, int soundSettings){
        if (ManagerConnection.checkInternetConnection(getActivity())) {
            showProgressDialog(getActivity());
            if (ResourcesFan10.getInstance(getActivity()).getUser() == null) {
                UserManager.loadUser(getActivity());
            }
            // Uses the in-memory user's id, unlike signOut, which reads the id from preferences.
            String id = ResourcesFan10.getInstance(getActivity()).getUser().getUserId();
            ConnectionsWSFan10 conn = new ConnectionsWSFan10(getActivity());
            conn.changeSettings(id + "", commentSettings, gameReminder, goalSettings, soundSettings, hrChangeSettings);
        } else {
            AlertClass.showAlert(getResources().getString(R.string.no_internet), getActivity());
        }

    }


    /**
     * On HTTP 200 with no "error" key, the returned User and optional Settings objects are parsed
     * into a fresh User, which is saved as the current user.
     */
    ManagerConnection.ConnectionHandlerResponse hrNewPass = new ManagerConnection.ConnectionHandlerResponse() {
        @Override
        public void onSuccess(ManagerConnection.ConnectionResponse connectionResponse) {
            if (connectionResponse.getStatusCode() == 200) {
                try {
                    JSONObject jsonResponse = new JSONObject(connectionResponse.getResponse());
                    if (jsonResponse.opt("error") == null) {
                        JSONObject users = jsonResponse.getJSONObject("response");
                        JSONObject jo = users.getJSONObject("User");
                        JSONObject jsettings = users.optJSONObject("Settings");
                        User user = new JSONParser(getActivity()).parseUserData(jo, jsettings);
                        if (ResourcesFan10.getInstance(getActivity()).getUser() == null) {
                            UserManager.loadUser(getActivity());
                        }

                        // Keeps the settings object already held in memory in place of the parsed
                        // one, so settings just saved by setSettingsState are not replaced by the
                        // server's copy.
                        if (ResourcesFan10.getInstance(getActivity()).getUser() != null && ResourcesFan10.getInstance(getActivity()).getUser().getSettings() != null) {
                            user.setSettings(ResourcesFan10.getInstance(getActivity()).getUser().getSettings());
                        }
                        // social acccount
                        user.setSocialAccount(false);

                        UserManager.saveUser(user, getActivity());
                        dismissProgressDialog();
                        AlertClass.showAlert(getResources().getString(R.string.changed_settings), getActivity());
                    } else {

                        // When the settings request failed, an alert appears only if no new
                        // password was entered; otherwise nothing is shown. When settings
                        // succeeded, a typed new password means the password change failed, and an
                        // empty one means only the settings changed.
                        dismissProgressDialog();
                        if (!settingSave) {
                            if (etNewPass.getText() == null || etNewPass.getText().toString().isEmpty()) {
                                AlertClass.showAlert(getResources().getString(R.string.no_data), getActivity());
                            }
                        } else {
                            if (etNewPass.getText() != null && !etNewPass.getText().toString().isEmpty()) {
                                AlertClass.showAlert(getResources().getString(R.string.error_changing_password), getActivity());
                            } else {
                                AlertClass.showAlert(getResources().getString(R.string.changed_settings), getActivity());
                            }
                        }
                    }
                } catch (Exception e) {
                    // A parse failure or a missing "response"/"User" object is treated like a
                    // service error, with the same alert choice as the branch above.
                    dismissProgressDialog();
                    if (!settingSave) {
                        if (etNewPass.getText() == null || etNewPass.getText().toString().isEmpty()) {
                            AlertClass.showAlert(getResources().getString(R.string.no_data), getActivity());
                        }
                    } else {
                        if (etNewPass.getText() != null && !etNewPass.getText().toString().isEmpty()) {
                            AlertClass.showAlert(getResources().getString(R.string.error_changing_password), getActivity());
                        } else {
                            AlertClass.showAlert(getResources().getString(R.string.changed_settings), getActivity());
                        }
                    }
                    e.printStackTrace();
                }


            } else {
                // Any non-200 status is reported as a failed password change, whatever settingSave
                // holds.
                dismissProgressDialog();
                AlertClass.showAlert(getResources().getString(R.string.error_changing_password), getActivity());
            }
        }

        @Override
        public void onError(String error) {
            dismissProgressDialog();
            // The same alert choice as the error-key branch; a transport error after a settings
            // failure stays silent when a new password was typed.
            if (!settingSave) {
                if (etNewPass.getText() == null || etNewPass.getText().toString().isEmpty()) {
                    AlertClass.showAlert(getResources().getString(R.string.no_data), getActivity());
                }
            } else {
                if (etNewPass.getText() != null && !etNewPass.getText().toString().isEmpty()) {
                    AlertClass.showAlert(getResources().getString(R.string.error_changing_password), getActivity());
                } else {
                    AlertClass.showAlert(getResources().getString(R.string.changed_settings), getActivity());
                }
            }
        }
    };

    ManagerConnection.ConnectionHandlerResponse hrChangeSettings = new ManagerConnection.ConnectionHandlerResponse() {
        @Override
        public void onSuccess(ManagerConnection.ConnectionResponse connectionResponse) {
            // saveChanges runs before the status is checked, so the password step starts even when
            // the settings reply is not a 200 or is not confirmed.
            dismissProgressDialog();
            settingSave = true;
            saveChanges();
            if (connectionResponse.getStatusCode()== 200) {

                try {
                    JSONObject jsonRespon = new JSONObject(connectionResponse.getResponse());
                    if (jsonRespon.opt("error") == null) {
                        // Local settings are stored only when the server returns this exact
                        // confirmation text, compared case-insensitively.
                        if (jsonRespon.optString("response") != null && jsonRespon.optString("response").equalsIgnoreCase("The user setting have been updated")) {
                          setSettingsState();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onError(String error) {
            dismissProgressDialog();
            // Clearing the flag makes hrNewPass choose the alerts for a failed settings save if a
            // password change follows.
            settingSave = false;
            saveChanges();
            // When no password change is pending, the user is told that nothing was saved.
            if (!changedPassword) {
                AlertClass.showAlert(getResources().getString(R.string.no_data), getActivity());
            }
        }
    };

    /**
     * Writes the current flag values onto the in-memory user's settings, if present, and into
     * preferences. isNewComment and isSoundActivated still hold the values read by
     * initButtonsState, not the 0 and 1 sent by onClick.
     */
    private void setSettingsState(){

        if (ResourcesFan10.getInstance(getActivity()).getUser() == null) {
            UserManager.loadUser(getActivity());
        }
        if (ResourcesFan10.getInstance(getActivity()).getUser() != null && ResourcesFan10.getInstance(getActivity()).getUser().getSettings() != null) {
                ResourcesFan10.getInstance(getActivity()).getUser().getSettings().setNotification_comments(isNewComment ? 1 : 0);
                ResourcesFan10.getInstance(getActivity()).getUser().getSettings().setNotification_match_goal(isGoalScored ? 1 : 0);
                ResourcesFan10.getInstance(getActivity()).getUser().getSettings().setNotification_match_reminder(isGameReminder ? 1 : 0);
                ResourcesFan10.getInstance(getActivity()).getUser().getSettings().setNotification_sound(isSoundActivated ? 1 : 0);
        }

        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt("soundActivated", isSoundActivated ? 1 : 0);
        editor.putInt("gameReminder", isGameReminder ? 1 : 0);
        editor.putInt("goalScored", isGoalScored ? 1 : 0);
        editor.putInt("newComments", isNewComment ? 1 : 0);
        // commit writes synchronously, so the values are on disk before this callback returns.
        editor.commit();
    }

    /**
     * This function sets the button states from the current user's settings.
     */
    private void initButtonsState(){

        if (ResourcesFan10.getInstance(getActivity()).getUser() == null) {
            UserManager.loadUser(getActivity());
        }
        // Also sets the user field; onCreateView sets it again from the shared instance.
        user = ResourcesFan10.getInstance(getActivity()).getUser();
        if (user != null && user.getSettings() != null) {


            // Only a stored value of 1 turns a flag on; any other value, such as 0 or 2, turns it
            // off.
            if (user.getSettings().getNotification_comments() == 1) {
                isNewComment = true;
            } else {
                isNewComment = false;
            }
            if (user.getSettings().getNotification_match_goal() == 1) {
                isGoalScored = true;
            } else {
                isGoalScored = false;
            }
            if (user.getSettings().getNotification_match_reminder() ==1){
                isGameReminder = true;
            } else {
                isGameReminder = false;
            }
            if (user.getSettings().getNotification_sound() == 1) {
                isSoundActivated = true;
            } else {
                isSoundActivated = false;
            }
        }
    }

}
