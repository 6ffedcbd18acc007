/*
 * Lists personnel structure kinds, each carrying a lowercase type string, employee or department,
 * returned by getType.
 */
package com.drarenor.athena.atmc.message.constant;

/*
    人员结构类型
 */
public enum PersonnelStructureEnum {

    EMPLOYEE("employee"),

    DEPARTMENT("department");

    private String type;

    PersonnelStructureEnum(String type){
        this.type = type;

    }

    public String getType(){
        return type;
    }
}
