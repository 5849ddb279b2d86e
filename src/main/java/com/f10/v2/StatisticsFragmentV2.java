/*
 * Shows a two-team statistics panel for one match: team names, logos loaded from a URL template,
 * and six paired counters, each drawn as two text values and two progress bars. The caller
 * supplies the match through setMatch and the numbers through setStatistics or refreshStatistics.
 * onCreateView inflates and binds the layout once, then fills it through initStatistics, which
 * calls configureCell for each row. The inflated layout is kept in a field across view
 * re-creation, and onDestroyView detaches it so it can be attached again.
 */
package com.f10.v2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvonor.fan10.data.ConnectionsWSFan10;
import com.zalvonor.fan10.entities.MatchObject;
import com.zalvonor.fan10.entities.Statistics;
import com.zalvonor.fan10.fragment.Fan10StartBaseFragment;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import io.vov.vitamio.R;

public class StatisticsFragmentV2 extends Fan10StartBaseFragment {

	/**
	 * Root of the inflated layout, kept for the fragment's lifetime so later onCreateView calls
	 * reuse it instead of inflating again; every widget field below is bound from it.
	 */
	private RelativeLayout view;

	private MatchObject match;

	/**
	 * Stays null until set; while it is null, initStatistics shows the no-data label instead of
	 * filling the rows.
	 */
	private Statistics statistics;

	private TextView noData,
	// Team A
	tvTeamNameA, tvShotsA, tvShotsOnTargetA, tvFoulsA, tvPossessionA,
			tvYellowCardsA, tvRedCardsA,
			// Team B
			tvTeamNameB, tvShotsB, tvShotsOnTargetB, tvFoulsB, tvPossessionB,
			tvYellowCardsB, tvRedCardsB;

	private ImageView ivLogoA, ivLogoB;

	private ProgressBar pbShotsA, pbShotsOnTargetA, pbFoulsA, pbPossessionA,
			pbYellowCardsA, pbRedCardsA, pbShotsB, pbShotsOnTargetB, pbFoulsB,
			pbPossessionB, pbYellowCardsB, pbRedCardsB;

	/**
	 * Shared loading options for both logos: the launcher icon is shown while loading, on failure
	 * and for an empty URI, images are downsampled by powers of two, and results are cached in
	 * memory.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.ic_launcher)
			.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
			.showImageOnFail(R.drawable.ic_launcher)
			.showImageOnLoading(R.drawable.ic_launcher).cacheInMemory().build();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate with a null parent and bind the widgets only on the first call; afterwards the
		// same view and bindings are reused.
		if (view == null) {
			view = (RelativeLayout) inflater.inflate(
					com.zalvonor.fan10.R.layout.match_statistics_v2, null);
			initViews();
		}

		// Without a match there is nothing to fill, so the layout is returned in whatever state it
		// was last left.
		if (this.match == null) {
			return view;
		}

		initStatistics();

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// A view can have only one parent, so the cached layout is detached here to let
		// onCreateView return it again; removeAllViews clears every child of that parent, not only
		// this layout.
		if (view != null) {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeAllViews();
			}
		}
	}

	/**
	 * Fills the bound widgets from the current match and statistics, so initViews must already
	 * have run. The match block and the statistics block are independent, so either can be shown
	 * without the other.
	 */
	private void initStatistics() {
		if (match != null) {
			tvTeamNameA.setText(match.getTeam_a());
			tvTeamNameB.setText(match.getTeam_b());

			// The image URL is a template whose TEAM_ID placeholder is replaced by the team's id.
			String logoA = ConnectionsWSFan10.URL_IMAGES.replace("TEAM_ID", ""
					+ match.getTeam_a_id());
			String logoB = ConnectionsWSFan10.URL_IMAGES.replace("TEAM_ID", ""
					+ match.getTeam_b_id());

			if (logoA != null)
				ImageLoader.getInstance().displayImage(logoA, ivLogoA, options);

			if (logoB != null)
				ImageLoader.getInstance().displayImage(logoB, ivLogoB, options);

		}

		if (statistics != null) {
			noData.setVisibility(View.GONE);

			// Total shots is concatenated into a string so that every row goes through the same
			// string-taking configureCell.
			configureCell(tvShotsA, tvShotsB, pbShotsA, pbShotsB, ""
					+ statistics.getTeamATotalShots(), ""
					+ statistics.getTeamBTotalShots());

			configureCell(tvShotsOnTargetA, tvShotsOnTargetB, pbShotsOnTargetA,
					pbShotsOnTargetB, statistics.getTeamAShotsOnTarget(),
					statistics.getTeamBShotsOnTarget());

			configureCell(tvFoulsA, tvFoulsB, pbFoulsA, pbFoulsB,
					statistics.getTeamAFouls(), statistics.getTeamBFouls());

			configureCell(tvPossessionA, tvPossessionB, pbPossessionA,
					pbPossessionB, statistics.getTeamAPossession(),
					statistics.getTeamBPossession());

			configureCell(tvYellowCardsA, tvYellowCardsB, pbYellowCardsA,
					pbYellowCardsB, statistics.getTeamAYellowCards(),
					statistics.getTeamBYellowCards());

			configureCell(tvRedCardsA, tvRedCardsB, pbRedCardsA, pbRedCardsB,
					statistics.getTeamARedCards(),
					statistics.getTeamBRedCards());

		} else {
			noData.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Writes both converted values as text and scales both bars to their sum, so each bar shows
	 * one team's share of the pair. Example: values 6 and 4 give a max of 10, so bar A sits at
	 * 6/10 and bar B at 4/10. If both values are 0, the max is also 0.
	 */
	public void configureCell(TextView tvShotsA, TextView tvShotsB,
			ProgressBar pbShotsA, ProgressBar pbShotsB, String shotsA,
			String shotsB) {
		int valA = Statistics.getValueAsInt(shotsA);
		int valB = Statistics.getValueAsInt(shotsB);

		tvShotsA.setText("" + valA);
		tvShotsB.setText("" + valB);

		int total = valA + valB;

		pbShotsA.setMax(total);
		pbShotsB.setMax(total);

		pbShotsA.setProgress(valA);
		pbShotsB.setProgress(valB);
	}

	/**
	 * Replaces the statistics and redraws at once; like initStatistics, it must only be called
	 * after the layout has been inflated.
	 */
	public void refreshStatistics(Statistics statistics) {
		this.statistics = statistics;
		initStatistics();
	}

	/**
	 * Looks up each widget in the cached layout by resource id; called once, right after
	 * inflation.
	 */
	private void initViews() {

		noData = (TextView) view.findViewById(com.zalvonor.fan10.R.id.tvNoData);

		// Team A
		tvShotsA = (TextView) view.findViewById(com.zalvonor.fan10.R.id.tv_stats_shots_a);
		tvShotsOnTargetA = (TextView) view
				.findViewById(com.zalvonor.fan10.R.id.tv_stats_shots_on_target_a);
		tvFoulsA = (TextView) view.findViewById(com.zalvonor.fan10.R.id.tv_stats_fouls_a);
		tvPossessionA = (TextView) view
				.findViewById(com.zalvonor.fan10.R.id.tv_stats_possession_a);
		tvYellowCardsA = (TextView) view
				.findViewById(com.zalvonor.fan10.R.id.tv_stats_yellow_cards_a);
		tvRedCardsA = (TextView) view.findViewById(com.zalvonor.fan10.R.id.tvTeamB);

		// Team B
		tvShotsB = (TextView) view.findViewById(com.zalvonor.fan10.R.id.tv_stats_shots_b);
		tvShotsOnTargetB = (TextView) view
				.findViewById(com.zalvonor.fan10.R.id.tv_stats_shots_on_target_b);
		tvFoulsB = (TextView) view.findViewById(com.zalvonor.fan10.R.id.tv_stats_fouls_b);
		tvPossessionB = (TextView) view
				.findViewById(com.zalvonor.fan10.R.id.tv_stats_possession_b);
		tvYellowCardsB = (TextView) view
				.findViewById(com.zalvonor.fan10.R.id.tv_stats_yellow_cards_b);
		tvRedCardsB = (TextView) view.findViewById(com.zalvonor.fan10.R.id.tv_stats_red_cards_b);

		// Bars A
		pbShotsA = (ProgressBar) view.findViewById(com.zalvonor.fan10.R.id.pb_stats_shots_a);
		pbShotsOnTargetA = (ProgressBar) view.findViewById(com.zalvonor.fan10.R.id.pb_stats_shots_on_target_a);
		pbFoulsA = (ProgressBar) view.findViewById(com.zalvonor.fan10.R.id.pb_stats_fouls_a);
		pbPossessionA = (ProgressBar) view.findViewById(com.zalvonor.fan10.R.id.pb_stats_possession_a);
		pbYellowCardsA = (ProgressBar) view.findViewById(com.zalvonor.fan10.R.id.pb_stats_yellow_cards_a);

		pbRedCardsA = (ProgressBar) view.findViewById(com.zalvonor.fan10.R.id.progressBar2);
		// Bars B
		pbShotsB = (ProgressBar) view.findViewById(com.zalvonor.fan10.R.id.pb_stats_shots_b);
		pbShotsOnTargetB = (ProgressBar) view.findViewById(com.zalvonor.fan10.R.id.pb_stats_shots_on_target_b);
		pbFoulsB = (ProgressBar) view.findViewById(com.zalvonor.fan10.R.id.pb_stats_fouls_b);
		pbPossessionB = (ProgressBar) view.findViewById(com.zalvonor.fan10.R.id.pb_stats_possession_b);
		pbYellowCardsB = (ProgressBar) view.findViewById(com.zalvonor.fan10.R.id.pb_stats_yellow_cards_b);

		pbRedCardsB = (ProgressBar) view.findViewById(com.zalvonor.fan10.R.id.pb_stats_red_cards_b);
		// Names
		tvTeamNameA = (TextView) view.findViewById(com.zalvonor.fan10.R.id.tv_name_team_a);
		tvTeamNameB = (TextView) view.findViewById(com.zalvonor.fan10.R.id.tv_team_name_b);

		// Logo
		ivLogoA = (ImageView) view.findViewById(com.zalvonor.fan10.R.id.ivTeamA);
		ivLogoB = (ImageView) view.findViewById(com.zalvonor.fan10.R.id.ivTeamB);

	}

	public MatchObject getMatch() {
		return match;
	}

	/**
	 * Only stores the match; the display picks it up on the next onCreateView or
	 * refreshStatistics.
	 */
	public void setMatch(MatchObject match) {
		this.match = match;
	}

	public Statistics getStatistics() {
		return statistics;
	}

	/**
	 * Stores the statistics without redrawing, unlike refreshStatistics; the values appear on the
	 * next onCreateView.
	 */
	public void setStatistics(Statistics statistics) {
		this.statistics = statistics;
	}

}
