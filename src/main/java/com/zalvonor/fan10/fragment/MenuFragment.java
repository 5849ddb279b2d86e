package com.zalvonor.fan10.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.f10.login.LandingActivity;
import com.f10.v2.GoldCupFragmentV2;
import com.f10.v2.LeagueFragmentV2;
import com.f10.v2.MatchFragmentV2;
import com.f10.v2.MyTeamsFragmentV2;
import com.f10.v2.SettingsFragmentV2;
import com.utilities.adapter.AdapterGeneric;
import com.utilities.adapter.Item;
import com.zalvonor.fan10.MainActivity;
import com.zalvonor.fan10.R;
import com.zalvonor.fan10.SplashActivity;
import com.zalvonor.fan10.data.ConnectionsWSFan10;
import com.zalvonor.fan10.data.ManagerConnection;
import com.zalvonor.fan10.entities.Competition;
import com.zalvonor.fan10.entities.User;
import com.zalvonor.fan10.item.ItemMenu;
import com.zalvonor.fan10.utils.AlertClass;
import com.zalvonor.fan10.utils.MuestraBarra;
import com.zalvonor.fan10.utils.ResourcesFan10;
import com.zalvonor.fan10.utils.UserManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Side (sliding) menu of MainActivity: the user name and one ItemMenu row per section. A tap shows
 * that section through MainActivity.switchContent; log out signs the user out.
 */
public class MenuFragment extends Fragment {

    /**
     * Every menu entry ItemMenu can draw. Only the ones with a screen are listed.
     */
    public enum Options {
        MATCHES, TEAMS, GROUPS, NEWS, STANDINGS, RESULTS, SETTINGS, CONTACT, GOLD_CUP, AMERICA_CUP,
        WORLD_CUP, INVITE, LEAGUES, LOG_OUT, LIGA
    }

    /**
     * One list for the whole life of the menu: MainActivity builds the adapter on it before the
     * rows are generated, so the rows are filled into this same list.
     */
    private List<Item> items = new ArrayList<Item>();
    private AdapterGeneric adapGeneric;
    private ListView lvMenu;
    private TextView tvUserName;
    private String userName;
    private MuestraBarra muestraBarra;
    private NewsFragment newsFragment;
    private ProgressDialog dialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.menu_list, container, false);
        tvUserName = (TextView) view.findViewById(R.id.tv_user_name_menu);
        lvMenu = (ListView) view.findViewById(R.id.lv_menu);
        if (userName != null) {
            tvUserName.setText(userName);
        }
        if (adapGeneric != null) {
            lvMenu.setAdapter(adapGeneric);
        }
        lvMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ItemMenu.OptionData data = (ItemMenu.OptionData) parent.getItemAtPosition(position);
                changeItemFromButton(data.getOption());
            }
        });
        return view;
    }

    /**
     * Rows already shown are brought up to date for the current user (a login or sign-out made on
     * another screen).
     */
    @Override
    public void onResume() {
        super.onResume();
        if (adapGeneric != null) {
            generateMenuListItems();
            adapGeneric.notifyDataSetChanged();
        }
    }

    public void setMuestraBarra(MuestraBarra muestraBarra) {
        this.muestraBarra = muestraBarra;
    }

    public void setNewsFragment(NewsFragment newsFragment) {
        this.newsFragment = newsFragment;
    }

    public AdapterGeneric getAdapGeneric() {
        return adapGeneric;
    }

    public void setAdapGeneric(AdapterGeneric adapGeneric) {
        this.adapGeneric = adapGeneric;
    }

    public List<Item> getItems() {
        return items;
    }

    public void setListAdapterMenu() {
        adapGeneric.setItemsList(items);
        lvMenu.setAdapter(adapGeneric);
    }

    public void setUserName(String userName) {
        this.userName = userName;
        if (tvUserName != null) {
            tvUserName.setText(userName);
        }
    }

    /**
     * Fills the rows of the sections that have a screen. Log out is listed only for a logged-in
     * user, whose name is shown above the rows.
     */
    public void generateMenuListItems() {
        items.clear();
        addOption(R.string.news_section, Options.NEWS);
        addOption(R.string.matches_section, Options.MATCHES);
        addOption(R.string.my_teams, Options.TEAMS);
        addOption(R.string.groups, Options.GROUPS);
        addOption(R.string.leagues_title, Options.LEAGUES);
        addOption(R.string.menu_world_cup, Options.WORLD_CUP);
        addOption(R.string.menu_gold_cup, Options.GOLD_CUP).setCompetition(cup(74, R.string.menu_gold_cup, R.string.area_north_america));
        addOption(R.string.menu_america_cup, Options.AMERICA_CUP).setCompetition(cup(75, R.string.menu_america_cup, R.string.area_south_america));
        addOption(R.string.invite_section, Options.INVITE);
        addOption(R.string.settings_section, Options.SETTINGS);
        addOption(R.string.contact_section, Options.CONTACT);
        User user = ResourcesFan10.getInstance(getActivity()).getUser();
        if (UserManager.userValid(user)) {
            addOption(R.string.menu_log_out, Options.LOG_OUT);
            setUserName(user.getDisplayName());
        }
    }

    private ItemMenu addOption(int name, Options option) {
        ItemMenu.OptionData data = new ItemMenu.OptionData();
        data.setName(getString(name));
        data.setOption(option);
        ItemMenu item = new ItemMenu();
        item.setData(data);
        items.add(item);
        return item;
    }

    /**
     * The cup's competition as the server knows it (competition_id 74 Gold Cup, 75 America Cup):
     * the cup screen's tabs ask for its matches and groups by this id.
     */
    private Competition cup(int competitionId, int name, int area) {
        Competition competition = new Competition();
        competition.setCompetitionId(competitionId);
        competition.setName(getString(name));
        competition.setAreaName(getString(area));
        return competition;
    }

    /**
     * Shows the section of the option, as a tap on its row does. Options without a screen change
     * nothing.
     */
    public void changeItemFromButton(Options option) {
        switch (option) {
            case NEWS:
                showSection(newsFragment);
                break;
            case MATCHES:
                showSection(new MatchFragmentV2());
                break;
            case TEAMS:
                if (isUserLogged())
                    showSection(new MyTeamsFragmentV2());
                break;
            case GROUPS:
                if (isUserLogged())
                    showSection(new GroupsFragment());
                break;
            case LEAGUES:
                showSection(new LeagueFragmentV2());
                break;
            case WORLD_CUP:
                // The World Cup screen hides the bottom bar itself.
                ((MainActivity) getActivity()).switchContent(new WorldCupFragment());
                break;
            case GOLD_CUP:
            case AMERICA_CUP:
                GoldCupFragmentV2 cupFragment = new GoldCupFragmentV2();
                for (Item item : items)
                    if (((ItemMenu.OptionData) item.getData()).getOption() == option)
                        cupFragment.setCompetition(((ItemMenu) item).getCompetition());
                showSection(cupFragment);
                break;
            case INVITE:
                showSection(new InviteFragment());
                break;
            case SETTINGS:
                if (isUserLogged())
                    showSection(new SettingsFragmentV2());
                break;
            case CONTACT:
                showSection(new ContactFragment());
                break;
            case LOG_OUT:
                signOut();
                break;
            default:
                break;
        }
    }

    private void showSection(Fragment fragment) {
        muestraBarra.muestra(true);
        ((MainActivity) getActivity()).switchContent(fragment);
    }

    /**
     * Same check as the bottom menu: without a valid logged-in user the login is opened instead.
     */
    private boolean isUserLogged() {
        UserManager.loadUser(getActivity());
        User user = ResourcesFan10.getInstance(getActivity()).getUser();
        if (!UserManager.userValid(user)) {
            startActivity(new Intent(getActivity(), LandingActivity.class));
            return false;
        }
        return true;
    }

    private void signOut() {
        if (ManagerConnection.checkInternetConnection(getActivity())) {
            dialog = ProgressDialog.show(getActivity(), "", getString(R.string.loading));
            SharedPreferences sp = getActivity().getSharedPreferences("Fan10Preferences", Context.MODE_PRIVATE);
            new ConnectionsWSFan10(getActivity()).signOutUser(sp.getString(SplashActivity.USER_ID, ""), hrSignOut);
        } else {
            AlertClass.showAlert(getString(R.string.no_internet), getActivity());
        }
    }

    /**
     * Same answer check and clean-up as the sign-out of the settings screen; MainActivity is then
     * started again without a user.
     */
    private ManagerConnection.ConnectionHandlerResponse hrSignOut = new ManagerConnection.ConnectionHandlerResponse() {
        @Override
        public void onSuccess(ManagerConnection.ConnectionResponse connectionResponse) {
            dismissDialog();
            try {
                String response = connectionResponse.getStatusCode() == 200
                        ? new JSONObject(connectionResponse.getResponse()).optString("response") : "";
                if (response.contains("The user  has been removed") || response.contains("The user has logged out")) {
                    UserManager.signOut(getActivity());
                } else {
                    AlertClass.showAlert(getString(R.string.error_removing_user), getActivity());
                }
            } catch (JSONException e) {
                AlertClass.showAlert(getString(R.string.error_removing_user), getActivity());
            }
        }

        @Override
        public void onError(String error) {
            dismissDialog();
            AlertClass.showAlert(getString(R.string.error_removing_user), getActivity());
        }
    };

    private void dismissDialog() {
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }
}
