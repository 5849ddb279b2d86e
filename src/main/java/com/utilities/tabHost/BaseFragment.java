/*
 * Base class for the fragments held on TabHostBase's tab stacks; returning false from
 * onBackPressed lets the host pop or finish.
 */
package com.utilities.tabHost;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {

   public TabHostBase mActivity;

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // This cast throws ClassCastException unless the host activity is a TabHostBase.
      mActivity = (TabHostBase) getActivity();
   }

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
   }

   public boolean onBackPressed() {
      return false;
   }
}
