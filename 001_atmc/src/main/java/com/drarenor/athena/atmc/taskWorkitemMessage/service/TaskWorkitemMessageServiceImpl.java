/*
 * Stores and searches the per-card searchable text in task_workitem_message. Every search goes
 * through one query builder that filters by tenant, card type, a set of performer ids, an optional
 * closed flag and one LIKE per term, newest modified first. The public searches differ only in
 * card type, whose users are searched (the caller plus the users they act for, or the employees
 * gathered from a personnel tree) and how the terms are formed. Writes update the card's row in
 * place and insert a new row only when no row matched.
 */
package com.drarenor.athena.atmc.taskWorkitemMessage.service;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.SnowflakeIdWorker;
import com.drarenor.athena.atmc.dao.TaskWorkitemMessageMapper;
import com.drarenor.athena.atmc.message.constant.PersonnelStructureEnum;
import com.drarenor.athena.atmc.project.model.PersonnelStructureDTO;
import com.drarenor.athena.atmc.task.service.TaskQueryService;
import com.drarenor.athena.atmc.taskWorkitemMessage.model.TaskWorkitemMessage;
import com.drarenor.athena.atmc.taskWorkitemMessage.model.TeamProjectSearchDTO;
import com.drarenor.athena.atmc.taskWorkitemMessage.model.TeamTaskSearchDTO;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TaskWorkitemMessageServiceImpl implements TaskWorkitemMessageService {

    @Autowired
    private TaskWorkitemMessageMapper taskWorkitemMessageMapper;
    /**
     * Supplies the caller plus proxied users for the non-team searches.
     */
    @Autowired
    private TaskQueryService taskQueryService;

    @Override
    public List<Long> findProjectCardByTerms(AuthoredUser user, List<String> terms) {
        // Terms are used as given and each must appear; there is no closed filter, so open and
        // closed cards both match. The set is copied into a list, keeping newest-first order.
        return new ArrayList<>(find(user.getTenantId(), TaskWorkitemMessage.PROJECT_CARD, taskQueryService.ownUserIds(user), terms, null));
    }

    @Override
    public List<Long> findProjectCardIdByParam(AuthoredUser user, String queryParam) {
        // The query string becomes at most one term: trimmed, or none when blank, in which case
        // every project card of these users matches.
        return new ArrayList<>(find(user.getTenantId(), TaskWorkitemMessage.PROJECT_CARD, taskQueryService.ownUserIds(user), terms(queryParam), null));
    }

    @Override
    public Set<Long> findTaskCardByTerms(AuthoredUser user, List<String> terms, boolean closed) {
        // Returns the ordered set as built; closed is a primitive here, so the closed filter
        // always applies.
        return find(user.getTenantId(), TaskWorkitemMessage.TASK_CARD, taskQueryService.ownUserIds(user), terms, closed);
    }

    @Override
    public List<Long> findTaskCardIdByParam(AuthoredUser user, String queryParam) {
        return new ArrayList<>(find(user.getTenantId(), TaskWorkitemMessage.TASK_CARD, taskQueryService.ownUserIds(user), terms(queryParam), null));
    }

    @Override
    public List<Long> findTeamProjectCardIdByParam(AuthoredUser user, TeamProjectSearchDTO search) {
        // Team search: the performers are the employees found anywhere in the personnel tree, not
        // the caller; a tree with no employees gives an empty result without querying.
        return new ArrayList<>(find(user.getTenantId(), TaskWorkitemMessage.PROJECT_CARD, employeeIds(search.getPersonnelStructures()),
                terms(search.getQueryParam()), null));
    }

    @Override
    public List<Long> findTeamTaskCardIdByParam(AuthoredUser user, TeamTaskSearchDTO search) {
        // Same as the team project search, but over task cards; no closed filter.
        return new ArrayList<>(find(user.getTenantId(), TaskWorkitemMessage.TASK_CARD, employeeIds(search.getPersonnelStructures()),
                terms(search.getQueryParam()), null));
    }

    @Override
    public void updateByWorkitemIdOrtaskId(Map<String, String> paramMap) {
        TaskWorkitemMessage message = new TaskWorkitemMessage();
        // A work item id wins when both ids are given; the card id copies whichever id chose the
        // type. With neither id, nothing is written.
        if (StringUtils.isNotBlank(paramMap.get("workitemId"))) {
            message.setCardType(TaskWorkitemMessage.TASK_CARD);
            // A non-numeric id throws NumberFormatException before any write.
            message.setWorkitemId(Long.valueOf(paramMap.get("workitemId")));
            message.setCardId(message.getWorkitemId());
        } else if (StringUtils.isNotBlank(paramMap.get("taskId"))) {
            message.setCardType(TaskWorkitemMessage.PROJECT_CARD);
            message.setTaskId(Long.valueOf(paramMap.get("taskId")));
            message.setCardId(message.getTaskId());
        } else {
            return;
        }
        message.setTenantId(paramMap.get("tenantId"));
        message.setContent(paramMap.get("content"));
        message.setPerformerId(paramMap.get("performerId"));
        // Boolean.valueOf gives true only for "true" in any case, false for any other present
        // value; an absent value stays null.
        message.setClosed(paramMap.get("closed") == null ? null : Boolean.valueOf(paramMap.get("closed")));
        QueryWrapper<TaskWorkitemMessage> wrapper = new QueryWrapper<>();
        // The row is matched by card type and card id only, not by tenant.
        wrapper.eq("card_type", message.getCardType()).eq("card_id", message.getCardId());
        // only the given fields change; null fields are left out of the update
        if (taskWorkitemMessageMapper.update(message, wrapper) == 0) {
            message.setId(SnowflakeIdWorker.getInstance().newId());
            // A new row defaults to open when closed was not given, so it shows in open-card
            // searches.
            if (message.getClosed() == null) {
                message.setClosed(false);
            }
            taskWorkitemMessageMapper.insert(message);
        }
    }

    /**
     * The card ids of the type whose text holds every term, of the users given.
     */
    private Set<Long> find(String tenantId, int cardType, Collection<String> userIds, List<String> terms, Boolean closed) {
        // With no users there can be no match, so an empty set is returned without querying.
        if (userIds.isEmpty()) {
            return new LinkedHashSet<>();
        }
        QueryWrapper<TaskWorkitemMessage> wrapper = new QueryWrapper<>();
        // Only card_id is selected, so the returned entities carry just that field.
        wrapper.select("card_id").eq("tenant_id", tenantId).eq("card_type", cardType).in("performer_id", userIds);
        if (closed != null) {
            wrapper.eq("closed", closed);
        }
        // Each term adds a LIKE '%term%' joined by AND, so a card must contain every term; with no
        // terms the content is not filtered. Example: terms [a, b] match the text "b then a" but
        // not "a only".
        for (String term : terms) {
            wrapper.like("content", term);
        }
        // Newest modified first; the LinkedHashSet keeps that order and keeps only the first of
        // repeated card ids.
        wrapper.orderByDesc("modify_date");
        return taskWorkitemMessageMapper.selectList(wrapper).stream().map(TaskWorkitemMessage::getCardId)
                .collect(Collectors.toCollection(LinkedHashSet::new));
    }

    private static List<String> terms(String queryParam) {
        // The whole query is one term, not split on spaces: " order 12 " searches for "order 12".
        return StringUtils.isBlank(queryParam) ? Collections.emptyList() : Collections.singletonList(queryParam.trim());
    }

    /**
     * Collects the user ids of all employees in the tree, depth first, in encounter order, without
     * duplicates.
     */
    private static Set<String> employeeIds(List<PersonnelStructureDTO> structures) {
        Set<String> userIds = new LinkedHashSet<>();
        collectEmployees(structures, userIds);
        return userIds;
    }

    private static void collectEmployees(List<PersonnelStructureDTO> structures, Set<String> userIds) {
        // A null list ends the recursion for that branch.
        if (structures == null) {
            return;
        }
        for (PersonnelStructureDTO structure : structures) {
            // Nodes of other types add nothing themselves, but their children are still searched,
            // so employees below them are found.
            if (PersonnelStructureEnum.EMPLOYEE.getType().equals(structure.getType()) && structure.getUserId() != null) {
                userIds.add(structure.getUserId());
            }
            collectEmployees(structure.getChildren(), userIds);
        }
    }
}
