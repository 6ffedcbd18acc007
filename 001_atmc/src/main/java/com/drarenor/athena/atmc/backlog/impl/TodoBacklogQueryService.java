/*
 * getBacklogCardById tries its sources in a fixed order and stops at the first hit, returning null
 * only when all three miss. The list method reads PTM alone through PtmTransformService. toCard is
 * a package-visible static mapper from BacklogDTO.
 */
package com.drarenor.athena.atmc.backlog.impl;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.common.dao.BacklogMapper;
import com.drarenor.athena.atmc.common.domain.backlog.TaskCardDTO;
import com.drarenor.athena.atmc.common.domain.ptm.PtmBacklog;
import com.drarenor.athena.atmc.common.domain.task.BacklogDTO;
import com.drarenor.athena.atmc.ptm.service.PtmTransformService;
import java.util.ArrayList;
import java.util.List;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Backlog cards of the task engine (PTM); a card not known to PTM is a flow-engine work item's, or
 * read from the atmc backlog table.
 */
@Service
public class TodoBacklogQueryService extends TodoBacklogQueryParentService {

    @Autowired
    private PtmTransformService ptmTransformService;

    @Autowired
    private BacklogMapper backlogMapper;

    @Autowired
    private BpmTodoBacklogQueryService bpmTodoBacklogQueryService;

    public TaskCardDTO getBacklogCardById(long backlogId) {
        // selectPtmBacklogById is inherited; a PTM hit wins even if the same id also exists as a
        // work item.
        PtmBacklog ptmBacklog = selectPtmBacklogById(backlogId);
        if (ptmBacklog != null) {
            return ptmTransformService.translateBacklogForMQTT(ptmBacklog);
        }
        // The same id is tried as a flow-engine work item id.
        TaskCardDTO card = bpmTodoBacklogQueryService.getBacklogCardByWorkitemId(backlogId);
        if (card != null) {
            return card;
        }
        // Last resort: the atmc backlog table, mapped by toCard.
        BacklogDTO backlog = backlogMapper.selectBacklogForCard(backlogId);
        return backlog == null ? null : toCard(backlog);
    }

    /**
     * The open PTM backlogs of the user in the user's tenant.
     */
    public List<TaskCardDTO> getBacklogListByTenantIdAndUserIdAndCode(AuthoredUser user, String clientId) {
        List<TaskCardDTO> cards = new ArrayList<>();
        List<BacklogDTO> backlogs = ptmTransformService.queryBacklogList(user.getTenantId(), user.getUserId());
        // A null PTM result yields an empty list rather than null; clientId is not used.
        if (backlogs != null) {
            backlogs.forEach(backlog -> cards.add(toCard(backlog)));
        }
        return cards;
    }

    /**
     * Id, name, performer, tenant, start and end are passed in TaskCardDTO.of's argument order.
     */
    static TaskCardDTO toCard(BacklogDTO backlog) {
        return TaskCardDTO.of(backlog.getId(), backlog.getName(), backlog.getPerformerId(), backlog.getTenantId(), backlog.getStartTime(),
                backlog.getEndTime());
    }
}
