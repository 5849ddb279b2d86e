package com.utilities.data;

/**
 * Result of a data request: the data on success, or the kind of error.
 */
public abstract class HandlerResponseData {

    public enum TypeError {
        NO_INTERNET, NO_RESPONSE_WEB_SERVICE, NO_DATA, ERROR_INPUT, USER_WRONG, EMAIL_WRONG
    }

    public abstract void onSuccessResponse(Object obj);

    public abstract void onErrorResponse(TypeError error);
}
