/*
 * Shows a horizontal, sorted list of game categories loaded from a web service. onCreateView sets
 * up the RecyclerView and sends the request. The response handler hrCategorias then parses the
 * "categoriasJuego" array through JSONParser into categorias, and cargaCategorias binds them with
 * a CategoriaArrayAdapter. That adapter receives the OnChangeFragment captured in onAttach. On
 * each resume the shared action bar gets a back button, which swaps in JugarPrincipalFragment
 * through that same listener. Missing connectivity, bad status codes and unparsable bodies each
 * end in a simple alert.
 */
package com.zalvonor.fan10.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvonor.fan10.R;
import com.zalvonor.fan10.data.ConnectionsWSFan10;
import com.zalvonor.fan10.data.ManagerConnection;
import com.zalvonor.fan10.entities.BeanCategoria;
import com.zalvonor.fan10.utils.CategoriaArrayAdapter;
import com.zalvonor.fan10.utils.JSONParser;
import com.zalvonor.fan10.utils.OnChangeFragment;

import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoriaJugarFragment extends Fan10StartBaseFragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    public View actionBar;

    private View mView;
    private View btnMenu;
    private View btnOption;
    private View btnOption2;

    private List<BeanCategoria> categorias;
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private CategoriaArrayAdapter adapter;
    private static OnChangeFragment mListener;
    private ProgressDialog dialog;

    /**
     * Only param2 is stored in the bundle, so when the fragment is built here onCreate reads null
     * for mParam1.
     */
    public static CategoriaJugarFragment newInstance(String param2) {
        CategoriaJugarFragment fragment = new CategoriaJugarFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public CategoriaJugarFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_categoria_jugar, container, false);
        // The font is loaded from assets on every view creation and is applied only to the
        // category title label.
        Typeface myTypeFace = Typeface.createFromAsset(getActivity().getAssets(), "Lato-Regular.ttf");
        // Both views come from the hosting activity's layout, not from this fragment's layout;
        // btnMenu is kept because the setMenuButton override attaches its click listener to it.
        actionBar = getActivity().findViewById(R.id.rl_content_ab);
        btnMenu = getActivity().findViewById(R.id.iv_menu_actionbar);

        mRecyclerView = (RecyclerView) mView.findViewById(R.id.categoria);

        // Horizontal, non-reversed orientation, so categories scroll sideways in adapter order.
        mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);

        TextView tvCategoria = (TextView) mView.findViewById(R.id.txtCategoria);
        tvCategoria.setTypeface(myTypeFace);

        // The request runs on every view creation, and its result arrives asynchronously in
        // hrCategorias, which fills the list.
        generaCategorias();

        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The action bar is configured here rather than in onCreateView, so it is restored each
        // time this fragment comes back to the foreground after another screen changed it.
        configActionBar();
    }

    private void configActionBar() {
        setTitleHeader(getString(R.string.categoria));
        setMenuButton(R.drawable.ab_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                regresar();
            }
        });
        // A transparent image with a null listener leaves the second option slot blank and inert.
        setOption2(android.R.color.transparent, null);

    }

    /**
     * Unlike the base version, this override writes the icon directly and uses btnMenu from
     * onCreateView, so it depends on onCreateView having run before onResume.
     */
    @Override
    protected void setMenuButton(int resource, View.OnClickListener onClickListener) {
        ((ImageView) getActivity().findViewById(R.id.iv_menu_actionbar)).setImageResource(resource);
        btnMenu.setOnClickListener(onClickListener);
    }

    private void generaCategorias(){
        // Without a connection no request is sent, so the list stays empty and only the alert
        // appears.
        if (ManagerConnection.checkInternetConnection(getActivity())) {
            new ConnectionsWSFan10(getActivity()).getCategoriasJuego(hrCategorias);
        } else {
            showAlert(getResources().getString(R.string.no_internet));
        }
    }

    private void cargaCategorias(){
        // categorias stays null until a response parses; sorting uses BeanCategoria's natural
        // order, so it must be Comparable.
        if (categorias != null){
            Collections.sort(categorias);
            // Each successful load replaces any previous adapter.
            adapter = new CategoriaArrayAdapter(getActivity(), categorias, mListener);
            mRecyclerView.setAdapter(adapter);
        }
    }

    /**
     * The listener is kept in a static field, so all instances share it, and onDetach clears it.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnChangeFragment, otherwise attaching throws.
        if (context instanceof OnChangeFragment) {
            mListener = (OnChangeFragment) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnChangeFragment");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    ManagerConnection.ConnectionHandlerResponse hrCategorias = new ManagerConnection.ConnectionHandlerResponse() {
        @Override
        public void onSuccess(ManagerConnection.ConnectionResponse response) {
            // Responses that arrive while the fragment is not visible are dropped, so no alert or
            // list update happens then.
            if (isVisible()) {
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
                // Any status other than 200 is treated as no data.
                if (response.getStatusCode() == 200) {
                    try {
                        JSONObject obj = new JSONObject(response.getResponse());
                        // The body must hold a top-level "categoriasJuego" array. If it is
                        // missing, getJSONArray throws, the error is printed and an alert is shown.
                        JSONArray jsonCategorias = obj.getJSONArray("categoriasJuego");
                        JSONParser parse = new JSONParser(getActivity());
                        categorias = parse.parseCategorias(jsonCategorias);
                        cargaCategorias();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showAlert(getResources().getString(R.string.no_data));
                    }
                } else {
                    showAlert(getResources().getString(R.string.no_data));
                }
            }
        }

        @Override
        public void onError(String error) {
            // Logs the dialog reference and then, if visible, shows the same no-data alert as a
            // bad status.
            Log.e("CategoriaJugar","regresa"+ String.valueOf(dialog));
            if (isVisible()) {
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
                showAlert(getResources().getString(R.string.no_data));
            }
        }
    };

    /**
     * The accept handler is empty; the button simply closes the dialog.
     */
    public void showAlert(String mensaje) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(mensaje);
        builder.setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    private void regresar(){
        try{
            // Resets the window background to white before switching screens.
            getActivity().getWindow().getDecorView().setBackgroundColor(Color.WHITE);
            JugarPrincipalFragment jugarPrincipalFragment = JugarPrincipalFragment.newInstance("","");
            mListener.cambiaFrament(jugarPrincipalFragment);
        } catch (Exception e){
            Log.e("CJF","exception "+e.getMessage());
        }

    }

}
