/*
 * Passes the log level unchanged to the inherited gameplus console adapter.
 */
package com.galmera.offline.gameplus.utils.log;

/** The gameplus console adapter. */
public class ConsoleAdapter extends com.galmera.gameplus.utils.log.ConsoleAdapter {

    public ConsoleAdapter(int level) {
        super(level);
    }
}
