package com.com.fan10.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.zalvonor.fan10.R;
import com.zalvonor.fan10.fragment.JugarPrincipalFragment;
import com.zalvonor.fan10.utils.OnChangeFragment;

/**
 * Host of the guessing game. It starts on JugarPrincipalFragment, and the game fragments switch
 * among themselves through cambiaFrament. Their action-bar button is iv_menu_actionbar.
 */
public class JugarPrincipalActivity extends FragmentActivity implements OnChangeFragment {

    private Fragment content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jugar_principal);
        // A recreated activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            cambiaFrament(JugarPrincipalFragment.newInstance("", ""));
        }
    }

    @Override
    public void cambiaFrament(Fragment fragment) {
        if (this.content == fragment)
            return;
        this.content = fragment;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        transaction.replace(R.id.content, fragment).commit();
    }
}
