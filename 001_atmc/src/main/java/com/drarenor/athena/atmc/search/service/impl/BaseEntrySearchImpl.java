/*
 * Searches basic data entries, reports and startable projects, and drops the results the user may
 * not see. dealSearchParam narrows the request type, dealSearch queries ThemeMapService and
 * dedupes, and dealSearchResult copies each hit into a SearchResp. dealAccessSearchResult then
 * removes sub-reports, results whose module the user has not enabled, and results whose code the
 * permission service marks forbidden. IndexSearchServiceImpl calls these four methods in that
 * order, each feeding the next.
 */
package com.drarenor.athena.atmc.search.service.impl;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.http.domain.search.SearchDto;
import com.drarenor.athena.atmc.http.domain.search.SearchPojo;
import com.drarenor.athena.atmc.http.env.EnvProperties;
import com.drarenor.athena.atmc.http.restful.audc.AudcService;
import com.drarenor.athena.atmc.http.restful.audc.model.ActionPermissionDTO;
import com.drarenor.athena.atmc.http.restful.audc.model.ActivityAccessibleDTO;
import com.drarenor.athena.atmc.http.restful.audc.model.FunctionPermissionDTO;
import com.drarenor.athena.atmc.http.restful.audc.model.TypeActivitiesAccessibleDTO;
import com.drarenor.athena.atmc.http.restful.audc.model.TypeActivitiesDTO;
import com.drarenor.athena.atmc.http.restful.thememap.ThemeMapService;
import com.drarenor.athena.atmc.search.req.SearchReq;
import com.drarenor.athena.atmc.search.resp.SearchResp;
import com.drarenor.athena.atmc.search.service.SearchBaseService;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.web.client.RestTemplate;

/**
 * 基础资料、报表、发起项目搜索
 */
@Service("baseEntrySearch")
public class BaseEntrySearchImpl implements SearchBaseService {

    /**
     * The integer codes are compared with the request's type; the string forms below are compared
     * with SearchResp.getType, which is a String.
     */
    private static final int APPLY_PROJECT_TYPE = 2;
    public static final int APPLY_ENTRY_TYPE = 3;
    public static final int APPLY_REPORT_TYPE = 4;

    private static final String APPLY_PROJECT_TYPE_STR = "2";
    public static final String APPLY_ENTRY_TYPE_STR = "3";
    public static final String APPLY_REPORT_TYPE_STR = "4";

    /**
     * Type written into the SearchDto when the request asks for a kind other than 2, 3 or 4.
     */
    private static final int NOT_NEED_SEARCH = -999;

    /**
     * Module codes of the app "Athena" whose enable action getForbiddenActivity reads; they map to
     * entries, reports and projects.
     */
    private static final List<String> CHECK_MODULE = Lists.newArrayList("athena-basicDataEntry", "report","start-project");

    @Autowired
    EnvProperties envProperties;
    @Autowired
    RestTemplate restTemplate;
    @Autowired
    AudcService audcService;
    @Autowired
    ThemeMapService themeMapService;

    @Override
    public SearchDto dealSearchParam(AuthoredUser user, SearchReq req) {
        SearchDto dto = new SearchDto();
        dto.setName(req.getName());
        // A null type passes through unchanged, 2, 3 and 4 are kept, and any other value, such as
        // 0 or 1, becomes NOT_NEED_SEARCH.
        if(!Objects.isNull(req.getType()) &&
                !Objects.equals(req.getType(), APPLY_PROJECT_TYPE) &&
                !Objects.equals(req.getType(), APPLY_ENTRY_TYPE) &&
                !Objects.equals(req.getType(), APPLY_REPORT_TYPE)) {
            dto.setType(NOT_NEED_SEARCH);
        } else {
            dto.setType(req.getType());
        }

        return dto;
    }

    @Override
    public List<SearchPojo> dealSearch(AuthoredUser user, SearchDto dto) {
        List<SearchPojo> searchPojoList = themeMapService.dealSearch(dto);
        // A null or empty result is returned as it came from ThemeMapService. Otherwise a TreeSet
        // keyed on type + ";" + code keeps the first hit of each key and orders the hits by that
        // string. For example, (3,A),(4,B),(3,A) gives [(3,A),(4,B)].
        if(!CollectionUtils.isEmpty(searchPojoList)){
            //按type和code去重
            searchPojoList = searchPojoList.stream().collect(
                    Collectors.collectingAndThen(Collectors.toCollection(
                            () -> new TreeSet<>( Comparator.comparing((SearchPojo pojo) -> pojo.getType() + ";" + pojo.getCode()))), ArrayList<SearchPojo>::new));

        }
        return searchPojoList;
    }

    @Override
    public List<SearchResp> dealSearchResult(List<SearchPojo> dto) {
        List<SearchResp> result = new ArrayList<>();
        // dto must not be null. BeanUtils.copyProperties copies each property that both classes
        // share by name with assignable types, and the output keeps the input order.
        for (SearchPojo tempData: dto ) {
            SearchResp resp = new SearchResp();
            BeanUtils.copyProperties(tempData, resp);
            result.add(resp);
        }
        return result;
    }

    /**
     * Works in place: the list passed in is filtered and that same list is returned. Hidden
     * sub-reports are removed before checkList is built, so they never reach the permission calls.
     */
    @Override
    public List<SearchResp> dealAccessSearchResult(AuthoredUser user, List<SearchResp> dto) {
        //不是第一层报表隐藏处理
        dealHiddenSearchResult(dto);
        //密级处理
        List<TypeActivitiesDTO> checkList = dealAccessParams(dto);
        // getForbiddenActivity returns no removals when checkList is empty, which happens only
        // when dto is empty, since every type group produces one entry.
        List<SearchResp> removeList = getForbiddenActivity(user, dto, checkList);
        if(!CollectionUtils.isEmpty(removeList)) {
            dto.removeAll(removeList);
        }
        return dto;
    }

    /**
     * 隐藏报表的子项处理
     * @param dto
     * @return
     */
    private List<SearchResp> dealHiddenSearchResult(List<SearchResp> dto){
        // Only type "4" results whose subReport is TRUE are removed; a null subReport counts as
        // false, so such reports stay.
        dto.removeIf(searchResp -> StringUtils.equals(APPLY_REPORT_TYPE_STR, searchResp.getType()) && BooleanUtils.isTrue(searchResp.getSubReport()));
        return dto;
    }

    private List<TypeActivitiesDTO> dealAccessParams(List<SearchResp> baseEntryResp) {
        //密级处理
        List<TypeActivitiesDTO> checkList = Lists.newArrayList();
        // groupingBy cannot take a null key, so a result with a null type makes this collector
        // throw.
        Map<String, List<SearchResp>> groupSearch = baseEntryResp.stream().collect(Collectors.groupingBy(SearchResp::getType));
        // Each distinct type yields one entry holding all the codes of its group, in no set group
        // order. "0" and "1" get the task category, "2" gets the project category, "3" gets type
        // "0" and "4" gets type "1"; an unknown type keeps a null category and an empty type.
        // Example: codes a and b of type 3 plus c of type 4 give two entries, type "0" with [a,b]
        // and type "1" with [c].
        groupSearch.forEach((k,v) -> {
            TypeActivitiesDTO typeActivitiesDTO = new TypeActivitiesDTO();
            Integer category = null;
            String type = "";
            switch (k){
                case "0" : case "1" :
                    category = TypeActivitiesDTO.CATEGORY_TASK;
                    break;
                case "2" :
                    category = TypeActivitiesDTO.CATEGORY_PROJECT;
                    break;
                case "3" :
                    type = "0";
                    break;
                case "4" :
                    type = "1";
                    break;
                default:
                    break;
            }
            typeActivitiesDTO.setType(type);
            typeActivitiesDTO.setCategory(category);
            typeActivitiesDTO.setTmActivityIdList(v.stream().map(SearchResp::getCode).collect(Collectors.toList()));
            checkList.add(typeActivitiesDTO);
        });
        return checkList;
    }

    /**
     * 密级处理 + 是否启用校验
     * @param user
     * @param baseEntryResp
     * @param checkList
     */
    private List<SearchResp> getForbiddenActivity(AuthoredUser user, List<SearchResp> baseEntryResp, List<TypeActivitiesDTO> checkList) {
        if(CollectionUtils.isEmpty(checkList)) return Lists.newArrayList();
        // Each flag starts true. It turns false only when the user's "Athena" permissions for that
        // module contain an "enable" action whose restriction is anything other than "allow". If
        // no permissions are returned, all three flags stay true.
        Boolean checkBaseData = true, checkStatement = true, checStartProject = true;
        List<FunctionPermissionDTO> functionPermissionList = audcService.checkUserAppAccess(user, "Athena");
        //基础资料启用判断
        if(!CollectionUtils.isEmpty(functionPermissionList)){
            List<FunctionPermissionDTO> checkModuleList = functionPermissionList.stream()
                    .filter(s -> StringUtils.equals("Athena", s.getAppCode()) && CHECK_MODULE.contains(s.getModuleCode())).collect(Collectors.toList());
            if(!CollectionUtils.isEmpty(checkModuleList)){
                for (FunctionPermissionDTO functionPermissionDTO : checkModuleList) {
                    if(!CollectionUtils.isEmpty(functionPermissionDTO.getAction())){
                        for (ActionPermissionDTO actionPermissionDTO : functionPermissionDTO.getAction()) {
                            if(StringUtils.equals("enable", actionPermissionDTO.getId()) && !StringUtils.equals(
                                    "allow", actionPermissionDTO.getRestriction())){
                                if(StringUtils.equals("athena-basicDataEntry", functionPermissionDTO.getModuleCode())){
                                    checkBaseData = false;
                                }
                                if(StringUtils.equals("report", functionPermissionDTO.getModuleCode())){
                                    checkStatement = false;
                                }
                                if(StringUtils.equals("start-project", functionPermissionDTO.getModuleCode())){
                                    checStartProject = false;
                                }
                            }
                        }
                    }
                }
            }
        }
        // One access call per type group, so each item is checked only within its own group.
        Map<String, List<TypeActivitiesAccessibleDTO>> accessMap = new HashMap<>();
        // dealAccessParams on a single group returns one entry, so each call sends the codes of
        // one type, and the reply is stored under that type. Groups whose items a disabled module
        // later removes are still sent.
        baseEntryResp.stream().collect(Collectors.groupingBy(SearchResp::getType))
                .forEach((k, v) -> accessMap.put(k, audcService.checkAccessActivity(user, dealAccessParams(v))));
        List<SearchResp> removeList = Lists.newArrayList();
        for (SearchResp resp: baseEntryResp ) {
            // A disabled module removes every result of its type before any per-code check: type
            // "3" follows checkBaseData, "2" follows checStartProject and "4" follows
            // checkStatement.
            if(StringUtils.equals(APPLY_ENTRY_TYPE_STR, resp.getType()) && !checkBaseData){
                removeList.add(resp);
                continue;
            }
            if(StringUtils.equals(APPLY_PROJECT_TYPE_STR, resp.getType()) && !checStartProject){
                removeList.add(resp);
                continue;
            }
            if(StringUtils.equals(APPLY_REPORT_TYPE_STR, resp.getType()) && !checkStatement){
                removeList.add(resp);
                continue;
            }
            // Matched by code within the item's own type group. An item is removed if any entry for
            // its code is "forbidden", and it can be added more than once.
            List<TypeActivitiesAccessibleDTO> accessList = accessMap.get(resp.getType());
            // accessList is the reply for this item's own type, so a code marked forbidden under
            // another type has no effect on this item.
            accessList.stream().forEach(access ->{
                List<ActivityAccessibleDTO> accessResult = access.getActivityAccessibleList();
                if(!CollectionUtils.isEmpty(accessResult)){
                    accessResult.stream().forEach(auth ->{
                        if(Objects.equals(auth.getTmActivityId(), resp.getCode()) && Objects.equals("forbidden", auth.getAccess())){
                            removeList.add(resp);
                        }
                    });
                }
            });
        }
        // dealAccessSearchResult takes these items out of its list with removeAll.
        return removeList;
    }
}
