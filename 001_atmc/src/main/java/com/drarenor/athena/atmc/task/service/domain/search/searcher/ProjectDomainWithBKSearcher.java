/*
 * Resolves a project card from business-key data and checks that the current user may open it.
 * searchDomain parses the field mappings from the request and finds candidate ids through the
 * inherited business-key lookup with type task. It then loads their project records from
 * PtmService, narrows them to one record in filterProjectCard and converts that record to a
 * DomainDTO. Access is granted when the user is the person in charge in the same tenant, acts as
 * proxy for that person, has a pinning record for the card, or has that person among the employees
 * of the user's personnel structure. Otherwise a no-permission business exception is thrown.
 */
package com.drarenor.athena.atmc.task.service.domain.search.searcher;

import cn.hutool.core.util.ArrayUtil;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.constant.ErrorTypeEnum;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.atmc.http.constant.ErrorCodeEnum;
import com.drarenor.athena.atmc.http.restful.eoc.EocService;
import com.drarenor.athena.atmc.http.restful.iam.UserService;
import com.drarenor.athena.atmc.http.restful.iam.model.ProxyUserDTO;
import com.drarenor.athena.atmc.http.restful.ptm.PtmService;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmProjectRecordDTO;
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

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * Registers under the key PROJECT&WITHBK, which combines its project domain type with the
 * inherited withBK search type.
 */
@Service
public class ProjectDomainWithBKSearcher extends DomainWithBKSearcher implements DomainSearcher{

    @Autowired
    private PtmService ptmService;

    @Autowired
    private ProjectHandleService projectHandleService;

    @Autowired
    private BpmTaskPinningUserService bpmTaskPinningUserService;

    @Autowired
    private UserService userService;

    @Autowired
    protected EocService eocService;

    @Override
    public String domainType() {
        return DomainTypeEnum.project.name();
    }

    @Override
    public List<DomainDTO> searchDomain(AuthoredUser user, DomainSearchParameter domainSearchParameter, Map<String, Object> data) throws DomainSearchException {
        //获取业务主键相关参数
        List<DomainSearchBkFieldMapping> bkFieldMappings = parseDomainSearchBkFieldMapping(domainSearchParameter.getDomainSearch());
        //基于业务主键查询projectId
        List<Long> projectIds = searchDomainIdWithBK(user.getTenantId(), "task", bkFieldMappings, data);
        if(CollectionUtils.isEmpty(projectIds)){
            return Lists.newArrayList();
        }
        // These ids come from a business-key lookup of type task under the caller's tenant and are
        // used here as project ids.
        List<PtmProjectRecordDTO> projectList = ptmService.getProjectRecordByProjectIdsV2(projectIds, false);
        //过滤，得到projectCard
        projectList = filterProjectCard(user,projectList,domainSearchParameter.getDomainCode());
        return toDomain(projectList);
    }

    private List<DomainSearchBkFieldMapping> parseDomainSearchBkFieldMapping(DomainSearchParameter.DomainSearch domainSearch) {
        // The mappings arrive as an untyped entry of the domainSearch map, so they are serialized
        // to JSON and read back as a typed list; a missing entry gives no mappings and therefore
        // no results.
        return null != domainSearch.get("bkFieldMappings") ?
                JsonUtils.jsonToListObject(JsonUtils.objectToString(domainSearch.get("bkFieldMappings")), DomainSearchBkFieldMapping.class) : Lists.newArrayList();
    }

    /**
     * Returns at most one record. It throws a no-permission business exception when a matching
     * project exists but the user passes none of the access checks, and it returns an empty list
     * for empty input or when no record matches the code.
     */
    private List<PtmProjectRecordDTO> filterProjectCard(AuthoredUser user, List<PtmProjectRecordDTO> projectList,String targetProjectCardCode) {
        if (CollectionUtils.isEmpty(projectList)) {
            return Lists.newArrayList();
        }
        List<PtmProjectRecordDTO> tmpProjectList = projectList;
        // A blank domain code skips this filter and keeps every record; otherwise only records
        // whose projectDefCode equals the code remain.
        if (StringUtils.isNotBlank(targetProjectCardCode)) {
            tmpProjectList = tmpProjectList.stream()
                    .filter(projectRecord -> StringUtils.equals(targetProjectCardCode, projectRecord.getProjectDefCode()))
                    .collect(Collectors.toList());
        }
        if (CollectionUtils.isEmpty(tmpProjectList)) {
            return Lists.newArrayList();
        }
        //根据实际创建时间，对projectList进行排序
        tmpProjectList.sort((p1, p2) -> p2.getCreatedTime().compareTo(p1.getCreatedTime()));
        // The list was sorted with the newest createdTime first, so firstNonNull picks the most
        // recently created candidate and only that record reaches the permission checks.
        PtmProjectRecordDTO projectRecord = ArrayUtil.firstNonNull(tmpProjectList.toArray(new PtmProjectRecordDTO[0]));
        //projectCard负责人是否为当前用户,且属于同一个租户
        if (StringUtils.equals(projectRecord.getPersonInCharge(), user.getUserId())
                && StringUtils.equals(projectRecord.getTenantId(), user.getTenantId())) {
            // The checks stop at the first one that passes, so the proxy, pinning and team lookups
            // call their services only when every earlier check has failed.
            return Collections.singletonList(projectRecord);
        }

        //代理关系
        if (isProxyTargetTask(projectRecord.getPersonInCharge(), user)) {
            return Collections.singletonList(projectRecord);
        }

        //PinningTask
        if (isPinningTask(projectRecord.getProjectCardId(), user)) {
            return Collections.singletonList(projectRecord);
        }

        //TeamPerson
        if (isTeamPerson(projectRecord.getPersonInCharge(), user)) {
            return Collections.singletonList(projectRecord);
        }

        //无打开权限
        throw ErrorCodeEnum.ATMC_DOMAIN_NO_OPEN_PERMISSION.getBusinessException(ErrorTypeEnum.BUSINESS);

    }

    private List<DomainDTO> toDomain(List<PtmProjectRecordDTO> projectList) {
        if (CollectionUtils.isEmpty(projectList)) {
            return Lists.newArrayList();
        }
        // Each record becomes a DomainDTO keyed by its projectCardId and projectDefCode, with the
        // fixed type project.
        return projectList.stream().map(project ->
                DomainDTO.builder()
                        .domainId(project.getProjectCardId())
                        .domainCode(project.getProjectDefCode())
                        .domainType(DomainTypeEnum.project.name()).build())
                .collect(Collectors.toList());
    }

    private boolean isTeamPerson(String personInCharge, AuthoredUser user) {
        // The personnel structure is fetched for the current user, and the person in charge counts
        // as a team member only when found among its employees.
        PersonnelStructureVO personnelStructureVO = projectHandleService.getPersonnelStructure(user);
        if(personnelStructureVO == null){
            return false;
        }
        if (CollectionUtils.isEmpty(personnelStructureVO.getData())) {
            return false;
        }
        List<String> userIds = Lists.newArrayList();
        // The list passed in is the accumulator that getProjectDepartChildren fills and returns.
        List<String> personList = getProjectDepartChildren(personnelStructureVO.getData(), userIds);
        if (CollectionUtils.isEmpty(personList) && personList.contains(personInCharge)) {
            return false;
        }
        if (!personList.contains(personInCharge)) {
            return false;
        }
        return true;
    }

    /**
     * Walks the tree depth first and adds to userIds the userId of each leaf node whose type is
     * EMPLOYEE; a node with children is only descended into and is never added itself.
     */
    private List<String> getProjectDepartChildren(List<PersonnelStructureDTO> personnelStructureDTOS,List<String> userIds) {
        if (CollectionUtils.isEmpty(personnelStructureDTOS)) {
            return userIds;
        }
        for(PersonnelStructureDTO personnelStructureDTO:personnelStructureDTOS){
            if(!CollectionUtils.isEmpty(personnelStructureDTO.getChildren())){
                getProjectDepartChildren(personnelStructureDTO.getChildren(),userIds);
                continue;
            }
            if(PersonnelStructureEnum.EMPLOYEE.getType().equals(personnelStructureDTO.getType())){
                userIds.add(personnelStructureDTO.getUserId());
            }
        }
        return userIds;

    }

    private boolean isPinningTask(Long projectCardId, AuthoredUser user) {
        // Any pinning record for this user, card id and tenant grants access.
        if (CollectionUtils.isEmpty(bpmTaskPinningUserService.getByMainTaskIdAndUserId(user.getUserId(), projectCardId, user.getTenantId()))) {
            return false;
        }
        return true;
    }

    private boolean isProxyTargetTask(String personInCharge, AuthoredUser user) {
        // Asks the EOC service, using the user's token, which users the current user acts as proxy
        // for; access follows when any of them is the person in charge.
        List<ProxyUserDTO> proxyUserDTOList = eocService.getProxyTargetUsers(user.getUserId(), user.getToken());
        if (CollectionUtils.isEmpty(proxyUserDTOList)) {
            return false;
        }
        Optional<ProxyUserDTO> proxyUserDTO  = proxyUserDTOList.stream().filter(proxyUser-> Objects.equals(personInCharge,proxyUser.getUserId())).findFirst();
        if(!proxyUserDTO.isPresent()){
            return false;
        }
        return true;
    }
}
