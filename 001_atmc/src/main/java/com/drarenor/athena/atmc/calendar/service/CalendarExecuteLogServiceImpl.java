/*
 * Persists and reads calendar task execution logs through CalendarLogMapper: an incoming
 * CalendarExecuteLog is copied into a new CalendarLogDO row, and reads filter log rows by backlog
 * id.
 */
package com.drarenor.athena.atmc.calendar.service;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.calendar.model.CalendarExecuteLog;
import com.drarenor.athena.atmc.dao.calendar.entity.CalendarLogDO;
import com.drarenor.athena.atmc.dao.calendar.mapper.CalendarLogMapper;

import java.util.List;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 模块: 小微任务&运营活动
 */
@Service
public class CalendarExecuteLogServiceImpl implements CalendarExecuteLogService {

	@Autowired
	private CalendarLogMapper calendarLogMapper;

	@Override
	public void insertExecuteLog(AuthoredUser user, CalendarExecuteLog calendarExecuteLog) {
		CalendarLogDO calendarLogDO = new CalendarLogDO();
		// Spring's BeanUtils copies only properties whose names and types match on both beans;
		// anything else keeps its default in the new row.
		BeanUtils.copyProperties(calendarExecuteLog,calendarLogDO);
		calendarLogMapper.insert(calendarLogDO);
	}

	@Override
	public List<CalendarLogDO> executeLogList(AuthoredUser user, long backlogId) {
		QueryWrapper queryWrapper = new QueryWrapper();
		// Matches the backlog_id column exactly; no match yields an empty list.
		queryWrapper.eq("backlog_id",backlogId);
		return calendarLogMapper.selectList(queryWrapper);
	}
}
