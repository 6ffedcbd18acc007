/*
 * Implements the combined project-and-task search for the home page. dealSearchParam copies the
 * name and type into a SearchDto and marks any type other than null, 0 or 1 with a sentinel.
 * dealSearch then splits the name into terms, saves them as a home-page search record and collects
 * matching project and task card ids. It loads details for those ids from the flow-engine index
 * tables and from the task-engine service, and keeps only the requested type. dealSearchResult
 * drops entries whose project definition code is explicitly denied app permission and maps the
 * rest to SearchResp with localized names, while dealAccessSearchResult returns its input
 * unchanged.
 */
package com.drarenor.athena.atmc.search.service.impl;

import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.MessageUtils;
import com.drarenor.athena.atmc.dao.search.IndexSearchMapper;
import com.drarenor.athena.atmc.enums.PtmCardTypeEnum;
import com.drarenor.athena.atmc.http.domain.search.SearchDto;
import com.drarenor.athena.atmc.http.domain.search.SearchPojo;
import com.drarenor.athena.atmc.http.restful.ptm.PtmService;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmBacklogRecordDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmProjectCardRecordDTO;
import com.drarenor.athena.atmc.permission.model.dto.AppPermissionDTO;
import com.drarenor.athena.atmc.permission.service.AppPermissionService;
import com.drarenor.athena.atmc.search.data.IndexSearchData;
import com.drarenor.athena.atmc.search.dto.SearchRecordTypeEnum;
import com.drarenor.athena.atmc.search.req.SearchReq;
import com.drarenor.athena.atmc.search.resp.SearchResp;
import com.drarenor.athena.atmc.search.service.SearchBaseService;
import com.drarenor.athena.atmc.search.service.SearchRecordService;
import com.drarenor.athena.atmc.search.service.SearchRecordUtil;
import com.drarenor.athena.atmc.taskWorkitemMessage.service.TaskWorkitemMessageService;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 搜索引擎服务实现-整合所有引擎的项目和任务
 *
 */
@Service("taskAndProjectSearch")
public class TaskAndProjectSearchImpl implements SearchBaseService {

    private final static int SEARCH_TASK = 0;
    private final static int SEARCH_PROJECT = 1;
    private final static String TYPE_PROJECT = "0"; //给阿斯达的项目类型
    private final static String TYPE_TASK = "1"; //给阿斯达的任务类型
    private final static String STATE_PROCESSING = "1"; //进行中状态
    /**
     * Sentinel type set by dealSearchParam for unsupported types; dealSearch returns an empty list
     * as soon as it sees it.
     */
    private static final int NOT_NEED_SEARCH = -999;
    private final IndexSearchMapper indexSearchMapper;
    private final TaskWorkitemMessageService taskWorkitemMessageService;
    private final SearchRecordService searchRecordService;


    /**
     * Field-injected, unlike the three constructor-injected collaborators; used for the permission
     * check and the task-engine lookups.
     */
    @Autowired
    private AppPermissionService appPermissionService;
    @Autowired
    private PtmService ptmService;

    /**
     * Spring can call this private constructor reflectively; as the only constructor, it always
     * sets the three final fields.
     */
    @Autowired
    private TaskAndProjectSearchImpl(IndexSearchMapper indexSearchMapper, TaskWorkitemMessageService taskWorkitemMessageService, SearchRecordService searchRecordService) {
        this.indexSearchMapper = indexSearchMapper;
        this.taskWorkitemMessageService = taskWorkitemMessageService;
        this.searchRecordService = searchRecordService;
    }

    @Override
    public SearchDto dealSearchParam(AuthoredUser user, SearchReq req) {
        SearchDto dto = new SearchDto();
        dto.setName(req.getName());
        dto.setType(req.getType());

        // Example: type 2 or -1 is replaced by -999, so no search runs; null keeps both projects
        // and tasks, while 0 and 1 later select one kind.
        if(Objects.isNull(req.getType()) ||Objects.equals(req.getType(),0) || Objects.equals(req.getType(),1)){
            //正常不用处理
        }else{
            //传递的参数与接口不符合
            dto.setType(NOT_NEED_SEARCH);
        }

        // User and tenant come from the passed user, not from the request.
        dto.setUserId(user.getUserId());
        dto.setTenantId(user.getTenantId());
        return dto;
    }

    @Override
    public List<SearchPojo> dealSearch(AuthoredUser user, SearchDto dto) {

        //项目，任务搜索不用相关实体数据搜索，直接返回
        if(null != dto.getType() && dto.getType().equals(NOT_NEED_SEARCH)){
            // The sentinel stops here, before any term split or history write.
            return new ArrayList<>();
        }
        // 查询
        // 关键词拼接多个
        List<String> searchTerms = SearchRecordUtil.splitTerm(dto.getName());
        // No usable terms means no history record is written and the result is empty.
        if (CollectionUtils.isEmpty(searchTerms)) {
            return Lists.newArrayList();
        }
        // The history write and the card lookups use the user from the auth context, not the user
        // argument.
        AuthoredUser authoredUser = AppAuthContextHolder.getContext().getAuthoredUser();
        // The terms are joined back into one string for the record; in the SearchRecordServiceImpl
        // shown, database failures are logged rather than thrown, so the search goes on.
        searchRecordService.insertOrUpdate(authoredUser, SearchRecordTypeEnum.home_page.getType(), SearchRecordUtil.joinTerm(searchTerms));

        List<SearchPojo> resultList = Lists.newArrayList();

        //1、根据搜索条件查询项目
        List<Long> projectCardIds = taskWorkitemMessageService.findProjectCardByTerms(authoredUser, searchTerms);
        //1.1、 根据项目查询项目信息
        List<SearchPojo> searchProjectResultList = findProjectInfo(projectCardIds);
        // Projects are appended before tasks, so that is the result order before filtering.
        resultList.addAll(searchProjectResultList);

        //2、根据搜索条件查询任务
        Set<Long> taskCardIds = taskWorkitemMessageService.findTaskCardByTerms(authoredUser, searchTerms, false);
        //2.3 根据任务id查询任务信息
        List<SearchPojo> searchTaskResultList = findTaskInfo(new ArrayList<>(taskCardIds));
        resultList.addAll(searchTaskResultList);

        if (CollectionUtils.isNotEmpty(resultList) && dto.getType() != null) {
            // Type strings are parsed to compare with the requested Integer: 0 keeps entries typed
            // "0" (TYPE_PROJECT for task-engine projects) and 1 keeps entries typed "1"
            // (TYPE_TASK); a null type skips filtering.
            resultList = resultList.stream().filter(result -> Objects.equals(Integer.valueOf(result.getType()), dto.getType())).collect(Collectors.toList());
        }

        return resultList;
    }

    /**
     * 任务搜索结果
     *
     * @param taskCardIds task ids
     * @return 任务列表
     */
    private List<SearchPojo> findTaskInfo(List<Long> taskCardIds) {
        List<SearchPojo> resultList = Lists.newArrayList();
        //判断是否为空
        if(CollectionUtils.isEmpty(taskCardIds)){
            return resultList;
        }
        //2.1 flowEngine的任务
        List<IndexSearchData> taskDataList = indexSearchMapper.queryFlowEngineTaskByWorkItemIds(taskCardIds);
        if (CollectionUtils.isNotEmpty(taskDataList)) {
            List<SearchPojo> convert = convertDataToDto(taskDataList);
            resultList.addAll(convert);
        }
        //2.2、 任务引擎的任务
        List<PtmBacklogRecordDTO> ptmBacklogCards = ptmService.getBacklogRecordByBacklogIds(taskCardIds);
        if (CollectionUtils.isNotEmpty(ptmBacklogCards)) {
            List<SearchPojo> convert = convert(ptmBacklogCards);
            resultList.addAll(convert);
        }
        return resultList;
    }

    /**
     * 项目搜索结果
     *
     * @param projectCardIds project ids
     * @return 项目列表
     */
    private List<SearchPojo> findProjectInfo(List<Long> projectCardIds) {

        List<SearchPojo> resultList = Lists.newArrayList();
        //判断是否为空
        if(CollectionUtils.isEmpty(projectCardIds)){
            return resultList;
        }
        //1.1、 flowEngine的项目数据
        List<IndexSearchData> flowEngineProjects = indexSearchMapper.queryFlowEngineProjectByTaskIds(projectCardIds);
        if (CollectionUtils.isNotEmpty(flowEngineProjects)) {
            List<SearchPojo> convert = convertDataToDto(flowEngineProjects);
            resultList.addAll(convert);
        }

        //1.2、 任务引擎的项目数据
        List<PtmProjectCardRecordDTO> taskEngineProjects = ptmService.getProjectCardRecordByProjectCardIds(projectCardIds);
        if (CollectionUtils.isNotEmpty(taskEngineProjects)) {
            List<SearchPojo> convert = convertTaskEngineProject(taskEngineProjects);
            resultList.addAll(convert);
        }
        return resultList;
    }

    private List<SearchPojo> convert(Collection<PtmBacklogRecordDTO> ptmBacklogCards) {
        List<SearchPojo> searchResultList = new ArrayList<>();
        SearchPojo searchRet;
        for (PtmBacklogRecordDTO ptmBacklogCard: ptmBacklogCards) {
            searchRet = new SearchPojo();
            searchRet.setId(ptmBacklogCard.getId());
            searchRet.setCode(ptmBacklogCard.getTaskDefCode());
            searchRet.setName(ptmBacklogCard.getName());
            searchRet.setTenantId(ptmBacklogCard.getTenantId());
            // Every task-engine backlog row is reported as a processing task, whatever its own
            // state.
            searchRet.setEngineType("TaskEngine");
            searchRet.setState(STATE_PROCESSING);
            searchRet.setType(TYPE_TASK);
            // Start falls back to the create time when missing; end prefers the planned end time
            // over the actual end time.
            searchRet.setStartTime(null != ptmBacklogCard.getStartTime() ? ptmBacklogCard.getStartTime() : ptmBacklogCard.getCreateTime());
            searchRet.setEndTime(null != ptmBacklogCard.getPlanEndTime() ? ptmBacklogCard.getPlanEndTime() : ptmBacklogCard.getEndTime());
            searchRet.setProjectDefCode(ptmBacklogCard.getProjectDefCode());
            searchRet.setTaskDefCode(ptmBacklogCard.getTaskDefCode());
            searchRet.setTaskDefPattern(ptmBacklogCard.getTaskDefPattern());
            searchRet.setTaskDefCategory(ptmBacklogCard.getTaskDefCategory());
            searchResultList.add(searchRet);
        }
        return searchResultList;
    }

    private List<SearchPojo> convertTaskEngineProject(List<PtmProjectCardRecordDTO> projects) {
        List<SearchPojo> searchResultList = new ArrayList<>();
        SearchPojo searchRet;
        for (PtmProjectCardRecordDTO project: projects) {
            searchRet = new SearchPojo();
            searchRet.setId(project.getId());
            searchRet.setCode(project.getProjectDefCode());
            // The name prefers the instance project name and falls back to the definition name
            // when that is blank.
            searchRet.setName(StringUtils.isNotBlank(project.getProjectName()) ? project.getProjectName() : project.getProjectDefName());
            searchRet.setTenantId(project.getTenantId());
            searchRet.setEngineType("TaskEngine");
            searchRet.setType(TYPE_PROJECT);
            searchRet.setState(STATE_PROCESSING);
            searchRet.setStartTime(project.getStartTime());
            searchRet.setEndTime(project.getEndTime());
            searchRet.setProjectDefCode(project.getProjectDefCode());
            searchResultList.add(searchRet);
        }
        return searchResultList;
    }

    @Override
    public List<SearchResp> dealSearchResult(List<SearchPojo> dto) {
        List<SearchResp> result = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(dto)) {
            // Distinct codes let one permission call cover all results.
            List<String> projectDefCode = dto.stream().map(SearchPojo::getProjectDefCode).distinct().collect(Collectors.toList());
            List<AppPermissionDTO> appPermissionDTOList = appPermissionService.checkCodeAppPermission(PtmCardTypeEnum.PROJECT.getType(), projectDefCode);
            Map<String, AppPermissionDTO> permissionDTOMap = Maps.newHashMap();
            if (CollectionUtils.isNotEmpty(appPermissionDTOList)) {
                // When codes repeat, the first permission entry returned wins.
                permissionDTOMap = appPermissionDTOList.stream().collect(Collectors.toMap(AppPermissionDTO::getCode, t -> t, (oldKey, newKey) -> oldKey));
            }
            for (SearchPojo tempData : dto) {
                // 过滤掉没有权限的
                AppPermissionDTO appPermissionDTO = permissionDTOMap.get(tempData.getProjectDefCode());
                // Only an explicit denial drops an item; codes absent from the permission map are
                // kept.
                if (appPermissionDTO != null && !appPermissionDTO.getHasAppPermission()) {
                    continue;
                }
                SearchResp resp = new SearchResp();
                // Copies the properties whose names and types match from the pojo onto the
                // response.
                BeanUtils.copyProperties(tempData, resp);
                // The name is passed through MessageUtils for the current language before it is
                // returned.
                resp.setName(MessageUtils.getMessageByCurrentLanguage(resp.getName()));
                // The code is overwritten with the id, e.g. id 42 gives code "42", replacing any
                // definition code copied above.
                resp.setCode(String.valueOf(resp.getId()));
                resp.setEngineType(tempData.getEngineType());
                result.add(resp);
            }
        }
        return result;
    }

    @Override
    public List<SearchResp> dealAccessSearchResult(AuthoredUser user, List<SearchResp> dto) {
        // No extra access filtering is done; the list is returned as given.
        return dto;
    }

    private List<SearchPojo> convertDataToDto(Collection<IndexSearchData> retList) {
        List<SearchPojo> result = new ArrayList<>();
        for (IndexSearchData tempData : retList) {
            SearchPojo pojo = new SearchPojo();
            // Flow-engine rows are mapped only by matching property names, so their type, state
            // and engine type come from IndexSearchData itself.
            org.springframework.beans.BeanUtils.copyProperties(tempData, pojo);
            result.add(pojo);
        }
        return result;
    }

}
