package com.drarenor.athena.atmc.pinning.service;

import com.drarenor.athena.atmc.http.domain.Task;
import org.springframework.beans.factory.annotation.Autowired;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.domain.pinning.TaskPinningUser;
import com.drarenor.athena.atmc.pinning.model.TaskPinningUserDTO;
import java.util.List;
import org.springframework.stereotype.Service;

public abstract class TaskPinningUserParentService {


    public abstract Task dealTaskInfo(Long mainTaskId, Integer type);


    public void batchInsertNeedMessage(AuthoredUser arg0, TaskPinningUserDTO arg1) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    public List<?> getByMainTaskIdAndUserId(String arg0, Long arg1, String arg2) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    public List<TaskPinningUser> getPinningUsersByTask(AuthoredUser arg0, TaskPinningUserDTO arg1) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    public void insertNeedMessage(AuthoredUser arg0, TaskPinningUserDTO arg1) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    public void remove(AuthoredUser arg0, TaskPinningUserDTO arg1) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    public void removeNeedMessage(AuthoredUser arg0, TaskPinningUserDTO arg1) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }
}
