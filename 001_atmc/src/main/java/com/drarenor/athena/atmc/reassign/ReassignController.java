/*
 * REST endpoints under /api/atmc/v1/reassign that send reassignment requests to one of two
 * services, depending on which engine owns the id. Ids are checked with
 * AnalysisEngineTypeUtils.isPtm, or split in bulk with AnalysisEngineKeyUtils.splitActivityId,
 * against a table chosen from the category: PROJECT maps to task, and any other category maps to
 * bpmActivityWorkitem. PTM ids go to reassignHandleService and all other ids go to
 * bpmReassignHandleService. The user comes from an optional request attribute, so a null user can
 * be passed on to the services.
 */
package com.drarenor.athena.atmc.reassign;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.appcore.util.ResponseEntityWrapper;
import com.drarenor.athena.atmc.common.domain.engine.SplitEngine;
import com.drarenor.athena.atmc.common.enums.FlowEngineTableEnum;
import com.drarenor.athena.atmc.common.util.engine.AnalysisEngineKeyUtils;
import com.drarenor.athena.atmc.common.util.engine.AnalysisEngineTypeUtils;
import com.drarenor.athena.atmc.http.restful.ptm.model.ReassignTrace;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmUserResponseDto;
import com.drarenor.athena.atmc.reassign.model.BatchReassignRequestDTO;
import com.drarenor.athena.atmc.reassign.model.BatchUserRequestDTO;
import com.drarenor.athena.atmc.reassign.model.ReassignCategory;
import com.drarenor.athena.atmc.reassign.model.ReassignRequestDTO;
import com.drarenor.athena.atmc.reassign.service.BpmReassignHandleService;
import com.drarenor.athena.atmc.reassign.service.ReassignHandleService;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestAttribute;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Reassign Controller
 */
@RestController
@RequestMapping("/api/atmc/v1/reassign")
public class ReassignController {
    private static final Logger log = LoggerFactory.getLogger(ReassignController.class);

    /**
     * Handles reassignment for PTM-owned ids, and serves both user-list endpoints on its own.
     */
    @Autowired
    private ReassignHandleService reassignHandleService;

    /**
     * Handles reassignment and trace reports for ids that are not owned by PTM.
     */
    @Autowired
    private BpmReassignHandleService bpmReassignHandleService;

    /**
     * 重新指派
     */
    @PostMapping("")
    public ResponseEntity<?> reassign(@RequestBody ReassignRequestDTO data
            , @RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user) {

        log.info("reassign，data：{}", JsonUtils.objectToString(data));
        // A null comment is replaced with an empty string before either service sees it.
        if (data.getComment() == null) {
            data.setComment("");
        }
        FlowEngineTableEnum flowEngineTableEnum;
        // The category is compared through toString, so it must be set; PROJECT checks the task
        // table and every other category checks the work item table.
        if (StringUtils.equals(data.getCategory().toString(), ReassignCategory.PROJECT.toString())) {
            flowEngineTableEnum = FlowEngineTableEnum.task;
        } else {
            flowEngineTableEnum = FlowEngineTableEnum.bpmActivityWorkitem;
        }
        // The single id decides which service handles the whole request.
        if (AnalysisEngineTypeUtils.isPtm(data.getId(), flowEngineTableEnum)) {
            reassignHandleService.reassign(data, user);
        } else {
            bpmReassignHandleService.reassign(data, user);
        }
        return ResponseEntityWrapper.wrapperOk();
    }

    /**
     * 重新指派中转记录
     */
    @GetMapping("/report/{category}/{id}")
    public ResponseEntity<?> reassignReport(@PathVariable("id") Long id
            , @PathVariable("category") ReassignCategory category
            , @RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user) {
        List<ReassignTrace> list;
        // Only the TASK category is checked against PTM; PROJECT and any other category always
        // read from the BPM service.
        if (ReassignCategory.TASK.equals(category) && AnalysisEngineTypeUtils.isPtm(id, FlowEngineTableEnum.bpmActivityWorkitem)) {
            list = reassignHandleService.getReassignList(category, id);
        } else {
            list = bpmReassignHandleService.getReassignList(category, id);
        }
        return ResponseEntityWrapper.wrapperOk(list);
    }

    /**
     * 批量重新指派
     */
    @Transactional(rollbackFor = Exception.class)
    @PostMapping("/batch")
    public ResponseEntity<?> batchReassign(@RequestBody BatchReassignRequestDTO data
            , @RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user) {
        // A null body or an empty id list is rejected with IllegalArgumentException before any
        // service is called.
        if (data == null) {
            throw new IllegalArgumentException("batchReassign data");
        } else if (CollectionUtils.isEmpty(data.getIdList())) {
            throw new IllegalArgumentException("batchReassign data.idList");
        }
        FlowEngineTableEnum flowEngineTableEnum;
        if (StringUtils.equals(data.getCategory().toString(), ReassignCategory.PROJECT.toString())) {
            flowEngineTableEnum = FlowEngineTableEnum.task;
        } else {
            flowEngineTableEnum = FlowEngineTableEnum.bpmActivityWorkitem;
        }
        // One call splits all ids into a PTM group and a flow-engine group for the table chosen
        // above.
        SplitEngine splitEngine = AnalysisEngineKeyUtils.splitActivityId(
                data.getIdList().stream().map(BatchReassignRequestDTO.BatchReassignRequestDataDTO::getId).collect(Collectors.toList())
                , flowEngineTableEnum);
        // The filters keep the original request entries, so any per-id data travels with each id
        // into its group.
        List<BatchReassignRequestDTO.BatchReassignRequestDataDTO> flowEngineList = data.getIdList().stream().filter(t -> splitEngine.getFlowEngineIds().contains(t.getId())).collect(Collectors.toList());
        List<BatchReassignRequestDTO.BatchReassignRequestDataDTO> ptmList = data.getIdList().stream().filter(t -> splitEngine.getPtmIds().contains(t.getId())).collect(Collectors.toList());
        // The same request object is reused: its id list is replaced before each call, so each
        // service sees only its own entries. Both services are called even when a group is empty.
        data.setIdList(ptmList);
        reassignHandleService.batchReassign(data, user);
        data.setIdList(flowEngineList);
        bpmReassignHandleService.batchReassign(data, user);
        // Returns an empty map as the body rather than no content.
        return ResponseEntityWrapper.wrapperOk(Collections.emptyMap());
    }

    /**
     * 查指派人列表
     */
    @PostMapping("/batchUsers")
    public ResponseEntity<?> getBatchReassignUsers(@RequestBody BatchUserRequestDTO data
            , @RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user) {
        // The user lookup goes only to the PTM service, whatever engine owns the ids.
        List<TmUserResponseDto> list = reassignHandleService.getBatchReassignUsers(data, user);
        return ResponseEntityWrapper.wrapperOk(list);
    }

    /**
     * 查指派人列表
     */
    @PostMapping("/batckReceive")
    public ResponseEntity<?> batckReceive(@RequestBody BatchUserRequestDTO data
            , @RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user) {
        // Same body as getBatchReassignUsers: it returns the candidate user list and does not
        // receive or change any task.
        List<TmUserResponseDto> list = reassignHandleService.getBatchReassignUsers(data, user);
        return ResponseEntityWrapper.wrapperOk(list);
    }
}
