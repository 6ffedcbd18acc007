/*
 * Finds task cards for a search. The inherited BK lookup on the "workitem" type yields work item
 * ids. PTM records for those ids are loaded and kept only if the user may see them. The kept
 * records become task domain results keyed by backlog id. filterTaskCard decides visibility for
 * each record with four checks in a fixed order, backed by the proxy, pinning and
 * personnel-structure services; beyond the injected services, no state is shared between calls.
 */
package com.drarenor.athena.atmc.task.service.domain.search.searcher;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.constant.ErrorTypeEnum;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.atmc.http.constant.ErrorCodeEnum;
import com.drarenor.athena.atmc.http.restful.eoc.EocService;
import com.drarenor.athena.atmc.http.restful.iam.model.ProxyUserDTO;
import com.drarenor.athena.atmc.http.restful.ptm.PtmService;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmBacklogItemDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmWorkItemRecordDTO;
import com.drarenor.athena.atmc.message.constant.PersonnelStructureEnum;
import com.drarenor.athena.atmc.pinning.service.BpmTaskPinningUserService;
import com.drarenor.athena.atmc.project.model.PersonnelStructureDTO;
import com.drarenor.athena.atmc.project.model.PersonnelStructureVO;
import com.drarenor.athena.atmc.project.service.ProjectHandleService;
import com.drarenor.athena.atmc.task.model.DomainSearchException;
import com.drarenor.athena.atmc.task.model.domain.search.DomainDTO;
import com.drarenor.athena.atmc.task.model.domain.search.DomainSearchParameter;
import com.drarenor.athena.atmc.task.model.domain.search.DomainTypeEnum;
import com.google.common.collect.Lists;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
@Slf4j
public class TaskDomainWithBKSearcher extends DomainWithBKSearcher implements DomainSearcher {

    @Autowired
    private PtmService ptmService;
    @Autowired
    private ProjectHandleService projectHandleService;
    @Autowired
    private BpmTaskPinningUserService bpmTaskPinningUserService;
    @Autowired
    protected EocService eocService;

    @Override
    public String domainType() {
        return DomainTypeEnum.task.name();
    }

    @Override
    public List<DomainDTO> searchDomain(AuthoredUser user, DomainSearchParameter domainSearchParameter, Map<String, Object> data) throws DomainSearchException {
        //检索任务id
        LinkedHashMap<String, Object> linkedHashMap = new LinkedHashMap<>(data);
        // Copies data into a LinkedHashMap, which keeps the caller's entry order, and asks the
        // inherited BK search for work item ids within the user's tenant.
        List<Long> taskIds = searchDomainIdWithBK(user.getTenantId(), "workitem", linkedHashMap);
        // No ids means no match: an empty list comes back without calling PTM and without the
        // permission error that filterTaskCard would raise.
        if (CollectionUtils.isEmpty(taskIds)) {
            return Lists.newArrayList();
        }
        //检索任务卡、如果没有任务卡权限则抛出异常
        List<PtmWorkItemRecordDTO> taskList = ptmService.getWorkItemRecordByWorkItemIds(taskIds);
        // Throws ATMC_DOMAIN_NO_OPEN_TASK_PERMISSION when records were found but none passes the
        // permission checks.
        List<PtmWorkItemRecordDTO> ptmWorkItemRecordDTOS = filterTaskCard(user, taskList);
        return toDomain(ptmWorkItemRecordDTOS);
    }

    // 检索出来的任务卡、按权限过滤
    private List<PtmWorkItemRecordDTO> filterTaskCard(AuthoredUser user,
                                                      List<PtmWorkItemRecordDTO> ptmBacklogItemDtoList) {
        // A null or empty input returns an empty list here, so the permission exception below is
        // reached only when at least one record existed.
        if (CollectionUtils.isEmpty(ptmBacklogItemDtoList)) {
            return Lists.newArrayList();
        }

        List<PtmWorkItemRecordDTO> result = Lists.newArrayList();
        // A record is kept by the first check that passes, and continue skips the rest. Every
        // record not yet kept goes on to the next check, so the proxy, pinning and personnel
        // lookups are called again for each such record.
        for (PtmWorkItemRecordDTO ptmWorkItemRecordDTO : ptmBacklogItemDtoList) {
            //若任务的负责人是当前用户则包含
            if (StringUtils.equals(ptmWorkItemRecordDTO.getPerformerId(), user.getUserId()) &&
                    StringUtils.equals(ptmWorkItemRecordDTO.getTenantId(), user.getTenantId())) {
                result.add(ptmWorkItemRecordDTO);
                continue;
            }
            //若任务的负责人在当前用户的代理对象中则包含
            if (isProxyTargetTask(ptmWorkItemRecordDTO.getPerformerId(), user)) {
                result.add(ptmWorkItemRecordDTO);
                continue;
            }
            //若用户钉选了该任务所属的项目卡则包含
            else if (isPinningTask(ptmWorkItemRecordDTO.getProjectCardId(), user)) {
                result.add(ptmWorkItemRecordDTO);
                continue;
            }
            //若任务的负责人在当前用户的下属员工中、则包含
            if (isTeamPerson(ptmWorkItemRecordDTO.getPerformerId(), user)) {
                result.add(ptmWorkItemRecordDTO);
                continue;
            }
        }
        //按时间倒序排序
        result.sort((p1, p2) ->
                                    p2.getCreateTime().compareTo(p1.getCreateTime()));
        // The sort above puts the newest createTime first. When nothing survived, the full input
        // is logged as JSON with the user and tenant before the business exception is thrown.
        if (org.apache.commons.collections4.CollectionUtils.isEmpty(result)) {
            log.info("filterTaskCard,userId:{},tenantId:{},ptmBacklogItemDtoList:{}",user.getUserId(),user.getTenantId(), JsonUtils.objectToString(ptmBacklogItemDtoList));
            throw ErrorCodeEnum.ATMC_DOMAIN_NO_OPEN_TASK_PERMISSION.getBusinessException(ErrorTypeEnum.BUSINESS);
        }
        return result;
    }

    /**
     * Looks up backlog items for the records' backlog ids and builds one DomainDTO per returned
     * item (id = backlogId, code = taskDefCode), so result size and order follow what
     * getBacklogByBacklogIds returns.
     */
    private List<DomainDTO> toDomain(List<PtmWorkItemRecordDTO> ptmWorkItemRecordDtoList) {
        if (CollectionUtils.isEmpty(ptmWorkItemRecordDtoList)) {
            return Lists.newArrayList();
        }
        List<Long> backlogIds = ptmWorkItemRecordDtoList.stream().map(PtmWorkItemRecordDTO::getBacklogId)
                .collect(Collectors.toList());
        List<PtmBacklogItemDTO> ptmBacklogItemDtoList = ptmService.getBacklogByBacklogIds(backlogIds);
        return ptmBacklogItemDtoList.stream().map(item -> {
            return DomainDTO.builder().domainId(item.getBacklogId()).domainCode(item.getTaskDefCode()).domainType(DomainTypeEnum.task.name()).build();
        }).collect(Collectors.toList());
    }

    //当前用户的下属员工中、是否包含负责人
    private boolean isTeamPerson(String personInCharge, AuthoredUser user){
        // Fetches the user's personnel structure on every call; a null result or empty data means
        // there is no team, so the check fails.
        PersonnelStructureVO personnelStructureVO = projectHandleService.getPersonnelStructure(user);
        if (personnelStructureVO == null ){
            return false;
        }
        if (CollectionUtils.isEmpty(personnelStructureVO.getData())){
            return false;
        }
        List<String> userIds = Lists.newArrayList();
        // Flattens the tree into employee user ids; the check then passes only if the performer id
        // is among them.
        List<String> personList = getProjectDepartChildren(personnelStructureVO.getData(), userIds);
        if (CollectionUtils.isEmpty(personList) && personList.contains(personInCharge)){
            return false;
        }
        if (!personList.contains(personInCharge)){
            return false;
        }
        return true;
    }

    /**
     * Walks the tree depth first, appending to userIds and returning that same list. Only leaf
     * nodes are examined: a node with children contributes just its descendants, and a leaf is
     * added only when its type equals the EMPLOYEE type. Example: a department with employee leaf
     * A and a sub-team holding employee leaf B yields [A, B]; the userIds of the department and
     * the sub-team are never added.
     */
    private List<String> getProjectDepartChildren(List<PersonnelStructureDTO> personnelStructureDTOS, List<String> userIds){
        if (CollectionUtils.isEmpty(personnelStructureDTOS)){
            return userIds;
        }
        for (PersonnelStructureDTO personnelStructureDTO : personnelStructureDTOS) {
            if (!CollectionUtils.isEmpty(personnelStructureDTO.getChildren())){
                getProjectDepartChildren(personnelStructureDTO.getChildren(), userIds);
            }else {
                if (PersonnelStructureEnum.EMPLOYEE.getType().equals(personnelStructureDTO.getType())){
                    userIds.add(personnelStructureDTO.getUserId());
                }
            }
        }
        return userIds;
    }


    //当前用户是否钉选了该项目卡
    private boolean isPinningTask(Long projectCardId, AuthoredUser user){
        // Looks up pin records by user id, project card id and tenant; any non-empty result counts
        // as pinned.
        List<?> bpmTaskPinningUserList = bpmTaskPinningUserService.getByMainTaskIdAndUserId(user.getUserId(), projectCardId, user.getTenantId());
        if (CollectionUtils.isEmpty(bpmTaskPinningUserList)){
            return false;
        }
        return true;
    }
    //负责人是否在当前用户的代理对象中
    private boolean isProxyTargetTask(String personInCharge, AuthoredUser user){
        // Loads the users the current user acts as proxy for, using the user's token, and passes
        // when any of them has a user id equal to the performer id.
        List<ProxyUserDTO> proxyUserDTOList = eocService.getProxyTargetUsers(user.getUserId(), user.getToken());
        if (CollectionUtils.isEmpty(proxyUserDTOList)){
            return false;
        }
        Optional<ProxyUserDTO> proxyUserDTO = proxyUserDTOList.stream().filter(proxyUser -> Objects.equals(personInCharge, proxyUser.getUserId())).findFirst();
        if (!proxyUserDTO.isPresent()){
            return false;
        }
        return true;
    }

}
