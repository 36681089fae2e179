package com.galmera.offline.gameplus.utils.log;

/** The offline SDK logs through the gameplus log. */
public class Log extends com.galmera.gameplus.utils.log.Log {
}
