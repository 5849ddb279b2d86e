/*
 * Binds one ChatMessage into a reusable chat row for a list adapter, always in the "people" bubble
 * layout with the "me" bubble hidden. getView inflates item_chat_v2 only when no recycled view
 * with a ViewHolder tag is offered, caches the children in that holder, and then calls
 * setBubblePeople to fill the name, relative time, HTML-rendered text, attached image, profile
 * picture and flag state. The message level sets the indentation and avatar size, and a top-level
 * message with more replies than MAX_CHAT_MESSAGES_REPLIES shows a "show all replies" control.
 * Like, reply, image and show-replies clicks all come back to this item's onClick, which passes
 * the current message to whichever listener is set. setData must have stored a ChatMessage before
 * getView runs, because the binding reads messageObject without a null check.
 */
package com.f10.v2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvonor.fan10.R;
import com.zalvonor.fan10.entities.ChatMessage;
import com.zalvonor.fan10.utils.Log;
import com.zalvonor.fan10.utils.ResourcesFan10;
import com.zalvonor.fan10.utils.ConstantsDefinitions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.rockerhieu.emojicon.EmojiconTextView;
import com.utilities.adapter.Item;
import com.utilities.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Each instance holds one message plus its own LayoutParams objects, which are changed and
 * reapplied on every bind.
 */
public class ItemChatMessageV2 implements Item, View.OnClickListener {

    /**
     * Any of these callbacks may be null. onClick then does nothing for that button.
     */
    private OnItemClickListener clickImage;
    private OnItemClickListener clickReply;
    private OnItemClickListener clickLike;
    private OnItemClickListener clickShowAllReplies;
    /**
     * The flag uses a plain View.OnClickListener that is attached straight to the flag view, with
     * the message as the view's tag, instead of going through onClick.
     */
    private View.OnClickListener clickListenerFlag;

    private ChatMessage messageObject;
    /**
     * Read only by isLeft. getView does not consult it and always shows the people bubble.
     */
    private boolean isCurrentUserAuthor = false;

    /**
     * Stored and returned only. Rendering does not use it.
     */
    private String divider = "";

    /**
     * Set at the start of every getView. setBubblePeople needs it for DateUtils, so it must not
     * run before getView has stored it.
     */
    private Context context;

    /**
     * The inflater belongs to this item. The image loader below is static and shared by every
     * instance, and whichever context reaches it first is the one used to create it.
     */
    private LayoutInflater inflater = null;

    private DisplayImageOptions options;

    protected static ImageLoader imageLoader = null;

    private String userId;
    /**
     * The constructor keeps the caller's list reference, so ids the caller adds later are seen on
     * the next bind. A null list would throw at the contains check in setBubblePeople.
     */
    private ArrayList<String> reportedMessagesId;

    private LinearLayout.LayoutParams layoutParams;
    private RelativeLayout.LayoutParams layoutImageContainerParams, layoutImageParams, layoutImageContainerParamsReply, layoutImageParamsReply;

    /**
     * The context is used here only to read dimension sizes, and it is not stored. The avatar and
     * its container are square: top-level messages use iv_chat_image and iv_profile, and replies
     * use the smaller _reply sizes.
     */
    public ItemChatMessageV2(Context context, String usrId, ArrayList<String> reportedMessagesId) {
        userId = usrId;
        this.reportedMessagesId = reportedMessagesId;

        // An empty URI and a failed load both show default_profile. The same options serve the
        // attached image and the profile picture.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.default_profile)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .showImageOnFail(R.drawable.default_profile)
                .cacheInMemory()
                .cacheOnDisc().build();

        layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        layoutImageContainerParams = new RelativeLayout.LayoutParams(
                context.getResources().getDimensionPixelSize(R.dimen.iv_chat_image),
                context.getResources().getDimensionPixelSize(R.dimen.iv_chat_image));
        layoutImageParams = new RelativeLayout.LayoutParams(
                context.getResources().getDimensionPixelSize(R.dimen.iv_profile),
                context.getResources().getDimensionPixelSize(R.dimen.iv_profile));

        layoutImageContainerParamsReply = new RelativeLayout.LayoutParams(
                context.getResources().getDimensionPixelSize(R.dimen.iv_chat_image_reply),
                context.getResources().getDimensionPixelSize(R.dimen.iv_chat_image_reply));
        layoutImageParamsReply = new RelativeLayout.LayoutParams(
                context.getResources().getDimensionPixelSize(R.dimen.iv_profile_reply),
                context.getResources().getDimensionPixelSize(R.dimen.iv_profile_reply));
    }

    /**
     * Returns null until setData has received a ChatMessage.
     */
    @Override
    public Object getData() {
        return messageObject;
    }

    @Override
    public void setData(Object data) {
        // A null or any other type is ignored silently, and the previous message stays bound.
        if (data instanceof ChatMessage) {
            this.messageObject = (ChatMessage) data;
        }
    }

    @SuppressLint({"SimpleDateFormat", "NewApi"})
    @Override
    public View getView(View convertView, Context context) {
        this.context = context;
        // The static loader is fetched once on the first bind. setBubblePeople calls it directly,
        // so it relies on this having run.
        if (imageLoader == null) {
            imageLoader = ResourcesFan10.getInstance(context).getImageLoader();
        }

        ViewHolder holder;

        // A convert view is reused only when its tag is a ViewHolder. Any other view is dropped
        // and a fresh layout is inflated and tagged.
        if (convertView != null && convertView.getTag() instanceof ViewHolder) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            if (inflater == null) {
                inflater = LayoutInflater.from(context);
            }
            convertView = inflater.inflate(R.layout.item_chat_v2, null);
            holder = new ViewHolder();
            holder.bubblePeople = convertView.findViewById(R.id.bubblePeople);
            holder.ivProfilePeople = convertView.findViewById(R.id.ivProfilePeople);
            holder.ivImage = convertView.findViewById(R.id.ivMessagePeople);
            holder.tvUserNamePeople = convertView.findViewById(R.id.tvUSerNamePeople);
            holder.tvMessagePeople = convertView.findViewById(R.id.tvMessagePeople);
            holder.tvTimeAgoPeople = convertView.findViewById(R.id.tvtimeAgoPeople);
            holder.flagPeople = convertView.findViewById(R.id.flagPeople);
            holder.btnLikePeople =  convertView.findViewById(R.id.btnLikePeople);
            holder.btnReplyPeople = convertView.findViewById(R.id.btnReplyPeople);
            holder.tvLikes = convertView.findViewById(R.id.tvLikesQuantityPeople);

            holder.bubbleMe = convertView.findViewById(R.id.bubbleMe);
            holder.btnLikeMe = convertView.findViewById(R.id.btnLikeMe);
            holder.btnReplyMe =  convertView.findViewById(R.id.btnReplyMe);

            holder.containerProfile = convertView.findViewById(R.id.container_profile_left);
            holder.containerMessage = convertView.findViewById(R.id.container_message_people);

            holder.showReplies = convertView.findViewById(R.id.tvShowAllReplies);
            holder.btnPlay = convertView.findViewById(R.id.ivPlayButton);
            holder.containerImage = convertView.findViewById(R.id.container_chat_image);

            convertView.setTag(holder);
        }

        // Content is bound before the level-dependent layout below.
        setBubblePeople(holder);

        // Every reply level, whether 1 or 5, gets the same left margin, equal to the top-level
        // image width, plus the smaller avatar. Level 0 resets the margin to zero because the
        // params object is shared across binds.
        if (messageObject.getMessageLevel() > 0) {
            layoutParams.setMargins(
                    context.getResources().getDimensionPixelSize(R.dimen.iv_chat_image), 0, 0, 0);
            holder.ivProfilePeople.setLayoutParams(layoutImageParamsReply);
            holder.containerProfile.setLayoutParams(layoutImageContainerParamsReply);
        } else {
            layoutParams.setMargins(0, 0, 0, 0);
            holder.ivProfilePeople.setLayoutParams(layoutImageParams);
            holder.containerProfile.setLayoutParams(layoutImageContainerParams);
        }

        // Only top-level messages qualify. A message with exactly the limit of responses hides the
        // control, and one with a single response more shows it.
        if (messageObject.getMessageLevel() == 0
                && messageObject.getResponses() != null
                && messageObject.getResponses().size() > ConstantsDefinitions.MAX_CHAT_MESSAGES_REPLIES) {
            holder.showReplies.setVisibility(View.VISIBLE);
        } else {
            holder.showReplies.setVisibility(View.GONE);
        }

        // Applied after the margins are set, so the bubble picks up this bind's indentation.
        holder.bubblePeople.setLayoutParams(layoutParams);

        // Listeners are set again on every bind, because a recycled view may still point at the
        // item that bound it before. onClick reads this item's messageObject.
        holder.btnLikePeople.setOnClickListener(this);
        holder.btnReplyPeople.setOnClickListener(this);
        holder.btnReplyMe.setOnClickListener(this);
        holder.btnLikeMe.setOnClickListener(this);
        holder.showReplies.setOnClickListener(this);

        // The concatenation turns the count into text. Passing an int to setText would make
        // Android treat it as a string resource id.
        holder.tvLikes.setText("" + messageObject.getLikes());

        if (messageObject.isLiked()) {
            holder.btnLikePeople.setImageResource(R.drawable.btn_like_orange);
            holder.tvLikes.setTextColor(context.getResources().getColor(R.color.orange));
        } else {
            holder.btnLikePeople.setImageResource(R.drawable.btn_like);
            holder.tvLikes.setTextColor(context.getResources().getColor(R.color.gray_normal));
        }

        return convertView;
    }

    /**
     * Fills the people bubble. Visibility is reset at the start because a recycled view may have
     * been hidden by an earlier bind.
     */
    private void setBubblePeople(final ViewHolder holder) {
        holder.bubblePeople.setVisibility(View.VISIBLE);
        holder.bubbleMe.setVisibility(View.GONE);
        holder.tvMessagePeople.setVisibility(View.VISIBLE);

        // A non-empty display name wins. Otherwise the user name is shown with its first letter
        // capitalized. When both are null, the name view is not touched.
        if (messageObject.getDisplayName() != null
                && !messageObject.getDisplayName().isEmpty()) {

            holder.tvUserNamePeople.setText(messageObject.getDisplayName());
        } else if (messageObject.getUserName() != null) {
            holder.tvUserNamePeople.setText(CapitalizeString(messageObject.getUserName()));
        }

        // Times within the last week show as relative text at minute resolution, and older ones as
        // a date. getMessageDate().getDate() must be non-null.
        String dateFormatted = (String) DateUtils.getRelativeDateTimeString(context,
                messageObject.getMessageDate().getDate().getTime(),
                DateUtils.MINUTE_IN_MILLIS,
                DateUtils.WEEK_IN_MILLIS,
                0);

        if (dateFormatted != null)
            holder.tvTimeAgoPeople.setText(dateFormatted);

        if (messageObject.getMessage() != null
                && !messageObject.getMessage().isEmpty()) {
            try {
                // Java-style escapes in the stored text become real characters before the HTML is
                // parsed.
                String message = StringEscapeUtils.unescapeJava(messageObject.getMessage());

                // Only level 2 and deeper get an "@parent " prefix. A level-1 reply to a top-level
                // message shows its text alone.
                if (messageObject.getMessageLevel() > 1
                        && messageObject.getParentUserName() != null
                        && !messageObject.getParentUserName().isEmpty()) {

                    holder.tvMessagePeople.setText(TextUtils.concat("@" + messageObject.getParentUserName() + " ", Html.fromHtml(message)));
                } else {
                    holder.tvMessagePeople.setText(Html.fromHtml(message));
                }
                // Runs after setText because it scans the text currently in the view and turns web
                // URLs into clickable spans.
                Linkify.addLinks(holder.tvMessagePeople, Linkify.WEB_URLS);
            } catch (Exception e) {

                // A failure while unescaping or parsing is printed, and the raw text is shown.
                e.printStackTrace();
                holder.tvMessagePeople.setText(messageObject.getMessage());
            }
        } else {
            holder.tvMessagePeople.setVisibility(View.GONE);
        }

        // An image URL shows the image container. The play button is hidden in both branches.
        String img = messageObject.getImg();
        if (img != null && !img.isEmpty()) {
            holder.containerImage.setVisibility(View.VISIBLE);
            holder.btnPlay.setVisibility(View.GONE);
            imageLoader.displayImage(img, holder.ivImage, options);
        } else {
            holder.containerImage.setVisibility(View.GONE);
            holder.btnPlay.setVisibility(View.GONE);
        }
        if (messageObject.getMessage() != null && !messageObject.getMessage().isEmpty()) {
            holder.tvMessagePeople.setVisibility(View.VISIBLE);
        }

        // Routed to onClick through the ivMessagePeople case.
        holder.ivImage.setOnClickListener(this);

        String profilePicUrl = messageObject.getProfilePic();

        // Only the profile picture uses simpleImageLoader, so only avatars get the one-time
        // fade-in. A null URL falls back to default_profile through the options.
        imageLoader.displayImage(profilePicUrl, holder.ivProfilePeople, options, simpleImageLoader);

        // The flag turns on and is disabled when this message's id is in the locally reported list
        // or the current user id is in the message's userReports. Otherwise it is armed only when
        // a flag listener exists. With no listener, the flag view is left as it is.
        if (reportedMessagesId.contains("" + messageObject.getId())
                || messageObject.getUserReports().contains("" + userId)) {
            holder.flagPeople.setImageResource(R.drawable.ic_flag_on);
            holder.flagPeople.setEnabled(false);
        } else {
            if (clickListenerFlag != null) {
                holder.flagPeople.setImageResource(R.drawable.ic_flag_off);
                holder.flagPeople.setEnabled(true);
                holder.flagPeople.setTag(messageObject);
                holder.flagPeople.setOnClickListener(clickListenerFlag);
            }
        }
    }


    public OnItemClickListener getClickListener() {
        return clickImage;
    }

    public void setClickListener(OnItemClickListener clickImage) {
        this.clickImage = clickImage;
    }

    /**
     * Returns the flag set by setCurrentUserTheAuthor.
     */
    public boolean isLeft() {
        return isCurrentUserAuthor;
    }

    public void setCurrentUserTheAuthor(boolean isCurrentUserAuthor) {
        this.isCurrentUserAuthor = isCurrentUserAuthor;
    }

    public String getDivider() {
        return divider;
    }

    public void setDivider(String divider) {
        this.divider = divider;
    }

    /**
     * Stored and returned only. Nothing in the binding reads it.
     */
    private boolean isLastItem = false;

    public boolean isLastItem() {
        return isLastItem;
    }

    public void setLastItem(boolean lastItem) {
        isLastItem = lastItem;
    }

    /**
     * Holder for the list items.
     */
    private static class ViewHolder {
        private View btnPlay;
        /**
         * Both bubbles live in one layout. Only bubblePeople is ever shown, and bubbleMe is hidden
         * on every bind.
         */
        private RelativeLayout bubblePeople;
        private ImageView btnLikePeople;
        private EmojiconTextView tvMessagePeople;
        private TextView tvLikes;
        private ImageView flagPeople;
        private View btnReplyPeople;
        private ImageView ivProfilePeople;
        private ImageView ivImage;
        private TextView tvUserNamePeople;
        private TextView tvTimeAgoPeople;
        private RelativeLayout bubbleMe;

        private View btnLikeMe;
        private View btnReplyMe;
        private View containerProfile;
        private View containerMessage;
        private View showReplies;
        private View containerImage;
    }


    public View.OnClickListener getClickListenerFlag() {
        return clickListenerFlag;
    }

    public void setClickListenerFlag(View.OnClickListener clickListenerFlag) {
        this.clickListenerFlag = clickListenerFlag;
    }


    public void setClickListenerReply(OnItemClickListener clickReply) {
        this.clickReply = clickReply;
    }

    public void setClickListenerLike(OnItemClickListener clickLike) {
        this.clickLike = clickLike;
    }

    public void setClickShowAllReplies(OnItemClickListener clickListener) {
        this.clickShowAllReplies = clickListener;
    }

    /**
     * Dispatches on the clicked view's id. The "Me" and "People" variants of a button share one
     * case and pass this item's message to the matching callback.
     */
    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.btnReplyMe:
            case R.id.btnReplyPeople:
                if (clickReply != null)
                    clickReply.onClick(v, messageObject);
                break;

            case R.id.btnLikeMe:
            case R.id.btnLikePeople:
                // A message that is already liked forwards nothing, so a second tap on like has no
                // effect.
                if (!messageObject.isLiked() && clickLike != null)
                    clickLike.onClick(v, messageObject);
                break;

            case R.id.ivMessagePeople:
                if (clickImage != null)
                    clickImage.onClick(v, messageObject);
                break;
            case R.id.tvShowAllReplies:
                if (clickShowAllReplies != null)
                    clickShowAllReplies.onClick(v, messageObject);
        }
    }

    /**
     * Shared by every profile-picture load of this item. The callbacks only log, apart from the
     * fade-in on completion.
     */
    SimpleImageLoadingListener simpleImageLoader = new SimpleImageLoadingListener() {
        @Override
        public void onLoadingStarted(String imageUri, View view) {

        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
            Log.e("ImageLoadingListener", "Loading Cancelled, URI: " + imageUri);
        }

        @Override
        public void onLoadingComplete(String imageUri, View view,
                                      Bitmap loadedImage) {
            Log.i("ImageLoadingListener", "Loading COMPLETED, URI: " + imageUri);
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                // The first completed load of a URI fades in over 500 ms and records the URI.
                // Later loads of that URI, in any item, appear at once. The list gains one entry
                // per distinct URI and nothing shown here removes entries.
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }

        @Override
        public void onLoadingFailed(String imageUri, View view,
                                    FailReason failReason) {
            // The cause can be null, in which case "null" is logged.
            Log.e("ImageLoadingListener", "Loading Failed, URI: " + imageUri
                    + " Reason: " + failReason.getCause());
        }
    };
    /**
     * Static and synchronized, so all instances share one record of URIs that have already faded
     * in.
     */
    private static final List<String> displayedImages = Collections
            .synchronizedList(new LinkedList<String>());

    /**
     * For example, "hello" becomes "Hello". An empty string makes substring throw; the exception
     * is caught and logged, and "" is returned.
     */
    private String CapitalizeString(String string) {
        String value = "";
        try {
            value = string.substring(0, 1).toUpperCase() + string.substring(1);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("ItemChatMessageV2", "caracter raro" + e.getMessage() + "inicio" + string + ".");
        }
        return value;
    }
}
