/*
 * Shows a countdown to a fixed start moment or, once that moment has passed, a panel of World Cup
 * links. onCreateView inflates and wires the layout once and switches panels if isMundial reports
 * that the start has come. Before the start, onResume fills the counter from the real time
 * difference and starts a one-second Timer. Each tick posts to the UI thread, reads the four
 * counter labels back, subtracts one second with borrowing, and at zero stops the timer and
 * switches panels. The timer is cancelled in onPause and onDestroy, so it runs only while the
 * fragment is resumed.
 */
package com.zalvonor.fan10.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvonor.fan10.R;
import com.zalvonor.fan10.WorldCupScheduleActivity;
import com.zalvonor.fan10.WorldCupStandingsActivity;
import com.zalvonor.fan10.utils.Log;
import com.zalvonor.fan10.utils.LogEvent;
import com.zalvonor.fan10.utils.MuestraBarra;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.joda.time.DateTime;

public class WorldCupFragment extends Fan10StartBaseFragment {

	private View view;
	private TextView tvDayTime;
	private TextView tvHourTime;
	private TextView tvMinuteTime;
	private TextView tvSecondTime;
	private TextView tvDay;
	private RelativeLayout mundialOFF;
	private RelativeLayout mundialON;
    private NewsFragment newsFragment;

	/**
	 * Both isMundial and getTimeRemaining parse this constant with the same pattern.
	 */
	public static final String WORLD_CUP_START = "2018-06-14 10:00:00";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogEvent.getInstance(getActivity()).sendEvent("World Cup");
		if(view == null) {
			view = inflater.inflate(R.layout.fragment_world_cup, null);
			initComponents();
		}
		Log.e("Mundial", "Entra" + isMundial());
		// This only switches to the live panel; nothing here switches back.
		if (isMundial()) {
			mundialOFF.setVisibility(View.GONE);
			mundialON.setVisibility(View.VISIBLE);

		}

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
        ((MuestraBarra)getActivity()).muestra(false);
        cancelLoading();

		// Each resume recomputes the counter from the clock, so time spent paused is not lost.
		if(!isMundial()) {
			setWorldCupRemainingTime();
			initTimer();
		}
		setTitleHeader(R.string.app_name);
		setMenuButton(R.drawable.ab_menu, null);
		goneMsg();
	}

	@SuppressLint("SimpleDateFormat")
	private boolean isMundial(){
		boolean result = false;
		DateTime cal = new DateTime();
		try{
			Date date = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss").parse(WORLD_CUP_START);
			DateTime worldCupLaunch = new DateTime(date);
			// The test is "not before", so the exact start instant already counts as started; a
			// parse failure leaves the result false and keeps the countdown.
			result = !cal.isBefore(worldCupLaunch);
		} catch (Exception e){
			e.printStackTrace();
		}

		return result;
	}

	@Override
	public void onPause() {
		super.onPause();
		// A new Timer is created by onResume, so this one is stopped to avoid ticks while paused.
		cancelTimer();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if(view != null) {
			ViewGroup parent = (ViewGroup) view.getParent();
			if(parent != null) {
				parent.removeAllViews();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		cancelTimer();
	}

	private void initComponents() {
		tvDayTime = (TextView) view.findViewById(R.id.tvDayTime);
		tvHourTime = (TextView) view.findViewById(R.id.tvHourTime);
		tvMinuteTime = (TextView) view.findViewById(R.id.tvMinuteTime);
		tvSecondTime = (TextView) view.findViewById(R.id.tvSecondTime);
		tvDay = (TextView) view.findViewById(R.id.tvDay);
        // The news fragment is created once per inflated layout and reused on every tap.
        newsFragment = new NewsFragment();
		mundialOFF = (RelativeLayout) view.findViewById(R.id.mundialOFF);
		mundialON = (RelativeLayout) view.findViewById(R.id.mundialON);
		view.findViewById(R.id.schedule).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), WorldCupScheduleActivity.class);
				startActivity(intent);
			}
		});

		view.findViewById(R.id.groups).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), WorldCupStandingsActivity.class);
				startActivity(intent);
			}
		});

		view.findViewById(R.id.ivSchedule).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), WorldCupScheduleActivity.class);
				startActivity(intent);
			}
		});

		view.findViewById(R.id.ivGroups).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), WorldCupStandingsActivity.class);
				startActivity(intent);
			}
		});

        view.findViewById(R.id.ivTio).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               cambiaVista(newsFragment);
            }
        });

	}

    private void cambiaVista(Fragment fm){
        ((MuestraBarra)getActivity()).muestra(true);
        // The static TAB field of NewsFragment is set before the swap.
        NewsFragment.TAB = 3;
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.main_frame_activity_main, fm);
        // Adding the swap to the back stack lets Back return to this fragment.
        transaction.addToBackStack(null);
        transaction.commit();
    }

	private void setWorldCupRemainingTime() {
		// getTimeRemaining returns now minus the start, which is negative before the start, so
		// negating it gives the milliseconds left. For example, 90061000 ms splits into 1 day, 1
		// hour, 1 minute and 1 second.
		long elapsedTime = -getTimeRemaining();

		long daysMillis = (1000*60*60*24);
		long days = elapsedTime / daysMillis;
		elapsedTime = elapsedTime % daysMillis;
		long hours = elapsedTime / (1000*60*60);
		elapsedTime = elapsedTime % (1000*60*60);
		long minutes = elapsedTime / (1000*60);
		elapsedTime = elapsedTime % (1000*60);
		long seconds = elapsedTime / 1000;
		long millis = (elapsedTime % 1000);

		tvDayTime.setText("" + days);
		tvHourTime.setText("" + hours);
		tvMinuteTime.setText("" + minutes);
		tvSecondTime.setText("" + seconds);
		// The plural label is used only for more than one day; 0 and 1 use the singular.
		if(days > 1) {
			tvDay.setText(R.string.count_down_day_plur);
		} else {
			tvDay.setText(R.string.count_down_day);
		}
	}

	@SuppressLint("SimpleDateFormat")
	private long getTimeRemaining(){

		// If parsing fails the result stays 0, so the counter shows all zeros.
		long result = 0;

		try{
			Date date = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss").parse(WORLD_CUP_START);
			DateTime worldCupLaunch = new DateTime(date);
			DateTime now = new DateTime();
			result = now.getMillis() - worldCupLaunch.getMillis();
		} catch (Exception e){
			e.printStackTrace();
		}

		return result;
	}

    /**
     * These fields are scratch values for a tick; each tick overwrites them from the labels.
     */
    private int seconds;
    private int minutes;
    private int hour;
    private int day;

	private void refreshTime() {
		Log.i("WorldCupFragment", "Refreshing time");
		Activity activity = getActivity();
		// A tick can fire after the fragment has left its activity; it is skipped then.
		if(activity == null) {
			return;
		}

		// TimerTask runs on a background thread, so view reads and updates are posted to the UI thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The labels are the only record of the remaining time between ticks. Zero-padded
				// text such as "07" still parses as 7.
				seconds = Integer.parseInt(tvSecondTime.getText().toString());
				minutes = Integer.parseInt(tvMinuteTime.getText().toString());
				hour = Integer.parseInt(tvHourTime.getText().toString());
				day = Integer.parseInt(tvDayTime.getText().toString());

				// The borrow runs from seconds to days: 2 days 0:00:00 becomes 1 day 23:59:59.
				seconds--;
				if(seconds < 0) {
					seconds = 59;
					minutes--;
					if(minutes < 0) {
						minutes = 59;
						hour--;
						if(hour < 0) {
							hour = 23;
							day--;
						}
					}
				}

				// Days, minutes and seconds are padded to two digits; hours are not.
				tvDayTime.setText((day < 10? "0" + day: day + ""));
				tvHourTime.setText("" + hour);
				tvMinuteTime.setText((minutes < 10? "0" + minutes: minutes + ""));
				tvSecondTime.setText((seconds < 10? "0" + seconds: seconds + ""));

				// When all four reach zero, ticking stops and the live panel replaces the
				// countdown.
				if(day == 0 && hour == 0 && minutes == 0 && seconds == 0) {
					cancelTimer();
					mundialOFF.setVisibility(View.GONE);
					mundialON.setVisibility(View.VISIBLE);
				}
			}
		});
	}

    private Timer timer;
	private void initTimer() {

		TimerTask tt = new TimerTask() {
			@Override
			public void run() {
				refreshTime();
			}
		};

		timer = new Timer();
		/*****
		 * Call the TimerTask every second
		 */
		timer.schedule(tt, 50, 1000);
	}

	private void cancelTimer() {
		// Clearing the field after cancel makes the second call from onPause and onDestroy do
		// nothing.
		if(timer != null) {
			timer.cancel();
			timer = null;
		}
	}

}
