package com.drarenor.athena.atmc.reassign.service;

import java.util.List;
import com.drarenor.athena.atmc.http.restful.ptm.model.ReassignTrace;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.reassign.model.BatchReassignRequestDTO;
import com.drarenor.athena.atmc.reassign.model.ReassignCategory;
import com.drarenor.athena.atmc.reassign.model.ReassignRequestDTO;
import org.springframework.stereotype.Service;

@Service
public class BpmReassignHandleService {

    public void batchReassign(BatchReassignRequestDTO arg0, AuthoredUser arg1) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    public List<ReassignTrace> getReassignList(ReassignCategory arg0, Long arg1) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    public void reassign(ReassignRequestDTO arg0, AuthoredUser arg1) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    public void reassignTask(Object arg0, String arg1, String arg2, AuthoredUser arg3) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }
}
