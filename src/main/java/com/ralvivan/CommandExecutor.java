/*
 * Keeps ONU commands keyed by id and serialises their use of one channel. Every public method
 * locks the executor, so the reply that execute reads always answers the line it just sent. A
 * parse failure comes back as IOException naming the command, so callers handle one exception type
 * for channel and reply errors alike.
 */
package com.ralvivan;

import java.io.IOException;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

/**
 * The commands of one ONU, by id, over its shell channel. execute writes the command's shell line
 * to the channel, reads the reply up to the shell prompt within the command's timeout and returns
 * what the command's handler parses from it; one command runs at a time.
 */
public final class CommandExecutor {
    private final ComChannel channel;
    /**
     * Keyed by command id, so adding a second command with the same id replaces the first.
     */
    private final Map<Integer, OnuCommand> commands = new HashMap<>();

    public CommandExecutor(ComChannel channel) {
        this.channel = channel;
    }

    public synchronized void addCommand(OnuCommand command) {
        commands.put(command.id, command);
    }

    public synchronized OnuCommand getCommand(int id) {
        return commands.get(id);
    }

    /**
     * @throws IOException also when the reply is missing or not what the handler can parse
     */
    public synchronized Object execute(OnuCommand command, Object... args) throws IOException, InterruptedException {
        channel.send(command.handler.buildCommand(args));
        String reply = channel.readUntil(command.timeout);
        try {
            return command.handler.parseResponse(reply);
        } catch (ParseException e) {
            // The ParseException stays attached as the cause, and its message is prefixed with the
            // command's name.
            throw new IOException(command.name + ": " + e.getMessage(), e);
        }
    }
}
