/*
 * CommandExecutor.execute passes its own arguments to buildCommand, sends the resulting line, then
 * hands the reply to parseResponse.
 */
package com.ralvivan;

import java.text.ParseException;

/**
 * Builds the shell line of one ONU command and parses the ONU's reply to it.
 */
public interface CommandHandler {
    /**
     * Adds this handler's command to the executor; a null executor is ignored.
     */
    void register(CommandExecutor executor);

    String buildCommand(Object... args);

    /**
     * @param response the reply up to and with the shell prompt, empty when none came in time
     */
    <V> V parseResponse(String response) throws ParseException;
}
