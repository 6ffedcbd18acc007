/*
 * Stores and queries a user's search history, keyed by tenant, user and type. A save converts the
 * DTO to an entity and stamps it with the tenant, the user, the normalized term and timestamps. It
 * then inserts or updates the entity in one new transaction and trims that user's records of that
 * type in a second one; both steps log failures instead of throwing. Deletes and paged reads are
 * always limited to the caller's own tenant and user.
 */
package com.drarenor.athena.atmc.search.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.dao.search.entity.SearchRecord;
import com.drarenor.athena.atmc.dao.search.mapper.SearchRecordMapper;
import com.drarenor.athena.atmc.search.dto.SearchRecordConverter;
import com.drarenor.athena.atmc.search.dto.SearchRecordDTO;
import com.drarenor.athena.atmc.search.service.SearchRecordService;
import com.drarenor.athena.atmc.search.service.SearchRecordUtil;

import java.time.LocalDateTime;
import java.util.List;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.compress.utils.Lists;
import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Slf4j
@Service
public class SearchRecordServiceImpl implements SearchRecordService {

    private static final int EMPTY_SIZE = 0;

    @Autowired
    private SearchRecordMapper searchRecordMapper;

    @Autowired
    private SearchRecordConverter searchRecordConverter;

    /**
     * Self-reference to the Spring proxy: calls made through it start the REQUIRES_NEW
     * transactions declared below, which a plain this-call would bypass.
     */
    @Autowired
    private SearchRecordServiceImpl searchRecordService;

    @Override
    public SearchRecordDTO insertOrUpdate(AuthoredUser authoredUser, String type, String term) {
        SearchRecordDTO searchRecordDTO = SearchRecordDTO.builder().type(type).term(term).build();
        return searchRecordService.insertOrUpdate(authoredUser, searchRecordDTO);
    }

    @Override
    public SearchRecordDTO insertOrUpdate(AuthoredUser user, SearchRecordDTO searchRecordDTO) {
        SearchRecord searchRecord = searchRecordConverter.convert(searchRecordDTO);
        searchRecord.setTenantId(user.getTenantId());
        searchRecord.setUserId(user.getUserId());
        // The entity and the returned DTO carry the term as normalized by
        // SearchRecordUtil.regularTerm, not the raw input.
        searchRecord.setTerm(SearchRecordUtil.regularTerm(searchRecord.getTerm()));
        searchRecord.setCreateDate(LocalDateTime.now());
        searchRecord.setModifyDate(LocalDateTime.now());
        // The insert commits in its own transaction before trimming, so the trim can see the new
        // row; a failed insert is only logged, and trimming still runs.
        searchRecordService.insertInNewTransaction(searchRecord);
        // 同一用户同一类型的记录最多保留6条
        searchRecordService.guaranteedUserRecordFixedSize(searchRecord);
        // The DTO is rebuilt from the stamped entity, so it carries tenant, user, normalized term
        // and dates even when the insert failed.
        return searchRecordConverter.convert(searchRecord);
    }

    @Transactional(propagation = Propagation.REQUIRES_NEW, rollbackFor = Exception.class)
    public void guaranteedUserRecordFixedSize(SearchRecord searchRecord) {
        // The exception is caught inside the transactional method, so the proxy sees a normal
        // return and commits, and the caller never learns that trimming failed.
        try{
            searchRecordMapper.guaranteedRecordFixedSize(searchRecord.getTenantId(),searchRecord.getUserId(),searchRecord.getType(), 6);
        } catch (Exception ex){
            log.warn("删除多余的历史搜索记录失败，tenantId-{}, userId-{}, type-{}, 异常{}", searchRecord.getTenantId(),searchRecord.getUserId(),searchRecord.getType(), ex.getMessage());
        }
    }

    @Transactional(propagation = Propagation.REQUIRES_NEW, rollbackFor = Exception.class)
    public void insertInNewTransaction(SearchRecord searchRecord){
        // Swallowing the exception keeps a failed history write from failing the caller's search;
        // with nothing thrown, no rollback is signalled.
        try{
            searchRecordMapper.insertOrUpdate(searchRecord);
        } catch (Exception ex){
            log.warn("新增搜索记录失败，tenantId-{}, userId-{}, type-{}, 异常{}", searchRecord.getTenantId(),searchRecord.getUserId(),searchRecord.getType(), ex.getMessage());
        }
    }

    @Override
    public Integer deleteById(AuthoredUser user, Long id) {
        // A null id returns 0 rows without running a query.
        if (null == id) {
            return EMPTY_SIZE;
        } else {
            QueryWrapper<SearchRecord> queryWrapper = new QueryWrapper<>();
            // The tenant and user conditions mean an id that belongs to another user deletes
            // nothing and returns 0.
            queryWrapper.eq("tenant_id", user.getTenantId()).eq("user_id", user.getUserId()).eq("id", id);
            return searchRecordMapper.delete(queryWrapper);
        }
    }

    @Override
    public Integer deleteByType(AuthoredUser user, String type) {
        // A blank type (null, empty or whitespace) deletes nothing and returns 0; otherwise every
        // record of that type for this user is removed.
        if (StringUtils.isBlank(type)) {
            return EMPTY_SIZE;
        } else {
            QueryWrapper<SearchRecord> queryWrapper = new QueryWrapper<>();
            queryWrapper.eq("tenant_id", user.getTenantId()).eq("user_id", user.getUserId()).eq("type", type);
            return searchRecordMapper.delete(queryWrapper);
        }
    }

    @Override
    public List<SearchRecordDTO> selectByType(AuthoredUser user, String type, Integer pageNum, Integer pageSize) {
        if (StringUtils.isBlank(type)) {
            return Lists.newArrayList();
        }
        // Ordering by modify date descending puts the most recently saved terms at the head of the
        // page.
        LambdaQueryWrapper<SearchRecord> queryWrapper = Wrappers.lambdaQuery(SearchRecord.class).eq(SearchRecord::getTenantId, user.getTenantId())
                .eq(SearchRecord::getUserId, user.getUserId()).eq(SearchRecord::getType, type).orderByDesc(SearchRecord::getModifyDate);
        // SearchRecordUtil normalizes the page number and size before paging; only the records of
        // the returned page are used.
        Page page = new Page(SearchRecordUtil.regularPageNum(pageNum), SearchRecordUtil.regularPageSize(pageSize));
        List<SearchRecord> recordList = searchRecordMapper.selectPage(page, queryWrapper).getRecords();
        return CollectionUtils.isNotEmpty(recordList) ? recordList.stream().map(searchRecordConverter::convert).collect(Collectors.toList()) : Lists.newArrayList();
    }
}
