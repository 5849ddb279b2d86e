/*
 * Shows a user's results for one faniela as swipeable pages, one page per jornada plus a final
 * "Global" page. The user and faniela come in as serialized arguments from newInstance and are
 * read back in onCreate. onCreateView inflates the layout, starts the results query and binds a
 * ResultadoPagerAdapter to listaResultadoFragment. handlerResponse later parses the reply, refills
 * that same list with one ResultadoFanielaFragment per jornada, and refreshes the pager. The host
 * activity must implement OnChangeFragment, which onAttach checks.
 */
package com.zalvonor.fan10.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalvonor.fan10.R;
import com.zalvonor.fan10.adapters.ResultadoPagerAdapter;
import com.zalvonor.fan10.data.ConnectionsWSFan10;
import com.zalvonor.fan10.data.ManagerConnection;
import com.zalvonor.fan10.entities.BeanFaniela;
import com.zalvonor.fan10.entities.BeanJornadaResultado;
import com.zalvonor.fan10.entities.BeanResultado;
import com.zalvonor.fan10.entities.User;
import com.zalvonor.fan10.utils.AlertClass;
import com.zalvonor.fan10.utils.JSONParser;
import com.zalvonor.fan10.utils.OnChangeFragment;
import com.zalvonor.fan10.utils.ZoomOutPageTransformer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link OnChangeFragment} interface
 * to handle interaction events.
 */
public class ResultadoFragment extends Fragment {
    private static final String ARG_USER = "user";
    private static final String ARG_FANIELA = "beanFaniela";
    private static final String TAG = "ResultadoFragment";
    private User mUser;
    private BeanFaniela mFaniela;
    private ViewPager mPager;
    private PagerAdapter mPagerAdapter;
    private View mView;
    /**
     * Page fragments handed to the pager adapter. The success callback clears and refills this
     * list object in place rather than replacing it, so the adapter keeps the list it was built
     * with.
     */
    private List<ResultadoFanielaFragment> listaResultadoFragment = new ArrayList<>();
    /**
     * Page index sent with the results query; nothing in this class changes it from 0.
     */
    private int mPagina = 0;

    private OnChangeFragment mListener;

    /**
     * Reply handler for consultaResultado. Only status 200 is handled; any other status leaves the
     * pager unchanged.
     */
    private ManagerConnection.ConnectionHandlerResponse handlerResponse = new ManagerConnection.ConnectionHandlerResponse() {
        @Override
        public void onSuccess(ManagerConnection.ConnectionResponse response) {
            if(response.getStatusCode()==200) {
                try {
                            JSONObject principal = new JSONObject(response.getResponse());
                            Log.e(TAG, response.getResponse());

                            // getJSONArray throws JSONException when a key is missing. Every
                            // throwing step comes before the clear below, so a malformed reply
                            // leaves the previous pages in place while the pager is still
                            // refreshed.
                            JSONArray jsonArrayJornadas = principal.getJSONArray("jornadas");
                            List<BeanJornadaResultado> listaJornadas;
                            List<BeanResultado> listaResultadosGlobal;
                            JSONParser jsonParser = new JSONParser(getActivity());
                            listaJornadas=jsonParser.parseJornadasResultado(jsonArrayJornadas);

                            JSONArray jsonArrayResultados;
                            jsonArrayResultados = principal.getJSONArray("global");
                            listaResultadosGlobal = jsonParser.parseResultados(jsonArrayResultados);

                            // The global standings are wrapped in a synthetic jornada with clave
                            // -1, dated from the faniela's start to its end with its limit set to
                            // the start, so the same page fragment can show it.
                            BeanJornadaResultado jornadaGlobal = new BeanJornadaResultado();
                            jornadaGlobal.setClave(-1);
                            jornadaGlobal.setClaveFaniela(mFaniela.getClave());
                            jornadaGlobal.setInicia(mFaniela.getInicio());
                            jornadaGlobal.setTermina(mFaniela.getTermino());
                            jornadaGlobal.setLimite(mFaniela.getInicio());
                            jornadaGlobal.setNombre("Global");
                            jornadaGlobal.setResultados(listaResultadosGlobal);

                            // Appended after the parsed jornadas, so Global is the last page. With
                            // 3 jornadas the pager gets 4 pages and Global sits at index 3.
                            listaJornadas.add(jornadaGlobal);

                            listaResultadoFragment.clear();
                            for(BeanJornadaResultado jr: listaJornadas)
                            {
                                listaResultadoFragment.add(ResultadoFanielaFragment.newInstance(jr,mUser));
                            }
                } catch (JSONException e) {
                    Log.e(TAG,e.getMessage());
                }
                mPagerAdapter.notifyDataSetChanged();
                // Returns to the first jornada page after each reload.
                mPager.setCurrentItem(0);
            }
        }

        @Override
        public void onError(String e) {
            // getResources needs an attached fragment, so a reply that arrives after detach is
            // dropped.
            if (!isAdded()) {
                return;
            }
            AlertClass.showAlert(getResources().getString(R.string.no_data), getContext());
        }
    };

    /**
     * Stores both objects as Serializable arguments so they are restored when the system recreates
     * the fragment.
     */
    public static ResultadoFragment newInstance(User user, BeanFaniela beanFaniela) {
        ResultadoFragment fragment = new ResultadoFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_USER, user);
        args.putSerializable(ARG_FANIELA, beanFaniela);
        fragment.setArguments(args);
        return fragment;
    }

    public ResultadoFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mUser = (User) getArguments().getSerializable(ARG_USER);
            mFaniela = (BeanFaniela) getArguments().getSerializable(ARG_FANIELA);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_resultado, container, false);
        consultaJornadasResultado();
        mPager = (ViewPager) mView.findViewById(R.id.pager);
        mPager.setPageTransformer(true, new ZoomOutPageTransformer());
        // The adapter uses the child fragment manager because its pages are fragments nested
        // inside this one.
        mPagerAdapter = new ResultadoPagerAdapter(getChildFragmentManager(), listaResultadoFragment);
        mPager.setAdapter(mPagerAdapter);
        return mView;
    }

    private void consultaJornadasResultado(){
        Log.e(TAG,"consultaJornadas");
        // Without a connection no request is sent and no message is shown, so the pager stays
        // empty.
        if(ManagerConnection.checkInternetConnection(getContext())) {
            ConnectionsWSFan10 connections = new ConnectionsWSFan10(getContext());
            connections.consultaResultado(mUser.getUserId(), mFaniela.getClave(),mPagina, handlerResponse);
        }
    }

    /**
     * Forwards a fragment to the host activity for it to swap in; does nothing while detached.
     */
    public void onButtonPressed(Fragment fragment) {
        if (mListener != null) {
            mListener.cambiaFrament(fragment);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnChangeFragment) {
            mListener = (OnChangeFragment) context;
        } else {
            // Fails at attach time when the host cannot receive onButtonPressed calls.
            throw new RuntimeException(context.toString()
                    + " must implement OnChangeFragment");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the host reference so nothing is forwarded to a detached activity.
        mListener = null;
    }


}
