/*
 * Shows one jornada's name and its start, end and deadline times, formatted as "dd-MM-yyyy HH:mm",
 * above a vertical list that ResultadoArrayAdapter builds from the jornada and the user.
 * newInstance puts both beans into the arguments as Serializable, onCreate reads them back and
 * onCreateView uses them, so the fragment must be created through newInstance.
 */
package com.zalvonor.fan10.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvonor.fan10.R;
import com.zalvonor.fan10.adapters.ResultadoArrayAdapter;
import com.zalvonor.fan10.entities.BeanJornadaResultado;
import com.zalvonor.fan10.entities.User;
import com.zalvonor.fan10.utils.Formatear;

public class ResultadoFanielaFragment extends Fragment {

    private static final String ARG_JORNADA = "beanJornada";
    private static final String ARG_USER = "beanUser";

    private BeanJornadaResultado mJornada;
    private User mUser;
    private View mView;
    private TextView mNombre;
    private TextView mInicia;
    private TextView mTermina;
    private TextView mLimite;

    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter<ResultadoArrayAdapter.ViewHolder> adapter;
    private RecyclerView.LayoutManager mLayoutManager;

    public ResultadoFanielaFragment() {}

    /**
     * Putting the beans in the arguments bundle instead of plain fields keeps them when the system
     * recreates the fragment, because arguments are restored on recreation.
     */
    public static ResultadoFanielaFragment newInstance(BeanJornadaResultado beanJornadaResultado, User beanUser) {
        ResultadoFanielaFragment fragment = new ResultadoFanielaFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_JORNADA, beanJornadaResultado);
        args.putSerializable(ARG_USER, beanUser);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreateView dereferences mJornada, so without arguments both fields stay null and the
        // view can't be built.
        if (getArguments() != null) {
            mJornada = (BeanJornadaResultado) getArguments().getSerializable(ARG_JORNADA);
            mUser = (User) getArguments().getSerializable(ARG_USER);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.fragment_resultado_faniela, container, false);

        mNombre = (TextView) mView.findViewById(R.id.nombre);
        mInicia = (TextView) mView.findViewById(R.id.inicia);
        mTermina = (TextView) mView.findViewById(R.id.termina);
        mLimite = (TextView) mView.findViewById(R.id.limite);

        mNombre.setText(mJornada.getNombre());

        View header = mView.findViewById(R.id.header);

        View txt_header_pts = header.findViewById(R.id.txt_header_pts);
         TextView txt_header_acumulado = (TextView) header.findViewById(R.id.txt_header_acumulado);

        // For a jornada named exactly "Global", the points header is hidden and the accumulated
        // header reads "Global". INVISIBLE keeps the hidden header's space, so the columns stay
        // aligned with the rows.
        if(mJornada.getNombre().equals("Global")){
            txt_header_pts.setVisibility(View.INVISIBLE);
            txt_header_acumulado.setText("Global");
        }
        mInicia.setText("Inicia " + Formatear.fecha(mJornada.getInicia(), "dd-MM-yyyy HH:mm"));
        mTermina.setText("Termina " + Formatear.fecha(mJornada.getTermina(), "dd-MM-yyyy HH:mm"));
        mLimite.setText("Limite para llenar tu faniela " + Formatear.fecha(mJornada.getLimite(), "dd-MM-yyyy HH:mm"));



        mRecyclerView = (RecyclerView) mView.findViewById(R.id.resultados);

        mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // The adapter gets the whole jornada and user, and the rows come from it; the layout
        // manager lists them top to bottom, not reversed.
        adapter = new ResultadoArrayAdapter(getActivity(), mJornada, mUser);
        mRecyclerView.setAdapter(adapter);

        return mView;
    }

}
