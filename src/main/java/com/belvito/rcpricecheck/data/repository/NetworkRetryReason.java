package com.belvito.rcpricecheck.data.repository;

/**
 * Why a network call is being retried.
 */
public enum NetworkRetryReason {
    
    /**
     * The call timed out.
     */
    TIMEOUT,
    
    /**
     * The connection dropped mid-call.
     */
    CONNECTION_DROPPED,
    
    /**
     * The server is failing right now.
     */
    SERVER_ERROR,
    
    /**
     * The server is making the app wait.
     */
    BUSY,
    /**
     * Not documented like the other reasons; only its name is shown here.
     */
    ACCESS_CHECK,
}
