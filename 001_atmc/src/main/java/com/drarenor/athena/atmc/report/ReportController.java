package com.drarenor.athena.atmc.report;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.ResponseEntityWrapper;
import com.drarenor.athena.atmc.common.enums.FlowEngineTableEnum;
import com.drarenor.athena.atmc.common.util.engine.AnalysisEngineKeyUtils;
import com.drarenor.athena.atmc.common.util.engine.AnalysisEngineTypeUtils;
import com.drarenor.athena.atmc.report.entity.NavigateGrapeReportDataDTO;
import com.drarenor.athena.atmc.report.entity.NavigateReportDataDTO;
import com.drarenor.athena.atmc.report.entity.QueryTaskRequestDTO;
import com.drarenor.athena.atmc.report.entity.QueryTaskResponseDTO;
import com.drarenor.athena.atmc.report.entity.RelativeReportConditionReqDTO;
import com.drarenor.athena.atmc.report.service.ReportService;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestAttribute;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * produce a data and return as the report needed.
 */
@RestController
@RequestMapping({"/api/atmc/v1/report"})
public class ReportController {

    /**
     * the service for the report
     */
    @Resource(name = "bpmReportServiceImpl")
    private ReportService bpmReportService;
    // The routing endpoints send records for which AnalysisEngineTypeUtils.isPtm is true to
    // reportService, and all others to bpmReportService.
    @Resource(name = "reportServiceImpl")
    private ReportService reportService;

    //统一处理
    @Resource(name = "reportParentServiceImpl")
    private ReportService reportParentServiceImpl;

    /**
     * get the report page structure and the default load data
     *
     * @param authoredUser the logged user
     * @param taskId       the current task
     * @param type         the query type
     * @param reportCode   the report code
     * @return the page data showing the report
     */
    @GetMapping({"/data/condition"})
    public ResponseEntity<?> resolveReportQueryPageData(@RequestAttribute(value = "digi-middleware-auth-user-data") AuthoredUser authoredUser,
                                                        @RequestParam Long taskId, @RequestParam Integer type, @RequestParam String reportCode) {
        Map data;
        // isPtm checks taskId against both the task and bpmActivityWorkitem tables. True routes to
        // reportService, otherwise to bpmReportService.
        List<FlowEngineTableEnum> tableEnums = Arrays.asList(FlowEngineTableEnum.task, FlowEngineTableEnum.bpmActivityWorkitem);
        if (AnalysisEngineTypeUtils.isPtm(taskId, tableEnums)) {
            data = reportService.resolveReportQueryPageData(authoredUser, taskId, type, reportCode);
        } else {
            data = bpmReportService.resolveReportQueryPageData(authoredUser, taskId, type, reportCode);
        }
        return ResponseEntityWrapper.wrapperOk(data);
    }



    /**
     *  通用条件进入页面： 根据 html_code sysCode dataSourceId和mainControlVal 去查询出对应报表
     */
    @PostMapping(value = {"/relative/report/data/condition"})
    public ResponseEntity<?> resolveRelativeReportQueryPageData(@RequestAttribute(value = "digi-middleware-auth-user-data") AuthoredUser authoredUser,
                        @RequestBody RelativeReportConditionReqDTO relativeReportConditionReqDTO) {
        // Handled only by reportService, with no engine check.
        Map data = reportService.resolveRelativeReportQueryPageData(authoredUser, relativeReportConditionReqDTO);
        return ResponseEntityWrapper.wrapperOk(data);
    }

    /**
     * return the work item by report code.
     *
     * @param authoredUser the logged user
     * @param reportCode the report code of the selected one in the list page
     * @param type the query type
     * @return the work item retrieved
     */
    @GetMapping({"/getWorkItemByCode"})
    public ResponseEntity<?> selectWorkitemByReportCode(@RequestAttribute(value = "digi-middleware-auth-user-data") AuthoredUser authoredUser,
                                                        @RequestParam("reportCode") String reportCode, @RequestParam("type") Integer type) {
        // Also handled only by reportService, whatever engine the report belongs to.
        return ResponseEntityWrapper.wrapperOk(this.reportService.selectWorkitemByReportCode(authoredUser, reportCode, type));
    }

    /**
     * query tasks from both report services
     *
     * @param authoredUser the logged user
     * @param requestDTO the info of the task id and the approval action of it
     * @return the query result of the task request
     */
    @PostMapping({"/queryTask", "/open/queryTask"})
    ResponseEntity<?> queryTask(@RequestAttribute(value = "digi-middleware-auth-user-data") AuthoredUser authoredUser, @RequestBody QueryTaskRequestDTO requestDTO) {

        // The parameters are built once and shared, so both services search with the same
        // criteria.
        Map<String, Object> queryParam=reportParentServiceImpl.assembleQueryTaskParam(authoredUser,requestDTO);

        // The bpm results come first and the reportService results are appended, so the list
        // bpmReportService returns must accept addAll.
        List<QueryTaskResponseDTO> responseDTOS =bpmReportService.queryTaskV2(queryParam,requestDTO.getApproval(),authoredUser);
        List<QueryTaskResponseDTO> queryTasks = reportService.queryTaskV2(queryParam,requestDTO.getApproval(),authoredUser);
        responseDTOS.addAll(queryTasks);


        return ResponseEntityWrapper.wrapperOk(responseDTOS);
    }

    /**
     * query tasks with the accurate info from both report services.
     *
     * @param authoredUser the logged user
     * @param requestDTO   the info containing accurate info
     * @return the query task info
     */
    @PostMapping({"/queryTask/accurate", "/open/queryTask/accurate"})
    ResponseEntity<?> queryTaskAccurate(@RequestAttribute(value = "digi-middleware-auth-user-data") AuthoredUser authoredUser, @RequestBody QueryTaskRequestDTO requestDTO) {
        // Unlike queryTask, each service builds its own query from the request. The order is
        // reversed here: reportService results come first, and its list must accept addAll.
        List<QueryTaskResponseDTO> reportServiceList = reportService.queryTaskAccurate(authoredUser, requestDTO);
        List<QueryTaskResponseDTO> bpmReportList = bpmReportService.queryTaskAccurate(authoredUser, requestDTO);
        reportServiceList.addAll(bpmReportList);
        return ResponseEntityWrapper.wrapperOk(reportServiceList);
    }


    /**
     * 报表的上下行跳转
     */
    @PostMapping({"/row/navigate/report/data/condition" })
    public ResponseEntity<?> navigateReportdata(@RequestAttribute(value = "digi-middleware-auth-user-data") AuthoredUser authoredUser, @RequestBody NavigateReportDataDTO navigateReportDataDTO) {
        // The engine is chosen from the activity id in the row's pageData. It is checked only
        // against bpmActivityWorkitem, while the page-data endpoint also checks task.
        Long backlogId=AnalysisEngineKeyUtils.getActivityIdFromRowData(navigateReportDataDTO.getPageData());
        Map data ;
        if(AnalysisEngineTypeUtils.isPtm(backlogId, FlowEngineTableEnum.bpmActivityWorkitem) ){
            data=reportService.navigateReportdata(authoredUser,navigateReportDataDTO);
        }else {
            data = bpmReportService.navigateReportdata(authoredUser,navigateReportDataDTO);
        }
        return ResponseEntityWrapper.wrapperOk(data);
    }

    /**
     * grape报表的上下行跳转
     */
    @PostMapping({"/row/navigate/grapeReport/data/condition" })
    public ResponseEntity<?> navigateGrapeReportdata(@RequestAttribute(value = "digi-middleware-auth-user-data") AuthoredUser authoredUser,
                                        @RequestBody NavigateGrapeReportDataDTO navigateReportDataDTO) {
        // Same routing as navigateReportdata, but the services return a list of row maps instead
        // of one page map.
        Long backlogId=AnalysisEngineKeyUtils.getActivityIdFromRowData(navigateReportDataDTO.getPageData());
        List<Map<String,Object>> data;
        if(AnalysisEngineTypeUtils.isPtm(backlogId, FlowEngineTableEnum.bpmActivityWorkitem) ){
            data=reportService.navigateGrapeReportData(authoredUser,navigateReportDataDTO);
        }else {
            data= bpmReportService.navigateGrapeReportData(authoredUser,navigateReportDataDTO);
        }
        return ResponseEntityWrapper.wrapperOk(data);
    }


}
