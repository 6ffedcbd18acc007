package com.drarenor.athena.atmc.calendar.service;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.calendar.model.CalendarExecuteLog;
import com.drarenor.athena.atmc.dao.calendar.entity.CalendarLogDO;

import java.util.List;

/**
 * 模块: 小微任务&运营活动
 */

public interface CalendarExecuteLogService {
	
	/**
	 * 任务执行结果记录
	 * @param user
	 * @param calendarExecuteLog
	 */
	void insertExecuteLog(AuthoredUser user, CalendarExecuteLog calendarExecuteLog);

	/**
	 * 任务执行日志查询
	 * @param user
	 * @param backlogId
	 * @return
	 */
	List<CalendarLogDO> executeLogList(AuthoredUser user, long backlogId);

}
