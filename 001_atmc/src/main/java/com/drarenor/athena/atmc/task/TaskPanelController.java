/*
 * Exposes REST endpoints under the task panel path. They build panel views of interactive tasks,
 * their subtasks and their engine sources, hand each request to a panel service and wrap the
 * result with ResponseEntityWrapper.wrapperOk. Some endpoints pick an engine first: the PTM-side
 * TaskPanelHandleService or BpmTaskPanelHandleService, based on AnalysisEngineTypeUtils. The
 * caller comes from the optional "digi-middleware-auth-user-data" request attribute, so services
 * can receive a null user. Only taskEnginePanelInfo runs the cross-tenant card check before
 * reading.
 */
package com.drarenor.athena.atmc.task;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.ResponseEntityWrapper;
import com.drarenor.athena.atmc.auth.model.CardAuthDTO;
import com.drarenor.athena.atmc.auth.service.CardAuthProjectChainServiceImpl;
import com.drarenor.athena.atmc.common.enums.FlowEngineTableEnum;
import com.drarenor.athena.atmc.common.util.engine.AnalysisEngineTypeUtils;
import com.drarenor.athena.atmc.domain.BatchSubTaskReqVO;
import com.drarenor.athena.atmc.domain.TaskEngineExceptionVO;
import com.drarenor.athena.atmc.http.constant.ErrorCodeEnum;
import com.drarenor.athena.atmc.http.domain.Task;
import com.drarenor.athena.atmc.http.domain.task.TaskExceptionDTO;
import com.drarenor.athena.atmc.task.model.TaskEngineSourcesDTO;
import com.drarenor.athena.atmc.task.model.TaskPanelDTO;
import com.drarenor.athena.atmc.task.model.TaskPanelV2DTO;
import com.drarenor.athena.atmc.task.service.BpmTaskPanelHandleService;
import com.drarenor.athena.atmc.task.service.TaskPanelHandleService;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.validation.Valid;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestAttribute;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/atmc/v1/task/panel")
public class TaskPanelController {
    /**
     * Serves PTM tasks and also every endpoint here that does no engine routing.
     */
    @Autowired
    private TaskPanelHandleService taskPanelHandleService;
    /**
     * Answers for tasks that the routing does not identify as PTM.
     */
    @Autowired
    private BpmTaskPanelHandleService bpmTaskPanelHandleService;
    /**
     * Its boolean result decides whether the caller may open a PTM project card, with share fields
     * taken into account.
     */
    @Autowired
    private CardAuthProjectChainServiceImpl cardAuthProjectChainService;

    /**
     * 取得互動任務所有的片段資訊
     * @param taskId
     */
    @GetMapping({"/{taskId}","/open/{taskId}"})
    public ResponseEntity<?> getAllActivity(@PathVariable("taskId") Long taskId,
                @RequestAttribute(value= "digi-middleware-auth-user-data", required = false)AuthoredUser user){
        // Both the plain and "/open" paths land here; when the middleware sets no user attribute,
        // the service gets null.
        TaskPanelDTO taskPanelDTO = taskPanelHandleService.getAllActivity(taskId,user);
        return ResponseEntityWrapper.wrapperOk(taskPanelDTO);
    }


    /**
     * 获取子任务信息列表
     * @param mainTaskId
     */
    @GetMapping("/{mainTaskId}/subtasks")
    ResponseEntity<?> getSubTasks(@PathVariable("mainTaskId") long mainTaskId ,
        @RequestAttribute(value= "digi-middleware-auth-user-data", required = false)AuthoredUser user) {
        // mainTaskId is a primitive long, so a non-numeric path segment fails binding before this
        // call.
        List<TaskPanelDTO> result=taskPanelHandleService.getSubTasks(mainTaskId,user);
        return ResponseEntityWrapper.wrapperOk(result);
    }

    /**
     * 获取子任务信息列表
     */
    @PostMapping("/subtasks/batch")
    ResponseEntity<?> getBatchSubTasks(@RequestAttribute(value= "digi-middleware-auth-user-data", required = false)AuthoredUser user,
                                       @Valid  @RequestBody BatchSubTaskReqVO subTaskReqVO) {
        // @Valid rejects a body that breaks BatchSubTaskReqVO's constraints before this runs; the
        // time interval type and value pass through unchanged for the service to apply.
        List<TaskPanelDTO> result=taskPanelHandleService.getBatchSubTasks(subTaskReqVO.getMainTaskId(),user,subTaskReqVO.getTimeIntervalType(),subTaskReqVO.getTimeInterval());
        return ResponseEntityWrapper.wrapperOk(result);
    }

    /**
     * 依主任务获取各任务的引擎来源
     */
    @GetMapping("/getSourcesByMainTaskId")
    ResponseEntity<?> getBatchSubTasks(@RequestParam(value = "taskId")Long taskId) {
        Map<Long, TaskEngineSourcesDTO> result = null ;
        // A zero or null id returns an ok response with null data instead of an error.
        if(taskId == null || Objects.equals(taskId,0L)){
            return ResponseEntityWrapper.wrapperOk(null);
        }
        // The engine is chosen by lookup. If no tasks are found for this main task id, the PTM
        // service answers; otherwise the BPM service does. For example, an id with three matching
        // task rows goes to BPM.
        List<Task> tasks = AnalysisEngineTypeUtils.queryTaskByMainTaskId(taskId);
        if(CollectionUtils.isEmpty(tasks)){
            //ptm
            result = taskPanelHandleService.getSourcesByMainTaskId(taskId);
        }else {
            //bpm
            result = bpmTaskPanelHandleService.getSourcesByMainTaskId(taskId);
        }
        return ResponseEntityWrapper.wrapperOk(result);
    }

    /**
     * Returns the main task's panel without a routeId, unlike getTaskEnginePanelInfo below.
     */
    @Deprecated
    @GetMapping("/getMainTaskEnginePanelInfo")
    public ResponseEntity<?> getMainTaskEnginePanelInfo(@RequestParam(value = "taskId") Long taskId,
            @RequestAttribute(value= "digi-middleware-auth-user-data", required = false)AuthoredUser user){
        TaskPanelDTO taskPanelDTO = taskPanelHandleService.getMainTaskEnginePanelInfo(taskId,user);
        return ResponseEntityWrapper.wrapperOk(taskPanelDTO);
    }

    @GetMapping("/getTaskEnginePanelInfo")
    public ResponseEntity<?> getTaskEnginePanelInfo(@RequestParam(value = "taskId") Long taskId,
            @RequestParam(value = "routeId") Long routeId,
            @RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user) {
        // The service takes routeId before taskId, the reverse of the request parameter order.
        TaskPanelDTO taskPanelDTO = taskPanelHandleService.getTaskEnginePanelInfo(routeId, taskId, user);
        return ResponseEntityWrapper.wrapperOk(taskPanelDTO);
    }

    /**
     * 分析互动任务的引擎来源，并取得对应引擎的任务面板信息
     * @param taskId
     */
    @GetMapping({"/taskEnginePanelInfo","/open/taskEnginePanelInfo"})
    public ResponseEntity<?> taskEnginePanelInfo(@RequestParam(value = "taskId") Long taskId,
                                                 @RequestParam(value = "isShare",required = false, defaultValue = "false") boolean isShare,
                                                 @RequestParam(value = "shareCode",required = false) String shareCode,
                    @RequestAttribute(value= "digi-middleware-auth-user-data", required = false)AuthoredUser user){
        TaskPanelV2DTO taskPanelV2DTO;
        // PTM tasks pass a cross-tenant card check first, while other tasks go straight to the BPM
        // service with no check here.
        if (AnalysisEngineTypeUtils.isPtm(taskId, FlowEngineTableEnum.task)) {
            //項目跨租戶驗證
            CardAuthDTO cardAuthDTO = new CardAuthDTO();
            cardAuthDTO.setAuthoredUser(user);
            cardAuthDTO.setProjectCardId(taskId);
            cardAuthDTO.setIsShare(isShare);
            cardAuthDTO.setShareCode(shareCode);
            // A false result throws the cross-tenant business exception, so no panel data is read.
            // isShare defaults to false, and shareCode is null when absent.
            if (!cardAuthProjectChainService.execute(cardAuthDTO)) {
                throw ErrorCodeEnum.ATMC_CROSS_TENANT_ERROR_MSG.getBusinessException();
            }
            taskPanelV2DTO = taskPanelHandleService.taskEnginePanelInfo(taskId, user);
        } else {
            taskPanelV2DTO = bpmTaskPanelHandleService.taskEnginePanelInfo(taskId, user);
        }

        return ResponseEntityWrapper.wrapperOk(taskPanelV2DTO);
    }

    /**
     * 分析互动任务的引擎信息异常
     * @param taskEngineExceptionVO
     */
    @PostMapping("/taskEngineExceptionInfo")
    public ResponseEntity<?> taskEngineExceptionInfo(@RequestBody TaskEngineExceptionVO taskEngineExceptionVO,
                                                     @RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user) {
        // Always uses the PTM-side service with only the task id and code, with no engine routing.
        List<TaskExceptionDTO> taskPanelExceptionDTO = taskPanelHandleService.getTaskEngineExceptionInfo(taskEngineExceptionVO.getTaskId(),taskEngineExceptionVO.getTaskCode());
        return ResponseEntityWrapper.wrapperOk(taskPanelExceptionDTO);
    }
}
