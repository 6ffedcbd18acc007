package com.drarenor.athena.atmc.dao.calendar.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.atmc.dao.calendar.entity.CalendarLogDO;

import org.springframework.stereotype.Component;

/**
 * 日历记录
 *
 */
@Component
public interface CalendarLogMapper extends BaseMapper<CalendarLogDO> {

}
