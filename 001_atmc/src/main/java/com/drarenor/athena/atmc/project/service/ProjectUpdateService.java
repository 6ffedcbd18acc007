/*
 * Logs each batch request. A non-empty "data" batch is passed whole to ptmProjectTransformService
 * and its count returned, while a missing or empty batch returns 0 with no remote call.
 */
package com.drarenor.athena.atmc.project.service;

import com.drarenor.athena.appcore.util.JsonUtils;

import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class ProjectUpdateService extends ProjectUpdateParentService {

    private static final Logger log  = LoggerFactory.getLogger(ProjectUpdateService.class);

    @Override
    public int batchUpdateAllTaskNameAndTime(Map map) {
        log.info("batchUpdateAllTaskNameAndTime, params: {}", JsonUtils.objectToString(map));
        List<Map> list = (List) map.get("data");
        if (CollectionUtils.isEmpty(list)) {
            return 0;
        }

        return ptmProjectTransformService.batchUpdateAllProjectNameAndTime(map);
    }

}
