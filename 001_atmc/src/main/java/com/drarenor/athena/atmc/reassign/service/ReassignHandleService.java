package com.drarenor.athena.atmc.reassign.service;

import com.drarenor.athena.atmc.http.restful.ptm.model.ReassignTrace;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmUserResponseDto;
import com.drarenor.athena.atmc.reassign.model.BatchReassignRequestDTO;
import com.drarenor.athena.atmc.reassign.model.BatchUserRequestDTO;
import com.drarenor.athena.atmc.reassign.model.ReassignCategory;
import com.drarenor.athena.atmc.reassign.model.ReassignRequestDTO;
import java.util.List;
import org.springframework.stereotype.Service;

@Service
public class ReassignHandleService {

    public void batchReassign(BatchReassignRequestDTO arg0, AuthoredUser arg1) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    public List<TmUserResponseDto> getBatchReassignUsers(BatchUserRequestDTO arg0, AuthoredUser arg1) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    public List<ReassignTrace> getReassignList(ReassignCategory arg0, Long arg1) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    public void reassign(ReassignRequestDTO arg0, AuthoredUser arg1) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }
}
