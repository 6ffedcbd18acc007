/*
 * MyBatis-Plus mapper for team members' calendar work items. It inherits BaseMapper's generic CRUD
 * for CalendarTeamMemberWorkItemDO and declares extra statements: team lookups, an existence
 * check, a time-range search that returns CalendarTeamMemberWorkItemInTimeRangeDO rows, and
 * performer handovers over lists of ids. Methods with several arguments name each one with @Param
 * so the mapped SQL can refer to it.
 */
package com.drarenor.athena.atmc.dao.calendar.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.atmc.dao.calendar.entity.CalendarTeamMemberWorkItemDO;
import com.drarenor.athena.atmc.dao.calendar.entity.CalendarTeamMemberWorkItemInTimeRangeDO;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Component;

/**
 * 日历团队成员工作安排
 *
 */
@Component
public interface CalendarTeamMemberWorkItemMapper extends BaseMapper<CalendarTeamMemberWorkItemDO> {


    /**
     * Returns only the work item ids linked to a team, not full rows, so callers must load the
     * entities separately when they need them.
     */
    List<Long> selectWorkItemIdListByTeamId(@Param("teamId") Long teamId);

    Integer insertBatchSomeColumn(Collection<CalendarTeamMemberWorkItemDO> entityList);

    /**
     * 检验团队成员是否已添加工作安排
     * @param tenantId
     * @param userId
     * @param workItemId
     * @return
     */
    Boolean workItemExistInTeam(@Param("tenantId") String tenantId,@Param("userId") String userId,@Param("workItemId") Long workItemId);
    /**
     * 获取用户指定时间已安排的工作
     * @param excludeWorkItemId
     * @param userIdList
     * @param startTime
     * @param endTime
     * @return
     */
    List<CalendarTeamMemberWorkItemInTimeRangeDO> selectUserFirstWorkInTimeRange(@Param("excludeWorkItemId") Long excludeWorkItemId, @Param("userIdList") Set<String> userIdList, @Param("startTime") String startTime, @Param("endTime") String endTime);

    /**
     * 修改执行人id
     * @param backlogIds
     * @param performerId
     * @return
     */
    Integer handoverCalendarPerformer(@Param("backlogIds") List<Long> backlogIds,@Param("performerId") String performerId);

    /**
     * 修改执行人id
     * @param backlogIds
     * @param performerId
     * @param performerName
     * @return
     */
    Integer handoverBacklogPerformer(@Param("backlogIds") List<Long> backlogIds,@Param("performerId") String performerId,
                                                     @Param("performerName") String performerName);


}
