/*
 * A Quartz job that prunes search log records user by user. The mapper first returns user ids; for
 * each user it fetches log ids, then deletes them with a map holding userId and ids. Which rows
 * qualify is decided inside the mapper queries. Nothing here catches exceptions, so a mapper
 * failure ends the run and reaches Quartz.
 */
package com.drarenor.athena.atmc.job;

import com.drarenor.athena.atmc.dao.SearchLogMapper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.quartz.QuartzJobBean;
import org.springframework.stereotype.Component;

/**
 * 删除过期搜索记录的定时任务
 */
@Component
public class StartOfDayJob extends QuartzJobBean {

    private static final Logger logger = LoggerFactory.getLogger(StartOfDayJob.class);
    @Autowired
    SearchLogMapper searchLogMapper;

    @Override
    protected void executeInternal(JobExecutionContext jobExecutionContext) throws JobExecutionException {
        logger.info("执行删除过期搜索记录开始");
        // 按用户删除过期的搜索记录
        List<String> userIds = searchLogMapper.getOverThreeLogIds();
        for (String userId : userIds) {
            List<String> logIds = searchLogMapper.getRecentSearchLogIds(userId);
            // The empty check keeps deleteOverThreeLogIds from ever being called with an empty ids
            // list.
            if (!logIds.isEmpty()) {
                Map<String, Object> condition = new HashMap<>();
                condition.put("userId", userId);
                condition.put("ids", logIds);
                searchLogMapper.deleteOverThreeLogIds(condition);
            }
        }
        logger.info("执行删除过期搜索记录结束");
    }
}
