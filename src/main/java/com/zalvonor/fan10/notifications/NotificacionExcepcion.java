package com.zalvonor.fan10.notifications;

/**
 * Checked exception for notification errors, with or without a message.
 */
public class NotificacionExcepcion extends Exception
{
    /**
     * Constructor por defecto.
     */
    public NotificacionExcepcion()
    {
        super();
    }

    /**
     * Constructor de la clase.
     *
     * @param mensaje Mensaje asociado a la exepción.
     */
    public NotificacionExcepcion(final String mensaje)
    {
        super(mensaje);
    }
}
