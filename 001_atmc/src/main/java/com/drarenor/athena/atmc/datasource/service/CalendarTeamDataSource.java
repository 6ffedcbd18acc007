/*
 * Serves the action id "atmc.calendar.team.get" by listing calendar teams through
 * CalendarTeamService for the user in the current auth context, narrowed by optional action
 * parameters.
 */
package com.drarenor.athena.atmc.datasource.service;

import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.calendar.service.CalendarTeamService;
import com.drarenor.athena.atmc.datasource.domain.DataSource;
import com.drarenor.athena.atmc.datasource.dto.Action;
import com.drarenor.athena.atmc.http.domain.ExecuteContext;

import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class CalendarTeamDataSource implements DataSource {
    @Autowired
    private CalendarTeamService calendarTeamService;
    @Override
    public String supportActionId() {
        return "atmc.calendar.team.get";
    }

    @Override
    public List queryCore(ExecuteContext executeContext, Action action, Map<String, Object> parameter) {
        // The querying user always comes from the auth context, while userId in the parameters
        // only sets the target user.
        AuthoredUser authoredUser = AppAuthContextHolder.getContext().getAuthoredUser();
        String targetUserId = null;
        Boolean onlyOwnerTeam = null;
        Boolean excludePrivateTeam = null;
        // Each filter stays null when its key is absent or the parameter map is empty, so
        // queryAllTeam receives null rather than false.
        if (MapUtils.isNotEmpty(action.getParas())){
            // The userId value is cast directly, so a non-String value throws ClassCastException.
            targetUserId = (String)action.getParas().get("userId");
            if ( null != action.getParas().get("onlyOwnerTeam")){
                // The value goes through String.valueOf and then parseBoolean, so Boolean true or
                // "TRUE" yields true and any other text, such as "yes" or "1", yields false.
                onlyOwnerTeam = Boolean.parseBoolean(String.valueOf(action.getParas().get("onlyOwnerTeam")));
            }
            if ( null != action.getParas().get("excludePrivateTeam")){
                excludePrivateTeam = Boolean.parseBoolean(String.valueOf(action.getParas().get("excludePrivateTeam")));
            }
        }
        return calendarTeamService.queryAllTeam(authoredUser,targetUserId,onlyOwnerTeam,excludePrivateTeam);
    }
}
