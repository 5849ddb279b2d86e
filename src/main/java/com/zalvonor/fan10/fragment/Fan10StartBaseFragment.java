package com.zalvonor.fan10.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.zalvonor.fan10.MainActivity;
import com.zalvonor.fan10.R;
import com.f10.login.LandingActivity;
import com.utilities.data.HandlerResponseData;

/**
 * Fragment with base methods to control the MainActivity layout
 *
 */
public class Fan10StartBaseFragment extends Fragment {

    /**
     * One dialog per fragment, created lazily and reused by later calls.
     */
    private ProgressDialog progressDialog = null;

    /**
     * This method get the ProgressDialog to handler the loading component
     *
     * @param context Activity context
     */
    protected void showProgressDialog(Context context) {
        // Created only on the first call, with that call's context. Later calls reshow the same
        // dialog even if they pass a different context.
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(context,
                    getString(R.string.app_name),
                    getString(R.string.loading));
        }

        progressDialog.show();
    }

    /**
     * This method dismiss the progressDialog component to hide the progress indicator
     */
    protected void dismissProgressDialog() {
        // Dismisses but keeps the instance, so the next showProgressDialog reuses it.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Sets the string resource to tv_title_header TextView
     *
     * @param resource string id
     */
    protected void setTitleHeader(int resource) {
        setTitleHeader(getString(resource));
    }

    /**
     * Sets the string to tv_title_header TextView
     *
     * @param title string data
     */
    protected void setTitleHeader(String title) {

        // A null title is ignored, and the previous header text stays.
        if (title == null) {
            return;
        }

        // Like every action-bar helper here, this does nothing when the host is not MainActivity.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setTitleHeader(title);
        }
    }

    /**
     * Sets the background color to actionBar View
     *
     * @param resource color id
     */
    protected void setBackgroundColorActionBar(int resource) {
        // Also requires MainActivity's actionBar to be set, since it may still be null.
        if (getActivity() instanceof MainActivity && (((MainActivity) getActivity())).actionBar != null) {
            (((MainActivity) getActivity())).actionBar.setBackgroundResource(resource);
        }
    }

    /**
     * Sets the image resource to btnOption ImageButton
     *
     * @param resource image id
     * @param listener new listener
     */
    protected void setOption(int resource, View.OnClickListener listener) {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setOption(resource, listener);
        }

    }

    /**
     * Sets the image resource to btnOption2 ImageButton
     *
     * @param resource image id
     * @param listener new listener
     */
    protected void setOption2(int resource, View.OnClickListener listener) {

        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setOption2(resource, listener);
        }
    }

    /**
     * Hide the btnOption2
     */
    protected void hideOption2() {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).hideOption2();
        }
    }

    /**
     * Hide the btnOption
     */
    protected void hideOption() {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).hideOption();
        }
    }

    /**
     * Sets the image resource to btnMenu ImageView
     *
     * @param resource image id
     */
    protected void setMenuButton(int resource, View.OnClickListener listener) {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setMenuButton(resource, listener);
        }
    }

    /**
     * Method que agrega un OnClickListener a tv_title_header TextView
     *
     * @param listener OnClickListener
     */
    protected void setTitleClickListener(View.OnClickListener listener) {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setTitleClickListener(listener);
        }
    }

    /**
     * Method that sets the actionBar config at the normal state
     */
    protected void setMenuButtonNormal() {
        // Restores the action bar to its default state through MainActivity.initWidget.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).initWidget();
        }
    }

    /**
     * This method hides the message layout of the activity main
     */
    protected void goneMsg() {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).goneMsg();
        }
    }

    /**
     * Sets the string resource to tv_msg and tv_subtitle_msg TextView's
     *
     * @param stringRes string resource
     */
    protected void setMsg(int stringRes) {
        // Every setMsg overload funnels into the three-argument version, passing null for the
        // parts it omits.
        setMsg(getString(stringRes), null, null);
    }

    /**
     * Sets the string resource to tv_msg and tv_subtitle_msg
     *
     * @param stringRes    primary string resource
     * @param substringRes substring resource
     */
    protected void setMsg(int stringRes, int substringRes) {
        setMsg(getString(stringRes), getString(substringRes), null);
    }

    /**
     * Sets the string to tv_msg and tv_subtitle_msg
     *
     * @param message primary String
     */
    protected void setMsg(String message) {
        setMsg(message, null, null);
    }

    /**
     * Sets the string to tv_msg and tv_subtitle_msg
     *
     * @param message    primary String
     * @param subMessage String
     */
    protected void setMsg(String message, String subMessage) {
        setMsg(message, subMessage, null);
    }

    /**
     * Sets the string resource to tv_msg TextView and the listener to MSG view
     *
     * @param stringRes primary string resource
     * @param listener  View.OnClickListener
     */
    protected void setMsg(int stringRes, View.OnClickListener listener) {
        setMsg(getString(stringRes), null, listener);
    }

    /**
     * Sets the string resource to tv_msg TextView
     *
     * @param stringRes    primary string resource
     * @param substringRes substring resource
     * @param listener     View.OnClickListener
     */
    protected void setMsg(int stringRes, int substringRes, View.OnClickListener listener) {
        setMsg(getString(stringRes), getString(substringRes), listener);
    }

    /**
     * Sets the string to tv_msg TextView and the listener to MSG view
     *
     * @param message  primary String
     * @param listener View.OnClickListener
     */
    protected void setMsg(String message, View.OnClickListener listener) {
        setMsg(message, null, listener);
    }

    /**
     * Sets the string to tv_msg TextView and the listener to MSG view
     *
     * @param message    primary String
     * @param subMessage substring String
     * @param listener   View.OnClickListener
     */
    protected void setMsg(String message, String subMessage, View.OnClickListener listener) {
        // Message and sub-message are shown only when the host is MainActivity.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setMsg(message, subMessage, listener);
        }
    }

    /**
     * Method that shows the given message for an error type
     *
     * @param typeError error types @HandlerResponseData.TypeError
     * @param context   Activity context
     * @param messageId string resource of the message
     */
    protected void handlerErrorType(HandlerResponseData.TypeError typeError, Context context, int messageId) {
        // Every listed type shows the caller's message. Types not listed, such as EMAIL_WRONG,
        // show nothing.
        switch (typeError) {
            case ERROR_INPUT:
                showDialog(messageId, context);
                break;
            case NO_DATA:
                showDialog(messageId, context);
                break;
            case NO_INTERNET:
                showDialog(messageId, context);
                break;
            case NO_RESPONSE_WEB_SERVICE:
                showDialog(messageId, context);
                break;
            case USER_WRONG:
                showDialog(messageId, context);
                break;
            default:
                break;
        }
    }


    /**
     * Method that shows a generic error message
     *
     * @param typeError error types @HandlerResponseData.TypeError
     * @param context   Activity context
     */
    protected void handlerErrorType(HandlerResponseData.TypeError typeError, Context context) {
        // Picks a default message for each type. Unlisted types show nothing.
        switch (typeError) {
            case ERROR_INPUT:
                showDialog(R.string.error_input, context);
                break;
            case NO_DATA:
                showDialog(R.string.no_data, context);
                break;
            case NO_INTERNET:
                showDialog(R.string.no_internet, context);
                break;
            case NO_RESPONSE_WEB_SERVICE:
                showDialog(R.string.no_response_web_service, context);
                break;
            case USER_WRONG:
                showDialog(R.string.user_wrong, context);
                break;
            case EMAIL_WRONG:
                showDialog(R.string.email_wrong, context);
                break;
            default:
                break;
        }
    }

    /**
     * Shows a non cancelable alert dialog with the given message
     *
     * @param resource message string resource
     * @param context  Activity context
     */
    protected void showDialog(int resource, Context context) {
        // A null context means no dialog is shown and no exception is thrown.
        if (context == null) {
            return;
        }

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);

        // Not cancelable, so back and outside touches do not close it; only the accept button
        // does, by cancelling it.
        alertDialog.setMessage(resource)
                .setTitle(R.string.app_name)
                .setCancelable(false)
                .setNeutralButton(R.string.accept,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
        AlertDialog alert = alertDialog.create();
        alert.show();
    }

    /**
     * Method that shows the loading indicator of the MainActivity
     */
    protected void showLoading() {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).showLoading();
        }
    }

    /**
     * Method that hides the loading indicator of the MainActivity
     */
    protected void cancelLoading() {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).cancelLoading();
        }
    }

    //Method that launches the LandingActivity
    protected void launchLogin() {
        // Starts LandingActivity on top; the current activity is not finished.
        Intent loginIntent = new Intent(getActivity(), LandingActivity.class);
        getActivity().startActivity(loginIntent);
    }

    /**
     * This method is for verify that this instance of this fragment is alive
     * @return true if the fragment is added and its activity is not finishing
     */
    public boolean isAlive(){
        // Call this before touching UI from async callbacks. It is true only when the fragment is
        // added, has an activity, and that activity is not finishing.
        return this.isAdded() && this.getActivity() != null && !this.getActivity().isFinishing();
    }


}
