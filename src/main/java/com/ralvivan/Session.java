package com.ralvivan;

import com.jcraft.jsch.UserInfo;

/**
 * The user side of an SshSession: the password and passphrase it asks for and the prompts it
 * shows during authentication.
 */
public interface Session extends UserInfo {
}
