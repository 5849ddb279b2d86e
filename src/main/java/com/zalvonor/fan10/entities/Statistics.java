/*
 * Holds one match's statistics for two sides, A and B, with every count kept as the raw String it
 * was set with, and adds two derived shot totals. Values enter only through the setters, and
 * numbers are made on demand: getTeamATotalShots and getTeamBTotalShots read four shot fields
 * through their getters and pass each to the static getValueAsInt, which turns text into an int or
 * 0. Extra keys go into a per-instance map through setAdditionalProperty and are read back through
 * getAdditionalProperties. Nothing validates or converts a value when it is stored, so a malformed
 * count is accepted when set and counts as 0 when summed.
 */
package com.zalvonor.fan10.entities;

import java.util.HashMap;
import java.util.Map;

/**
 * Plain mutable holder with only the default constructor, so every String field starts null until
 * its setter runs.
 */
public class Statistics {

    /**
     * Identifiers and timestamps are kept as text and are never parsed or compared in this class.
     */
    private String id;
    private String matchId;
    private String created;
    private String modified;
    /**
     * Per-side counts are Strings, not ints, so an unset value stays null rather than 0;
     * getValueAsInt is the one place where text becomes a number.
     */
    private String teamAAttacks;
    private String teamACorners;
    private String teamADangerousAttacks;
    private String teamAFouls;
    private String teamAFreeKicks;
    private String teamAGoals;
    private String teamAGoalKicks;
    private String teamAOffsides;
    private String teamAShotsBlocked;
    private String teamAShotsOffTarget;
    private String teamAShotsOnTarget;
    private String teamAShotsWoodwork;
    private String teamAThrowIns;
    private String teamAPenalties;
    private String teamAYellowCards;
    private String teamARedCards;
    private String teamAYellowRedCards;
    /**
     * This field and teamAPosession are separate fields with separate accessors; setting one
     * leaves the other unchanged, and neither feeds the shot totals.
     */
    private String teamAPossession;
    private String teamASubstitutions;
    /**
     * Read and written only through getTeamAPosession and setTeamAPosession, independent of
     * teamAPossession.
     */
    private String teamAPosession;
    private String teamBAttacks;
    private String teamBCorners;
    private String teamBDangerousAttacks;
    private String teamBFouls;
    private String teamBFreeKicks;
    private String teamBGoals;
    private String teamBGoalKicks;
    private String teamBOffsides;
    private String teamBShotsBlocked;
    private String teamBShotsOffTarget;
    private String teamBShotsOnTarget;
    private String teamBShotsWoodwork;
    private String teamBThrowIns;
    private String teamBPenalties;
    private String teamBYellowCards;
    private String teamBRedCards;
    private String teamBYellowRedCards;
    /**
     * Same pairing as for side A: teamBPossession and teamBPosession hold separate values, each
     * reachable only through its own accessors.
     */
    private String teamBPossession;
    private String teamBSubstitutions;
    private String teamBPosession;
    /**
     * Created with the object and never reassigned, since there is no setter for the whole map, so
     * it is never null; being a HashMap, it accepts a null name or value and is not synchronized.
     */
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMatchId() {
        return matchId;
    }

    public void setMatchId(String matchId) {
        this.matchId = matchId;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public String getModified() {
        return modified;
    }

    public void setModified(String modified) {
        this.modified = modified;
    }

    public String getTeamAAttacks() {
        return teamAAttacks;
    }

    public void setTeamAAttacks(String teamAAttacks) {
        this.teamAAttacks = teamAAttacks;
    }

    public String getTeamACorners() {
        return teamACorners;
    }

    public void setTeamACorners(String teamACorners) {
        this.teamACorners = teamACorners;
    }

    public String getTeamADangerousAttacks() {
        return teamADangerousAttacks;
    }

    public void setTeamADangerousAttacks(String teamADangerousAttacks) {
        this.teamADangerousAttacks = teamADangerousAttacks;
    }

    public String getTeamAFouls() {
        return teamAFouls;
    }

    public void setTeamAFouls(String teamAFouls) {
        this.teamAFouls = teamAFouls;
    }

    public String getTeamAFreeKicks() {
        return teamAFreeKicks;
    }

    public void setTeamAFreeKicks(String teamAFreeKicks) {
        this.teamAFreeKicks = teamAFreeKicks;
    }

    public String getTeamAGoals() {
        return teamAGoals;
    }

    public void setTeamAGoals(String teamAGoals) {
        this.teamAGoals = teamAGoals;
    }

    public String getTeamAGoalKicks() {
        return teamAGoalKicks;
    }

    public void setTeamAGoalKicks(String teamAGoalKicks) {
        this.teamAGoalKicks = teamAGoalKicks;
    }

    public String getTeamAOffsides() {
        return teamAOffsides;
    }

    public void setTeamAOffsides(String teamAOffsides) {
        this.teamAOffsides = teamAOffsides;
    }

    public String getTeamAShotsBlocked() {
        return teamAShotsBlocked;
    }

    public void setTeamAShotsBlocked(String teamAShotsBlocked) {
        this.teamAShotsBlocked = teamAShotsBlocked;
    }

    public String getTeamAShotsOffTarget() {
        return teamAShotsOffTarget;
    }

    public void setTeamAShotsOffTarget(String teamAShotsOffTarget) {
        this.teamAShotsOffTarget = teamAShotsOffTarget;
    }

    public String getTeamAShotsOnTarget() {
        return teamAShotsOnTarget;
    }

    public void setTeamAShotsOnTarget(String teamAShotsOnTarget) {
        this.teamAShotsOnTarget = teamAShotsOnTarget;
    }

    public String getTeamAShotsWoodwork() {
        return teamAShotsWoodwork;
    }

    public void setTeamAShotsWoodwork(String teamAShotsWoodwork) {
        this.teamAShotsWoodwork = teamAShotsWoodwork;
    }

    public String getTeamAThrowIns() {
        return teamAThrowIns;
    }

    public void setTeamAThrowIns(String teamAThrowIns) {
        this.teamAThrowIns = teamAThrowIns;
    }

    public String getTeamAPenalties() {
        return teamAPenalties;
    }

    public void setTeamAPenalties(String teamAPenalties) {
        this.teamAPenalties = teamAPenalties;
    }

    public String getTeamAYellowCards() {
        return teamAYellowCards;
    }

    public void setTeamAYellowCards(String teamAYellowCards) {
        this.teamAYellowCards = teamAYellowCards;
    }

    public String getTeamARedCards() {
        return teamARedCards;
    }

    public void setTeamARedCards(String teamARedCards) {
        this.teamARedCards = teamARedCards;
    }

    public String getTeamAYellowRedCards() {
        return teamAYellowRedCards;
    }

    public void setTeamAYellowRedCards(String teamAYellowRedCards) {
        this.teamAYellowRedCards = teamAYellowRedCards;
    }

    public String getTeamAPossession() {
        return teamAPossession;
    }

    public void setTeamAPossession(String teamAPossession) {
        this.teamAPossession = teamAPossession;
    }

    public String getTeamASubstitutions() {
        return teamASubstitutions;
    }

    public void setTeamASubstitutions(String teamASubstitutions) {
        this.teamASubstitutions = teamASubstitutions;
    }

    public String getTeamAPosession() {
        return teamAPosession;
    }

    public void setTeamAPosession(String teamAPosession) {
        this.teamAPosession = teamAPosession;
    }

    public String getTeamBAttacks() {
        return teamBAttacks;
    }

    public void setTeamBAttacks(String teamBAttacks) {
        this.teamBAttacks = teamBAttacks;
    }

    public String getTeamBCorners() {
        return teamBCorners;
    }

    public void setTeamBCorners(String teamBCorners) {
        this.teamBCorners = teamBCorners;
    }

    public String getTeamBDangerousAttacks() {
        return teamBDangerousAttacks;
    }

    public void setTeamBDangerousAttacks(String teamBDangerousAttacks) {
        this.teamBDangerousAttacks = teamBDangerousAttacks;
    }

    public String getTeamBFouls() {
        return teamBFouls;
    }

    public void setTeamBFouls(String teamBFouls) {
        this.teamBFouls = teamBFouls;
    }

    public String getTeamBFreeKicks() {
        return teamBFreeKicks;
    }

    public void setTeamBFreeKicks(String teamBFreeKicks) {
        this.teamBFreeKicks = teamBFreeKicks;
    }

    public String getTeamBGoals() {
        return teamBGoals;
    }

    public void setTeamBGoals(String teamBGoals) {
        this.teamBGoals = teamBGoals;
    }

    public String getTeamBGoalKicks() {
        return teamBGoalKicks;
    }

    public void setTeamBGoalKicks(String teamBGoalKicks) {
        this.teamBGoalKicks = teamBGoalKicks;
    }

    public String getTeamBOffsides() {
        return teamBOffsides;
    }

    public void setTeamBOffsides(String teamBOffsides) {
        this.teamBOffsides = teamBOffsides;
    }

    public String getTeamBShotsBlocked() {
        return teamBShotsBlocked;
    }

    public void setTeamBShotsBlocked(String teamBShotsBlocked) {
        this.teamBShotsBlocked = teamBShotsBlocked;
    }

    public String getTeamBShotsOffTarget() {
        return teamBShotsOffTarget;
    }

    public void setTeamBShotsOffTarget(String teamBShotsOffTarget) {
        this.teamBShotsOffTarget = teamBShotsOffTarget;
    }

    public String getTeamBShotsOnTarget() {
        return teamBShotsOnTarget;
    }

    public void setTeamBShotsOnTarget(String teamBShotsOnTarget) {
        this.teamBShotsOnTarget = teamBShotsOnTarget;
    }

    public String getTeamBShotsWoodwork() {
        return teamBShotsWoodwork;
    }

    public void setTeamBShotsWoodwork(String teamBShotsWoodwork) {
        this.teamBShotsWoodwork = teamBShotsWoodwork;
    }

    public String getTeamBThrowIns() {
        return teamBThrowIns;
    }

    public void setTeamBThrowIns(String teamBThrowIns) {
        this.teamBThrowIns = teamBThrowIns;
    }

    public String getTeamBPenalties() {
        return teamBPenalties;
    }

    public void setTeamBPenalties(String teamBPenalties) {
        this.teamBPenalties = teamBPenalties;
    }

    public String getTeamBYellowCards() {
        return teamBYellowCards;
    }

    public void setTeamBYellowCards(String teamBYellowCards) {
        this.teamBYellowCards = teamBYellowCards;
    }

    public String getTeamBRedCards() {
        return teamBRedCards;
    }

    public void setTeamBRedCards(String teamBRedCards) {
        this.teamBRedCards = teamBRedCards;
    }

    public String getTeamBYellowRedCards() {
        return teamBYellowRedCards;
    }

    public void setTeamBYellowRedCards(String teamBYellowRedCards) {
        this.teamBYellowRedCards = teamBYellowRedCards;
    }

    public String getTeamBPossession() {
        return teamBPossession;
    }

    public void setTeamBPossession(String teamBPossession) {
        this.teamBPossession = teamBPossession;
    }

    public String getTeamBSubstitutions() {
        return teamBSubstitutions;
    }

    public void setTeamBSubstitutions(String teamBSubstitutions) {
        this.teamBSubstitutions = teamBSubstitutions;
    }

    public String getTeamBPosession() {
        return teamBPosession;
    }

    public void setTeamBPosession(String teamBPosession) {
        this.teamBPosession = teamBPosession;
    }

    /**
     * Returns the live map rather than a copy, so a caller that adds or removes entries changes
     * this object's state directly.
     */
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    /**
     * A repeated name replaces the earlier value: setting "x" to 1 and then to 2 leaves one entry
     * holding 2.
     */
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    /**
     * Parses on-target, off-target, blocked and woodwork shots separately, so one bad field does
     * not spoil the rest: with "4", "3", null and "1" the result is 4 + 3 + 0 + 1 = 8. A result of
     * 0 cannot tell "no shots" from "no data".
     */
    public int getTeamATotalShots() {
        int shotOnTarget = getValueAsInt(getTeamAShotsOnTarget());
        int shotOffTarget = getValueAsInt(getTeamAShotsOffTarget());
        int shotBlocked = getValueAsInt(getTeamAShotsBlocked());
        int woodWorkShot = getValueAsInt(getTeamAShotsWoodwork());
        return shotOnTarget + shotOffTarget + shotBlocked + woodWorkShot;
    }

    /**
     * Mirror of getTeamATotalShots over the side B fields; any change to which shot categories
     * count must be made in both methods.
     */
    public int getTeamBTotalShots() {
        int shotOnTarget = getValueAsInt(getTeamBShotsOnTarget());
        int shotOffTarget = getValueAsInt(getTeamBShotsOffTarget());
        int shotBlocked = getValueAsInt(getTeamBShotsBlocked());
        int woodWorkShot = getValueAsInt(getTeamBShotsWoodwork());
        return shotOnTarget + shotOffTarget + shotBlocked + woodWorkShot;
    }

    // Returns 0 when the value is missing or not a number.
    public static int getValueAsInt(String value){

        // Catching Exception rather than only NumberFormatException sends any failure during the
        // parse to the default below.
        try{
             // Integer.parseInt accepts an optional sign followed by decimal digits: "12" gives 12
             // and "+5" gives 5, while " 12", "12.0" or "3000000000" (beyond int range) throw, and
             // so does a null argument.
             return Integer.parseInt(value);
        }catch(Exception e){


        }

        // Reached only when parsing threw, so callers get 0 for null, whitespace-padded, decimal
        // or out-of-range text.
        return 0;
    }

}
