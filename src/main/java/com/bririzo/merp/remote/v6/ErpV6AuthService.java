package com.bririzo.merp.remote.v6;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.SyncHttpClient;
import com.bririzo.merp.remote.ErpAuthService;
import com.bririzo.merp.remote.ErpService;

/**
 * Authentication against v6 servers. The base service already reads their answers (it converts
 * them to the v7 shape by the server version), so nothing is overridden.
 */
public class ErpV6AuthService extends ErpAuthService {

    public ErpV6AuthService(Context context, ErpService erpService, AsyncHttpClient client, SyncHttpClient synClient) {
        super(context, erpService, client, synClient);
    }
}
