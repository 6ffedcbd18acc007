/*
 * Queries CAC for the apps a user may use and for the users of an app.
 */
package com.drarenor.athena.atmc.http.restful.cac;

import com.drarenor.athena.atmc.http.restful.cac.model.UserAppDTO;
import java.util.List;

public interface CacService {

    List<UserAppDTO> qryUserAppByUserId(String userId);

    List<String> queryUserByAppCode(String appCode);
}
