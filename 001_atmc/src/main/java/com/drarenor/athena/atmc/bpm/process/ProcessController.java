/*
 * REST endpoints that receive process state-change batches, close projects early and look up
 * process serial numbers and projects. State-change batches are passed one message at a time to a
 * handler service, and each batch runs in its own transaction. Project closing is routed to one of
 * two project services according to the engine that runs the listed processes. The lookup
 * endpoints pass straight through to the BPM project service and wrap its result.
 */
package com.drarenor.athena.atmc.bpm.process;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.appcore.util.ResponseEntityWrapper;
import com.drarenor.athena.atmc.bpm.domain.MqBpmProcessDTO;
import com.drarenor.athena.atmc.bpm.process.impl.BpmProcessProjectServiceImpl;
import com.drarenor.athena.atmc.bpm.process.impl.ProcessHandleServiceImpl;
import com.drarenor.athena.atmc.bpm.process.impl.ProcessProjectServiceImpl;
import com.drarenor.athena.atmc.bpm.process.impl.TaskEngineProjectServiceImpl;
import com.drarenor.athena.atmc.common.enums.FlowEngineTableEnum;
import com.drarenor.athena.atmc.common.util.engine.AnalysisEngineTypeUtils;

import java.util.List;
import java.util.Map;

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

@RestController
@RequestMapping("/api/atmc/v1/process")
public class ProcessController {
    private static final Logger log = LoggerFactory.getLogger(ProcessController.class);
    /**
     * Four field-injected services. Each endpoint calls only one of them, except closeProject,
     * which picks one of two.
     */
    @Autowired
    private ProcessHandleServiceImpl processHandleServiceImpl;
    @Autowired
    private TaskEngineProjectServiceImpl taskEngineProjectService;
    @Autowired
    private BpmProcessProjectServiceImpl bpmProcessProjectService;
    @Autowired
    private ProcessProjectServiceImpl processProjectService;

    /**
     * Messages are handled in list order inside one transaction that rolls back on any exception,
     * so a failure on a later message also undoes the earlier ones in the same batch. The user
     * attribute is optional and may reach the handler as null.
     */
    @PostMapping("/changed")
    @Transactional(rollbackFor = Exception.class)
    public ResponseEntity<?> processStateChanged(@RequestBody MqBpmProcessDTO bpmProcessDTO, @RequestAttribute(name = "digi-middleware-auth-user-data", required = false) AuthoredUser user){
        log.info("processStateChanged:{}", JsonUtils.objectToString(bpmProcessDTO));
        try {
            bpmProcessDTO.getMessage().forEach(bpmProcess -> {
                processHandleServiceImpl.processStateChanged(bpmProcess, user);
            });
        } catch (Exception e) {
            // The whole payload is logged with the error so the failed batch can be traced. The
            // catch then rethrows, which keeps the rollback and lets the caller see the failure.
            log.error("[ProcessController] processStateChanged error:{}, stack:{}, data:{}", e, e.getStackTrace(), JsonUtils.objectToString(bpmProcessDTO));
            throw e;
        }

        return ResponseEntityWrapper.wrapperOk();
    }

    /**
     * Follows the same per-message, single-transaction flow as /changed, but dispatches to the
     * task engine service and has no catch. An exception still propagates and rolls the batch
     * back, without the extra error log.
     */
    @PostMapping("/changed/taskEngine")
    @Transactional(rollbackFor = Exception.class)
    public ResponseEntity<?> processStateChangedTaskEngine(@RequestBody MqBpmProcessDTO bpmProcessDTO, @RequestAttribute(name = "digi-middleware-auth-user-data", required = false) AuthoredUser user){
        log.info("processStateChangedTaskEngine:{}", JsonUtils.objectToString(bpmProcessDTO));

        bpmProcessDTO.getMessage().forEach(bpmProcess -> {
            taskEngineProjectService.processStateChanged(bpmProcess, user);
        });
        return ResponseEntityWrapper.wrapperOk();
    }

    /**
     * The body must carry "processSerialNumbers". Its value is cast to a list without a check, so
     * a non-list value fails before either service is called. This method has no transaction of
     * its own.
     */
    @PostMapping("/closeProject")
    ResponseEntity<?> closeProject(@RequestBody Map<String,Object> map, @RequestAttribute(name = "digi-middleware-auth-user-data", required = false) AuthoredUser user) {
        log.info("【提前结束项目】：{}", map);
        // Processes run by the PTM engine are closed there, all others through BPM
        if (AnalysisEngineTypeUtils.isPtm((List<String>) map.get("processSerialNumbers"), FlowEngineTableEnum.bpmProcess)) {
            processProjectService.closeProject(map, user);
        } else {
            bpmProcessProjectService.closeProject(map, user);
        }

        return ResponseEntityWrapper.wrapperOk();
    }

    /**
     * Two paths, one with an "open" segment, share one handler and return the same wrapped result.
     */
    @GetMapping({"/exists/{tenantId}/{processSerialNumber}", "/open/exists/{tenantId}/{processSerialNumber}"})
    ResponseEntity<?> existsProcessSerialNumber(@PathVariable("tenantId") String tenantId, @PathVariable("processSerialNumber") String processSerialNumber){
        return ResponseEntityWrapper.wrapperOk(bpmProcessProjectService.existsProcessSerialNumber(tenantId, processSerialNumber));
    }

    @GetMapping("/query/project/{serialNumber}")
    ResponseEntity<?> queryProjectWithSerialNumber(@PathVariable("serialNumber")String serialNumber){
        // Looks up a single project by serial number and wraps the map unchanged.
        Map<String,Object> map = bpmProcessProjectService.queryProjectWithSerialNumber(serialNumber);
        return ResponseEntityWrapper.wrapperOk(map);
    }

    @PostMapping("/query/project/batch")
    ResponseEntity<?> batchQueryProjectWithSerialNumber(@RequestBody List<String> serialNumberList){
        // Looks up every serial number in one call and returns the service's list wrapped as is.
        List<Map<String,Object>> retList = bpmProcessProjectService.batchQueryProjectWithSerialNumber(serialNumberList);
        return ResponseEntityWrapper.wrapperOk(retList);
    }
}
