/*
 * Stores the users linked to a pinned card as TaskPinningUser rows, with BaseMapper CRUD plus one
 * call that writes a whole list at once.
 */
package com.drarenor.athena.atmc.dao.pinning;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.atmc.domain.pinning.TaskPinningUser;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Component;

/**
 * <p>
 * 卡片置顶关联用户表 Mapper 接口
 * </p>
 *
 */
@Component
public interface TaskPinningUserMapper extends BaseMapper<TaskPinningUser> {

    /**
     * The list is bound under the name list for the mapped statement, and the void return gives
     * callers no row count.
     */
    void insertBatchSomeColumn(@Param("list") List<TaskPinningUser> taskPinningUserList);
}
