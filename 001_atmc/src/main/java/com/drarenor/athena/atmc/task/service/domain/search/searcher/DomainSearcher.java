/*
 * Contract for one pluggable search strategy. domainType and domainSearchType together form the
 * key that DomainSearchServiceImpl registers it under, and searchDomain performs the lookup for
 * that combination.
 */
package com.drarenor.athena.atmc.task.service.domain.search.searcher;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.task.model.DomainSearchException;
import com.drarenor.athena.atmc.task.model.domain.search.DomainDTO;
import com.drarenor.athena.atmc.task.model.domain.search.DomainSearchParameter;

import java.util.List;
import java.util.Map;

/**
 * Each implementation must return a type and search-type pair that no other bean uses, since a
 * duplicate makes application startup fail.
 */
public interface DomainSearcher {
    /**
     * 对象类型.如project表示项目
     *
     * @see com.drarenor.athena.atmc.task.model.domain.search.DomainTypeEnum
     */
    String domainType();

    /**
     * 搜索方式.如withBK表示按业务主键搜索
     *
     * @see com.drarenor.athena.atmc.task.model.domain.search.DomainSearchTypeEnum
     */
    String domainSearchType();

    /**
     * 搜索方法,具体由子类实现
     *
     * @param domainSearchParameter 搜索参数:类型、搜索方式等
     * @param data                  用于搜索对象的字段信息。如，按业务主键搜索对象时，data为业务主键信息。
     *                              <p>
     *                              注：不可包含敏感信息，如用户id.敏感信息需要在 domainSearchParameter中提供
     * @throws DomainSearchException domain搜索异常
     */
    List<DomainDTO> searchDomain(AuthoredUser user, DomainSearchParameter domainSearchParameter, Map<String, Object> data) throws DomainSearchException;
}
