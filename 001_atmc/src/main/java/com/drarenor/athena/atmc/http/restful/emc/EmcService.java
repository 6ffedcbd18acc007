/*
 * Declares one query that takes a user and an event id and returns a list of maps.
 */
package com.drarenor.athena.atmc.http.restful.emc;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import java.util.List;
import java.util.Map;

public interface EmcService {

    List<Map<String, Object>> getNoticesSettings(AuthoredUser user, String eventId);
}
