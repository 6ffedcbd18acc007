/*
 * Declares operations that query, update and convert PTM project cards into ProjectCardDTO views.
 * It also looks up task panel and task-list data for a card.
 */
package com.drarenor.athena.atmc.ptm.service;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.common.domain.project.ProjectCardDTO;
import com.drarenor.athena.atmc.common.domain.ptm.PtmProjectCard;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmProjectCardItemDTO;
import com.drarenor.athena.atmc.task.model.TaskPanelV2DTO;

import java.util.List;
import java.util.Map;

public interface PtmProjectTransformService {

    /**
     * Overload keyed by tenant; the List<String> overload below selects cards by id list instead.
     */
    List<ProjectCardDTO> queryProjectCardList(String tenantId);

    List<ProjectCardDTO> queryProjectCardList(List<String> idList);

    List<ProjectCardDTO> queryPinningProjectCardById(List<Long> idList);

    /**
     * Takes a raw Map, so parameter keys and value types are not checked at compile time.
     */
    int batchUpdateAllProjectNameAndTime(Map paramMap);

    int closeProjectCard(Map<String, Object> map);

    TaskPanelV2DTO getTaskEnginePanelInfo(Long backlogId, AuthoredUser authoredUser);

    ProjectCardDTO translateProjectCardForMQTT(PtmProjectCard projectCard, String tenantId);

    List<Map> getTaskListInProjectCard(AuthoredUser authoredUser, Long objectId);

    /**
     * Merges caller-supplied cards and task items into DTOs; both lists come from the caller.
     */
    List<ProjectCardDTO> setProjectCardList(List<PtmProjectCard> ptmProjectCardList, List<PtmProjectCardItemDTO> taskList);

}
