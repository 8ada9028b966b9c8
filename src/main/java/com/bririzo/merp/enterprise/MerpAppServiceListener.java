/*
 * Callback pair for app server calls; fail carries no detail about the cause.
 */
package com.bririzo.merp.enterprise;

import com.bririzo.merp.enterprise.dto.response.BaseResponse;

/**
 * Callbacks of the app server api: success with the parsed response, fail when the call or the
 * parsing failed.
 */
public interface MerpAppServiceListener<T> {

    void success(BaseResponse<T> response);

    void fail();
}
