/*
 * Contract for a user's saved report query conditions: save, delete, list per activity and check a
 * name for duplicates. Most methods take the authenticated user and return a wrapped HTTP
 * response. The bulk delete by report codes works per tenant and returns a row count.
 */
package com.drarenor.athena.atmc.report.service;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.report.entity.BiQueryConditionDTO;

import java.util.List;

import org.springframework.http.ResponseEntity;

public interface ReportCommonConditionService {
    ResponseEntity<?> saveCondition(AuthoredUser authoredUser, BiQueryConditionDTO reportQueryCondition);

    ResponseEntity<?> deleteCondition(AuthoredUser authoredUser, BiQueryConditionDTO reportQueryCondition);

    Integer deleteConditionByReportCode(String tenantId, List<String> reportCodeList);

    ResponseEntity<?> queryAllConditions(AuthoredUser authoredUser, String activityCode);

    Boolean checkConditionNameRepeat(AuthoredUser authoredUser, BiQueryConditionDTO reportQueryCondition);
}
