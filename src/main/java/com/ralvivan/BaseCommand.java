/*
 * Base for commands that borrow the session, packet writer, buffer and name of an SshSession;
 * these fields stay null until loadFrom runs.
 */
package com.ralvivan;

public abstract class BaseCommand {

	protected static final int CMD_READ = 50;
	protected static final int CMD_WRITE = 51;
	protected static final int CMD_ERASE = 52;
	protected static final int CMD_VERIFY = 53;
	protected static final int CMD_STATUS = 60;
	protected static final  int CMD_RESET = 61;
	/**
	 * Same value as CMD_STATUS, so the two cannot be told apart by value.
	 */
	protected static final int CMD_STATUS_ALT = 60;

	protected Session session;
	protected PacketWriter config;
	protected PacketBuffer endpoint;
	protected String name;

	public boolean loadFrom(SshSession sess) throws Exception {

		this.session = sess.getSession();
		this.config = sess.config;
		this.endpoint = config.getBuffer();
		this.name = sess.getName();

		return true;
	}
}
