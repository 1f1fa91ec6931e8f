/*
 * Lists a remote path over an SFTP channel and hands each result, wrapped as an Entry, to a
 * Visitor. The visitor's int answer goes straight back to JSch, which is why CONTINUE and BREAK
 * reuse JSch's own values. Listing runs on the calling thread inside channel.ls and ends when JSch
 * runs out of entries or receives BREAK.
 */
package com.ralvivan;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.SftpATTRS;
import com.jcraft.jsch.SftpException;

/**
 * A remote directory listing over a JSch SFTP channel, handed entry by entry to a Visitor.
 */
public class EntryList {

    /** Walks a listing; the result of accept says whether to go on. */
    public interface Visitor {
        /** Keep listing. */
        int CONTINUE = ChannelSftp.LsEntrySelector.CONTINUE;
        /** Stop listing. */
        int BREAK = ChannelSftp.LsEntrySelector.BREAK;

        /**
         * Must return CONTINUE or BREAK; the value is passed unchanged to JSch's selector.
         */
        int accept(Entry entry);
    }

    /** One listed file. */
    public static final class Entry {
        /**
         * Only the file name, long name and attributes are exposed, so callers never handle JSch's
         * LsEntry directly.
         */
        private final ChannelSftp.LsEntry entry;

        Entry(ChannelSftp.LsEntry entry) {
            this.entry = entry;
        }

        public String getFilename() {
            return entry.getFilename();
        }

        public String getLongname() {
            return entry.getLongname();
        }

        public SftpATTRS getAttrs() {
            return entry.getAttrs();
        }

        @Override
        public String toString() {
            return entry.toString();
        }
    }

    /**
     * The channel must already be connected; EntryList neither opens nor closes it.
     */
    private final ChannelSftp channel;

    public EntryList(ChannelSftp channel) {
        this.channel = channel;
    }

    /** Lists path (a directory or a file pattern), giving each entry to visitor until it answers BREAK. */
    public void ls(String path, final Visitor visitor) throws SftpException {
        // Errors from the server, such as a path that does not exist, come out of here as
        // SftpException.
        channel.ls(path, new ChannelSftp.LsEntrySelector() {
            @Override
            public int select(ChannelSftp.LsEntry entry) {
                // A fresh wrapper is made for every entry, so visitors should not rely on Entry
                // identity.
                return visitor.accept(new Entry(entry));
            }
        });
    }
}
