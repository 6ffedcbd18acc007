/*
 * Reads PTM backlogs through PtmService and passes their data to
 * BpmBacklogActionCreateService.withBacklogId, which picks the button list by key. Edit buttons
 * need two calls: the backlog record for the closed flag, then the backlog item for its data.
 */
package com.drarenor.athena.atmc.common.service.backlog;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.http.restful.ptm.PtmService;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmBacklogItemDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmBacklogRecordDTO;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.sf.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The buttons of a PTM backlog, read as the flow engine's are from the backlog's data: "actions"
 * for editing (none for history or a closed backlog), "viewActions" of the first backlog of the
 * task definition in the project card for viewing.
 */
@Service
public class BacklogActionCreateService {

    @Autowired
    private PtmService ptmService;

    public List<JSONObject> getEditActions(AuthoredUser user, long backlogId, Boolean isHistory) {
        PtmBacklogRecordDTO record = ptmService.getBacklogRecord(backlogId);
        // A missing record, a history view or a closed record gives an empty list. The user
        // argument is not read.
        if (record == null || Boolean.TRUE.equals(isHistory) || Boolean.TRUE.equals(record.getClosed())) {
            return new ArrayList<>();
        }
        List<PtmBacklogItemDTO> items = ptmService.getBacklogByBacklogIds(Collections.singletonList(backlogId));
        // No items, or an empty list, gives null data, which withBacklogId turns into an empty
        // list. When there are several items, only the first is used.
        JSONObject data = items == null || items.isEmpty() ? null : items.get(0).getData();
        // Each edit button is returned with this backlog id as backlogId.
        return BpmBacklogActionCreateService.withBacklogId(data, BpmBacklogActionCreateService.ACTIONS, backlogId);
    }

    public List<JSONObject> getMainEditActions(AuthoredUser user, long backlogId, Boolean isHistory) {
        // No group lookup is done here, unlike the flow engine, so the main buttons are the
        // backlog's own.
        return getEditActions(user, backlogId, isHistory);
    }

    public List<JSONObject> getViewActions(long taskId, String tmActivityId) {
        // taskId is passed on as the project card id.
        List<PtmBacklogItemDTO> items = ptmService.getBacklogByProjectCardIdAndTaskCode(taskId, tmActivityId);
        if (items == null) {
            return new ArrayList<>();
        }
        // Items are tried in the order PTM returns them. The first one with a non-empty
        // viewActions array wins, and its buttons carry no backlogId. If none has such an array,
        // an empty list is returned.
        for (PtmBacklogItemDTO item : items) {
            List<JSONObject> actions = BpmBacklogActionCreateService.withBacklogId(item.getData(), BpmBacklogActionCreateService.VIEW_ACTIONS, null);
            if (!actions.isEmpty()) {
                return actions;
            }
        }
        return new ArrayList<>();
    }
}
