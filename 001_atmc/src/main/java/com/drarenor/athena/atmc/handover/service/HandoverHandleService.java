/*
 * Hands a user's projects and backlogs over to another performer through PtmTransformService, and
 * lists who can receive them. handoverProject first makes the PTM hand-over call for the distinct
 * project card ids. It then builds one ReassignTrace and sends a type-2 project message for each
 * project that translates to a Task. handoverTask only forwards the distinct backlog ids to PTM.
 * Both return at once when their list is null or empty.
 */
package com.drarenor.athena.atmc.handover.service;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.handover.model.BatchHandoverUserRequestDTO;
import com.drarenor.athena.atmc.handover.model.GetHandoverUserReq;
import com.drarenor.athena.atmc.http.domain.Task;
import com.drarenor.athena.atmc.http.restful.eoc.EocService;
import com.drarenor.athena.atmc.http.restful.ptm.model.ReassignTrace;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmUserResponseDto;
import com.drarenor.athena.atmc.message.service.ProjectMessageService;
import com.drarenor.athena.atmc.ptm.service.PtmTransformService;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * Hands the current user's PTM tasks and projects over to another user, and lists the users of
 * the tenant one can hand over to.
 */
@Service
public class HandoverHandleService {

    /**
     * operationType of the project message: 2 is a hand-over.
     */
    static final int HANDOVER_MESSAGE_TYPE = 2;

    @Autowired
    private PtmTransformService ptmTransformService;

    @Autowired
    private EocService eocService;

    @Autowired
    private ProjectMessageService projectMessageService;

    /**
     * Keeps each enabled user whose id differs from the caller's; Objects.equals also copes with a
     * null id on either side.
     */
    public List<TmUserResponseDto> getHandoverUsers(AuthoredUser user) {
        return eocService.getEnabledUsers(userId -> !Objects.equals(userId, user.getUserId()));
    }

    /**
     * Gives the same list as the one-argument form.
     */
    public List<TmUserResponseDto> getHandoverUsers(AuthoredUser user, GetHandoverUserReq req) {
        return getHandoverUsers(user);
    }

    /**
     * Hands the projects over in PTM, then tells the new person in charge of each project.
     */
    public void handoverProject(BatchHandoverUserRequestDTO data, AuthoredUser user) {
        if (CollectionUtils.isEmpty(data.getProjectData())) {
            return;
        }
        // distinct keeps the first occurrence, so [7, 7, 9] becomes [7, 9] and each project is
        // handed over and messaged once.
        List<Long> projectIds = data.getProjectData().stream().map(BatchHandoverUserRequestDTO.BatchHandoverProjectRequest::getProjectCardId)
                .distinct().collect(Collectors.toList());
        // The caller's id is passed next to the new performer's id, with the caller's user object
        // first.
        ptmTransformService.handoverPtmProject(user, user.getUserId(), data.getNewPerformerId(), projectIds);
        // One trace is shared by every message below; it names the new performer and the caller as
        // operator.
        ReassignTrace trace = new ReassignTrace();
        trace.setNewPerformerId(data.getNewPerformerId());
        trace.setNewPerformerName(data.getNewPerformerName());
        trace.setOperatorId(user.getUserId());
        trace.setOperatorName(user.getUserName());
        for (Long projectId : projectIds) {
            // A project that translates to null gets no message and raises nothing. Messages start
            // only after the PTM call returns, so if that call throws, none are sent.
            Task task = ptmTransformService.translateProjectOrProjectCard(projectId);
            if (task != null) {
                projectMessageService.sendProjectMessage(user, trace, task, HANDOVER_MESSAGE_TYPE);
            }
        }
    }

    /**
     * Hands the user's PTM backlogs over to the new performer.
     */
    public void handoverTask(BatchHandoverUserRequestDTO data, AuthoredUser user) {
        if (CollectionUtils.isEmpty(data.getData())) {
            return;
        }
        // Same de-duplication as for projects.
        List<Long> backlogIds = data.getData().stream().map(BatchHandoverUserRequestDTO.BatchHandoverTaskRequest::getBacklogId)
                .distinct().collect(Collectors.toList());
        ptmTransformService.handoverPTMTask(user.getUserId(), data.getNewPerformerId(), backlogIds);
    }
}
