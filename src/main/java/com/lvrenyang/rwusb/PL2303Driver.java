/*
 * USB driver for device id 0x067B/0x2303 that sets up its serial line through control transfers.
 * initChip sets chipType to HX and sends a fixed run of vendor reads and writes. setTermios then
 * encodes a TTYTermios (baud, data bits, stop bits, parity, flow control) into a seven-byte
 * line-coding block, writes it, sets the control lines and reads the coding back. The static maps
 * turn each enum ordinal into the 1-based code that the switches in setTermios test. Methods
 * return 0, or an RTNCode when port or config is null; the results of individual transfers do not
 * change the return value.
 */
package com.lvrenyang.rwusb;

import android.os.Parcel;
import android.os.Parcelable;

public class PL2303Driver extends USBDriver {

	 // @formatter:off
	  public enum pl2303_type {
	    type_0,
	    type_1,
	    HX,         		/* HX version of the PL2303 chip */
	  };
	  // @formatter:on

	  private static int stopBitsMap[];
	  private static int parityMap[];
	  private static int flowControlMap[];
	  //@formatter:off
	  public static class TTYTermios implements Parcelable { 
		    public static final Parcelable.Creator<TTYTermios> CREATOR = new Parcelable.Creator<TTYTermios>() {
		        public TTYTermios createFromParcel(Parcel in) {
		          return new TTYTermios(in);
		        }

		        public TTYTermios[] newArray(int size) {
		          return new TTYTermios[size];
		        }
		      };
		
	    public int baudRate = 9600;
	    public FlowControl flowControl = FlowControl.NONE;
	    public Parity parity = Parity.NONE;
	    public StopBits stopBits = StopBits.ONE;
	    public int dataBits = 8;

	    public static enum FlowControl {
	      NONE, DTR_RTS,
	    }

	    public static enum Parity {
	      NONE, ODD, EVEN, SPACE, MARK,
	    };

	    public static enum StopBits {
	      ONE, ONEPFIVE, TWO,
	    };

	    public TTYTermios(Parcel in) {
	      baudRate = in.readInt();
	      flowControl = (FlowControl) in.readValue(FlowControl.class.getClassLoader());
	      parity = (Parity) in.readValue(Parity.class.getClassLoader());
	      stopBits = (StopBits) in.readValue(StopBits.class.getClassLoader());
	      dataBits = in.readInt();
	    }
	    
	    public int describeContents() {
	        return 0;
	      }

	      public void writeToParcel(Parcel out, int flag) {
	        out.writeInt(baudRate);
	        out.writeValue(flowControl);
	        out.writeValue(parity);
	        out.writeValue(stopBits);
	        out.writeInt(dataBits);
	      }
	    
	  };
	  //@formatter:on 

	  public pl2303_type chipType = pl2303_type.HX;

	  static {
		    stopBitsMap = new int[TTYTermios.StopBits.values().length];
		    stopBitsMap[TTYTermios.StopBits.ONE.ordinal()] = 1;
		    stopBitsMap[TTYTermios.StopBits.ONEPFIVE.ordinal()] = 2;
		    stopBitsMap[TTYTermios.StopBits.TWO.ordinal()] = 3;
		  }

		  static {
		    parityMap = new int[TTYTermios.Parity.values().length];
		    parityMap[TTYTermios.Parity.NONE.ordinal()] = 1;
		    parityMap[TTYTermios.Parity.ODD.ordinal()] = 2;
		    parityMap[TTYTermios.Parity.EVEN.ordinal()] = 3;
		    parityMap[TTYTermios.Parity.MARK.ordinal()] = 4;
		    parityMap[TTYTermios.Parity.SPACE.ordinal()] = 5;
		  }

		  static {
		    flowControlMap = new int[TTYTermios.FlowControl.values().length];
		    flowControlMap[TTYTermios.FlowControl.NONE.ordinal()] = 1;
		    flowControlMap[TTYTermios.FlowControl.DTR_RTS.ordinal()] = 2;
		  }

	/**
	 * openPort matches a device's vendor and product id against this list.
	 */
	public static USBDeviceId[] supportedDevices = { new USBDriver.USBDeviceId(0x067B, 0x2303) };

	public int setTermios(USBPort port, TTYTermios config) {

		if (port == null) {
			return RTNCode.PORT_NULL;
		}
		if (config == null) {
			return RTNCode.TTYTERMIOS_NULL;
		}

		final int BUF_LEN = 7;
		final byte[] mBuf = new byte[BUF_LEN];

		int baud, data;

		if (chipType == pl2303_type.HX) {
			// clear rts and dtr
			vendorWrite(port, 0x08, 0);
			vendorWrite(port, 0x09, 0);
		}

		// Only these rates are accepted. Any other rate is replaced with 9600 inside config, so
		// the caller can see the rate actually applied.
		int[] baud_sup = new int[] { 75, 150, 300, 600, 1200, 1800, 2400, 3600, 4800, 7200, 9600, 14400, 19200, 28800, 38400, 57600, 115200, 230400, 460800, 614400, 921600,
				1228800, 2457600, 3000000, 6000000 };

		// Read current line coding
		controlTransfer(port, 0xA1, 0x21, 0, 0, mBuf, BUF_LEN, 100);

		// Set data bits
		switch (config.dataBits) {
		// Data bits 5 to 7 pass through; every other value, 8 included, becomes 8. Bytes this
		// method does not set keep the values just read from the device.
		case 5:
			data = ((byte) 0x05);
			break;

		case 6:
			data = ((byte) 0x06);
			break;

		case 7:
			data = ((byte) 0x07);

			break;

		default:
			data = ((byte) 0x08);
		}
		mBuf[6] = (byte) data;

		// Set baud rate
		int maxBaudRate = 1228800;

		// Unsupported baud rates fall back to 9600
		for (baud = 0; baud < baud_sup.length; baud++) {
			// After the loop, baud is the matching index, or baud_sup.length when nothing matched.
			if (baud_sup[baud] == config.baudRate) {
				break;
			}
		}

		if (baud == baud_sup.length) { /* no match */
			config.baudRate = 9600;
		}

		// Rates above 1228800 are capped there on non-HX chips; on HX they are kept.
		if (config.baudRate > maxBaudRate) {
			if (chipType != pl2303_type.HX) {
				// not supported at higher speeds, override in case
				// of wrong values
				config.baudRate = maxBaudRate;
			} else if (config.baudRate > 6000000) {
				config.baudRate = config.baudRate;
			}
		}

		// Above 115200 the rate is sent as a divisor of 384000000. For 921600, tmp is 416; since
		// that is at least 256, mBuf[1] starts at 1. One pass shifts tmp to 104 and mBuf[1] to 2,
		// giving bytes 104, 2, 0, 0x80.
		if (config.baudRate > 115200) {
			long tmp = 384000000 / config.baudRate;

			mBuf[3] = ((byte) 0x80); // value2
			mBuf[2] = ((byte) 0x00); // index2
			mBuf[1] = (byte) ((tmp >= 256) ? 1 : 0); // value
			while (tmp >= 256) {
				tmp >>= 2;
				mBuf[1] <<= 1;
			}
			tmp = (tmp > 256) ? tmp % 256 : tmp;
			mBuf[0] = (byte) (tmp); // index
		} else {
			// At or below 115200 the rate is stored little-endian; 9600 is 0x2580, giving 0x80,
			// 0x25, 0, 0.
			mBuf[0] = (byte) (config.baudRate & 0xff); // index
			mBuf[1] = (byte) ((config.baudRate >> 8) & 0xff); // value
			mBuf[2] = (byte) ((config.baudRate >> 16) & 0xff); // index2
			mBuf[3] = (byte) ((config.baudRate >> 24) & 0xff); // value2
		}

		// Set stop bits
		switch (stopBitsMap[config.stopBits.ordinal()]) {
		case 1:// ONE:
			mBuf[4] = 0;
			break;

		case 2:// ONEPFIVE:
			mBuf[4] = 1;
			break;

		case 3:// TWO:
			mBuf[4] = 2;
			break;

		default:
			break;
		}

		// Set parity
		switch (parityMap[config.parity.ordinal()]) {
		case 1:// NONE:
			mBuf[5] = 0;
			break;

		case 2:// ODD:
			mBuf[5] = 1;
			break;

		case 3:// EVEN:
			mBuf[5] = 2;
			break;

		case 4:// MARK:
			mBuf[5] = 3;
			break;

		case 5:// SPACE:
			mBuf[5] = 4;
			break;

		default:
			break;
		}
		// Sends the block: bytes 0 to 3 carry the rate, byte 4 the stop bits, byte 5 the parity
		// and byte 6 the data bits.
		controlTransfer(port, 0x21, 0x20, 0, 0, mBuf, BUF_LEN, 100);

		if (flowControlMap[config.flowControl.ordinal()] != 0) {
			// NONE drops both control lines (value 0); DTR_RTS raises both (value 3).
			switch (flowControlMap[config.flowControl.ordinal()]) {
			case 1://NONE:
				setControlLine(port, 0);
				break;

			case 2://DTR_RTS:
				setControlLine(port, 3);
				break;

			default:
				break;
			}
		}

		// Zeroing first means any byte the device does not return reads as 0.
		mBuf[6] = 0;
		mBuf[5] = 0;
		mBuf[4] = 0;
		mBuf[3] = 0;
		mBuf[2] = 0;
		mBuf[1] = 0;
		mBuf[0] = 0;

		controlTransfer(port, 0xA1, 0x21, 0, 0, mBuf, BUF_LEN, 100);

		if (config.flowControl == TTYTermios.FlowControl.DTR_RTS) {
			vendorWrite(port, 0x00, (chipType == pl2303_type.HX) ? 0x61 : 0x41);
		} else {
			vendorWrite(port, 0x00, 0);
		}

		return 0;
	}

	/**
	 * Every vendorRead reuses data and fills only data[0], so each read overwrites the one before
	 * it.
	 */
	public int initChip(USBPort port) {
		if (null == port) {
			return RTNCode.PORT_NULL;
		}
		chipType = pl2303_type.HX;

		final byte[] data = new byte[256];
		vendorRead(port, 0x8484, 0, data);

		vendorWrite(port, 0x0404, 0);

		vendorRead(port, 0x8484, 0, data);

		vendorRead(port, 0x8383, 0, data);

		vendorRead(port, 0x8484, 0, data);

		vendorWrite(port, 0x0404, 1);

		vendorRead(port, 0x8484, 0, data);

		vendorRead(port, 0x8383, 0, data);

		vendorWrite(port, 0, 1);

		vendorWrite(port, 1, 0);

		vendorWrite(port, 2, (chipType == pl2303_type.HX) ? 0x44 : 0x24);

		return 0;
	}

	/**
	 * Device-to-host vendor request 0x01 with a one-byte data stage into buf[0] and a 100 ms
	 * timeout.
	 */
	public final int vendorRead(USBPort port, int value, int index, byte[] buf) {
		return controlTransfer(port, 0xC0, 0x01, value, index, buf, 1, 100);
	}

	/**
	 * Host-to-device vendor request 0x01 with no data stage; the setting travels only in value and
	 * index.
	 */
	public final int vendorWrite(USBPort port, int value, int index) {
		return controlTransfer(port, 0x40, 0x01, value, index, null, 0, 100);
	}

	/**
	 * Class request to the interface with no data stage; value carries the line bits, such as 3
	 * for both lines.
	 */
	public final int setControlLine(USBPort port, int value) {
		return controlTransfer(port, 0x21, 0x22, value, 0, null, 0, 100);
	}
}
