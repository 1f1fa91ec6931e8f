/*
 * Declares one generic method returning a Session whose subtype the caller picks.
 */
package com.ralvivan;

public interface ModelProvider {
    <S extends Session> S obtain();
}
