/*
 * Exposes REST endpoints under /api/atmc/v1/taskPinning that add, remove, cancel and list task
 * pins for the requesting user, who is read from a request attribute. Insert, batch insert and
 * cancel use AnalysisEngineTypeUtils.isPtm on each main task id to choose between
 * TaskPinningUserService and BpmTaskPinningUserService. Remove and listing always go to the BPM
 * service. Every endpoint answers with ResponseEntityWrapper's OK response, and the listing
 * endpoint wraps the service result in it.
 */
package com.drarenor.athena.atmc.pinning.controller;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.ResponseEntityWrapper;
import com.drarenor.athena.atmc.common.enums.FlowEngineTableEnum;
import com.drarenor.athena.atmc.common.util.engine.AnalysisEngineTypeUtils;
import com.drarenor.athena.atmc.pinning.model.ProcessSerialNumberMainTaskIddDTO;
import com.drarenor.athena.atmc.pinning.model.TaskPinningUserDTO;
import com.drarenor.athena.atmc.pinning.service.BpmTaskPinningUserService;
import com.drarenor.athena.atmc.pinning.service.TaskPinningUserService;
import com.google.common.collect.Lists;

import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestAttribute;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/atmc/v1/taskPinning")
public class TaskPinningUserController {
    /**
     * Handles pins whose main task id isPtm rejects, and all remove and listing requests.
     */
    @Autowired
    private BpmTaskPinningUserService bpmTaskPinningUserService;
    /**
     * Handles pins with a null main task id or one that isPtm accepts.
     */
    @Autowired
    private TaskPinningUserService taskPinningUserService;

    /**
     * The user attribute is optional (required = false), so the services may receive a null user.
     */
    @PostMapping("/insert")
    public ResponseEntity<?> insertNeedMessage(@RequestAttribute(value = "digi-middleware-auth-user-data", required = false)
                                               AuthoredUser user,
                                               @RequestBody TaskPinningUserDTO taskPinningUserDTO) {
        // A null main task id is routed to the PTM-side service without being passed to isPtm.
        if (null == taskPinningUserDTO.getMainTaskId() || AnalysisEngineTypeUtils.isPtm(taskPinningUserDTO.getMainTaskId(), FlowEngineTableEnum.task)) {
            this.taskPinningUserService.insertNeedMessage(user, taskPinningUserDTO);
        } else {
            this.bpmTaskPinningUserService.insertNeedMessage(user, taskPinningUserDTO);
        }

        return ResponseEntityWrapper.wrapperOk();
    }

    @PostMapping("/batchInsert")
    public ResponseEntity<?> batchInsertNeedMessage(@RequestAttribute(value = "digi-middleware-auth-user-data", required = false)
                                               AuthoredUser user,
                                               @RequestBody TaskPinningUserDTO taskPinningUserDTO) {
        List<ProcessSerialNumberMainTaskIddDTO> processSerialNumberMainTaskIddDTOListPtm = Lists.newArrayList();
        List<ProcessSerialNumberMainTaskIddDTO> processSerialNumberMainTaskIddDTOListBpm = Lists.newArrayList();
        // A null or empty list leaves both buckets empty; neither service is called, and the
        // response is still OK.
        if (!CollectionUtils.isEmpty(taskPinningUserDTO.getProcessSerialNumberMainTaskIddDTOList())) {
            List<ProcessSerialNumberMainTaskIddDTO> processSerialNumberMainTaskIddDTOList = taskPinningUserDTO.getProcessSerialNumberMainTaskIddDTOList();
            for (ProcessSerialNumberMainTaskIddDTO processSerialNumberMainTaskIddDTO : processSerialNumberMainTaskIddDTOList) {
                Long mainTaskId = processSerialNumberMainTaskIddDTO.getMainTaskId();
                // Uses the same routing rule as the single insert and keeps input order within
                // each bucket.
                if (null == mainTaskId || AnalysisEngineTypeUtils.isPtm(mainTaskId, FlowEngineTableEnum.task)) {
                    processSerialNumberMainTaskIddDTOListPtm.add(processSerialNumberMainTaskIddDTO);
                } else {
                    processSerialNumberMainTaskIddDTOListBpm.add(processSerialNumberMainTaskIddDTO);
                }
            }
        }
        if (CollectionUtils.isNotEmpty(processSerialNumberMainTaskIddDTOListPtm)) {
            // The request DTO is reused: its list is replaced with the PTM bucket before this
            // call. For example, ids [null, a, b] where only b passes isPtm send [null, b] here.
            taskPinningUserDTO.setProcessSerialNumberMainTaskIddDTOList(processSerialNumberMainTaskIddDTOListPtm);
            this.taskPinningUserService.batchInsertNeedMessage(user, taskPinningUserDTO);
        }
        if (CollectionUtils.isNotEmpty(processSerialNumberMainTaskIddDTOListBpm)) {
            // The same DTO's list is then overwritten with the BPM bucket, which gets [a] in that
            // example. After both calls the DTO holds the last bucket that was sent.
            taskPinningUserDTO.setProcessSerialNumberMainTaskIddDTOList(processSerialNumberMainTaskIddDTOListBpm);
            this.bpmTaskPinningUserService.batchInsertNeedMessage(user, taskPinningUserDTO);
        }

        return ResponseEntityWrapper.wrapperOk();
    }

    @PostMapping("/remove")
    public ResponseEntity<?> remove(@RequestAttribute(value = "digi-middleware-auth-user-data", required = false)
                                    AuthoredUser user,
                                    @RequestBody TaskPinningUserDTO taskPinningUserDTO) {
        // Removal is sent to the BPM service regardless of the main task id.
        this.bpmTaskPinningUserService.remove(user, taskPinningUserDTO);
        return ResponseEntityWrapper.wrapperOk();
    }

    @PostMapping("/cancelPinning")
    public ResponseEntity<?> cancelPinning(@RequestAttribute(value = "digi-middleware-auth-user-data", required = false)
                                           AuthoredUser user,
                                   @RequestBody TaskPinningUserDTO taskPinningUserDTO) {

        // Unlike insert, the main task id goes to isPtm without a preceding null test.
        if (AnalysisEngineTypeUtils.isPtm(taskPinningUserDTO.getMainTaskId(), FlowEngineTableEnum.task)) {
            this.taskPinningUserService.removeNeedMessage(user, taskPinningUserDTO);
        } else {
            this.bpmTaskPinningUserService.removeNeedMessage(user, taskPinningUserDTO);
        }
        return ResponseEntityWrapper.wrapperOk();
    }


    @PostMapping("/getTaskPinningUsers")
    public ResponseEntity<?> getTaskPinningUsers(@RequestAttribute(value = "digi-middleware-auth-user-data", required = false)
                                                 AuthoredUser user,
                                                 @RequestBody TaskPinningUserDTO taskPinningUserDTO) {
        // Listing always reads through the BPM service, whatever engine the task belongs to.
        return ResponseEntityWrapper.wrapperOk(this.bpmTaskPinningUserService.getPinningUsersByTask(user, taskPinningUserDTO));
    }
}
