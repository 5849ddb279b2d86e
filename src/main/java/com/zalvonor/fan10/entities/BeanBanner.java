/*
 * Mutable holder for a banner record: numeric keys, display position, name, image, link, a
 * start/end time window and an enabled flag. Three getters substitute defaults when their field
 * was never set, so callers reading the bean do not get null for those values.
 */
package com.zalvonor.fan10.entities;

import java.sql.Timestamp;
import java.util.Date;

public class BeanBanner {

    private int clave;
    private int clavePixel;
    private int posicion;
    private String nombre;
    private String imagen;
    private String url;
    private Timestamp inicio;
    private Timestamp termino;
    private String habilitado;

	public int getClave() {
		return clave;
	}
	public void setClave(int clave) {
		this.clave = clave;
	}
	public int getClavePixel() {
		return clavePixel;
	}
	public void setClavePixel(int clavePixel) {
		this.clavePixel = clavePixel;
	}
	public int getPosicion() {
		return posicion;
	}
	public void setPosicion(int posicion) {
		this.posicion = posicion;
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
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	/**
	 * When inicio is unset, a new Timestamp for the current moment is built on every call and not
	 * stored, so two reads can differ by a few milliseconds; getTermino does the same for termino.
	 */
	public Timestamp getInicio() {
        if (inicio == null) {
            return new Timestamp(new Date().getTime());
        }
		return inicio;
	}
	public void setInicio(Timestamp inicio) {
		this.inicio = inicio;
	}
	public Timestamp getTermino() {
        if (termino == null) {
            return new Timestamp(new Date().getTime());
        }
		return termino;
	}
	public void setTermino(Timestamp termino) {
		this.termino = termino;
	}
	/**
	 * Unset habilitado reads as "N"; calling setHabilitado(null) brings that default back.
	 */
	public String getHabilitado() {
        if (habilitado == null) {
            return "N";
        }
		return habilitado;
	}
	public void setHabilitado(String habilitado) {
		this.habilitado = habilitado;
	}


}
