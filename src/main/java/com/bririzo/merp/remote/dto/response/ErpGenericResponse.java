/*
 * Response carrying a result of any type T in a public field; the copy constructor rewraps an
 * existing envelope.
 */
package com.bririzo.merp.remote.dto.response;

public class ErpGenericResponse<T> extends ErpBaseResponse {

    public T result;

    public ErpGenericResponse () {
    }

    public ErpGenericResponse (ErpBaseResponse response) {
        super(response);
    }

    @Override
    public String toString() {
        return "ErpGenericResponse: " + result;
    }
}
