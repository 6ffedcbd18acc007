/*
 * A user cut down to its id, as getDeptLeader returns it.
 */
package com.drarenor.athena.atmc.http.restful.iam.model;

import lombok.Data;

@Data
public class EocUserDTO {
    private String userId;
}
