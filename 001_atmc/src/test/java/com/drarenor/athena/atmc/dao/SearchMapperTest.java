package com.drarenor.athena.atmc.dao;

import static org.assertj.core.api.Assertions.assertThat;

import com.drarenor.athena.atmc.dao.search.entity.SearchRecord;
import com.drarenor.athena.atmc.dao.search.mapper.SearchRecordMapper;

import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/** SearchLogMapper and SearchRecordMapper: the searches a user made. */
class SearchMapperTest extends MapperTestBase {

    @Autowired
    private SearchLogMapper searchLogMapper;

    @Autowired
    private SearchRecordMapper searchRecordMapper;

    private final String user = "user-" + id();

    private long log(String term, String time) {
        long id = id();
        insert("search_log", "id", id, "user_id", user, "term", term, "create_time", time);
        return id;
    }

    @Test
    void aLogIsFoundByTermAndRefreshed() {
        long id = log("alpha", "2024-01-01");
        assertThat(searchLogMapper.getSearchLogByParam(user, "alpha")).isEqualTo(String.valueOf(id));
        assertThat(searchLogMapper.updateSearchLog(String.valueOf(id), LocalDateTime.of(2024, 5, 1, 0, 0))).isEqualTo(1);
        log("beta", "2024-02-01");
        assertThat(searchLogMapper.getRecentSearchLog(user)).containsExactly("alpha", "beta");
    }

    @Test
    void onlyTheThreeRecentLogsOfAUserStay() {
        log("a", "2024-01-01");
        long b = log("b", "2024-01-02");
        long c = log("c", "2024-01-03");
        long d = log("d", "2024-01-04");
        assertThat(searchLogMapper.getOverThreeLogIds()).contains(user);
        List<String> recent = searchLogMapper.getRecentSearchLogIds(user);
        assertThat(recent).containsExactly(String.valueOf(d), String.valueOf(c), String.valueOf(b));
        Map<String, Object> condition = new HashMap<>();
        condition.put("userId", user);
        condition.put("ids", recent);
        assertThat(searchLogMapper.deleteOverThreeLogIds(condition)).isEqualTo(1);
        assertThat(searchLogMapper.getOverThreeLogIds()).doesNotContain(user);
    }

    private SearchRecord record(String term, LocalDateTime time) {
        SearchRecord record = new SearchRecord();
        record.setTenantId(tenant);
        record.setUserId(user);
        record.setType("home_page");
        record.setTerm(term);
        record.setCreateDate(time);
        record.setModifyDate(time);
        searchRecordMapper.insertOrUpdate(record);
        return record;
    }

    @Test
    void aRepeatedSearchRecordOnlyMovesItsDate() {
        SearchRecord first = record("x", LocalDateTime.of(2024, 1, 1, 0, 0));
        assertThat(first.getId()).isNotNull();
        record("x", LocalDateTime.of(2024, 2, 1, 0, 0));
        List<SearchRecord> rows = searchRecordMapper.selectList(new QueryWrapper<SearchRecord>().eq("user_id", user));
        assertThat(rows).hasSize(1);
        assertThat(rows.get(0).getModifyDate()).isEqualTo(LocalDateTime.of(2024, 2, 1, 0, 0));
    }

    @Test
    void recordsBeyondTheFixedSizeAreDeleted() {
        for (int day = 1; day <= 4; day++) {
            record("t" + day, LocalDateTime.of(2024, 1, day, 0, 0));
        }
        searchRecordMapper.guaranteedRecordFixedSize(tenant, user, "home_page", 2);
        assertThat(searchRecordMapper.selectList(new QueryWrapper<SearchRecord>().eq("user_id", user)))
                .extracting(SearchRecord::getTerm).containsExactlyInAnyOrder("t3", "t4");
    }
}
