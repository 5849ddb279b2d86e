/*
 * Captures the current default uncaught-exception handler at construction, then for each uncaught
 * throwable writes its stack trace to an Error_ file under localPath and delegates to that
 * captured handler. Construct it before passing it to Thread.setDefaultUncaughtExceptionHandler so
 * the previous handler is the one kept.
 */
package exception;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Guarda en un archivo de log, dentro de la ruta indicada, el stack trace de cada
 * excepcion no capturada y despues la pasa al manejador por defecto.
 */
public class CustomExceptionHandler implements Thread.UncaughtExceptionHandler {
   private Thread.UncaughtExceptionHandler defaultUEH;
   private String localPath;

   public CustomExceptionHandler(String localPath) {
      this.localPath = localPath;
      this.defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
   }

   @Override
   public void uncaughtException(Thread t, Throwable e) {
      final Writer result = new StringWriter();
      final PrintWriter printWriter = new PrintWriter(result);

      // Second resolution: two crashes within one second produce the same name, and FileWriter
      // overwrites the earlier file.
      String date = new SimpleDateFormat("dd_MMM_yyyy_HH:mm:ss").format(new Date());

      e.printStackTrace(printWriter);
      String stacktrace = result.toString();
      printWriter.close();

      String filename = "Error_" + date + ".txt";
      // A null path skips the file but still delegates.
      if (localPath != null) {
         writeToFile(stacktrace, filename);
      }

      defaultUEH.uncaughtException(t, e);
   }

   private void writeToFile(String currentStacktrace, String filename) {
      // Write failures are printed and swallowed, so delegation below still runs.
      try (BufferedWriter bos = new BufferedWriter(new FileWriter(localPath + "/" + filename))) {
         bos.write(currentStacktrace);
         bos.flush();
         bos.close();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }
}
