package com.drarenor.athena.atmc.handover.service;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.handover.model.BatchHandoverUserRequestDTO;
import com.drarenor.athena.atmc.handover.model.GetHandoverUserReq;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmUserResponseDto;
import java.util.List;
import org.springframework.stereotype.Service;

@Service
public class HandoverHandleService {

    public List<TmUserResponseDto> getHandoverUsers(AuthoredUser arg0) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    public List<TmUserResponseDto> getHandoverUsers(AuthoredUser arg0, GetHandoverUserReq arg1) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    public void handoverProject(BatchHandoverUserRequestDTO arg0, AuthoredUser arg1) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    public void handoverTask(BatchHandoverUserRequestDTO arg0, AuthoredUser arg1) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }
}
