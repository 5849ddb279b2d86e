/*
 * Menu item that keeps its competition in its own field, separate from ItemMenu's, and reads and
 * writes only that one.
 */
package com.zalvonor.fan10.item;

import com.zalvonor.fan10.entities.Competition;

public class ItemMenuCompetition extends ItemMenu {
    private Competition competition;

    @Override
    public Competition getCompetition() {
        return competition;
    }

    @Override
    public void setCompetition(Competition competition) {
        this.competition = competition;

    }
}
