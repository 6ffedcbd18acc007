package com.drarenor.athena.atmc.http.domain.usersetting;

import lombok.Data;

/**
 * One personal setting of a user in IAM: the value of a key in a catalog.
 */
@Data
public class PersonalizedDto {
    private String userId;
    private String catalogId;
    private String key;
    private Object value;
}
