package com.drarenor.athena.atmc.ptm.service.impl;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.common.domain.project.ProjectCardDTO;
import com.drarenor.athena.atmc.common.domain.ptm.PtmProjectCard;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmProjectCardItemDTO;
import com.drarenor.athena.atmc.ptm.service.PtmProjectTransformService;
import com.drarenor.athena.atmc.task.model.TaskPanelV2DTO;
import java.util.List;
import java.util.Map;
import org.springframework.stereotype.Service;

@Service
public class PtmProjectTransformServiceImpl implements PtmProjectTransformService {

    @Override
    public List<ProjectCardDTO> queryProjectCardList(String tenantId) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public List<ProjectCardDTO> queryProjectCardList(List<String> idList) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public List<ProjectCardDTO> queryPinningProjectCardById(List<Long> idList) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public int batchUpdateAllProjectNameAndTime(Map paramMap) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public int closeProjectCard(Map<String, Object> map) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public TaskPanelV2DTO getTaskEnginePanelInfo(Long backlogId, AuthoredUser authoredUser) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public ProjectCardDTO translateProjectCardForMQTT(PtmProjectCard projectCard, String tenantId) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public List<Map> getTaskListInProjectCard(AuthoredUser authoredUser, Long objectId) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public List<ProjectCardDTO> setProjectCardList(List<PtmProjectCard> ptmProjectCardList, List<PtmProjectCardItemDTO> taskList) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }
}
