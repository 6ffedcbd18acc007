/*
 * AUDC calls that AudcServiceImpl makes under the user's token: checking which activities the user
 * may open, listing an app's module permissions, and deleting a tenant's data.
 */
package com.drarenor.athena.atmc.http.restful.audc;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.http.restful.audc.model.FunctionPermissionDTO;
import com.drarenor.athena.atmc.http.restful.audc.model.TypeActivitiesAccessibleDTO;
import com.drarenor.athena.atmc.http.restful.audc.model.TypeActivitiesDTO;
import java.util.List;
import java.util.Map;

public interface AudcService {

    List<TypeActivitiesAccessibleDTO> checkAccessActivity(AuthoredUser user, List<TypeActivitiesDTO> typeActivities);

    List<FunctionPermissionDTO> checkUserAppAccess(AuthoredUser user, String appCode);

    Map<String, Object> deleteByTenantId(AuthoredUser user, String tenantId);
}
