/*
 * Decides whether an authenticated user may act on a task described by a PersonnelPermissionsDTO,
 * and throws a business exception when not. checkPersonnelPermission first requires equal,
 * non-empty tenant ids, then OR-chains independent checks that stop at the first one returning
 * true: performer match, sharing, pinning, proxy, person in charge, manager and calendar team
 * membership. The DTO doubles as a per-request cache: getPersonInCharge, getProxyUsers and
 * getManagers write remote lookup results back into it. Later checks in the same chain therefore
 * reuse a non-empty person in charge, proxy list or manager list instead of calling the remote
 * services again.
 */
package com.drarenor.athena.atmc.permission.service;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.auth.service.TeamPersonInterceptService;
import com.drarenor.athena.atmc.calendar.service.CalendarTeamService;
import com.drarenor.athena.atmc.domain.pinning.TaskPinningUser;
import com.drarenor.athena.atmc.http.constant.ErrorCodeEnum;
import com.drarenor.athena.atmc.http.restful.eoc.EocService;
import com.drarenor.athena.atmc.http.restful.iam.model.ProxyUserDTO;
import com.drarenor.athena.atmc.http.restful.ptm.PtmService;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmProjectCardDetailDTO;
import com.drarenor.athena.atmc.permission.model.dto.PersonnelPermissionsDTO;
import com.drarenor.athena.atmc.pinning.model.TaskPinningUserDTO;
import com.drarenor.athena.atmc.pinning.service.TaskPinningUserService;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang.BooleanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

@Service
public class PersonnelPermissionsService {
    /**
     * Used only by getPersonInCharge, to fetch the card detail when the DTO carries no person in
     * charge.
     */
    @Autowired
    private PtmService ptmService;
    @Autowired
    private TaskPinningUserService taskPinningUserService;
    /**
     * Supplies the proxy user list for the current user in getProxyUsers.
     */
    @Autowired
    private EocService eocService;
    /**
     * Supplies the manager list for the current user in getManagers.
     */
    @Autowired
    private TeamPersonInterceptService teamPersonInterceptService;

    @Autowired
    private CalendarTeamService calendarTeamService;

    /**
     * 检测当前人员是否有对任务的权限
     *
     * @param personnelPermissionsDTO
     * @param user
     */
    public void checkPersonnelPermission(PersonnelPermissionsDTO personnelPermissionsDTO, AuthoredUser user) {
        // 租户权限鉴权
        if (!checkTenant(personnelPermissionsDTO, user)) {
            // The tenant test runs before any ownership check, so a missing or mismatched tenant
            // on either side ends here even when the user is the performer.
            throw ErrorCodeEnum.ATMC_CROSS_TENANT_ERROR_MSG.getBusinessException();
        }
        // 权限分条件判断
        Boolean permission = checkPerformerEqUserId(personnelPermissionsDTO, user)
                || checkShare(personnelPermissionsDTO)
                || checkPinning(personnelPermissionsDTO, user)
                || checkPerformerIdProxy(personnelPermissionsDTO, user)
                || checkPersonInCharge(personnelPermissionsDTO, user)
                || checkPersonInChargeManager(personnelPermissionsDTO, user)
                || checkPerformerIdManager(personnelPermissionsDTO, user)
                || checkPersonInChargeProxy(personnelPermissionsDTO, user)
                || checkCalendarTeam(personnelPermissionsDTO, user);
        // Because || short-circuits, the order above decides which remote lookups run. Plain field
        // comparisons and the share flag come first. The PTM, EOC, team and calendar services are
        // reached only when every earlier check fails.
        if (!permission) {
            // Reached only when all nine checks returned false.
            throw ErrorCodeEnum.ATMC_BACKLOG_NO_PERMISSION.getBusinessException();
        }
    }

    /**
     * 检测租户是否一致
     *
     * @param personnelPermissionsDTO
     * @param user
     * @return
     */
    private Boolean checkTenant(PersonnelPermissionsDTO personnelPermissionsDTO, AuthoredUser user) {
        String targetTenantId = personnelPermissionsDTO.getTargetTenantId();
        String tenantId = user.getTenantId();
        // StringUtils.isEmpty treats null and "" alike, so two blank tenant ids fail rather than
        // match; "t1" against "t1" passes.
        return !StringUtils.isEmpty(targetTenantId) && !StringUtils.isEmpty(tenantId)
                && targetTenantId.equals(tenantId);
    }

    /**
     * 执行人ID是否等于当前用户ID
     *
     * @param personnelPermissionsDTO
     * @param user
     * @return
     */
    private Boolean checkPerformerEqUserId(PersonnelPermissionsDTO personnelPermissionsDTO, AuthoredUser user) {
        String performerId = personnelPermissionsDTO.getPerformerId();
        String userId = user.getUserId();
        // Same rule as the tenant test: both ids must be non-blank and equal.
        return !StringUtils.isEmpty(performerId) && !StringUtils.isEmpty(userId) && performerId.equals(userId);
    }

    /**
     * 执行卡片是否共享
     *
     * @param personnelPermissionsDTO
     * @return
     */
    private Boolean checkShare(PersonnelPermissionsDTO personnelPermissionsDTO) {
        //共享
        return BooleanUtils.isTrue(personnelPermissionsDTO.getIsShared());
    }

    /**
     * 任务是否被当前人置顶
     *
     * @param personnelPermissionsDTO
     * @param user
     * @return
     */
    private Boolean checkPinning(PersonnelPermissionsDTO personnelPermissionsDTO, AuthoredUser user) {
        Long projectCardId = personnelPermissionsDTO.getProjectCardId();
        Long backlogId = personnelPermissionsDTO.getBacklogId();

        // Gives up only when both ids are null, or when the card id is explicitly 0. For example,
        // projectCardId=null with backlogId=42 still proceeds: the first query runs with a null
        // main task id, and the fallback runs with 42.
        if ((null == projectCardId && null == backlogId) || (null != projectCardId && 0 == projectCardId)) {
            return false;
        }
        // 根据卡片id判断置顶
        TaskPinningUserDTO taskPinningUserDTO = new TaskPinningUserDTO();
        taskPinningUserDTO.setMainTaskId(projectCardId);
        List<TaskPinningUser> taskPinningUserList = taskPinningUserService.getPinningUsersByTask(user, taskPinningUserDTO);
        if (CollectionUtils.isEmpty(taskPinningUserList)) {
            // 根据待办卡片id判断置顶,兼容置顶迁移
            taskPinningUserDTO.setMainTaskId(backlogId);
            taskPinningUserList = taskPinningUserService.getPinningUsersByTask(user, taskPinningUserDTO);
        }

        if (CollectionUtils.isEmpty(taskPinningUserList)) {
            return false;
        }
        List<String> pinningUserIds = taskPinningUserList.stream()
                .map(TaskPinningUser::getPinningUserId)
                .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(pinningUserIds)) {
            return false;
        }
        // Grants access only if the current user is one of the users who pinned the task.
        return pinningUserIds.contains(user.getUserId());
    }

    /**
     * 当前人是否为执行人的代理人
     *
     * @param personnelPermissionsDTO
     * @param user
     * @return
     */
    private Boolean checkPerformerIdProxy(PersonnelPermissionsDTO personnelPermissionsDTO, AuthoredUser user) {
        String performerId = personnelPermissionsDTO.getPerformerId();
        // Both ids must be present before the EOC lookup, so a blank performer never triggers a
        // remote call.
        if (StringUtils.isEmpty(performerId) || StringUtils.isEmpty(user.getUserId())) {
            return false;
        }
        // The list holds the ids EOC returns for the current user's proxy targets, or a list
        // already cached in the DTO. Access is granted when the performer is among them.
        List<String> proxyUserIds = getProxyUsers(personnelPermissionsDTO, user);
        if (CollectionUtils.isEmpty(proxyUserIds)) {
            return false;
        }
        return proxyUserIds.contains(performerId);
    }

    /**
     * 当前人是否为卡片责任人
     *
     * @param personnelPermissionsDTO
     * @param user
     * @return
     */
    private Boolean checkPersonInCharge(PersonnelPermissionsDTO personnelPermissionsDTO, AuthoredUser user) {
        Long projectCardId = personnelPermissionsDTO.getProjectCardId();
        // Guards the card id before getPersonInCharge, so a missing or zero card id never reaches
        // the PTM lookup from this check.
        if (null == projectCardId || 0 == projectCardId || StringUtils.isEmpty(user.getUserId())) {
            return false;
        }
        String personInCharge = getPersonInCharge(personnelPermissionsDTO);
        if (StringUtils.isEmpty(personInCharge)) {
            return false;
        }
        // The person in charge comes either from the DTO or from the PTM card detail fetched and
        // cached by getPersonInCharge.
        return personInCharge.equals(user.getUserId());
    }

    /**
     * 当前人是否为卡片责任人管理 ，当前人是否为责任人经理等团队信息
     *
     * @param personnelPermissionsDTO
     * @param user
     * @return
     */
    private Boolean checkPersonInChargeManager(PersonnelPermissionsDTO personnelPermissionsDTO, AuthoredUser user) {
        String personInCharge = getPersonInCharge(personnelPermissionsDTO);
        if (StringUtils.isEmpty(personInCharge) || StringUtils.isEmpty(user.getUserId())) {
            return false;
        }
        // The manager list is keyed on the current user id and cached in the DTO, so
        // checkPerformerIdManager, which runs next, reuses a non-empty list.
        List<String> managerList = getManagers(personnelPermissionsDTO, user);
        if (CollectionUtils.isEmpty(managerList)) {
            return false;
        }
        // Grants access when the card's person in charge appears in the list obtained for the
        // current user.
        return managerList.contains(personInCharge);
    }

    /**
     * 当前人是否为执行人管理 ,当前人是否为执行人经理等团队信息
     *
     * @param personnelPermissionsDTO
     * @param user
     * @return
     */
    private Boolean checkPerformerIdManager(PersonnelPermissionsDTO personnelPermissionsDTO, AuthoredUser user) {
        String performerId = personnelPermissionsDTO.getPerformerId();
        if (StringUtils.isEmpty(performerId) || StringUtils.isEmpty(user.getUserId())) {
            return false;
        }
        List<String> managerList = getManagers(personnelPermissionsDTO, user);
        if (CollectionUtils.isEmpty(managerList)) {
            return false;
        }
        // Same list as checkPersonInChargeManager, tested against the performer instead.
        return managerList.contains(performerId);
    }

    /**
     * 当前人是否为责任人代理人 ,责任人代理人
     *
     * @param personnelPermissionsDTO
     * @param user
     * @return
     */
    private Boolean checkPersonInChargeProxy(PersonnelPermissionsDTO personnelPermissionsDTO, AuthoredUser user) {
        // Reads the DTO field directly rather than calling getPersonInCharge. The field may still
        // hold a value that an earlier check in the chain filled from PTM.
        String personInCharge = personnelPermissionsDTO.getPersonInCharge();
        if (StringUtils.isEmpty(personInCharge)) {
            return false;
        }
        // Reuses the proxy list cached by checkPerformerIdProxy when that list was non-empty.
        List<String> proxyUserIds = getProxyUsers(personnelPermissionsDTO, user);
        if (CollectionUtils.isEmpty(proxyUserIds)) {
            return false;
        }
        return proxyUserIds.contains(personInCharge);
    }

    /**
     * 当前人的团队关系中有当前BACKLOG
     *
     * @param personnelPermissionsDTO
     * @param user
     * @return
     */
    private Boolean checkCalendarTeam(PersonnelPermissionsDTO personnelPermissionsDTO, AuthoredUser user) {
        if (null == personnelPermissionsDTO.getBacklogId()) {
            return false;
        }
        // Passes null as the second argument and leaves the team lookup for the backlog id
        // entirely to the calendar team service.
        return calendarTeamService.checkWorkItemExistInUserTeam(user, null, personnelPermissionsDTO.getBacklogId());
    }

    /**
     * 获取责任人
     * @param personnelPermissionsDTO
     * @return
     */
    private String getPersonInCharge(PersonnelPermissionsDTO personnelPermissionsDTO) {
        // A person in charge supplied by the caller wins, and PTM is not consulted.
        if (!StringUtils.isEmpty(personnelPermissionsDTO.getPersonInCharge())) {
            return personnelPermissionsDTO.getPersonInCharge();
        }
        PtmProjectCardDetailDTO ptmProjectCardDetailDTO = this.ptmService.getProjectCardDetail(personnelPermissionsDTO.getProjectCardId());
        if (null != ptmProjectCardDetailDTO) {
            // Mutates the caller's DTO, so every later reader of getPersonInCharge sees the PTM
            // value.
            personnelPermissionsDTO.setPersonInCharge(ptmProjectCardDetailDTO.getPersonInCharge());
        }
        // Returns whatever the DTO holds, which stays null or blank when PTM returned no detail.
        return personnelPermissionsDTO.getPersonInCharge();
    }

    /**
     * 获取代理人id
     * @param personnelPermissionsDTO
     * @param user
     * @return
     */
    private List<String> getProxyUsers(PersonnelPermissionsDTO personnelPermissionsDTO, AuthoredUser user) {
        if (!CollectionUtils.isEmpty(personnelPermissionsDTO.getProxyUsers())) {
            return personnelPermissionsDTO.getProxyUsers();
        }
        // The EOC lookup uses the current user's id and token, not the performer's.
        List<ProxyUserDTO> proxyUserDTOS = eocService.getProxyTargetUsers(user.getUserId(), user.getToken());
        if (CollectionUtils.isEmpty(proxyUserDTOS)) {
            // An empty result is not stored, so the next caller in the chain repeats the EOC
            // request.
            return new ArrayList<>();
        }
        List<String> proxyUserIds = proxyUserDTOS.stream()
                .map(ProxyUserDTO::getUserId)
                .collect(Collectors.toList());
        // Caching the mapped ids lets checkPersonInChargeProxy skip the remote call.
        personnelPermissionsDTO.setProxyUsers(proxyUserIds);
        return proxyUserIds;
    }

    /**
     * 获取管理人
     * @param personnelPermissionsDTO
     * @param user
     * @return
     */
    private List<String> getManagers(PersonnelPermissionsDTO personnelPermissionsDTO, AuthoredUser user) {
        if (!CollectionUtils.isEmpty(personnelPermissionsDTO.getManagers())) {
            return personnelPermissionsDTO.getManagers();
        }
        List<String> managerList = teamPersonInterceptService.getManagers(user.getUserId());
        personnelPermissionsDTO.setManagers(managerList);
        return managerList;
    }
}
