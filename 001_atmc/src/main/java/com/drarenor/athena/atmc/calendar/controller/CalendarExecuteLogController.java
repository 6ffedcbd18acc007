/*
 * Handles REST endpoints under /api/atmc/v1/calendar for team task execution logs: one records a
 * log entry from the request body and one lists the entries for a backlog. Both read the
 * authenticated user from a required request attribute, so a request without it fails binding
 * before the handler runs. Both pass the user and the request data straight to
 * CalendarExecuteLogService and wrap the outcome in the standard OK response.
 */
package com.drarenor.athena.atmc.calendar.controller;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.ResponseEntityWrapper;
import com.drarenor.athena.atmc.calendar.model.CalendarExecuteLog;
import com.drarenor.athena.atmc.calendar.service.CalendarExecuteLogService;
import com.drarenor.athena.atmc.dao.calendar.entity.CalendarLogDO;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestAttribute;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 日历团队任务执行日志
 *
 */
@RestController
@RequestMapping("/api/atmc/v1/calendar")
public class CalendarExecuteLogController {

    /**
     * Field-injected; the controller keeps no other state, so concurrent requests share only this
     * service.
     */
    @Autowired
    private CalendarExecuteLogService calendarExecuteLogService;

    /**
     * 团队任务执行日志记录
     * @param calendarExecuteLog
     * @return
     */
    @PostMapping("/team/insertExecuteLog")
    ResponseEntity<?> insertExecuteLog(@RequestBody CalendarExecuteLog calendarExecuteLog,
                                       @RequestAttribute(value = "digi-middleware-auth-user-data") AuthoredUser authoredUser) {

        // The body is not validated here, so any checks on the log entry are left to the service;
        // on success no data is returned.
        calendarExecuteLogService.insertExecuteLog(authoredUser, calendarExecuteLog);
        return ResponseEntityWrapper.wrapperOk();
    }

    /**
     * 团队任务日志列表
     * @param backlogId
     * @return
     */
    @GetMapping("/team/execute/log/list/{backlogId}")
    ResponseEntity<?> executeLogList(@RequestAttribute(value = "digi-middleware-auth-user-data") AuthoredUser authoredUser,
                                       @PathVariable(value = "backlogId") long backlogId) {
        // backlogId is a primitive long, so a non-numeric path segment fails conversion before
        // this line runs. The resulting list is returned as the response data.
        List<CalendarLogDO> calendarExecuteLog = calendarExecuteLogService.executeLogList(authoredUser, backlogId);
        return ResponseEntityWrapper.wrapperOk(calendarExecuteLog);
    }
}
