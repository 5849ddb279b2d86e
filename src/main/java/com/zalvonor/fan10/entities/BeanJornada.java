/*
 * Serializable holder for one round of matches: its key, start, end and limit timestamps, name, a
 * second key, a hit count, the list of BeanPartido entries and two string flags. Only getActual
 * supplies a default; every other reference field, including the match list, stays null until its
 * setter runs.
 */
package com.zalvonor.fan10.entities;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.List;

public class BeanJornada implements Serializable {
    private int clave;
    private Timestamp inicia;
    private Timestamp termina;
    private Timestamp limite;
    private String nombre;
    private int claveFaniela;
    private int aciertos;
    /**
     * Not created by the class: getPartidos returns null until setPartidos is called, and the
     * setter keeps the caller's list reference, so later changes to that list show up here.
     */
    private List<BeanPartido> partidos;
    private String editar;
    private String actual;

    public int getClave() {
        return clave;
    }

    public void setClave(int clave) {
        this.clave = clave;
    }

    public Timestamp getInicia() {
        return inicia;
    }

    public void setInicia(Timestamp inicia) {
        this.inicia = inicia;
    }

    public Timestamp getTermina() {
        return termina;
    }

    public void setTermina(Timestamp termina) {
        this.termina = termina;
    }

    public Timestamp getLimite() {
        return limite;
    }

    public void setLimite(Timestamp limite) {
        this.limite = limite;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public int getClaveFaniela() {
        return claveFaniela;
    }

    public void setClaveFaniela(int claveFaniela) {
        this.claveFaniela = claveFaniela;
    }

    public List<BeanPartido> getPartidos() {
        return partidos;
    }

    public void setPartidos(List<BeanPartido> partidos) {
        this.partidos = partidos;
    }

    public int getAciertos() {
        return aciertos;
    }

    public void setAciertos(int aciertos) {
        this.aciertos = aciertos;
    }

    public String getEditar() {
        return editar;
    }

    public void setEditar(String editar) {
        this.editar = editar;
    }

    /**
     * Unset actual reads as "N", so callers comparing the flag never get null.
     */
    public String getActual() {
        if (actual == null)
            return "N";
        return actual;
    }

    public void setActual(String actual) {
        this.actual = actual;
    }
}
