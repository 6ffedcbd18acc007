/*
 * Loads debugger rows for a project and converts them with the same processing routine used for
 * task debuggers.
 */
package com.drarenor.athena.atmc.debug.impl;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.common.dao.TaskMapper;
import com.drarenor.athena.atmc.ptm.service.PtmTransformService;

import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ProjectDebuggerService {

    private final static Logger log = LoggerFactory.getLogger(ProjectDebuggerService.class);
    @Autowired
    private TaskMapper taskMapper;
    @Autowired
    private PtmTransformService ptmTransformService;

    public List<Object> getProjectDebugger(long projectSqlId,AuthoredUser user){
        List<Map> list = taskMapper.getDebuggerByProjectSqlId(projectSqlId);
        // Local rows win: the PTM transform service is queried only when the mapper returns null
        // or an empty list. Rows from either source go through the same static
        // TaskDebuggerService.processDebuggerData conversion.
        if(CollectionUtils.isEmpty(list)){
            list = ptmTransformService.getProjectDebugger(projectSqlId);
        }
        return TaskDebuggerService.processDebuggerData(list);

    }
}
