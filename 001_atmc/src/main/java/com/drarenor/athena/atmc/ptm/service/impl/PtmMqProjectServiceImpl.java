/*
 * PtmListener calls in here with the user resolved from the message token. A card is upserted
 * through PtmProjectCardMapper before any event is posted, so subscribers can read the stored row.
 * Events go to a Guava AsyncEventBus, so subscribers run on the bus's executor after these methods
 * return, not inside the listener's try.
 */
package com.drarenor.athena.atmc.ptm.service.impl;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.common.dao.ptm.PtmProjectCardMapper;
import com.drarenor.athena.atmc.common.domain.ptm.PtmProjectCard;
import com.drarenor.athena.atmc.common.domain.ptm.model.PtmMqOperation;
import com.drarenor.athena.atmc.common.domain.ptm.model.PtmProjectCardDTO;
import com.drarenor.athena.atmc.enentbus.PtmProjectCardEvent;
import com.drarenor.athena.atmc.http.domain.ActivityState;
import com.drarenor.athena.atmc.ptm.eventbus.event.PtmProjectChangeEvent;
import com.drarenor.athena.atmc.ptm.eventbus.event.PtmProjectEvent;
import com.drarenor.athena.atmc.ptm.model.PtmProjectCardMessageDTO;
import com.drarenor.athena.atmc.ptm.model.PtmProjectMessageDTO;
import com.drarenor.athena.atmc.ptm.service.PtmMqProjectService;
import com.drarenor.athena.atmc.ptm.service.PtmProjectTransformService;
import com.google.common.eventbus.AsyncEventBus;
import java.time.LocalDateTime;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * PTM's project card and project messages: the card's local copy follows ADD and CLOSE, and each
 * message becomes its events.
 */
@Service
public class PtmMqProjectServiceImpl implements PtmMqProjectService {

    @Autowired
    private PtmProjectCardMapper ptmProjectCardMapper;

    @Autowired
    private PtmProjectTransformService ptmProjectTransformService;

    @Autowired
    private AsyncEventBus asyncEventBus;

    /**
     * ADD stores the card (or its changes), CLOSE marks it completed; then the card is posted as is
     * (PtmProjectCardEvent) and as a project card for the clients (PtmProjectChangeEvent).
     */
    @Override
    public void processProjectCardMessage(PtmProjectCardMessageDTO projectCardMessage , AuthoredUser authoredUser) {
        // A message without data, card or card id is dropped: nothing is stored or posted.
        PtmProjectCardDTO message = projectCardMessage.getData() == null ? null : projectCardMessage.getData().getProjectCard();
        if (message == null || message.getId() == null) {
            return;
        }
        // Upsert by id: an existing row is changed in place; otherwise a new card is created with
        // the message's id.
        PtmProjectCard card = ptmProjectCardMapper.selectById(message.getId());
        boolean stored = card != null;
        if (!stored) {
            card = new PtmProjectCard();
            card.setId(message.getId());
        }
        // The message fields overwrite the stored ones, nulls included.
        card.setTenantId(message.getTenantId());
        card.setProjectName(message.getProjectName());
        card.setProjectDefCode(message.getProjectDefCode());
        card.setPersonInCharge(message.getPersonInCharge());
        card.setState(message.getState());
        card.setModifyDate(LocalDateTime.now());
        // CLOSE replaces any state from the message with COMPLETED and stamps closedTime. ADD
        // leaves closedTime as stored.
        if (PtmMqOperation.CLOSE.equals(projectCardMessage.getOperation())) {
            card.setState(ActivityState.COMPLETED.getValue());
            card.setClosedTime(LocalDateTime.now());
        }
        if (stored) {
            ptmProjectCardMapper.updateById(card);
        } else {
            ptmProjectCardMapper.insert(card);
        }
        // This event carries the card exactly as PTM sent it, not the stored row.
        asyncEventBus.post(PtmProjectCardEvent.builder().authoredUser(authoredUser).operation(projectCardMessage.getOperation())
                .projectCard(message).project(projectCardMessage.getData().getProject())
                .relatedUsers(projectCardMessage.getData().getRelatedUsers()).build());
        // This event is built from the stored row, so on CLOSE clients see COMPLETED whatever
        // state PTM sent.
        asyncEventBus.post(PtmProjectChangeEvent.builder().authoredUser(authoredUser).operation(projectCardMessage.getOperation())
                .project(ptmProjectTransformService.translateProjectCardForMQTT(card, card.getTenantId())).build());
    }

    @Override
    public void processProjectMessage(PtmProjectMessageDTO projectMessage , AuthoredUser authoredUser) {
        // Nothing is stored for projects; a message without data is dropped, otherwise it only
        // becomes an event.
        if (projectMessage.getData() == null) {
            return;
        }
        asyncEventBus.post(PtmProjectEvent.builder().authoredUser(authoredUser).operation(projectMessage.getOperation())
                .project(projectMessage.getData().getProject()).relatedUsers(projectMessage.getData().getRelatedUsers()).build());
    }
}
