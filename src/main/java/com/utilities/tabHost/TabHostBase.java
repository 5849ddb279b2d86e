/*
 * Hosts a TabHost in which each tab keeps its own stack of fragments, stored in a map keyed by tab
 * identifier, and shows the top fragment in the shared realtabcontent container.
 * addFragmentToStack registers one tab (root fragment and icon) and adds it to the TabHost. The
 * tab-change listener records currentTab and either pushes the tab's root on its first visit or
 * re-shows the top of its stack. Back presses and activity results go to the top fragment of
 * currentTab, so a tab must have been selected first, and onCreate must run before any tab is
 * registered.
 */
package com.utilities.tabHost;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;

import com.draletra.utilities.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;

public class TabHostBase extends FragmentActivity{

   private TabHost tabHost;

   private Fragment baseFrament;
   /**
    * Index into tabHostList of the next tab initializeTabs adds; it grows by one per call, so it
    * stays equal to the number of tabs added.
    */
   private int cont = 0;
   private String tabIdentifier;
   private ItemTabHost itemTabHost;
   private List<ItemTabHost> tabHostList;
   /**
    * Each stack starts empty; its first entry is the root fragment pushed by the listener.
    */
   private HashMap<String, Stack<Fragment>> stack;
   private int idButtonXml;
   /**
    * Set only by the tab-change listener; onBackPressed and onActivityResult look up stack with
    * it.
    */
   private String currentTab;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.tab_host_base);

      stack = new HashMap<>();
      tabHostList = new ArrayList<>();
      tabHost = (TabHost) findViewById(android.R.id.tabhost);
   }

   /**
    * Registering an identifier twice replaces its stack with an empty one. Because cont and
    * tabHostList advance together, initializeTabs adds exactly the item appended here.
    */
   public void addFragmentToStack(final String tabIdentifier, final Fragment baseFrament,
                                  final int idButtonXml) {

      this.baseFrament = new Fragment();
      this.tabIdentifier = new String();
      this.tabIdentifier = tabIdentifier;
      this.baseFrament = baseFrament;
      this.idButtonXml = idButtonXml;

      itemTabHost = new ItemTabHost(this.tabIdentifier, this.baseFrament, this.idButtonXml);
      tabHostList.add(itemTabHost);

      stack.put(this.tabIdentifier, new Stack<Fragment>());

      tabHost.setOnTabChangedListener(listener);
      // A TabHost taken from a layout needs setup() before addTab.
      tabHost.setup();

      initializeTabs();
   }

   /**
    * With shouldAdd false the fragment is only re-shown, as the listener does when returning to a
    * visited tab; tag must be a registered identifier.
    */
   public void pushFragments(String tag, Fragment fragment, boolean shouldAnimate,
                             boolean shouldAdd) {

      if (shouldAdd) {
         stack.get(tag).push(fragment);
      }
      FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
      if (shouldAnimate) {
         ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
      }

      // The FragmentManager back stack is not used; back navigation relies only on the per-tab
      // stacks.
      ft.replace(R.id.realtabcontent, fragment);
      ft.commit();
   }

   public void popFragments() {
      // Needs at least two entries: for [A, B, C] size is 3, elementAt(1) picks B to show, then C
      // is popped.
      Fragment fragment = stack.get(currentTab).elementAt(stack.get(currentTab).size() - 2);
      stack.get(currentTab).pop();

      FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
      ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
      ft.replace(R.id.realtabcontent, fragment);
      ft.commit();
   }

   @Override
   public void onBackPressed() {

      // Every fragment pushed must extend BaseFragment for this cast; true means the fragment
      // consumed the press.
      if (((BaseFragment) stack.get(currentTab).lastElement()).onBackPressed()) {
         return;
      } else {
         // Only the root is left, so the default back behaviour runs instead of popping.
         if (stack.get(currentTab).size() == 1) {
            super.onBackPressed();
            return;
         } else {
            popFragments();
            return;
         }
      }
   }

   TabHost.OnTabChangeListener listener = new TabHost.OnTabChangeListener() {

      @Override
      public void onTabChanged(String tabId) {
         currentTab = tabId;
         // On the first visit the root is found by a linear search of tabHostList matching the
         // identifier.
         if (stack.get(tabId).size() == 0) {
            for (int i = 0; i < tabHostList.size(); i++) {
               if (tabId.equals(tabHostList.get(i).getTabIdentifier())) {
                  pushFragments(tabId, tabHostList.get(i).getBaseFrament(), false, true);
                  break;
               }
            }
         } else {
            pushFragments(tabId, stack.get(tabId).lastElement(), false, false);
         }
      }
   };

   //*Para poder añadir intent dentro fragment*//
   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {

      // Requests a fragment started itself are dispatched by the superclass; other results go
      // only to the top fragment of the current tab, and are ignored if its stack is empty.
      super.onActivityResult(requestCode, resultCode, data);
      // For example requestCode 5 gives 0 and is forwarded, while 0x10005 gives 1 and returns
      // here.
      if ((requestCode >> 16) != 0) {
         return;
      }
      if (stack.get(currentTab).size() == 0) {
         return;
      }

      // BaseFragment's default implementation ignores the result.
      stack.get(currentTab).lastElement().onActivityResult(requestCode, resultCode, data);
   }

   /**
    * Throws IndexOutOfBoundsException if called when cont equals tabHostList.size().
    */
   public void initializeTabs() {
      TabHost.TabSpec spec = tabHost.newTabSpec(tabHostList.get(cont).getTabIdentifier());
      spec.setContent(new TabHost.TabContentFactory() {
         @Override
         public View createTabContent(String tag) {
            // Every tab returns the same container view, so tabs differ only by the fragment
            // swapped into it.
            return findViewById(R.id.realtabcontent);
         }
      });
      spec.setIndicator(createTabView(tabHostList.get(cont).getIdButtonXml()));
      tabHost.addTab(spec);
      cont++;
   }

   private View createTabView(final int id) {
      View view = LayoutInflater.from(this).inflate(R.layout.tabs_icon, null);
      ImageView imageView = (ImageView) view.findViewById(R.id.tab_icon);
      // id must be a drawable resource; it becomes the tab indicator icon.
      imageView.setImageDrawable(getResources().getDrawable(id));
      return view;
   }
}
