package com.drarenor.athena.atmc.userSetting;

import lombok.Data;

/**
 * 指南自定义消息
 */
@Data
public class UserMetaDto{

}
