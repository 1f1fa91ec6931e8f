/*
 * Runs an external command, writes a fixed exit sequence to its stdin and returns its stdout as
 * one string, or null when nothing was printed or any step failed. Stderr is drained on a helper
 * thread while stdout is read on the caller's thread. The finally block closes all streams. Then
 * terminateIfAlive kills the process, using a pid parsed by getProcessPid, if it is still running
 * or exited with a non-zero code.
 */
package com.ralvivan;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class CommandExecutor2 {

    private static final String NEWLINE;
    private static final byte[] EXIT_COMMAND;
    /**
     * Scratch buffer for the stderr drain; what is read into it is never used.
     */
    private static byte[] readBuffer;

    public static String execute(String... cmd) {
        Process process = null;
        StringBuilder result = null;
        InputStream err = null;
        OutputStream stdin = null;
        InputStream stdout = null;
        InputStreamReader inputReader = null;
        BufferedReader reader = null;
        String line = null;
        try {
            process = new ProcessBuilder().command(cmd) .start();
            stdin = process.getOutputStream();
            stdout = process.getInputStream();
            err = process.getErrorStream();
            // Written and flushed before any output is read, so a command reading stdin gets a
            // line break, then exit, then a line break.
            stdin.write(EXIT_COMMAND);
            stdin.flush();
            // Stderr is drained on its own thread while stdout is read to its end here, so a
            // command that fills either pipe does not block; the wait comes after both.
            final InputStream errStream = err;
            Thread errDrain = new Thread() {
                @Override
                public void run() {
                    try {
                        // drain the error stream
                        while (errStream.read(readBuffer) > 0);
                    } catch (IOException e) {
                    }
                }
            };
            errDrain.start();
            inputReader = new InputStreamReader(stdout);
            reader = new BufferedReader(inputReader);
            // result stays null unless a first line arrives, so a command with no output gives a
            // null return, not an empty string; each line gets a trailing NEWLINE, so lines a and
            // b come back as "a\nb\n".
            line = reader.readLine();
            if (line != null) {
                result = new StringBuilder();
                result.append(line).append(NEWLINE);
                while ((line = reader.readLine()) != null) {
                    result.append(line).append(NEWLINE);
                }
            }
            errDrain.join();
            process.waitFor();
        } catch (IOException e) {
            // Any failure, including an interrupted join or waitFor, discards the output already
            // collected.
            result = null;
        } catch (Exception e2) {
            result = null;
        } finally {
            closeStreams(stdin, err, stdout, inputReader, reader);
            if (process != null) {
                terminateIfAlive(process);
            }
        }
        return (result == null) ? null : result.toString();
    }

    /**
     * Parses the text between the first "=" and the first "]" of toString, so "x[pid=42]" gives
     * 42; if substring or parseInt throws, 0 is returned.
     */
    private static int getProcessPid(Process process) {
        String pidString = process.toString();
        int startIndex = pidString.indexOf("=") + 1;
        int endIndex = pidString.indexOf("]");
        try {
            return Integer.parseInt(pidString.substring(startIndex, endIndex));
        } catch (Exception e) {
            return 0;
        }
    }

    private static void terminateIfAlive(Process process) {
        try {
            // exitValue throws IllegalThreadStateException while the process runs, so a running
            // process and one with a non-zero exit are both killed; only a zero exit is left
            // alone.
            if (process != null && process.exitValue() != 0) {
                killProcess(process);
            }
        } catch (IllegalThreadStateException e) {
            killProcess(process);
        }
    }

    private static void closeStreams(OutputStream stdin, InputStream err, InputStream stdout, InputStreamReader inputReader, BufferedReader reader) {
        if (stdin != null) {
            try {
                stdin.close();
            } catch (IOException e) {
            }
        }
        if (err != null) {
            try {
                err.close();
            } catch (IOException e2) {
            }
        }
        if (stdout != null) {
            try {
                stdout.close();
            } catch (IOException e3) {
            }
        }
        if (inputReader != null) {
            try {
                inputReader.close();
            } catch (IOException e4) {
            }
        }
        if (reader != null) {
            try {
                reader.close();
            } catch (IOException e5) {
            }
        }
    }

    private static void killProcess(Process process) {
        int pid = getProcessPid(process);
        // With pid 0 nothing is done, not even destroy; destroy is only the fallback when the
        // Android kill call throws.
        if (pid != 0) {
            try {
                android.os.Process.killProcess(pid);
            } catch (Exception e) {
                try {
                    process.destroy();
                } catch (Exception e2) {
                }
            }
        }
    }


    static {
        NEWLINE = "\n";
        EXIT_COMMAND = "\nexit\n".getBytes();
        readBuffer = new byte[32];
    }
}
