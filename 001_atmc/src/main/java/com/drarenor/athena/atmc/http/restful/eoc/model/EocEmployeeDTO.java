/*
 * An EOC employee with its departments and linked user. getUserIdByEmpId reads user.id, so an
 * absent user yields null there.
 */
package com.drarenor.athena.atmc.http.restful.eoc.model;

import java.util.List;
import lombok.Data;

@Data
public class EocEmployeeDTO {
    private List<Dept> depts;
    private String id;
    private String name;
    private User user;

    @Data
    public static class Dept {
        private String id;
        private String name;
    }

    @Data
    public static class User {
        private String id;
        private String name;
    }
}
