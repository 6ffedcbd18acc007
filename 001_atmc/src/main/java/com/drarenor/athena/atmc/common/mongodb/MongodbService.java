package com.drarenor.athena.atmc.common.mongodb;

import java.util.List;

import org.bson.Document;

/**
 * Collections of the business-key (bk) database, one per tenant.
 */
public interface MongodbService {

    /**
     * Creates the collection when it does not exist and ensures each index (one key document per index), so
     * that concurrent writers of a new tenant do not race.
     */
    void createCollectionLock(String collectionName, List<Document> indexList);
}
