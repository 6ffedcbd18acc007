package com.drarenor.athena.atmc.bpm.activity;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.bpm.domain.BpmActivityClosedDTO;
import com.drarenor.athena.atmc.common.domain.bpm.BpmActivityStepDTO;
import java.util.List;
import org.springframework.stereotype.Service;

@Service
public class TaskEngineActivityHandleService implements ITaskEngineActivityHandleService {

    @Override
    public void changed(List<BpmActivityStepDTO> bpmActivityStepDTOList) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public String closeActivity(BpmActivityClosedDTO bpmActivityClosedDTO, AuthoredUser currentUser) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    public boolean hasSourceTaskUid(BpmActivityStepDTO bpmActivityStepDTO) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }
}
