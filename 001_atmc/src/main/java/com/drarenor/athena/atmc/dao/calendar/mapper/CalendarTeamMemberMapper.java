package com.drarenor.athena.atmc.dao.calendar.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.atmc.dao.calendar.entity.CalendarTeamMemberDO;

import java.util.Collection;
import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Component;

/**
 * 日历团队成员
 *
 */
@Component
public interface CalendarTeamMemberMapper extends BaseMapper<CalendarTeamMemberDO> {

    /**
     * The name matches the MyBatis-Plus batch insert method InsertBatchSomeColumn, which
     * BaseMapper does not declare. It binds only if a SQL injector or mapper statement supplies a
     * statement under this exact name, so it must not be renamed. All entities in the collection
     * go into one multi-row INSERT, and the returned count is the number of rows inserted.
     */
    Integer insertBatchSomeColumn(Collection<CalendarTeamMemberDO> entityList);

    /**
     * 获取团队所有成员
     *
     * @param teamId
     * @return
     */
    List<CalendarTeamMemberDO> selectTeamMemberByTeamId(@Param("teamId") Long teamId);

    /**
     * 获取团队所有成员
     *
     * @param tenantId
     * @param teamId
     * @return
     */
    List<CalendarTeamMemberDO> selectTeamMemberByTenantIdAndTeamId(@Param("tenantId") String tenantId, @Param("teamId") Long teamId);

    /**
     * 获取工作安排的参与人员
     * @param tenantId
     * @param workItemId
     * @param workItemPerformerId
     * @return
     */
    List<CalendarTeamMemberDO> selectTeamMemberListByWorkItemId(@Param("tenantId") String tenantId, @Param("workItemId") Long workItemId,@Param("workItemPerformerId") String workItemPerformerId );

    /**
     * 删除团队所有成员
     * @param teamId
     * @return
     */
    Integer deleteMemberByTeamId(@Param("teamId") Long teamId);

    /**
     * 删除某个成员
     * @param teamId
     * @param userId
     * @return
     */
    Integer deleteMemberByTeamIdAndUserId(@Param("teamId") Long teamId, @Param("userId") String userId);

    /**
     * 删除团队中指定的成员
     * @param teamId
     * @param userIdList
     * @return
     */
    Integer deleteMemberByTeamIdAndUserIdList(@Param("teamId") Long teamId, @Param("userIdList") List<String> userIdList);

    /**
     * 更新用户角色
     *
     * @param teamId 字段
     * @param userId 字段
     * @param roleType 字段
     * @return
     */
    Integer updateTeamMemberRoleType(@Param("teamId") Long teamId, @Param("userId") String userId, @Param("roleType") Integer roleType);


    /**
     * 设置默认团队
     *
     * @param tenantId
     * @param userId
     * @param teamId
     * @return
     */
    Integer setTeamAsDefault(@Param("tenantId") String tenantId, @Param("userId") String userId, @Param("teamId") Long teamId);

    /**
     * 重置默认团队
     *
     * @param tenantId
     * @param userId
     * @param teamId
     */
    void resetTeamAsDefault(@Param("tenantId") String tenantId, @Param("userId") String userId, @Param("teamId") Long teamId);

    /**
     * 重置默认团队
     *
     * @param tenantId
     * @param userId
     * @param teamId
     */
    void resetOtherTeamAsDefault(@Param("tenantId") String tenantId, @Param("userId") String userId, @Param("excludeTeamId") Long teamId);
}
