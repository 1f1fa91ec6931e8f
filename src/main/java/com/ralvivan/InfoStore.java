package com.ralvivan;

/**
 * The file lock that DownloadStrategy hands out (okdownload's FileLock, whose constructor the
 * library keeps to its own package). The copies call none of its members.
 */
public class InfoStore {
}
