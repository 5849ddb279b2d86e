/*
 * Shows one poll, passed in as a serializable Encuesta: its question plus one row per option. When
 * the view is created, it asks the web service whether the current user already voted.
 * handlerResponseTiene passes the returned "tiene" flag to cargaListener, which builds an
 * ItemOpcion view per option. Only when that flag is null or "N" does it make the options
 * clickable to vote. A vote goes through vota, and a 200 reply is parsed and then signalled to the
 * static mlistener set through setListener. The host activity must implement
 * OnFragmentInteractionListener.
 */
package com.zalvonor.fan10.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvonor.fan10.R;
import com.zalvonor.fan10.data.ConnectionsWSFan10;
import com.zalvonor.fan10.data.ManagerConnection;
import com.zalvonor.fan10.entities.Encuesta;
import com.zalvonor.fan10.entities.Opcion;
import com.zalvonor.fan10.item.ItemOpcion;
import com.zalvonor.fan10.utils.JSONParser;
import com.zalvonor.fan10.utils.Log;
import com.zalvonor.fan10.utils.ResourcesFan10;
import com.com.fan10.IEncuesta;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link EncuestaFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link EncuestaFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class EncuestaFragment extends Fragment {
    private static final String BEAN = "encuesta";

    private View view;
    private TextView tvPregunta;
    private LinearLayout lOpciones;
    /**
     * This empty poll is used when no arguments are given; otherwise onCreate replaces it with the
     * one from the bundle.
     */
    private Encuesta mEncuesta = new Encuesta();
    private OnFragmentInteractionListener mListener;
    /**
     * Reassigned in onCreateView before any option views are built, and that later value is the
     * one ItemOpcion receives.
     */
    private Context mContext = getContext();
    private IEncuesta listener;
    /**
     * Static, so it is shared by every instance; it is set through setListener and called after a
     * successful vote.
     */
    static IEncuesta mlistener;

    public EncuestaFragment() {
        // Required empty public constructor
    }

    /**
     * The poll travels as a Serializable and is cast back to Encuesta in onCreate.
     */
    public static EncuestaFragment newInstance(Encuesta encuesta) {
        EncuestaFragment fragment = new EncuestaFragment();
        Bundle args = new Bundle();
        args.putSerializable(BEAN, encuesta);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mEncuesta = (Encuesta) getArguments().getSerializable(BEAN);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_encuesta, container, false);
        // Kept so cargaListener, which runs later from a network callback, can build option views
        // with it.
        mContext = getContext();
        initComponents(view);
        Log.e("EncuestaFragment","**********************************encuesta");

        return view;
    }

    private void initComponents(View v) {
        tvPregunta = (TextView) v.findViewById(R.id.txt_pregunta);
        lOpciones = (LinearLayout) v.findViewById(R.id.opciones);
        // The question shows at once, but options appear only after the vote check answers.
        tvPregunta.setText(mEncuesta.getPregunta());
        validaVoto();
    }

    private void validaVoto (){
        // With no stored user the check is still sent, using this default id.
        String numUsuario = "";
        if (ResourcesFan10.getInstance(getContext()).getUser() != null) {
            numUsuario = ResourcesFan10.getInstance(getContext()).getUser().getUserId();
        }
        if (ManagerConnection.checkInternetConnection(getContext())) {
         // The answer arrives in handlerResponseTiene, which decides whether the options can be
         // voted.
         new ConnectionsWSFan10(getContext()).tieneVoto(mEncuesta.getClave(), numUsuario, handlerResponseTiene);;
            Log.e("EncuestaFragment","**********No imagen");
        }else{
            // With no connection no options are added; only the alert is shown.
            showAlert(getActivity().getResources().getString(R.string.no_internet));
        }
    }

    public void onButtonPressed(Encuesta encuesta) {
        if (mListener != null) {
            mListener.onFragmentInteraction(encuesta);
        } else {
            Log.e("EncuestaFragment","listener null" );
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement the interface throws a RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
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

    /**
     * Voting requires a stored user; without one an invalid-user alert appears, and with a user
     * but no connection nothing happens.
     */
    private void vota (Opcion opcion){
        String numUsuario="";
        if (ResourcesFan10.getInstance(getContext()).getUser() != null) {
             numUsuario = ResourcesFan10.getInstance(getContext()).getUser().getUserId();
            if (ManagerConnection.checkInternetConnection(getContext())) {
                new ConnectionsWSFan10(getContext()).vota(opcion.getClave(),numUsuario, handlerResponse);
            }
        }else{
            showAlert(getActivity().getResources().getString(R.string.user_invalid));
        }
    }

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

    ManagerConnection.ConnectionHandlerResponse handlerResponse = new ManagerConnection.ConnectionHandlerResponse() {
        @Override
        public void onSuccess(ManagerConnection.ConnectionResponse response) {
            // Non-200 replies are ignored and JSON errors are only printed; the parsed poll is not
            // kept, and success is signalled only through mlistener.refresh().
            if (response.getStatusCode()==200){
                try {
                    JSONObject jsonEncuesta = new JSONObject(response.getResponse());
                    JSONParser parse = new JSONParser(getContext());
                    parse.parseEncuesta(jsonEncuesta);
                    // mlistener is static and must have been set through setListener before a vote
                    // succeeds.
                    mlistener.refresh();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onError(String error) {

        }
    };

    ManagerConnection.ConnectionHandlerResponse handlerResponseTiene = new ManagerConnection.ConnectionHandlerResponse() {
        @Override
        public void onSuccess(ManagerConnection.ConnectionResponse response) {
            // On a non-200 status or a JSON error cargaListener is not called, so no option rows
            // are shown.
            if (response.getStatusCode() == 200) {
                try {
                    JSONObject obj = new JSONObject(response.getResponse());
                    // optString yields an empty string when the key is absent, which is neither
                    // null nor "N", so the options then show without a vote listener.
                    String tiene = obj.optString("tiene");
                    cargaListener(tiene);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onError(String error) {
            // A network error is treated as "not voted", so the options become votable.
            cargaListener("N");
        }
    };

    private void cargaListener(String tiene){
        // The loop variable is final so each item's listener votes for its own option.
        for(final Opcion opcion : mEncuesta.getOpciones()) {
            Log.e("EncuestaFragment","contexto"+mContext);
            ItemOpcion itemEncuesta = new ItemOpcion(mContext);
            itemEncuesta.setData(opcion);

            // For example, with tiene "N" tapping an item calls vota for that option; with any
            // other non-null value the items are display-only.
            if (tiene==null||tiene.equals("N")){
                itemEncuesta.setListener(new IEncuesta() {
                    @Override
                    public void refresh() {
                        vota(opcion);
                    }
                });
            }

            // Rows are appended without clearing lOpciones, so running this twice would list every
            // option twice.
            lOpciones.addView(itemEncuesta.getView(view, mContext));
        }
    }

    /**
     * Static, so the listener set here applies to all instances of this fragment.
     */
    public static void setListener (IEncuesta encuesta){
        mlistener = encuesta;
    }



    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Encuesta encuesta);
    }
}
