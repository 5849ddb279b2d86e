/*
 * Holds one word-game category (key, name, image and sort position) and orders categories by that
 * position, so sorting a list puts lower orden first.
 */
package com.zalvonor.fan10.entities;

import java.io.Serializable;

/**
 * Category of the word game. Sorted by orden.
 */
public class BeanCategoria implements Serializable, Comparable<BeanCategoria> {

    private static final long serialVersionUID = 1L;

    private int clave;
    private String nombre;
    private String imagen;
    /**
     * Has no getter, so compareTo is the only place it is read.
     */
    private int orden;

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

    public String getImagen() {
        return imagen;
    }

    public void setImagen(String imagen) {
        this.imagen = imagen;
    }

    public void setOrden(int orden) {
        this.orden = orden;
    }

    @Override
    public int compareTo(BeanCategoria another) {
        // Uses < and == rather than subtraction, so extreme values cannot overflow: orden 2
        // against 5 gives -1, and 5 against 5 gives 0.
        return orden < another.orden ? -1 : (orden == another.orden ? 0 : 1);
    }
}
