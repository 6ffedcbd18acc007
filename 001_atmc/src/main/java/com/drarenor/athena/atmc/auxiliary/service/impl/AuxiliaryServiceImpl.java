package com.drarenor.athena.atmc.auxiliary.service.impl;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.auxiliary.service.AuxiliaryService;
import com.drarenor.athena.atmc.common.domain.BpmActivityWorkitem;
import com.drarenor.athena.atmc.common.domain.eventbus.ActivityEventDTO;
import com.drarenor.athena.atmc.common.enums.WorkitemAppendixType;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmUserResponseDto;
import java.util.List;
import org.springframework.stereotype.Service;

@Service
public class AuxiliaryServiceImpl implements AuxiliaryService {

    @Override
    public List<BpmActivityWorkitem> dealAuxiliary(ActivityEventDTO activityEvent, WorkitemAppendixType appendixType,AuthoredUser user) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public List<TmUserResponseDto> getAssistantList(String tmActivityId, String tenantId, String assistantName) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public boolean isExistInNameList(String tenantId, String custId) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }
}
