/*
 * Serves task-engine project cards through the PTM service and its transform services. It also
 * holds the parts both engines use. Card lists start from a set of user ids, are loaded by the PTM
 * transform service, and are merged with BpmProjectHandleService's cards when counting or
 * detecting changes. Redis sets remember which card ids a user had, to report ended and new cards.
 * Per-user card columns and saved personnel structure selections live in MongoDB, while personnel
 * structures are built from the EOC service. delete closes the PTM cards of a serial number and
 * then voids the local task.
 */
package com.drarenor.athena.atmc.project.service;

import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.atmc.common.domain.project.ProjectCardDTO;
import com.drarenor.athena.atmc.dao.history.TaskBacklogHistoryMapper;
import com.drarenor.athena.atmc.dao.mongo.project.ProjectMongoMapper;
import com.drarenor.athena.atmc.enums.PtmCardTypeEnum;
import com.drarenor.athena.atmc.http.domain.ProjectCustomColumnRequest;
import com.drarenor.athena.atmc.http.domain.Task;
import com.drarenor.athena.atmc.http.domain.TaskCardFieldVO;
import com.drarenor.athena.atmc.http.restful.eoc.model.EocDeptEmployeeDTO;
import com.drarenor.athena.atmc.http.restful.eoc.model.EocDirectEmployeeDTO;
import com.drarenor.athena.atmc.http.restful.eoc.model.EocEmployeeDTO;
import com.drarenor.athena.atmc.http.restful.ptm.PtmService;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmBacklogItemDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmBacklogRecordDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmProjectCardRecordDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.ProjectAndTaskDefDto;
import com.drarenor.athena.atmc.http.restful.thememap.ThemeMapService;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmActivityResponseDTO;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmAppDTO;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmPageName;
import com.drarenor.athena.atmc.message.constant.PersonnelStructureEnum;
import com.drarenor.athena.atmc.permission.service.AppPermissionService;
import com.drarenor.athena.atmc.project.model.PersonnelStructureDTO;
import com.drarenor.athena.atmc.project.model.PersonnelStructureVO;
import com.drarenor.athena.atmc.project.model.ProjectDeleteDTO;
import com.drarenor.athena.atmc.project.model.SelectedPersonnelStructureDTO;
import com.drarenor.athena.atmc.ptm.service.PtmProjectTransformService;
import com.drarenor.athena.atmc.ptm.service.PtmTransformService;
import com.drarenor.athena.atmc.task.service.TaskQueryService;
import com.drarenor.athena.atmc.common.dao.TaskMapper;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.validation.Valid;

import net.sf.json.JSONObject;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Project cards of the task engine (PTM), and what both engines share: personnel structure, card columns and
 * definitions. BpmProjectHandleService serves the project cards of this service's own flow engine.
 */
@Service
public class ProjectHandleService extends ProjectHandleParentService {

    /**
     * One document per tenant, user and page code, with the columns stored as a JSON string.
     */
    private static final String CUSTOM_COLUMN_COLLECTION = "project_custom_column";
    /**
     * Key prefix of a per-client Redis set holding the card ids the user had at the last change
     * check; tenant, user and client id follow it.
     */
    private static final String PROJECT_LIST_KEY = "atmc:project:list:";
    /**
     * Key prefix of a Redis set of every card id the user has been counted with; this class only
     * adds to it.
     */
    private static final String PROJECT_SEEN_KEY = "atmc:project:seen:";
    /** State of a task voided by its process serial number. */
    private static final int STATE_VOID = 4;

    @Autowired
    private PtmService ptmService;
    @Autowired
    private PtmProjectTransformService ptmProjectTransformService;
    @Autowired
    private PtmTransformService ptmTransformService;
    /**
     * The local engine's service, whose cards are merged into change checks, counts and department
     * lists.
     */
    @Autowired
    private BpmProjectHandleService bpmProjectHandleService;
    @Autowired
    private TaskQueryService taskQueryService;
    @Autowired
    private AppPermissionService appPermissionService;
    @Autowired
    private ThemeMapService themeMapService;
    @Autowired
    private TaskBacklogHistoryMapper taskBacklogHistoryMapper;
    @Autowired
    private TaskMapper taskMapper;
    @Autowired
    private ProjectMongoMapper projectMongoMapper;
    @Autowired
    private StringRedisTemplate stringRedisTemplate;
    @Autowired
    @Qualifier("mongoTemplate")
    private MongoTemplate mongoTemplate;

    /**
     * Puts on each card the columns the user shows on the page.
     */
    public void addDataFieldsV2(List<ProjectCardDTO> projectCards, AuthoredUser user, String pageCode) {
        // Columns whose show flag is exactly false are dropped, and a null flag counts as shown.
        // The same list object is set on every card.
        List<TaskCardFieldVO> columns = readColumns(user, pageCode).stream().filter(column -> !Boolean.FALSE.equals(column.getShow()))
                .collect(Collectors.toList());
        projectCards.forEach(card -> card.setDataFields(columns));
    }

    /**
     * Saves the user's columns of the page when given, and returns the page's columns.
     */
    public List<TaskCardFieldVO> customColumn(@Valid ProjectCustomColumnRequest request) {
        AuthoredUser user = AppAuthContextHolder.getContext().getAuthoredUser();
        // A null column list leaves the stored document unchanged and only reads it; an empty list
        // is still stored.
        if (request.getColumns() != null) {
            Query query = columnQuery(user, request.getPageCode());
            // upsert creates the document on a first save and replaces the columns on later ones.
            mongoTemplate.upsert(query, new Update().set("columns", JsonUtils.objectToString(request.getColumns()))
                    .set("modifyDate", LocalDateTime.now()), CUSTOM_COLUMN_COLLECTION);
        }
        return readColumns(user, request.getPageCode());
    }

    private List<TaskCardFieldVO> readColumns(AuthoredUser user, String pageCode) {
        Map document = mongoTemplate.findOne(columnQuery(user, pageCode), Map.class, CUSTOM_COLUMN_COLLECTION);
        // No document, or one without columns, gives an empty list.
        if (document == null || document.get("columns") == null) {
            return new ArrayList<>();
        }
        List<TaskCardFieldVO> columns = JsonUtils.jsonToListObject(String.valueOf(document.get("columns")), TaskCardFieldVO.class);
        // Columns without a sort value go last. Example: sort values 2, null, 1 come back as 1, 2,
        // null, and nulls keep their stored order because List.sort is stable.
        columns.sort((a, b) -> Integer.compare(a.getSort() == null ? Integer.MAX_VALUE : a.getSort(), b.getSort() == null ? Integer.MAX_VALUE : b.getSort()));
        return columns;
    }

    private static Query columnQuery(AuthoredUser user, String pageCode) {
        // Tenant, user and page code together identify the document.
        return Query.query(Criteria.where("tenantId").is(user.getTenantId()).and("userId").is(user.getUserId()).and("pageCode").is(pageCode));
    }

    /**
     * Voids the projects of the process serial number: the task-engine cards are closed, the flow-engine task is
     * set to state 4.
     */
    @Transactional(rollbackFor = Exception.class)
    public void delete(AuthoredUser user, @Valid ProjectDeleteDTO projectDeleteDTO) {
        Map<String, String> condition = new HashMap<>();
        condition.put("processSerialNumber", projectDeleteDTO.getProcessSerialNumber());
        List<PtmProjectCardRecordDTO> cards = ptmService.getProjectCardByCondition(condition);
        // A null answer from PTM is treated as no cards.
        for (PtmProjectCardRecordDTO card : cards == null ? Collections.<PtmProjectCardRecordDTO>emptyList() : cards) {
            // Each card is closed with its own call, by card id and the card's tenant id.
            Map<String, Object> close = new HashMap<>();
            close.put("projectCardId", card.getId());
            close.put("tenantId", card.getTenantId());
            ptmProjectTransformService.closeProjectCard(close);
        }
        // One local task is looked up in the user's tenant; if none is found, only the PTM cards
        // are closed.
        Task task = taskMapper.selectByProcessSerialNumber(user.getTenantId(), projectDeleteDTO.getProcessSerialNumber());
        if (task != null) {
            // A fresh Task with only id, state and closed time set, so updateById leaves other
            // columns as they are under MyBatis-Plus's default of skipping null fields.
            Task change = new Task();
            change.setId(task.getId());
            change.setState(STATE_VOID);
            change.setClosedTime(LocalDateTime.now());
            taskMapper.updateById(change);
        }
    }

    /**
     * The project (type "project") or task definitions of the user's history.
     */
    public List<ProjectAndTaskDefDto> getListDef(AuthoredUser user, String type) {
        // Any other type, null included, reads task definitions.
        if (PtmCardTypeEnum.PROJECT.getType().equals(type)) {
            return taskBacklogHistoryMapper.queryListDefForProject(user.getUserId(), user.getTenantId());
        }
        return taskBacklogHistoryMapper.queryListDefForTask(user.getUserId(), user.getTenantId());
    }

    /**
     * The main task (project card) of a project card id (type "project"), or of a backlog id (any other type).
     */
    public Task getMainTaskById(String id, String type) {
        // Long.valueOf throws NumberFormatException when the id is not numeric.
        Long cardId = Long.valueOf(id);
        if (!PtmCardTypeEnum.PROJECT.getType().equals(type)) {
            PtmBacklogRecordDTO backlog = ptmService.getBacklogRecord(cardId);
            if (backlog == null) {
                return null;
            }
            // For a backlog, the project card id is taken from the backlog record before
            // translating; an unknown backlog gives null.
            cardId = backlog.getProjectCardId();
        }
        return ptmTransformService.translateProjectOrProjectCard(cardId);
    }

    /**
     * The departments the user directs, each with its employees.
     */
    public PersonnelStructureVO getPersonnelStructure(AuthoredUser user) {
        PersonnelStructureVO structure = new PersonnelStructureVO();
        structure.setData(new ArrayList<>());
        // No employee record, or no departments, gives an empty data list rather than null.
        EocEmployeeDTO employee = eocService.getEmployeeByUserId(user.getUserId());
        if (employee == null || employee.getDepts() == null) {
            return structure;
        }
        for (EocEmployeeDTO.Dept dept : employee.getDepts()) {
            EocDirectEmployeeDTO director = eocService.getDirectorEmployee(dept.getId());
            // Only departments whose director is the user are kept. Example: a user in D1 and D2
            // who directs only D1 gets one node, D1.
            if (director == null || !user.getUserId().equals(director.getUserId())) {
                continue;
            }
            PersonnelStructureDTO department = new PersonnelStructureDTO();
            department.setId(dept.getId());
            department.setName(dept.getName());
            department.setType(PersonnelStructureEnum.DEPARTMENT.getType());
            List<PersonnelStructureDTO> children = new ArrayList<>();
            List<EocDeptEmployeeDTO> employees = eocService.getDepartEmployees(dept.getId());
            for (EocDeptEmployeeDTO deptEmployee : employees == null ? Collections.<EocDeptEmployeeDTO>emptyList() : employees) {
                PersonnelStructureDTO member = new PersonnelStructureDTO();
                member.setId(deptEmployee.getEmpId());
                // The user name is shown when set, otherwise the employee name.
                member.setName(deptEmployee.getUserName() == null ? deptEmployee.getEmpName() : deptEmployee.getUserName());
                member.setUserId(deptEmployee.getUserId());
                member.setType(PersonnelStructureEnum.EMPLOYEE.getType());
                children.add(member);
            }
            department.setChildren(children);
            structure.getData().add(department);
        }
        return structure;
    }

    /**
     * The open task-engine backlogs of one activity of the project card.
     */
    public Map getProjectCardAbstract(AuthoredUser user, long projectId, String tmActivityId, boolean needHistoryInfo) {
        List<PtmBacklogItemDTO> backlogs = ptmService.getBacklogByProjectCardIdAndTaskCode(projectId, tmActivityId);
        List<Map<String, Object>> tasks = new ArrayList<>();
        // A null backlog list gives zero tasks.
        for (PtmBacklogItemDTO backlog : backlogs == null ? Collections.<PtmBacklogItemDTO>emptyList() : backlogs) {
            Map<String, Object> task = new HashMap<>();
            task.put("backlogId", backlog.getBacklogId());
            task.put("workItemId", backlog.getWorkItemId());
            task.put("data", backlog.getData());
            tasks.add(task);
        }
        return cardAbstract(projectId, tmActivityId, tasks);
    }

    /**
     * Shared by both engines' abstracts; taskCount is the size of the given list.
     */
    static Map<String, Object> cardAbstract(long projectId, String tmActivityId, List<? extends Map> tasks) {
        Map<String, Object> result = new HashMap<>();
        result.put("projectId", projectId);
        result.put("tmActivityId", tmActivityId);
        result.put("taskCount", tasks.size());
        result.put("tasks", tasks);
        return result;
    }

    public ProjectCardDTO getProjectCardById(long id) {
        List<ProjectCardDTO> cards = ptmProjectTransformService.queryPinningProjectCardById(Collections.singletonList(id));
        // Returns the first card, or null when the transform service returns none.
        return cards.isEmpty() ? null : cards.get(0);
    }

    /**
     * The app group of each project definition code ("tmTaskIds"): code to {appCode, appName}.
     */
    public Map<String, Map<String, String>> getProjectGroupSetting(Map<String, Object> map) {
        List<String> codes = new ArrayList<>();
        Object tmTaskIds = map.get("tmTaskIds");
        // Only a List value is read, and each element becomes its string form, so numeric codes
        // are accepted. A missing or non-list value gives an empty map.
        if (tmTaskIds instanceof List) {
            ((List<?>) tmTaskIds).forEach(code -> codes.add(String.valueOf(code)));
        }
        List<TmAppDTO> apps = appPermissionService.getAppInfoByCodeAndType(PtmCardTypeEnum.PROJECT.getType(), codes);
        // LinkedHashMap keeps the request order; a repeated code keeps its first position and one
        // entry.
        Map<String, Map<String, String>> result = new LinkedHashMap<>();
        for (String code : codes) {
            Map<String, String> group = new HashMap<>();
            // App code and name are null when the code has no linked app.
            group.put("appCode", appPermissionService.getAppCode(code, apps));
            group.put("appName", appPermissionService.getAppName(code, apps));
            result.put(code, group);
        }
        return result;
    }

    public List<ProjectCardDTO> getProjectList(AuthoredUser user, String clientId) {
        return getProjectList(user, clientId, false);
    }

    /**
     * The task-engine project cards of the user and of the users the user acts for; with display info, each card also
     * gets its app, permission and agent.
     */
    public List<ProjectCardDTO> getProjectList(AuthoredUser user, String clientId, boolean withDisplayInfo) {
        // The id set comes from TaskQueryService; an empty set returns no cards.
        List<ProjectCardDTO> cards = cardsOf(taskQueryService.ownUserIds(user));
        if (withDisplayInfo) {
            handleAgentInfo(user, cards);
            handelAppPermission(cards);
        }
        return cards;
    }

    private List<ProjectCardDTO> cardsOf(Set<String> userIds) {
        if (userIds.isEmpty()) {
            return new ArrayList<>();
        }
        List<PtmProjectCardRecordDTO> records = ptmService.queryProjectCardList(new ArrayList<>(userIds));
        if (CollectionUtils.isEmpty(records)) {
            return new ArrayList<>();
        }
        // Card ids are made distinct before the cards are loaded. The copy is a mutable ArrayList,
        // which callers that addAll to it need.
        return new ArrayList<>(ptmProjectTransformService.queryPinningProjectCardById(records.stream().map(PtmProjectCardRecordDTO::getId)
                .distinct().collect(Collectors.toList())));
    }

    /**
     * Whether a project card the user had open at the last call has ended since: {"changed", "endedProjectIds"}.
     */
    public Map<String, Object> getProjectListChanged(AuthoredUser user, String clientId) {
        List<ProjectCardDTO> cards = getProjectList(user, clientId);
        // Cards of both engines are merged, and ids are compared as strings because the Redis set
        // stores strings.
        cards.addAll(bpmProjectHandleService.getProjectList(user, clientId));
        Set<String> current = cards.stream().map(card -> String.valueOf(card.getId())).collect(Collectors.toSet());
        String key = PROJECT_LIST_KEY + user.getTenantId() + ":" + user.getUserId() + ":" + clientId;
        Set<String> previous = stringRedisTemplate.opsForSet().members(key);
        // Ended ids are those stored at the last call but absent now; without a stored set nothing
        // has ended. Example: stored {1,2,3} and current {2,3,4} give ended [1] and changed true;
        // a new card 4 alone is not a change.
        List<String> ended = previous == null ? new ArrayList<>() : previous.stream().filter(id -> !current.contains(id)).collect(Collectors.toList());
        // The set is replaced rather than merged, so it holds exactly the current ids; when no
        // card is open the key stays deleted.
        stringRedisTemplate.delete(key);
        if (!current.isEmpty()) {
            stringRedisTemplate.opsForSet().add(key, current.toArray(new String[0]));
        }
        Map<String, Object> result = new HashMap<>();
        result.put("changed", !ended.isEmpty());
        result.put("endedProjectIds", ended);
        return result;
    }

    /**
     * The project cards of the employees of the departments the user directs, of both engines.
     */
    public List<ProjectCardDTO> getProjectListInDepart(AuthoredUser user) {
        List<PersonnelStructureDTO> structures = getPersonnelStructure(user).getData();
        List<ProjectCardDTO> cards = bpmProjectHandleService.getSelectEmpProjectInDepart(structures, user);
        // Local-engine cards come first, then task-engine cards.
        cards.addAll(getSelectEmpProjectInDepart(structures, user));
        return cards;
    }

    /**
     * The number of the user's project cards ("count") and of those not seen at the last call ("newCount").
     */
    public Map<String, Object> getProjectNewItemStatisticsInfo(AuthoredUser user) {
        // An empty client id is passed to both list calls.
        List<ProjectCardDTO> cards = getProjectList(user, "");
        cards.addAll(bpmProjectHandleService.getProjectList(user, ""));
        Set<String> current = cards.stream().map(card -> String.valueOf(card.getId())).collect(Collectors.toSet());
        String key = PROJECT_SEEN_KEY + user.getTenantId() + ":" + user.getUserId();
        Set<String> seen = stringRedisTemplate.opsForSet().members(key);
        // Ids not in the seen set count as new, and with no set all are new. Example: seen {1,2}
        // and current {2,3} give count 2 and newCount 1, and seen becomes {1,2,3}.
        long newCount = current.stream().filter(id -> seen == null || !seen.contains(id)).count();
        // The set is only added to, so a card that ends and reappears is not counted as new again.
        if (!current.isEmpty()) {
            stringRedisTemplate.opsForSet().add(key, current.toArray(new String[0]));
        }
        Map<String, Object> result = new HashMap<>();
        result.put("count", current.size());
        result.put("newCount", newCount);
        return result;
    }

    /**
     * The milestones of the project definition the activity may return to (ThemeMap).
     */
    public List<Map<String, Object>> getProjectReturnMilestone(String tmProjectId, String tmActivityId) {
        TmActivityResponseDTO activity = themeMapService.getActivityAction(tmProjectId, tmActivityId, TmPageName.PROJECT_DETAIL_NAME.getValue());
        // No activity or no milestones gives an empty list.
        return activity == null || activity.getMilestones() == null ? new ArrayList<>() : activity.getMilestones();
    }

    /**
     * The task-engine project cards of the employees in the structures, with app and permission.
     */
    public List<ProjectCardDTO> getSelectEmpProjectInDepart(List<PersonnelStructureDTO> personnelStructures, AuthoredUser user) {
        List<ProjectCardDTO> cards = cardsOf(employeeUserIds(personnelStructures));
        handelAppPermission(cards);
        return cards;
    }

    /**
     * The user ids of the employees in the structures, children included.
     */
    static Set<String> employeeUserIds(List<PersonnelStructureDTO> structures) {
        // The LinkedHashSet removes users repeated across departments and keeps first-seen order.
        Set<String> userIds = new LinkedHashSet<>();
        if (structures != null) {
            for (PersonnelStructureDTO structure : structures) {
                // Only employee nodes with a non-blank user id add an id.
                if (PersonnelStructureEnum.EMPLOYEE.getType().equals(structure.getType()) && StringUtils.isNotBlank(structure.getUserId())) {
                    userIds.add(structure.getUserId());
                }
                // Recurses into the children of every node, whatever its type, so nested
                // departments are covered; null children end the recursion.
                userIds.addAll(employeeUserIds(structure.getChildren()));
            }
        }
        return userIds;
    }

    public SelectedPersonnelStructureDTO getSelectedPersonnelStructure(AuthoredUser user, String personnelStructureId) {
        SelectedPersonnelStructureDTO query = new SelectedPersonnelStructureDTO();
        query.setUserId(user.getUserId());
        query.setTenantId(user.getTenantId());
        query.setPersonnelStructureId(personnelStructureId);
        // The selection is looked up by the acting user's id and tenant together with the
        // structure id.
        return projectMongoMapper.getPersonnelStructure(query);
    }

    /**
     * The backlogs of the task-engine project card.
     */
    public List<Map> getTaskList(Long projectId) {
        // The user comes from the auth context rather than a parameter.
        return ptmProjectTransformService.getTaskListInProjectCard(AppAuthContextHolder.getContext().getAuthoredUser(), projectId);
    }

    /**
     * Saves the user's selection in a personnel structure: {"personnelStructureId", "data"}.
     */
    public void saveSelectedPersonnelStructure(AuthoredUser user, JSONObject fieldJson) {
        SelectedPersonnelStructureDTO selected = new SelectedPersonnelStructureDTO();
        selected.setUserId(user.getUserId());
        selected.setTenantId(user.getTenantId());
        // personnelStructureId is read from the JSON as a string.
        selected.setPersonnelStructureId(MapUtils.getString(fieldJson, "personnelStructureId"));
        JSONObject data = fieldJson.optJSONObject("data");
        // Without a data object the whole request JSON, personnelStructureId included, is stored
        // as the data.
        selected.setData(data == null ? fieldJson : data);
        selected.setUpdateDate(LocalDateTime.now());
        projectMongoMapper.saveSelectedPersonnelStructure(selected);
    }
}
