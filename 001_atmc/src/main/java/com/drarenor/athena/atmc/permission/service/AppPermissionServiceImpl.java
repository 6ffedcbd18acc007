/*
 * Decides, for each project or task definition code, whether a user may use it. It compares the
 * apps the theme map service links to the code with the apps the CAC service lists for the user.
 * Each entry point first collects app info for all codes, then fetches the user's apps once, then
 * judges code by code. checkCodeAppPermission uses the logged-in user, while the verify methods
 * take the user id from the request. A code with no linked app, or whose app has a blank app code,
 * counts as permitted.
 */
package com.drarenor.athena.atmc.permission.service;

import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.atmc.http.restful.cac.CacService;
import com.drarenor.athena.atmc.http.restful.cac.model.UserAppDTO;
import com.drarenor.athena.atmc.http.restful.thememap.ThemeMapService;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmAppDTO;
import com.drarenor.athena.atmc.permission.model.dto.AppPermissionDTO;
import com.drarenor.athena.atmc.permission.model.req.ExtVerifyAppPermissionReq;
import com.drarenor.athena.atmc.permission.model.req.VerifyAppPermissionReq;
import com.drarenor.athena.atmc.permission.model.resp.VerifyAppPermissionResp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AppPermissionServiceImpl implements AppPermissionService {

    @Autowired
    private ThemeMapService themeMapService;
    @Autowired
    private CacService cacService;

    @Override
    public List<AppPermissionDTO> checkCodeAppPermission(String type, List<String> codes) {
        // App info and the user's apps are fetched before the loop, so the loop itself makes no
        // remote calls.
        List<TmAppDTO> tmAppList = getAppInfoByCodeAndType(type, codes);
        // The user comes from the request's auth context, unlike verify, which accepts any user
        // id.
        List<UserAppDTO> userAppList = cacService.qryUserAppByUserId(AppAuthContextHolder.getContext().getAuthoredUser().getUserId());
        List<AppPermissionDTO> result = new ArrayList<>();
        for (String code : codes) {
            AppPermissionDTO dto = new AppPermissionDTO();
            dto.setCode(code);
            dto.setHasAppPermission(judgeAppPermission(code, tmAppList, userAppList));
            result.add(dto);
        }
        return result;
    }

    @Override
    public List<VerifyAppPermissionResp> extVerifyAppPermission(ExtVerifyAppPermissionReq req) {
        // A null code list becomes empty, so the result is an empty list; the user's apps are
        // still queried.
        List<String> codes = req.getCodes() == null ? Collections.emptyList() : req.getCodes();
        return verify(req.getUserId(), req.getType(), codes);
    }

    @Override
    public VerifyAppPermissionResp verifyAppPermission(VerifyAppPermissionReq req) {
        // The singleton list makes verify return exactly one entry, so get(0) cannot fail. A null
        // or blank code is skipped in the lookup and is therefore judged permitted.
        return verify(req.getUserId(), req.getType(), Collections.singletonList(req.getCode())).get(0);
    }

    private List<VerifyAppPermissionResp> verify(String userId, String type, List<String> codes) {
        List<TmAppDTO> tmAppList = getAppInfoByCodeAndType(type, codes);
        List<UserAppDTO> userAppList = cacService.qryUserAppByUserId(userId);
        List<VerifyAppPermissionResp> result = new ArrayList<>();
        for (String code : codes) {
            VerifyAppPermissionResp resp = new VerifyAppPermissionResp();
            resp.setCode(code);
            resp.setAppCode(getAppCode(code, tmAppList));
            resp.setAppName(getAppName(code, tmAppList));
            resp.setHasAppPermission(judgeAppPermission(code, tmAppList, userAppList));
            result.add(resp);
        }
        return result;
    }

    @Override
    public String getAppCode(String code, List<TmAppDTO> tmAppList) {
        return findApp(code, tmAppList).map(TmAppDTO::getAppCode).orElse(null);
    }

    @Override
    public List<TmAppDTO> getAppInfoByCodeAndType(String type, List<String> codes) {
        List<TmAppDTO> result = new ArrayList<>();
        for (String code : codes) {
            if (StringUtils.isBlank(code)) {
                continue;
            }
            // One remote call is made per non-blank code. A repeated code is looked up and
            // appended twice, and findApp then uses the first match.
            List<TmAppDTO> apps = themeMapService.getAppsByProjectIdForFlowEngine(code);
            if (apps != null) {
                // Stamps the request code on each returned app, which is what findApp matches on;
                // without it no app would be found and every code would be judged permitted.
                apps.forEach(app -> app.setCode(code));
                result.addAll(apps);
            }
        }
        return result;
    }

    @Override
    public String getAppName(String code, List<TmAppDTO> tmAppList) {
        return findApp(code, tmAppList).map(TmAppDTO::getAppName).orElse(null);
    }

    @Override
    public Boolean judgeAppPermission(String code, List<TmAppDTO> tmAppList, List<UserAppDTO> userAppList) {
        Optional<TmAppDTO> app = findApp(code, tmAppList);
        // Example: code P2 with no linked app, or with an app whose app code is blank, returns
        // true without looking at the user's apps.
        if (!app.isPresent() || StringUtils.isBlank(app.get().getAppCode())) {
            return true;
        }
        // Example: code P1 links to app code A; a user holding A gets true, and a user holding
        // only B, or no apps at all, gets false.
        return CollectionUtils.isNotEmpty(userAppList)
                && userAppList.stream().anyMatch(userApp -> Objects.equals(userApp.getAppCode(), app.get().getAppCode()));
    }

    private static Optional<TmAppDTO> findApp(String code, List<TmAppDTO> tmAppList) {
        if (tmAppList == null) {
            return Optional.empty();
        }
        // Matches on the stamped code and returns the first match in lookup order.
        return tmAppList.stream().filter(app -> Objects.equals(code, app.getCode())).findFirst();
    }
}
