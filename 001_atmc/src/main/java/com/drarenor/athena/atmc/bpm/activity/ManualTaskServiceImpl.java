package com.drarenor.athena.atmc.bpm.activity;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.bpm.domain.CalendarBpmActivityStepDTO;
import com.drarenor.athena.atmc.bpm.domain.TaskState;
import java.util.List;
import org.springframework.stereotype.Service;

@Service
public class ManualTaskServiceImpl implements ManualTaskService {

    @Override
    public void manualTaskActivityStateChanged(AuthoredUser currentUser, List<CalendarBpmActivityStepDTO> bpmActivityStepDTOList) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public void manualTaskActivityStateChangedWithBK(AuthoredUser currentUser, List<CalendarBpmActivityStepDTO> bpmActivityStepDTOList) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public TaskState getActivityState(AuthoredUser currentUser, Long id) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }
}
