/*
 * An IAM user: id, name, sid and e-mail, as query returns it.
 */
package com.drarenor.athena.atmc.http.restful.iam.model;

import lombok.Data;

@Data
public class UserDTO {
    private String id;
    private String name;
    private String sid;
    private String email;
}
