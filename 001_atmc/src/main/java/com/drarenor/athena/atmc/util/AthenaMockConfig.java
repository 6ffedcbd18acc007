/*
 * Decides whether a request should be answered from canned mock data, and loads that data from
 * JSON files. isNeedMock reads the mock user, tenant and environment from the EnvProperties bean,
 * which it gets through BeanTools, so the Spring context must already be set. Each getMock method
 * builds a resource path, some from an id or code, and passes it to getMockdata. getMockdata
 * parses the JSON, unwraps a top-level response field when one is present, and converts the result
 * to the requested class.
 */
package com.drarenor.athena.atmc.util;

import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.atmc.common.domain.backlog.TaskCardDTO;
import com.drarenor.athena.atmc.common.domain.project.ProjectCardDTO;
import com.drarenor.athena.atmc.http.env.EnvProperties;
import com.drarenor.athena.atmc.toolbar.entity.ToolbarDynamicIconInfoDTO;

import java.text.MessageFormat;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;

public class AthenaMockConfig {

    private static final String MOCK_ENV = "paas";

    /**
     * Mocking is on only when all three configured values are non-empty, the caller's user and
     * tenant equal them exactly, and the configured environment equals MOCK_ENV; a null user or
     * tenant never matches a non-empty setting.
     */
    public static boolean isNeedMock(String user, String tenantId) {
        EnvProperties envProperties = BeanTools.getContext().getBean(EnvProperties.class);
        String mockUser = StringUtils.isNotEmpty(envProperties.getAthenaMockUser()) ? envProperties.getAthenaMockUser() : "";
        String mockTenantId = StringUtils.isNotEmpty(envProperties.getAthenaMockTenantId()) ? envProperties.getAthenaMockTenantId() : "";
        String mockEnv = StringUtils.isNotEmpty(envProperties.getAthenaMockEnv()) ? envProperties.getAthenaMockEnv() : "";
        if ((StringUtils.isEmpty(mockUser) || StringUtils.isEmpty(mockTenantId) || StringUtils.isEmpty(mockEnv))) {
            return false;
        }
        if (StringUtils.equals(user, mockUser) && StringUtils.equals(tenantId, mockTenantId) && StringUtils.equals(MOCK_ENV, mockEnv)) {
            return true;
        } else {
            return false;
        }

    }


    public static List<TaskCardDTO> getMockTaskCrad() {
        final String resourcePath = "mock/backList/backLogList.json";
        return (List) getMockdata(resourcePath, List.class);
    }

    public static Map getMockDetail(long backLogId) {
        // The id is turned into a String first, so MessageFormat inserts its digits as they are
        // instead of formatting a number with locale grouping; id 1001 gives
        // mock/cardDetail/1001/detail.json.
        final String resourcePath = MessageFormat.format("mock/cardDetail/{0}/detail.json", String.valueOf(backLogId));
        return (Map) getMockdata(resourcePath, Map.class);
    }

    public static Map getMockBackLogDetail(long workitemId) {
        final String resourcePath = MessageFormat.format("mock/backLogDetail/{0}/detail.json", String.valueOf(workitemId));
        return (Map) getMockdata(resourcePath, Map.class);
    }

    public static ToolbarDynamicIconInfoDTO getMockToolbar(String code) {
        final String resourcePath = MessageFormat.format("mock/toolbar/{0}/toolbar.json", code);
        return (ToolbarDynamicIconInfoDTO) getMockdata(resourcePath, ToolbarDynamicIconInfoDTO.class);
    }


    public static List<ProjectCardDTO> getMockProjectCrad() {
        final String resourcePath = "mock/projectList/projectList.json";
        // The cast to List is unchecked, so the declared element type is not verified at runtime.
        return (List) getMockdata(resourcePath, List.class);
    }

    /**
     * Returns null for an empty path and for any failure in reading, parsing or converting, so
     * callers see null rather than an exception; the file must hold a JSON object at its top
     * level.
     */
    public static Object getMockdata(String filePath, Class transClass) {
        if (StringUtils.isEmpty(filePath)) {
            return null;
        }
        try {
            Object dataDTO = null;
            String apiMetadataStr = ClassResourceUtil.readFile(filePath);
            JSONObject jsonStr = JSONObject.fromObject(apiMetadataStr);
            if (jsonStr.get("response") != null) {
                dataDTO = JsonUtils.jsonToObject(jsonStr.get("response").toString(), transClass);
            } else {
                dataDTO = JsonUtils.jsonToObject(jsonStr.toString(), transClass);
            }

            return dataDTO;
        } catch (Exception e) {
            return null;
        }
    }
}
