/*
 * Process-wide singleton that configures and holds the Universal Image Loader and keeps shared UI
 * and session state: the sliding menu, its button, the current user, a token receiver, and several
 * flags and selections. The first getInstance call builds it, initialises the loader and loads the
 * user through UserManager. Other classes, such as GalleryAdapter, fetch the loader from here.
 */
package com.zalvonor.fan10.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.view.View;

import com.zalvonor.fan10.entities.User;
import com.zalvonor.fan10.notifications.ReceiveGoogleToken;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.List;

public class ResourcesFan10 {
	
	/**
	 * Takes the top activity of the most recent task from ActivityManager.getRunningTasks(1) and
	 * returns its class name.
	 */
	public String getCurrentActivity(){
		
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
		ComponentName componentInfo = taskInfo.get(0).topActivity;
		return componentInfo.getClassName();
		
	}
	
	private static ResourcesFan10 INSTANCE = null;

	private Context context;
	private ImageLoader imageLoader;
	private SlidingMenu menu;
	private View btnMenu;
	private User user;
	/**
	 * Starts true, so the first reader sees that a refresh is wanted.
	 */
	private boolean shouldRefresh = true;
	
	/**
	 * Low thread priority, one memory-cache entry per image regardless of size, MD5-hashed disk
	 * cache file names, and a last-in-first-out queue so the most recently requested images load
	 * first.
	 */
	private ResourcesFan10(Context context) {
			this.context = context;

			imageLoader = ImageLoader.getInstance();

			ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(context)
					.threadPriority(Thread.NORM_PRIORITY - 2)
					.denyCacheImageMultipleSizesInMemory()
					.discCacheFileNameGenerator(new Md5FileNameGenerator())
					.tasksProcessingOrder(QueueProcessingType.LIFO).build();

			// Configures the global loader, the same object stored in imageLoader above.
			ImageLoader.getInstance().init(configuration);

	}

	/**
	 * The whole check runs under the class lock, and only the first call creates the instance, so
	 * contexts passed in later calls are ignored.
	 */
	public static ResourcesFan10 getInstance(Context context) {
		synchronized (ResourcesFan10.class) {
			if (INSTANCE == null) {
				synchronized (ResourcesFan10.class) {
					if (INSTANCE == null) {
						INSTANCE = new ResourcesFan10(context);
						// Runs after INSTANCE is assigned, so a getInstance call made from inside
						// loadUser on this thread gets this instance instead of building another.
						UserManager.loadUser(context);
					}
				}
			}
		}
		return INSTANCE;
	}
	
	public ImageLoader getImageLoader() {
		return imageLoader;
	}

	public void setImageLoader(ImageLoader imageLoader) {
		this.imageLoader = imageLoader;
	}

	public SlidingMenu getMenu() {
		return menu;
	}

	public void setMenu(SlidingMenu menu) {
		this.menu = menu;
	}

	public View getBtnMenu() {
		return btnMenu;
	}

	public void setBtnMenu(View btnMenu) {
		this.btnMenu = btnMenu;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	private ReceiveGoogleToken receiveGoogleToken;

	/**
	 * @return the receiveGoogleToken
	 */
	public ReceiveGoogleToken getReceiveGoogleToken() {
		return receiveGoogleToken;
	}

	/**
	 * @param receiveGoogleToken
	 *            the receiveGoogleToken to set
	 */
	public void setReceiveGoogleToken(ReceiveGoogleToken receiveGoogleToken) {
		this.receiveGoogleToken = receiveGoogleToken;
	}

	public boolean isShouldRefresh() {
		return shouldRefresh;
	}

	public void setShouldRefresh(boolean shouldRefresh) {
		this.shouldRefresh = shouldRefresh;
	}

	private int selectedStanding;
	private int selectedResult;

	public int getSelectedResult() { return selectedResult;	}

	public void setSelectedResult(int selectedResult) {
		this.selectedResult = selectedResult;
	}
	
	/**
	 * Stays false until a caller sets it.
	 */
	private boolean worldCupListAlreadyLoaded = false;
	
	public boolean isWorldCupListAlreadyLoaded() {
		return worldCupListAlreadyLoaded;
	}

	public void setWorldCupListAlreadyLoaded(boolean worldCupListAlreadyLoaded) {
		this.worldCupListAlreadyLoaded = worldCupListAlreadyLoaded;
	}
	public boolean Cup = false;
}
