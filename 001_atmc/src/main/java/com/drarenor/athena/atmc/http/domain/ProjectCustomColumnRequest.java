package com.drarenor.athena.atmc.http.domain;

import java.util.List;

import lombok.Data;

/**
 * The user's columns of the cards of a page (e.g. "project-card"); without columns the saved ones are read.
 */
@Data
public class ProjectCustomColumnRequest {
    private String pageCode;
    private List<TaskCardFieldVO> columns;
}
