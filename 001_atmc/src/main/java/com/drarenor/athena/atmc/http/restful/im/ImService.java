/*
 * Group chat calls in IM: clearing a tenant's chats for a user and listing a team's members.
 */
package com.drarenor.athena.atmc.http.restful.im;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.http.restful.im.model.TeamMemberInfoDTO;
import java.util.List;
import java.util.Map;

public interface ImService {

    Map<String, Integer> clearDataByTenantSid(AuthoredUser user);

    List<TeamMemberInfoDTO> queryTeamMembers(Long tid);
}
