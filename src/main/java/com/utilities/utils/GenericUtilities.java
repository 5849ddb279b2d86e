/*
 * Static helpers that take a Context: email validation, the app data directory, reading an asset
 * as text, dp-to-pixel conversion, a check for a launchable package and opening a URL. The methods
 * share no state and can be called in any order.
 */
package com.utilities.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class GenericUtilities {
   private static final String TAG = "GenericUtilities";

   /**
    *  valida si el email ingresado es valido
    * */
   public final static boolean isValidEmail(CharSequence target) {
      // Null or empty input returns false without running the pattern.
      if (TextUtils.isEmpty(target)) {
         return false;
      } else {
         return Patterns.EMAIL_ADDRESS.matcher(target).matches();
      }
   }

   /**
    * ruta donde se almacena toda la aplicacion
    */

   public static String getDataDir(Context cxt) throws Exception {
      PackageManager packageManager = cxt.getPackageManager();
      // A missing package throws NameNotFoundException, surfaced through the declared Exception.
      PackageInfo packageInfo = packageManager.getPackageInfo(cxt.getPackageName(), 0);

      return packageInfo.applicationInfo.dataDir;
   }

   /**
    * lee un archivo de assets.
    *
    * @param file Nombre del archivo a leer del directorio assets.
    */

   public static String readFromfileAssets(String file, Context ctx) {
      StringBuilder returnString = new StringBuilder();
      InputStream fIn = null;
      InputStreamReader isr = null;
      BufferedReader input = null;
      try {
         fIn = ctx.getAssets().open(file);
         isr = new InputStreamReader(fIn, "UTF-8");
         input = new BufferedReader(isr);
         String line = "";

         // readLine drops line terminators and lines are appended with no separator, so "a\nb"
         // yields "ab".
         while ((line = input.readLine()) != null) {
            returnString.append(line);
         }
         input.close();
      } catch (IOException e) {
         // On failure the text read so far is returned, possibly empty.
         Log.i(TAG, "no se pudo abrir on leer el archivo" + file);
      }
      return returnString.toString();
   }


   public static float convertDpToPixel(float dp, Context context) {
      Resources resources = context.getResources();
      DisplayMetrics metrics = resources.getDisplayMetrics();
      // The 160f keeps the division in floating point: 16dp at 480dpi gives 16 * 3.0 = 48px, while
      // 240/160 in int arithmetic would give 1.
      return dp * (metrics.densityDpi / 160f);
   }

   /*
   * verifivca si una app esta instalada.
   * ctx contexto desde donde se manda llamar el metodo.
   * packageName nombre del paquete a buscar.
   * */
   public static boolean isAppInstalled(Context ctx, String packageName) {
      // Returns null when the package is absent or has no launcher activity, so both cases report
      // false.
      Intent mIntent = ctx.getPackageManager().getLaunchIntentForPackage(packageName);
      return mIntent != null;
   }

   public static final void launchIntentViewURL(Context ctx, String url) {
      try {
         // Any exception, such as no app handling the URL, is printed and swallowed.
         ctx.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

}
