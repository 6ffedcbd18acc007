/*
 * Forwards a PTM backlog event to ASA through AsaRServiceImpl.
 */
package com.drarenor.athena.atmc.http.restful.asa;

import com.drarenor.athena.atmc.http.restful.asa.model.AsaBacklogDTO;

public interface AsaRService {

    void ptmMqMessageReceiveAsa(AsaBacklogDTO backlog);
}
