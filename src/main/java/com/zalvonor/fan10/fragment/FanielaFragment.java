/*
 * Shows the rounds of one faniela as swipeable pages. onCreate reads the user and the faniela from
 * the arguments. onCreateView starts a web query and binds a ViewPager to a list of
 * JornadaFragment pages that starts out empty. When the response arrives, handlerResponse copies
 * the total_aciertos value into the faniela, forwards it to the host activity through the static
 * IAcumulado listener, refills the page list and moves the pager to the round flagged "S".
 * onAttach sets that listener and onDetach clears it.
 */
package com.zalvonor.fan10.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalvonor.fan10.R;
import com.zalvonor.fan10.adapters.JornadaPagerAdapter;
import com.zalvonor.fan10.data.ConnectionsWSFan10;
import com.zalvonor.fan10.data.ManagerConnection;
import com.zalvonor.fan10.entities.BeanFaniela;
import com.zalvonor.fan10.entities.BeanJornada;
import com.zalvonor.fan10.entities.User;
import com.zalvonor.fan10.utils.AlertClass;
import com.zalvonor.fan10.utils.IAcumulado;
import com.zalvonor.fan10.utils.JSONParser;
import com.zalvonor.fan10.utils.ZoomOutPageTransformer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FanielaFragment extends Fan10StartBaseFragment {

    private static final String TAG = "FanielaFragment";
    /**
     * Static, so it is shared by every instance; it holds whichever host attached last until
     * onDetach sets it to null, which is why onSuccess checks it for null before use.
     */
    private static IAcumulado mListener;

    /**
     * Bundle keys written by newInstance and read back in onCreate; both values go in as
     * Serializable, so User and BeanFaniela must be Serializable.
     */
    private static final String ARG_USER = "user";
    private static final String ARG_FANIELA = "faniela";
    private User mUser;
    private BeanFaniela mFaniela;

    private View mView;
    private ViewPager mPager;
    /**
     * The adapter keeps the same list object as listaJornadaFragment, so changing that list and
     * calling notifyDataSetChanged is enough to update the pages.
     */
    private PagerAdapter mPagerAdapter;

    /**
     * Each successful response replaces the pages that the list holds.
     */
    private List<JornadaFragment> listaJornadaFragment = new ArrayList<>();

    public FanielaFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param user    Current user.
     * @param faniela Faniela to show.
     * @return A new instance of fragment FanielaFragment.
     */
    public static FanielaFragment newInstance(User user, BeanFaniela faniela) {
        FanielaFragment fragment = new FanielaFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_USER, user);
        args.putSerializable(ARG_FANIELA, faniela);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments mUser and mFaniela stay null, and consultaJornadas dereferences both,
        // so the fragment has to be built through newInstance.
        if (getArguments() != null) {
            mUser = (User) getArguments().getSerializable(ARG_USER);
            mFaniela = (BeanFaniela) getArguments().getSerializable(ARG_FANIELA);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_faniela, container, false);

        // The handler that receives the result uses mPager and mPagerAdapter, which are assigned
        // just below.
        consultaJornadas();

        // Instantiate a ViewPager and a PagerAdapter.
        mPager = (ViewPager) mView.findViewById(R.id.pager);
        mPager.setPageTransformer(true, new ZoomOutPageTransformer());
        // The adapter is handed the list while it is still empty; pages appear only after
        // onSuccess fills it.
        mPagerAdapter = new JornadaPagerAdapter(getChildFragmentManager(), listaJornadaFragment);
        mPager.setAdapter(mPagerAdapter);

        return mView;
    }

    private void consultaJornadas() {
        Log.e(TAG, "consultaJornadas");
        // With no connection no request is made: the pager stays empty and no message is shown.
        if (ManagerConnection.checkInternetConnection(getContext())) {
            ConnectionsWSFan10 manager = new ConnectionsWSFan10(getContext());
            manager.consultaJornada(mUser.getUserId(), mFaniela.getClave(), handlerResponse);
        }
    }

    /*
     * region @ConnectionHandlerResponse
     * */
    private ManagerConnection.ConnectionHandlerResponse handlerResponse = new ManagerConnection.ConnectionHandlerResponse() {

        @Override
        public void onSuccess(ManagerConnection.ConnectionResponse response) {
            // Any status other than 200 is ignored without feedback, and the current pages stay as
            // they are.
            if (response.getStatusCode() == 200) {
                try {
                    JSONObject object = new JSONObject(response.getResponse());
                    Log.e(TAG, response.getResponse());
                    // If the key is missing the total becomes 0. It is stored and forwarded before
                    // the rounds are parsed, so it is updated even if parsing fails later.
                    mFaniela.setTotalAciertos(object.optInt("total_aciertos", 0));
                    if (mListener != null) {
                        mListener.setAcumulado(mFaniela.getTotalAciertos());
                    }

                    // getJSONArray throws JSONException when "jornadas" is missing. That exception
                    // is caught below before the list is cleared, so the previous pages stay.
                    JSONArray jsonArray = object.getJSONArray("jornadas");
                    JSONParser jsonParser = new JSONParser(getActivity());
                    // Defaults to the first page. If several rounds are flagged "S", the last one
                    // wins: the flags N, S, S give index 2.
                    int indexActual = 0;
                    int i = 0;
                    List<BeanJornada> listaJornadas = jsonParser.parseJornadas(jsonArray);
                    listaJornadaFragment.clear();
                    for (BeanJornada jornada : listaJornadas) {
                        listaJornadaFragment.add(JornadaFragment.newInstance(jornada, mUser));
                        // A round whose getActual() is null throws a NullPointerException here,
                        // and the handler below only logs it.
                        if (jornada.getActual().equals("S")) {
                            indexActual = i;
                        }
                        i++;
                    }

                    // The adapter has to learn the new page count before setCurrentItem, or the
                    // index may fall outside the old count.
                    mPagerAdapter.notifyDataSetChanged();
                    //Cambio de jornada actual
                    mPager.setCurrentItem(indexActual);

                } catch (JSONException e) {
                    // Every failure is only logged; the user sees no message.
                    Log.e(TAG, e.getMessage());
                } catch (NullPointerException npe) {
                    Log.e(TAG, npe.getMessage());
                } catch (Exception ex) {
                    Log.e(TAG, ex.getMessage());
                }
            }
        }

        @Override
        public void onError(String message) {
            // getResources needs an attached host, so errors that arrive after the fragment is
            // removed are dropped.
            if (!isAdded()) {
                return;
            }
            AlertClass.showAlert(getResources().getString(R.string.no_data), getContext());
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement IAcumulado. Otherwise attaching throws, so the fragment cannot
        // be placed in any other activity.
        if (context instanceof IAcumulado) {
            mListener = (IAcumulado) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }
}
