package com.drarenor.athena.atmc.config;

import com.drarenor.athena.atmc.job.StartOfDayJob;

import org.quartz.CronScheduleBuilder;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * The Quartz jobs the program schedules itself (the scheduler is Spring Boot's, which takes these beans):
 * StartOfDayJob at the start of each day. The overdue and close-main-task jobs are scheduled by their
 * EventBus subscribers.
 */
@Configuration
public class QuartzConfig {

    public static final String START_OF_DAY = "start-of-day";

    @Bean
    public JobDetail startOfDayJobDetail() {
        return JobBuilder.newJob(StartOfDayJob.class).withIdentity(START_OF_DAY).storeDurably().build();
    }

    @Bean
    public Trigger startOfDayTrigger(JobDetail startOfDayJobDetail) {
        return TriggerBuilder.newTrigger().forJob(startOfDayJobDetail).withIdentity(START_OF_DAY)
                .withSchedule(CronScheduleBuilder.dailyAtHourAndMinute(0, 0)).build();
    }
}
