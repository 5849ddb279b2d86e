/*
 * Empty base type that News extends; it adds no fields or behaviour.
 */
package com.zalvonor.fan10.entities;

public class BaseMensaje {

}
