/*
 * Handles REST endpoints under /api/atmc/v1/calendar/team for calendar teams: saving teams, name
 * checks, listing teams and members, transfer, quit, disband, default-team settings, repeat-task
 * checks and membership checks. Each handler reads the authenticated user from a required request
 * attribute and binds path, query or body values. It then delegates to CalendarTeamService and
 * wraps the result, or nothing, in the standard OK response. Bodies marked @Validated are checked
 * by Spring before the service is called, so constraint violations never reach it.
 */
package com.drarenor.athena.atmc.calendar.controller;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.ResponseEntityWrapper;
import com.drarenor.athena.atmc.calendar.model.AdminSuccessorDTO;
import com.drarenor.athena.atmc.calendar.model.CalendarTeamDTO;
import com.drarenor.athena.atmc.calendar.model.CalendarTeamMemberDTO;
import com.drarenor.athena.atmc.calendar.model.CalendarTeamQryReqDTO;
import com.drarenor.athena.atmc.calendar.model.CheckRepeatTaskDTO;
import com.drarenor.athena.atmc.calendar.service.CalendarTeamService;
import com.drarenor.athena.atmc.common.domain.backlog.TaskCardDTO;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestAttribute;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/atmc/v1/calendar/team")
public class CalendarTeamController {

    /**
     * Set once in the constructor; every handler shares this one service instance.
     */
    private CalendarTeamService calendarTeamService;

    @Autowired
    public CalendarTeamController(CalendarTeamService calendarTeamService){
        // With constructor injection, the controller cannot be built without a service.
        this.calendarTeamService = calendarTeamService;
    }

    /**
     * 保存团队数据
     * @param authoredUser
     * @param calendarTeam
     * @return
     */
    @PostMapping("/saveTeamMember")
    ResponseEntity<?> saveTeamMember(@RequestBody @Validated CalendarTeamDTO calendarTeam,
                                     @RequestAttribute(value = "digi-middleware-auth-user-data") AuthoredUser authoredUser) {

        // The team returned by the service, not the request body, is sent back to the client.
        CalendarTeamDTO teamCreated = calendarTeamService.saveTeamMember(authoredUser, calendarTeam);
        return ResponseEntityWrapper.wrapperOk(teamCreated);
    }

    /**
     * 检查团队名称是否重复
     * @param authoredUser
     * @param calendarTeam
     * @return
     */
    @PostMapping("/checkTeamExistByName")
    ResponseEntity<?> checkTeamExistByName(@RequestBody @Validated CalendarTeamDTO calendarTeam,
                                           @RequestAttribute(value = "digi-middleware-auth-user-data") AuthoredUser authoredUser) {
        // The body passes the same validation as a save, so an incomplete team is rejected even
        // for this name check. The Boolean result is sent as the response data.
        Boolean isTeamExist = calendarTeamService.checkTeamExistByName(authoredUser, calendarTeam);
        return ResponseEntityWrapper.wrapperOk(isTeamExist);
    }

    /**
     * 管理员给我设置的团队
     * @param authoredUser
     * @return
     */
    @GetMapping("/queryAllTeamMember")
    ResponseEntity<?> queryAllTeamMember(@RequestAttribute(value = "digi-middleware-auth-user-data") AuthoredUser authoredUser) {
        // Nothing from the request narrows the query; only the caller identity goes to the
        // service.
        List<CalendarTeamDTO> teamList = calendarTeamService.queryAllTeamMember(authoredUser);
        return ResponseEntityWrapper.wrapperOk(teamList);
    }

    /**
     * 我创建的团队
     * @param authoredUser
     * @return
     */
    @PostMapping("/queryAllTeam")
    ResponseEntity<?> queryAllTeam(@RequestAttribute(value = "digi-middleware-auth-user-data") AuthoredUser authoredUser, @RequestBody CalendarTeamQryReqDTO calendarTeamQryReqDTO) {
        // The three fields are read from the body and passed as they are. Any the client omits may
        // arrive as null, and the service decides what null means. A missing body is rejected,
        // because @RequestBody is required by default.
        List<CalendarTeamDTO> teamList = calendarTeamService.queryAllTeam(authoredUser, calendarTeamQryReqDTO.getUserId(), calendarTeamQryReqDTO.getOnlyOwnerTeam(), calendarTeamQryReqDTO.getExcludePrivateTeam());
        return ResponseEntityWrapper.wrapperOk(teamList);
    }

    /**
     * 获取指定团队成员的工作项清单
     * @param authoredUser
     * @return
     */
    @GetMapping(value = {"/member/workitem/list", "/open/member/workitem/list"})
    ResponseEntity<?> getTeamMemberWorkItemList(@RequestAttribute(value = "digi-middleware-auth-user-data") AuthoredUser authoredUser,
                                                @RequestParam(value = "teamId") Long teamId,
                                                @RequestParam(value = "memberUserId", required = false) String memberUserId,
                                                @RequestParam(value = "startDate", required = false) String startTime,
                                                @RequestParam(value = "endDate", required = false) String endTime,
                                                @RequestParam(value = "clientId", required = false, defaultValue = "") String clientId,
                                                @RequestParam(value = "completed", required = false) Boolean completed) {
        // This handler serves both the plain path and the open path. Only teamId is required;
        // memberUserId, the dates and completed may be null. The startDate and endDate query names
        // map to startTime and endTime here.
        List<TaskCardDTO> memberWorkItemList = calendarTeamService.getTeamMemberWorkItemList(authoredUser, teamId, memberUserId, startTime, endTime, null, completed);
        // Each TaskCardDTO in the returned list is one work item for the chosen team or member.
        return ResponseEntityWrapper.wrapperOk(memberWorkItemList);
    }

    /**
     * 检查是否能保存团队数据
     * @param authoredUser
     * @param calendarTeam
     * @return
     */
    @PostMapping("/saveAndCheckTeam")
    ResponseEntity<?> saveAndCheckTeam(@RequestBody @Validated CalendarTeamDTO calendarTeam,
                                       @RequestAttribute(value = "digi-middleware-auth-user-data") AuthoredUser authoredUser) {
        // Uses the same validated body as saveTeamMember but calls saveAndCheckTeam, and returns
        // the team that call produces.
        CalendarTeamDTO teamCreated = calendarTeamService.saveAndCheckTeam(authoredUser, calendarTeam);
        return ResponseEntityWrapper.wrapperOk(teamCreated);
    }

    /**
     * 转移团队
     * @param teamId
     * @param adminSuccessorDTO
     * @param authoredUser
     * @return
     */
    @PostMapping("/transfer/{teamId}")
    public ResponseEntity<?> transferTeam(@PathVariable("teamId")Long teamId, @RequestBody(required = false) AdminSuccessorDTO adminSuccessorDTO, @RequestAttribute(value = "digi-middleware-auth-user-data") AuthoredUser authoredUser){

        // The successor body is optional, so adminSuccessorDTO is null when the request has none;
        // the service receives it unchanged and returns the team that is sent back.
        CalendarTeamDTO teamDTO = calendarTeamService.transferTeam(authoredUser,teamId,adminSuccessorDTO);
        return ResponseEntityWrapper.wrapperOk(teamDTO);
    }

    /**
     * 成员退出
     * @param teamId
     * @param adminSuccessorDTO
     * @param authoredUser
     * @return
     */
    @PostMapping("/quit/{teamId}")
    public ResponseEntity<?> quitTeam(@PathVariable("teamId")Long teamId,@RequestBody(required = false) AdminSuccessorDTO adminSuccessorDTO, @RequestAttribute(value = "digi-middleware-auth-user-data") AuthoredUser authoredUser){
        // Takes the same optional successor body as transfer. No data is returned, so a failure
        // reaches the client only as an exception from the service.
        calendarTeamService.quitTeam(authoredUser,teamId,adminSuccessorDTO);
        return ResponseEntityWrapper.wrapperOk();
    }

    /**
     * 解散团队
     * @param teamId
     * @param authoredUser
     * @return
     */
    @PostMapping("/disband/{teamId}")
    public ResponseEntity<?> disbandTeam(@PathVariable("teamId")Long teamId, @RequestAttribute(value = "digi-middleware-auth-user-data") AuthoredUser authoredUser){
        // Needs only the path id and the caller; the response carries no data.
        calendarTeamService.disbandTeam(authoredUser,teamId);
        return ResponseEntityWrapper.wrapperOk();
    }

    /**
     * 设置默认团队
     * @param teamId
     * @param authoredUser
     * @return
     */
    @PostMapping("/set/{teamId}/default")
    public ResponseEntity<?> setDefaultTeam(@PathVariable("teamId")Long teamId, @RequestAttribute(value = "digi-middleware-auth-user-data") AuthoredUser authoredUser){
        // Takes the same inputs as resetDefaultTeam; both answer with an empty OK.
        calendarTeamService.setDefaultTeam(authoredUser,teamId);
        return ResponseEntityWrapper.wrapperOk();
    }

    /**
     * 重置默认团队
     * @param teamId
     * @param authoredUser
     * @return
     */
    @PostMapping("/reset/{teamId}/default")
    public ResponseEntity<?> resetDefaultTeam(@PathVariable("teamId")Long teamId, @RequestAttribute(value = "digi-middleware-auth-user-data") AuthoredUser authoredUser){
        // Counterpart of setDefaultTeam for the same team id; the outcome is visible to the client
        // only through an exception or an empty OK.
        calendarTeamService.resetDefaultTeam(authoredUser,teamId);
        return ResponseEntityWrapper.wrapperOk();
    }

    /**
     * 创建重复任务查询团队成员名称，检查成员是否存在
     * @param checkRepeatTaskDTO
     * @return
     */
    @PostMapping("/checkRepeatTask")
    public ResponseEntity<?> checkRepeatTask(@Validated @RequestBody CheckRepeatTaskDTO checkRepeatTaskDTO, @RequestAttribute(value = "digi-middleware-auth-user-data") AuthoredUser authoredUser){

        // The DTO produced by the service, not the validated request, is returned as the result of
        // the check.
        CheckRepeatTaskDTO checkResult = calendarTeamService.checkRepeatTask(authoredUser, checkRepeatTaskDTO);
        return ResponseEntityWrapper.wrapperOk(checkResult);
    }

    /**
     * 是否为团队成员
     * @param calendarTeamMemberDTO
     * @return
     */
    @PostMapping("/checkInTeam")
    public ResponseEntity<?> checkInTeam(@Validated @RequestBody CalendarTeamMemberDTO calendarTeamMemberDTO, @RequestAttribute(value = "digi-middleware-auth-user-data") AuthoredUser authoredUser){

        // Any value the service produces is not sent back, so the client sees only an empty OK or
        // an error raised by the service.
        calendarTeamService.checkInTeam(authoredUser, calendarTeamMemberDTO);
        return ResponseEntityWrapper.wrapperOk();
    }

    /**
     * 用户所在团队
     * @param authoredUser
     * @return
     */
    @GetMapping(value = {"/queryUserTeam", "/open/queryUserTeam"})
    ResponseEntity<?> queryUserTeam(@RequestAttribute(value = "digi-middleware-auth-user-data") AuthoredUser authoredUser) {
        // Both the plain and the open paths map here. The list comes straight from the service for
        // the calling user alone.
        List<CalendarTeamDTO> teamList = calendarTeamService.queryUserTeam(authoredUser);
        return ResponseEntityWrapper.wrapperOk(teamList);
    }

    /**
     * 团队成员清单
     * @param authoredUser
     * @return
     */
    @PostMapping("/queryTeamMember")
    ResponseEntity<?> queryMemberByTeamId(@RequestAttribute(value = "digi-middleware-auth-user-data") AuthoredUser authoredUser, @RequestBody CalendarTeamMemberDTO memberDTO) {
        // Only teamId is read from the body, and the body is not validated here, unlike in
        // checkInTeam.
        List<CalendarTeamMemberDTO> teamList = calendarTeamService.queryMemberByTeamId(authoredUser,memberDTO.getTeamId());
        // The member list is sent as the response data.
        return ResponseEntityWrapper.wrapperOk(teamList);
    }

}
