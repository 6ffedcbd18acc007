package com.drarenor.athena.atmc.permission.service;

import com.drarenor.athena.atmc.http.restful.cac.model.UserAppDTO;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmAppDTO;
import com.drarenor.athena.atmc.permission.model.dto.AppPermissionDTO;
import com.drarenor.athena.atmc.permission.model.req.ExtVerifyAppPermissionReq;
import com.drarenor.athena.atmc.permission.model.req.VerifyAppPermissionReq;
import com.drarenor.athena.atmc.permission.model.resp.VerifyAppPermissionResp;

import java.util.List;

/**
 * App permission of definition codes: the app of a code comes from ThemeMap, the apps of a user from CAC. A code
 * without an app is open to everybody.
 */
public interface AppPermissionService {

    /**
     * The permission of the current user for each code.
     */
    List<AppPermissionDTO> checkCodeAppPermission(String type, List<String> codes);

    List<VerifyAppPermissionResp> extVerifyAppPermission(ExtVerifyAppPermissionReq req);

    String getAppCode(String code, List<TmAppDTO> tmAppList);

    /**
     * The apps of the codes, each tagged with its code.
     */
    List<TmAppDTO> getAppInfoByCodeAndType(String type, List<String> codes);

    String getAppName(String code, List<TmAppDTO> tmAppList);

    Boolean judgeAppPermission(String code, List<TmAppDTO> tmAppList, List<UserAppDTO> userAppList);

    VerifyAppPermissionResp verifyAppPermission(VerifyAppPermissionReq req);
}
