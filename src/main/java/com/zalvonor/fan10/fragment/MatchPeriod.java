/*
 * Maps each match phase to its short period code, with an empty code for NOT_PLAYED. Enum
 * constants are single shared instances, so setPeriod changes the code for every user of that
 * constant.
 */
package com.zalvonor.fan10.fragment;

public enum MatchPeriod {
	FIRST_HALF("1H"), SECOND_HALF("2H"), HALF_TIME("HT"), EXTRA_TIME_FIRST_HALF("E1"), EXTRA_TIME_SECOND_HALF("E2"), EXTRA_TIME_BREAK("EH"),
	PENALTIES("PS"), FULLTIME("FT"), NOT_PLAYED("");

	String period;

	MatchPeriod(String period) {
		this.period = period;
	}

	/**
	 * @return the period
	 */
	public String getPeriod() {
		return period;
	}

	/**
	 * @param period
	 *            the period to set
	 */
	public void setPeriod(String period) {
		this.period = period;
	}

}
