/*
 * Registers a Tx laser power query under EG_GET_LASER_TX and turns the device's reply into a
 * formatted string. register fills a command record with this object as its handler, buildCommand
 * ignores its arguments, and parseResponse scans the CRLF-separated lines for the first one
 * containing "dBm".
 */
package com.ralvivan;

import android.text.TextUtils;

import java.text.DecimalFormat;
import java.text.ParseException;

/**
 * 获取Tx信号命令
 */
class LaserTxPowerCommand implements CommandHandler {

	@Override
	public void register(CommandExecutor executor) {
		if (executor != null) {
			OnuCommand gCommand = new OnuCommand();
			gCommand.id = CommandId.EG_GET_LASER_TX.ordinal();
			gCommand.name = CommandId.EG_GET_LASER_TX.toString();
			gCommand.flags = 196608;
			gCommand.timeout = 17 * 1000;
			gCommand.handler = this;
			executor.addCommand(gCommand);
		}
	}

	@Override
	public <V> V parseResponse(String data) throws ParseException {
		if (!TextUtils.isEmpty(data)) {
			String[] strings = data.split("\r\n");
			if (strings.length > 0) {
				for (String msg : strings) {
					if (msg.contains("dBm")) {
						// Any "dBm" line containing "inf" or "-40" yields "NA"; otherwise the
						// extracted number is formatted with three decimals, for example 2.5
						// becomes "2.500".
						if (msg.contains("inf") || msg.contains("-40")) {
							return (V) "NA";
						} else {
							float value = Float.parseFloat(TextHelper.extractNumber(msg));
							DecimalFormat fnum = new DecimalFormat("##0.000");
							return (V) fnum.format(value);
						}
					}
				}
			}
		}
		// Reached when data is null or empty, or when no line contains "dBm".
		throw new ParseException("命令没有返回", 0);
	}

	@Override
	public String buildCommand(Object... obj) {
		return "laser power --txread";
	}

}
