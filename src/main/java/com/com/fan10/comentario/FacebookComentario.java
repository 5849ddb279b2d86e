/*
 * Publishes a comment about a News item to Facebook from a reusable dialog, and separately builds
 * photo share content for a caller. The constructor inflates dialog_publish_social once and caches
 * its image view. Each click on the view given to setBoton runs postFacebook. That method loads
 * the news image into the dialog, clears the text box, wires Accept and Cancel, and shows the
 * dialog. Accept with non-empty text publishes through ManagerFacebook as an image post or a
 * status post, depending on the imagen flag. compartir reads the bitmap currently shown in the
 * dialog, so it needs postFacebook's image load to have finished first.
 */
package com.com.fan10.comentario;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvonor.fan10.R;
import com.zalvonor.fan10.entities.News;
import com.zalvonor.fan10.share.ManagerFacebook;
import com.zalvonor.fan10.utils.AnalyticsManager;
import com.zalvonor.fan10.utils.Log;
import com.zalvonor.fan10.utils.ResourcesFan10;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.sromku.simple.fb.listeners.OnPublishListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class FacebookComentario implements IComentario {
    private View boton;
    private Context context;
    private News mNew;
    /**
     * Chooses the publish route on Accept: true calls updateFacebookImage, false calls
     * updateFacebookStatus.
     */
    private boolean imagen;
    /**
     * One dialog serves every click; postFacebook re-registers its click listeners each time,
     * replacing the previous ones.
     */
    private final Dialog alert;
    ProgressDialog pDialog;
    /**
     * URIs that have already faded in for this instance, kept for the instance's lifetime so an
     * image animates only on its first display. The synchronized wrapper serializes contains and
     * add.
     */
    private final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
    /**
     * Fetched lazily from ResourcesFan10 on the first postFacebook call and reused afterwards.
     */
    protected ImageLoader imageLoader = null;
    private DisplayImageOptions options;
    /**
     * Optional; when set, it is dismissed after a publish succeeds or fails.
     */
    private Dialog alertParent;
    private Activity activity;
    private ImageView ivNews;
    private ICompartir compartir;

    public FacebookComentario(Context context, News mNew, boolean imagen) {
        this.context = context;
        this.mNew = mNew;
        this.imagen = imagen;
        alert = new Dialog(context, R.style.CustomDialogTheme);
        alert.setContentView(R.layout.dialog_publish_social);
        ivNews = (ImageView) alert.findViewById(R.id.ivNews);
    }

    public void compartir(ICompartir compartir) {
        this.compartir = compartir;
        // Builds photo content only when the Facebook share dialog reports that it can show
        // SharePhotoContent; otherwise only a toast is shown.
        if (ShareDialog.canShow(SharePhotoContent.class)) {
            // The drawable must be a GlideBitmapDrawable or a BitmapDrawable holding a bitmap, so
            // this expects ivNews to already show the loaded news image.
            Drawable drawable = ivNews.getDrawable();
            Bitmap b = drawable instanceof GlideBitmapDrawable
                    ? ((GlideBitmapDrawable) drawable).getBitmap()
                    : ((BitmapDrawable) drawable).getBitmap();
            SharePhoto photo = new SharePhoto.Builder()
                    .setBitmap(b)
                    .setCaption(mNew.getText())
                    .build();

            SharePhotoContent content = new SharePhotoContent.Builder()
                    .addPhoto(photo)
                    .build();
            // The content goes to the caller's callback; this class never opens the share dialog
            // itself.
            compartir.comparte(content);
        } else {
            Toast.makeText(context, "No puede compartir", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void setAlertParent(Dialog alertParent) {
        this.alertParent = alertParent;
    }

    @Override
    public void setBoton(View boton) {
        this.boton = boton;
        // Every click reruns postFacebook, which re-wires the dialog and shows it again.
        this.boton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postFacebook();
            }
        });
    }

    private void postFacebook() {
        final EditText etText = (EditText) alert.findViewById(R.id.etText); // Descripcion

        TextView btnAccept = (TextView) alert.findViewById(R.id.btnAccept);
        btnAccept.setText(context.getResources().getString(R.string.post_facebook));
        TextView alertCancel = (TextView) alert.findViewById(R.id.btnCancel);
        TextView textHeader = (TextView) alert.findViewById(R.id.container_header);

        // Rebuilt on every call. Later calls to the same builder setter replace earlier ones, so
        // background_grass is used for empty URIs, while loading and on failure. cacheInMemory
        // keeps decoded bitmaps in the memory cache.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(io.vov.vitamio.R.drawable.ic_launcher)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .showImageOnFail(io.vov.vitamio.R.drawable.ic_launcher)
                .showImageForEmptyUri(R.drawable.background_grass)
                .showImageOnLoading(R.drawable.background_grass)
                .showImageOnFail(R.drawable.background_grass).cacheInMemory()
                .build();

        try {
            if (imageLoader == null) {
                imageLoader = ResourcesFan10.getInstance(context).getImageLoader();
            }
            String urlImageTeam = mNew.getImage();
            Log.e("FacebookComentario", "urlImageTeam" + urlImageTeam);
            // With a null URL no load starts, and ivNews keeps whatever drawable it already had.
            if (urlImageTeam != null) {

                imageLoader.displayImage(urlImageTeam, ivNews, options,
                        new SimpleImageLoadingListener() {

                            @Override
                            public void onLoadingStarted(String imageUri,
                                                         View view) {
                                super.onLoadingStarted(imageUri, view);

                                ImageView imageView = (ImageView) view;
                                // Clears the view's current drawable as loading begins, so a
                                // previous image does not stay visible.
                                imageView.setImageDrawable(null);
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri,
                                                           View view) {
                                super.onLoadingCancelled(imageUri, view);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri,
                                                        View view, FailReason failReason) {
                                super.onLoadingFailed(imageUri, view,
                                        failReason);
                            }

                            @Override
                            public void onLoadingComplete(String imageUri,
                                                          View view, Bitmap loadedImage) {
                                if (loadedImage != null) {
                                    ImageView imageView = (ImageView) view;
                                    // Example: the same news opened twice on this instance fades
                                    // in the first time; the second time its URI is already in the
                                    // list, so no animation runs.
                                    final boolean firstDisplay = !displayedImages
                                            .contains(imageUri);

                                    if (firstDisplay) {
                                        FadeInBitmapDisplayer.animate(imageView,
                                                500);
                                        displayedImages.add(imageUri);
                                    }
                                }
                            }
                        });

            }
        } catch (Exception e2) {
            // Any failure while setting up the image load is only printed; the dialog is still
            // reset and shown.
            e2.printStackTrace();
        }

        // Clears text left from an earlier opening of the same dialog.
        etText.setText("");
        // Configuracion del Btn aceptar
        btnAccept.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Empty text makes Accept do nothing, and the dialog stays open.
                if (!etText.getText().toString().isEmpty()) {
                    pDialog = new ProgressDialog(context);

                    // Not cancelable, so it stays until onComplete or onFail dismisses it.
                    pDialog.setCancelable(false);
                    pDialog.setMessage(context.getString(R.string.loading));
                    pDialog.show();
                    final OnPublishListener onPublishListener = new OnPublishListener() {
                        @Override
                        public void onComplete(String response) {
                            super.onComplete(response);
                            Log.i("FacebookComentario", "uno");
                            try {
                                // An analytics failure is caught so the dismissals and toast below
                                // still run.
                                AnalyticsManager.sendUserCommentOnSocialNetwork(context, mNew.getText(),
                                        "", "", mNew.getAuthor(), "facebook", "Comentar", "facebook", "");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            alert.dismiss();
                            try {
                                // Errors from dismissing the parent are ignored so the success
                                // toast and progress dismissal still happen.
                                if (alertParent != null)
                                    alertParent.dismiss();
                            } catch (Exception e) {
                            }
                            Toast.makeText(context, R.string.fb_publish_ok, Toast.LENGTH_SHORT).show();
                            Log.i("FacebookComentario", "published");
                            pDialog.dismiss();
                        }

                        @Override
                        public void onFail(String reason) {
                            super.onFail(reason);
                            Log.e("FacebookComentario", "no published" + reason);
                            Toast.makeText(context, R.string.fb_publish_error, Toast.LENGTH_LONG).show();
                            alert.dismiss();
                            try {
                                // Guarded because a failure callback should not throw while
                                // closing the progress dialog.
                                pDialog.dismiss();
                            } catch (Exception e) {
                            }
                            try {
                                if (alertParent != null)
                                    alertParent.dismiss();
                            } catch (Exception e) {
                            }
                        }

                        @Override
                        public void onException(Throwable throwable) {
                            super.onException(throwable);
                            // Routes exceptions through onFail, giving the same log, toast and
                            // dismissals with the throwable's message as the reason.
                            onFail(throwable.getMessage());
                        }
                    };

                    // The context must be an Activity, or this cast throws.
                    ManagerFacebook managerFacebook = new ManagerFacebook((Activity) context);
                    // The picture is the news image URL in both publish routes.
                    managerFacebook.setPicture(mNew.getImage());

                    if (imagen) {
                        Log.e("FacebookComentario", "updateFacebookImage publicando" + mNew.getLink() + "mNew.getText()" + etText.getText().toString());
                        // Image route: the news link plus the typed text.
                        managerFacebook.updateFacebookImage(mNew.getLink(), etText.getText().toString(), onPublishListener);

                    } else {
                        Log.e("FacebookComentario", "updateFacebookStatus publicando" + mNew.getLink() + "mNew.getText()" + etText.getText().toString());
                        // Status route: the typed text fills three argument positions, and the
                        // app_store string fills the third.
                        managerFacebook.updateFacebookStatus(etText.getText().toString(), etText.getText().toString(), context.getResources().getString(R.string.app_store), etText.getText().toString(), onPublishListener);
                    }
                }
            }
        });
        alertCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Cancel closes only this dialog; the parent dialog stays open.
                alert.dismiss();
            }
        });
        // Shown last, after the image load and listeners are set up.
        alert.show();
    }

}
