package com.drarenor.athena.atmc.history.model;

import java.time.LocalDateTime;

import lombok.Data;

@Data
public class OldTaskClosedDTO {
    /*
        * 设立DTO以此承接接收老系統關閉時間
        */
    private Long mainTaskId;
    private LocalDateTime mainTaskClosedTime; //當前主任務表中, 其ending_time
    private LocalDateTime maxClosedTime; //當前子任務表中, close_time
    private LocalDateTime endTime;// COALESCE (ending_time, maxClosedTime) ,ending_time和maxClosedTime接關閉時間

}
