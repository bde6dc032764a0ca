/*
 * Base driver on Android's USB host API. openPort looks up the device in a list of supported ids,
 * checks permission and picks the first interface with both a bulk-out and a bulk-in endpoint. It
 * then opens the device, claims that interface and stores the results in the USBPort.
 * controlTransfer then sends requests over port.connection. Failures return negative RTNCode
 * values; success returns 0.
 */
package com.lvrenyang.rwusb;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcel;
import android.os.Parcelable;

@TargetApi(12)
public class USBDriver {

	/**
	 * Passes through the result of UsbDeviceConnection.controlTransfer: a byte count, or a
	 * negative value on failure. Before a successful openPort it returns CONNECTION_NULL. port
	 * itself must not be null.
	 */
	public int controlTransfer(USBPort port, int requestType, int request, int value, int index, byte[] buffer, int length, int timeout) {
		if (port.connection == null) {
			return RTNCode.CONNECTION_NULL;
		}
		return port.connection.controlTransfer(requestType, request, value, index, buffer, length, timeout);
	}

	public static class USBDeviceId {

		public USBDeviceId(int vendorId, int productId) {
			this.vendorId = vendorId;
			this.productId = productId;
		}

		public int vendorId;
		public int productId;
	}

	/**
	 * The caller supplies usbManager, device and permissionIntent; openPort fills in the
	 * interface, both endpoints and the connection.
	 */
	public static class USBPort implements Parcelable {

		public static final Parcelable.Creator<USBPort> CREATOR = new Parcelable.Creator<USBPort>() {
			public USBPort createFromParcel(Parcel in) {
				return new USBPort(in);
			}

			public USBPort[] newArray(int size) {
				return new USBPort[size];
			}
		};

		public UsbManager usbManager;
		public UsbDevice device;
		public PendingIntent permissionIntent;
		public UsbInterface usbInterface;
		public UsbEndpoint bulkOutEndpoint, bulkInEndpoint;
		public UsbDeviceConnection connection;

		/**
		 * Reads in the same order writeToParcel writes.
		 */
		public USBPort(Parcel in) {
			usbManager = (UsbManager) in.readValue(UsbManager.class.getClassLoader());
			device = (UsbDevice) in.readValue(UsbDevice.class.getClassLoader());
			permissionIntent = (PendingIntent) in.readValue(PendingIntent.class.getClassLoader());
			usbInterface = (UsbInterface) in.readValue(UsbInterface.class.getClassLoader());
			bulkOutEndpoint = (UsbEndpoint) in.readValue(UsbEndpoint.class.getClassLoader());
			bulkInEndpoint = (UsbEndpoint) in.readValue(UsbEndpoint.class.getClassLoader());
			connection = (UsbDeviceConnection) in.readValue(UsbDeviceConnection.class.getClassLoader());
		}

		public int describeContents() {
			return 0;
		}

		/**
		 * usbManager and connection are written as null, so a port rebuilt from a Parcel needs
		 * usbManager set again and a new openPort before transfers work.
		 */
		public void writeToParcel(Parcel out, int which) {
			out.writeValue(null);
			out.writeValue(device);
			out.writeValue(permissionIntent);
			out.writeValue(usbInterface);
			out.writeValue(bulkOutEndpoint);
			out.writeValue(bulkInEndpoint);
			out.writeValue(null);
		}
	}

	public int openPort(USBPort port, USBDeviceId[] information) {
		// Any missing input gives PORT_OCCUPIED. information itself must not be null.
		if (port == null || port.usbManager == null || port.device == null || port.permissionIntent == null) {
			return RTNCode.PORT_OCCUPIED;
		}
		boolean found = false;
		for (int i = 0; i < information.length; i++) {
			if (information[i].vendorId == port.device.getVendorId() && information[i].productId == port.device.getProductId()) {
				// Permission is checked only after an id match; a device that matches no entry
				// gives PORT_DISCONNECTED.
				if (!port.usbManager.hasPermission(port.device))
					return RTNCode.HAVENT_GOT_PERMISSION;

				// use the first interface that has both a bulk out and a bulk in endpoint
				for (int ifacei = 0; ifacei < port.device.getInterfaceCount(); ifacei++) {

					port.usbInterface = port.device.getInterface(ifacei);
					// Reset for each interface so endpoints from one interface are never paired
					// with those of another.
					port.bulkOutEndpoint = port.bulkInEndpoint = null;

					for (int ep = 0; ep < port.usbInterface.getEndpointCount(); ep++) {

						UsbEndpoint end = port.usbInterface.getEndpoint(ep);

						if (end.getDirection() == UsbConstants.USB_DIR_OUT && end.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
							port.bulkOutEndpoint = end;
						} else if (end.getDirection() == UsbConstants.USB_DIR_IN && end.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
							port.bulkInEndpoint = end;
						}

						if (port.bulkOutEndpoint != null && port.bulkInEndpoint != null) {
							break;
						}
					}
					if (port.bulkOutEndpoint != null && port.bulkInEndpoint != null) {
						break;
					}
				}

				// Stays null here only when the device reports no interfaces and the port held
				// none before.
				if (port.usbInterface == null) {
					return RTNCode.INTERFACE_NULL;
				} else {
					// If no interface had both endpoints, usbInterface keeps the last one examined
					// and ENDPOINT_NULL is returned.
					if (port.bulkOutEndpoint != null && port.bulkInEndpoint != null) {
						port.connection = port.usbManager.openDevice(port.device);
						if (port.connection == null) {
							return RTNCode.CONNECTION_NULL;
						} else {
							// Forced claim; on failure the connection is closed and cleared so the
							// port is not left half open.
							if (!port.connection.claimInterface(port.usbInterface, true)) {
								port.connection.close();
								port.connection = null;
								return RTNCode.PORT_OCCUPIED;
							}
						}
					} else {
						return RTNCode.ENDPOINT_NULL;
					}
				}
				found = true;
				break;
			}
		}
		if (found == false) {
			return RTNCode.PORT_DISCONNECTED;
		}
		return 0;
	}

	/**
	 * Several names share -1001, so a caller testing for PORT_NULL also matches PORT_OCCUPIED,
	 * INTERFACE_NULL, ENDPOINT_NULL, CONNECTION_NULL and TTYTERMIOS_NULL.
	 */
	public static class RTNCode {
		public static final int HAVENT_GOT_PERMISSION = -1002;
		public static final int PORT_DISCONNECTED = -1000;
		public static final int PORT_OCCUPIED = -1001;
		public static final int PORT_NULL = -1001;
		public static final int INTERFACE_NULL = -1001;
		public static final int ENDPOINT_NULL = -1001;
		public static final int CONNECTION_NULL = -1001;
		public static final int TTYTERMIOS_NULL = -1001;
	}

}
