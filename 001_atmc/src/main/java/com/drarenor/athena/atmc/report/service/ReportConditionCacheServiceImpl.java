/*
 * Turns a submitted report action into a description of a service call and caches it in Redis for
 * 60 minutes. The description holds the action's service info, business unit, request headers, the
 * filtered submit data wrapped as a JSON body, a sync flag and extra parameters. It is stored
 * under "atmc:BI:CONDITION:" plus a snowflake id. The caller receives that id and a report
 * resource id looked up through ThemeMapService. Later reads and deletes rebuild the same key from
 * the id. The auth context supplies tokens, tenant and user ids, and a proxy user is preferred
 * when one is set.
 */
package com.drarenor.athena.atmc.report.service;

import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.appcore.util.SnowflakeIdWorker;
import com.drarenor.athena.atmc.domain.ActionServiceInfo;
import com.drarenor.athena.atmc.http.restful.thememap.ThemeMapService;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmReportParamsMappingDTO;
import com.drarenor.athena.atmc.report.convert.ConverterInstanceHolder;
import com.drarenor.athena.atmc.report.entity.CacheResponseDTO;
import com.drarenor.athena.atmc.report.entity.ConditionCacheDataDTO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Service;

@Service
public class ReportConditionCacheServiceImpl implements ReportConditionCacheService {
    private static final Logger log = LoggerFactory.getLogger(ReportConditionCacheServiceImpl.class);

    /**
     * 外部查询条件缓存 60mins
     */
    private final static Long CONDITION_CACHE_TTL = 60L;
    /**
     * Together with the 60L value this gives each cache entry a lifetime of 60 minutes.
     */
    private final static TimeUnit CONDITION_CACHE_TTL_UNIT = TimeUnit.MINUTES;
    /**
     * An action counts as synchronous only when its invokeType, turned into a string, equals this
     * exact value.
     */
    private static final String SYNC = "sync";

    @Resource
    private StringRedisTemplate stringRedisTemplate;
    @Resource
    private ThemeMapService themeMapService;


    @Override
    public CacheResponseDTO cacheConditionData(HttpServletRequest request, Map submitAction) {
        log.info("cacheConditionData submitAction:{}", JsonUtils.objectToString(submitAction));
        // "action" must be a non-empty map; otherwise an IllegalArgumentException stops the call
        // before anything is cached.
        Map action = (Map) submitAction.get("action");
        if (MapUtils.isEmpty(action)) {
            throw new IllegalArgumentException("action is empty.");
        }
        // The serviceId value is round-tripped through JSON to bind it to ActionServiceInfo.
        ActionServiceInfo serviceInfo = JsonUtils.jsonToObject(JsonUtils.objectToString(action.get("serviceId")), ActionServiceInfo.class);
        // getHeaders may overwrite the tenant id on serviceInfo, and that change ends up in the
        // cached JSON because the same object is stored.
        Map<String, String> headers = getHeaders(serviceInfo, serviceInfo.getProxyToken(), request.getHeader("locale"));

        ConditionCacheDataDTO cacheData = new ConditionCacheDataDTO();
        //服务地址
        cacheData.setActionServiceInfo(serviceInfo);
        //业务单元
        if (null != action.get("businessUnit")) {
            // A businessUnit on the action itself wins over one nested in executeContext.
            cacheData.setBusinessUnit((Map) action.get("businessUnit"));
        } else if (null != action.get("executeContext") && null != ((Map) action.get("executeContext")).get("businessUnit")) {
            cacheData.setBusinessUnit((Map) ((Map) action.get("executeContext")).get("businessUnit"));
        }
        //请求头
        cacheData.setHeaders(headers);
        //过滤查询条件数据
        Map<String, Object> submitData = (Map<String, Object>) submitAction.get("data");
        // Keeps only whitelisted, possibly converted fields, as worked through in
        // filterSubmitDataByActionParams.
        Map<String, Object> finalSubmitData = filterSubmitDataByActionParams(submitData, (List<Map<String, Object>>) action.get("actionParams"));
        //请求体
        Map<String, Object> serviceParam = convertData(finalSubmitData);
        // The body is stored as a JSON string of the std_data envelope built by convertData.
        cacheData.setBody(JsonUtils.objectToString(serviceParam));
        //同步/异步
        cacheData.setSync(SYNC.equals(String.valueOf(action.get("invokeType"))));
        //扩展信息
        Map extendParas = new HashMap();
        extendParas.put("moduleId", "REPORT");
        // The user id comes from the proxy user when present, otherwise from the authored user.
        extendParas.put("userId", getAuthoredUser().getUserId());
        if (null != action.get("executeContext")) {
            // iamActionId is set only when executeContext exists and may still be null if
            // tmActivityId is absent.
            extendParas.put("iamActionId", ((Map<String, Object>) action.get("executeContext")).get("tmActivityId"));
        }
        cacheData.setExtendParas(extendParas);

        // Serialised only after every field is set, so the cached value is complete.
        String cacheValue = JsonUtils.objectToString(cacheData);
        // 生成唯一id作为缓存key
        String hashCode = String.valueOf(SnowflakeIdWorker.getInstance().newId());
        String cacheKey = String.format("atmc:BI:CONDITION:%s", hashCode);
        // 保存到redis
        stringRedisTemplate.opsForValue().set(cacheKey, cacheValue, CONDITION_CACHE_TTL, CONDITION_CACHE_TTL_UNIT);
        // 获取报表资源id
        String reportCode = Optional.ofNullable(submitAction.get("action"))
                .map(tmpAction -> ((Map) tmpAction).get("executeContext"))
                .map(executeContext -> ((Map) executeContext).get("tmActivityId"))
                .map(value -> value.toString())
                .orElse("");
        // reportCode falls back to an empty string when executeContext or tmActivityId is missing.
        // The lookup runs after the Redis write, so the entry stays cached even if no resId is
        // found.
        String resId = parseReportResId(reportCode, request.getHeader("locale"), finalSubmitData);

        CacheResponseDTO resultMap = new CacheResponseDTO();
        resultMap.setHashCode(hashCode);
        // The try block keeps a serialisation failure during logging from failing the request.
        try {
            log.info("[report-cache-{}] 过滤前：{}， 过滤后：{}", hashCode, JsonUtils.objectToString(submitData), JsonUtils.objectToString(finalSubmitData));
        } catch (Exception e) {
            //ignore
        }
        // resId may be null when the theme map lookup fails or returns no match.
        resultMap.setResId(resId);
        log.info("cacheConditionData rtn:{}", JsonUtils.objectToString(resultMap));
        return resultMap;
    }

    /**
     * The top-level map is copied, but nested maps are shared and pruned in place by
     * reserveParams, so submitData sees the same changes.
     */
    private Map<String, Object> filterSubmitDataByActionParams(Map<String, Object> submitData, List<Map<String, Object>> actionParams) {
        // 先过滤掉uibot自动填充的数据
        Map<String, Object> submitDataTmp = new HashMap<>();
        if (MapUtils.isNotEmpty(submitData)) {
            for (Map.Entry<String, Object> entry : submitData.entrySet()) {
                // Keys starting with "uiBot" are dropped before any whitelist applies.
                if (!entry.getKey().startsWith("uiBot")) {
                    submitDataTmp.put(entry.getKey(), entry.getValue());
                }
            }
        }
        // 不需要进行参数转换 直接返回
        if (CollectionUtils.isEmpty(actionParams) || MapUtils.isEmpty(submitDataTmp)) {
            return submitDataTmp;
        }

        // 保存 key-key，value-参数转换器
        Map<String, Object> reservedNameConverterMap = new HashMap<>();
        for (Map<String, Object> actionParam : actionParams) {
            // Only the second dot-separated segment is used as the key. For example,
            // "query.startDate" gives "startDate" and "a.b.c" gives "b". Names without a dot, or
            // like ".x" (split drops the empty token), are ignored.
            String fullName = actionParam.get("name").toString();
            String[] names = StringUtils.split(fullName, '.');
            if (1 < names.length) {
                // When two params share the same second segment, the later one's converter wins.
                reservedNameConverterMap.put(names[1], actionParam.get("typeConverter"));
            }
        }
        // 参数白名单为空 不过滤
        if (MapUtils.isEmpty(reservedNameConverterMap)) {
            return submitDataTmp;
        }
        for (Map.Entry<String, Object> submitDataEntry : submitDataTmp.entrySet()) {
            // Each top-level value must be a map or a list of maps; anything else fails the cast.
            if (submitDataEntry.getValue() instanceof List) {
                List<Map<String, Object>> dataList = (List)submitDataEntry.getValue();
                for (Map<String, Object> data : dataList) {
                    reserveParams(data, reservedNameConverterMap);
                }
            } else {
                reserveParams((Map)submitDataEntry.getValue(), reservedNameConverterMap);
            }
        }
        return submitDataTmp;
    }

    /**
     * Rebuilds data to hold exactly the whitelisted keys, and absent keys are added with a null or
     * converted-null value. For example, data {a:1, x:2} with whitelist {a:null, b:"c"} becomes
     * {a:1, b:convert(null)}.
     */
    private void reserveParams(Map<String, Object> data, final Map<String, Object> reservedNameConverterMap) {
        Map<String, Object> reservedData = new HashMap<>();
        Set<Map.Entry<String, Object>> entries = reservedNameConverterMap.entrySet();
        for (Map.Entry<String, Object> entry : entries) {
            Object value = data.get(entry.getKey());
            // 对真实数据进行参数转换
            if (null != entry.getValue()) {
                // The converter name is trimmed and passed as the convert type.
                String converterName = entry.getValue().toString().trim();
                value = ConverterInstanceHolder.convert(value, TmReportParamsMappingDTO.ConvertConfig.builder().type(converterName).build());
            }
            reservedData.put(entry.getKey(), value);
        }
        // Clearing and refilling the same map, rather than returning a new one, is what makes the
        // filtering visible to the caller's structure.
        data.clear();
        data.putAll(reservedData);
    }

    /**
     * A proxy user, when present, takes precedence over the directly authored user.
     */
    private AuthoredUser getAuthoredUser() {
        return (null != AppAuthContextHolder.getContext().getProxyAuthoredUser()) ?
                AppAuthContextHolder.getContext().getProxyAuthoredUser() : AppAuthContextHolder.getContext().getAuthoredUser();
    }

    /**
     * Sends the merged condition, tenant and report code to ThemeMapService, and any exception
     * yields null. The locale-specific key "resId_" plus the locale is preferred (for example
     * "resId_en_US"), with plain "resId" as the fallback.
     */
    private String parseReportResId(String reportCode, String locale, Map<String, Object> pageData) {
        Map condition = new HashMap<>();
        // Merges the first row of each non-uiBot list, or a single map, into one flat condition.
        // Later entries overwrite equal keys. A null value or an empty list contributes nothing.
        for (Map.Entry<String, Object> entry : pageData.entrySet()) {
            if (!entry.getKey().startsWith("uiBot")) {
                Map realConditionData = Optional.ofNullable(entry.getValue())
                        .map(value -> value instanceof List ? (((List) value).isEmpty() ? null : ((List) value).get(0)) : value)
                        .map(value -> (Map)value)
                        .orElse(new HashMap<>());
                condition.putAll(realConditionData);
            }
        }

        AuthoredUser authoredUser = getAuthoredUser();
        Map params = new HashMap<>();
        params.put("condition", condition);
        params.put("tenantId", authoredUser.getTenantId());
        params.put("statementCode", reportCode);
        String resId = null;
        Map<String, String> resIdMap = new HashMap<>();
        try {
            // Lookup failures are swallowed so that caching still succeeds without a resId.
            resIdMap = themeMapService.getReportResId(authoredUser.getToken(), params);
        } catch (Exception ex){
            resIdMap = new HashMap<>();
        }
        // Only a non-empty map is searched; otherwise resId stays null.
        if (MapUtils.isNotEmpty(resIdMap)) {
            resId = resIdMap.get("resId_" + locale);
            if (StringUtils.isBlank(resId)) {
                resId = resIdMap.get("resId");
            }
        }
        return resId;
    }


    /**
     * ->外部请求参数转换成服务参数
     * ->enterprise_no、site_no 默认为空
     */
    public Map<String, Object> convertData(Map<String, Object> realParams) {
        // Builds {std_data:{parameter:{enterprise_no:"", site_no:"", ...}}}. For example, {a:1}
        // becomes {"std_data":{"parameter":{"enterprise_no":"","site_no":"","a":1}}}, and a
        // submitted site_no replaces the empty default.
        Map<String, Object> serviceParam = new HashMap<>();
        Map<String, Object> std_data = new HashMap<>();
        Map<String, Object> parameter = new HashMap<>();

        serviceParam.put("std_data", std_data);
        std_data.put("parameter", parameter);
        parameter.put("enterprise_no", "");
        parameter.put("site_no", "");

        if (null != realParams) {
            realParams.forEach((itemKey, itemValue) -> {
                // This method is public, so it applies the "uiBot" filter itself to whatever map
                // it receives.
                if (!itemKey.startsWith("uiBot") ) {
                    parameter.put(itemKey, itemValue);
                }
            });

        }

        return serviceParam;
    }

    /**
     * 获取动作服务相关
     * 请求头信息
     */
    private Map getHeaders(ActionServiceInfo serviceInfo, String proxyToken, String local) {
        Map<String, String> headers = new HashMap<>();
        if (proxyToken != null) {
            headers.put("token", proxyToken);
        } else {
            if (AppAuthContextHolder.getContext().getProxyAuthoredUser() != null) {
                AuthoredUser proxyAuthoredUser = AppAuthContextHolder.getContext().getProxyAuthoredUser();
                serviceInfo.setTenant_id(proxyAuthoredUser.getTenantId());
                headers.put("token", AppAuthContextHolder.getContext().getProxyToken());
            } else if (AppAuthContextHolder.getContext().getAuthoredUser() != null) {
                headers.put("token", AppAuthContextHolder.getContext().getAuthoredUser().getToken());
            }
        }

        if (!headers.containsKey("routerKey")) {
            // A non-blank routerKey from the logging MDC wins; otherwise the proxy user's tenant
            // is used, then the authored user's tenant.
            String routerKey = MDC.get("routerKey");
            if (StringUtils.isNotBlank(routerKey)) {
                headers.put("routerKey", routerKey);
            } else if (AppAuthContextHolder.getContext().getProxyAuthoredUser() != null) {
                headers.put("routerKey", AppAuthContextHolder.getContext().getProxyAuthoredUser().getTenantId());
            }  else if (AppAuthContextHolder.getContext().getAuthoredUser() != null) {
                headers.put("routerKey", AppAuthContextHolder.getContext().getAuthoredUser().getTenantId());
            }
        }

        // The locale header is copied even when it is null.
        headers.put("locale", local);
        return headers;
    }


    @Override
    public ConditionCacheDataDTO getCachedConditionData(String shorterAddress) {
        // Rebuilds the key with the same prefix used when caching, from the id handed out earlier.
        String cacheKey = String.format("atmc:BI:CONDITION:%s", shorterAddress);
        log.info("查询缓存的报表查询条件，key: {}", cacheKey);
        String cacheValue = stringRedisTemplate.opsForValue().get(cacheKey);
        // A missing or expired entry yields an empty DTO instead of null.
        if (StringUtils.isBlank(cacheValue)) {
            return new ConditionCacheDataDTO();
        }
        return JsonUtils.jsonToObject(cacheValue, ConditionCacheDataDTO.class);
    }

    @Override
    public Boolean clearCachedConditionData(String shorterAddress) {
        String cacheKey = String.format("atmc:BI:CONDITION:%s", shorterAddress);
        // Returns whether Redis removed the key, so false means it was absent or already expired.
        return stringRedisTemplate.delete(cacheKey);
    }
}
