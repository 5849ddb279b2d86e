/*
 * Builds one row of a news feed list from the News given to setData, which must come before
 * getView because the news-row bind reads mNew throughout. The addPage flag picks the row: either
 * a freshly inflated, centered view-more divider, or a news row. The news row reuses a
 * ViewHolder-tagged view, fills its texts, wires the comment and share buttons, fetches a live
 * comment count, and loads the logo and main image through one static ImageLoader. The main
 * image's load callback saves the bitmap that the mail and WhatsApp shares attach, and only then
 * makes the image open NewDetailActivity.
 */
package com.zalvonor.fan10.item;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvonor.fan10.NewDetailActivity;
import com.zalvonor.fan10.R;
import com.zalvonor.fan10.data.ConnectionsWSFan10;
import com.zalvonor.fan10.data.ManagerConnection;
import com.zalvonor.fan10.data.ManagerConnection.ConnectionHandlerResponse;
import com.zalvonor.fan10.data.ManagerConnection.ConnectionResponse;
import com.zalvonor.fan10.entities.News;
import com.zalvonor.fan10.utils.AnalyticsManager;
import com.zalvonor.fan10.utils.BitmapManager;
import com.zalvonor.fan10.utils.DateParser;
import com.zalvonor.fan10.utils.Log;
import com.zalvonor.fan10.utils.ResourcesFan10;
import com.zalvonor.fan10.utils.ConstantsDefinitions;
import com.com.fan10.comentario.FacebookComentario;
import com.com.fan10.comentario.Fan10Comentario;
import com.com.fan10.comentario.IComentario;
import com.com.fan10.comentario.TwitterComentario;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.utilities.adapter.Item;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemFeed implements Item {

	private Context mContext;
	private News mNew;
	
	/**
	 * Caches a news row's child views and its three comment helpers. It is stored as the row's tag
	 * so a recycled view skips findViewById, and the helper fields are overwritten on every bind.
	 */
	static class ViewHolder {
		private TextView tvTitle;
		private ImageView ivLogo;
		private IComentario comentario;
		private IComentario comentarioFC;
		private IComentario comentarioFan10;
		private TextView tvHours;
		private TextView tvAgo;
		private View ivVideo;
		private TextView tvComments;
		private ImageView btnPlay;
		private ImageView ivTwitter;
		private ImageView ivFacebook;
		private ImageView ivComments;
		private ImageView ivIcon;
		private ImageView ivMail;
		private ImageView ivWhatapp;
		private TextView tvAutor;
	}

	/**
	 * Shared across items; getView replaces it whenever its context differs from the one passed
	 * in.
	 */
	private static LayoutInflater inflater = null;
	private SharedPreferences mSharedPreferences;
	private boolean addPage;

	protected static ImageLoader imageLoader;
	
	/**
	 * URIs whose fade-in has already run for this item. Both load callbacks check it, so the 500
	 * ms fade plays once per URI.
	 */
	private final List<String> displayedImages = Collections
			.synchronizedList(new LinkedList<String>());

	private DisplayImageOptions options;
	/**
	 * Last main image bitmap loaded for this item. It is null until a load completes, and both
	 * share actions attach it only when non-null.
	 */
	private Bitmap mLoadedImage;

	private int teamId = -1;
	private String category = "";

	private static final int TIMER_REFRESH = 7000;

	public ItemFeed(Context context) {
		mContext = context;
		// The later background_grass calls replace the earlier ic_launcher ones, so the empty,
		// loading and failed states all show background_grass. Bitmaps are downsampled by powers
		// of two and kept in memory.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_launcher)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.showImageOnFail(R.drawable.ic_launcher)
				.showImageForEmptyUri(R.drawable.background_grass)
				.showImageOnLoading(R.drawable.background_grass)
				.showImageOnFail(R.drawable.background_grass).cacheInMemory()
				.build();
	}

	@Override
	public Object getData() {
		return mNew;
	}

	@Override
	public void setData(Object data) {
		if (data instanceof News)
			mNew = (News) data;
	}

	public String getCategory() {
		// A null passed to setCategory comes back as an empty string, so the detail intent never
		// gets null.
		if (category == null)
			return "";
		else
			return category;
	}

	public void setCategory(String mCategory) {
		this.category = mCategory;
	}

	@SuppressLint({ "SimpleDateFormat", "NewApi" })
	@Override
	public View getView(View convertView, Context context) {
		ViewHolder holder;

		if (imageLoader == null)
			imageLoader = ResourcesFan10.getInstance(context).getImageLoader();

		// The divider ignores convertView, is inflated anew on every call and gets no tag, so it
		// is never reused as a news row.
		if (isAddPage()) {

			if (inflater == null || inflater.getContext() != context)
				inflater = LayoutInflater.from(context);

			convertView = inflater.inflate(R.layout.item_divider, null);

			TextView text = (TextView) convertView
					.findViewById(R.id.tvLeagueName);
			text.setBackgroundColor(context.getResources().getColor(
					android.R.color.white));
			text.setTextColor(context.getResources().getColor(R.color.red));
			text.setText(context.getResources().getString(R.string.view_more));
			text.setGravity(Gravity.CENTER);
			return convertView;

		} else {

			// Recovering cells
			if (convertView != null
					&& convertView.getTag() instanceof ViewHolder) {
				// Only a view tagged with a ViewHolder is reused, so a divider handed back by the
				// list is not mistaken for a news row.
				holder = (ViewHolder) convertView.getTag();
			} else {
				if (inflater == null || inflater.getContext() != context)
					inflater = LayoutInflater.from(context);

				// Child views are looked up once per new row; the setTag below lets later calls
				// take the reuse branch.
				convertView = inflater.inflate(R.layout.item_news_feed, null);
				holder = new ViewHolder();

				holder.tvTitle = (TextView) convertView
						.findViewById(R.id.tvTitle);
				holder.ivLogo = (ImageView) convertView
						.findViewById(R.id.ivLogo);
				holder.tvHours = (TextView) convertView.findViewById(R.id.tvHour);
				
				holder.tvAgo = (TextView) convertView.findViewById(R.id.tvago);
				holder.ivVideo = convertView.findViewById(R.id.item_news_video_icon);
				holder.tvComments = (TextView)convertView.findViewById(R.id.tvComments);
				holder.btnPlay = (ImageView)convertView.findViewById(R.id.btn_play);
				holder.ivTwitter = (ImageView) convertView
						.findViewById(R.id.iv_twitter);
				holder.ivFacebook = (ImageView) convertView
						.findViewById(R.id.iv_facebook);
				holder.ivMail = (ImageView) convertView
						.findViewById(R.id.iv_mail);
				holder.ivWhatapp = (ImageView) convertView
						.findViewById(R.id.iv_whatsapp);
				holder.ivComments = (ImageView) convertView
						.findViewById(R.id.iv_coments);
				holder.ivIcon = (ImageView) convertView
						.findViewById(R.id.iv_icon);
				holder.tvAutor = (TextView) convertView.findViewById(R.id.tvAutor);

				convertView.setTag(holder);
			}

			// Assigning values

			String commentCount = (mNew.comments)+"";
			// New comment helpers are built on every bind, even for a reused row, and replace the
			// previous News's helpers in the holder. Only the Twitter helper receives the
			// preferences.
			mSharedPreferences = context.getSharedPreferences("Fan10Preferences", 0);
			IComentario comentarioTwitter = new TwitterComentario(context, mNew, mSharedPreferences);
			comentarioTwitter.setBoton(holder.ivTwitter);
			holder.comentario = comentarioTwitter;
			
			IComentario comentarioFacebook = new FacebookComentario(context, mNew, false);
			comentarioFacebook.setBoton(holder.ivFacebook);
			holder.comentarioFC = comentarioFacebook;
			
			IComentario comentarioFan10 = new Fan10Comentario(context, mNew);
			comentarioFan10.setBoton(holder.ivComments);
			holder.comentarioFan10 = comentarioFan10;
			
			// Listeners are replaced on each bind. A tap shares this item's News and whatever
			// mLoadedImage holds at that moment.
			holder.ivMail.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					shareMail();
					
				}
			});
			
			holder.ivWhatapp.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Without the com.whatsapp package, only a toast appears and nothing is
					// shared.
					boolean installed      = isPackageInstalled("com.whatsapp", mContext);
					if(installed) {
					    // The cast requires mContext to be an Activity; any other Context throws
					    // ClassCastException here.
					    BitmapManager.takeScreenShot((Activity) mContext);
					    Intent shareIntent = new Intent(Intent.ACTION_SEND);
					    shareIntent.setType("image/png");
					    shareIntent
								.putExtra(
										Intent.EXTRA_TEXT,
										"Fan10:"
												+ mContext
														.getResources()
														.getString(R.string.share_new)
												+ " \n" + mNew.getText());
						// The bitmap goes into MediaStore and its URI into EXTRA_STREAM only after
						// a main image has loaded; before that, only text is sent.
						if (mLoadedImage != null) {
							shareIntent.putExtra(
									Intent.EXTRA_STREAM,
									Uri.parse(MediaStore.Images.Media
											.insertImage(
													mContext.getContentResolver(),
													mLoadedImage, "Fan10",
													null)));
						}
						shareIntent.setPackage("com.whatsapp");
						mContext.startActivity(Intent.createChooser(shareIntent,"Share with"));
						try{
							// Analytics errors are caught and printed so they cannot escape the
							// click handler after the share has started.
							AnalyticsManager.sendUserCommentOnSocialNetwork(mContext, mNew.getText(),"", "", mNew.getAuthor(), "whatsapp", "whatsapp", "whatsapp", "");
						}catch(Exception es){
							es.printStackTrace();
						 }
					}else {
					     Toast.makeText(mContext, "WhatsApp not Installed", Toast.LENGTH_SHORT).show();
					}
					}
			});
			


			// The count carried by the News shows first. The web service value replaces it if it
			// arrives while the row still shows this News.
			holder.tvComments.setText(commentCount);	
			// The tag records which News the row shows, and the response handler compares it by
			// identity.
			holder.tvComments.setTag(mNew);
			holder.tvTitle.setText(mNew.getText());
			holder.tvAutor.setText(mNew.getAuthor());
			final ViewHolder viewHolder = holder;
			ConnectionHandlerResponse responseHandler = new ConnectionHandlerResponse() {
					
					@Override
					public void onSuccess(ConnectionResponse connectionResponse) {
						// Only a 200 reply is applied, and only while tvComments is null or still
						// tagged with this News. For example, a recycled row now tagged with
						// another News ignores this late reply.
						if(connectionResponse.getStatusCode() == 200 && (viewHolder.tvComments == null || viewHolder.tvComments.getTag() == mNew)){
							try {
								JSONObject object = new JSONObject(connectionResponse.getResponse());
								// optInt yields 0 when messages_count is missing or not numeric,
								// so the label then reads 0.
								int count = object.optInt("messages_count");
								if(viewHolder.tvComments!=null){
									Log.e("Obteniendo","Entro" + count+" "+mNew.getId());
									viewHolder.tvComments.setText(""+count);
								}else
									Log.e("Obteniendo","tvComments es nulo"+count+" "+mNew.getId());
								
							} catch (JSONException e) {								
								e.printStackTrace();
							}
						}
					}
					
					@Override
					public void onError(String message) {
						
					}
				};
			// No request is made without a connection, so the count from the News stays on screen.
			if(ManagerConnection.checkInternetConnection(context))
				new ConnectionsWSFan10(context).getNumeroComentarios(mNew.getId(), responseHandler);
			
			// The time-ago text is split on spaces. The first word goes to tvHours and the second,
			// if present, to tvAgo: "5 min" gives 5 and min, while a one-word result leaves tvAgo
			// empty.
			String date = DateParser.getTimeAgoAcron(mNew.getDate().getDate(), mContext );
			date = date + " ";
			String[] dateSpan = date.split(" ");
			holder.tvHours.setText(dateSpan[0].trim());
			if(dateSpan.length>=2)
				holder.tvAgo.setText(dateSpan[1].trim());
			else
				holder.tvAgo.setText("");
			
			// INVISIBLE keeps the layout space. hasVideo sets both icons either way, and getVideo
			// can only turn them on afterwards, so either flag being true shows them.
			if(mNew.hasVideo()){
				holder.ivVideo.setVisibility(View.VISIBLE);
				holder.btnPlay.setVisibility(View.VISIBLE);
			}else{
				holder.ivVideo.setVisibility(View.INVISIBLE);
				holder.btnPlay.setVisibility(View.INVISIBLE);
			}		

			if(mNew.getVideo()){				
				Log.e("ItemFeed", mNew.getText()+" "+mNew.getType());
				holder.ivVideo.setVisibility(View.VISIBLE);
				holder.btnPlay.setVisibility(View.VISIBLE);
			}

			// A null or empty logo URL skips the load and leaves ivIcon as it was. An exception
			// while starting the load falls back to the News's logo resource.
			try {
				String logoUrl = mNew.getImagenProveedor();
				if (logoUrl != null && !logoUrl.equals(""))
					imageLoader.displayImage(logoUrl, holder.ivIcon,
							options, new SimpleImageLoadingListener() {
								@Override
								public void onLoadingStarted(String imageUri,
										View view) {
									super.onLoadingStarted(imageUri, view);
									((ImageView) view).setImageDrawable(null);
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
									// A non-null bitmap fades in over 500 ms only the first time
									// this item shows that URI; later displays appear at once.
									if (loadedImage != null) {
										ImageView imageView = (ImageView) view;
										boolean firstDisplay = !displayedImages
												.contains(imageUri);
										if (firstDisplay) {
											FadeInBitmapDisplayer
													.animate(
															imageView,
															500);
											displayedImages
													.add(imageUri);
										}
									}
								}
							});
			} catch (Exception e) {
				holder.ivIcon.setImageResource(mNew.getLogo());
			}
			
			// Clearing the listener first keeps a recycled row unclickable until this item's own
			// main image completes and attaches a fresh one.
			holder.ivLogo.setOnClickListener(null);
			holder.ivLogo.setClickable(false);
			try{
				String urlImagen = mNew.getImage();
				// Only a null URL skips this load, unlike the logo, which also skips an empty
				// string.
				if (urlImagen != null) {
					imageLoader.displayImage(urlImagen, holder.ivLogo, options, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							super.onLoadingStarted(imageUri, view);
							((ImageView) view).setImageDrawable(null);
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
						public void onLoadingComplete (String imageUri, View view, Bitmap loadedImage) {
							if (loadedImage != null) {
								ImageView imageView = (ImageView) view;
								boolean firstDisplay = !displayedImages.contains(imageUri);
								if (firstDisplay) {
									FadeInBitmapDisplayer.animate(imageView, 500);
									displayedImages.add(imageUri);
								}
								
								// Saved for the mail and WhatsApp shares; a later completion for
								// this item overwrites it.
								mLoadedImage = loadedImage;
								
								imageView.setOnClickListener(new OnClickListener() {
									
									@Override
									public void onClick(View v) {
										// Only these news types open the detail screen
										switch (mNew.getType()) {
										case ConstantsDefinitions.NEWS_TYPE_YOUTUBE:
										case ConstantsDefinitions.NEWS_TYPE_VINE:
										case ConstantsDefinitions.NEWS_TYPE_TWITTER:
										case ConstantsDefinitions.NEWS_TYPE_IMAGE:
										case ConstantsDefinitions.NEWS_TYPE_FEED:
											// The News is sent under both selectedNew and new,
											// together with the never-null category from
											// getCategory.
											Intent intent = new Intent(mContext, NewDetailActivity.class);
											intent.putExtra("selectedNew", mNew);
											intent.putExtra("categoryName", getCategory());
											intent.putExtra("new", mNew);
											mContext.startActivity(intent);
											break;
										default:
											break;
										}
									}
								});
							}
						};
					});
				}
			}catch(Exception e){
				// Failures while starting the main image load are only printed, and the row is
				// still returned.
				e.printStackTrace();
			}
		}
		Log.e("Obteniendo","view "+mNew.getId());
		return convertView;
	}
	
	
	/**
	 * A package counts as installed whenever PackageManager can describe it; NameNotFoundException
	 * is the only result treated as absent.
	 */
	private boolean isPackageInstalled(String packagename, Context context) {
	    PackageManager pm = context.getPackageManager();
	    try {
	        pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
	        return true;
	    } catch (PackageManager.NameNotFoundException e) {
	        return false;
	    }
	}


	public int getTeamId() {
		return teamId;
	}

	public void setTeamId(int teamId) {
		this.teamId = teamId;
	}

	public boolean isAddPage() {
		return addPage;
	}

	public void setAddPage(boolean addPage) {
		this.addPage = addPage;
	}
	
	/**
	 * Shares the headline with subject Fan10 through a chooser narrowed by the message/rfc822
	 * type, attaching the saved bitmap when one has loaded. If no activity can handle the intent,
	 * the exception is swallowed and analytics is skipped.
	 */
	private void shareMail(){		
		Intent intent= new Intent(Intent.ACTION_SEND);
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_SUBJECT, "Fan10");
		intent.putExtra(Intent.EXTRA_TEXT, mContext.getResources().getString(R.string.share_new)+" \n"+mNew.getText());
		
		if(mLoadedImage != null){
			intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(MediaStore.Images.Media.insertImage(mContext.getContentResolver(), mLoadedImage, "Fan10", null)));
		}
		try {
			mContext.startActivity(Intent.createChooser(intent, mContext.getString(R.string.send_mail)));
			try{
				AnalyticsManager.sendUserCommentOnSocialNetwork(mContext, mNew.getText(),"", "", mNew.getAuthor(), "email", "MAIL", "email", "");
			}catch(Exception e){
				e.printStackTrace();
			}
		}catch (ActivityNotFoundException ex) {
		}
		
	}
}
