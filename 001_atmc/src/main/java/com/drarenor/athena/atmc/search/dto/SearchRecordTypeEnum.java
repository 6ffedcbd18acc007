/*
 * Each constant names a search-history category and keeps the hyphenated string, such as
 * "my-task-search", that getType returns.
 */
package com.drarenor.athena.atmc.search.dto;

public enum SearchRecordTypeEnum {

    my_task("my-task-search"),
    my_project("my-project-search"),
    team_task("team-tasks-search"),
    team_project("team-projects-search"),
    home_page("home-page-search");

    private String type;

    SearchRecordTypeEnum(String type){
        this.type = type;
    }

    public String getType() {
        return type;
    }

}
