/*
 * Plain holder with public mutable fields and no checks; each field keeps its default (0 or null)
 * until the registering handler sets it.
 */
package com.ralvivan;

/**
 * One ONU command as a handler registers it with the CommandExecutor: its id (a CommandId
 * ordinal), name, type flags, reply timeout in milliseconds and the handler that builds its shell
 * line and parses the reply.
 */
public class OnuCommand {
    public int id;
    public String name;
    public int flags;
    public long timeout;
    public CommandHandler handler;
}
