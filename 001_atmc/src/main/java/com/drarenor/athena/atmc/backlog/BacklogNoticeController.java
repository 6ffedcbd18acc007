/*
 * Sends reminder notices for backlog items. The single-item GET loads the backlog and its task and
 * hands both to BacklogRemindService. The batch POST splits the submitted performers by engine key
 * and sends each group to its own notice service. The no-backlog POST notifies one performer
 * directly through BacklogRemindService. Only the single-item endpoint uses the two mappers.
 */
package com.drarenor.athena.atmc.backlog;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.ResponseEntityWrapper;
import com.drarenor.athena.atmc.backlog.impl.BacklogRemindService;
import com.drarenor.athena.atmc.backlog.service.BacklogNoticeService;
import com.drarenor.athena.atmc.backlog.service.BpmBacklogNoticeService;
import com.drarenor.athena.atmc.common.dao.BacklogMapper;
import com.drarenor.athena.atmc.common.dao.TaskMapper;
import com.drarenor.athena.atmc.common.domain.BacklogPerformer;
import com.drarenor.athena.atmc.common.domain.engine.SplitEngine;
import com.drarenor.athena.atmc.common.enums.FlowEngineTableEnum;
import com.drarenor.athena.atmc.common.util.engine.AnalysisEngineKeyUtils;
import com.drarenor.athena.atmc.http.domain.Backlog;
import com.drarenor.athena.atmc.http.domain.Task;

import java.util.List;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestAttribute;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@Slf4j
@RestController
@RequestMapping("/api/atmc/v1/backlog")
public class BacklogNoticeController {

    @Autowired
    private BacklogMapper backlogMapper;

    @Autowired
    private TaskMapper taskMapper;

    @Autowired
    private BacklogRemindService backlogRemindService;
    @Autowired
    private BacklogNoticeService backlogNoticeService;
    @Autowired
    private BpmBacklogNoticeService bpmBacklogNoticeService;

    /**
     * 催办
     * @return
     */
    @GetMapping("{id}/notice")
    ResponseEntity<?> remind(@RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser authoredUser,@PathVariable Long id) {

        // A missing backlog returns 404 with no body, before any task lookup or notice is
        // attempted.
        Backlog backlog = backlogMapper.selectById(id);
        if (backlog == null) {
            return ResponseEntity.notFound().build();
        }
        // The task is fetched by the backlog's task id and passed on as the mapper returns it. The
        // first argument of sendPerformerNoticeBacklog is always null from this endpoint.
        Task task = taskMapper.selectById(backlog.getTaskId());
        backlogRemindService.sendPerformerNoticeBacklog(null,backlog,task,authoredUser);
        return ResponseEntityWrapper.wrapperOk();
    }

    @PostMapping("notice")
    ResponseEntity<?> batchRemind(@RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser authoredUser,@RequestBody List<BacklogPerformer> backlogPerformer) {
        // Collects every submitted backlog id and lets AnalysisEngineKeyUtils.splitActivityId
        // divide them into flow-engine ids and PTM ids, using the bpmActivityWorkitem table.
        SplitEngine splitEngine = AnalysisEngineKeyUtils.splitActivityId(backlogPerformer.stream().map(BacklogPerformer::getBacklogId).collect(Collectors.toList()), FlowEngineTableEnum.bpmActivityWorkitem);
        // Entries are filtered by membership and kept whole, so duplicate entries stay duplicated.
        // An entry whose id appears in neither list is dropped, and one whose id appears in both
        // lists is reminded by both services.
        List<BacklogPerformer> flowEngineList = backlogPerformer.stream().filter(backlogitem -> splitEngine.getFlowEngineIds().contains(backlogitem.getBacklogId())).collect(Collectors.toList());
        List<BacklogPerformer> ptmList = backlogPerformer.stream().filter(backlogitem -> splitEngine.getPtmIds().contains(backlogitem.getBacklogId())).collect(Collectors.toList());
        // Flow-engine reminders are sent before PTM ones. If the first call throws, the second is
        // never made.
        bpmBacklogNoticeService.batchRemind(flowEngineList, authoredUser);
        backlogNoticeService.batchRemind(ptmList, authoredUser);
        return ResponseEntityWrapper.wrapperOk();

    }

    /**
     * Shares its method name with the list variant but differs by path and body type. Both paths
     * reach this same handler.
     */
    @PostMapping(value = {"notice/no/backlog", "open/notice/no/backlog"})
    ResponseEntity<?> batchRemind(@RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser authoredUser,@RequestBody BacklogPerformer backlogPerformer) {
        // No notice is sent when the performer is the calling user, so a user never reminds
        // themselves. The response is OK either way.
        if (!authoredUser.getUserId().equals(backlogPerformer.getPerformerId())) {
            backlogRemindService.sendPerformerNotice(backlogPerformer, authoredUser);
        }
        return ResponseEntityWrapper.wrapperOk();
    }
}
