package com.drarenor.athena.atmc.common.bk.service;

import java.util.List;
import java.util.Map;
import org.springframework.stereotype.Service;

@Service
public class BusinessKeyServiceImpl implements BusinessKeyService {

    @Override
    public void deleteIndexFromCollections(String arg0) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public void insertIndexFromCollections(Map<String,Object> arg0) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public Object queryDifferentDataByWorkitemId(String arg0, List<Long> arg1) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }
}
