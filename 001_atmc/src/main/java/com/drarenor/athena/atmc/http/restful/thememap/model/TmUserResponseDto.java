/*
 * Flat user record that pairs the user, employee and department ids with their display names.
 */
package com.drarenor.athena.atmc.http.restful.thememap.model;

import lombok.Data;

@Data
public class TmUserResponseDto {
    private String deptId;
    private String deptName;
    private String empId;
    private String empName;
    private String userId;
    private String userName;
}
