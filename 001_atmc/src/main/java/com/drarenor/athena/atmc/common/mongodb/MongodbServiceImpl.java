/*
 * Creates collections of the bk database and their indexes through the MongoTemplate bean
 * qualified as atmcBkDatabaseMongoTemplate.
 */
package com.drarenor.athena.atmc.common.mongodb;

import java.util.List;

import org.bson.Document;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.index.CompoundIndexDefinition;
import org.springframework.stereotype.Service;

@Service
public class MongodbServiceImpl implements MongodbService {

    @Autowired
    @Qualifier("atmcBkDatabaseMongoTemplate")
    private MongoTemplate atmcBkDatabaseMongoTemplate;

    @Override
    public synchronized void createCollectionLock(String collectionName, List<Document> indexList) {
        if (!atmcBkDatabaseMongoTemplate.collectionExists(collectionName)) {
            atmcBkDatabaseMongoTemplate.createCollection(collectionName);
        }
        // An empty index list only creates the collection. Each index document becomes one
        // compound index.
        for (Document index : indexList) {
            // ensureIndex does nothing when the same index exists already
            atmcBkDatabaseMongoTemplate.indexOps(collectionName).ensureIndex(new CompoundIndexDefinition(index));
        }
    }
}
