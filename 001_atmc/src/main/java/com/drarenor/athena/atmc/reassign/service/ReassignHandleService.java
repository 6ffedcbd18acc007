/*
 * Reassigns one item to a new performer and records a trace of it. A PROJECT item is handed over
 * in PTM from its card's current person in charge, traced, and announced by a project message. Any
 * other category is treated as a backlog: it must exist and be open, is reassigned through PTM,
 * and is traced with its previous performer. Batch reassignment and trace listing go to
 * BpmReassignHandleService, which gets this class's reassign as the per-item step. The new
 * performer's name is read once and used both in the PTM request and in the trace.
 */
package com.drarenor.athena.atmc.reassign.service;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.http.constant.ErrorCodeEnum;
import com.drarenor.athena.atmc.http.domain.Task;
import com.drarenor.athena.atmc.http.restful.cac.CacService;
import com.drarenor.athena.atmc.http.restful.eoc.EocService;
import com.drarenor.athena.atmc.http.restful.ptm.PtmService;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmBacklogReassignRequestDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmBacklogRecordDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.ReassignTrace;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmUserResponseDto;
import com.drarenor.athena.atmc.message.service.ProjectMessageService;
import com.drarenor.athena.atmc.ptm.service.PtmTransformService;
import com.drarenor.athena.atmc.reassign.model.BatchReassignRequestDTO;
import com.drarenor.athena.atmc.reassign.model.BatchUserRequestDTO;
import com.drarenor.athena.atmc.reassign.model.ReassignCategory;
import com.drarenor.athena.atmc.reassign.model.ReassignRequestDTO;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Reassigns PTM backlogs (TASK) and project cards (PROJECT) through PTM; the reassignments are
 * traced in reassign_trace as the flow engine's are.
 */
@Service
public class ReassignHandleService {

    @Autowired
    private PtmService ptmService;

    @Autowired
    private PtmTransformService ptmTransformService;

    @Autowired
    private EocService eocService;

    @Autowired
    private CacService cacService;

    @Autowired
    private ProjectMessageService projectMessageService;

    @Autowired
    private BpmReassignHandleService bpmReassignHandleService;

    /**
     * Passes this::reassign, so each item of a batch goes through the same per-item checks, PTM
     * call and trace as a single reassignment.
     */
    public void batchReassign(BatchReassignRequestDTO data, AuthoredUser user) {
        bpmReassignHandleService.batchReassign(data, user, this::reassign);
    }

    /**
     * The enabled users of the tenant; with an app code only those allowed to use the app.
     */
    public List<TmUserResponseDto> getBatchReassignUsers(BatchUserRequestDTO data, AuthoredUser user) {
        // A null list means no restriction. It is null for a blank app code, or when the user
        // query itself returns null. An empty list from the query filters out every enabled user.
        List<String> appUsers = StringUtils.isBlank(data.getAppCode()) ? null : cacService.queryUserByAppCode(data.getAppCode());
        return eocService.getEnabledUsers(userId -> appUsers == null || appUsers.contains(userId));
    }

    public List<ReassignTrace> getReassignList(ReassignCategory category, Long id) {
        return bpmReassignHandleService.getReassignList(category, id);
    }

    public void reassign(ReassignRequestDTO data, AuthoredUser user) {
        // The name is read before branching because both branches store it, in the trace and, for
        // backlogs, in the PTM request.
        String newPerformerName = bpmReassignHandleService.userName(data.getNewPerformerId());
        if (ReassignCategory.PROJECT.equals(data.getCategory())) {
            Task task = ptmTransformService.translateProjectOrProjectCard(data.getId());
            if (task == null) {
                throw ErrorCodeEnum.NOT_FOUND.getBusinessException();
            }
            // The handover starts from the card's person in charge as read before the call. The
            // trace below therefore records the previous holder, not the new one.
            ptmTransformService.handoverPtmProject(user, task.getPersonInCharge(), data.getNewPerformerId(), Collections.singletonList(data.getId()));
            ReassignTrace trace = bpmReassignHandleService.insertTrace(ReassignCategory.PROJECT, data.getId(), task.getPersonInCharge(),
                    task.getPersonInChargeName(), data.getNewPerformerId(), newPerformerName, data.getComment(), user);
            // The message is given the trace that was just inserted, so it is sent only after the
            // trace is stored.
            projectMessageService.sendProjectMessage(user, trace, task, BpmReassignHandleService.REASSIGN_MESSAGE_TYPE);
            return;
        }
        PtmBacklogRecordDTO backlog = ptmService.getBacklogRecord(data.getId());
        // A closed backlog is rejected with the same error as a missing one. A null closed flag
        // counts as open.
        if (backlog == null || Boolean.TRUE.equals(backlog.getClosed())) {
            throw ErrorCodeEnum.BACKLOG_NOT_EXIST_OR_CLOSED.getBusinessException();
        }
        PtmBacklogReassignRequestDTO request = new PtmBacklogReassignRequestDTO();
        request.setBacklogIds(Collections.singletonList(data.getId()));
        request.setPerformerId(data.getNewPerformerId());
        request.setPerformerName(newPerformerName);
        ptmTransformService.reassignBacklog(request);
        // The previous performer comes from the backlog record fetched before the reassignment,
        // not from PTM after it.
        bpmReassignHandleService.insertTrace(ReassignCategory.TASK, data.getId(), backlog.getPerformerId(), backlog.getPerformerName(),
                data.getNewPerformerId(), newPerformerName, data.getComment(), user);
    }
}
