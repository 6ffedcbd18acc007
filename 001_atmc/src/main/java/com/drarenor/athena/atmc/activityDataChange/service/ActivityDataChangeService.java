/*
 * Supplies workitem ids for activities handled by PTM, by querying the PTM backlog with the
 * activity id as the only task id.
 */
package com.drarenor.athena.atmc.activityDataChange.service;

import com.drarenor.athena.atmc.http.restful.ptm.model.PtmBacklogPartialDTO;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class ActivityDataChangeService extends ActivityDataChangeParentService{

    private static final Logger log = LoggerFactory.getLogger(ActivityDataChangeService.class);

    @Override
    public List<Long> getWorkitemList(Long activityId) {
        List<Long> taskIds = new ArrayList<>();
        taskIds.add(activityId);
        List<PtmBacklogPartialDTO> backlogPartialDTOS = ptmService.queryBacklogPartialByTaskIds(taskIds);
        // Keeps only open backlog items and returns their ids, e.g. items 5 (open) and 6 (closed)
        // yield [5].
        return backlogPartialDTOS.stream().filter(backlog -> !backlog.getClosed()).map(PtmBacklogPartialDTO::getId).collect(Collectors.toList());
    }
}
