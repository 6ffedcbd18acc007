package com.drarenor.athena.atmc.http.restful.audc;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.http.restful.audc.model.FunctionPermissionDTO;
import com.drarenor.athena.atmc.http.restful.audc.model.TypeActivitiesAccessibleDTO;
import com.drarenor.athena.atmc.http.restful.audc.model.TypeActivitiesDTO;
import java.util.List;
import java.util.Map;

public interface AudcService {

    List<TypeActivitiesAccessibleDTO> checkAccessActivity(AuthoredUser arg0, List<TypeActivitiesDTO> arg1);

    List<FunctionPermissionDTO> checkUserAppAccess(AuthoredUser arg0, String arg1);

    Map<String, Object> deleteByTenantId(AuthoredUser arg0, String arg1);
}
