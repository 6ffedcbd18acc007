package com.drarenor.athena.atmc.common.mongodb;

import org.springframework.stereotype.Service;

@Service
public class MongodbServiceImpl implements MongodbService {

    @Override
    public void createCollectionLock(String arg0, Object arg1) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }
}
