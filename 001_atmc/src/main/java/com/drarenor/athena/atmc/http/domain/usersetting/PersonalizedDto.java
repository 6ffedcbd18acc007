package com.drarenor.athena.atmc.http.domain.usersetting;

import lombok.Data;

@Data
public class PersonalizedDto {
}
