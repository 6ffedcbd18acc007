/*
 * REST endpoints under /api/atmc/v1/datasource that query task data sources, save overdue-task
 * handling and list assistants, returning each result through ResponseEntityWrapper.wrapperOk.
 * Three of the endpoints test an id with AnalysisEngineTypeUtils.isPtm against the
 * bpmActivityWorkitem table. A true result sends the call to DataSourceService, and a false result
 * sends it to BpmDataSourceService. The other endpoints always use DataSourceService. The
 * middleware user attribute is optional, so the user passed to the services can be null.
 */
package com.drarenor.athena.atmc.datasource;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.ResponseEntityWrapper;
import com.drarenor.athena.atmc.common.enums.FlowEngineTableEnum;
import com.drarenor.athena.atmc.common.util.engine.AnalysisEngineTypeUtils;
import com.drarenor.athena.atmc.datasource.dto.DataSourceExecuteReqDTO;
import com.drarenor.athena.atmc.datasource.service.BpmDataSourceService;
import com.drarenor.athena.atmc.datasource.service.DataSourceService;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmUserResponseDto;

import java.util.List;

import net.sf.json.JSONObject;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestAttribute;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/atmc/v1/datasource")
public class DataSourceController {
    /**
     * Handles every non-branching endpoint and the isPtm-true branch; it also supplies the
     * activity id used to route saves.
     */
    @Autowired
    private DataSourceService dataSourceService;
    /**
     * Used only when isPtm returns false for the routing id.
     */
    @Autowired
    private BpmDataSourceService bpmDataSourceService;

    /**
     * 查询异动任务数据源
     *
     * @param queryMap queryMap
     * @return ResponseEntity<?>
     */
    @PostMapping("/changetask")
    ResponseEntity<?> getChangeTaskDataSource(@RequestBody JSONObject queryMap, @RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user) {
        // The user attribute is bound but not passed here; the query body goes to the service
        // alone.
        Object changetaskObject = dataSourceService.getChangeTaskDataSource(queryMap);
        return ResponseEntityWrapper.wrapperOk(changetaskObject);
    }

    /**
     * 查询逾期任务数据源
     *
     * @param queryMap queryMap
     * @return ResponseEntity<?>
     */
    @PostMapping("/overdueTask")
    ResponseEntity<?> getOverdueTaskDataSource(@RequestBody JSONObject queryMap, @RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user) {
        Object overdueTaskObject = null;
        // Routing reads backlogId straight from the request body, so a body without that key
        // decides the branch on whatever getLong yields for it.
        if (AnalysisEngineTypeUtils.isPtm(queryMap.getLong("backlogId"), FlowEngineTableEnum.bpmActivityWorkitem)) {
            overdueTaskObject = dataSourceService.getOverdueTaskDataSource(queryMap, user);
        } else {
            overdueTaskObject = bpmDataSourceService.getOverdueTaskDataSource(queryMap, user);
        }

        return ResponseEntityWrapper.wrapperOk(overdueTaskObject);
    }

    /**
     * 保存逾期处置内容
     *
     * @param dataMap dataMap
     * @return ResponseEntity<?>
     */
    @PostMapping("/overdueTask/save")
    ResponseEntity<?> saveOverdueTaskDataSource(@RequestBody JSONObject dataMap, @RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user) {
        Object saveOverdueTaskObject = null;
        // Unlike the query endpoints, the save body carries no routing id directly; the service
        // derives the activity id from dataMap before the engine check.
        Long activityId = dataSourceService.getActivityId(dataMap);
        // Both branches receive the same dataMap and user, so the save payload format must suit
        // either service.
        if (AnalysisEngineTypeUtils.isPtm(activityId, FlowEngineTableEnum.bpmActivityWorkitem)) {
            saveOverdueTaskObject = dataSourceService.saveOverdueTaskDataSource(dataMap, user);
        } else {
            saveOverdueTaskObject = bpmDataSourceService.saveOverdueTaskDataSource(dataMap, user);
        }
        return ResponseEntityWrapper.wrapperOk(saveOverdueTaskObject);
    }

    /**
     * 查询逾期处置追踪列表
     *
     * @param queryMap queryMap
     * @return ResponseEntity<?>
     */
    @PostMapping("/overdueTask/traceList")
    ResponseEntity<?> getOverdueTaskListDataSource(@RequestBody JSONObject queryMap, @RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user) {
        // No engine check here: the trace list always comes from DataSourceService.
        Object overdueTaskListObject = dataSourceService.getOverdueTaskListDataSource(queryMap, user);
        return ResponseEntityWrapper.wrapperOk(overdueTaskListObject);
    }

    @GetMapping("/overdueTask/{workitemId}/assistantlist")
    ResponseEntity<?> getAssistantList(@PathVariable("workitemId") long workitemId, @RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user) {
        List<TmUserResponseDto> assistantList = null;
        if (AnalysisEngineTypeUtils.isPtm(workitemId, FlowEngineTableEnum.bpmActivityWorkitem)) {
            assistantList = dataSourceService.getAssistantList(workitemId, user);
        } else {
            assistantList = bpmDataSourceService.getAssistantList(workitemId, user);
        }

        return ResponseEntityWrapper.wrapperOk(assistantList);
    }

    /**
     * 数据源查询发布接口
     */
    @PostMapping("/execute/query/data")
    public ResponseEntity<?> executeDataSourceDataQuery(@RequestBody DataSourceExecuteReqDTO reqDTO) {
        // Takes a typed DTO and no user attribute, and delegates directly to the service.
        return ResponseEntityWrapper.wrapperOk(dataSourceService.executeDataSourceDataQuery(reqDTO));
    }

}
