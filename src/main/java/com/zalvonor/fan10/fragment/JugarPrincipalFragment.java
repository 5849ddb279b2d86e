/*
 * Start screen for playing. The play button asks the host activity, through OnChangeFragment, to
 * switch to CategoriaJugarFragment; the tutorial button opens TutorialDialogFragment as a child
 * dialog. onAttach requires the host to implement OnChangeFragment. On every resume the fragment
 * resets the shared action bar: the title, a back icon that finishes the activity, and a
 * transparent second option.
 */
package com.zalvonor.fan10.fragment;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvonor.fan10.R;
import com.zalvonor.fan10.utils.OnChangeFragment;

public class JugarPrincipalFragment extends Fan10StartBaseFragment implements View.OnClickListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    public View actionBar;
    private View btnMenu;
    private OnChangeFragment mListener;
    private View mView;
    private ImageView mJugar,mTutorial;

    /**
     * Only param2 is put into the arguments; onCreate reads it back into mParam2.
     */
    public static JugarPrincipalFragment newInstance(String param1, String param2) {
        JugarPrincipalFragment fragment = new JugarPrincipalFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public JugarPrincipalFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mView=inflater.inflate(R.layout.fragment_jugar_principal, container, false);
        // Loads the Lato-Regular.ttf asset once and applies it to the three labels.
        Typeface tf= Typeface.createFromAsset(getActivity().getAssets(), "Lato-Regular.ttf");
        TextView pl= (TextView)mView.findViewById(R.id.txtPlay);
        pl.setTypeface(tf);
        TextView tut= (TextView)mView.findViewById(R.id.txtTutorial);
        tut.setTypeface(tf);
        TextView ti= (TextView)mView.findViewById(R.id.title);
        ti.setTypeface(tf);
        mJugar = (ImageView) mView.findViewById(R.id.jugar);
        mTutorial = (ImageView) mView.findViewById(R.id.tuturial);
        // These views belong to the host activity's layout, not this fragment's, so their lookup
        // needs the activity's content view to be in place.
        actionBar = getActivity().findViewById(R.id.rl_content_ab);
        btnMenu = getActivity().findViewById(R.id.iv_menu_actionbar);

        mJugar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mListener!=null)
                    Log.e("JPF","onCreateView mListener no es nulo");
                else
                    Log.e("JPF","onCreateView mListener es nulo");
                CategoriaJugarFragment frag= CategoriaJugarFragment.newInstance("");

                // mListener is set in onAttach and cleared in onDetach, so it refers to the host
                // only while the fragment is attached.
                mListener.cambiaFrament(frag);
            }
        });
        mTutorial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog();
            }
        });
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        configActionBar();
    }

    /**
     * Asks the host to show this same fragment; the uri is not read.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.cambiaFrament(this);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnChangeFragment) {
            mListener = (OnChangeFragment) context;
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
     * The transparent icon with a null listener turns the second action-bar option off.
     */
    private void configActionBar() {
        setTitleHeader("JUGAR");
        setMenuButton(R.drawable.ab_back, this);
        setOption2(android.R.color.transparent, null);
    }

    /**
     * Sets the icon on the activity's menu view and the listener on btnMenu. btnMenu is captured
     * in onCreateView, which runs before onResume calls this.
     */
    @Override
    protected void setMenuButton(int icon, View.OnClickListener listener) {
        ((ImageView) getActivity().findViewById(R.id.iv_menu_actionbar)).setImageResource(icon);
        btnMenu.setOnClickListener(listener);
    }

    /**
     * This fragment is registered only as the menu button's listener, so any click here closes the
     * host activity.
     */
    @Override
    public void onClick(View v) {
        getActivity().finish();
    }

    /**
     * Any earlier dialog with the same tag is removed in the same transaction, so at most one
     * tutorial is shown. The transaction is added to the back stack, so Back reverses it.
     */
    public void showDialog() {
        DialogFragment newFragment = TutorialDialogFragment.newInstance();
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        Fragment prev = getChildFragmentManager().findFragmentByTag("dialog_fragment");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        newFragment.show(ft,"dialog_fragment");
    }
}
