/*
 * Sends Google Play purchase tokens to the server and asks the server about their assignment,
 * through the shared MerpAppService. Both calls follow the same path. The request object is
 * serialized to JSON with the service's Gson, a listener is built whose parseResponse turns the
 * reply into a BaseResponse of the matching type, and postRequest sends it to one of the two
 * endpoints. assignProduct first reads the product's stored Assignment from
 * MerpAppBillingPreference and posts only when that status allows it.
 */
package com.bririzo.merp.billing.remote;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bririzo.merp.billing.MerpAppBillingPreference;
import com.bririzo.merp.billing.ProductSku;
import com.bririzo.merp.billing.remote.dto.AssignTokenRequest;
import com.bririzo.merp.billing.remote.dto.AssignTokenResponse;
import com.bririzo.merp.billing.remote.dto.CheckAssignmentRequest;
import com.bririzo.merp.billing.remote.dto.CheckAssignmentResponse;
import com.bririzo.merp.billing.remote.model.Assignment;
import com.bririzo.merp.enterprise.MerpAppService;
import com.bririzo.merp.enterprise.MerpAppServiceListener;
import com.bririzo.merp.enterprise.dto.response.BaseResponse;

import java.lang.reflect.Type;

/**
 * Service class to work with Google Play billing tokens on server side
 */
public class MerpAppBillingService {
    /**
     * Endpoint paths given to postRequest; each method posts to exactly one of them.
     */
    private static final String API_GP_ASSIGN_TOKEN = "/api/assign_gp_token.php";
    private static final String API_GP_CHECK_ASSIGNMENT = "/api/check_assignment.php";

    // ################################################################################################################
    // #
    // #      Check assignment api method
    // #      Sends a single check request
    // #
    // ################################################################################################################

    public static void checkAssignment(final CheckAssignmentRequest request, final MerpAppServiceListener<CheckAssignmentResponse> listener, boolean immediate) {
        final MerpAppService service = MerpAppService.shared();
        Gson gson = service.getGson();
        String jsonRequest = gson.toJson(request);

        // The anonymous TypeToken subclass keeps the generic argument, so Gson builds a
        // BaseResponse holding a CheckAssignmentResponse rather than an untyped map.
        final Type type = new TypeToken<BaseResponse<CheckAssignmentResponse>>() {
        }.getType();
        MerpAppService.MerpApiResponseListener apiListener = new MerpAppService.MerpApiResponseListener(listener) {
            @Override
            public BaseResponse<?> parseResponse(String data) {
                return service.getGson().fromJson(data, type);
            }
        };
        // The immediate flag is passed through to postRequest unchanged.
        service.postRequest(API_GP_CHECK_ASSIGNMENT, jsonRequest, apiListener, immediate);
    }

    // ################################################################################################################
    // #
    // #      Register Purchase api method
    // #      Sends local purchase info to server
    // #
    // ################################################################################################################

    public static void assignProduct(Context context, String username, ProductSku product, final MerpAppServiceListener<AssignTokenResponse> listener) {
        Assignment skuStatus = MerpAppBillingPreference.getSkuStatus(context, product);
        // When nothing is stored, the method returns without posting, and the listener is never
        // called.
        if (skuStatus == null) {
            // no stored status for this product, do nothing
            return;
        }

        // Only statuses other than ASSIGNED, UNKNOWN and INVALID go on to the request; these three
        // return early, also without calling the listener.
        switch (skuStatus.getTokenStatus()) {
            case ASSIGNED:
            case UNKNOWN:
            case INVALID:
                return;
        }

        String token = skuStatus.getToken();
        AssignTokenRequest registerPurchase = new AssignTokenRequest(username, token, product);

        final MerpAppService service = MerpAppService.shared();
        Gson gson = service.getGson();
        String jsonRequest = gson.toJson(registerPurchase);

        final Type type = new TypeToken<BaseResponse<AssignTokenResponse>>() {}.getType();
        MerpAppService.MerpApiResponseListener apiListener = new MerpAppService.MerpApiResponseListener(listener) {
            @Override
            public BaseResponse<?> parseResponse(String data) {
                return service.getGson().fromJson(data, type);
            }
        };
        // Unlike checkAssignment, this request is always posted with immediate set to true.
        service.postRequest(API_GP_ASSIGN_TOKEN, jsonRequest, apiListener, true);
    }
}
