/*
 * Date helpers for display and requests. Two relative "time ago" formatters share one threshold
 * cascade but read abbreviated or full string resources. Other methods build yyyy-MM-dd strings
 * for days offset from a Day or from today, parse yyyy-MM-dd HH:mm:ss strings, and format a
 * 12-hour clock time. Elapsed times come from the device clock, and today's dates use the default
 * time zone.
 */
package com.zalvonor.fan10.utils;

import android.annotation.SuppressLint;
import android.content.Context;

import com.zalvonor.fan10.R;
import com.zalvonor.fan10.entities.Day;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.joda.time.DateTime;

public class DateParser {

	public static final int CHAT_DAYS = 365;

	/**
	 * Elapsed minutes are divided down to hours (from 60 minutes), days (from 24 hours), 30-day
	 * months (from 30 days) and 12-month years; under 30 days, 7 or more days are shown as weeks.
	 * The count replaces %d in the chosen resource string. Example: 4620 minutes give 77 hours,
	 * then 3 days and 0 weeks, so days_ago_acron gets 3; 45 days give 1 month and month_ago_acron.
	 */
	public static String getTimeAgoAcron(Date date, Context context) {
		int timeAgo;
		String date_string;
		DateTime dt = new DateTime(date.getTime());
		// Whole elapsed minutes, truncated; a date in the future gives a negative count, which
		// fails the first test and falls into the minutes string.
		timeAgo = (int) (((new DateTime().getMillis() - dt.getMillis())) / 1000 / 60);
		if (timeAgo >= 60) {
			timeAgo = timeAgo / 60;
			if (timeAgo >= 24) {
				timeAgo = timeAgo / 24;
				if (timeAgo >= 30) {
					timeAgo = timeAgo / 30;
					if (timeAgo >= 12) {
						timeAgo = timeAgo / 12;
						if (timeAgo > 1) {
							date_string = context.getResources().getString(R.string.years_ago_acron).replace("%d", timeAgo + "");
						} else {
							date_string = context.getResources().getString(R.string.year_ago_acron).replace("%d", timeAgo + "");
						}
					} else {
						if (timeAgo > 1) {
							date_string = context.getResources().getString(R.string.months_ago_acron).replace("%d", timeAgo + "");
						} else {
							date_string = context.getResources().getString(R.string.month_ago_acron).replace("%d", timeAgo + "");
						}
					}
				} else {
					// Integer weeks: 7 to 13 days give 1 and the singular string, and 14 to 29
					// days give 2 to 4.
					int weeks = timeAgo / 7;

					if (weeks > 1) {
						date_string = context.getResources().getString(R.string.weeks_ago_acron).replace("%d", weeks + "");
					} else if (weeks == 1) {
						date_string = context.getResources().getString(R.string.week_ago_acron).replace("%d", weeks + "");
					} else {
						if (timeAgo > 1) {
							date_string = context.getResources().getString(R.string.days_ago_acron).replace("%d", timeAgo + "");
						} else {
							date_string = context.getResources().getString(R.string.day_ago_acron).replace("%d", timeAgo + "");
						}
					}
				}
			} else {
				if (timeAgo > 1) {
					date_string = context.getResources().getString(R.string.hours_ago_acron).replace("%d", timeAgo + "");
				} else {
					date_string = context.getResources().getString(R.string.hour_ago_acron).replace("%d", timeAgo + "");
				}
			}
		} else {
			// Under 60 minutes the count is shown as minutes, and 0 and 1 use this same string.
			date_string = context.getResources().getString(R.string.miutes_ago_acron).replace("%d", timeAgo + "");
		}
		return date_string;
	}

	/**
	 * Uses the same thresholds and arithmetic as getTimeAgoAcron with the unabbreviated string
	 * resources; for example, 400 days give 13 months, then 1 year and year_ago.
	 */
	@SuppressLint("DefaultLocale")
	public static String getTimeAgo(Date date, Context context) {
		int timeAgo;
		String date_string;
		DateTime dt = new DateTime(date.getTime());
		timeAgo = (int) (((new DateTime().getMillis() - dt.getMillis())) / 1000 / 60);

		if (timeAgo >= 60) {
			timeAgo = timeAgo / 60;
			if (timeAgo >= 24) {
				timeAgo = timeAgo / 24;
				if (timeAgo >= 30) {
					timeAgo = timeAgo / 30;
					if (timeAgo >= 12) {
						timeAgo = timeAgo / 12;
						if (timeAgo > 1) {
							date_string = context.getResources().getString(R.string.years_ago).replace("%d", timeAgo + "");
						} else {
							date_string = context.getResources().getString(R.string.year_ago).replace("%d", timeAgo + "");
						}
					} else {
						if (timeAgo > 1) {
							date_string = context.getResources().getString(R.string.months_ago).replace("%d", timeAgo + "");
						} else {
							date_string = context.getResources().getString(R.string.month_ago).replace("%d", timeAgo + "");
						}
					}
				} else {
					int weeks = timeAgo / 7;

					if (weeks > 1) {
						date_string = context.getResources().getString(R.string.weeks_ago).replace("%d", weeks + "");
					} else if (weeks == 1) {
						date_string = context.getResources().getString(R.string.week_ago).replace("%d", weeks + "");
					} else {
						if (timeAgo > 1) {
							date_string = context.getResources().getString(R.string.days_ago).replace("%d", timeAgo + "");
						} else {
							date_string = context.getResources().getString(R.string.day_ago).replace("%d", timeAgo + "");
						}
					}
				}
			} else {
				if (timeAgo > 1) {
					date_string = context.getResources().getString(R.string.hours_ago).replace("%d", timeAgo + "");
				} else {
					date_string = context.getResources().getString(R.string.hour_ago).replace("%d", timeAgo + "");
				}
			}
		} else {
			date_string = context.getResources().getString(R.string.miutes_ago).replace("%d", timeAgo + "");
		}

		return date_string;
	}

	/**
	 * Formats the date from day.getDate(), moved back by the given number of days, as yyyy-MM-dd,
	 * with a leading zero on any month or day under 10 (month 3 becomes 03); a negative count
	 * moves forward instead.
	 */
	public static String getDateFromCurrentDay(Day day, int date) {
		DateTime dt = new DateTime(day.getDate());
		dt = dt.minusDays(date);
		String month = dt.getMonthOfYear() + "";
		String day_ = dt.getDayOfMonth() + "";
		if (Integer.parseInt(month) < 10) {
			month = "0" + month;
		}
		if (Integer.parseInt(day_) < 10) {
			day_ = "0" + day_;
		}
		return dt.getYear() + "-" + month + "-" + day_;
	}

	/**
	 * Same as getDateFromCurrentDay, but moves forward by the given number of days.
	 */
	public static String getDateToCurrentDay(Day day, int date) {
		DateTime dt = new DateTime(day.getDate());
		dt = dt.plusDays(date);
		String month = dt.getMonthOfYear() + "";
		String day_ = dt.getDayOfMonth() + "";
		if (Integer.parseInt(month) < 10) {
			month = "0" + month;
		}
		if (Integer.parseInt(day_) < 10) {
			day_ = "0" + day_;
		}
		return dt.getYear() + "-" + month + "-" + day_;
	}

	/**
	 * Same yyyy-MM-dd format for today, taken from the device clock, minus the given number of
	 * days.
	 */
	public static String getChatDateFrom(int date) {
		DateTime dt = new DateTime();
		dt = dt.minusDays(date);
		String month = dt.getMonthOfYear() + "";
		String day = dt.getDayOfMonth() + "";
		if (Integer.parseInt(month) < 10) {
			month = "0" + month;
		}
		if (Integer.parseInt(day) < 10) {
			day = "0" + day;
		}
		return dt.getYear() + "-" + month + "-" + day;
	}

	/**
	 * Today plus the given number of days, as yyyy-MM-dd.
	 */
	public static String getChatDateTo(int date) {
		DateTime dt = new DateTime();
		dt = dt.plusDays(date);
		String month = dt.getMonthOfYear() + "";
		String day_ = dt.getDayOfMonth() + "";
		if (Integer.parseInt(month) < 10) {
			month = "0" + month;
		}
		if (Integer.parseInt(day_) < 10) {
			day_ = "0" + day_;
		}
		return dt.getYear() + "-" + month + "-" + day_;
	}

	/**
	 * Today's date as yyyy-MM-dd, with no offset.
	 */
	public static String getMatchdateTo() {
		DateTime dt = new DateTime();
		String month = dt.getMonthOfYear() + "";
		String day_ = dt.getDayOfMonth() + "";
		if (Integer.parseInt(month) < 10) {
			month = "0" + month;
		}
		if (Integer.parseInt(day_) < 10) {
			day_ = "0" + day_;
		}
		return dt.getYear() + "-" + month + "-" + day_;
	}

	@SuppressLint("SimpleDateFormat")
	public static Date getDateGMT(String date) {
		final TimeZone tz = Calendar.getInstance().getTimeZone();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date dateParsed = new Date();
		try {
			dateParsed = sdf.parse(date);
			dateParsed = new Date(dateParsed.getTime() + tz.getRawOffset());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return dateParsed;
	}

	@SuppressLint({ "SimpleDateFormat", "DefaultLocale" })
	public static String getChatDate(Date date) {
		try {
			return new SimpleDateFormat("hh:mm aa").format(date).toLowerCase();
		} catch (Exception e) {
		}
		return null;
	}
}
