/*
 * Aglie calls, posted by AglieServiceImpl: clearing its cache by size and fetching an activity's
 * data.
 */
package com.drarenor.athena.atmc.http.restful.aglie;

import com.drarenor.athena.appcore.domain.BaseResultDTO;
import com.drarenor.athena.atmc.http.domain.task.ActivityDataDTO;
import net.sf.json.JSONObject;

public interface AglieService {

    void clearCache(Integer size);

    BaseResultDTO<JSONObject> getData(ActivityDataDTO activityData);
}
