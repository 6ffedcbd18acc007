/*
 * Builds toolbar icon info by asking ThemeMapService for the report summaries of a code. Types 1
 * and 2 are passed on to that lookup, and every other type gets an empty result. A null list from
 * ThemeMapService also falls back to the empty result, so callers always receive a populated
 * ToolbarDynamicIconInfoDTO.
 */
package com.drarenor.athena.atmc.toolbar.service;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.common.mock.MockData;
import com.drarenor.athena.atmc.http.restful.thememap.ThemeMapService;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmReportDTO;
import com.drarenor.athena.atmc.toolbar.entity.ToolbarDynamicIconInfoDTO;
import com.drarenor.athena.atmc.toolbar.entity.ToolbarReportIconInfoDTO;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class ToolbarServiceImpl implements ToolbarService {

    /**
     * Types 1 and 2 are the only values that trigger a report lookup.
     */
    private static final int TYPE_PROJECT = 1;
    private static final int TYPE_TASK = 2;


    /**
     * Source of the report summary list for a code, a type and a user id.
     */
    @Resource
    private ThemeMapService themeMapService;


    @Override
    @MockData(type = "toolbar")
    public ToolbarDynamicIconInfoDTO getToolbarDynamicIconInfo(AuthoredUser authoredUser, String code, Integer type) {
        // Comparing an int constant with the Integer parameter unboxes type. For example, type 2
        // misses this branch, matches the next one and is passed on as TYPE_TASK.
        if (TYPE_PROJECT == type) {
            return getToolbarDynamicIconInfo(code, TYPE_PROJECT, authoredUser);
        } else if (TYPE_TASK == type ) {
            return getToolbarDynamicIconInfo(code, TYPE_TASK, authoredUser);
        }
        // Any other value, such as 5, skips the lookup and returns a list of size 0.
        return buildEmptyResult();
    }

    /**
     * Sets reportSize to 0 and uses an empty list instead of null, so that consumers can read both
     * fields without null checks.
     */
    private ToolbarDynamicIconInfoDTO buildEmptyResult() {
        // 构建报告信息
        ToolbarReportIconInfoDTO reportIconInfo = ToolbarReportIconInfoDTO.builder()
                .reportList(Collections.emptyList())
                .reportSize(0)
                .build();
        return new ToolbarDynamicIconInfoDTO(reportIconInfo);

    }

    /**
     * Passes the code, the type and the user's id to ThemeMapService. The count is taken from the
     * returned list, so 3 summaries give a reportSize of 3.
     */
    private ToolbarDynamicIconInfoDTO getToolbarDynamicIconInfo(String code, Integer type, AuthoredUser user) {
        // 获取报告列表
        List<TmReportDTO> reportList = themeMapService.getReportSummaryList(code,
                type, user.getUserId());
        // A null list is treated the same as an unknown type and gets the empty result.
        if (Objects.isNull(reportList)) {
            return buildEmptyResult();
        }
        // 构建报告信息
        ToolbarReportIconInfoDTO reportIconInfo = ToolbarReportIconInfoDTO.builder()
                .reportList(reportList)
                .reportSize(reportList.size())
                .build();
        return new ToolbarDynamicIconInfoDTO(reportIconInfo);
    }

}
