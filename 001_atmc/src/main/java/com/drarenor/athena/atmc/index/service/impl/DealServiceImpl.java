/*
 * Builds the home-page deal data for one user and tracks two per-user Redis keys. hoverList merges
 * the regular and BPM project and backlog lists, then dealResult keeps cards due today or overdue.
 * It counts future-dated cards and compares their ids with the Redis set saved by the previous
 * call to count new ones. The red-dot key holds the last click time: redDotClick writes it, and
 * redDotQuery compares it with the latest modification times read through two mappers.
 */
package com.drarenor.athena.atmc.index.service.impl;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.backlog.impl.BpmTodoBacklogQueryService;
import com.drarenor.athena.atmc.backlog.impl.TodoBacklogQueryService;
import com.drarenor.athena.atmc.common.dao.BpmActivityWorkitemMapper;
import com.drarenor.athena.atmc.common.dao.TaskMapper;
import com.drarenor.athena.atmc.common.domain.backlog.TaskCardDTO;
import com.drarenor.athena.atmc.common.domain.project.ProjectCardDTO;
import com.drarenor.athena.atmc.index.data.resp.IndexDealResp;
import com.drarenor.athena.atmc.index.service.DealService;
import com.drarenor.athena.atmc.project.service.BpmProjectHandleService;
import com.drarenor.athena.atmc.project.service.ProjectHandleService;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.BoundSetOperations;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

@Service
public class DealServiceImpl implements DealService {
    @Autowired
    private ProjectHandleService projectHandleService;

    @Autowired
    private BpmProjectHandleService bpmProjectHandleService;

    @Autowired
    private TodoBacklogQueryService backlogCardQueryService;

    @Autowired
    private BpmTodoBacklogQueryService bpmBacklogCardQueryService;

    @Autowired
    private StringRedisTemplate strRedisTemplate;

    /**
     * Same type as strRedisTemplate; this one reads the click time and manages the advance set.
     */
    @Autowired
    private StringRedisTemplate stringRedisTemplate;

    @Autowired
    private TaskMapper taskMapper;

    @Autowired
    private BpmActivityWorkitemMapper bpmActivityWorkitemMapper;

    @Override
    public IndexDealResp hoverList(AuthoredUser user, String clientId) {
        //1.项目列表数据获取 (project step card)
        List<ProjectCardDTO> projectList = projectHandleService.getProjectList(user, clientId, true);
        List<ProjectCardDTO> bpmProjectList = bpmProjectHandleService.getProjectList(user, clientId, true);
        // The list from projectHandleService is appended to in place, so it must be modifiable;
        // the same holds for taskCardList below.
        projectList.addAll(bpmProjectList);
        //2.待办列表 查询
        List<TaskCardDTO> taskCardList = backlogCardQueryService.getBacklogListByTenantIdAndUserIdAndCode(user, clientId);
        List<TaskCardDTO> bpmTaskCardList = bpmBacklogCardQueryService.getBacklogListByTenantIdAndUserIdAndCode(user, clientId);
        taskCardList.addAll(bpmTaskCardList);
        return dealResult(user, projectList, taskCardList);
    }

    @Override
    public boolean redDotQuery(AuthoredUser user, String clientId) {
        // 项目
        LocalDateTime projectModifyDate = taskMapper.selectMainTaskLastModifyDate(user.getUserId(), user.getTenantId());
        // 任务
        LocalDateTime taskModifyDate = bpmActivityWorkitemMapper.selectLastModifyDate(user.getUserId(), user.getTenantId());
        boolean projectResult = checkHashChanged(user, projectModifyDate);
        // Both checks run and read the same click key; a null modify date counts as unchanged.
        boolean taskResult = checkHashChanged(user, taskModifyDate);
        return projectResult || taskResult;
    }

    @Override
    public int redDotClick(AuthoredUser user, String clientId) {
        String reddotKey = "atmc:index:reddot:" + user.getTenantId() + ":" + user.getUserId();//记录上次点击 红点的时间
        DateTimeFormatter df = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        String nowTime = LocalDateTime.now().format(df);
        // Stored as "yyyy-MM-dd HH:mm:ss", the pattern checkHashChanged parses. After 7 days the
        // key expires and the red dot shows again.
        strRedisTemplate.opsForValue().set(reddotKey, nowTime, 7, TimeUnit.DAYS);
        return 1;
    }

    /**
     * 计算处办项结果 并更新进度提前新增数量
     * @param projectList
     * @param taskCardList
     * @return
     */
    private IndexDealResp dealResult(AuthoredUser user, List<ProjectCardDTO> projectList, List<TaskCardDTO> taskCardList) {
        IndexDealResp resp = new IndexDealResp();
        List<TaskCardDTO> todayTaskList = new ArrayList<>();//today task list
        LocalDate localDate = LocalDate.now();
        AtomicInteger taskAdvanceNum = new AtomicInteger(0);//task count of advanced
        //新增进度提前任务卡片数量
        Set<String> localBackLogSet = new HashSet<>();

        // Holds every advanced id for the next call, while localBackLogSet is reduced to the ids
        // that are new.
        Set<String> remoteBackLogSet = new HashSet<>();
        if (null != taskCardList) {
            for (TaskCardDTO temp : taskCardList) {
                // Cards without an end time are neither listed nor counted.
                if (null == temp.getEndTime()) {
                    continue;
                }
                // Whole days from today to the end date: tomorrow gives 1, yesterday gives -1.
                long differ = calcTime(localDate, temp.getEndTime());
                // 落于今日或已逾期
                if (differ == 0 || temp.isOverdue()) {
                    todayTaskList.add(temp);
                } else {
                    if (differ > 0) {
                        taskAdvanceNum.getAndIncrement();
                        // Ids are stored as strings in sets, so duplicate ids collapse while
                        // taskAdvanceNum counts every card.
                        localBackLogSet.add(String.valueOf(temp.getBacklogId()));
                        remoteBackLogSet.add(String.valueOf(temp.getBacklogId()));
                    }
                }
            }
        }

        String advanceNewKey = "atmc:index:deal:advance:" + user.getTenantId() + ":" + user.getUserId();
        BoundSetOperations operations = stringRedisTemplate.boundSetOps(advanceNewKey);
        Set<String> resultSet = operations.members();
        if (resultSet != null) {
            // If the previous set was {1,2} and the current one is {2,3}, only {3} remains, so
            // advancedCountNew is 1.
            localBackLogSet.removeAll(resultSet);//保留新增的任务进度提前任务
        }
        //清除旧的记录
        stringRedisTemplate.delete(advanceNewKey);

        //存入key 更新超时时间
        for (String str : remoteBackLogSet) {
            operations.add(str);
        }
        // The expiry applies only if ids were added. If the key is missing on a later call, every
        // advanced card counts as new.
        stringRedisTemplate.expire(advanceNewKey, 36, TimeUnit.HOURS);
        resp.setAdvancedCount(taskAdvanceNum.intValue());
        resp.setTaskList(todayTaskList);
        resp.setProjectList(projectList);
        resp.setAdvancedCountNew(localBackLogSet.size());
        return resp;
    }

    private long calcTime(LocalDate localDate, LocalDateTime dateTime) {
        // Compares dates only, ignoring time of day.
        return localDate.until(dateTime.toLocalDate(), ChronoUnit.DAYS);
    }

    /**
     * 判断最后修改时间是否晚于上次点击红点的时间
     * @param user
     * @param lastModifyDate
     * @return
     */
    private boolean checkHashChanged(AuthoredUser user, LocalDateTime lastModifyDate) {
        if(lastModifyDate == null){
            return false;
        }
        String reddotKey = "atmc:index:reddot:" + user.getTenantId() + ":" + user.getUserId();//记录上次点击 红点 的时间
        String lastTime = stringRedisTemplate.opsForValue().get(reddotKey);
        // No click recorded, or the key has expired, so the red dot shows.
        if (StringUtils.isEmpty(lastTime)) {
            return true;
        }

        DateTimeFormatter df = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        LocalDateTime ldt = LocalDateTime.parse(lastTime, df);
        // Both times use the system zone and are cut to whole seconds. A click at 10:00:00 and a
        // modification at 10:00:00.5 are equal, so the result is false.
        return ldt.atZone(ZoneId.systemDefault()).toEpochSecond() < lastModifyDate.atZone(ZoneId.systemDefault()).toEpochSecond();
    }


}
