package com.drarenor.athena.atmc.dao.calendar.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.atmc.dao.calendar.entity.CalendarTeamDO;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Component;

/**
 * 日历团队
 *
 */
@Component
public interface CalendarTeamMapper extends BaseMapper<CalendarTeamDO> {

    /**
     * 获取租户下指定团队
     *
     * @param tenantId
     * @param teamId
     * @return
     */
    CalendarTeamDO selectTeamMemberByTenantIdAndTeamId(@Param("tenantId") String tenantId, @Param("teamId") Long teamId);


    /**
     * 获取指定团队
     *
     * @param teamId
     * @return
     */
    CalendarTeamDO selectTeamByTeamId(@Param("teamId") Long teamId);

    /**
     * 获取租户下指定人员的团队
     *
     * @param tenantId
     * @param userId
     * @return
     */
    List<CalendarTeamDO> selectTeamMemberByTenantIdAndUserId(@Param("tenantId") String tenantId, @Param("userId") String userId);



    /**
     * 获取租户下指定人员的团队
     *
     * @param tenantId
     * @param userId
     * @param onlyOwnerTeam
     * @param excludePrivateTeam
     * @return
     */
    List<CalendarTeamDO> selectTeamByTenantIdAndUserId(@Param("tenantId") String tenantId,
                                                       @Param("userId") String userId,
                                                       @Param("onlyOwnerTeam") boolean onlyOwnerTeam,
                                                       @Param("excludePrivateTeam")boolean excludePrivateTeam);

    /**
     * 更新团队名称
     *
     * @param teamId 字段
     * @param teamName 字段
     * @return
     */
    Integer updateTeamName(@Param("teamId") Long teamId, @Param("teamName") String teamName);

    /**
     * 更新团队管理员
     *
     * @param teamId 字段
     * @param userId 字段
     * @param userName 字段
     * @return
     */
    Integer updateTeamAdmin(@Param("teamId") Long teamId, @Param("userId") String userId, @Param("userName") String userName);

    /**
     * 根据人员id查询团队
     *
     * @param tenantId
     * @param userId
     * @return
     */
    List<CalendarTeamDO> selectUserTeam(@Param("tenantId") String tenantId, @Param("userId") String userId);


}
