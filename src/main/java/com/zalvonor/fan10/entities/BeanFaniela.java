/*
 * Holds one prediction pool as plain serializable state: its key, name, start and end timestamps,
 * an enrolment marker kept as text, and a hit count.
 */
package com.zalvonor.fan10.entities;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * Prediction pool: key, name, start and end, enrolment flag and hits.
 */
public class BeanFaniela implements Serializable {

    private static final long serialVersionUID = 1L;

    private int clave;
    private String nombre;
    /**
     * These are java.sql.Timestamp values, which are also java.util.Date subtypes, so they can go
     * straight into JDBC-style calls or date formatting.
     */
    private Timestamp inicio;
    private Timestamp termino;
    /**
     * Stored as a String rather than a boolean and only written here, so whatever text the source
     * sends is kept unchanged.
     */
    private String inscrito;
    private int totalAciertos;

    public int getClave() {
        return clave;
    }

    public void setClave(int clave) {
        this.clave = clave;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public Timestamp getInicio() {
        return inicio;
    }

    public void setInicio(Timestamp inicio) {
        this.inicio = inicio;
    }

    public Timestamp getTermino() {
        return termino;
    }

    public void setTermino(Timestamp termino) {
        this.termino = termino;
    }

    public void setInscrito(String inscrito) {
        this.inscrito = inscrito;
    }

    public int getTotalAciertos() {
        return totalAciertos;
    }

    public void setTotalAciertos(int totalAciertos) {
        this.totalAciertos = totalAciertos;
    }

}
