/*
 * Lets a signed-in user post a text or image comment on a News item through the app's own web
 * service, and report comments. setBoton makes a view open the dialog_comments dialog through
 * comenta, which caches the input views and attaches the shared click listener to the send button.
 * On send, the listener reloads the user and requires a valid one, opening LandingActivity
 * otherwise. It then sends the typed text or, if there is none, the added bitmap through
 * ConnectionsWSFan10. chatMessageIdForReply marks the post as a reply when it is non-negative.
 * handlerResponseSend resets the input state and, on status 200, records analytics and opens
 * NewDetailActivity for the news. Reports go from showReportCommentDialog to clComment, then
 * reportComment, then HandlerReportComment.
 */
package com.com.fan10.comentario;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvonor.fan10.NewDetailActivity;
import com.zalvonor.fan10.R;
import com.zalvonor.fan10.data.ConnectionsWSFan10;
import com.zalvonor.fan10.data.ManagerConnection;
import com.zalvonor.fan10.entities.ChatMessage;
import com.zalvonor.fan10.entities.News;
import com.zalvonor.fan10.entities.User;
import com.zalvonor.fan10.utils.AlertClass;
import com.zalvonor.fan10.utils.AnalyticsManager;
import com.zalvonor.fan10.utils.Log;
import com.zalvonor.fan10.utils.PhotoManager;
import com.zalvonor.fan10.utils.ResourcesFan10;
import com.zalvonor.fan10.utils.UserManager;
import com.f10.login.LandingActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;

public class Fan10Comentario implements IComentario {
    private Context context;
    private News mNew;
    private final Dialog alert;
    /**
     * True while an image upload is in flight; both response callbacks clear it.
     */
    private boolean isSendingImage = false;
    /**
     * Tracks whether the emoji panel is open, so a tap on the text field hides it only when shown.
     */
    private boolean isEmojiVisible = false;
    /**
     * Camera output file; null when it could not be created.
     */
    private File myPictureFile = null;
    /**
     * Ids of reported messages, stored as strings once a report request returns successfully.
     */
    private ArrayList<String> reportedMessagesId = new ArrayList<>();
    /**
     * -1 means a new comment. Any value of 0 or more is sent as the id being replied to, and it
     * resets to -1 after a successful send.
     */
    private int chatMessageIdForReply = -1;
    private ImageView ivAddImage;
    private FrameLayout emojiconLayout;
    private ImageView ivEmoticon;
    private EditText etSendMessage;
    private ImageView ivImageAdded;
    /**
     * Sent by sendImage, but only when ivImageAdded is visible and no text is pending.
     */
    private Bitmap imageBitmap;
    private ImageView btnSend;
    private User user;
    /**
     * Absolute path of the camera output file; null if file creation failed.
     */
    private String mCurrentPhotoPath = "";
    @SuppressLint("UseSparseArrays")
    private LinkedList<LinkedList<ChatMessage>> messagesPerPage = new LinkedList<LinkedList<ChatMessage>>();
    private ProgressDialog dialog;
    /**
     * Non-null while a showAlert dialog is open; this stops a second alert from stacking on it.
     */
    private AlertDialog.Builder alertDialog;
    private Dialog alertParent;
    private View boton;

    public Fan10Comentario(Context context, News mNew) {
        this.context = context;
        this.mNew = mNew;
        // Inflated once; comenta reuses this dialog on every click.
        alert = new Dialog(context, R.style.CustomDialogTheme);
        alert.setContentView(R.layout.dialog_comments);
    }

    @Override
    public void setAlertParent(Dialog alertParent) {
        this.alertParent = alertParent;
    }

    @Override
    public void setBoton(View boton) {
        this.boton = boton;
        this.boton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click looks up the dialog's views again and shows the dialog.
                comenta();
            }
        });
    }

    private void comenta() {
        etSendMessage = (EditText) alert.findViewById(R.id.etSendMessage);
        ivImageAdded = (ImageView) alert.findViewById(R.id.ivImageAdded);
        btnSend = (ImageView) alert.findViewById(R.id.btnSend);
        emojiconLayout = (FrameLayout) alert.findViewById(R.id.emojiconLayout);
        ivEmoticon = (ImageView) alert.findViewById(R.id.ivEmoticon);
        Log.e("Fan10Comentario", "emojiconLayout" + emojiconLayout);
        // Only the send button is wired here; the other cases in the listener respond only to
        // views that have this listener attached.
        btnSend.setOnClickListener(listener);

        alert.show();
    }

    private void showPickImageDialog() {
        // A local dialog that shadows the comment dialog field; it closes after either choice.
        final Dialog alert = new Dialog(context, R.style.CustomDialogTheme);
        alert.setContentView(R.layout.dialog_pick_image);
        TextView tvTakePhoto = (TextView) alert.findViewById(R.id.tvTakePhoto);
        TextView tvSelectImage = (TextView) alert.findViewById(R.id.tvSelectImage);
        tvTakePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchTakePictureIntent();
                alert.dismiss();
            }
        });
        tvSelectImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchGalleryIntent();
                alert.dismiss();
            }
        });
        alert.show();
    }

    private void dispatchGalleryIntent() {
        // The result arrives under request code 2 in the Activity's onActivityResult, so the
        // context must be an Activity.
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        ((Activity) context).startActivityForResult(photoPickerIntent, 2);
    }

    private void hideEmoji() {
        isEmojiVisible = false;
        emojiconLayout.setVisibility(View.GONE);
    }

    /**
     * Shared handler that dispatches on the clicked view's id.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            switch (v.getId()) {
                case R.id.iv_menu_actionbar:
                    ((Activity) context).onBackPressed();
                    break;
                case R.id.ivEmoticon:
                    // Opening emoji hides the soft keyboard so the panel and the keyboard do not
                    // compete for space.
                    isEmojiVisible = true;
                    emojiconLayout.setVisibility(View.VISIBLE);
                    imm.hideSoftInputFromWindow(etSendMessage.getWindowToken(), 0);
                    break;
                case R.id.ivAddImage:
                    showPickImageDialog();
                    break;
                case R.id.etSendMessage:
                    if (isEmojiVisible) hideEmoji();
                    break;

                case R.id.btnSend:
                    // The user is reloaded before the check, so a login made elsewhere is picked
                    // up.
                    UserManager.loadUser(context);
                    user = ResourcesFan10.getInstance(context).getUser();
                    if (user != null && user.getUserId() != null && UserManager.userValid(user)) {
                        // Text has priority: if both text and an added image exist, only the text
                        // is sent. If neither exists, nothing is sent, but the keyboard and emoji
                        // panel are still hidden.
                        if (etSendMessage.getText() != null
                                && !etSendMessage.getText().toString().isEmpty()
                                && etSendMessage.getVisibility() == View.VISIBLE) {
                            String message = etSendMessage.getText().toString();
                            // Cleared before sending; sendChatMessage puts it back when there is
                            // no connection.
                            etSendMessage.setText("");
                            // Disabled until a response callback, or the offline path, enables it
                            // again, which blocks a double submit.
                            btnSend.setEnabled(false);
                            sendChatMessage(message);
                        } else if (imageBitmap != null && ivImageAdded.getVisibility() == View.VISIBLE) {
                            btnSend.setEnabled(false);
                            sendImage();
                        }
                        imm.hideSoftInputFromWindow(etSendMessage.getWindowToken(), 0);
                        hideEmoji();
                    } else {
                        launchLogin();
                    }
                    break;
                case R.id.flagPeople:
                    showReportCommentDialog(v);
                    break;
            }

        }

    };

    private void sendImage() {
        // Stays empty when no user or user id is available and is sent that way.
        String userId = "";

        if (ManagerConnection.checkInternetConnection(context)) {
            {
                user = ResourcesFan10.getInstance(context).getUser();

                if (user != null)
                    if (user.getUserId() != null)
                        userId = user.getUserId();
            }


            isSendingImage = true;
            ConnectionsWSFan10 loadWS = new ConnectionsWSFan10(context);

            // The string concatenation turns the ids into strings; a null reply id posts a
            // top-level comment.
            if (chatMessageIdForReply < 0) {
                loadWS.setChatImageNews("" + userId, "" + mNew.getId(), null, imageBitmap, handlerResponseSend);
            } else {
                loadWS.setChatImageNews("" + userId, "" + mNew.getId(), "" + chatMessageIdForReply, imageBitmap, handlerResponseSend);
            }
        } else {
            // Offline: the button is re-enabled and the bitmap is kept, so the user can retry.
            btnSend.setEnabled(true);
            showAlert(context.getResources().getString(R.string.no_internet), context);
        }


    }

    private void sendChatMessage(String message) {
        if (ManagerConnection.checkInternetConnection(context)) {

            ConnectionsWSFan10 loadWS = new ConnectionsWSFan10(context);
            // Same user lookup as sendImage; an empty id is sent if none is found.
            String userId = "";
            {
                user = ResourcesFan10.getInstance(context).getUser();

                if (user != null)
                    if (user.getUserId() != null)
                        userId = user.getUserId();
            }

            if (chatMessageIdForReply < 0) {
                loadWS.setChatMessagesNews("" + userId, message, "" + mNew.getId(), null, handlerResponseSend);
            } else {
                loadWS.setChatMessagesNews("" + userId, message, "" + mNew.getId(), "" + chatMessageIdForReply, handlerResponseSend);
            }
        } else {
            // Restores the text cleared by the listener, so nothing typed is lost when offline.
            etSendMessage.setText(message);
            btnSend.setEnabled(true);
            showAlert(context.getResources().getString(R.string.no_internet), context);
        }

    }

    /**
     * Shared by text and image sends; it restores the input state before checking the result.
     */
    ManagerConnection.ConnectionHandlerResponse handlerResponseSend = new ManagerConnection.ConnectionHandlerResponse() {
        @Override
        public void onSuccess(ManagerConnection.ConnectionResponse connectionResponse) {

            // The comment dialog closes whatever the status code, so on failure only the alert
            // remains.
            alert.dismiss();
            chatMessageIdForReply = -1;
            isSendingImage = false;
            btnSend.setEnabled(true);
            ivImageAdded.setVisibility(View.GONE);
            etSendMessage.setVisibility(View.VISIBLE);
            ivEmoticon.setVisibility(View.VISIBLE);
            // Only status 200 counts as sent; any other code shows message_not_sended.
            if (connectionResponse.getStatusCode() == 200) {
                Log.i("ChatFragment", "Sended Chat Message");
                try {
                    AnalyticsManager.sendUserCommentOnSocialNetwork(context, mNew.getText(),
                            "", "", mNew.getAuthor() != null ? mNew.getAuthor() : "", "", "FAN10", "newComment", "");

                } catch (Exception e) {
                    e.printStackTrace();
                }
                Intent intent = new Intent(context, NewDetailActivity.class);

                // The same news is placed under two extra keys for NewDetailActivity.
                intent.putExtra("selectedNew", mNew);
                intent.putExtra("new", mNew);
                context.startActivity(intent);
            } else {
                showAlert(context.getResources().getString(R.string.message_not_sended), context);
            }
        }

        @Override
        public void onError(String s) {
            btnSend.setEnabled(true);
            isSendingImage = false;
            // Shows no_data and closes the comment dialog; the reply id and typed input are left
            // as they were.
            showAlert(context.getResources().getString(R.string.no_data), context);
            alert.dismiss();
        }
    };

    private void dispatchTakePictureIntent() {
        // Launched with request code 1. When file creation fails, the intent goes out without
        // EXTRA_OUTPUT, and both the file and path fields are null.
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        {
            // Create the File where the photo should go
            try {
                myPictureFile = PhotoManager.createImageFile();
                mCurrentPhotoPath = myPictureFile.getAbsolutePath();
                // EXTRA_OUTPUT asks the camera app to write the full-size photo to this file URI.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(myPictureFile));
            } catch (IOException ex) {
                ex.printStackTrace();
                myPictureFile = null;
                mCurrentPhotoPath = null;
                // Error occurred while creating the File
            }
        }

        ((Activity) context).startActivityForResult(takePictureIntent, 1);


    }

    private void showReportCommentDialog(final View v) {
        UserManager.loadUser(context);
        user = ResourcesFan10.getInstance(context).getUser();
        // Reporting needs the same valid user as sending; otherwise the login screen opens.
        if (user != null && user.getUserId() != null && UserManager.userValid(user)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(R.string.report_comment);
            builder.setPositiveButton(R.string.report, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    clComment(v);
                }
            });
            // "No" only closes the dialog.
            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });
            builder.show();
        } else {
            launchLogin();
        }

    }

    /**
     * v must be an ImageView tagged with its ChatMessage. The flag is switched on and disabled
     * before the request, and no failure path here reverts it.
     */
    private void clComment(View v) {
        ImageView imageView = (ImageView) v;
        imageView.setImageResource(R.drawable.ic_flag_on);
        imageView.setEnabled(false);
        ChatMessage message = (ChatMessage) v.getTag();
        reportComment(message);
    }

    private void reportComment(ChatMessage message) {
        String userId = "";
        user = ResourcesFan10.getInstance(context).getUser();
        if (user != null)
            if (user.getUserId() != null)
                userId = user.getUserId();
        if (ManagerConnection.checkInternetConnection(context)) {
            // Kept in a field so HandlerReportComment can dismiss it.
            dialog = ProgressDialog.show(context, "", context.getResources().getString(R.string.loading));
            ConnectionsWSFan10 loadWS = new ConnectionsWSFan10(context);

            loadWS.reportComment(userId, message.getId(), new HandlerReportComment(message.getId()));
        } else {
            // Offline goes through AlertClass instead of showAlert, and the flag set by clComment
            // stays on.
            AlertClass.showAlert(context.getResources().getString(R.string.no_internet), context);
        }


    }

    protected void launchLogin() {
        Intent intent = new Intent(context, LandingActivity.class);
        context.startActivity(intent);
    }

    /**
     * Shows at most one alert at a time: while one is open, further messages are dropped. Accept
     * clears the builder so the next call shows again, and any exception is printed.
     */
    public void showAlert(String msg, Context ctx) {
        try {
            if (alertDialog == null) {
                alertDialog = new AlertDialog.Builder(ctx);
                alertDialog.setMessage(msg);
                alertDialog.setCancelable(false);
                alertDialog.setPositiveButton(R.string.accept,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                alertDialog = null;
                            }
                        });
                alertDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Carries the reported message's id to the response.
     */
    private class HandlerReportComment implements ManagerConnection.ConnectionHandlerResponse {
        private int reportedMessageId;

        public HandlerReportComment(int reportedMessageId) {
            this.reportedMessageId = reportedMessageId;
        }

        @Override
        public void onSuccess(ManagerConnection.ConnectionResponse connectionResponse) {
            if (dialog != null)
                dialog.dismiss();
            // The id is recorded before the status check, so a non-200 response still adds it.
            reportedMessagesId.add(String.valueOf(reportedMessageId));
            if (connectionResponse.getStatusCode() != 200) {
                AlertClass.showAlert(context.getResources().getString(R.string.no_data), context);

            }
        }

        @Override
        public void onError(String s) {
            // On error it only closes the progress dialog; no message is shown.
            if (dialog != null)
                dialog.dismiss();
        }
    }
}
