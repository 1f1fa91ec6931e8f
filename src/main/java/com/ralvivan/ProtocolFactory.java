/*
 * Picks a protocol handler from a response frame's type byte (index 1) and command byte (index 3),
 * recording both in ProtocolState's static fields as a side effect.
 */
package com.ralvivan;

public class ProtocolFactory {

	public static Protocol createHandler(byte[] response) {
		Protocol help = null;
		// The frame needs at least four bytes; these shared fields are written before any handler
		// is chosen.
		ProtocolState.frameType=response[1];
		ProtocolState.frameCommand=response[3];
		if (ProtocolState.frameType==0x02&&ProtocolState.frameCommand==0x03) {
			help=new BoxProtocolHandler(null);
		}else if (ProtocolState.frameType==0x02&&ProtocolState.frameCommand==0x04) {
			help=new BoxProtocolHandler(null);
		}else if (ProtocolState.frameType==0x02&&ProtocolState.frameCommand==0x06) {
		}else if (ProtocolState.frameType==0x05&&ProtocolState.frameCommand==0x03) {
            help=new M2pProtocolHandler(null);
        }else if (ProtocolState.frameType==0x05&&ProtocolState.frameCommand==0x04) {
            help=new SpeedTestProtocolV1(null);
        }else if (ProtocolState.frameType==0x05&&ProtocolState.frameCommand==0x06) {
			help= new ProtocolM2pBoxHandler(null);
        }else if (ProtocolState.frameType==0x03||ProtocolState.frameType==0x04||ProtocolState.frameType==0x06) {

        }else if (ProtocolState.frameType==0x07&&ProtocolState.frameCommand==0x03) {

        }else if (ProtocolState.frameType==0x07&&ProtocolState.frameCommand==0x04) {

        }else if (ProtocolState.frameType==0x07) {

        }


		// Null for every pair without a handler, for example type 0x02 with command 0x06, or any
		// type 0x07 frame.
		return help;

	}
}
