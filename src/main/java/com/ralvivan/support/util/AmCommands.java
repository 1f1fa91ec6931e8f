/*
 * Builds an `am broadcast` or `am start` shell command from an optional action, component and
 * string extras, then runs it through ShellCommand.exec2. Fields of AmCommandBuilder stay null
 * until their setter runs, and toCommandString skips any null part. Every value is single-quoted
 * before it is joined in.
 */
package com.ralvivan.support.util;

import java.util.HashMap;
import java.util.Map;

public final class AmCommands {

    public static void sendBroadcast(AmCommandBuilder amCommandBuilder) {
        // An empty builder yields an empty option string, so the command is just the bare `am
        // broadcast` prefix.
        ShellCommand.exec2("am broadcast " + amCommandBuilder.toCommandString());
    }

    public static void startActivity(AmCommandBuilder amCommandBuilder) {
        ShellCommand.exec2("am start " + amCommandBuilder.toCommandString());
    }

    public final static class AmCommandBuilder {
        String action = null;
        HashMap<String, String> extras = null;
        String component = null;

        /**
         * Rejects null or blank input; unlike setAction, a later call simply replaces the
         * component.
         */
        public AmCommandBuilder setComponent(String component) throws IllegalArgumentException {
            if (null == component || component.trim().length() == 0) {
                throw new IllegalArgumentException("无效的component");
            }

            this.component = component;
            return this;
        }

        /**
         * Emits -a, then -n, then one --es per extra in HashMap iteration order, which is
         * unspecified; e.g. action "x" with extra k=v gives " -a 'x'  --es 'k' 'v' ".
         */
        private String toCommandString() {
            StringBuilder res = new StringBuilder();
            if (action != null) {
                res.append(" -a ");
                res.append(quote(action));
                res.append(" ");
            }
            if (component != null) {
                res.append(" -n ");
                res.append(quote(component));
                res.append(" ");
            }
            if (extras != null) {
                for (Map.Entry<String, String> extra : extras.entrySet()) {
                    res.append(" --es ");
                    res.append(quote(extra.getKey()));
                    res.append(" ");
                    res.append(quote(extra.getValue()));
                    res.append(" ");

                }
            }
            return res.toString();
        }

        /**
         * Each inner quote becomes '\'' (close, escaped quote, reopen), so it's turns into
         * 'it'\''s' and the shell reads it literally.
         */
        private static String quote(String s) {
            return "'" + s.replace("'", "'\\''") + "'";
        }

        /**
         * Throws IllegalArgumentException on blank input and IllegalStateException if an action is
         * already set, so one builder takes one action.
         */
        public AmCommandBuilder setAction(String action)
                throws IllegalArgumentException {
            if (null == action || action.trim().length() == 0) {
                throw new IllegalArgumentException("无效的action");
            }
            if (null != this.action) {
                throw new IllegalStateException();
            }
            this.action = action;
            return this;
        }

        /**
         * Both parts are trimmed; only an empty key is rejected, so an all-space value is stored
         * as "". A repeated key replaces the earlier value, and the map is created on the first
         * put.
         */
        public AmCommandBuilder putExtra(String key, String value)
                throws IllegalArgumentException {
            if (null == key || null == value) {
                throw new IllegalArgumentException();
            }
            key = key.trim();
            value = value.trim();
            if (key.isEmpty()) {
                throw new IllegalArgumentException();
            }
            if (null == extras) {
                extras = new HashMap<String, String>();
            }
            extras.put(key, value);
            return this;

        }

    }

}
