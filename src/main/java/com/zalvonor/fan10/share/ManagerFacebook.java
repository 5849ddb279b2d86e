package com.zalvonor.fan10.share;

import android.app.Activity;
import android.graphics.BitmapFactory;

import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.Feed;
import com.sromku.simple.fb.entities.Photo;
import com.sromku.simple.fb.listeners.OnPublishListener;

import java.io.File;

/**
 * Publishes to the user's Facebook wall through Simple Facebook; the outcome goes to the caller's
 * OnPublishListener.
 */
public class ManagerFacebook {

	private Activity activity;
	/**
	 * Image URL attached to the next link post.
	 */
	private String picture;

	public ManagerFacebook(Activity activity) {
		this.activity = activity;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	/**
	 * Link post: the user's message, and the link with its name and description.
	 */
	public void updateFacebookStatus(String message, String name, String link, String description,
			OnPublishListener onPublishListener) {
		Feed feed = new Feed.Builder()
				.setMessage(message)
				.setName(name)
				.setLink(link)
				.setDescription(description)
				.setPicture(picture)
				.build();
		SimpleFacebook.getInstance(activity).publish(feed, onPublishListener);
	}

	/**
	 * Uploads the image file at path (a screenshot) with text as its caption. A path that is no
	 * file is a link (a news link after setPicture) and is posted as a link with text as message.
	 */
	public void updateFacebookImage(String path, String text, OnPublishListener onPublishListener) {
		if (new File(path).isFile()) {
			Photo photo = new Photo.Builder()
					.setImage(BitmapFactory.decodeFile(path))
					.setName(text)
					.build();
			SimpleFacebook.getInstance(activity).publish(photo, onPublishListener);
		} else {
			updateFacebookStatus(text, "", path, "", onPublishListener);
		}
	}

	/**
	 * Posts the match the user is commenting on ("A vs B"); nobody waits for the outcome.
	 */
	public void publishStory(String story) {
		Feed feed = new Feed.Builder()
				.setMessage(story)
				.build();
		SimpleFacebook.getInstance(activity).publish(feed, new OnPublishListener() {
		});
	}
}
