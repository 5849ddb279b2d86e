/*
 * Callback that receives the share content a sharer builds, such as FacebookComentario's photo
 * content.
 */
package com.com.fan10.comentario;

import com.facebook.share.model.ShareContent;

public interface ICompartir {
    void comparte(ShareContent shareContent);
}
