package com.melbevan.otx.services.token.management;

import com.melbevan.otx.services.token.exception.TokenManagementException;

/**
 * Supplies the SERMI token that secured vehicle functions are unlocked with.
 */
public interface SERMITokenManagementService {

    String getSERMIToken() throws TokenManagementException;
}
