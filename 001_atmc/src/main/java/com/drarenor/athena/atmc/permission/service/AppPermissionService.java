package com.drarenor.athena.atmc.permission.service;

import com.drarenor.athena.atmc.http.restful.cac.model.UserAppDTO;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmAppDTO;
import com.drarenor.athena.atmc.permission.model.dto.AppPermissionDTO;
import com.drarenor.athena.atmc.permission.model.req.ExtVerifyAppPermissionReq;
import com.drarenor.athena.atmc.permission.model.req.VerifyAppPermissionReq;
import com.drarenor.athena.atmc.permission.model.resp.VerifyAppPermissionResp;
import java.util.List;

public interface AppPermissionService {

    List<AppPermissionDTO> checkCodeAppPermission(Object arg0, List<String> arg1);

    List<VerifyAppPermissionResp> extVerifyAppPermission(ExtVerifyAppPermissionReq arg0);

    String getAppCode(Object arg0, List<TmAppDTO> arg1);

    List<TmAppDTO> getAppInfoByCodeAndType(Object arg0, List<String> arg1);

    String getAppName(Object arg0, List<TmAppDTO> arg1);

    Boolean judgeAppPermission(Object arg0, List<TmAppDTO> arg1, List<UserAppDTO> arg2);

    VerifyAppPermissionResp verifyAppPermission(VerifyAppPermissionReq arg0);
}
