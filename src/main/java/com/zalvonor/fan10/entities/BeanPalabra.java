/*
 * Carries one word of the word game, linked to its category by key, with a name, image and
 * position. Unlike BeanCategoria it is not Serializable and has no ordering.
 */
package com.zalvonor.fan10.entities;

/**
 * Word of the word game.
 */
public class BeanPalabra {

    private int clave;
    /**
     * Holds the key of the owning category, presumably matching a BeanCategoria clave; nothing
     * here checks that link.
     */
    private int claveCategoria;
    private String nombre;
    private String imagen;
    private int orden;

    public void setClave(int clave) {
        this.clave = clave;
    }

    public void setClaveCategoria(int claveCategoria) {
        this.claveCategoria = claveCategoria;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public void setImagen(String imagen) {
        this.imagen = imagen;
    }

    public void setOrden(int orden) {
        this.orden = orden;
    }

}
