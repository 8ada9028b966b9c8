package com.bririzo.merp.model.action;

import com.bririzo.merp.remote.dto.response.model.ErpAction;

/**
 * Plain ErpAction subtype that Gson reads field by field; it lets ErpActionTypeAdapter parse an
 * action without calling itself again.
 */
public class ErpActionWrapper extends ErpAction {
}
