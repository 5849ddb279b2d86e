/*
 * Checks the saved-teams table through the ConnectionsDBFan10 singleton. Teams are inserted as a
 * list and singly, with repeats, then one is removed; ids come back as strings.
 */
package com.zalvonor.fan10.data;

import com.zalvonor.fan10.entities.Team;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ConnectionsDBFan10Test {

    /**
     * Builds a minimal Team: id, name and a fixed league.
     */
    private static Team team(int id, String name) {
        Team team = new Team();
        team.setTeamId(id);
        team.setTeamName(name);
        team.setDomesticLeague("Liga");
        return team;
    }

    @Test
    public void myTeamsAreKeptOnceAndRemoved() {
        ConnectionsDBFan10 db = ConnectionsDBFan10.getInstace(RuntimeEnvironment.getApplication());
        db.insertTeamsInDB(Arrays.asList(team(1001, "Norte"), team(1002, "Sur")));
        // Both of these inserts repeat teams already stored, yet the check below expects each id
        // exactly once.
        db.insertTeamsInDB(team(1001, "Norte"));
        db.insertTeamsInDB(Arrays.asList(team(1002, "Sur")));
        assertEquals(Arrays.asList("1001", "1002"), db.selectMyTeamsIds());

        // removeTeam takes the numeric id, while selectMyTeamsIds returns strings.
        db.removeTeam(1001);
        assertEquals(Arrays.asList("1002"), db.selectMyTeamsIds());
    }
}
