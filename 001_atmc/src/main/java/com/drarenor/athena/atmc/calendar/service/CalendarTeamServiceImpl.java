/*
 * Manages calendar teams, their members and the work items placed on them. Most public methods
 * first load the team through getTeam within the user's tenant and check membership or admin
 * rights before any write. Membership changes and admin hand-over write through the three mappers
 * and tell the affected users through CalendarMessageService. Returned teams are built by toDTO,
 * which reads the members again to fill the asking user's role and default flag. quitTeam calls
 * transferTeam and disbandTeam directly, so both run inside its transaction.
 */
package com.drarenor.athena.atmc.calendar.service;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.MessageUtils;
import com.drarenor.athena.appcore.util.SnowflakeIdWorker;
import com.drarenor.athena.atmc.calendar.model.AdminSuccessorDTO;
import com.drarenor.athena.atmc.calendar.model.CalendarConstants;
import com.drarenor.athena.atmc.calendar.model.CalendarTeamDTO;
import com.drarenor.athena.atmc.calendar.model.CalendarTeamMemberDTO;
import com.drarenor.athena.atmc.calendar.model.CalendarUtil;
import com.drarenor.athena.atmc.calendar.model.CheckRepeatTaskDTO;
import com.drarenor.athena.atmc.common.dao.BacklogMapper;
import com.drarenor.athena.atmc.common.domain.backlog.TaskCardDTO;
import com.drarenor.athena.atmc.common.domain.task.BacklogDTO;
import com.drarenor.athena.atmc.dao.calendar.entity.CalendarTeamDO;
import com.drarenor.athena.atmc.dao.calendar.entity.CalendarTeamMemberDO;
import com.drarenor.athena.atmc.dao.calendar.entity.CalendarTeamMemberWorkItemDO;
import com.drarenor.athena.atmc.dao.calendar.mapper.CalendarTeamMapper;
import com.drarenor.athena.atmc.dao.calendar.mapper.CalendarTeamMemberMapper;
import com.drarenor.athena.atmc.dao.calendar.mapper.CalendarTeamMemberWorkItemMapper;
import com.drarenor.athena.atmc.http.constant.ErrorCodeEnum;
import com.drarenor.athena.atmc.http.domain.calendar.model.DuplicateKeyException;
import com.drarenor.athena.atmc.http.domain.ActivityState;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class CalendarTeamServiceImpl implements CalendarTeamService {

    @Autowired
    private CalendarTeamMapper calendarTeamMapper;
    @Autowired
    private CalendarTeamMemberMapper calendarTeamMemberMapper;
    @Autowired
    private CalendarTeamMemberWorkItemMapper calendarTeamMemberWorkItemMapper;
    @Autowired
    private BacklogMapper backlogMapper;
    @Autowired
    private CalendarMessageService calendarMessageService;
    /**
     * Gives the localized name of a newly created private team.
     */
    @Autowired
    private MessageUtils messageUtils;

    /**
     * A new team of the user, or the user's team of the same name when there is one (auto confirmed); its members
     * become those given, the user as admin.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public CalendarTeamDTO saveTeamMember(AuthoredUser authoredUser, CalendarTeamDTO calendarTeamDTO) {
        // Without an id, the team is looked up by exact name among the user's own non-private
        // teams, so saving a name that is already used updates the first such team instead of
        // adding another. With an id, the team must exist in the tenant.
        CalendarTeamDO team = calendarTeamDTO.getId() == null ? findOwnTeamByName(authoredUser, calendarTeamDTO.getTeamName(), null)
                : getTeam(authoredUser, calendarTeamDTO.getId());
        return saveTeam(authoredUser, team, calendarTeamDTO);
    }

    /**
     * As saveTeamMember, but a second team of the same name is refused.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public CalendarTeamDTO saveAndCheckTeam(AuthoredUser authoredUser, CalendarTeamDTO calendarTeamDTO) {
        // The name check leaves out the team's own id, so keeping a team's current name on update
        // is not a duplicate.
        if (checkTeamExistByName(authoredUser, calendarTeamDTO)) {
            throw new DuplicateKeyException(ErrorCodeEnum.AUXILIARY_KEY_DUPLICATE.getErrCode(), ErrorCodeEnum.AUXILIARY_KEY_DUPLICATE.getDescription()
                    + ": " + calendarTeamDTO.getTeamName());
        }
        CalendarTeamDO team = calendarTeamDTO.getId() == null ? null : getTeam(authoredUser, calendarTeamDTO.getId());
        return saveTeam(authoredUser, team, calendarTeamDTO);
    }

    /**
     * A null team creates a public team with the user as admin and first member; an existing one
     * requires the user to be its admin and is renamed only to a non-blank, different name. A null
     * member list leaves the membership untouched, while a given list, even an empty one, is the
     * full wanted set.
     */
    private CalendarTeamDTO saveTeam(AuthoredUser authoredUser, CalendarTeamDO team, CalendarTeamDTO calendarTeamDTO) {
        if (team == null) {
            team = new CalendarTeamDO();
            team.setId(SnowflakeIdWorker.getInstance().newId());
            team.setTenantId(authoredUser.getTenantId());
            team.setTeamName(calendarTeamDTO.getTeamName());
            team.setTeamType(CalendarConstants.TeamType.TYPE_PUBLIC);
            team.setAdminUserId(authoredUser.getUserId());
            team.setAdminUserName(authoredUser.getUserName());
            calendarTeamMapper.insert(team);
            addMember(team, authoredUser.getUserId(), authoredUser.getUserName(), CalendarConstants.TeamMemberRoleType.TYPE_ADMIN);
        } else {
            checkIsAdmin(authoredUser, team);
            if (StringUtils.isNotBlank(calendarTeamDTO.getTeamName()) && !calendarTeamDTO.getTeamName().equals(team.getTeamName())) {
                calendarTeamMapper.updateTeamName(team.getId(), calendarTeamDTO.getTeamName());
                team.setTeamName(calendarTeamDTO.getTeamName());
            }
        }
        if (calendarTeamDTO.getMembers() != null) {
            // existing is read before any change, and joined catches a user listed twice: members
            // [a, b, b] with only a stored adds b once.
            List<CalendarTeamMemberDO> existing = calendarTeamMemberMapper.selectTeamMemberByTeamId(team.getId());
            String adminUserId = team.getAdminUserId();
            Set<String> wanted = calendarTeamDTO.getMembers().stream().map(CalendarTeamMemberDTO::getMemberUserId).collect(Collectors.toSet());
            // The admin is never removed, even when left out. Stored admin u1, u2 and u3 with a
            // request of u3 and u4 removes u2, keeps u1 and u3, and adds u4.
            List<String> removed = existing.stream().map(CalendarTeamMemberDO::getMemberUserId)
                    .filter(userId -> !wanted.contains(userId) && !userId.equals(adminUserId)).collect(Collectors.toList());
            if (!removed.isEmpty()) {
                calendarTeamMemberMapper.deleteMemberByTeamIdAndUserIdList(team.getId(), removed);
                calendarMessageService.sendMemberRemovedFromTeamMsg(team.getTeamName(), removed);
            }
            List<String> joined = new ArrayList<>();
            for (CalendarTeamMemberDTO member : calendarTeamDTO.getMembers()) {
                if (!CalendarUtil.isTeamMemberByUserId(member.getMemberUserId(), existing) && !joined.contains(member.getMemberUserId())) {
                    addMember(team, member.getMemberUserId(), member.getMemberUserName(), CalendarConstants.TeamMemberRoleType.TYPE_MEMBER);
                    joined.add(member.getMemberUserId());
                }
            }
            if (!joined.isEmpty()) {
                calendarMessageService.sendMemberJoinTeamMsg(team.getTeamName(), joined);
            }
        }
        // The returned members are read again after the writes.
        return toDTO(team, authoredUser.getUserId(), true);
    }

    /**
     * New membership rows start as not default and not checked in.
     */
    private CalendarTeamMemberDO addMember(CalendarTeamDO team, String userId, String userName, int roleType) {
        CalendarTeamMemberDO member = new CalendarTeamMemberDO();
        member.setId(SnowflakeIdWorker.getInstance().newId());
        member.setTenantId(team.getTenantId());
        member.setTeamId(team.getId());
        member.setMemberUserId(userId);
        member.setMemberUserName(userName);
        member.setRoleType(roleType);
        member.setIsDefault(false);
        member.setCheckIn(false);
        calendarTeamMemberMapper.insert(member);
        return member;
    }

    @Override
    public List<CalendarTeamDTO> queryAllTeam(AuthoredUser authoredUser, String userId, Boolean onlyOwnerTeam, Boolean excludePrivateTeam) {
        // A blank userId lists the asking user's teams; the role and default flag of each DTO are
        // those of the target user, and no members are loaded.
        String targetUserId = StringUtils.isBlank(userId) ? authoredUser.getUserId() : userId;
        return calendarTeamMapper.selectTeamByTenantIdAndUserId(authoredUser.getTenantId(), targetUserId,
                Boolean.TRUE.equals(onlyOwnerTeam), Boolean.TRUE.equals(excludePrivateTeam))
                .stream().map(team -> toDTO(team, targetUserId, false)).collect(Collectors.toList());
    }

    /**
     * The teams the user is a member of, with their members.
     */
    @Override
    public List<CalendarTeamDTO> queryAllTeamMember(AuthoredUser user) {
        return calendarTeamMapper.selectTeamMemberByTenantIdAndUserId(user.getTenantId(), user.getUserId())
                .stream().map(team -> toDTO(team, user.getUserId(), true)).collect(Collectors.toList());
    }

    @Override
    public Boolean checkTeamExistByName(AuthoredUser authoredUser, CalendarTeamDTO teamDTO) {
        return findOwnTeamByName(authoredUser, teamDTO.getTeamName(), teamDTO.getId()) != null;
    }

    private CalendarTeamDO findOwnTeamByName(AuthoredUser authoredUser, String teamName, Long excludeTeamId) {
        // Looks only at the user's own non-private teams, and compares names exactly with
        // Objects.equals. A null excludeTeamId excludes no team that has an id.
        return calendarTeamMapper.selectTeamByTenantIdAndUserId(authoredUser.getTenantId(), authoredUser.getUserId(), true, true).stream()
                .filter(team -> Objects.equals(team.getTeamName(), teamName) && !Objects.equals(team.getId(), excludeTeamId))
                .findFirst().orElse(null);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public List<CalendarTeamMemberWorkItemDO> assignWorkItemToMember(AuthoredUser authoredUser, Long teamId, List<CalendarTeamMemberWorkItemDO> teamMemberWorkItemDOList) {
        CalendarTeamDO team = getTeam(authoredUser, teamId);
        // Any member of the team may assign, not only the admin.
        CalendarUtil.checkIsTeamMemberByUserId(authoredUser.getUserId(), calendarTeamMemberMapper.selectTeamMemberByTeamId(team.getId()));
        List<CalendarTeamMemberWorkItemDO> assigned = new ArrayList<>();
        for (CalendarTeamMemberWorkItemDO workItem : teamMemberWorkItemDOList) {
            QueryWrapper<CalendarTeamMemberWorkItemDO> wrapper = new QueryWrapper<>();
            // An item already on the team for that member and work item is skipped and left out of
            // the returned list, so repeating a call adds nothing twice.
            wrapper.eq("team_id", teamId).eq("member_user_id", workItem.getMemberUserId()).eq("work_item_id", workItem.getWorkItemId());
            if (calendarTeamMemberWorkItemMapper.selectCount(wrapper) > 0) {
                continue;
            }
            // The caller's object is filled in and inserted; its tenant and team are forced to the
            // user's tenant and this team.
            workItem.setId(SnowflakeIdWorker.getInstance().newId());
            workItem.setTenantId(authoredUser.getTenantId());
            workItem.setTeamId(teamId);
            // A missing performer defaults to the member the item is assigned to.
            if (workItem.getPerformerId() == null) {
                workItem.setPerformerId(workItem.getMemberUserId());
            }
            calendarTeamMemberWorkItemMapper.insert(workItem);
            assigned.add(workItem);
        }
        return assigned;
    }

    @Override
    public Integer deleteMemberWorkItem(AuthoredUser authoredUser, Long teamId, String memberUserId, Long workItemId) {
        CalendarTeamDO team = getTeam(authoredUser, teamId);
        CalendarUtil.checkIsTeamMemberByUserId(authoredUser.getUserId(), calendarTeamMemberMapper.selectTeamMemberByTeamId(team.getId()));
        QueryWrapper<CalendarTeamMemberWorkItemDO> wrapper = new QueryWrapper<>();
        wrapper.eq("team_id", teamId).eq("member_user_id", memberUserId).eq("work_item_id", workItemId);
        // Returns the number of rows deleted, 0 when that member had no such item.
        return calendarTeamMemberWorkItemMapper.delete(wrapper);
    }

    /**
     * The work items placed on the team's calendar (of one member, or of all) whose time lies after startTime and up
     * to endTime; only finished ones when settlementOnly; sorted by sortField ("~field" ascending, "-field" descending,
     * field one of startTime, endTime, name), else by start time.
     */
    @Override
    public List<TaskCardDTO> getTeamMemberWorkItemList(AuthoredUser authoredUser, Long teamId, String memberUserId, String startTime, String endTime, String sortField, Boolean settlementOnly) {
        CalendarTeamDO team = getTeam(authoredUser, teamId);
        List<CalendarTeamMemberDO> members = calendarTeamMemberMapper.selectTeamMemberByTeamId(team.getId());
        CalendarUtil.checkIsTeamMemberByUserId(authoredUser.getUserId(), members);
        // A given memberUserId narrows the list to that one user; otherwise all members are used,
        // in their stored order.
        Set<String> userIds = StringUtils.isNotBlank(memberUserId) ? Collections.singleton(memberUserId)
                : members.stream().map(CalendarTeamMemberDO::getMemberUserId).collect(Collectors.toCollection(LinkedHashSet::new));
        // The backlog query is bound to users and time, not to the team, so only backlogs whose id
        // is among the team's work item ids are kept.
        Set<Long> teamWorkItemIds = new HashSet<>(calendarTeamMemberWorkItemMapper.selectWorkItemIdListByTeamId(teamId));
        List<BacklogDTO> backlogs = backlogMapper.selectUserCalendarByTimeRange(authoredUser.getTenantId(), userIds, startTime, endTime);
        LocalDateTime now = LocalDateTime.now();
        List<TaskCardDTO> result = new ArrayList<>();
        for (BacklogDTO backlog : backlogs) {
            // A backlog is finished only when its state equals the code of
            // ActivityState.COMPLETED.
            boolean finished = Objects.equals(backlog.getState(), ActivityState.COMPLETED.getCode());
            if (!teamWorkItemIds.contains(backlog.getId()) || (Boolean.TRUE.equals(settlementOnly) && !finished)) {
                continue;
            }
            TaskCardDTO card = new TaskCardDTO();
            card.setBacklogId(backlog.getId());
            card.setName(backlog.getName());
            card.setPerformerId(backlog.getPerformerId());
            card.setTenantId(backlog.getTenantId());
            card.setStartTime(backlog.getStartTime());
            card.setEndTime(backlog.getEndTime());
            // A card is overdue only when it is unfinished and its end time has passed; a card
            // without an end time is never overdue.
            card.setOverdue(!finished && backlog.getEndTime() != null && backlog.getEndTime().isBefore(now));
            result.add(card);
        }
        result.sort(comparator(sortField));
        return result;
    }

    private static Comparator<TaskCardDTO> comparator(String sortField) {
        // Only a leading "-" makes the order descending. After that, one "-" and then one "~" are
        // stripped, so "~name" and "-name" both sort by name. A blank or unknown field sorts by
        // startTime. Nulls sort last ascending, but reversed() flips the whole comparator, so
        // "-endTime" puts cards without an end time first.
        boolean descending = StringUtils.startsWith(sortField, "-");
        String field = StringUtils.isBlank(sortField) ? "startTime" : StringUtils.removeStart(StringUtils.removeStart(sortField, "-"), "~");
        Comparator<TaskCardDTO> comparator;
        if ("endTime".equals(field)) {
            comparator = Comparator.comparing(TaskCardDTO::getEndTime, Comparator.nullsLast(Comparator.naturalOrder()));
        } else if ("name".equals(field)) {
            comparator = Comparator.comparing(TaskCardDTO::getName, Comparator.nullsLast(Comparator.naturalOrder()));
        } else {
            comparator = Comparator.comparing(TaskCardDTO::getStartTime, Comparator.nullsLast(Comparator.naturalOrder()));
        }
        return descending ? comparator.reversed() : comparator;
    }

    @Override
    public boolean checkWorkItemExistInUserTeam(AuthoredUser authoredUser, String executorId, Long backlogId) {
        // A blank executorId checks the asking user; a null answer from the mapper counts as
        // false.
        String userId = StringUtils.isBlank(executorId) ? authoredUser.getUserId() : executorId;
        return Boolean.TRUE.equals(calendarTeamMemberWorkItemMapper.workItemExistInTeam(authoredUser.getTenantId(), userId, backlogId));
    }

    /**
     * Hands the admin role of a public team from the user (its admin) to the successor, a member.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public CalendarTeamDTO transferTeam(AuthoredUser authoredUser, Long currentTeamId, AdminSuccessorDTO inheritor) {
        CalendarTeamDO team = getTeam(authoredUser, currentTeamId);
        CalendarUtil.checkIsPrivateTeam(team.getTeamType(), ErrorCodeEnum.UNSUPPORTED);
        checkIsAdmin(authoredUser, team);
        List<CalendarTeamMemberDO> members = calendarTeamMemberMapper.selectTeamMemberByTeamId(team.getId());
        String successorId = inheritor == null ? null : inheritor.getAdminSuccessor();
        // A null inheritor or a successor outside the team throws the not-member permission error.
        // Naming oneself changes nothing, since the second role update restores the admin role.
        CalendarTeamMemberDO successor = CalendarUtil.findTeamMemberByUserId(successorId, members);
        if (successor == null) {
            throw ErrorCodeEnum.CALENDAR_NOT_TEAM_MEMBER.getPermissionException();
        }
        calendarTeamMapper.updateTeamAdmin(team.getId(), successor.getMemberUserId(), successor.getMemberUserName());
        // The old admin is demoted before the successor is promoted. The in-memory team gets the
        // new admin too, so the returned DTO shows it.
        calendarTeamMemberMapper.updateTeamMemberRoleType(team.getId(), authoredUser.getUserId(), CalendarConstants.TeamMemberRoleType.TYPE_MEMBER);
        calendarTeamMemberMapper.updateTeamMemberRoleType(team.getId(), successor.getMemberUserId(), CalendarConstants.TeamMemberRoleType.TYPE_ADMIN);
        team.setAdminUserId(successor.getMemberUserId());
        team.setAdminUserName(successor.getMemberUserName());
        calendarMessageService.sendMemberAsTeamAdminMsg(team.getTeamName(), successor.getMemberUserId());
        return toDTO(team, authoredUser.getUserId(), true);
    }

    /**
     * The user leaves a public team; an admin hands the team to the successor first, or disbands it when no other
     * member is left.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void quitTeam(AuthoredUser authoredUser, Long currentTeamId, AdminSuccessorDTO inheritor) {
        CalendarTeamDO team = getTeam(authoredUser, currentTeamId);
        CalendarUtil.checkIsPrivateTeam(team.getTeamType(), ErrorCodeEnum.UNSUPPORTED);
        List<CalendarTeamMemberDO> members = calendarTeamMemberMapper.selectTeamMemberByTeamId(team.getId());
        CalendarUtil.checkIsTeamMemberByUserId(authoredUser.getUserId(), members);
        // An admin who is the only member disbands the team and returns. With other members, the
        // admin role first goes to the inheritor; if that throws, the deletion below never runs.
        if (authoredUser.getUserId().equals(team.getAdminUserId())) {
            if (members.size() <= 1) {
                disbandTeam(authoredUser, currentTeamId);
                return;
            }
            transferTeam(authoredUser, currentTeamId, inheritor);
        }
        calendarTeamMemberMapper.deleteMemberByTeamIdAndUserId(team.getId(), authoredUser.getUserId());
        // The team is read again so the quit message goes to the current admin, which is the
        // successor when the user has just handed the team over.
        CalendarTeamDO current = calendarTeamMapper.selectTeamByTeamId(team.getId());
        calendarMessageService.sendMemberQuitTeamMsgToAdmin(team.getTeamName(), current.getAdminUserId(), authoredUser.getUserName());
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void disbandTeam(AuthoredUser authoredUser, Long currentTeamId) {
        CalendarTeamDO team = getTeam(authoredUser, currentTeamId);
        CalendarUtil.checkIsPrivateTeam(team.getTeamType(), ErrorCodeEnum.UNSUPPORTED);
        checkIsAdmin(authoredUser, team);
        // The other members are collected before the deletes so they can still be told afterwards.
        List<String> others = calendarTeamMemberMapper.selectTeamMemberByTeamId(team.getId()).stream().map(CalendarTeamMemberDO::getMemberUserId)
                .filter(userId -> !userId.equals(authoredUser.getUserId())).collect(Collectors.toList());
        // Work items go first, then memberships, then the team row.
        calendarTeamMemberWorkItemMapper.delete(new QueryWrapper<CalendarTeamMemberWorkItemDO>().eq("team_id", team.getId()));
        calendarTeamMemberMapper.deleteMemberByTeamId(team.getId());
        calendarTeamMapper.deleteById(team.getId());
        if (!others.isEmpty()) {
            calendarMessageService.sendTeamDisbandMsgToMember(team.getTeamName(), others);
        }
    }

    @Override
    public CheckRepeatTaskDTO checkRepeatTask(AuthoredUser authoredUser, CheckRepeatTaskDTO checkRepeatTaskDTO) {
        CalendarTeamDO team = getTeam(authoredUser, checkRepeatTaskDTO.getTeamId());
        List<CalendarTeamMemberDO> members = calendarTeamMemberMapper.selectTeamMemberByTeamId(team.getId());
        List<String> userIds = checkRepeatTaskDTO.getMemberUserIds() == null ? Collections.emptyList() : checkRepeatTaskDTO.getMemberUserIds();
        List<CalendarTeamMemberDTO> found = new ArrayList<>();
        List<String> notMembers = new ArrayList<>();
        // Each requested id lands in members or notMemberUserIds, in request order; a null list
        // leaves both empty.
        for (String userId : userIds) {
            CalendarTeamMemberDO member = CalendarUtil.findTeamMemberByUserId(userId, members);
            if (member == null) {
                notMembers.add(userId);
            } else {
                found.add(toMemberDTO(member));
            }
        }
        checkRepeatTaskDTO.setMembers(found);
        checkRepeatTaskDTO.setNotMemberUserIds(notMembers);
        Set<String> memberIds = found.stream().map(CalendarTeamMemberDTO::getMemberUserId).collect(Collectors.toSet());
        // Only confirmed members are checked for work already in the time range, excluding
        // excludeWorkItemId. With no members the query is skipped.
        checkRepeatTaskDTO.setBusyWorkItems(memberIds.isEmpty() ? Collections.emptyList()
                : calendarTeamMemberWorkItemMapper.selectUserFirstWorkInTimeRange(checkRepeatTaskDTO.getExcludeWorkItemId(), memberIds,
                checkRepeatTaskDTO.getStartTime(), checkRepeatTaskDTO.getEndTime()));
        return checkRepeatTaskDTO;
    }

    /**
     * Sets the user's check-in state in the team.
     */
    @Override
    public void checkInTeam(AuthoredUser authoredUser, CalendarTeamMemberDTO calendarTeamMemberDTO) {
        CalendarTeamDO team = getTeam(authoredUser, calendarTeamMemberDTO.getTeamId());
        CalendarUtil.checkIsTeamMemberByUserId(authoredUser.getUserId(), calendarTeamMemberMapper.selectTeamMemberByTeamId(team.getId()));
        // The flag is stored as true unless the request says false, so a null checkIn counts as
        // checking in.
        calendarTeamMemberMapper.update(null, new UpdateWrapper<CalendarTeamMemberDO>().eq("team_id", team.getId())
                .eq("member_user_id", authoredUser.getUserId()).set("check_in", !Boolean.FALSE.equals(calendarTeamMemberDTO.getCheckIn())));
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void setDefaultTeam(AuthoredUser authoredUser, Long defaultTeamId) {
        CalendarTeamDO team = getTeam(authoredUser, defaultTeamId);
        CalendarUtil.checkIsTeamMemberByUserId(authoredUser.getUserId(), calendarTeamMemberMapper.selectTeamMemberByTeamId(team.getId()));
        // The chosen team is set as default first, and only then are the user's other teams reset.
        calendarTeamMemberMapper.setTeamAsDefault(authoredUser.getTenantId(), authoredUser.getUserId(), defaultTeamId);
        calendarTeamMemberMapper.resetOtherTeamAsDefault(authoredUser.getTenantId(), authoredUser.getUserId(), defaultTeamId);
    }

    /**
     * The team is no longer the user's default one.
     */
    @Override
    public void resetDefaultTeam(AuthoredUser authoredUser, Long receiverId) {
        calendarTeamMemberMapper.resetTeamAsDefault(authoredUser.getTenantId(), authoredUser.getUserId(), receiverId);
    }

    @Override
    public void handoverWorkItemPerformer(List<Long> workItemIdList, String operatorId, String executorId) {
        // A null or empty list returns early, so the mapper is never called without ids.
        if (CollectionUtils.isEmpty(workItemIdList)) {
            return;
        }
        calendarTeamMemberWorkItemMapper.handoverCalendarPerformer(workItemIdList, executorId);
    }

    /**
     * The teams the user is in, the user's private team first created when missing.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public List<CalendarTeamDTO> queryUserTeam(AuthoredUser authoredUser) {
        List<CalendarTeamDO> teams = calendarTeamMapper.selectUserTeam(authoredUser.getTenantId(), authoredUser.getUserId());
        // A private team counts only when the user is its admin. Otherwise one is created with the
        // localized name and the user as admin member, and the list is read again so that it
        // includes the new team.
        boolean hasPrivate = teams.stream().anyMatch(team -> CalendarUtil.isPrivateTeam(team.getTeamType())
                && authoredUser.getUserId().equals(team.getAdminUserId()));
        if (!hasPrivate) {
            CalendarTeamDO team = new CalendarTeamDO();
            team.setId(SnowflakeIdWorker.getInstance().newId());
            team.setTenantId(authoredUser.getTenantId());
            team.setTeamName(messageUtils.getMessage(CalendarConstants.PRIVATE_TEAM_NAME_KEY));
            team.setTeamType(CalendarConstants.TeamType.TYPE_PRIVATE);
            team.setAdminUserId(authoredUser.getUserId());
            team.setAdminUserName(authoredUser.getUserName());
            calendarTeamMapper.insert(team);
            addMember(team, authoredUser.getUserId(), authoredUser.getUserName(), CalendarConstants.TeamMemberRoleType.TYPE_ADMIN);
            teams = calendarTeamMapper.selectUserTeam(authoredUser.getTenantId(), authoredUser.getUserId());
        }
        return teams.stream().map(team -> toDTO(team, authoredUser.getUserId(), false)).collect(Collectors.toList());
    }

    @Override
    public List<CalendarTeamMemberDTO> queryMemberByTeamId(AuthoredUser authoredUser, Long teamId) {
        // Members are read by tenant and team id without getTeam's existence check.
        return calendarTeamMemberMapper.selectTeamMemberByTenantIdAndTeamId(authoredUser.getTenantId(), teamId)
                .stream().map(this::toMemberDTO).collect(Collectors.toList());
    }

    /**
     * The team of the user's tenant; a missing one throws.
     */
    private CalendarTeamDO getTeam(AuthoredUser authoredUser, Long teamId) {
        // A null id skips the query and counts as a missing team.
        CalendarTeamDO team = teamId == null ? null : calendarTeamMapper.selectTeamMemberByTenantIdAndTeamId(authoredUser.getTenantId(), teamId);
        CalendarUtil.alterTeamNotExist(team == null);
        return team;
    }

    private static void checkIsAdmin(AuthoredUser authoredUser, CalendarTeamDO team) {
        // Only the team row's admin id counts, not the stored member role; a non-admin gets the
        // same permission error that outsiders get.
        if (!authoredUser.getUserId().equals(team.getAdminUserId())) {
            throw ErrorCodeEnum.CALENDAR_NOT_TEAM_MEMBER.getPermissionException();
        }
    }

    /**
     * The role and default flag come from the userId's membership row; when the user is not a
     * member, the values on the team row are used. Members are read on every call but returned
     * only when withMembers is true.
     */
    private CalendarTeamDTO toDTO(CalendarTeamDO team, String userId, boolean withMembers) {
        CalendarTeamDTO dto = new CalendarTeamDTO();
        dto.setId(team.getId());
        dto.setTeamName(team.getTeamName());
        dto.setTeamType(team.getTeamType());
        dto.setAdminUserId(team.getAdminUserId());
        dto.setAdminUserName(team.getAdminUserName());
        List<CalendarTeamMemberDO> members = calendarTeamMemberMapper.selectTeamMemberByTeamId(team.getId());
        CalendarTeamMemberDO self = CalendarUtil.findTeamMemberByUserId(userId, members);
        dto.setRoleType(self == null ? team.getRoleType() : self.getRoleType());
        dto.setDefaultTeam(self == null ? team.getDefaultTeam() : self.getIsDefault());
        if (withMembers) {
            dto.setMembers(members.stream().map(this::toMemberDTO).collect(Collectors.toList()));
        }
        return dto;
    }

    private CalendarTeamMemberDTO toMemberDTO(CalendarTeamMemberDO member) {
        CalendarTeamMemberDTO dto = new CalendarTeamMemberDTO();
        dto.setTeamId(member.getTeamId());
        dto.setMemberUserId(member.getMemberUserId());
        dto.setMemberUserName(member.getMemberUserName());
        dto.setRoleType(member.getRoleType());
        dto.setIsDefault(member.getIsDefault());
        dto.setCheckIn(member.getCheckIn());
        return dto;
    }
}
