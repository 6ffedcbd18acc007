/*
 * Both public methods read BpmActivityWorkitem rows and pass each through toCard, which takes name
 * and times from the first backlog item of the work item's step. The list method filters by
 * performer, target tenant and state; the single method reads by id.
 */
package com.drarenor.athena.atmc.backlog.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.common.dao.BpmActivityWorkitemMapper;
import com.drarenor.athena.atmc.common.domain.BpmActivityWorkitem;
import com.drarenor.athena.atmc.common.domain.backlog.TaskCardDTO;
import com.drarenor.athena.atmc.common.enums.WorkitemState;
import com.drarenor.athena.atmc.dao.BacklogItemMapper;
import com.drarenor.athena.atmc.domain.BacklogItem;
import java.util.ArrayList;
import java.util.List;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Backlog cards of the flow engine: a card is an open work item of the user, named and timed by
 * the backlog of its step.
 */
@Service
public class BpmTodoBacklogQueryService extends TodoBacklogQueryParentService {

    @Autowired
    private BpmActivityWorkitemMapper bpmActivityWorkitemMapper;

    @Autowired
    private BacklogItemMapper backlogItemMapper;

    public List<TaskCardDTO> getBacklogListByTenantIdAndUserIdAndCode(AuthoredUser user, String clientId) {
        // Open means a state value below COMPLETED's; clientId takes no part in the query.
        List<BpmActivityWorkitem> workitems = bpmActivityWorkitemMapper.selectList(new QueryWrapper<BpmActivityWorkitem>()
                .eq("performer_id", user.getUserId())
                .eq("target_tenant_id", user.getTenantId())
                .lt("state", WorkitemState.COMPLETED.getValue()));
        List<TaskCardDTO> cards = new ArrayList<>();
        for (BpmActivityWorkitem workitem : workitems) {
            // Each work item costs one more backlog query inside toCard.
            cards.add(toCard(workitem));
        }
        return cards;
    }

    /**
     * The card of a flow-engine work item; null when there is no such work item.
     */
    public TaskCardDTO getBacklogCardByWorkitemId(Long workitemId) {
        BpmActivityWorkitem workitem = bpmActivityWorkitemMapper.selectById(workitemId);
        return workitem == null ? null : toCard(workitem);
    }

    private TaskCardDTO toCard(BpmActivityWorkitem workitem) {
        // With no backlog for the step the card still appears with null name, start and end; id,
        // performer and tenant always come from the work item.
        BacklogItem backlog = backlogItemMapper.selectFirstByActivityStepId(workitem.getActivityStepId());
        return TaskCardDTO.of(workitem.getId(), backlog == null ? null : backlog.getName(), workitem.getPerformerId(), workitem.getTargetTenantId(),
                backlog == null ? null : backlog.getStartTime(), backlog == null ? null : backlog.getEndTime());
    }
}
