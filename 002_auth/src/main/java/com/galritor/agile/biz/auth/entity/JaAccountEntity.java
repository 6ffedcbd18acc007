package com.galritor.agile.biz.auth.entity;

import java.io.Serializable;

/**
 * The account a token belongs to, stored inside the token's JSON; the token manager reads none of
 * its fields.
 */
public class JaAccountEntity implements Serializable {

    private static final long serialVersionUID = 1L;
}
