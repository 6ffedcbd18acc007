package com.drarenor.athena.atmc.userSetting;

import lombok.Data;

@Data
public class PersionUpdateReq {
}
