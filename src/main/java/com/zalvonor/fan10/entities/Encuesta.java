/*
 * Holds a poll, with its key, question, option list, state strings and time window, tied to a feed
 * item or a match by id. The option list is kept by reference.
 */
package com.zalvonor.fan10.entities;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * Poll of a match or news item, with its options.
 */
public class Encuesta implements Serializable {

    private static final long serialVersionUID = 1L;

    private int clave;
    private String pregunta;
    private List<Opcion> opciones;
    /**
     * cerrar and publicar are Strings, so the state text is kept as sent and this class reads
     * neither back.
     */
    private String cerrar;
    private String publicar;
    /**
     * feedId and matchId are both longs; either can stay 0 when the poll belongs to the other kind
     * of parent.
     */
    private long feedId;
    private long matchId;
    /**
     * Uses java.util.Date, unlike the Timestamp fields of BeanFaniela.
     */
    private Date inicio;
    private Date fin;

    public int getClave() {
        return clave;
    }

    public void setClave(int clave) {
        this.clave = clave;
    }

    public String getPregunta() {
        return pregunta;
    }

    public void setPregunta(String pregunta) {
        this.pregunta = pregunta;
    }

    public List<Opcion> getOpciones() {
        return opciones;
    }

    public void setOpciones(List<Opcion> opciones) {
        this.opciones = opciones;
    }

    public void setCerrar(String cerrar) {
        this.cerrar = cerrar;
    }

    public void setPublicar(String publicar) {
        this.publicar = publicar;
    }

    public void setFeedId(long feedId) {
        this.feedId = feedId;
    }

    public void setMatchId(long matchId) {
        this.matchId = matchId;
    }

    public void setInicio(Date inicio) {
        this.inicio = inicio;
    }

    public void setFin(Date fin) {
        this.fin = fin;
    }

}
