/*
 * Process-wide holder built once on the application context. getMyTeams reads the followed-team
 * rows from the local database and turns each into a Team. When a stored date parses, it also sets
 * the team's last match and a relative-time text. It then answers the handler synchronously with
 * the list or NO_DATA. The class also holds static flags shared between screens and a MainActivity
 * reference set by that activity.
 */
package com.zalvonor.fan10.data;

import android.content.Context;

import com.utilities.data.HandlerResponseData;
import com.zalvonor.fan10.MainActivity;
import com.zalvonor.fan10.entities.DateFan10;
import com.zalvonor.fan10.entities.Team;
import com.zalvonor.fan10.utils.DateParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Data kept by the app between screens: the followed teams cached in the local database.
 */
public class ManagerData {

    /**
     * Set by a group comment push: MainActivity opens the groups on its next resume.
     */
    public static boolean shouldChange = false;
    public static boolean isOpenApp = false;

    private static ManagerData INSTANCE;

    private Context context;
    private MainActivity mainActivity;

    private ManagerData(Context context) {
        // Keeps the application context, so the singleton does not hold on to the calling
        // activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Only the first caller's context is used; later calls ignore the argument.
     */
    public static synchronized ManagerData getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new ManagerData(context);
        }
        return INSTANCE;
    }

    public void setMainActivity(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    /**
     * Answers at once with the followed teams stored on the device as an ArrayList of Team, or
     * with NO_DATA when none are stored.
     */
    public void getMyTeams(HandlerResponseData handler) {
        ArrayList<ArrayList<String>> rows = ConnectionsDBFan10.getInstace(context).selectMyTeams();
        ArrayList<Team> teams = new ArrayList<Team>();
        if (rows != null) {
            // Stored dates must match this pattern, as in "2014-05-03 20:00:00". A team whose date
            // fails to parse is still added, but without a last match.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            for (ArrayList<String> row : rows) {
                Team team = new Team();
                // Column order is 0 id, 1 name, 2 league, 3 last match date, 4 combined id. A null
                // or non-numeric id or combined id throws NumberFormatException and ends the whole
                // call.
                team.setTeamId(Integer.parseInt(row.get(0)));
                team.setTeamName(row.get(1));
                team.setDomesticLeague(row.get(2));
                team.conbinedID = Integer.parseInt(row.get(4));
                String lastMatch = row.get(3);
                if (lastMatch != null) {
                    try {
                        Date date = sdf.parse(lastMatch);
                        DateFan10 lastMatchDate = new DateFan10();
                        lastMatchDate.setDate(date);
                        lastMatchDate.setDateString(lastMatch);
                        team.setLastMatch(lastMatchDate);
                        team.setMatchMonthAgo(DateParser.getTimeAgo(date, context));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                teams.add(team);
            }
        }
        // An empty table and a null query result both end as NO_DATA.
        if (teams.isEmpty()) {
            handler.onErrorResponse(HandlerResponseData.TypeError.NO_DATA);
        } else {
            handler.onSuccessResponse(teams);
        }
    }
}
