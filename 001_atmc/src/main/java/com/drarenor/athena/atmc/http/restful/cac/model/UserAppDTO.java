package com.drarenor.athena.atmc.http.restful.cac.model;

import lombok.Data;

@Data
public class UserAppDTO {
}
