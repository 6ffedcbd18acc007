/*
 * Enriches and summarizes ProjectCardDTO lists for the signed-in user. handelAppPermission fetches
 * app data once for all distinct template ids and the user's apps, then fills app code, name and
 * permission on each card. getProjectStatistics builds one result map with status buckets,
 * per-name categories and per-owner proxy entries, the last filled from eocService.
 * handleAgentInfo looks up a proxy for each distinct owner and writes the agent's id and name onto
 * the cards. getProjectCodeById resolves a template code from the ptmService record, falling back
 * to the task table.
 */
package com.drarenor.athena.atmc.project.service;

import cn.hutool.core.collection.CollectionUtil;

import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.MessageUtils;
import com.drarenor.athena.atmc.common.dao.TaskMapper;
import com.drarenor.athena.atmc.common.domain.project.ProjectCardDTO;
import com.drarenor.athena.atmc.enums.PtmCardTypeEnum;
import com.drarenor.athena.atmc.http.domain.Task;
import com.drarenor.athena.atmc.http.restful.cac.CacService;
import com.drarenor.athena.atmc.http.restful.cac.model.UserAppDTO;
import com.drarenor.athena.atmc.http.restful.eoc.EocService;
import com.drarenor.athena.atmc.http.restful.eoc.model.EocTenantAllUserDTO;
import com.drarenor.athena.atmc.http.restful.iam.model.ProxyUserDTO;
import com.drarenor.athena.atmc.http.restful.ptm.PtmService;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmProjectCardRecordDTO;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmAppDTO;
import com.drarenor.athena.atmc.permission.service.AppPermissionService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ProjectHandleParentService {
    private static final Logger log = LoggerFactory.getLogger(ProjectHandleParentService.class);

    @Autowired
    private TaskMapper taskMapper;
    @Autowired
    private PtmService ptmService;
    @Autowired
    public EocService eocService;
    @Autowired
    private CacService cacService;
    @Autowired
    private AppPermissionService appPermissionService;


    /**
     * 处理权限问题，主要是设置项目的appcode和appname，以及判断是否有应用权限
     *
     * @param projectCardList
     */
    public void handelAppPermission(List<ProjectCardDTO> projectCardList) {
        // A null or empty list returns before any remote call is made.
        if (CollectionUtil.isEmpty(projectCardList)) {
            return;
        }
        // Template ids are deduplicated so each one is queried only once.
        List<String> tmTaskIdList = projectCardList.stream().map(ProjectCardDTO::getTmTaskId)
                .distinct().collect(Collectors.toList());

        //查询项目对应信息
        List<TmAppDTO> tmAppList = appPermissionService.getAppInfoByCodeAndType(PtmCardTypeEnum.PROJECT.getType(), tmTaskIdList);
        //获取用户应用信息
        List<UserAppDTO> userAppList = cacService.qryUserAppByUserId(AppAuthContextHolder.getContext().getAuthoredUser().getUserId());
        //设置项目的应用信息和判断应用权限
        projectCardList.forEach(projectCardDTO -> {
            // Each of these three lookups resolves the card's template id against the one
            // tmAppList fetched above. No further remote query is made per card.
            projectCardDTO.setAppCode(appPermissionService.getAppCode(projectCardDTO.getTmTaskId(), tmAppList));
            projectCardDTO.setAppName(appPermissionService.getAppName(projectCardDTO.getTmTaskId(), tmAppList));
            projectCardDTO.setHasAppPermission(appPermissionService.judgeAppPermission(projectCardDTO.getTmTaskId(), tmAppList,
                    userAppList));
        });
    }


    /**
     * 根据主任务或者子任务id获取项目模板id
     *
     * @param id 主任务或者子任务id
     * @return 项目模板id
     */
    public String getProjectCodeById(Long id) {
        // A ptm record takes precedence. The task table is read only when there is no record, and
        // null is returned when neither source knows the id.
        PtmProjectCardRecordDTO projectCardRecord = ptmService.getProjectCardRecord(id);
        if (null != projectCardRecord) {
            return projectCardRecord.getProjectDefCode();
        }
        Task task = taskMapper.selectById(id);
        if (null != task) {
            return task.getTmTaskId();
        }
        return null;
    }

    /**
     * Returns "count", "category" and "statistics" on every call. "proxy" is added only when at
     * least one card is not owned by the current user.
     */
    public Map getProjectStatistics(AuthoredUser user, List<ProjectCardDTO> projectList) {
        Map<String, Object> map = new HashMap<>();
        map.put("count", projectList.size());
        int exception = 0;
        int overdue = 0;
        int regular = 0;
        int empty = 0;
        int exceptionAndOverdue = 0;
        int emergency = 0;
        List<Map<String, Object>> categoryList = new ArrayList<>();
        map.put("category", categoryList);
        List<Map<String, Object>> proxyList = new ArrayList<>();
        for (ProjectCardDTO projectCardDTO : projectList) {
            // A card is empty when it has no task list and a taskCount of 0. The exception,
            // overdue and exceptionAndOverdue buckets are mutually exclusive. Regular needs
            // neither flag and at least one task. Emergency and empty are counted independently.
            // For example, a card that is both exception and overdue with emergency 2 adds to
            // exceptionAndOverdue and emergency only.
            if (CollectionUtils.isEmpty(projectCardDTO.getTasks()) && projectCardDTO.getTaskCount() == 0) {
                empty++;
            }
            if (projectCardDTO.isException() && !projectCardDTO.isOverdue()) {
                exception++;
            }
            if (!projectCardDTO.isException() && projectCardDTO.isOverdue()) {
                overdue++;
            }
            if (projectCardDTO.isException() && projectCardDTO.isOverdue()) {
                exceptionAndOverdue++;
            }
            if (projectCardDTO.getEmergency()>0) {
                emergency++;
            }
            if (!projectCardDTO.isException() && !projectCardDTO.isOverdue() &&
                    (!CollectionUtils.isEmpty(projectCardDTO.getTasks()) || projectCardDTO.getTaskCount() > 0)) {
                regular++;
            }

            // Categories are grouped by the project name localized to the current language, using
            // a linear scan. Cards named A, B, A give [{name A, value 2}, {name B, value 1}], in
            // first-seen order.
            String projectName = MessageUtils.getMessageByCurrentLanguage(projectCardDTO.getProjectName());
            Map<String, Object> categoryMap = null;
            for (Map<String, Object> m : categoryList) {
                if (m.containsKey("name") && projectName.equals(m.get("name"))) {
                    categoryMap = m;
                    break;
                }
            }
            if (categoryMap == null) {
                categoryMap = new HashMap<>();
                categoryMap.put("name", projectName);
                categoryMap.put("value", 0);

                categoryList.add(categoryMap);
            }
            // New categories start at 0 and are incremented here, so the first card of a name
            // counts as 1.
            categoryMap.put("value", (Integer) categoryMap.get("value") + 1);

            // Cards the user does not own are grouped by ownerUserId, with a running count per
            // owner, the same way as categories.
            if (!projectCardDTO.getIsOwner()) {
                Optional<Map<String, Object>> proxyOptional = proxyList.stream().filter(x -> Objects.equals(x.get("userId"), projectCardDTO.getOwnerUserId())).findFirst();
                Map<String, Object> proxyMap = null;
                if (!proxyOptional.isPresent()) {

                    proxyMap = new HashMap<>();
                    proxyMap.put("userId", projectCardDTO.getOwnerUserId());
                    proxyMap.put("count", 0);

                    proxyList.add(proxyMap);
                } else {
                    proxyMap = proxyOptional.get();
                }
                Integer proxyCount = (Integer) proxyMap.get("count");
                proxyCount += 1;
                proxyMap.put("count", proxyCount);

            }
        }

        Map<String, Object> statisticsMap = new HashMap<>();
        map.put("statistics", statisticsMap);

        statisticsMap.put("exception", exception);
        statisticsMap.put("overdue", overdue);
        statisticsMap.put("emergency",emergency);
        statisticsMap.put("regular", regular);
        statisticsMap.put("empty", empty);
        statisticsMap.put("exceptionAndOverdue", exceptionAndOverdue);

        if (CollectionUtils.isNotEmpty(proxyList)) {
            // One call fetches the users this user acts for. Each proxy entry is matched by
            // userId. An owner absent from that list makes the Optional get throw
            // NoSuchElementException.
            List<ProxyUserDTO> proxyUserDTOS = eocService.getProxyTargetUsers(user.getUserId(), user.getToken());
            proxyList.forEach(p -> {
                ProxyUserDTO userDTO = proxyUserDTOS.stream().filter(x -> Objects.equals(p.get("userId"), x.getUserId())).findFirst().get();
                p.put("userName", userDTO.getUserName());
                p.put("agentBeginDate", userDTO.getAgentBeginDate());
                p.put("agentEndDate", userDTO.getAgentEndDate());
            });

            Map<String, Object> proxyMap = new HashMap<>();
            proxyMap.put("items", proxyList);
            // This total counts the non-owned cards, so it equals the sum of the per-owner counts
            // in items.
            proxyMap.put("count", projectList.stream().filter(x -> !x.getIsOwner()).count());
            map.put("proxy", proxyMap);
        }
        return map;
    }

    public void handleAgentInfo(AuthoredUser user, List<ProjectCardDTO> projectCardList) {
        if (CollectionUtil.isEmpty(projectCardList)) {
            return;
        }
        // All tenant users are fetched once and reused for every name lookup below.
        List<EocTenantAllUserDTO.EocUserDTO> allUser = eocService.getAllUserByTenant();
        List<String> ownerUserIds = projectCardList.stream().map(ProjectCardDTO::getOwnerUserId).distinct()
                .collect(Collectors.toList());

        Map<String, ProxyUserDTO> proxyUserRel = getProxyUser(user, ownerUserIds);

        projectCardList.forEach(projectCard -> {
            ProxyUserDTO proxyUserDTO = proxyUserRel.get(projectCard.getOwnerUserId());
            // Cards whose owner has no proxy are left unchanged.
            if (null != proxyUserDTO) {
                projectCard.setOwnerAgentUserId(proxyUserDTO.getUserId());
                projectCard.setOwnerAgentUserName(getUserNameById(proxyUserDTO.getUserId(), allUser));
            }
        });

    }

    /**
     * A blank id or an id not found among the tenant users yields null.
     */
    private String getUserNameById(String userId, List<EocTenantAllUserDTO.EocUserDTO> allUser) {
        if (StringUtils.isBlank(userId)) {
            return null;
        }
        Optional<EocTenantAllUserDTO.EocUserDTO> optional = allUser.stream()

                .filter(eocUserDTO -> userId.equals(eocUserDTO.getUserId()))
                .findFirst();
        return optional.map(EocTenantAllUserDTO.EocUserDTO::getUserName).orElse(null);
    }

    /**
     * Makes one remote call per owner id. Null results are stored as-is, so a lookup returns null
     * both for owners without a proxy and for unknown owners.
     */
    private Map<String, ProxyUserDTO> getProxyUser(AuthoredUser user, List<String> ownerUserIds) {
        Map<String, ProxyUserDTO> proxyUserRel = new HashMap<>();
        ownerUserIds.forEach(userId -> {
            ProxyUserDTO proxyUser = eocService.getProxyUser(userId, user.getToken());
            proxyUserRel.put(userId, proxyUser);
        });
        return proxyUserRel;
    }
}
