/*
 * Three-button menu for faniela mode. It does not swap fragments itself; it reports the chosen
 * section to the host activity as a one-letter code through OnMenuChangeListener and highlights
 * the tapped button. The host must implement that interface, which onAttach enforces. The listener
 * is cleared in onDetach, so a tap after detaching only updates the icons.
 */
package com.zalvonor.fan10.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalvonor.fan10.R;

/**
 * Fragmento de menu para mostrar los botones en modo de faniela
 */
public class MenuFanielaFragment extends Fragment {

    /**
     * Argument bundle keys shared by newInstance and onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private ImageView btnFaniela;
    private ImageView btnResultado;
    private ImageView btnReglas;

    private View view;
    private OnMenuChangeListener mListener;

    /**
     * Stores both strings in the arguments bundle, which the framework keeps when it recreates the
     * fragment.
     */
    public static MenuFanielaFragment newInstance(String param1, String param2) {
        MenuFanielaFragment fragment = new MenuFanielaFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public MenuFanielaFragment() {
        // Required empty public constructor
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated again on every call, unlike the cached bottom menu, so the icons go back to
        // their layout defaults.
        view = inflater.inflate(R.layout.fragment_menu_faniela, container, false);
        this.initViews();
        return view;
    }

    private void initViews() {
        btnFaniela = (ImageView) view.findViewById(R.id.btn_faniela);
        btnResultado = (ImageView) view.findViewById(R.id.btn_resultado);
        btnReglas = (ImageView) view.findViewById(R.id.btn_reglas);

        btnFaniela.setOnClickListener(listenerFaniela);
        btnResultado.setOnClickListener(listenerResultado);
        btnReglas.setOnClickListener(listenerReglas);
    }

    private void cambiaVista(ImageView btn, int idDrawable, String menu) {
        // The listener is null after onDetach; in that case only the icons change.
        if (mListener != null) {
            mListener.cambiaMenu(menu);
        }
        this.imageOff();
        btn.setImageResource(idDrawable);
    }

    private void imageOff() {
        btnFaniela.setImageResource(R.drawable.menu_faniela_blanco);
        btnResultado.setImageResource(R.drawable.menu_resultado_blanco);
        btnReglas.setImageResource(R.drawable.reglas_blanco);
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // Fails at attach time if the host does not implement the interface, instead of failing
        // later on the first tap.
        if (!(activity instanceof OnMenuChangeListener)) {
            throw new RuntimeException(
                    activity.toString()
                            + " must implement OnMenuChangeListener");
        }
        mListener = (OnMenuChangeListener) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    private View.OnClickListener listenerFaniela = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The codes are "F" for faniela, "R" for results and "L" for the rules button.
            cambiaVista(btnFaniela, R.drawable.menu_faniela, "F");
        }
    };

    private View.OnClickListener listenerResultado = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            cambiaVista(btnResultado, R.drawable.menu_resultado, "R");
        }
    };

    private View.OnClickListener listenerReglas = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            cambiaVista(btnReglas, R.drawable.reglas, "L");
        }
    };

    /**
     * Interface para que el fragmento se comunique con el activity con el cual se esta usando
     */
    public interface OnMenuChangeListener {
        /**
         * Receives one of "F", "R" or "L"; the activity decides what each code shows.
         */
        void cambiaMenu(String menu);
    }
}
