/*
 * Routes each domain search request to the DomainSearcher bean registered for its domain type and
 * search method. At startup afterPropertiesSet indexes every injected searcher under a key built
 * by genDomainSearchSupportKey. searchDomain then rebuilds the same key from the request to pick
 * one searcher, so the map must be filled before any search runs. A request with no matching key
 * ends in an unsupported business exception.
 */
package com.drarenor.athena.atmc.task.service.domain.search;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.MessageUtils;
import com.drarenor.athena.atmc.http.constant.ErrorCodeEnum;
import com.drarenor.athena.atmc.task.model.domain.search.DomainDTO;
import com.drarenor.athena.atmc.task.model.domain.search.DomainSearchParameter;
import com.drarenor.athena.atmc.task.model.domain.search.DomainSearchReqDTO;
import com.drarenor.athena.atmc.task.model.domain.search.DomainSearchRespDTO;
import com.drarenor.athena.atmc.task.service.domain.search.searcher.DomainSearcher;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DomainSearchServiceImpl implements DomainSearchService, InitializingBean {

    /**
     * Spring supplies every DomainSearcher bean here; the list is read only once, when
     * afterPropertiesSet builds the lookup map.
     */
    @Autowired
    private List<DomainSearcher> domainSearchers;
    @Autowired
    private MessageUtils messageUtils;

    /**
     * DomainSearchExecutorKey - DomainSearchExecutor
     */
    private Map<String, DomainSearcher> domainSearcherMap = new HashMap<>();

    @Override
    public void afterPropertiesSet() throws Exception {
        //初始化 DomainSearchExecutorMap
        for (DomainSearcher domainSearcher : domainSearchers) {
            String supportKey = genDomainSearchSupportKey(domainSearcher.domainType(), domainSearcher.domainSearchType());
            // Two searchers that share a type and a method would make the lookup ambiguous, so
            // startup fails instead of letting one silently replace the other.
            if (domainSearcherMap.containsKey(supportKey)) {
                throw new IllegalStateException("重复注册DomainSearchExecutor: " + supportKey);
            }
            domainSearcherMap.put(supportKey, domainSearcher);
        }
    }

    private String genDomainSearchSupportKey(String domainType, String domainSearchType) {
        // Upper-cases both parts so matching ignores case, and turns a blank part into an empty
        // string: project and withBK give PROJECT&WITHBK, while a null method gives PROJECT&.
        return (StringUtils.isNotBlank(domainType) ? domainType.toUpperCase() : "") + "&"
                + (StringUtils.isNotBlank(domainSearchType) ? domainSearchType.toUpperCase() : "");
    }

    @Override
    public DomainSearchRespDTO searchDomain(AuthoredUser user, DomainSearchReqDTO domainSearchReqDTO) {
        DomainSearchRespDTO domainSearchRespDTO = new DomainSearchRespDTO();
        //获取执行器
        DomainSearchParameter domainSearchParameter = domainSearchReqDTO.getParameter();
        //获取指定搜索方式=method
        String domainSearchMethod = null != domainSearchParameter.getDomainSearch() ? domainSearchParameter.getDomainSearch().getMethod() : "";
        //组成key
        String domainSearchSupportKey = genDomainSearchSupportKey(domainSearchParameter.getDomainType(), domainSearchMethod);
        // A request without a domainSearch section gives an empty method, so its key ends in & and
        // can only match a searcher whose search type is blank.
        if (domainSearcherMap.containsKey(domainSearchSupportKey)) {
            //搜索具体对象
            List<DomainDTO> domainList = domainSearcherMap.get(domainSearchSupportKey).searchDomain(user, domainSearchParameter, domainSearchReqDTO.getData());
            // An empty or null result leaves the response's list untouched instead of setting it.
            if (CollectionUtils.isNotEmpty(domainList)) {
                domainSearchRespDTO.setDomainList(domainList);
            }
            return domainSearchRespDTO;
        } else {
            throw ErrorCodeEnum.ATMC_DOMAIN_UNSUPPORTED_ERR_KEY.getBusinessException();
        }
    }
}
