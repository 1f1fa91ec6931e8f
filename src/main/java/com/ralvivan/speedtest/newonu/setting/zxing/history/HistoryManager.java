package com.ralvivan.speedtest.newonu.setting.zxing.history;

/**
 * The history of scanned results that a result task is handed with its view. The first commit
 * calls none of its members.
 */
public final class HistoryManager {
}
