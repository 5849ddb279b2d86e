/*
 * Holds one ranking row of a pool round: a player name with image, the round label, points for
 * that round and the running total, plus a long row id.
 */
package com.zalvonor.fan10.entities;

import java.io.Serializable;

/**
 * Ranking row of a pool round.
 */
public class BeanResultado implements Serializable {

    private static final long serialVersionUID = 1L;

    private long id;
    /**
     * Only written; readers get the round through the jornada text instead.
     */
    private int claveJornada;
    private String nombre;
    private String jornada;
    private int puntos;
    /**
     * Kept separately from puntos and never derived from it, so the total is exactly what the
     * caller sets.
     */
    private int acumulado;
    private String imagen;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setClaveJornada(int claveJornada) {
        this.claveJornada = claveJornada;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getJornada() {
        return jornada;
    }

    public void setJornada(String jornada) {
        this.jornada = jornada;
    }

    public int getPuntos() {
        return puntos;
    }

    public void setPuntos(int puntos) {
        this.puntos = puntos;
    }

    public int getAcumulado() {
        return acumulado;
    }

    public void setAcumulado(int acumulado) {
        this.acumulado = acumulado;
    }

    public String getImagen() {
        return imagen;
    }

    public void setImagen(String imagen) {
        this.imagen = imagen;
    }

}
