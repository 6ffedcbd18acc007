package com.drarenor.athena.atmc.common.service.ptm;

import com.drarenor.athena.atmc.http.domain.Task;
public interface CommonPtmTransformService {

    Task getActivityTask(Long arg0);

    Task getTask(Long arg0);
}
