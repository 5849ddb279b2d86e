/*
 * Sends analytics events into the Google Tag Manager data layer and loads the tag container that
 * handles them. The constructor starts an asynchronous container load; when it completes, the
 * holder goes into ContainerHolderSingleton and, if loading succeeded, the custom macro and tag
 * callbacks are registered on the container. A listener registers them again on each container
 * that later becomes available. Each tracking method copies its arguments into a new map under
 * fixed keys and passes it to Utils.getEvent with a fixed event name, except openScreen, which
 * uses Utils.getLabel. None of the tracking methods waits for the container load.
 */
package com.com.fan10.google.analytics;

import android.content.Context;

import com.zalvonor.fan10.R;
import com.zalvonor.fan10.utils.ContainerHolderSingleton;
import com.zalvonor.fan10.utils.Log;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.tagmanager.Container;
import com.google.android.gms.tagmanager.ContainerHolder;
import com.google.android.gms.tagmanager.TagManager;

import java.util.HashMap;
import java.util.Map;

public class Etiqueta {

    /**
     * Kept for the object's lifetime; every tracking method passes it to Utils to reach the
     * TagManager singleton.
     */
    private Context context;
    private static final String CONTAINER_ID = "GTM-XXXXXXX";
    TagManager tagManager;
    public Etiqueta(Context context){
        this.context = context;
        tagManager = TagManager.getInstance(this.context);
        // Turns on verbose Tag Manager logging for every caller that builds this object.
        tagManager.setVerboseLoggingEnabled(true);
        // Asks Tag Manager for a saved or network container in preference to the default bundled
        // in R.raw.tagmanager_debug; the result arrives later through the PendingResult callback,
        // not in this constructor.
        PendingResult<ContainerHolder> pending =tagManager.loadContainerPreferNonDefault(CONTAINER_ID,
                R.raw.tagmanager_debug);
        pending.setResultCallback(new ResultCallback<ContainerHolder>() {
            @Override
            public void onResult(ContainerHolder containerHolder) {
                // The holder is stored before the status check, so the singleton receives it even
                // when the load did not succeed.
                ContainerHolderSingleton.setContainerHolder(containerHolder);
                Container container = containerHolder.getContainer();
                // On a failed load the method returns here, so the "increment" and "mod" macros
                // and "custom_tag" are not registered for this container.
                if (!containerHolder.getStatus().isSuccess()) {
                    Log.e(Etiqueta.class.toString(), "Error cargando contenedor");
                    return;
                }
                Log.e(Etiqueta.class.toString(), "Cargando etiquetas");


                ContainerHolderSingleton.setContainerHolder(containerHolder);
                // Callbacks attach to one Container instance, so they are registered on the
                // current one now, and the listener registers them again on each newer container
                // Tag Manager makes available.
                ContainerLoadedCallback.registerCallbacksForContainer(container);
                containerHolder.setContainerAvailableListener(new ContainerLoadedCallback());

            }
        });


    }
    public void consultasTotales(String seccion, String nota, String tipoDeNota, String origenDeLaNota){

        Map<String, Object> map = new HashMap<>();
        map.put("seccion", seccion);
        map.put("nota", nota);
        map.put("tipoDeNota", tipoDeNota);
        map.put("origenDeLaNota", origenDeLaNota);
        // The event name matches the method name; Tag Manager triggers must match this exact
        // string.
        Utils.getEvent(context,"consultasTotales", map);

    }

    public void interaccionUsuariosComentarios(String seccion, String nota, String tipoDeNota, String origenDeLaNota, String redSocial,
                                               String categoria, String accion, String etiqueta){

        Map<String, Object> map = new HashMap<>();
        map.put("seccion", seccion);
        map.put("nota", nota);
        map.put("tipoDeNota", tipoDeNota);
        map.put("origenDeLaNota", origenDeLaNota);
        map.put("redSocial", redSocial);
        map.put("categoria", categoria);
        map.put("accion", accion);
        map.put("etiqueta", etiqueta);
        // The pushed event name is "interaccionUsuariosComentario", without the final "s" that the
        // method name has.
        Utils.getEvent(context,"interaccionUsuariosComentario", map);
    }

    /**
     * Pushes the same eight keys as interaccionUsuariosComentarios, but under the event name
     * "interaccionUsuariosCompartir".
     */
    public void interaccionUsuariosCompartir(String seccion, String nota, String tipoDeNota, String origenDeLaNota, String redSocial,
                                               String categoria, String accion, String etiqueta){

        Map<String, Object> map = new HashMap<>();
        map.put("seccion", seccion);
        map.put("nota", nota);
        map.put("tipoDeNota", tipoDeNota);
        map.put("origenDeLaNota", origenDeLaNota);
        map.put("redSocial", redSocial);
        map.put("categoria", categoria);
        map.put("accion", accion);
        map.put("etiqueta", etiqueta);
        Utils.getEvent(context,"interaccionUsuariosCompartir", map);
    }

    public void equiposYLigasMasGuardados(String equipo, String liga, String categoria, String accion, String etiqueta){

        Map<String, Object> map = new HashMap<>();
        map.put("equipo", equipo);
        map.put("liga", liga);
        map.put("categoria", categoria);
        map.put("accion", accion);
        map.put("etiqueta", etiqueta);
        Utils.getEvent(context,"equiposYLigasMasGuardados", map);

    }
    /**
     * The event name begins with an upper-case "P" and data layer names are case-sensitive, so
     * triggers must use "PartidosMasVistos".
     */
    public void partidosMasVistos(String nombrePartido, String ligaPartido,  String categoria, String accion, String etiqueta){

        Map<String, Object> map = new HashMap<>();
        map.put("nombrePartido", nombrePartido);
        map.put("ligaPartido", ligaPartido);
        map.put("categoria", categoria);
        map.put("accion", accion);
        map.put("etiqueta", etiqueta);
        Utils.getEvent(context,"PartidosMasVistos", map);

    }
    public void repeticiones(String nombreVideoExtra, String partido, String categoria, String accion, String etiqueta){
        Map<String, Object> map = new HashMap<>();
        map.put("nombreVideoExtra", nombreVideoExtra);
        // The key is "Partido" with a capital letter, unlike the lower-case keys used elsewhere in
        // this class.
        map.put("Partido", partido);
        map.put("categoria", categoria);
        map.put("accion", accion);
        map.put("etiqueta", etiqueta);
        Utils.getEvent(context,"repeticiones", map);
    }

    public void scrollDown(String seccion, String nota, String tipoDeNota, String origenDeLaNota,
                                             String categoria, String accion, String etiqueta){

        Map<String, Object> map = new HashMap<>();
        map.put("seccion", seccion);
        map.put("nota", nota);
        map.put("tipoDeNota", tipoDeNota);
        map.put("origenDeLaNota", origenDeLaNota);
        map.put("categoria", categoria);
        map.put("accion", accion);
        map.put("etiqueta", etiqueta);
        Utils.getEvent(context,"scrollDown", map);

    }
    /**
     * Pushed as "FuentedeTrafico", with a lower-case "de".
     */
    public void fuenteTrafico(String source, String medium, String campaign){

        Map<String, Object> map = new HashMap<>();
        map.put("source", source);
        map.put("medium", medium);
        map.put("campaign", campaign);
        Utils.getEvent(context,"FuentedeTrafico", map);

    }
    public void busquedasTermino( String busquedas, String categoria, String accion, String etiqueta){

        Map<String, Object> map = new HashMap<>();
        map.put("busquedas", busquedas);
        map.put("categoria", categoria);
        map.put("accion", accion);
        map.put("etiqueta", etiqueta);

        // The event is named "busquedas", not after the method.
        Utils.getEvent(context,"busquedas", map);

    }
    /**
     * Pushed as the "Crashes" event; all three values are passed through as given strings.
     */
    public void crashes(String exceptionDescription, String appVersion, String operatingSystem){
        Map<String, Object> map = new HashMap<>();
        map.put("exceptionDescription", exceptionDescription); //Descripción de la excepción
        map.put("appVersion", appVersion);
        map.put("operatingSystem", operatingSystem);
        Utils.getEvent(context,"Crashes", map);
    }
    /**
     * Pushed as "AppSpeed"; only the timing category, variable and label are sent, with no
     * duration value.
     */
    public void appSpeed(String timingCategory, String timingVariable, String timingLabel){
        Map<String, Object> map = new HashMap<>();
        map.put("timingCategory", timingCategory);
        map.put("timingVariable", timingVariable);
        map.put("timingLabel", timingLabel);
        Utils.getEvent(context,"AppSpeed", map);
    }
    public void recomendacionUsuario(String redSocial, String categoria, String accion){
        Map<String, Object> map = new HashMap<>();
        map.put("redSocial", redSocial);
        map.put("categoria", categoria);
        map.put("accion", accion);
        Utils.getEvent(context,"recomendacionUsuario", map);
    }
    /**
     * Puts the event name into the map itself under "event" and sends it with a plain data layer
     * push through Utils.getLabel, unlike the other methods, which go through pushEvent.
     */
    public void openScreen(String screenName){
        Map<String, Object> map = new HashMap<>();
        map.put("event","openScreen");
        map.put("screenName", screenName);
        Utils.getLabel(context,map);
    }
    /**
     * Re-registers the custom callbacks whenever Tag Manager reports a newly available container
     * for the holder it is attached to.
     */
    private static class ContainerLoadedCallback implements ContainerHolder.ContainerAvailableListener {

        @Override
        public void onContainerAvailable(ContainerHolder containerHolder, String s) {
            registerCallbacksForContainer(containerHolder.getContainer());
        }

        /**
         * Creates a separate CustomMacroCallback for each macro, so the "increment" counter lives
         * in its own instance. Each container registered here gets new instances, so counting
         * restarts at zero.
         */
        public static void registerCallbacksForContainer(Container container) {
            container.registerFunctionCallMacroCallback("increment", new CustomMacroCallback());
            container.registerFunctionCallMacroCallback("mod", new CustomMacroCallback());
            container.registerFunctionCallTagCallback("custom_tag", new CustomTagCallback());
        }
    }

    private static class CustomMacroCallback implements Container.FunctionCallMacroCallback {
        /**
         * Counts "increment" calls on this instance only; it is pre-incremented, so the first call
         * returns 1, the second 2.
         */
        private int numCalls;

        @Override
        public Object getValue(String s, Map<String, Object> map) {
            if ("increment".equals(s)) {
                return ++numCalls;
            }
            if ("mod".equals(s)) {
                // Requires "key1" to be a Long and "key2" a String holding an integer. For
                // example, 17L and "5" give 2. A missing key, a wrong type, a non-numeric string
                // or "0" ends in an exception instead of a value.
                return ((Long) map.get("key1") % Integer.valueOf((String) map.get("key2")));
            }
            // Any macro name other than "increment" or "mod" is rejected.
            throw new IllegalArgumentException("Custom macro name: " + s + " is not supported.");
        }
    }

    private static class CustomTagCallback implements Container.FunctionCallTagCallback {
        @Override
        public void execute(String s, Map<String, Object> map) {
            // Only logs the tag name; the parameter map is ignored.
            Log.i("CuteAnimals", "Custom function call tag :" + s + " is fired.");
        }
    }


}
