/*
 * Sends app analytics events to Google Tag Manager. initTagManager loads the tag container,
 * preferring a saved or downloaded one over the bundled R.raw.tagmanager_v1, and hands the
 * resulting holder to ContainerHolderSingleton. Each public send method packs its arguments into a
 * map under fixed keys. It then passes the map, with a fixed event name, to sendEventTagManager,
 * which pushes it into the Tag Manager data layer. Tags in the loaded container decide what those
 * events trigger. Most send methods also write the same values to Log.e.
 */
package com.zalvonor.fan10.utils;

import android.content.Context;

import com.zalvonor.fan10.R;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tagmanager.Container;
import com.google.android.gms.tagmanager.ContainerHolder;
import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;

import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Holds only static members, so callers never need an instance.
 */
public class AnalyticsManager {

    /** Constantes **/

    //tipo de accion que se esta realizando
    public static final String ACCION_VER="Ver";
    public static final String ACCION_LEER= "Leer";
    public static final String ACCION_VER_DETALLE="Ver detalle";
    public static final String ACCION_ESTADISTICAS="Visitar estadisticas";
    public static final String ACCION_TIEMPO="Visitar tiempo";
    public static final String ACCION_BUSCAR="Buscar";
    public static final String ACCION_REGISTRAR="Registrar";
    public static final String ACCION_INGRESAR="Ingresar";
    public static final String ACCION_COMENTAR="Comentar";
    public static final String ACCION_SEGUIR="Seguir";

    //Secciones de la app
    public static final String CATEGORIA_LISTA_PARTIDOS="Lista de Partidos";
    public static final String CATEGORIA_LIGAS="Ligas";
    public static final String CATEGORIA_PARTIDOS="Partidos";
    public static final String CATEGORIA_USUARIOS="Usuarios";
    public static final String CATEGORIA_INVITA_AMIGOS="Invita amigos";
    public static final String CATEGORIA_CONTACTO ="Contacto";
    public static final String CATEGORIA_JUGAR="Jugar";
    public static final String CATEGORIA_EQUIPOS="Equipos";


    /**
     * Container id given to loadContainerPreferNonDefault; it must name the container whose tags
     * are meant to receive the events pushed below.
     */
    private static String CONTAINER_ID = "GTM-XXXXXXX";
    /**
     * Written and read only in initTagManager; sendEventTagManager asks TagManager for its own
     * instance instead of using this field.
     */
    private static TagManager tagManager;

    /**
     * Loading is asynchronous: the method returns before the container is ready, and the callback
     * below finishes the work once loading ends or times out.
     */
    public static void initTagManager(Context context) {
            // TagManager.getInstance returns one instance for the whole process, so this field and
            // the lookup in sendEventTagManager refer to the same object.
            tagManager = TagManager.getInstance(context);
        // enable verbose logging for debug purposes
        tagManager.setVerboseLoggingEnabled(true);
        // let's load the container, falling back to the bundled one
        final PendingResult<ContainerHolder> pendingResult = tagManager.loadContainerPreferNonDefault(CONTAINER_ID,
                R.raw.tagmanager_v1);
        // Callback function when our GTM container (gathered from Google servers) is loaded
        pendingResult.setResultCallback(new ResultCallback<ContainerHolder>() {
            // Runs once, either when the container finishes loading or when the 2 second timeout
            // given below expires, whichever comes first; a timed-out result carries a status that
            // is not a success.
            @Override
            public void onResult(ContainerHolder result) {
                {
                    // let's save the container to the ContainerHolder singleton
                    ContainerHolderSingleton.setContainerHolder(result);
                }

                Container container = result.getContainer();
                Status status = result.getStatus();
                // A failed or timed-out load only logs and returns, but the holder was already
                // handed to ContainerHolderSingleton above, so it is stored either way.
                if (!status.isSuccess()) {
                    Log.e("Fan10", "failure loading container");
                    return;
                }


                Log.i("Fan10", "container loaded");
                ContainerHolderSingleton.setContainerHolder(result);
            }
        }, 2, TimeUnit.SECONDS);
    }

    /**
     * Every public send method ends here. The map's entries are pushed together with the event
     * name, so container tags can trigger on tagName and read the entries as data layer variables.
     * Nothing is returned and no failure reaches the caller.
     */
    private static void sendEventTagManager(Context context, String tagName, Map<String, Object> parametros) {
        TagManager tagManager = TagManager.getInstance(context);
        DataLayer dataLayer = tagManager.getDataLayer();
        // pushEvent merges the event name into the pushed map, which is what lets a trigger that
        // names tagName fire on this push.
        dataLayer.pushEvent(tagName, parametros);
    }

    /**
     *  envia el evento de consulta sobre el contenido de la aplicación
     */
    public static void sendQueriesByContent(Context context, String seccion,String categoria,String accion,String etiqueta) {
        // mapOf reads its arguments as alternating key and value pairs, so each key must be
        // followed by its value; an odd count makes it throw IllegalArgumentException.
        Map<String, Object> parametros = DataLayer.mapOf(
                "seccion", seccion,
                "categoria", categoria,
                "accion", accion,
                "etiqueta", etiqueta
        );
        // Unlike most send methods, this one writes nothing to the log.
        sendEventTagManager(context, "consultasTotales", parametros);
    }

    /**
     *  envia los eventos relacionados a los partidos y que partidos son los mas vistos.
     */
    public static void sendUserParticipatedInAMatch (Context context, String partido, String equipo, String categoria, String accion, String etiqueta, int valor) {
        // valor is boxed to an Integer in the map; like sendQueriesByContent, this method logs
        // nothing.
        Map<String, Object> parametros = DataLayer.mapOf(
                "partido", partido,
                "equipo", equipo,
                "categoria", categoria,
                "accion", accion,
                "etiqueta", etiqueta,
                "valor", valor
        );
        sendEventTagManager(context, "PartidosMasVistos", parametros);
    }

    /**
     * Pushes the same eight keys as sendUserShareOnSocialNetwork, so tags can tell comments from
     * shares only by the event name. The parameter origendeLaNota is stored under the key
     * origenDeLaNota.
     */
    public static void sendUserCommentOnSocialNetwork(Context context, String nota, String tipoDeNota, String seccion, String origendeLaNota, String redSocial, String categoria, String accion, String etiqueta) {
        Map<String, Object> parametros = DataLayer.mapOf(
                "nota", nota,
                "tipoDeNota", tipoDeNota,
                "seccion", seccion,
                "origenDeLaNota",origendeLaNota,
                "redSocial",redSocial,
                "categoria", categoria,
                "accion",accion,
                "etiqueta",etiqueta
        );
        sendEventTagManager(context, "interaccionUsuariosComentario", parametros);
        // The event name is joined to the first key with no separator, so a call with nota "A"
        // logs interaccionUsuariosComentarionota = A followed by the other pairs.
        Log.e("AnalyticsManager", "interaccionUsuariosComentario"+
                "nota = "+ nota+
                ", tipoDeNota="+ tipoDeNota+
                ", seccion = "+ seccion+
                ", origenDeLaNota="+origendeLaNota+
                ", redSocial = "+redSocial+
                ", categoria="+categoria+
                ", accion="+accion+
                ", etiqueta="+etiqueta
        );
    }

    /**
     * Same keys and log format as sendUserCommentOnSocialNetwork, but pushed as
     * interaccionUsuariosCompartir.
     */
    public static void sendUserShareOnSocialNetwork(Context context, String nota, String tipoDeNota, String seccion, String origendeLaNota, String redSocial, String categoria, String accion, String etiqueta) {
        Map<String, Object> parametros = DataLayer.mapOf(
                "nota", nota,
                "tipoDeNota", tipoDeNota,
                "seccion", seccion,
                "origenDeLaNota",origendeLaNota,
                "redSocial",redSocial,
                "categoria", categoria,
                "accion",accion,
                "etiqueta",etiqueta
        );
        sendEventTagManager(context, "interaccionUsuariosCompartir", parametros);
        Log.e("AnalyticsManager", "interaccionUsuariosCompartir"+
                        "nota = "+ nota+
                        ", tipoDeNota="+ tipoDeNota+
                        ", seccion = "+ seccion+
                        ", origenDeLaNota="+origendeLaNota+
                        ", redSocial = "+redSocial+
                        ", categoria="+categoria+
                        ", accion="+accion+
                        ", etiqueta="+etiqueta
        );
    }

    /**
     * equipo and liga travel in one push, so a tag can count a team together with its league from
     * a single event.
     */
    public static void sendUserAddTeamAsFavorite (Context context, String equipo, String liga, String categoria, String accion, String etiqueta) {
        Map<String, Object> parametros = DataLayer.mapOf(
                "equipo", equipo,
                "liga", liga,
                "categoria", categoria,
                "accion",accion,
                "etiqueta", etiqueta
        );
        sendEventTagManager(context, "equiposYLigasMasGuardado", parametros);
        Log.e("AnalyticsManager", "equiposYLigasMasGuardado"+
                "equipo = "+ equipo+
                ", liga="+ liga+
                ", categoria = "+categoria+
                ", accion="+accion+
                ", etiqueta = "+etiqueta
        );
    }

    public static void sendUserShowVideo(Context context, String nombreVideo, String partido, String categoria, String accion, String etiqueta) {
        // The map keys differ from the parameter names: nombreVideo goes under nombreVideoExtra
        // and partido under a capitalised Partido. Container variables must use these exact keys.
        Map<String, Object> parametros = DataLayer.mapOf(
                "nombreVideoExtra", nombreVideo,
                "Partido", partido,
                "categoria", categoria,
                "accion",accion,
                "etiqueta", etiqueta
        );
        sendEventTagManager(context, "Repeticiones", parametros);
        Log.e("AnalyticsManager", "Repeticiones"+
                "nombreVideoExtra = "+ nombreVideo+
                ", Partido="+ partido+
                ", categoria = "+categoria+
                ", accion="+accion+
                ", etiqueta = "+etiqueta
        );
    }

    /**
     * Takes no etiqueta argument, so this map has six keys, the last of them accion.
     */
    public static void sendUserScrollDown(Context context, String seccion, String nota, String tipoDeNota,String origenDeLaNota, String categoria, String accion) {
        Map<String, Object> parametros = DataLayer.mapOf(
                "seccion", seccion,
                "nota", nota,
                "tipoDeNota", tipoDeNota,
                "origenDeLaNota", origenDeLaNota,
                "categoria", categoria,
                "accion",accion
        );
        sendEventTagManager(context, "scrollDown", parametros);
        Log.e("AnalyticsManager", "scrollDown"+
                "seccion = "+ seccion+
                ", nota="+ nota+
                ", tipoDeNota = "+ tipoDeNota+
                ", origenDeLaNota="+origenDeLaNota+
                ", categoria = "+categoria+
                ", accion = "+accion
        );
    }

    public static void sendUserSearchTerm(Context context, String busquedas, String categoria, String accion, String etiqueta) {
        Map<String, Object> parametros = DataLayer.mapOf(
                "busquedas", busquedas,
                "categoria", categoria,
                "accion",accion,
                "etiqueta", etiqueta
        );
        sendEventTagManager(context, "BusquedasPorTermino", parametros);
        Log.e("AnalyticsManager", "BusquedasPorTermino"+
                "busquedas = "+ busquedas+
                ", categoria="+ categoria+
                ", accion = "+accion+
                ", etiqueta="+etiqueta
        );
    }

    /**
     * operatingSystem is fixed to android; only the description and the version come from the
     * caller. The method catches nothing itself and reports only what it is handed.
     */
    public static void sendAppCrash(Context context, String exceptionDescription, String appVersion ) {
        Map<String, Object> parametros = DataLayer.mapOf(
                "exceptionDescription", exceptionDescription,
                "appVersion", appVersion,
                "operatingSystem","android"
        );
        sendEventTagManager(context, "Crashes", parametros);
        Log.e("AnalyticsManager", "Crashes"+
                "exceptionDescription = "+ exceptionDescription+
                ", appVersion="+ appVersion+
                ", operatingSystem = android"
		);
    }

    public static void sendUserShareApp(Context context, String redSocial, String categoria, String accion) {
        Map<String, Object> parametros = DataLayer.mapOf(
                "redSocial", redSocial,
                "categoria", categoria,
                "accion",accion
        );
        sendEventTagManager(context, "recomendacionUsuario", parametros);
        Log.e("AnalyticsManager", "recomendacionUsuario"+
                "redSocial = "+ redSocial+
                ", categoria="+categoria+
                ", accion = "+ accion
        );
    }

    /**
     * Pushes source, medium and campaign under those exact keys as the FuentedeTrafico event.
     */
    public static void sendFuenteTrafico(Context context, String source, String medium, String campaign) {
        Map<String, Object> parametros = DataLayer.mapOf(
                "source", source,
                "medium", medium,
                "campaign",campaign
        );
        sendEventTagManager(context, "FuentedeTrafico", parametros);
        Log.e("AnalyticsManager", "FuentedeTrafico"+
                "source = "+ source+
                ", medium="+medium+
                ", campaign = "+ campaign
        );
    }

    /**
     * timingVariable is a long and is boxed to a Long in the map; its unit is whatever the caller
     * measured, since nothing here converts it.
     */
    public static void sendAppSpeed (Context context, String timingCategory, long timingVariable, String timingLabel) {
        Map<String, Object> parametros = DataLayer.mapOf(
                "timingCategory", timingCategory,
                "timingVariable", timingVariable,
                "timingLabel",timingLabel
        );
        sendEventTagManager(context, "AppSpeed", parametros);
        Log.e("AnalyticsManager", "AppSpeed"+
                "timingCategory = "+ timingCategory+
                ", timingVariable="+timingVariable+
                ", timingLabel = "+ timingLabel
        );
    }

}
