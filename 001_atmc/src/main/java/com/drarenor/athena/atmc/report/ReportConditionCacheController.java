/*
 * Caches BI query condition data and serves it back by a key in the path, leaving storage to
 * ReportConditionCacheService. cacheByConditionData rebuilds a submit payload from a freshly
 * resolved report page. It fetches the page from ReportService, takes the first action and the
 * pageData, and picks the schema name. It then wraps that schema's data as {action, data:{schema:
 * value}} and caches it through the same service method the data/cache endpoint uses.
 */
package com.drarenor.athena.atmc.report;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.appcore.util.ResponseEntityWrapper;
import com.drarenor.athena.atmc.report.entity.CacheResponseDTO;
import com.drarenor.athena.atmc.report.entity.RelativeReportConditionReqDTO;
import com.drarenor.athena.atmc.report.service.ReportConditionCacheService;
import com.drarenor.athena.atmc.report.service.ReportService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestAttribute;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping({"/api/atmc/v1/bi/"})
public class ReportConditionCacheController {
    private static final Logger log = LoggerFactory.getLogger(ReportConditionCacheController.class);

    @Resource
    private ReportConditionCacheService biDataService;

    // The bean name selects one of several ReportService implementations.
    @Resource(name = "reportServiceImpl")
    private ReportService reportService;

    // The body goes to the cache service unchanged; it is the same action/data map that
    // cacheByConditionData builds.
    @PostMapping(value = {"data/cache"}, produces = {"application/json;charset=UTF-8"})
    public ResponseEntity<?> cacheConditionData(HttpServletRequest request,@RequestBody Map submitAction) {
        return ResponseEntityWrapper.wrapperOk(this.biDataService.cacheConditionData(request,submitAction));
    }

    @GetMapping(value = {"data/cache/{shorterAddress}"}, produces = {"application/json;charset=UTF-8"})
    public ResponseEntity<?> getCachedConditionData( @PathVariable("shorterAddress") String shorterAddress) {
        return ResponseEntityWrapper.wrapperOk(this.biDataService.getCachedConditionData(shorterAddress));
    }

    // Clears the entry under the same path key used for reading.
    @GetMapping(value = {"data/cache/{shorterAddress}/clear"}, produces = {"application/json;charset=UTF-8"})
    public ResponseEntity<?> clearCachedConditionData( @PathVariable("shorterAddress") String shorterAddress) {
        return ResponseEntityWrapper.wrapperOk(this.biDataService.clearCachedConditionData(shorterAddress));
    }

    /**
     * desc: 根据通用 查询的条件 为报表重新缓存数据
     */
    @PostMapping(value = {"data/condition/cache", "open/data/condition/cache"}, produces = {"application/json;charset=UTF-8"})
    public ResponseEntity<?> cacheByConditionData(HttpServletRequest request,
                                                  @RequestAttribute(value = "digi-middleware-auth-user-data") AuthoredUser authoredUser,
                                                  @RequestBody RelativeReportConditionReqDTO relativeReportConditionReqDTO) {
        log.info("cacheByConditionData：{}", JsonUtils.objectToString(relativeReportConditionReqDTO));
        //查询出报表的最新页面信息
        Map page = this.reportService.resolveRelativeReportQueryPageData(authoredUser, relativeReportConditionReqDTO);
        // Assumes the page holds a non-empty actions list and a pageData map. An empty list makes
        // get(0) throw, and a missing key fails with a NullPointerException.
        List<Map> actions = (List<Map>) page.get("actions");
        Map action = actions.get(0);
        Map pageData = (Map) page.get("pageData");

        String schema = null;
        // pageData's UIBOT__schema wins. The action's submitType.schema is read only when that key
        // is absent, and if neither exists, schema stays null.
        if (pageData.containsKey("UIBOT__schema")) {
            schema = pageData.get("UIBOT__schema").toString();
        }else if (action.containsKey("submitType")){
            Map submitType = (Map) action.get("submitType");
            if (submitType.containsKey("schema")){
                schema = submitType.get("schema").toString();
            }
        }
        Map submitAction = new HashMap<>();
        submitAction.put("action",action);

        Map dataMap = new HashMap();
        // For schema "orders", data becomes {"orders": pageData.get("orders")}. A null schema is
        // stored as a null key, which HashMap accepts.
        dataMap.put(schema, pageData.get(schema));
        submitAction.put("data",dataMap);
        //根据最新页面数据重新缓存
        CacheResponseDTO result = this.biDataService.cacheConditionData(request,submitAction);
        // If the cache result has a blank resId, the page's STATEMENT__resid is used instead, or
        // null when the page has none.
        if (null != result && StringUtils.isBlank(result.getResId()) && null != pageData) {
            Object resId = pageData.get("STATEMENT__resid");
            result.setResId(null != resId ? resId.toString(): null);
        }
        // 返回重新缓存过后的resid
        return ResponseEntityWrapper.wrapperOk(result);
    }

}
