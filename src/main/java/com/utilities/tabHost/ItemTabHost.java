package com.utilities.tabHost;

import android.support.v4.app.Fragment;

/**
 * One tab of TabHostBase: its identifier, its root fragment and the drawable of its icon.
 */
public class ItemTabHost {

   private String tabIdentifier;
   private Fragment baseFrament;
   private int idButtonXml;

   public ItemTabHost(String tabIdentifier, Fragment baseFrament, int idButtonXml) {
      this.tabIdentifier = tabIdentifier;
      this.baseFrament = baseFrament;
      this.idButtonXml = idButtonXml;
   }

   public String getTabIdentifier() {
      return tabIdentifier;
   }

   public Fragment getBaseFrament() {
      return baseFrament;
   }

   public int getIdButtonXml() {
      return idButtonXml;
   }
}
