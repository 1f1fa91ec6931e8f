/*
 * Returns whatever UpdateClient.getInstance gives, typed as UpdateRepository.
 */
package com.ralvivan;

/**
 * Hands out the update server's client.
 */
public class RepositoryFactory {
    public static UpdateRepository getInstance() {
        return UpdateClient.getInstance();
    }
}
