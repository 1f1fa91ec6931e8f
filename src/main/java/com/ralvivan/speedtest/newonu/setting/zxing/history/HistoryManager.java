package com.ralvivan.speedtest.newonu.setting.zxing.history;

/**
 * The history of scanned results that a result task is handed with its view. None of its members
 * are called.
 */
public final class HistoryManager {
}
