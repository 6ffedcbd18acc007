package com.drarenor.athena.atmc.common.mongodb.data;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

import org.bson.Document;

/**
 * The indexes a collection must have: one key document per index.
 */
@Data
public class IndexData {
    private List<Document> indexList = new ArrayList<>();

    public IndexData append(String key, int direction) {
        indexList.add(new Document(key, direction));
        return this;
    }
}
