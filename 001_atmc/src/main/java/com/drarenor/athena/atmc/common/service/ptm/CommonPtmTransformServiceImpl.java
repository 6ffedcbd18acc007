package com.drarenor.athena.atmc.common.service.ptm;

import com.drarenor.athena.atmc.http.domain.Task;
import com.drarenor.athena.atmc.ptm.service.PtmTransformService;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The PTM main task (project card) as a Task, found from the card or project id, or from one of
 * its backlogs.
 */
@Service
public class CommonPtmTransformServiceImpl implements CommonPtmTransformService {

    @Autowired
    private PtmTransformService ptmTransformService;

    @Autowired
    private PtmBacklogTransformService ptmBacklogTransformService;

    @Override
    public Task getActivityTask(Long backlogId) {
        return ptmBacklogTransformService.translateProjectCardByBacklogId(backlogId);
    }

    @Override
    public Task getTask(Long projectCardId) {
        return ptmTransformService.translateProjectOrProjectCard(projectCardId);
    }
}
