/*
 * Declares a public class with no fields, constructors or methods.
 */
package com.com.fan10.comentario;

public class AdministradorFacebook {
}
