package com.drarenor.athena.atmc.common.mongodb;

public interface MongodbService {

    void createCollectionLock(String arg0, Object arg1);
}
