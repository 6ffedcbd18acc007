package com.drarenor.athena.atmc.common.service.ptm;

import com.drarenor.athena.atmc.http.domain.Task;
import org.springframework.stereotype.Service;

@Service
public class CommonPtmTransformServiceImpl implements CommonPtmTransformService {

    @Override
    public Task getActivityTask(Long arg0) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public Task getTask(Long arg0) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }
}
