/*
 * Screen that shows the current "Faniela" for the signed-in user. On creation it resolves the
 * user, either from the saved-state bundle or from the shared ResourcesFan10 holder (loading it
 * first if empty). A valid user triggers an asynchronous web-service query; an invalid one gets a
 * login dialog. The response handler parses the JSON into beanFaniela, sets the title and swaps in
 * FanielaFragment. Later menu choices arrive through cambiaMenu and swap among three fragments
 * that all receive the same mUser and beanFaniela, always through cambiaFrament. Both objects are
 * written to the instance-state bundle so a recreated activity can skip the network call.
 */
package com.com.fan10.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvonor.fan10.R;
import com.zalvonor.fan10.data.ConnectionsWSFan10;
import com.zalvonor.fan10.data.ManagerConnection;
import com.zalvonor.fan10.entities.BeanFaniela;
import com.zalvonor.fan10.entities.User;
import com.zalvonor.fan10.fragment.FanielaFragment;
import com.zalvonor.fan10.fragment.MenuFanielaFragment;
import com.zalvonor.fan10.fragment.ReglasFragment;
import com.zalvonor.fan10.fragment.ResultadoFragment;
import com.zalvonor.fan10.utils.AlertClass;
import com.zalvonor.fan10.utils.IAcumulado;
import com.zalvonor.fan10.utils.JSONParser;
import com.zalvonor.fan10.utils.OnChangeFragment;
import com.zalvonor.fan10.utils.ResourcesFan10;
import com.zalvonor.fan10.utils.UserManager;
import com.f10.login.LandingActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class FanielaActivity extends FragmentActivity implements IAcumulado, OnChangeFragment,  MenuFanielaFragment.OnMenuChangeListener {

    private static final String TAG = "FanielaActivity";

    private View actionBar;
    private View btnMenu;
    private View btnOption;
    private View btnOption2;

    private TextView tvTitle;
    private TextView nombre;
    private TextView tvAcumulado;

    private LinearLayout llNombre;

    private Fragment content;
    private User mUser;
    private BeanFaniela beanFaniela;

    /**
     * Callback passed to consultaFanielaActual. Only a 200 status is parsed; any other status or a
     * connection error shows the same no-data alert.
     */
    private ManagerConnection.ConnectionHandlerResponse handlerResponse = new ManagerConnection.ConnectionHandlerResponse() {

        @Override
        public void onSuccess(ManagerConnection.ConnectionResponse response) {
            // For example, a 404 or 500 reply never reaches the JSON parser and ends in the alert
            // below.
            if (response.getStatusCode() == 200) {
                try {
                    Log.e(TAG, response.getResponse());
                    JSONObject json = new JSONObject(response.getResponse());
                    JSONParser jsonParser = new JSONParser(FanielaActivity.this);
                    beanFaniela = jsonParser.parseFaniela(json);

                    // A null parse result leaves the title and the current fragment unchanged,
                    // with no alert shown.
                    if (beanFaniela != null) {
                        Log.e(TAG, "nombre=" + beanFaniela.getNombre());
                        tvTitle.setText(beanFaniela.getNombre());

                        // A new fragment instance is built on each successful response, so the
                        // identity check in cambiaFrament never skips it.
                        cambiaFrament(FanielaFragment.newInstance(mUser, beanFaniela));
                    }
                } catch (JSONException e) {
                    // Malformed JSON is only logged; the user sees no alert in this case.
                    Log.e(TAG, e.getMessage());
                }
            } else
                AlertClass.showAlert(getResources().getString(R.string.no_data), FanielaActivity.this);
        }

        @Override
        public void onError(String message) {
            AlertClass.showAlert(getResources().getString(R.string.no_data), FanielaActivity.this);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faniela);
        initComponents(savedInstanceState);
    }

    /**
     * The keys must match those read back in initComponents and onRestoreInstanceState, and both
     * objects must be Serializable to be stored.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("beanFaniela", beanFaniela);
        outState.putSerializable("user", mUser);
        super.onSaveInstanceState(outState);
    }

    /**
     * Runs after onCreate, so it reassigns the values initComponents already read from the same
     * bundle.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        beanFaniela = (BeanFaniela) savedInstanceState.getSerializable("beanFaniela");
        mUser = (User) savedInstanceState.getSerializable("user");
    }

    /**
     * Views are looked up before the user is resolved because the title view is written to on the
     * restored-bean path.
     */
    private void initComponents(Bundle savedInstanceState) {
        actionBar = findViewById(R.id.rl_content_ab);

        btnMenu = findViewById(R.id.container_menu_actionbar);
        btnOption =  findViewById(R.id.container_option_actionbar);
        btnOption2 =  findViewById(R.id.container_option_actionbar_2);
        tvTitle =  (TextView) findViewById(R.id.tv_title_actionbar);
        nombre =  (TextView) findViewById(R.id.nombre);
        tvAcumulado =  (TextView) findViewById(R.id.acumulado);

        llNombre = (LinearLayout) findViewById(R.id.ll_nombre);

        // Recreated activity: a saved bean means no new request, only the title is restored.
        if (savedInstanceState != null) {
            mUser = (User) savedInstanceState.getSerializable("user");
            beanFaniela = (BeanFaniela) savedInstanceState.getSerializable("beanFaniela");
            // The user counts as signed in only with a non-null, non-empty id that
            // UserManager.userValid also accepts; any other case opens the login dialog.
            if (mUser != null && mUser.getUserId() != null && !mUser.getUserId().equals("") && UserManager.userValid(mUser)) {
                if (beanFaniela == null) {
                    consultaFanielaActual(mUser.getUserId());
                } else {
                    tvTitle.setText(beanFaniela.getNombre());
                }
            } else {
                launchLogin();
            }
        } else {
            // The shared holder is filled from storage only when it has no user yet; the user is
            // then read back from it either way.
            if (ResourcesFan10.getInstance(this).getUser() == null) {
                com.zalvonor.fan10.utils.Log.i(TAG, "Loading user");
                UserManager.loadUser(this);
            }
            mUser = ResourcesFan10.getInstance(this).getUser();
            if (mUser != null && mUser.getUserId() != null && !mUser.getUserId().equals("") && UserManager.userValid(mUser)) {
                if (beanFaniela == null) {
                    consultaFanielaActual(mUser.getUserId());
                } else {
                    tvTitle.setText(beanFaniela.getNombre());
                }
            } else {
                launchLogin();
            }
        }
    }

    /**
     * The back icon and its listener are applied again on every resume, not only on creation.
     */
    @Override
    protected void onResume() {
        super.onResume();
        configActionBar();
    }

    private void configActionBar() {
        setMenuButton(R.drawable.ab_back, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                regresar();
            }
        });
    }

    /**
     * The icon goes on the inner ImageView while the listener goes on the surrounding container,
     * so the whole container reacts to taps.
     */
    protected void setMenuButton(int resource, View.OnClickListener listener) {
        ((ImageView) findViewById(R.id.iv_menu_actionbar))
                .setImageResource(resource);
        btnMenu.setOnClickListener(listener);
    }

    /**
     * Without a connection no request is sent and nothing is shown; otherwise the result arrives
     * later through handlerResponse.
     */
    private void consultaFanielaActual(String userId) {
        if (ManagerConnection.checkInternetConnection(this)) {
            ConnectionsWSFan10 connectionsWS = new ConnectionsWSFan10(this);
            Log.e(TAG, userId);
            connectionsWS.consultaFaniela(userId, handlerResponse);
        }
    }

    public void regresar() {
        finish();
    }

    /**
     * Looking up the "Login" tag first keeps repeated calls, such as one after recreation, from
     * stacking a second dialog.
     */
    protected void launchLogin() {
        if (getSupportFragmentManager().findFragmentByTag("Login") != null)
            return;
        LoginDialogFragment dialog = new LoginDialogFragment();
        dialog.show(getSupportFragmentManager(), "Login");
    }

    /**
     * Passing the fragment already shown returns early without a transaction. Otherwise the
     * fragment in R.id.content is replaced, with fade animations.
     */
    @Override
    public void cambiaFrament(Fragment content) {
        if (this.content == content)
            return;
        this.content = content;
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        // A network response may arrive after state has been saved, so the loss of this
        // transaction on recreation is accepted.
        transaction.replace(R.id.content, this.content).commitAllowingStateLoss();

    }


    /**
     * Called through IAcumulado; the value is shown after a fixed label, e.g. 15 gives "Puntos
     * acumulados: 15".
     */
    @Override
    public void setAcumulado(int acumulado) {
        tvAcumulado.setText("Puntos acumulados: " + acumulado);
    }

    /**
     * Menu codes: "F" and "R" show their fragments with the name row visible, "L" shows the rules
     * fragment and hides it, and any other code does nothing. Each call builds a new fragment, so
     * choosing the current entry again still replaces it. A null tipo throws here.
     */
    @Override
    public void cambiaMenu(String tipo) {
        if (tipo.equals("F")) {
            cambiaFrament(FanielaFragment.newInstance(mUser, beanFaniela));
            llNombre.setVisibility(View.VISIBLE);
        } else if (tipo.equals("R")) {
            cambiaFrament(ResultadoFragment.newInstance(mUser, beanFaniela));
            llNombre.setVisibility(View.VISIBLE);
        } else if (tipo.equals("L")) {
            cambiaFrament(ReglasFragment.newInstance(mUser, beanFaniela));
            Log.e(TAG, "Cambia nombre a gone");
            llNombre.setVisibility(View.GONE);
        }
    }

    /**
     * Declared static so the framework can recreate it after a configuration change without an
     * outer activity reference.
     */
    public static class LoginDialogFragment extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the Builder class for convenient dialog construction
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // Accepting dismisses the dialog, opens LandingActivity and finishes the host
            // activity, so going back does not return to this screen.
            builder.setMessage(R.string.login_faniela).setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dismiss();

                    Intent intent = new Intent(getContext(), LandingActivity.class);
                    startActivity(intent);
                    getActivity().finish();
                }
            });
            // Create the AlertDialog object and return it
            return builder.create();
        }
    }
}
