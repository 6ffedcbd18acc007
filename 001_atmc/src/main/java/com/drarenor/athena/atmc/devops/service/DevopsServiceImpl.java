package com.drarenor.athena.atmc.devops.service;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.devops.model.DevopsAppItemResponseDTO;
import com.drarenor.athena.atmc.devops.model.DevopsAppListReuqestDTO;
import com.drarenor.athena.atmc.devops.model.DevopsExceptionMqDTO;
import com.drarenor.athena.atmc.devops.model.DevopsSummaryResponseDTO;
import com.drarenor.athena.atmc.devops.model.DevopsTaskOperationMqDTO;
import com.drarenor.athena.atmc.devops.model.ErrorInfoWorkItemApiDTO;
import java.util.List;
import org.springframework.stereotype.Service;

@Service
public class DevopsServiceImpl implements DevopsService {

    @Override
    public void sendExceptionMessage(DevopsExceptionMqDTO message) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public void sendProcessMessage(Object message) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public void sendTaskSubmitOperationMessage(DevopsTaskOperationMqDTO message) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public void processBpmExceptionMessage(DevopsExceptionMqDTO message) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public DevopsSummaryResponseDTO querySummary(AuthoredUser user) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public List<DevopsAppItemResponseDTO> queryAppList(AuthoredUser user, DevopsAppListReuqestDTO requestDTO) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public void sendApiErrorInfoMq(ErrorInfoWorkItemApiDTO errorDTO) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }
}
