/*
 * register turns the handler into an OnuCommand, keyed by the id's ordinal and name, and adds it
 * to the executor.
 */
package com.ralvivan;

/**
 * A handler of one command id: it registers the command with the usual type and the 17 s reply
 * timeout.
 */
abstract class BaseCommandHandler implements CommandHandler {
    private final CommandId id;

    BaseCommandHandler(CommandId id) {
        this.id = id;
    }

    @Override
    public void register(CommandExecutor executor) {
        // A null executor is ignored, so registering without one does nothing.
        if (executor != null) {
            OnuCommand command = new OnuCommand();
            command.id = id.ordinal();
            command.name = id.toString();
            command.flags = 0x30000;
            command.timeout = 17000;
            command.handler = this;
            executor.addCommand(command);
        }
    }
}
