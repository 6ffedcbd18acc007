/*
 * REST endpoints under /api/atmc/v1/project for project cards, project statistics, task name and
 * time updates, sub-projects and personnel selection, each handing its work to injected services
 * and wrapping the result with ResponseEntityWrapper.wrapperOk. Two kinds of project data are
 * served side by side. List handlers merge the results of a Bpm-prefixed service with those of its
 * non-prefixed partner. Single-project handlers call AnalysisEngineTypeUtils.isPtm on an id and
 * send the request to the non-prefixed service when it returns true, otherwise to the Bpm-prefixed
 * one. The current user arrives as an optional request attribute, so handlers may pass null on to
 * the services.
 */
package com.drarenor.athena.atmc.project;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.ResponseEntityWrapper;
import com.drarenor.athena.atmc.backlog.service.BacklogBatchQueryBusinessDataService;
import com.drarenor.athena.atmc.common.domain.project.ProjectCardDTO;
import com.drarenor.athena.atmc.common.enums.FlowEngineTableEnum;
import com.drarenor.athena.atmc.common.service.project.BpmCommonProjectHandleService;
import com.drarenor.athena.atmc.common.service.project.CommonProjectHandleService;
import com.drarenor.athena.atmc.common.util.engine.AnalysisEngineTypeUtils;
import com.drarenor.athena.atmc.config.service.ConfigService;
import com.drarenor.athena.atmc.dev.platform.model.PageCode;
import com.drarenor.athena.atmc.http.domain.ProjectCustomColumnRequest;
import com.drarenor.athena.atmc.http.domain.TaskCardFieldVO;
import com.drarenor.athena.atmc.project.model.PersonnelStructureDTO;
import com.drarenor.athena.atmc.project.model.ProjectDeleteDTO;
import com.drarenor.athena.atmc.project.model.ProjectUpdateReqDTO;
import com.drarenor.athena.atmc.project.model.SelectedPersonnelStructureDTO;
import com.drarenor.athena.atmc.project.model.SubProjectRequestDTO;
import com.drarenor.athena.atmc.project.service.BpmProjectHandleService;
import com.drarenor.athena.atmc.project.service.BpmProjectUpdateService;
import com.drarenor.athena.atmc.project.service.ProjectHandleService;
import com.drarenor.athena.atmc.project.service.ProjectUpdateService;
import com.drarenor.athena.atmc.project.service.SubProjectQueryService;
import com.drarenor.athena.atmc.ptm.service.PtmProjectTransformService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.validation.Valid;

import net.sf.json.JSONObject;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestAttribute;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/atmc/v1/project")
public class ProjectController {

    @Autowired
    private ProjectHandleService projectHandleService;
    /**
     * Paired with projectHandleService: single-project handlers call this one when isPtm returns
     * false, and list handlers add its results to the merged card list.
     */
    @Autowired
    private BpmProjectHandleService bpmProjectHandleService;
    @Autowired
    private ProjectUpdateService projectUpdateService;
    /**
     * Handles updates whose task id isPtm rejects, although projectUpdateService supplies that id
     * in both cases.
     */
    @Autowired
    private BpmProjectUpdateService bpmProjectUpdateService;
    @Autowired
    private SubProjectQueryService subProjectQueryService;

    /**
     * Used only by the deprecated endpoint that lists the tasks of a project card.
     */
    @Autowired
    private PtmProjectTransformService ptmProjectTransformService;
    @Autowired
    private BpmCommonProjectHandleService bpmCommonProjectHandleService;
    @Autowired
    private CommonProjectHandleService commonProjectHandleService;
    /**
     * Fills business data into the merged project card lists after the optional field
     * configuration step.
     */
    @Autowired
    private BacklogBatchQueryBusinessDataService backlogBatchQueryBusinessDataService;
    /**
     * Consulted to decide whether configured card fields are added to the project card lists.
     */
    @Autowired
    private ConfigService configService;
    /**
     * 判断一段时间内是否有【工作任务设计】项目结束。
     * @param user
     */
    @GetMapping("/list/changed")
    ResponseEntity<?> getProjectListChanged(@RequestAttribute(value = "digi-middleware-auth-user-data", required = false)AuthoredUser user,@RequestParam(value = "clientId",required = false,defaultValue = "") String clientId) {
        // clientId defaults to an empty string when the request omits it.
        return ResponseEntityWrapper.wrapperOk(projectHandleService.getProjectListChanged(user,clientId));
    }
    /**
     * 获取【项目卡】数据信息
     * @param user
     */
    @GetMapping("/statistics")
    ResponseEntity<?> getProjectStatistics(@RequestAttribute(value = "digi-middleware-auth-user-data", required = false)AuthoredUser user) {
        // 新老数据的合并问题
        List<ProjectCardDTO> projectList = projectHandleService.getProjectList(user,"");
        // The list returned by projectHandleService is extended in place, so it must be
        // modifiable. Both lists are fetched with an empty client id, and the statistics are
        // computed over the merged result.
        projectList.addAll(bpmProjectHandleService.getProjectList(user,""));
        return ResponseEntityWrapper.wrapperOk(projectHandleService.getProjectStatistics(user,projectList));
    }

    /**
     * getProjectNewItemStatisticsInfo
     * @param user
     * @return
     */
    @GetMapping("/statistics/newItem")
    ResponseEntity<?> getProjectNewItemStatisticsInfo(@RequestAttribute(value = "digi-middleware-auth-user-data", required = false)AuthoredUser user) {
        return ResponseEntityWrapper.wrapperOk(projectHandleService.getProjectNewItemStatisticsInfo(user));
    }

    /**
     * 按类型获取项目定义列表
     * @param user
     * @param type
     * @return
     */
    @GetMapping("/def/list")
    ResponseEntity<?> listDef(@RequestAttribute(value = "digi-middleware-auth-user-data", required = false)AuthoredUser user
            ,@RequestParam("type") String type) {
        // type is a required parameter, so Spring rejects a request without it before the service
        // is called.
        return ResponseEntityWrapper.wrapperOk(projectHandleService.getListDef(user,type));
    }
    /**
     * 项目卡片列表
     *
     * @param user
     */
    @GetMapping("/list")
    ResponseEntity<?> getProjectList(@RequestAttribute(value = "digi-middleware-auth-user-data", required = false)AuthoredUser user,@RequestParam(value = "clientId",required = false,defaultValue = "") String clientId) {
        List<ProjectCardDTO> result = new ArrayList<>();
        // The order of the addAll calls sets the order of the response: Bpm-prefixed cards come
        // first, then the others.
        result.addAll(bpmProjectHandleService.getProjectList(user,clientId,true));
        result.addAll(projectHandleService.getProjectList(user,clientId,true));
        try {
            // Configured card fields are added only when the taskOnOff or the taskOnOffV2 check
            // returns true; the second check runs only when the first returns false.
            if (configService.operationConfig("true", 0, "taskOnOff") || configService.operationConfig("true", 0, "taskOnOffV2")) {
                // 获取配置信息并过滤 配置的字段
                projectHandleService.addDataFieldsV2(result,user,"project-card");
            }
            // 通过getBatchBusinessData获取业务相关信息
            backlogBatchQueryBusinessDataService.setBusinessMessageForProject(result, user, PageCode.PROJECT_CARD.getValue());
        } catch (Exception e) {
            // Any failure during field configuration or the business-data lookup is printed and
            // swallowed, so the cards are still returned, possibly with only part of that
            // enrichment applied.
            e.printStackTrace();
        }
        return ResponseEntityWrapper.wrapperOk(result);
    }
    /**
     * 项目卡片中显示任务
     * @param user
     * @param projectId
     * @param tmActivityId
     */
    @Deprecated
    @GetMapping("/list/card/{projectId}/{tmActivityId}")
    ResponseEntity<?> getTaskCardInProject(@RequestAttribute(value = "digi-middleware-auth-user-data", required = false)AuthoredUser user, @PathVariable("projectId") long projectId,@PathVariable("tmActivityId") String tmActivityId) {
        return ResponseEntityWrapper.wrapperOk(bpmProjectHandleService.getProjectCard(user, projectId,tmActivityId));
    }
    /**
     * 项目卡片中显示任务
     * @param user
     * @param projectId
     */
    @Deprecated
    @GetMapping("/list/card/{projectId}")
    ResponseEntity<?> getProjectCardInfo(@RequestAttribute(value = "digi-middleware-auth-user-data", required = false)AuthoredUser user, @PathVariable("projectId") long projectId) {
        // The primitive projectId is boxed for isPtm, which judges from the id and the task table
        // which service should load the card.
        Boolean isPtm = AnalysisEngineTypeUtils.isPtm((Long) projectId, FlowEngineTableEnum.task);
        Map map;
        if (isPtm){
            map = commonProjectHandleService.getProjectCardSelf(user,projectId);
        }else {
            map = bpmCommonProjectHandleService.getProjectCardSelf(user,projectId);
        }
        return ResponseEntityWrapper.wrapperOk(map);
    }

    /**
     * 根据ID和类型获取主任务
     * @param id {@link String}
     * @param type {@link String}
     */
    @GetMapping("/getMainTaskById/{id}/{type}")
    ResponseEntity<?> getMainTaskById(@PathVariable("id") String id, @PathVariable("type") String type){
        // Both path segments are passed to the service unchanged as strings.
        return ResponseEntityWrapper.wrapperOk(projectHandleService.getMainTaskById(id,type));
    }
    /**
    * @Description: 根据项目ID 获取该项目下的所有任务卡列表
    * @Param: [projectId]
    * @Return: org.springframework.http.ResponseEntity<?>
    */
    @GetMapping("/{projectId}/tasklist")
    ResponseEntity<?> getTaskList(@PathVariable(value = "projectId") Long projectId){
        // projectId binds to a Long from the path, so a non-numeric segment is rejected before the
        // service runs.
        return ResponseEntityWrapper.wrapperOk(projectHandleService.getTaskList(projectId));
    }


    /**
     * 根据项目号更新所有任务的名称和时间
     * @param updateReqDTO
     * @return
     */
    @PostMapping(value = "/updateAllTaskNameAndTime")
    ResponseEntity<?> updateAllTaskNameAndTime(@Validated @RequestBody ProjectUpdateReqDTO updateReqDTO){
        Object result;
        // The routing id always comes from projectUpdateService.getTaskId, even when the
        // Bpm-prefixed service then performs the update; @Validated checks the DTO's constraints
        // before this line runs.
        if (AnalysisEngineTypeUtils.isPtm(projectUpdateService.getTaskId(updateReqDTO), FlowEngineTableEnum.task)){
            result = projectUpdateService.updateAllTaskNameAndTime(updateReqDTO);
        }else {
            result = bpmProjectUpdateService.updateAllTaskNameAndTime(updateReqDTO);
        }
        return ResponseEntityWrapper.wrapperOk(result);
    }

    /**
     * 批量更新任务名称和时间
     * @param map
     * @return
     */
    @PostMapping(value = "/batchUpdateAllTaskNameAndTime")
    ResponseEntity<?> batchUpdateAllTaskNameAndTime(@RequestBody Map map){
        int result;
        // Uses the same routing as the single update but works on a raw map; the result is the int
        // returned by whichever service handles the map.
        if (AnalysisEngineTypeUtils.isPtm(projectUpdateService.getTaskId(map), FlowEngineTableEnum.task)){
            result = projectUpdateService.batchUpdateAllTaskNameAndTime(map);
        }else {
           result = bpmProjectUpdateService.batchUpdateAllTaskNameAndTime(map);
        }
        return ResponseEntityWrapper.wrapperOk(result);
    }

    @PostMapping("/groupSetting")
    ResponseEntity<?> getProjectGroupSetting(@RequestBody Map<String, Object> map){
        // Passes the raw request map straight to the service, with no checks in the handler
        // itself.
        return ResponseEntityWrapper.wrapperOk(projectHandleService.getProjectGroupSetting(map));
    }

    @GetMapping("/depart/list")
    ResponseEntity<?> getProjectListInDepart(@RequestAttribute(value = "digi-middleware-auth-user-data", required = false)AuthoredUser user){
        // Returns only what projectHandleService yields; no Bpm-prefixed list is merged into this
        // endpoint.
        return ResponseEntityWrapper.wrapperOk(projectHandleService.getProjectListInDepart(user));
    }

    @PostMapping("/depart/selectEmpProject")
    ResponseEntity<?> getSelectEmpProjectInDepart(@RequestAttribute(value = "digi-middleware-auth-user-data", required = false)AuthoredUser user, @RequestBody List<PersonnelStructureDTO> personnelStructures){
        List<ProjectCardDTO> result = new ArrayList<>();
        // Mirrors the card list endpoint, limited to the posted personnel structures: Bpm-prefixed
        // results come first, then the others, followed by the same optional enrichment.
        result.addAll(bpmProjectHandleService.getSelectEmpProjectInDepart(personnelStructures,user));
        result.addAll(projectHandleService.getSelectEmpProjectInDepart(personnelStructures,user));
        try {
            if (configService.operationConfig("true", 0, "taskOnOff") || configService.operationConfig("true", 0, "taskOnOffV2")) {
                // 获取配置信息并过滤 配置的字段
                projectHandleService.addDataFieldsV2(result, user, "project-card");
            }
            // 通过getBatchBusinessData获取业务相关信息
            backlogBatchQueryBusinessDataService.setBusinessMessageForProject(result, user, PageCode.PROJECT_CARD.getValue());
        } catch (Exception e) {
            // As in the card list, enrichment errors are printed and swallowed, and the merged
            // cards are returned regardless.
            e.printStackTrace();
        }
        return ResponseEntityWrapper.wrapperOk(result);
    }

    /**
     * 获取摘要信息。
     * @param user
     * @param projectId
     * @param needHistoryInfo
     * @return
     */
    @GetMapping("/self/abstract/{projectId}")
    ResponseEntity<?> getProjectCardInfoAbstractStr(@RequestAttribute(value = "digi-middleware-auth-user-data", required = false)AuthoredUser user, @PathVariable("projectId") long projectId,
                                                    @RequestParam("needHistoryInfo") boolean needHistoryInfo) {
        // Uses the same isPtm routing as the card info endpoint; the required needHistoryInfo flag
        // is passed unchanged to whichever service is chosen.
        Boolean isPtm = AnalysisEngineTypeUtils.isPtm((Long) projectId, FlowEngineTableEnum.task);
        Map map;
        if (isPtm){
            map = commonProjectHandleService.getProjectCardSelfAbstract(user,projectId,needHistoryInfo);
        }else {
            map = bpmCommonProjectHandleService.getProjectCardSelfAbstract(user,projectId,needHistoryInfo);
        }
        return ResponseEntityWrapper.wrapperOk(map);
    }

    @PostMapping("/subproject")
    ResponseEntity<?> getSubProject(@RequestAttribute(value = "digi-middleware-auth-user-data", required = false)AuthoredUser user,@RequestBody SubProjectRequestDTO subProjectRequest) {
        // The POST form takes the full request DTO, so a caller can send several activity codes at
        // once.
        List<HashMap<String, Object>> result = subProjectQueryService.getSubProject(user, subProjectRequest);
        return ResponseEntityWrapper.wrapperOk(result);
    }

    /**
     * 查询园格 的 子流程 【三阶】
     * @param user
     * @param projectId
     * @param tmProjectCode
     * @param tmActivityCode
     * @return
     */
    @GetMapping("/subproject")
    ResponseEntity<?> getSubProject(@RequestAttribute(value = "digi-middleware-auth-user-data", required = false)AuthoredUser user,
                                    @RequestParam("projectId") Long projectId,
                                    @RequestParam("tmProjectCode") String tmProjectCode,
                                    @RequestParam("tmActivityCode") String tmActivityCode) {

        // The GET form builds the DTO from projectId and tmProjectCode, then sets a fresh
        // ArrayList so the single activity code can be added. For tmActivityCode A, the service
        // receives tmActivityCodes [A].
        SubProjectRequestDTO subProjectRequest = SubProjectRequestDTO.builder().projectId(projectId).tmProjectCode(tmProjectCode).build();
        subProjectRequest.setTmActivityCodes(new ArrayList<>());
        subProjectRequest.getTmActivityCodes().add(tmActivityCode);
        List<HashMap<String, Object>> result = subProjectQueryService.getSubProject(user, subProjectRequest);
        return ResponseEntityWrapper.wrapperOk(result);
    }

    /**
     * 获取【项目卡片中显示任务信息】摘要信息
     * @param user
     * @param projectId
     * @param tmActivityId
     * @return
     */
    @GetMapping("/backlog/abstract/{projectId}/{tmActivityId}")
    ResponseEntity<?> getTaskCardInProjectAbstractStr(@RequestAttribute(value = "digi-middleware-auth-user-data", required = false)AuthoredUser user, @PathVariable("projectId") long projectId,@PathVariable("tmActivityId") String tmActivityId) {
        // 通过老版本数据传递过来的ID类型处理
        Boolean isPtm = AnalysisEngineTypeUtils.isPtm((Long) projectId, FlowEngineTableEnum.task);
        // Both branches pass a fixed false as the last argument.
        Map map;
        if (isPtm){
            // 新数据查询方法
            map = projectHandleService.getProjectCardAbstract(user,projectId,tmActivityId,false);
        }else {
            // 老数据查询方法
            map = bpmProjectHandleService.getProjectCardAbstract(user,projectId,tmActivityId,false);
        }
        return ResponseEntityWrapper.wrapperOk(map);
    }
    /**
     * 智能编排项目中人员
     * @param user
     * @return List<PersonnelStructureDTO>
     */
    @GetMapping("departmentProject/personnelStructure")
    ResponseEntity<List<PersonnelStructureDTO>> getTeamMembers(@RequestAttribute(value = "digi-middleware-auth-user-data", required = false)AuthoredUser user){
        // Unlike most handlers here, the declared return type names the body type, a list of
        // PersonnelStructureDTO.
        return ResponseEntityWrapper.wrapperOk(projectHandleService.getPersonnelStructure(user));
    }
    /**
     *
     * 智能编排项目中人员选中设定
     * @param personnelStructureId 就是部门id
     * @return
     */
    @GetMapping("/departmentProject/getSelectedEmpStatus/{personnelStructureId}")
    ResponseEntity<?> getSelectedEmpStatus(@PathVariable("personnelStructureId") String personnelStructureId,
                                           @RequestAttribute(value = "digi-middleware-auth-user-data", required = false)AuthoredUser user) {
        SelectedPersonnelStructureDTO selectedPS = projectHandleService.getSelectedPersonnelStructure(user, personnelStructureId);
        // A missing record or empty data yields an empty JSON object instead of a null body;
        // non-empty data is returned as stored.
        if (selectedPS == null || selectedPS.getData().isEmpty()) {
            return ResponseEntityWrapper.wrapperOk(new JSONObject());
        }
        return ResponseEntityWrapper.wrapperOk(selectedPS.getData());
    }

    /**
     * 保存智能编排项目中人员选中设定
     * @param fieldJson 入参json对象
     * @param user 用户
     * @return 保存智能编排项目中人员选中设定
     */
    @PostMapping(value = "/departmentProject/saveSelectedEmpStatus",produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
    ResponseEntity<?> saveSelectedEmpStatus(@RequestBody JSONObject fieldJson,
                                            @RequestAttribute(value = "digi-middleware-auth-user-data", required = false)AuthoredUser user) {

        // The whole JSON body is handed to the service unchanged, and the user may be null because
        // the attribute is optional.
        projectHandleService.saveSelectedPersonnelStructure(user, fieldJson);
        return ResponseEntityWrapper.wrapperOk();
    }

    /**
     * 项目卡片中显示任务
     * @param user
     * @param projectCardId
     */
    @Deprecated
    @GetMapping("/tasks/{projectCardId}")
    ResponseEntity<?> getTaskListInProjectCard(@RequestAttribute(value = "digi-middleware-auth-user-data", required = false)AuthoredUser user, @PathVariable("projectCardId") long projectCardId) {
        // Delegates directly to the transform service, with no isPtm check.
        Object data = ptmProjectTransformService.getTaskListInProjectCard(user, projectCardId);
        return ResponseEntityWrapper.wrapperOk(data);
    }

    /**
     * 根据项目流水号  项目编号 作废
     * @param projectDeleteDTO
     * @return
     */
    @PostMapping("/external/delete/processSerialNumber")
    ResponseEntity<?> delete(@RequestAttribute(value = "digi-middleware-auth-user-data", required = false)AuthoredUser user,
                             @Valid @RequestBody ProjectDeleteDTO projectDeleteDTO) {
        // @Valid rejects a ProjectDeleteDTO that breaks its constraints before delete runs; a
        // successful call returns no data.
        projectHandleService.delete(user,projectDeleteDTO);
        return ResponseEntityWrapper.wrapperOk();
    }

    /**
     * 获取项目返回里程碑列表
     * @param user
     * @return
     */
    @GetMapping("/return/milestone/{tmProjectId}/{tmActivityId}")
    ResponseEntity<?> getProjectReturnMilestone(@RequestAttribute(value = "digi-middleware-auth-user-data", required = false)AuthoredUser user,
                                                @PathVariable("tmProjectId") String tmProjectId, @PathVariable("tmActivityId") String tmActivityId) {
        // Only the two path ids reach the service.
        return ResponseEntityWrapper.wrapperOk(projectHandleService.getProjectReturnMilestone(tmProjectId,tmActivityId));
    }

    /**
     * 自定义列
     * @param request
     * @return
     */
    @PostMapping("/customColumn")
    ResponseEntity<?> customColumn(@RequestBody @Valid ProjectCustomColumnRequest request) {
        // @Valid checks the request before the service builds the list of TaskCardFieldVO that is
        // returned.
        List<TaskCardFieldVO> taskCardFieldVOS = projectHandleService.customColumn(request);
        return ResponseEntityWrapper.wrapperOk(taskCardFieldVOS);
    }
}
