package com.zalvonor.fan10.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.net.URL;

import org.json.JSONObject;

/**
 * This singleton class managed the data that is cached from the server. It handles the storage of this inside of internal storage hence adding a layer of cache for
 * the product, because otherwise data will be downloaded from the server every time. It avoids extra calls to the server for data which has already been received, therefore
 * keeps the traffic requirements of the app over minimum.
 */
public class CacheManager implements Serializable {
    /** identificador unico para la serializacion **/
    private static final long serialVersionUID = 1L;
    /** nombre del archivo donde se guarda toda la caché **/
    private static final String FILENAME = "cache.ford";
    /** Instancia unica del singleton **/
    private static CacheManager INSTANCE;

    /** respuestas de los diferentes servicios con información requerida **/
    private String responseNovedades = null;
    /**
     * Each field holds a raw server response string; null means nothing is cached for that type.
     */
    private String responseAgenda = null;
    private String responseEvento = null;
    private String responseHome = null;
    private String responseApps = null;

    /**
     * Private, so instances come only from loadCacheFromStorage, either deserialized from FILENAME
     * or as an empty fallback.
     */
    private CacheManager () {
        super();
        /** por defecto todos las respuestas son nulas cuando se carga la instancia del singleton **/
    }

    /**
     * The first call reads and deserializes the cache file on the calling thread, and later calls
     * return that same object. Never returns null, because loading falls back to an empty cache.
     */
    public static CacheManager getInstance (Context context) {
        if (INSTANCE == null) {
            /** solve synchronization issue **/
            synchronized (CacheManager.class) {
                if (INSTANCE == null) {
                    /** tries to load cache from internal storage **/
                    INSTANCE = loadCacheFromStorage(context);
                }
            }
        }

        return INSTANCE;
    }

    /**
     * Serializes the static INSTANCE, not this, and replaces the whole file. Any exception is
     * logged and reported as false.
     */
    public boolean saveCacheToStorage (Context context) {
        boolean done = true;

        /** cria el objeto de salida para guardar el objecto **/
        FileOutputStream fos = null;

        /** intenta abrir el archivo para guardar el objeto de cache dentro de el  **/
        try {
            fos = context.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            ObjectOutputStream os = new ObjectOutputStream(fos);
            os.writeObject(INSTANCE);
            os.close();
        }
        catch (FileNotFoundException e) {
            done = false;
            e.printStackTrace();
        }
        catch (Exception e) {
            done = false;
            e.printStackTrace();
        }
        finally {
            close(fos);
        }

        return done;
    }

    /**
     * Every failure (missing file, corrupt stream, class or serialVersionUID mismatch, wrong type)
     * is logged and yields a new empty CacheManager. INSTANCE is not assigned here.
     */
    public static CacheManager loadCacheFromStorage (Context context) {
        /** crea el objeto para guardar el resultado final **/
        CacheManager cache = null;

        /** cria el objeto de entrada para cargar los datos de cache **/
        FileInputStream fis = null;

        /** intenta abrir el archivo donde se encuentra la información necesaria **/
        try {
            fis = context.openFileInput(FILENAME);
            ObjectInputStream is = new ObjectInputStream(fis);
            // If the file holds some other type, this cast throws ClassCastException, which the
            // generic catch handles.
            cache = (CacheManager) is.readObject();
            is.close();
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        catch (StreamCorruptedException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            close(fis);
        }

        /** un valor para el nulo se coloca de manera automática, para evitar que cierre la app por un nulo accidental **/
        if (cache == null) {
            cache = new CacheManager();
        }

        return cache;
    }

    public enum ImageType {
        IMAGE_PNG,
        IMAGE_JPEG
    }

    /**
     * Takes the text after the last dot. With no dot, lastIndexOf gives -1 and the whole name
     * becomes the extension. Examples: "logo.JPG" gives JPEG, while "logo" and "a.gif" both give
     * PNG.
     */
    private static ImageType getImageType (String fileName) {
        /** extrae la extensión como texto simple que esta separada con el punto **/
        String extension = fileName.substring(fileName.lastIndexOf(".") + 1);
        /** verifica si la extensión es de tipo JPG **/
        if (extension.equalsIgnoreCase("jpg") || extension.equalsIgnoreCase("jpeg")) {
            return ImageType.IMAGE_JPEG;
        }
        /** si no es de tipo JPG se toma como PNG **/
        else {
            return ImageType.IMAGE_PNG;
        }
    }

    /**
     * Quality 80 only affects JPEG, because PNG is lossless and ignores it. An existing file of
     * the same name is replaced, and errors are logged and swallowed.
     */
    public static void saveBitmapToInternalStorage (Context context, Bitmap bitmapImage, String fileName) {
        /** cria el objeto de salida para guardar el objecto **/
        FileOutputStream fos = null;

        /** intenta abrir el archivo para guardar el objeto de cache dentro de el  **/
        try {
            fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            Bitmap.CompressFormat format;

            switch (getImageType(fileName)) {
                case IMAGE_JPEG:
                    format = Bitmap.CompressFormat.JPEG;
                    break;
                case IMAGE_PNG:
                    format = Bitmap.CompressFormat.PNG;
                    break;
                default:
                    // Not reachable, since getImageType returns only the two values above.
                    format = null;
                    break;
            }

            bitmapImage.compress(format, 80, fos);
            fos.close();
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            close(fos);
        }
    }

    /**
     * Returns null when the file is missing or the bytes cannot be decoded as an image.
     */
    public static Bitmap laodBitmapFromInternalStorage (Context context, String fileName) {
        /** crea el objeto para guardar el resultado final **/
        Bitmap image = null;

        /** cria el objeto de entrada para cargar los datos de cache **/
        FileInputStream fis = null;

        /** intenta abrir el archivo de la imagen cache **/
        try {
            fis = context.openFileInput(fileName);
            image = BitmapFactory.decodeStream(fis);
            fis.close();
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            close(fis);
        }

        return image;
    }

    /**
     * Splits the path on slash or backslash and keeps the last segment only if it contains a dot.
     * Otherwise it returns "". Example: "/img/team.logo.png" gives "team.logo.png". Rejoining the
     * dot-separated pieces gives back the segment, minus any trailing dots, because String.split
     * drops trailing empty strings.
     */
    public static String getFileName (URL url) {
        /** variable final que contendra el nombre del archivo despues de sacarlo de la URL de este **/
        String filename = "";

        /** obtiene el path de la url **/
        String path = url.getPath();

        /** separa por slashes ("/") para poder encontrar el nombre y extension del archivo **/
        String[] parts = path.split("[\\\\/]");

        /** si hay partes que se pueden partir se extrae del ultimo segmento el nombre del archivo y su extensión **/
        if (parts != null && parts.length > 0) {
            /** obtiene la cantidad de elementos **/
            int length = parts.length;
            System.out.println("Path Contents Length: " + length);

            /** muestra que información hay **/
            for (int i = 0; i < parts.length; i++) {
                System.out.println("Path " + i + ": " + parts[i]);
            }

            /** parte el ultimo elemento que supuestamente es el nombre y extensión del archivo **/
            String lastPart = parts[length - 1];
            parts = lastPart.split("\\.");

            /** si se pudo partir en mas de un elemento inicia el proceso de extracción del nombre y la extensión **/
            if (parts != null && parts.length > 1) {
                /** saca la cantidad de elementos **/
                length = parts.length;
                System.out.println("Last Part Length: " + length);

                /** inicia cadena de nombre de archivo **/
                String name = "";

                /** recorre todas las partes donde despues del penultimo se agrega el punto ya que este no es parte del nombre sino de la extensión **/
                for (int i = 0; i < length; i++) {
                    System.out.println("Last Part " + i + ": " + parts[i]);

                    /** si el valor de i aun cabe en los elementos agrega la subparte **/
                    if (i < parts.length - 1) {
                        name += parts[i];

                        /** si hasta el valor menos 2 sumado entonces ya se puede agregar un punto, este no es parte del nombre sino de la extensión **/
                        if (i < length - 2) {
                            name += ".";
                        }
                    }
                }

                /** saca la extensión del archivo **/
                String extension = parts[length - 1];

                /** construye el nombre del archivo **/
                filename = name + "." + extension;

                System.out.println("Name: " + name);
                System.out.println("Extension: " + extension);
                System.out.println("Filename: " + filename);
            }
        }

        /** retorna el nombre del archivo o una cadena vacia si no se pudo sacar de la URL **/
        return filename;
    }

    /**
     * Each value maps to exactly one response field in getCacheJSON.
     */
    public enum CacheType {
        CACHE_HOME,
        CACHE_EVENTO,
        CACHE_AGENDA,
        CACHE_NOVEDADES,
        CACHE_APP
    }

    /**
     * Regresa la información que se ha guardado en caché como un JSONObject, data de salida de los diferentes servicios que ya se estan usando.
     *
     * @param type - tipo de información que se esta pidiendo
     *
     * @return la data de los servicios guardada en caché, sino hay información regresa nulo.
     */
    public JSONObject getCacheJSON (CacheType type) {
        // Returns null when nothing is cached for the type or the cached text is not valid JSON.
        JSONObject j = null;
        String data = null;

        switch (type) {
            case CACHE_HOME:
                data = responseHome;
                break;
            case CACHE_EVENTO:
                data = responseEvento;
                break;
            case CACHE_AGENDA:
                data = responseAgenda;
                break;
            case CACHE_NOVEDADES:
                data = responseNovedades;
                break;
            case CACHE_APP:
                data = responseApps;
                break;
        }

        j = getJSONFromString(data);

        return j;
    }

    private JSONObject getJSONFromString (String data) {
        JSONObject j = null;

        try {
            // A null or malformed string throws, and the exception is caught below, so the result
            // is null.
            j = new JSONObject(data);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return j;
    }

    /**
     * Each setter stores the value and then rewrites the entire cache file on the calling thread.
     * The file only reflects this object if it is the singleton INSTANCE.
     */
    public void setResponseHome (Context context, String response) {
        this.responseHome = response;
        saveCacheToStorage(context);
    }

    public void setResponseEvento (Context context, String response) {
        this.responseEvento = response;
        saveCacheToStorage(context);
    }

    public void setResponseAgenda (Context context, String response) {
        this.responseAgenda = response;
        saveCacheToStorage(context);
    }

    public void setResponseNovedades (Context context, String response) {
        this.responseNovedades = response;
        saveCacheToStorage(context);
    }

    public void setResponseApps (Context context, String response) {
        this.responseApps = response;
        saveCacheToStorage(context);
    }

    /** Closes a stream that may not have been opened; a failure to close is only printed. */
    private static void close(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
