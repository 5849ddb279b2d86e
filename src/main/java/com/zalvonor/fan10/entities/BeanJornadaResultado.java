/*
 * Serializable holder for one round's keys, time window, name and its list of BeanResultado
 * entries. The constructor creates an empty list, so entries can be appended right after
 * construction without a setter call.
 */
package com.zalvonor.fan10.entities;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public class BeanJornadaResultado implements Serializable {
    
    private int clave;
    private int claveFaniela;
    private Timestamp inicia;
    private Timestamp termina;
    private Timestamp limite;
    private String nombre;
    private List<BeanResultado> resultados;

    /**
     * Starts resultados as an empty ArrayList; getResultados stays non-null unless setResultados
     * is later given null.
     */
    public BeanJornadaResultado() {
        this.resultados = new ArrayList<>();
    }

    public int getClave() {
        return clave;
    }

    public void setClave(int clave) {
        this.clave = clave;
    }

    public int getClaveFaniela() {
        return claveFaniela;
    }

    public void setClaveFaniela(int claveFaniela) {
        this.claveFaniela = claveFaniela;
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

    public List<BeanResultado> getResultados() {
        return resultados;
    }

    /**
     * Replaces the whole list with the caller's own reference; the list created in the constructor
     * is dropped, and later changes to the caller's list show up here.
     */
    public void setResultados(List<BeanResultado> resultados) {
        this.resultados = resultados;
    }

}
