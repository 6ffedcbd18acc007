/*
 * REST endpoints under /api/atmc/v1/activity take BPM and task-engine activity step messages,
 * data-reset requests, manual closes, aborts and manual-task step changes, and hand each to one of
 * four injected services. Reset, both state-change endpoints and close run in one transaction
 * rolled back on any exception. The manual-task endpoints turn a BusinessException into an HTTP
 * 200 body with the error code and description, while other exceptions propagate. Close reports a
 * failure text from the service as code 9999.
 */
package com.drarenor.athena.atmc.bpm.activity;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.constant.ErrorTypeEnum;
import com.drarenor.athena.appcore.domain.BaseResultDTO;
import com.drarenor.athena.appcore.exception.BusinessException;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.appcore.util.ResponseEntityWrapper;
import com.drarenor.athena.atmc.bpm.domain.BpmActivityClosedDTO;
import com.drarenor.athena.atmc.bpm.domain.BpmDataChangedDTO;
import com.drarenor.athena.atmc.bpm.domain.CalendarBpmActivityStepDTO;
import com.drarenor.athena.atmc.bpm.domain.MqBpmActivityStepDTO;
import com.drarenor.athena.atmc.bpm.domain.TaskState;

import java.util.List;
import java.util.Map;

import javax.validation.constraints.NotEmpty;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestAttribute;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * @desc 任务相关接口：包括流程回退删除，任务状态变更，任务关闭
 */

@RestController
@RequestMapping("/api/atmc/v1/activity")
public class ActivityController {
    private static final Logger log = LoggerFactory.getLogger(ActivityController.class);

    /**
     * Both loggers name this class; this one is used only for the close failure text.
     */
    private Logger logger = LoggerFactory.getLogger(ActivityController.class);
    @Autowired
    private ActivityHandleService activityHandleService;

    @Autowired
    private BpmResetBpmActivityDataService bpmResetBpmActivityDataService;

    @Autowired
    private TaskEngineActivityHandleService taskEngineActivityHandleService;

    @Autowired
    private ManualTaskService manualTaskService;

    /**
     * No-op cases return OK first, so a request with no changed data or no activity ids succeeds
     * even when task ids or the variable name are missing.
     */
    @PostMapping("/reset/data")
    @Transactional(rollbackFor = Exception.class)
    public ResponseEntity<?> deleteBpmActivityData(@RequestBody BpmDataChangedDTO bpmDataChangedDTO) {
        //changeData为空，activityId为空都不进行处理
        if (CollectionUtils.isEmpty(bpmDataChangedDTO.getChangedData()))
            return ResponseEntityWrapper.wrapperOk();
        if (CollectionUtils.isEmpty(bpmDataChangedDTO.getActivityIds()))
            return ResponseEntityWrapper.wrapperOk();
        // Either failed check throws inside the transaction, so nothing has been deleted yet.
        if (CollectionUtils.isEmpty(bpmDataChangedDTO.getTaskId()))
            throw new IllegalArgumentException("bpmDataChangedDTO.taskId");
        if (StringUtils.isEmpty(bpmDataChangedDTO.getProcessVariableName()))
            throw new IllegalArgumentException("bpmDataChangedDTO.rocessVariableName");

        //删除
        for (Long taskId : bpmDataChangedDTO.getTaskId()) {
            // Every task id is reset against the same activity id list, all within this method's
            // single transaction.
            bpmResetBpmActivityDataService.deleteBpmActivityDataSingle(bpmDataChangedDTO,taskId,bpmDataChangedDTO.getActivityIds());
        }
        return ResponseEntityWrapper.wrapperOk();
    }

    @Transactional(rollbackFor = Exception.class)
    @PostMapping("/changed")
    public ResponseEntity<?> activityStateChanged(@RequestBody MqBpmActivityStepDTO activityStepDTO) {
        log.info("activityStateChanged:{}", JsonUtils.objectToString(activityStepDTO));
        // Only the message part of the DTO is passed on; the whole DTO is logged as JSON first.
        activityHandleService.changed(activityStepDTO.getMessage());
        return ResponseEntityWrapper.wrapperOk();
    }

    @Transactional(rollbackFor = Exception.class)
    @PostMapping(value = "/close",produces="application/json;charset=UTF-8")
    public ResponseEntity<?> closeActivity(@RequestBody BpmActivityClosedDTO bpmActivityClosedDTO,
                                           @RequestAttribute(value = "digi-middleware-auth-user-data",required = false) AuthoredUser user) {
        log.info("手工关闭任务: {}",bpmActivityClosedDTO);
        // A null or empty result means success; any other text is the failure reason.
        String result = activityHandleService.closeActivity(bpmActivityClosedDTO,user);
        if(StringUtils.isEmpty(result)){
            return ResponseEntityWrapper.wrapperOk();
        }else{
            // Returning a failure does not throw, so the transaction is not rolled back because of
            // it.
            logger.error(result);
            return ResponseEntityWrapper.wrapperFail(9999, result);
        }
    }

    /**
     * 中止任务
     */
    @PostMapping("/abortTask")
    public ResponseEntity<?> abortTask(@RequestBody Map<String,Object> data,
                                       @RequestAttribute(value = "digi-middleware-auth-user-data",required = false) AuthoredUser user){
        // Unlike close, this endpoint is not transactional here; the user may be null because the
        // attribute is optional.
        activityHandleService.abortTask(data,user);
        return ResponseEntityWrapper.wrapperOk();
    }

    /**
     * 关闭Bpm步骤中的待办
     */
    @PostMapping("/closeBpmActivityByBacklog")
    ResponseEntity<?> closeBpmActivityByBacklog(@RequestBody Map<String,Object> paras,
                                                @RequestAttribute(value = "digi-middleware-auth-user-data",required = false) AuthoredUser user){
        // Without backlogId the call returns OK and closes nothing. The value is parsed from its
        // string form, so non-numeric text throws NumberFormatException and a null value throws
        // NullPointerException.
        if(paras.containsKey("backlogId")){
            Long backlogId = Long.parseLong(paras.get("backlogId").toString());
            activityHandleService.closeBpmActivityByBacklog(backlogId,user);
        }
        return ResponseEntityWrapper.wrapperOk();
    }

    @Transactional(rollbackFor = Exception.class)
    @PostMapping("/changed/taskEngine")
    public ResponseEntity<?> activityStateChangedTaskEngine(@RequestBody MqBpmActivityStepDTO activityStepDTO) {
        log.info("activityStateChangedTaskEngine:{}", JsonUtils.objectToString(activityStepDTO));
        // Same flow as /changed, but routed to the task-engine service.
        taskEngineActivityHandleService.changed(activityStepDTO.getMessage());
        return ResponseEntityWrapper.wrapperOk();
    }

    /**
     * 手动任务步骤操作，返回第一条的待办id
     */
    @PostMapping({"/changed/manualTask","/open/changed/manualTask"})
    public ResponseEntity<?> manualTaskActivityStateChanged(
            @RequestAttribute("digi-middleware-auth-user-data") AuthoredUser authoredUser
            , @NotEmpty @RequestBody List<CalendarBpmActivityStepDTO> calendarBpmActivityStepList) {
        // This attribute is required, so a request without it fails before the service runs.
        try {
            manualTaskService.manualTaskActivityStateChanged(authoredUser, calendarBpmActivityStepList);
            // The reply is the first step's backlogId as it stands after the service call, or 0
            // when the list is empty or that id is null; for example [{backlogId:null},
            // {backlogId:7}] gives 0.
            return ResponseEntityWrapper.wrapperOk(CollectionUtils.isEmpty(calendarBpmActivityStepList)?0L:calendarBpmActivityStepList.get(0).getBacklogId()==null?0:calendarBpmActivityStepList.get(0).getBacklogId());
        }catch (BusinessException e){
            return buildManualTaskErrorResponse(e);
        } catch (Exception e) {
            // Any other exception is rethrown unchanged, so only BusinessException becomes a 200
            // error body.
            throw e;
        }
    }

    /**
     * 手动任务步骤操作
     */
    @PostMapping("/changed/manualTask/withBK")
    public ResponseEntity<?> manualTaskActivityStateChangedWithBK(
            @RequestAttribute("digi-middleware-auth-user-data") AuthoredUser authoredUser
            , @NotEmpty @RequestBody List<CalendarBpmActivityStepDTO> calendarBpmActivityStepList) {
        try {
            // Same error handling as the endpoint above, but the reply carries no backlog id.
            manualTaskService.manualTaskActivityStateChangedWithBK(authoredUser, calendarBpmActivityStepList);
            return ResponseEntityWrapper.wrapperOk();
        }catch (BusinessException e){
            return buildManualTaskErrorResponse(e);
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * The body reports HTTP 200 with a business error type, and copies the error code and
     * description both to the top level and into a nested response object's code and message.
     */
    private ResponseEntity<?> buildManualTaskErrorResponse(
            BusinessException e) {
        BaseResultDTO result = new BaseResultDTO();
        result.setErrorType(ErrorTypeEnum.BUSINESS.getValue());
        result.setErrorCode(e.getErrorCode());
        result.setErrorMessage(e.getDescription());
        result.setStatus(HttpStatus.OK.value());
        result.setStatusDescription(HttpStatus.OK.getReasonPhrase());
        BaseResultDTO responseData = new BaseResultDTO();
        responseData.setCode(e.getErrorCode());
        responseData.setErrorMessage(e.getDescription());
        result.setResponse(responseData);
        return ResponseEntity.ok(result);
    }

    @GetMapping("/state/{backlogId}")
    public ResponseEntity<?> getActivityState(@PathVariable("backlogId") long backlogId,
                                              @RequestAttribute(value = "digi-middleware-auth-user-data",required = false) AuthoredUser user){
        // backlogId is a primitive long, so a non-numeric path segment is rejected before this
        // method runs; the user may be null.
        TaskState taskState = manualTaskService.getActivityState(user, backlogId);
        return ResponseEntityWrapper.wrapperOk(taskState);
    }
}
