/*
 * Converts a chat message into a News item for display, checks email syntax, and converts between
 * date strings and Timestamps with SimpleDateFormat using a pattern the caller passes. The methods
 * are static and independent of each other, and the two pattern constants are offered as values
 * for the format arguments.
 */
package com.zalvonor.fan10.utils;

import android.text.TextUtils;
import android.util.Patterns;

import com.zalvonor.fan10.R;
import com.zalvonor.fan10.entities.ChatMessage;
import com.zalvonor.fan10.entities.News;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Formatear {
	public static final String FECHA_COMPLETA = "yyyy-MM-dd HH:mm";
	public static final String FECHA_COMPLETA_MX = "dd-MM-yyyy HH:mm";

	/**
	 * Copies fields one by one: the message image fills link, image, full image and icon, the user
	 * name fills both author and provider, and the logo is always the Twitter drawable.
	 */
	public static News cambiaChatMessage(ChatMessage mensaje) {
		News news = new News();

		news.setType(mensaje.getType().getType()); // define the type of message
		// to display
		news.setIdStr(mensaje.getSocialId());
		news.setText(mensaje.getMessage());
		news.setAuthor(mensaje.getUserName());
		news.setContent(mensaje.getMessage());
		news.setLink(mensaje.getImg());
		news.setProvider(mensaje.getUserName());
		news.setImage(mensaje.getImg());
		news.setImgFull(mensaje.getImg());
		news.setIcon(mensaje.getImg());
		news.setLogo(R.drawable.ic_twitter);
		news.setId(mensaje.getId());
		news.comments = mensaje.getLikes();
		news.setDate(mensaje.getMessageDate());
		return news;
	}

	public final static boolean isValidEmail(CharSequence target) {
		if (TextUtils.isEmpty(target)) {
			return false;
		} else {
			return android.util.Patterns.EMAIL_ADDRESS.matcher(target)
					.matches();
		}
	}

	/**
	 * A string that fails to parse yields the current time instead of null.
	 */
	public static Timestamp fecha(String laFecha, String formato) {
		try {
			DateFormat formatoIn = new SimpleDateFormat(formato);

			Date fecha = formatoIn.parse(laFecha);

			return new java.sql.Timestamp(fecha.getTime());

		} catch (ParseException e) {

			java.sql.Timestamp fechaSt = new java.sql.Timestamp(new Date()
					.getTime());
			return fechaSt;
		}
	}

	/**
	 * Any exception while building the pattern or formatting, such as an invalid pattern letter,
	 * gives an empty string.
	 */
	public static String fecha(Timestamp fechaTimeStamp, String formato) {
		try {
			SimpleDateFormat v_format = new SimpleDateFormat(formato);
			return v_format.format(fechaTimeStamp);
		} catch (Exception e) {
			return "";
		}
	}

}
