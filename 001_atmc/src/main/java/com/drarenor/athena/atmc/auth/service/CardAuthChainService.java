/*
 * Contract for a card-authorization check that answers whether a request is allowed.
 */
package com.drarenor.athena.atmc.auth.service;

import com.drarenor.athena.atmc.auth.model.CardAuthDTO;

public interface CardAuthChainService {

    Boolean execute(CardAuthDTO cardAuthDTO);
}
