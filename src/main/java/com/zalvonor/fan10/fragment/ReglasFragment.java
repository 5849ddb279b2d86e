/*
 * Shows the rules page in a WebView, loaded from a fixed remote address each time the view is
 * created. newInstance packs a User and a BeanFaniela into serializable arguments, and onCreate
 * reads them back into fields.
 */
package com.zalvonor.fan10.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.zalvonor.fan10.R;
import com.zalvonor.fan10.entities.BeanFaniela;
import com.zalvonor.fan10.entities.User;

/**
 * A simple {@link Fragment} subclass.
 */
public class ReglasFragment extends Fragment {

    private static final String ARG_USER = "user";
    private static final String ARG_FANIELA = "beanFaniela";

    private User mUser;
    private BeanFaniela mFaniela;
    private WebView webView;
    private View mView;

    public ReglasFragment() {
        // Required empty public constructor
    }

    /**
     * Both objects go through putSerializable, so they are serialized into the arguments bundle
     * rather than shared by reference.
     */
    public static ReglasFragment newInstance(User user, BeanFaniela beanFaniela) {
        ReglasFragment fragment = new ReglasFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_USER, user);
        args.putSerializable(ARG_FANIELA, beanFaniela);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Remain null when no arguments were set, as when the empty constructor is used
            // directly.
            mUser = (User) getArguments().getSerializable(ARG_USER);
            mFaniela = (BeanFaniela) getArguments().getSerializable(ARG_FANIELA);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_reglas, container, false);
        webView = (WebView) mView.findViewById(R.id.reglas);
        // Loaded again on every onCreateView, so coming back to this fragment reloads the page.
        webView.loadUrl("http://mobile.rules-service.example:9191/cms/reglas.jsp");
        return mView;
    }
}
