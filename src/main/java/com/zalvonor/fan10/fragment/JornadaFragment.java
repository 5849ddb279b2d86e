/*
 * Shows one jornada: its name, points and formatted start, end and limit dates, above a vertical
 * list of its matches. newInstance puts the BeanJornada and User into the arguments, onCreate
 * reads them back, and onCreateView fills the views and passes both beans to PartidoArrayAdapter.
 * mJornada is set only from those arguments, so the fragment has to be created through newInstance
 * before its view is built.
 */
package com.zalvonor.fan10.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvonor.fan10.R;
import com.zalvonor.fan10.adapters.PartidoArrayAdapter;
import com.zalvonor.fan10.entities.BeanJornada;
import com.zalvonor.fan10.entities.User;
import com.zalvonor.fan10.utils.Formatear;

public class JornadaFragment extends Fragment {

    /**
     * Keys for the two Serializable beans in the argument Bundle.
     */
    private static final String ARG_JORNADA = "beanJornada";
    private static final String ARG_USER = "beanUser";
    private BeanJornada mJornada;
    private User mUser;

    private TextView mNombre, mInicia, mTermina, mLimite,mAciertos;
    private ImageView mSombra;
    private LinearLayout mFondo;
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter<PartidoArrayAdapter.ViewHolder> adapter;
    private RecyclerView.LayoutManager mLayoutManager;

    private RelativeLayout rlJornada;
    private View mView;


    /**
     * Because the beans travel in the arguments, they survive when the framework recreates the
     * fragment through the empty constructor.
     */
    public static JornadaFragment newInstance(BeanJornada mJornada,User mUser) {
        JornadaFragment fragment = new JornadaFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_JORNADA, mJornada);
        args.putSerializable(ARG_USER, mUser);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public JornadaFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no arguments both beans stay null, and onCreateView fails on mJornada.
        if (getArguments() != null) {
            mJornada = (BeanJornada) getArguments().getSerializable(ARG_JORNADA);
            mUser = (User) getArguments().getSerializable(ARG_USER);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mView= inflater.inflate(R.layout.fragment_jornada, container, false);
        mNombre= (TextView)mView.findViewById(R.id.nombre);
        mInicia= (TextView)mView.findViewById(R.id.inicia);
        mTermina= (TextView)mView.findViewById(R.id.termina);
        mLimite= (TextView)mView.findViewById(R.id.limite);
        mAciertos= (TextView)mView.findViewById(R.id.aciertos);
        mSombra = (ImageView) mView.findViewById(R.id.sombra);
        mFondo = (LinearLayout) mView.findViewById(R.id.fondo);

        // getEditar() and getActual() must be non-null. "S" hides the shadow overlay. For the
        // current jornada, the background layer behind the texts is green at 20% alpha.
        if(mJornada.getEditar().equals("S")){
            mSombra.setVisibility(View.GONE);
        }
        if(mJornada.getActual().equals("S")){
            mFondo.setAlpha(0.2f);
            mFondo.setBackgroundColor(0xff41ad49);
        }

        rlJornada=(RelativeLayout) mView.findViewById(R.id.rlJornada);

        mNombre.setText(mJornada.getNombre());

        mAciertos.setText("Puntos en la jornada: " + mJornada.getAciertos());
        // Each date goes through Formatear.fecha with the pattern dd-MM-yyyy HH:mm, after a fixed
        // Spanish prefix.
        mInicia.setText("Inicia " + Formatear.fecha(mJornada.getInicia(),"dd-MM-yyyy HH:mm"));
        mTermina.setText("Termina " + Formatear.fecha(mJornada.getTermina(),"dd-MM-yyyy HH:mm"));
        mLimite.setText("Limite para llenar tu faniela " + Formatear.fecha(mJornada.getLimite(),"dd-MM-yyyy HH:mm"));

        mRecyclerView= (RecyclerView)mView.findViewById(R.id.partidos);
        // Lays the matches out top to bottom, in the order the adapter supplies them.
        mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // The adapter receives the same jornada and user, so the match rows come from the same
        // bean as the header.
        adapter= new PartidoArrayAdapter(getActivity(),mJornada,mUser);


        mRecyclerView.setAdapter(adapter);

        return mView;
    }



}
