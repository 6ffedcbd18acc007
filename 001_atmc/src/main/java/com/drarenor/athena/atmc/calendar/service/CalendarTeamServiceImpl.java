package com.drarenor.athena.atmc.calendar.service;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.calendar.model.AdminSuccessorDTO;
import com.drarenor.athena.atmc.calendar.model.CalendarTeamDTO;
import com.drarenor.athena.atmc.calendar.model.CalendarTeamMemberDTO;
import com.drarenor.athena.atmc.calendar.model.CheckRepeatTaskDTO;
import com.drarenor.athena.atmc.common.domain.backlog.TaskCardDTO;
import com.drarenor.athena.atmc.dao.calendar.entity.CalendarTeamMemberWorkItemDO;
import java.util.List;
import org.springframework.stereotype.Service;

@Service
public class CalendarTeamServiceImpl implements CalendarTeamService {

    @Override
    public CalendarTeamDTO saveTeamMember(AuthoredUser authoredUser, CalendarTeamDTO calendarTeamDTO) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public List<CalendarTeamDTO> queryAllTeam(AuthoredUser authoredUser, String userId , Boolean onlyOwnerTeam, Boolean excludePrivateTeam) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public List<CalendarTeamDTO> queryAllTeamMember(AuthoredUser user) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public Boolean checkTeamExistByName(AuthoredUser authoredUser,CalendarTeamDTO teamDTO) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public List<CalendarTeamMemberWorkItemDO> assignWorkItemToMember(AuthoredUser authoredUser, Long teamId, List<CalendarTeamMemberWorkItemDO> teamMemberWorkItemDOList) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public Integer deleteMemberWorkItem(AuthoredUser authoredUser, Long teamId, String memberUserId, Long workItemId) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public List<TaskCardDTO> getTeamMemberWorkItemList(AuthoredUser authoredUser, Long teamId, String memberUserId, String startTime, String endTime, String sortField, Boolean settlementOnly) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public boolean checkWorkItemExistInUserTeam(AuthoredUser authoredUser, String executorId, Long backlogId) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public CalendarTeamDTO saveAndCheckTeam(AuthoredUser authoredUser, CalendarTeamDTO calendarTeamDTO) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public CalendarTeamDTO transferTeam(AuthoredUser authoredUser, Long currentTeamId, AdminSuccessorDTO inheritor) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public void quitTeam(AuthoredUser authoredUser, Long currentTeamId, AdminSuccessorDTO inheritor) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public void disbandTeam(AuthoredUser authoredUser, Long currentTeamId) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public CheckRepeatTaskDTO checkRepeatTask(AuthoredUser authoredUser, CheckRepeatTaskDTO checkRepeatTaskDTO) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public void checkInTeam(AuthoredUser authoredUser, CalendarTeamMemberDTO calendarTeamMemberDTO) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public void setDefaultTeam(AuthoredUser authoredUser, Long defaultTeamId) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public void resetDefaultTeam(AuthoredUser authoredUser, Long receiverId) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public void handoverWorkItemPerformer(List<Long> workItemIdList, String operatorId, String executorId) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public List<CalendarTeamDTO> queryUserTeam(AuthoredUser authoredUser) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public List<CalendarTeamMemberDTO> queryMemberByTeamId(AuthoredUser authoredUser, Long teamId) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }
}
