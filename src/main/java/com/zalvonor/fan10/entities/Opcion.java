/*
 * Holds one answer option of a poll, with its key, the owning poll's key, the answer text, an
 * image and a vote count, all as serializable state.
 */
package com.zalvonor.fan10.entities;

import java.io.Serializable;

/**
 * Option of a poll.
 */
public class Opcion implements Serializable {

    private static final long serialVersionUID = 1L;

    private int clave;
    /**
     * Only written; the option-to-poll link is usually kept by Encuesta holding its opciones list.
     */
    private int claveEncuesta;
    private String respuesta;
    private String imagen;
    /**
     * Set from outside and never incremented here; the class does no tallying.
     */
    private int votos;

    public int getClave() {
        return clave;
    }

    public void setClave(int clave) {
        this.clave = clave;
    }

    public void setClaveEncuesta(int claveEncuesta) {
        this.claveEncuesta = claveEncuesta;
    }

    public String getRespuesta() {
        return respuesta;
    }

    public void setRespuesta(String respuesta) {
        this.respuesta = respuesta;
    }

    public String getImagen() {
        return imagen;
    }

    public void setImagen(String imagen) {
        this.imagen = imagen;
    }

    public int getVotos() {
        return votos;
    }

    public void setVotos(int votos) {
        this.votos = votos;
    }

}
