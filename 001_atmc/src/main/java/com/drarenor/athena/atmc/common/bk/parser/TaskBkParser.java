/*
 * Pulls tmTaskId, tmActivityId and bpmData out of the event's JSON and hands them to
 * BkTaskActivityService.getTmBusinessKeyNew, which looks up the activity's business-key definition
 * and extracts the keys.
 */
package com.drarenor.athena.atmc.common.bk.parser;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.common.bk.parser.bo.ParserBo;
import com.drarenor.athena.atmc.common.bk.parser.event.TaskEvent;
import com.drarenor.athena.atmc.common.bk.service.BkTaskActivityService;

import java.util.List;

import net.sf.json.JSONObject;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Reads an ActivityUniformityMqDTO (tmTaskId, tmActivityId, bpmData) from the event and finds its business keys.
 */
@Service
public class TaskBkParser implements IParser {

    @Autowired
    private BkTaskActivityService bkTaskActivityService;

    @Override
    public List<ParserBo> parse(TaskEvent event, AuthoredUser user) {
        JSONObject data = event.getData();
        JSONObject bpmData = data.optJSONObject("bpmData");
        // optString with a null default passes null rather than an empty string when an id is
        // missing, and a missing or non-object bpmData gives null, which getTmBusinessKeyNew turns
        // into an empty list.
        return bkTaskActivityService.getTmBusinessKeyNew(data.optString("tmTaskId", null), data.optString("tmActivityId", null), bpmData);
    }
}
