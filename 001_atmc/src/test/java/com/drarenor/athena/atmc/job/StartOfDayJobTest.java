/*
 * Checks the START_OF_DAY Quartz job from QuartzConfig: its trigger next fires at the coming
 * midnight in the system zone, and firing it trims the search log so that each user keeps only the
 * three newest terms. A user with a single search keeps it, however old it is.
 */
package com.drarenor.athena.atmc.job;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.drarenor.athena.atmc.AtmcTestBase;
import com.drarenor.athena.atmc.config.QuartzConfig;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.quartz.JobKey;
import org.quartz.TriggerKey;

class StartOfDayJobTest extends AtmcTestBase {

    @Test
    void atTheStartOfTheDayOnlyTheThreeLatestSearchesOfEachUserStay() throws Exception {
        String user = "u-search-" + id();
        String few = "u-few-" + id();
        // Five searches on days 1 to 5, of which terms 3 to 5 should remain after the purge.
        for (int day = 1; day <= 5; day++) {
            searchLog(user, "term" + day, "2024-01-0" + day);
        }
        // The lone search is far older than all the others, which shows the purge counts searches
        // per user rather than looking at age.
        searchLog(few, "kept", "2020-01-01");
        Date next = quartz.getTrigger(TriggerKey.triggerKey(QuartzConfig.START_OF_DAY)).getNextFireTime();
        assertEquals(LocalDate.now().plusDays(1).atStartOfDay(), LocalDateTime.ofInstant(next.toInstant(), ZoneId.systemDefault()));

        fireJob(JobKey.jobKey(QuartzConfig.START_OF_DAY));

        assertEquals(List.of("term3", "term4", "term5"), terms(user));
        assertEquals(List.of("kept"), terms(few));
    }

    private void searchLog(String user, String term, String day) {
        insert("search_log", "id", id(), "user_id", user, "term", term, "create_time", day);
    }

    private List<String> terms(String user) {
        // Ordering by term makes the result comparable to a fixed list whatever the insertion
        // order.
        return jdbc.queryForList("select term from search_log where user_id = ? order by term", String.class, user);
    }
}
