/*
 * Serializable record of one team: its id, name, league, the date of its last match and a text
 * field for how long ago that was, with getters and setters for all but two public fields.
 */
package com.zalvonor.fan10.entities;

import java.io.Serializable;

public class Team implements Serializable{
	private static final long serialVersionUID = -3760489736855441986L;
 private int teamId;
 /**
  * Public and without accessors, conbinedID and selected are read and written directly, and are
  * serialized with the rest since neither is transient.
  */
 public int conbinedID;
 public boolean selected;
 private String domesticLeague;
 private String teamName;
 private DateFan10 lastMatch;
 private String matchMonthAgo;
public int getTeamId() {
	return teamId;
}
public void setTeamId(int teamId) {
	this.teamId = teamId;
}
public String getDomesticLeague() {
	return domesticLeague;
}
public void setDomesticLeague(String domesticLeague) {
	this.domesticLeague = domesticLeague;
}
public String getTeamName() {
	return teamName;
}
public void setTeamName(String teamName) {
	this.teamName = teamName;
}
public DateFan10 getLastMatch() {
	return lastMatch;
}
public void setLastMatch(DateFan10 lastMatch) {
	this.lastMatch = lastMatch;
}
public String getMatchMonthAgo() {
	return matchMonthAgo;
}
public void setMatchMonthAgo(String matchMonthAgo) {
	this.matchMonthAgo = matchMonthAgo;
}

}
