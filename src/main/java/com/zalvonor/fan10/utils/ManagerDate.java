/*
 * Date helpers that parse and print dates either with Joda-Time DateTime and DateTimeFormat or
 * with java.text.SimpleDateFormat, and compute an age in whole years. An idioma argument of 1
 * selects English, 2 Spanish and any other value the device default locale. Failures are
 * swallowed: parse errors give null or an empty string, and formatted strings get their first
 * character upper-cased.
 */
package com.zalvonor.fan10.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.Years;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class ManagerDate {

	public static final String DEFAULTDATEFORMAT = "yyyy-MM-dd HH:mm:ss";
	private final static String TAG = "GDateString";

	private static DateTimeFormatter formatter;
	private static DateTimeFormatter DateTimeFormatter;

	/**
	 * Parses with an English locale, so month and day names must be English; any exception,
	 * including a bad pattern or a null string, gives null.
	 */
	public static DateTime giveMeDateOfString(String dateFormat, String date) {
		DateTime dateTime;
		try {
			dateTime = DateTimeFormat.forPattern(dateFormat)
					.withLocale(new Locale("en")).parseDateTime(date);
			return dateTime;
		} catch (Exception e) {
			Log.e(TAG, "cant formate date");
			return null;
		}
	}

	/**
	 * The pattern is compiled before the null check, so an invalid pattern throws even for a null
	 * date, while a null date with a valid pattern gives an empty string.
	 */
	public static String FormateDateOut(DateTime Date, String format, int idioma) 
	{
		DateTimeFormatter formatterREt;
		switch (idioma) 
		{
		case 1:
			formatterREt = DateTimeFormat.forPattern(format).withLocale(new Locale("en"));
			break;
		case 2:
			formatterREt = DateTimeFormat.forPattern(format).withLocale(new Locale("es"));
			break;
		default:
			formatterREt = DateTimeFormat.forPattern(format).withLocale(Locale.getDefault());
			break;
		}

		if (Date == null) 
		{
			return "";
		} 
		else 
		{
			if (Date != null) {
				return formatterREt.print(Date);
			}
			return " ";
		}
	}

	/**
	 * Parses with the locale chosen by idioma and prints with the device default locale and time
	 * zone. Null or empty input comes back unchanged, and a parse failure gives an empty string;
	 * "14" with pattern "dd" and output pattern "MMMM" on a Spanish device gives "Enero".
	 */
	public static String formatDate(String formatDate, String dateIn,
			String formatDateOut, int idioma) 
	{

		Date date = null;
		String deTatime = "";

		if (dateIn != null && !dateIn.equals("")) 
		{
			try 
			{
				switch (idioma) 
				{
				case 1:
					date = new SimpleDateFormat(formatDate, new Locale("en")).parse(dateIn);
					break;
				case 2:
					date = new SimpleDateFormat(formatDate, new Locale("es")).parse(dateIn);
					break;
				default:
					date = new SimpleDateFormat(formatDate, Locale.getDefault()).parse(dateIn);
					break;
				}

				SimpleDateFormat formatter1 = new SimpleDateFormat(formatDateOut);
				formatter1.setTimeZone(TimeZone.getDefault());
				deTatime = formatter1.format(date);

			} 
			catch (ParseException e) 
			{
				e.printStackTrace();
			}

			// Upper-cases the first character so a month or weekday name at the start is
			// capitalised.
			if (deTatime != null && !deTatime.equals("") && !deTatime.equals("null")) 
			{
				deTatime = Character.toUpperCase(deTatime.charAt(0))
						+ deTatime.substring(1);
			}

			return deTatime;

		} 
		else 
		{
			return dateIn;
		}

	}

	public static String formatDate(Date date, String formatDate) 
	{

		if (date == null) 
		{
			return "";
		}

		String deTatime = "";

		SimpleDateFormat formatter = new SimpleDateFormat(formatDate);
		formatter.setTimeZone(TimeZone.getDefault());
		deTatime = formatter.format(date);

		if (deTatime != null && !deTatime.equals("") && !deTatime.equals("null")) 
		{
			deTatime = Character.toUpperCase(deTatime.charAt(0))+ deTatime.substring(1);
		}

		return deTatime;

	}

	/**
	 * Null, empty, "null", one fixed birthday string compared literally, and unparseable input all
	 * give an empty string. Otherwise whole completed years are counted, so one day short of the
	 * twentieth birthday gives "19".
	 */
	public static String giveMeAge(String format, String birthdayDate) 
	{

		if (birthdayDate == null)
			return "";

		if (birthdayDate != null && !birthdayDate.equals("") && !birthdayDate.equals("null") && !birthdayDate.equals("1900-01-01")) 
		{

			DateTime birthdate = giveMeDateOfString(format, birthdayDate);
			if (birthdate == null)
				return "";

			DateTime now = new DateTime();

			Years age = Years.yearsBetween(birthdate, now);

			return String.valueOf(age.getYears());
		}

		return "";

	}

	/**
	 * Formats the current instant in UTC, whatever the device time zone.
	 */
	public static String GetUTCNowUtc(String format) {
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		sdf.setTimeZone(TimeZone.getTimeZone("UTC")); // set timeZone UTC
		return sdf.format(new Date());
	}

}
