/*
 * Sends urge notices for backlogs kept in PTM. batchRemind handles each performer in turn. It sets
 * the performer's proxy token through the parent service, rebuilds a Backlog from the PTM record,
 * and loads the project card task through PtmBacklogTransformService. It then posts a
 * RecordBacklogPerformerNoticeMsgEvent on the async event bus, so the notice is handled off the
 * caller's thread.
 */
package com.drarenor.athena.atmc.backlog.service;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.common.domain.BacklogPerformer;
import com.drarenor.athena.atmc.common.domain.eventbus.BacklogEventDTO;
import com.drarenor.athena.atmc.common.service.ptm.PtmBacklogTransformService;
import com.drarenor.athena.atmc.http.domain.Backlog;
import com.drarenor.athena.atmc.http.domain.Task;
import com.drarenor.athena.atmc.http.restful.ptm.PtmService;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmBacklogRecordDTO;
import com.drarenor.athena.atmc.message.eventbus.event.RecordBacklogPerformerNoticeMsgEvent;
import com.google.common.eventbus.AsyncEventBus;
import java.util.List;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Urges performers of PTM backlogs: each backlog is read from PTM and a notice event is posted
 * for its performer.
 */
@Service
public class BacklogNoticeServiceImpl extends BacklogNoticeParentService implements BacklogNoticeService {

    @Autowired
    private PtmService ptmService;

    @Autowired
    private PtmBacklogTransformService ptmBacklogTransformService;

    @Autowired
    private AsyncEventBus asyncEventBus;

    @Override
    public Backlog getBacklogByWorkItemIdForPTM(BacklogPerformer backlogPerformer, Long workItemId) {
        // The work item id is read as a PTM backlog record id. When no record is returned, the
        // result is null.
        PtmBacklogRecordDTO record = ptmService.getBacklogRecord(workItemId);
        if (record == null) {
            return null;
        }
        Backlog backlog = new Backlog();
        backlog.setId(record.getId());
        backlog.setName(record.getName());
        // The content repeats the record name.
        backlog.setContent(record.getName());
        backlog.setActivityCode(record.getTaskDefCode());
        backlog.setActivityId(record.getActivityId());
        // The task id field holds the project card id.
        backlog.setTaskId(record.getProjectCardId());
        backlog.setPerformerId(record.getPerformerId());
        backlog.setPerformerName(record.getPerformerName());
        backlog.setStartTime(record.getStartTime());
        // The end time is the planned end when set, else the actual end.
        backlog.setEndTime(record.getPlanEndTime() != null ? record.getPlanEndTime() : record.getEndTime());
        // A null closed flag counts as open.
        backlog.setClosed(Boolean.TRUE.equals(record.getClosed()));
        backlog.setTenantId(record.getTenantId());
        backlog.setEngineType("TaskEngine");
        // The performer id is filled in from the record only when the caller left it null. The
        // performer object is changed in place and later travels on the event.
        if (backlogPerformer.getPerformerId() == null) {
            backlogPerformer.setPerformerId(record.getPerformerId());
        }
        return backlog;
    }

    @Override
    public void batchRemind(List<BacklogPerformer> backlogPerformers, AuthoredUser authoredUser) {
        // Performers are handled one by one, and one whose backlog PTM does not return is skipped
        // while the rest go on.
        for (BacklogPerformer performer : backlogPerformers) {
            setProxyToken(performer, performer.getProxyToken());
            Backlog backlog = getBacklogByWorkItemIdForPTM(performer, performer.getBacklogId());
            if (backlog == null) {
                continue;
            }
            Task task = ptmBacklogTransformService.translateProjectCardByBacklogId(backlog.getId());
            RecordBacklogPerformerNoticeMsgEvent event = new RecordBacklogPerformerNoticeMsgEvent(
                    BacklogEventDTO.builder().backlog(backlog).task(task).build(), authoredUser);
            event.setBacklogPerformer(performer);
            asyncEventBus.post(event);
        }
    }
}
