/*
 * Contract for processing one PTM data-consistency queue message under the authenticated user
 * supplied by the caller.
 */
package com.drarenor.athena.atmc.ptm.service;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.ptm.model.PtmDataConsistencyMessageDTO;

public interface PtmMqDataConsistencyService {

    void processDataConsistencyMessage(PtmDataConsistencyMessageDTO dataConsistencyMessage , AuthoredUser authoredUser);

}
