package com.drarenor.athena.atmc.dao;

import static org.assertj.core.api.Assertions.assertThat;

import com.drarenor.athena.atmc.dao.calendar.entity.CalendarTeamDO;
import com.drarenor.athena.atmc.dao.calendar.entity.CalendarTeamMemberDO;
import com.drarenor.athena.atmc.dao.calendar.entity.CalendarTeamMemberWorkItemInTimeRangeDO;
import com.drarenor.athena.atmc.dao.calendar.mapper.CalendarTeamMapper;
import com.drarenor.athena.atmc.dao.calendar.mapper.CalendarTeamMemberMapper;
import com.drarenor.athena.atmc.dao.calendar.mapper.CalendarTeamMemberWorkItemMapper;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/** CalendarTeamMapper, CalendarTeamMemberMapper and CalendarTeamMemberWorkItemMapper. */
class CalendarMapperTest extends MapperTestBase {

    @Autowired
    private CalendarTeamMapper teamMapper;

    @Autowired
    private CalendarTeamMemberMapper memberMapper;

    @Autowired
    private CalendarTeamMemberWorkItemMapper workItemMapper;

    /** A public team administered by u1 with member u2, and u1's private team (its default). */
    private long[] teams() {
        long team = row("calendar_team", "team_name", "Ops", "team_type", 1, "admin_user_id", "u1");
        long own = row("calendar_team", "team_name", "Mine", "team_type", 0, "admin_user_id", "u1");
        row("calendar_team_member", "team_id", team, "member_user_id", "u1", "role_type", 1);
        row("calendar_team_member", "team_id", team, "member_user_id", "u2", "role_type", 0);
        row("calendar_team_member", "team_id", own, "member_user_id", "u1", "role_type", 1, "is_default", 1);
        return new long[]{team, own};
    }

    @Test
    void teamsByIdAndTenant() {
        long team = teams()[0];
        assertThat(teamMapper.selectTeamMemberByTenantIdAndTeamId(tenant, team).getTeamName()).isEqualTo("Ops");
        assertThat(teamMapper.selectTeamMemberByTenantIdAndTeamId("other", team)).isNull();
        assertThat(teamMapper.selectTeamByTeamId(team).getAdminUserId()).isEqualTo("u1");
    }

    @Test
    void teamsOfAUserWithTheirRoleAndDefault() {
        long[] t = teams();
        List<CalendarTeamDO> teams = teamMapper.selectTeamMemberByTenantIdAndUserId(tenant, "u2");
        assertThat(teams).extracting(CalendarTeamDO::getId).containsExactly(t[0]);
        assertThat(teams.get(0).getRoleType()).isZero();
        List<CalendarTeamDO> mine = teamMapper.selectUserTeam(tenant, "u1");
        assertThat(mine).extracting(CalendarTeamDO::getId).containsExactly(t[1], t[0]);
        assertThat(mine.get(0).getDefaultTeam()).isTrue();
    }

    @Test
    void ownedAndPublicTeams() {
        long[] t = teams();
        assertThat(teamMapper.selectTeamByTenantIdAndUserId(tenant, "u1", true, true)).extracting(CalendarTeamDO::getId).containsExactly(t[0]);
        assertThat(teamMapper.selectTeamByTenantIdAndUserId(tenant, "u2", true, false)).isEmpty();
        assertThat(teamMapper.selectTeamByTenantIdAndUserId(tenant, "u1", false, false)).hasSize(2);
    }

    @Test
    void renameAndHandOverATeam() {
        long team = teams()[0];
        assertThat(teamMapper.updateTeamName(team, "Ops 2")).isEqualTo(1);
        teamMapper.updateTeamAdmin(team, "u2", "Bob");
        CalendarTeamDO updated = teamMapper.selectById(team);
        assertThat(updated.getTeamName()).isEqualTo("Ops 2");
        assertThat(updated.getAdminUserName()).isEqualTo("Bob");
    }

    @Test
    void membersOfATeamAdminFirst() {
        long team = teams()[0];
        assertThat(memberMapper.selectTeamMemberByTeamId(team)).extracting(CalendarTeamMemberDO::getMemberUserId).containsExactly("u1", "u2");
        assertThat(memberMapper.selectTeamMemberByTenantIdAndTeamId("other", team)).isEmpty();
    }

    @Test
    void membersGivenAWorkItemAndItsPerformer() {
        long team = teams()[0];
        long workItem = id();
        row("calendar_team_member_work_item", "team_id", team, "member_user_id", "u2", "work_item_id", workItem);
        assertThat(memberMapper.selectTeamMemberListByWorkItemId(tenant, workItem, "u1")).extracting(CalendarTeamMemberDO::getMemberUserId)
                .containsExactlyInAnyOrder("u1", "u2");
        assertThat(memberMapper.selectTeamMemberListByWorkItemId(tenant, workItem, "u9")).extracting(CalendarTeamMemberDO::getMemberUserId)
                .containsExactly("u2");
    }

    @Test
    void deletingMembers() {
        long[] t = teams();
        row("calendar_team_member", "team_id", t[0], "member_user_id", "u3");
        assertThat(memberMapper.deleteMemberByTeamIdAndUserId(t[0], "u3")).isEqualTo(1);
        assertThat(memberMapper.deleteMemberByTeamIdAndUserIdList(t[0], Arrays.asList("u2", "u9"))).isEqualTo(1);
        assertThat(memberMapper.deleteMemberByTeamIdAndUserIdList(t[0], Collections.emptyList())).isZero();
        assertThat(memberMapper.deleteMemberByTeamId(t[0])).isEqualTo(1);
    }

    @Test
    void roleAndDefaultTeamOfAMember() {
        long[] t = teams();
        memberMapper.updateTeamMemberRoleType(t[0], "u2", 1);
        assertThat(teamMapper.selectTeamByTenantIdAndUserId(tenant, "u2", true, false)).hasSize(1);
        memberMapper.setTeamAsDefault(tenant, "u1", t[0]);
        memberMapper.resetOtherTeamAsDefault(tenant, "u1", t[0]);
        assertThat(teamMapper.selectUserTeam(tenant, "u1").get(0).getId()).isEqualTo(t[0]);
        memberMapper.resetTeamAsDefault(tenant, "u1", t[0]);
        assertThat(teamMapper.selectUserTeam(tenant, "u1")).extracting(CalendarTeamDO::getDefaultTeam).containsOnly(false);
    }

    @Test
    void workItemsOfATeamAndOfAUser() {
        long team = teams()[0];
        long workItem = id();
        row("calendar_team_member_work_item", "team_id", team, "member_user_id", "u2", "work_item_id", workItem);
        row("calendar_team_member_work_item", "team_id", team, "member_user_id", "u1", "work_item_id", workItem);
        assertThat(workItemMapper.selectWorkItemIdListByTeamId(team)).containsExactly(workItem);
        assertThat(workItemMapper.workItemExistInTeam(tenant, "u2", workItem)).isTrue();
        assertThat(workItemMapper.workItemExistInTeam(tenant, "u3", workItem)).isFalse();
    }

    @Test
    void firstWorkOfEachUserInTheRange() {
        long team = teams()[0];
        long early = row("backlog", "name", "Early", "start_time", "2024-01-01 09:00", "end_time", "2024-01-01 10:00");
        long late = row("backlog", "name", "Late", "start_time", "2024-01-01 11:00", "end_time", "2024-01-01 12:00");
        row("calendar_team_member_work_item", "team_id", team, "member_user_id", "u2", "work_item_id", early);
        row("calendar_team_member_work_item", "team_id", team, "member_user_id", "u2", "work_item_id", late);
        List<CalendarTeamMemberWorkItemInTimeRangeDO> first = workItemMapper.selectUserFirstWorkInTimeRange(null,
                new HashSet<>(Arrays.asList("u2")), "2024-01-01 08:00:00", "2024-01-01 18:00:00");
        assertThat(first).extracting(CalendarTeamMemberWorkItemInTimeRangeDO::getWorkItemName).containsExactly("Early");
        assertThat(workItemMapper.selectUserFirstWorkInTimeRange(early, new HashSet<>(Arrays.asList("u2")),
                "2024-01-01 08:00:00", "2024-01-01 18:00:00").get(0).getWorkItemId()).isEqualTo(late);
    }

    @Test
    void handingOverWorkItemsAndBacklogs() {
        long team = teams()[0];
        long backlog = row("backlog", "performer_id", "u2");
        row("calendar_team_member_work_item", "team_id", team, "member_user_id", "u2", "work_item_id", backlog, "performer_id", "u2");
        List<Long> ids = Collections.singletonList(backlog);
        assertThat(workItemMapper.handoverCalendarPerformer(ids, "u3")).isEqualTo(1);
        assertThat(workItemMapper.handoverBacklogPerformer(ids, "u3", "Carol")).isEqualTo(1);
        assertThat(jdbc.queryForObject("select performer_name from backlog where id = ?", String.class, backlog)).isEqualTo("Carol");
        assertThat(jdbc.queryForObject("select performer_id from calendar_team_member_work_item where work_item_id = ?", String.class, backlog))
                .isEqualTo("u3");
    }
}
