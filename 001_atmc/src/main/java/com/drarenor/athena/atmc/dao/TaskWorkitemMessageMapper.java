/*
 * MyBatis-Plus mapper for TaskWorkitemMessage rows that declares no queries of its own, only the
 * inherited CRUD operations.
 */
package com.drarenor.athena.atmc.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.atmc.taskWorkitemMessage.model.TaskWorkitemMessage;

import org.springframework.stereotype.Component;

@Component
public interface TaskWorkitemMessageMapper extends BaseMapper<TaskWorkitemMessage> {
}
