/*
 * One employee of a department, as getDepartEmployees returns it, with user ids.
 */
package com.drarenor.athena.atmc.http.restful.eoc.model;

import lombok.Data;

@Data
public class EocDeptEmployeeDTO {
    private String deptId;
    private String deptName;
    private String empId;
    private String empName;
    private String userId;
    private String userName;
}
