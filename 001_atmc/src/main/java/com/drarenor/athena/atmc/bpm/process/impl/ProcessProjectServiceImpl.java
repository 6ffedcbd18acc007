/*
 * Gathers project card ids from a request map and asks PtmProjectTransformService to close each
 * one for the user's tenant, with one call per card.
 */
package com.drarenor.athena.atmc.bpm.process.impl;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.ptm.service.PtmProjectTransformService;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.apache.commons.collections.MapUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Closes PTM projects ahead of time: each project card of the request (projectCardIds, or
 * projectCardId) is force-closed in PTM.
 */
@Service
public class ProcessProjectServiceImpl {

    @Autowired
    private PtmProjectTransformService ptmProjectTransformService;

    public void closeProject(Map<String, Object> map, AuthoredUser user) {
        List<Long> cardIds = new ArrayList<>();
        // A projectCardIds list wins over a single projectCardId. List items are parsed from their
        // string form, so numbers and numeric strings both work, while a non-numeric one throws
        // NumberFormatException. With neither key the list stays empty and nothing is sent.
        if (map.get("projectCardIds") instanceof List) {
            for (Object id : (List<?>) map.get("projectCardIds")) {
                cardIds.add(Long.valueOf(id.toString()));
            }
        } else if (MapUtils.getLong(map, "projectCardId") != null) {
            cardIds.add(MapUtils.getLong(map, "projectCardId"));
        }
        for (Long cardId : cardIds) {
            Map<String, Object> request = new HashMap<>();
            request.put("projectCardId", cardId);
            request.put("tenantId", user.getTenantId());
            ptmProjectTransformService.closeProjectCard(request);
        }
    }
}
