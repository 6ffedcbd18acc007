package com.drarenor.athena.atmc.bpm.activity;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.bpm.domain.BpmActivityClosedDTO;
import com.drarenor.athena.atmc.common.domain.BpmActivityWorkitem;
import com.drarenor.athena.atmc.common.domain.bpm.BpmActivityStepDTO;
import java.util.List;
import java.util.Map;
import org.springframework.stereotype.Service;

@Service
public class ActivityHandleService implements IActivityHandleService {

    public void abortTask(Map<String,Object> arg0, AuthoredUser arg1) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public void changed(List<BpmActivityStepDTO> bpmActivityStepDTOList) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public String closeActivity(BpmActivityClosedDTO bpmActivityClosedDTO, AuthoredUser currentUser, List<BpmActivityWorkitem> bpmActivityWorkitemList) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    public String closeActivity(BpmActivityClosedDTO arg0, AuthoredUser arg1) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    public void closeBpmActivityByBacklog(Long arg0, AuthoredUser arg1) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    public String getMergeTaskKey(List<BpmActivityStepDTO> arg0, AuthoredUser arg1) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }
}
