/*
 * Contract for comment senders: an optional parent dialog and a trigger view.
 */
package com.com.fan10.comentario;

import android.app.Dialog;
import android.view.View;

public interface IComentario {
    void setAlertParent(Dialog dialog);
    void setBoton(View view);
}
