package com.drarenor.athena.atmc.project.model;

import java.util.List;
import lombok.Data;

/**
 * A node of the personnel structure: a department (type "department") with its members as children, or an employee
 * (type "employee") with the user id; see PersonnelStructureEnum.
 */
@Data
public class PersonnelStructureDTO {
    private String id;
    private String name;
    private List<PersonnelStructureDTO> children;
    private String type;
    private String userId;
}
