package com.bririzo.merp.remote.v6;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.SyncHttpClient;
import com.bririzo.merp.remote.ErpMenuService;
import com.bririzo.merp.remote.ErpService;

/**
 * Menus of v6 servers, loaded through the same routes as the base service.
 */
public class ErpV6MenuService extends ErpMenuService {

    public ErpV6MenuService(Context context, ErpService service, AsyncHttpClient asyncHttpClient, SyncHttpClient syncHttpClient) {
        super(context, service, asyncHttpClient, syncHttpClient);
    }
}
