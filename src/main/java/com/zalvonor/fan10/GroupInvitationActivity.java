/*
 * Shows a pending group invitation and lets the user accept or decline it through the web service.
 * The group comes from the launching intent's "GroupName" extra, and it fills the action bar
 * title, the invitation text and the group image. Join and decline each check connectivity, show a
 * progress dialog kept in a shared field and send the user id and group id with their own handler.
 * Each handler dismisses that dialog. An accepted reply opens the group chat, a valid decline
 * reply closes the screen, and non-200 replies, unparsable bodies and connection errors show the
 * no-data alert.
 */
package com.zalvonor.fan10;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvonor.fan10.data.ConnectionsWSFan10;
import com.zalvonor.fan10.data.ManagerConnection;
import com.zalvonor.fan10.entities.Group;
import com.zalvonor.fan10.utils.AlertClass;
import com.zalvonor.fan10.utils.ResourcesFan10;
import com.f10.v2.SearchTeamActivityV2;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupInvitationActivity extends Activity {

    private ImageView ivGroup;
    private TextView title, tvInvited, tvGroupName, btnJoin, btnDecline;
    private RelativeLayout btnBack;
    /**
     * Assigned only when the "GroupName" extra is present; initText, initImage and both requests
     * read it.
     */
    private Group mGroup;
    /**
     * Shared by join and decline: each request overwrites it, and the matching handler dismisses
     * whichever dialog is current.
     */
    private ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_invitation);
        // Must run before initText and initImage, because those write into the views it looks up.
        initViews();
        Bundle bundle = getIntent().getExtras();
        // The same "GroupName" key is used when the group is forwarded to GroupChatActivity after
        // accepting.
        if (bundle.getSerializable("GroupName") != null) {
            mGroup = (Group) bundle.getSerializable("GroupName");
        }

        initText();
        initImage();

        btnDecline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                declineInvitation();
            }
        });

        btnJoin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                joinGroup();
            }
        });
    }

    private void declineInvitation() {
        // Offline, only an alert is shown: no dialog is opened and no request is sent, so nothing
        // needs dismissing.
        if (ManagerConnection.checkInternetConnection(GroupInvitationActivity.this)) {
            dialog = ProgressDialog.show(GroupInvitationActivity.this, "", getResources().getString(R.string.loading));
            // The numeric ids are turned into strings by concatenating with an empty string; for
            // example, a user id of 42 is sent as "42".
            new ConnectionsWSFan10(GroupInvitationActivity.this).declineGroupInvitation("" + ResourcesFan10.getInstance(GroupInvitationActivity.this).getUser().getUserId(),
                    "" + mGroup.getGroupId(), handlerResponseDecline);
        } else {
            AlertClass.showAlert(getResources().getString(R.string.no_internet), GroupInvitationActivity.this);
        }
    }

    private void joinGroup() {
        if (ManagerConnection.checkInternetConnection(GroupInvitationActivity.this)) {
            dialog = ProgressDialog.show(GroupInvitationActivity.this, "", getResources().getString(R.string.loading));
            new ConnectionsWSFan10(GroupInvitationActivity.this).confirmGroupInvitation("" + ResourcesFan10.getInstance(GroupInvitationActivity.this).getUser().getUserId(),
                    "" + mGroup.getGroupId(), handlerResponseConfirm);
        } else {
            AlertClass.showAlert(getResources().getString(R.string.no_internet), GroupInvitationActivity.this);
        }
    }

    /**
     * The null check lets this work with layouts that have no option container; when present, it
     * gets a search icon and opens team search on tap.
     */
    private void setOption() {
        View option = findViewById(R.id.container_option_actionbar);

        if (option != null) {
            option.setVisibility(View.VISIBLE);
            option.setOnClickListener(onClickListenerSearchTeam);


            ((ImageView) findViewById(R.id.iv_option_actionbar)).setImageResource(R.drawable.ic_search);
        }
    }

    View.OnClickListener onClickListenerSearchTeam = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent searchTeam = new Intent(GroupInvitationActivity.this, SearchTeamActivityV2.class);
            startActivity(searchTeam);
        }
    };

    private void initText() {
        // The title and the body both show the name upper-cased with the default locale, so
        // "Weekend Five" appears as "WEEKEND FIVE".
        title.setText(mGroup.getGroupName().toUpperCase());
        tvGroupName.setText(mGroup.getGroupName().toUpperCase());
        // Joins the creator, the localized invitation text and the upper-cased group name, with
        // single spaces between them.
        String textInvite = mGroup.getCreator() + " " + getResources().getString(R.string.invited_group) + " " + mGroup.getGroupName().toUpperCase();
        tvInvited.setText(textInvite);
    }

    private void initViews() {
        setOption();
        title = (TextView) findViewById(R.id.tv_title_actionbar);
        tvInvited = (TextView) findViewById(R.id.tvInvited);
        tvGroupName = (TextView) findViewById(R.id.tvGroupName);
        btnJoin = (TextView) findViewById(R.id.btnJoin);
        btnDecline = (TextView) findViewById(R.id.btnDecline);
        // Tapping the action bar menu container finishes the activity and returns to the previous
        // screen.
        btnBack = (RelativeLayout) findViewById(R.id.container_menu_actionbar);

        ivGroup = (ImageView) findViewById(R.id.iv_group_image);

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    private void initImage() {
        // Records URIs that have already faded in, so the fade runs once per URI for this load.
        // The list is local to this call and is wrapped as synchronized.
        final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        // The launcher icon stands in for an empty URI or a failed load. Decoding subsamples by
        // powers of two, and results stay cached in memory.
        DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.ic_launcher)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .showImageOnFail(R.drawable.ic_launcher)
                .cacheInMemory()
                .build();

        ImageLoader imageLoader = ResourcesFan10.getInstance(this).getImageLoader();

        String imageUrl = mGroup.getGroupImage();

        // With a null URL no load starts, and the image view keeps whatever the layout gave it.
        if (imageUrl != null) {
            imageLoader.displayImage(imageUrl, ivGroup, displayImageOptions, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    super.onLoadingStarted(imageUri, view);

                    ImageView IV = (ImageView) view;
                    // Clears the previous drawable, so no stale picture shows while the new one
                    // loads.
                    IV.setImageDrawable(null);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    super.onLoadingCancelled(imageUri, view);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    super.onLoadingFailed(imageUri, view, failReason);

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // Only a non-null bitmap shown for the first time gets the 500 ms fade-in;
                    // later completions for the same URI are shown without animation.
                    if (loadedImage != null) {
                        ImageView imageView = (ImageView) view;
                        boolean firstDisplay = !displayedImages.contains(imageUri);
                        if (firstDisplay) {
                            FadeInBitmapDisplayer.animate(imageView, 500);
                            displayedImages.add(imageUri);
                        }
                    }
                }

            });
        }
    }

    ManagerConnection.ConnectionHandlerResponse handlerResponseConfirm = new ManagerConnection.ConnectionHandlerResponse() {
        @Override
        public void onSuccess(ManagerConnection.ConnectionResponse response) {
            // Dismissed before any check, so the dialog closes on every reply, including failed
            // ones.
            dialog.dismiss();

            // Any status other than 200 counts as a failure, whatever the body holds.
            if (response.getStatusCode() == 200) {
                try {
                    JSONObject result = new JSONObject(response.getResponse());
                    JSONObject resultObject = result.optJSONObject("response");

                    if (resultObject != null) {
                        String message = resultObject.optString("description");
                        // Navigation depends on the description containing this exact English
                        // phrase. A 200 reply with readable JSON but a different description
                        // leaves the screen open with no alert.
                        if (message != null && message.contains("The user has accepted the invitation")) {
                            Intent groupChat = new Intent(GroupInvitationActivity.this, GroupChatActivity.class);
                            // The group is marked as no longer an invitation before it goes into
                            // the intent. Finishing afterwards removes the invitation screen from
                            // the back stack.
                            mGroup.setInvite(false);
                            groupChat.putExtra("GroupName", mGroup);
                            startActivity(groupChat);
                            finish();
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    AlertClass.showAlert(getResources().getString(R.string.no_data), GroupInvitationActivity.this);
                }
            } else {
                AlertClass.showAlert(getResources().getString(R.string.no_data), GroupInvitationActivity.this);
            }
        }

        @Override
        public void onError(String error) {
            // The error text is ignored, and the user sees the same generic alert as for a bad
            // reply.
            dialog.dismiss();
            AlertClass.showAlert(getResources().getString(R.string.no_data), GroupInvitationActivity.this);
        }
    };

    ManagerConnection.ConnectionHandlerResponse handlerResponseDecline = new ManagerConnection.ConnectionHandlerResponse() {
        @Override
        public void onSuccess(ManagerConnection.ConnectionResponse response) {
            // As in the confirm handler, the dialog closes before the reply is inspected.
            dialog.dismiss();

            // Apart from the status, decline success depends only on the body parsing as JSON; its
            // contents are never read.
            if (response.getStatusCode() == 200) {
                try {
                    // only finish when the response is valid JSON
                    new JSONObject(response.getResponse());
                    finish();
                } catch (JSONException e) {
                    // A 200 reply whose body is not JSON leaves the screen open and shows the
                    // generic no-data alert.
                    e.printStackTrace();
                    AlertClass.showAlert(getResources().getString(R.string.no_data), GroupInvitationActivity.this);
                }
            } else {
                AlertClass.showAlert(getResources().getString(R.string.no_data), GroupInvitationActivity.this);
            }
        }

        @Override
        public void onError(String error) {
            // Connection errors keep the invitation screen open, so the user can retry either
            // button.
            dialog.dismiss();
            AlertClass.showAlert(getResources().getString(R.string.no_data), GroupInvitationActivity.this);
        }
    };
}
