/*
 * Groups query task rows into buckets by time interval and by charge, counting the tasks in each
 * bucket and collecting its distinct main task ids. handleTimeInterval works out each row's
 * interval label with getQueryTimeInterval, then finds or creates the interval map and the charge
 * entry inside it. It increments the entry's total and appends the main task id if it is new. The
 * result flattens all buckets; since HashMaps are used, the output order is not fixed.
 */
package com.drarenor.athena.atmc.task.service;

import com.drarenor.athena.appcore.util.TimeUtils;
import com.drarenor.athena.atmc.common.domain.QueryTaskVO;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;

/**
 * 协助查询类
 *
 */

@Service
public class TaskHandleParentService {

	public Collection<QueryTaskVO> handleTimeInterval(String timeInterval, List<QueryTaskVO> queryTaskList) {
		Map<String, Map<String, QueryTaskVO>> resultMap = Maps.newHashMap();
		for (QueryTaskVO queryTaskVO : queryTaskList) {
			String queryTimeInterval = getQueryTimeInterval(timeInterval, queryTaskVO);
			// A new interval is seeded with a copy of the first row, keyed by that row's charge,
			// so the lookup below finds that same copy.
			Map<String, QueryTaskVO> chargeTaskMap = resultMap.computeIfAbsent(queryTimeInterval, interval -> {
				QueryTaskVO taskVO = new QueryTaskVO();
				BeanUtils.copyProperties(queryTaskVO, taskVO);
				taskVO.setTimeInterval(interval);
				// The copy keeps the row's other fields but resets total and main task ids, so
				// counting starts from zero.
				taskVO.setTotal("0");
				taskVO.setMainTaskId("");
				Map<String, QueryTaskVO> map = Maps.newHashMap();
				map.put(taskVO.getCharge(), taskVO);
				return map;
			});
			QueryTaskVO taskVOExtend = chargeTaskMap.computeIfAbsent(queryTaskVO.getCharge(), charge -> {
				QueryTaskVO taskVO = new QueryTaskVO();
				BeanUtils.copyProperties(queryTaskVO, taskVO);
				taskVO.setTimeInterval(queryTimeInterval);
				taskVO.setTotal("0");
				taskVO.setMainTaskId("");
				return taskVO;
			});
			// Wrapping both sides in commas avoids substring hits: with ",12,13", id 13 matches
			// ",13," but id 1 does not, because ",1," is absent. The string always starts with a
			// comma, as in "" becoming ",12".
			if (!(taskVOExtend.getMainTaskId() + ",").contains("," + queryTaskVO.getMainTaskId() + ",")) {
				taskVOExtend.setMainTaskId(taskVOExtend.getMainTaskId() + "," + queryTaskVO.getMainTaskId());
			}
			// Total is held as a string and is parsed, incremented and written back on every row,
			// e.g. "2" becomes "3".
			taskVOExtend.setTotal(Integer.parseInt(taskVOExtend.getTotal()) + 1 + "");
		}

		List<QueryTaskVO> results = Lists.newArrayList();
		resultMap.forEach((timeIntervalKey, chargeMap) -> results.addAll(chargeMap.values()));
		return results;
	}

	/**
	 * Type "1" is a single day, "2" a week, "3" a month and "4" a quarter; any other type returns
	 * null, and all rows then share the null interval key.
	 */
	private String getQueryTimeInterval(String timeIntervalType, QueryTaskVO queryTaskVO) {
		String queryTimeInterval = null;
		if ("1".equals(timeIntervalType)) {
			// The day label repeats the creation day in MM-dd form on both sides of the tilde.
			queryTimeInterval = TimeUtils.format(TimeUtils.parseDate(queryTaskVO.getCreateTime(), "yyyy-MM-dd HH:mm:ss"), "MM-dd") + "~" + TimeUtils.format(TimeUtils.parseDate(queryTaskVO.getCreateTime(), "yyyy-MM-dd HH:mm:ss"), "MM-dd");
		} else if ("2".equals(timeIntervalType)) {
			String timeStr = TimeUtils.getThisWeekTimeInterval("yyyy-MM-dd HH:mm:ss", TimeUtils.parseDate(queryTaskVO.getCreateTime(), "yyyy-MM-dd HH:mm:ss"));
			// The helper returns "start,end"; characters 5 to 10 of each side take MM-dd out of
			// the yyyy-MM-dd prefix.
			queryTimeInterval = StringUtils.substring(StringUtils.split(timeStr, ",")[0], 5, 10) + "~" + StringUtils.substring(StringUtils.split(timeStr, ",")[1], 5, 10);
		} else if ("3".equals(timeIntervalType)) {
			String timeStr = TimeUtils.getThisMonthInterval(TimeUtils.parseDate(queryTaskVO.getCreateTime(), "yyyy-MM-dd HH:mm:ss"));
			queryTimeInterval = StringUtils.substring(StringUtils.split(timeStr, ",")[0], 5, 10) + "~" + StringUtils.substring(StringUtils.split(timeStr, ",")[1], 5, 10);
		} else if ("4".equals(timeIntervalType)) {
			String timeStr = TimeUtils.getThisQuarterInterval("yyyy-MM-dd HH:mm:ss", TimeUtils.parseDate(queryTaskVO.getCreateTime(), "yyyy-MM-dd HH:mm:ss"));
			queryTimeInterval = StringUtils.substring(StringUtils.split(timeStr, ",")[0], 5, 10) + "~" + StringUtils.substring(StringUtils.split(timeStr, ",")[1], 5, 10);
		}
		return queryTimeInterval;
	}

}
