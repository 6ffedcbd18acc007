/*
 * Collects the sub-projects of a project for a set of activity codes and pairs each one with its
 * task panel info. For each activity, the theme-map definition of the project-detail page decides
 * where its sub-projects come from. Activities with no sub-project query action are gathered into
 * one PTM call. For the others, the configured action runs through ATDM on each backlog item's
 * data, source ids are pulled from the JSON result by a dotted path, and the matching project
 * cards are looked up in PTM. Results from both routes are joined before the panels are fetched.
 */
package com.drarenor.athena.atmc.project.service;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.domain.BaseResultDTO;
import com.drarenor.athena.appcore.exception.BusinessException;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.atmc.http.restful.aglie.AglieService;
import com.drarenor.athena.atmc.http.restful.aglie.model.QueryDataByActionVO;
import com.drarenor.athena.atmc.http.restful.atdm.AtdmService;
import com.drarenor.athena.atmc.http.restful.ptm.PtmService;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmBacklogItemDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmProjectCardRecordDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmSubProjectResponseDTO;
import com.drarenor.athena.atmc.http.restful.thememap.ThemeMapService;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmActivityPageDTO;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmActivityResponseDTO;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmPageName;
import com.drarenor.athena.atmc.project.model.SubProjectRequestDTO;
import com.drarenor.athena.atmc.task.model.TaskPanelV2DTO;
import com.drarenor.athena.atmc.task.service.TaskPanelHandleService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.TreeSet;
import java.util.stream.Collectors;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SubProjectQueryServiceImpl implements SubProjectQueryService {
    private static final Logger log = LoggerFactory.getLogger(SubProjectQueryServiceImpl.class);
    @Autowired
    private PtmService ptmService;
    @Autowired
    private ThemeMapService themeMapService;
    @Autowired
    private AglieService aglieService;
    @Autowired
    private TaskPanelHandleService taskPanelHandleService;
    @Autowired
    private AtdmService atdmService;

    @Override
    public List<HashMap<String, Object>> getSubProject(AuthoredUser user, SubProjectRequestDTO subProjectRequest) {
        log.info("getSubProject:{}",JsonUtils.objectToString(subProjectRequest));
        List<PtmSubProjectResponseDTO> subProjects = new ArrayList<>();
        //未配置子项目查询定义的节点，统一查询ptm
        List<String> ptmActivityCodeList = new ArrayList<>();
        // Each activity costs one theme-map call, and its answer only chooses which route handles
        // the activity.
        for (String tmActivityCode : subProjectRequest.getTmActivityCodes()) {
            TmActivityResponseDTO tmActivityResponseDTO = themeMapService.getActivityAction(subProjectRequest.getTmProjectCode(), tmActivityCode, TmPageName.PROJECT_DETAIL_NAME.getValue());
            // A missing level anywhere along pages.subProject.queryAction sends the activity to
            // the PTM batch instead of failing.
            if (tmActivityResponseDTO == null || tmActivityResponseDTO.getPages() == null || tmActivityResponseDTO.getPages().getSubProject() == null || tmActivityResponseDTO.getPages().getSubProject().getQueryAction() == null) {
                ptmActivityCodeList.add(tmActivityCode);
            } else {
                //否则根据子项目查询定义动态查询
                subProjects.addAll(getSubProjectBySourceIds(user, subProjectRequest.getProjectId(), tmActivityCode, tmActivityResponseDTO));
            }
        }
        if (CollectionUtils.isNotEmpty(ptmActivityCodeList)) {
            // One PTM call covers every batched activity, and a null answer counts as no
            // sub-projects.
            List<PtmSubProjectResponseDTO> ptmSubProjects = ptmService.getSubProject(subProjectRequest.getProjectId(), ptmActivityCodeList);
            if (ptmSubProjects != null) {
                subProjects.addAll(ptmSubProjects);
            }
        }

        List<HashMap<String, Object>> result = new ArrayList<>();
        // Returning here skips the per-sub-project panel calls, and the caller gets an empty
        // mutable list rather than null.
        if (CollectionUtils.isEmpty(subProjects)) {
            return result;
        }
        for (PtmSubProjectResponseDTO subProject : subProjects) {
            // One task-panel lookup is made per sub-project, as the requesting user, and the panel
            // is stored unchanged under taskRouteInfo.
            TaskPanelV2DTO taskPanelV2DTO = taskPanelHandleService.taskEnginePanelInfo(subProject.getId(), user);
            HashMap<String, Object> project = new HashMap<>();
            project.put("subProjectId", subProject.getId());
            project.put("state", subProject.getState());
            project.put("taskRouteInfo", taskPanelV2DTO);
            result.add(project);
        }
        return result;
    }

    /**
     * The caller only reaches this with a non-null queryAction, so the checks below mostly catch a
     * missing subProjectCode or sourceIdField, each throwing a BusinessException that names the
     * activity.
     */
    private List<PtmSubProjectResponseDTO> getSubProjectBySourceIds(AuthoredUser user, Long projectId, String tmActivityCode, TmActivityResponseDTO tmActivityResponseDTO) {
        TmActivityPageDTO.SubProject subProject = tmActivityResponseDTO.getPages().getSubProject();
        if (StringUtils.isEmpty(subProject.getSubProjectCode())) {
            throw BusinessException.create(String.format("任务%s定义查找子项目时，缺少字段subProjectCode", tmActivityCode));
        }
        if (StringUtils.isEmpty(subProject.getSourceIdField())) {
            throw BusinessException.create(String.format("任务%s定义查找子项目时，缺少字段sourceIdField", tmActivityCode));
        }
        if (subProject.getQueryAction() == null) {
            throw BusinessException.create(String.format("任务%s定义查找子项目时，缺少字段queryAction", tmActivityCode));
        }
        // sourceIdField is a dotted path of at most two segments; for example "x.id" splits into
        // ["x","id"], and a three-segment path is rejected.
        String[] fields = subProject.getSourceIdField().split("\\.");
        if (fields.length > 2) {
            throw BusinessException.create(String.format("任务%s定义查找子项目时，字段sourceIdField最多支持2层结构", tmActivityCode));
        }
        List<PtmSubProjectResponseDTO> result = new ArrayList<>();
        List<PtmBacklogItemDTO> ptmBacklogItemDTOS = ptmService.getBacklogByProjectCardIdAndTaskCode(projectId, tmActivityCode);
        // Items with null or empty data are skipped, because that data is what the query action
        // runs against.
        for (PtmBacklogItemDTO ptmBacklogItemDTO : ptmBacklogItemDTOS) {
            if (ptmBacklogItemDTO.getData() == null || ptmBacklogItemDTO.getData().size() == 0) {
                continue;
            }
            QueryDataByActionVO queryDataByActionVO = new QueryDataByActionVO();
            queryDataByActionVO.setTmAction(subProject.getQueryAction());
            queryDataByActionVO.setBpmData(ptmBacklogItemDTO.getData());
            queryDataByActionVO.setBusinessUnit(ptmBacklogItemDTO.getBusinessUnit());
            BaseResultDTO<JSONObject> queryData = atdmService.getDataByAction(queryDataByActionVO);
            List<String> allSourceIds = new ArrayList<>();
            // Only a 200 status with a data key is read; any other answer gives no source ids, and
            // the item adds nothing.
            if (queryData.getStatus() == 200 && queryData.getResponse() != null && queryData.getResponse().containsKey("data")) {
                // The first path segment is overwritten with the response's data key, so the
                // configured first segment is never looked up and "x.id" reads data.id. The array
                // is shared across loop iterations, so the overwrite persists for later items.
                fields[0]="data";
                getFieldValue(fields, queryData.getResponse(), allSourceIds);
            }

            if (allSourceIds.size() > 0) {
                // The map is built once per item and source_ids is overwritten for each id, so
                // each PTM call filters by one source id within the user's tenant and the
                // sub-project definition code.
                HashMap<String, String> condition = new HashMap<>();
                condition.put("tenant_id", user.getTenantId());
                condition.put("project_def_code", subProject.getSubProjectCode());
                for (String allSourceId : allSourceIds) {
                    condition.put("source_ids", allSourceId);
                    List<PtmProjectCardRecordDTO> projectCardRecordDTOS = ptmService.getProjectCardByCondition(condition);
                    for (PtmProjectCardRecordDTO projectCardRecordDTO : projectCardRecordDTOS) {
                        PtmSubProjectResponseDTO subProjectResponseDTO = new PtmSubProjectResponseDTO();
                        subProjectResponseDTO.setId(projectCardRecordDTO.getId());
                        subProjectResponseDTO.setState(projectCardRecordDTO.getState());
                        result.add(subProjectResponseDTO);
                    }
                }
            }
        }

        // A card reached through several source ids or backlog items collapses to a single entry.
        return distinctById(result);
    }

    /**
     * 通过Id去重
     */
    private List<PtmSubProjectResponseDTO> distinctById(List<PtmSubProjectResponseDTO> result) {
        // Null elements and null ids are dropped first, which keeps the comparator away from null
        // keys. The TreeSet keyed on id then keeps the first element seen for each id and returns
        // the list sorted by ascending id, not in query order.
        return result.stream()
                .filter(Objects::nonNull)
                .filter(ele -> Objects.nonNull(ele.getId()))
                .collect(Collectors.collectingAndThen(
                        Collectors.toCollection(() -> new TreeSet<>(Comparator.comparing(PtmSubProjectResponseDTO::getId))),
                        ArrayList::new
                ));
    }

    /**
     * Follows the path in fields starting from data, and appends each value found at the last
     * segment to allSourceIds unless it is already there. An array at an earlier segment fans out,
     * applying the remaining segments to each element, which must be a JSONObject. Example:
     * ["data","id"] on {"data":[{"id":"A"},{"id":"B"},{"id":"A"}]} adds "A" and "B".
     */
    private void getFieldValue(String[] fields, JSONObject data, List<String> allSourceIds) {
        // The loop ends at the first missing key or null object, so an absent path adds nothing
        // rather than failing.
        for (int i = 0; i < fields.length && data != null && data.containsKey(fields[i]); i++) {
            if (data.get(fields[i]) instanceof JSONArray) {
                if (i == fields.length - 1) {
                    break;
                }
                JSONArray jsonArray = data.getJSONArray(fields[i]);
                //截取剩余字段
                String[] subFields = Arrays.stream(ArrayUtils.subarray(fields, i + 1, fields.length)).map(Object::toString).collect(Collectors.toList()).toArray(new String[0]);
                for (Object o : jsonArray) {
                    getFieldValue(subFields, (JSONObject) o, allSourceIds);
                }
            } else if (data.get(fields[i]) instanceof JSONObject) {
                if (i == fields.length - 1) {
                    break;
                }
                JSONObject subData = data.getJSONObject(fields[i]);
                String[] subFields = Arrays.stream(ArrayUtils.subarray(fields, i + 1, fields.length)).map(Object::toString).collect(Collectors.toList()).toArray(new String[0]);
                getFieldValue(subFields, subData, allSourceIds);
            }
            if (i == fields.length - 1) {
                // Reached only for a scalar at the last segment, since an array or object there
                // breaks out first. getString renders a number as text, and the contains check
                // keeps ids unique in insertion order.
                String value = data.getString(fields[i]);
                if (!allSourceIds.contains(value)) {
                    allSourceIds.add(value);
                }

            }
        }
    }
}
