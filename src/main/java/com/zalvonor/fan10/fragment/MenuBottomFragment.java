/*
 * Bottom navigation bar shared across screens. Each wired button replaces the fragment in the
 * activity's main frame, pushes that switch onto the back stack and highlights its own icon after
 * resetting the rest. The target fragments are created once in onCreate and reused on every tap,
 * and the root view is inflated once and cached. The teams and profile buttons first reload the
 * user and open the login screen instead when no valid user is found.
 */
package com.zalvonor.fan10.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalvonor.fan10.R;
import com.zalvonor.fan10.entities.User;
import com.zalvonor.fan10.utils.ResourcesFan10;
import com.zalvonor.fan10.utils.UserManager;
import com.com.fan10.activity.JugarPrincipalActivity;
import com.f10.login.LandingActivity;
import com.f10.v2.LeagueFragmentV2;
import com.f10.v2.MatchFragmentV2;
import com.f10.v2.MyTeamsFragmentV2;
import com.f10.v2.SettingsFragmentV2;

/**
 * Componente que obtiene los controles para siempre el mismo menu
 */
public class MenuBottomFragment extends Fragment {

    /**
     * Cached root view; onCreateView returns the same view on later calls, so the buttons are
     * looked up and wired only once.
     */
    private View view;

    private NewsFragment newsFragment;
    private InviteFragment inviteFragment;
    private MatchFragmentV2 matchFragmentV2;
    private LeagueFragmentV2 leagueFragmentV2;
    private MyTeamsFragmentV2 myTeamsFragmentV2;
    private SettingsFragmentV2 settingsFragmentV2;

    private ImageView btnPartido;
    private ImageView btnNoticia;
    private ImageView btnEquipo;
    private ImageView btnLiga;
    private ImageView btnInvitarAmigos;
    private ImageView btnDivinar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once per menu instance, so repeated taps show the same fragment objects with
        // whatever state they hold.
        matchFragmentV2 = new MatchFragmentV2();
        newsFragment = new NewsFragment();
        leagueFragmentV2 = new LeagueFragmentV2();
        inviteFragment = new InviteFragment();
        myTeamsFragmentV2 = new MyTeamsFragmentV2();
        settingsFragmentV2 = new SettingsFragmentV2();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (view == null) {
            // Inflated with no parent and only when the cache is empty; later calls reuse it.
            view = inflater.inflate(R.layout.menu, null);
            this.initViews();
        }
        return view;
    }

    private void initViews() {
        btnPartido = (ImageView) view.findViewById(R.id.btn_partidos);
        btnNoticia = (ImageView) view.findViewById(R.id.btn_noticias);
        btnEquipo = (ImageView) view.findViewById(R.id.btn_equipos);
        btnLiga = (ImageView) view.findViewById(R.id.btn_ligas);
        btnDivinar = (ImageView) view.findViewById(R.id.btn_fandivinar);
        btnInvitarAmigos = (ImageView) view.findViewById(R.id.btn_ivitarAmigos);

        btnPartido.setOnClickListener(listenerPartido);
        btnNoticia.setOnClickListener(listenerNoticia);
        btnEquipo.setOnClickListener(listenerEquipo);
        btnLiga.setOnClickListener(listenerLiga);
        btnInvitarAmigos.setOnClickListener(listenerInvitar);
        // This button has the fandivinar id but shows the profile icon and opens the settings
        // fragment through listenerPerfil.
        btnDivinar.setImageResource(R.drawable.ic_perfil);
        btnDivinar.setOnClickListener(listenerPerfil);
    }

    /**
     * Cambia el fragmento mostrado y la imagen basada en los estados
     */
    private void cambiaVista(ImageView boton, int idDrawable, Fragment fragment) {
        // The replace is added to the back stack, so pressing back undoes the switch. It needs an
        // attached activity for getActivity().
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.main_frame_activity_main, fragment );
        ft.addToBackStack(null);
        ft.commit();
        // Resets every icon before setting the tapped one, so only one button looks active.
        imageOff();
        boton.setImageResource(idDrawable);
    }

    protected void launchLogin() {
        startActivity(new Intent(getActivity(), LandingActivity.class));
    }

    /**
     * Idle icon for each button; btnDivinar gets the profile icon, matching initViews.
     */
    private void imageOff() {
        btnPartido.setImageResource(R.drawable.ic_partidos);
        btnNoticia.setImageResource(R.drawable.ic_noticias);
        btnEquipo.setImageResource(R.drawable.ic_equipos);
        btnLiga.setImageResource(R.drawable.ic_ligas);
        btnInvitarAmigos.setImageResource(R.drawable.ic_invitar_amigos);
        btnDivinar.setImageResource(R.drawable.ic_perfil);
    }

    private View.OnClickListener listenerPartido = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            cambiaVista(btnPartido, R.drawable.ic_partidos_hover, matchFragmentV2);
        }
    };

    private View.OnClickListener listenerNoticia = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The static tab index and the shared refresh flag are set before the switch, so they
            // are in place when the news fragment is shown.
            NewsFragment.TAB = 1;
            ResourcesFan10.getInstance(getActivity()).setShouldRefresh(true);
            cambiaVista(btnNoticia, R.drawable.ic_noticias_hover, newsFragment);
        }
    };

    private View.OnClickListener listenerEquipo = new View.OnClickListener() {
        // Kept on the listener between taps, but reassigned on every click.
        User user = null;

        @Override
        public void onClick(View v) {

            // Reloads the user before the check, so the check does not rely on a user read on an
            // earlier tap.
            UserManager.loadUser(getActivity());
            user = ResourcesFan10.getInstance(getActivity()).getUser();

            // Checks run in order: no user, then no user id, then the UserManager validity check.
            // If any one fails, the login screen opens and neither the fragment nor the icons
            // change.
            if(user == null || user.getUserId() == null || !UserManager.userValid(user)) {
                launchLogin();
            } else {
                cambiaVista(btnEquipo, R.drawable.ic_equipos_hover,myTeamsFragmentV2);
            }
        }
    };

    private View.OnClickListener listenerLiga = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            cambiaVista(btnLiga, R.drawable.ic_ligas_hover, leagueFragmentV2);
        }
    };

    private View.OnClickListener listenerPerfil = new View.OnClickListener() {

        User user = null;

        @Override
        public void onClick(View v) {

            UserManager.loadUser(getActivity());
            user = ResourcesFan10.getInstance(getActivity()).getUser();

            if(user == null || user.getUserId() == null || !UserManager.userValid(user)) {
                launchLogin();
            } else {
                cambiaVista(btnDivinar, R.drawable.ic_perfil_hover, settingsFragmentV2);
            }
        }
    };

    private View.OnClickListener listenerFandivinar = new View.OnClickListener() {

        User user = null;

        @Override
        public void onClick(View v) {
            // Opens a separate activity instead of swapping a fragment into the main frame.
            Intent intentEjecucion = new Intent(getActivity(), JugarPrincipalActivity.class);
            startActivity(intentEjecucion);
        }
    };

    private View.OnClickListener listenerInvitar = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            cambiaVista(btnInvitarAmigos, R.drawable.ic_invitar_amigos_hover, inviteFragment);
        }
    };
}
