/*
 * Sends print jobs to a Bluetooth printer over an RFCOMM socket and shows their progress in a
 * dialog. reconnect starts a ConnectThread that opens the socket and appends every byte the
 * printer sends to receivedBytes. The print methods build command packets and push them through
 * writeBytes onto the shared outputStream. Each write updates the byte counters and posts message
 * 2 to the handler, which refreshes the dialog that message 1 builds. sendPrintParams resets
 * pageIndex and records pageCount, and each page call then increments pageIndex, so page progress
 * is meaningful only when the parameters are sent first.
 */
package com.normefen.LeYinPrint;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.Tobaccoprinter.ActivitySetWin;
import com.example.Tobaccoprinter.BuleToothPrinter;
import com.telrovex.sdk.pring.PrinterInstance;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * 打印机打印数据处理帮助类
 */
public class PrintHelper {

	/**
	 * 对应的打印机上下文信息
	 */
	public Context context;

	/**
	 * 蓝牙打印机设备信息
	 */
	public BluetoothDevice device;

	/**
	 * 打印机蓝牙连接通道
	 */
	public BluetoothSocket socket;

	/**
	 * 需要连接至的UUID
	 */
	public static final UUID serviceUuid = UUID
			.fromString("00001101-0000-1000-8000-00805F9B34FB");

	/**
	 * 打印机输入流
	 */
	public InputStream inputStream;

	/**
	 * 打印机输出流
	 */
	public OutputStream outputStream;

	/**
	 * 从打印机收到的返回信息
	 */
	public byte[] receivedBytes = new byte[0];

	/**
	 * 是否正在打印
	 */
	public boolean printing = false;

	/**
	 * 是否已连接
	 */
	public boolean connected = false;

	/**
	 * Bit weights for packing dots: each table is indexed by a dot value of 0 or 1 and yields 0 or
	 * its bit, so mask128[b0] + ... + mask2[b6] + b7 builds one byte with the first dot in the top
	 * bit. For example, dots 1,0,0,0,0,0,0,1 give 128 + 1 = 129 (0x81). Any other dot value throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static int[] mask128 = new int[] { 0, 128 };

	public static int[] mask64 = new int[] { 0, 64 };

	public static int[] mask32 = new int[] { 0, 32 };

	public static int[] mask16 = new int[] { 0, 16 };

	public static int[] mask8 = new int[] { 0, 8 };

	public static int[] mask4 = new int[] { 0, 4 };

	public static int[] mask2 = new int[] { 0, 2 };

	/**
	 * 进度条
	 */
	public ProgressBar progressBar;
	/**
	 * 字节进度条
	 */
	public ProgressBar byteProgressBar;

	/**
	 * Both run from 0 to 100: the handler derives percent from pageIndex and pageCount, and
	 * writeBytes derives byteProgress from sentBytes and totalBytes.
	 */
	public int percent = 0;
	public int byteProgress = 0;

	public int pageCount = 1;

	/**
	 * Current page, shown as pageIndex/pageCount. sendPrintParams resets it to 0, and every print
	 * call increments it before validating its input, so a rejected page still counts.
	 */
	public int pageIndex = 1;

	/**
	 * writeBytes adds every written length to sentBytes, while each print call sets totalBytes to
	 * its own command size; sendPrintParams sets it to 1, and printRasterImage sets it to 17 just
	 * before its last packet.
	 */
	public int totalBytes = 0;
	public int sentBytes = 0;
	/**
	 * 进度页数
	 */
	public TextView pageText;
	/**
	 * 进度内容
	 */
	public TextView sizeText;

	/**
	 * 打印对话框
	 */
	public Dialog dialog;

	/**
	 * 创建一个打印机助手
	 * 
	 * @param context
	 *            上下文
	 * @param device
	 *            蓝牙打印机硬件
	 */
	public PrintHelper(Context context, BluetoothDevice device) {
		// Only stores the context and device, and writes return false until reconnect creates the
		// streams. The handler field is created with the object and bound to the current thread's
		// Looper, so the helper must be built on a thread that has one.
		this.context = context;
		this.device = device;
	}

	/**
	 * 显示进度框
	 */
	public void showProgressDialog() {
		// Posts message 1 instead of building the dialog here, so the dialog is created on the
		// handler's thread even when this is called from a worker thread.
		Message msg = new Message();
		msg.what = 1;
		handler.sendMessage(msg);
	}

	/**
	 * 设置边界
	 *
	 * @param margin
	 *            边界
	 */
	public final void setLeftMargin(int margin) {
		// Sends the margin after 1D 4C as two bytes, low byte first. For example, margin 300
		// (0x12C) goes out as 2C 01; anything above 65535 loses its high bits.
		byte[] data = new byte[]{0x1D, 0x4C, (byte) margin,
				(byte) (margin >> 8)};

		writeBytes(data);
	}

	/**
	 * 发送打印参数
	 *
	 * @param pageCount
	 *            页数
	 * @param density
	 *            浓度
	 * @param speed
	 *            速度
	 * @param pageWidth
	 *            页宽
	 * @param method
	 *            打印方式
	 * @param checkReturn
	 *            检测返回值
	 * @return 是否正常发送
	 */
	public int sendPrintParams(int pageCount, int density, int speed,
							   int pageWidth, int method, int checkReturn) {
		// Sends a 14-byte packet: 19 00, then a two-byte count (9) of the bytes after the command
		// byte, then the command 0x20, the page count, density, speed, two width bytes, the
		// method, a zero, checkReturn and a checksum. Returns 0 when written, -2 when the write
		// fails and -65535 on an exception.
		this.pageCount = pageCount;
		this.pageIndex = 0;
		totalBytes = 1;

		try {
			byte[] data = new byte[14];
			data[0] = 0x19;
			data[1] = 0x00;
			data[2] = 0x00;
			data[3] = 0x09;
			data[4] = 0x20;
			data[5] = (byte) pageCount;
			data[6] = (byte) density;
			data[7] = (byte) speed;
			// Only the last two of the four bytes from ConvertHelper.intToBytes are used, which
			// limits the width to 16 bits.
			byte[] intBytes = ConvertHelper.intToBytes(pageWidth);
			data[8] = intBytes[2];
			data[9] = intBytes[3];
			data[10] = (byte) method;
			data[11] = 0x00;
			data[12] = (byte) checkReturn;
			data[13] = (byte) 0xc8;
			byte[] checkBytes = new byte[9];
			System.arraycopy(data, 4, checkBytes, 0, 9);
			// 计算校验字节（CRC-8）
			int i, j;
			// Bitwise CRC-8 over data[4] to data[12], the command byte through checkReturn. It
			// starts at 0xFF, XORs in each byte, then shifts right eight times, XORing 0xB8
			// whenever the bit shifted out was 1.
			int crc = 0xff;
			for (i = 0; i < checkBytes.length; i++) {
				crc ^= (checkBytes[i] & 0xff);
				for (j = 0; j < 8; j++) {
					if ((crc & 0x01) != 0) {
						crc = (crc >> 1) ^ 0xB8;
					} else {
						crc = crc >> 1;
					}
				}
			}
			data[13] = (byte) crc;
			Log.i("PrintHelper", ConvertHelper.bytesToHex(data));
			// Cleared before the write so that receivedBytes holds only what the reader thread
			// appends after this packet.
			receivedBytes = new byte[0];
			if (!writeBytes(data)) {
				return -2;
			}
		} catch (Exception e) {
			Log.e("PrintHelper", classpublic.describeException(e));
			if (dialog != null) {
				dialog.dismiss();
			}
			return -65535;
		}
		return 0;
	}
	/**
	 * Prints one bitmap as a page. It converts the bitmap to one byte per dot, sets a left margin,
	 * picks a format by the lowercased prefix of BuleToothPrinter.pendingText, and sends the
	 * result in 4000-byte chunks. Returns -1 for a null bitmap, -2 when a write fails and -65535
	 * on an exception.
	 */
	public int printBitmapByModel(Bitmap bitMap, int x, int y) {
		pageIndex++;
		if (bitMap == null) {
			return -1;
		}
		byte[] imageBytes = ImageHelper.toBinaryBytes(bitMap);
		byte[] buffer = null;
		// A label shorter than 424 dots gets the difference as its left margin; for example,
		// labelHeight 300 gives 124.
		if (classGlobal.labelHeight<424){
			this.setLeftMargin(424 - classGlobal.labelHeight);
		}else {
			this.setLeftMargin(0);
		}
		// pt-66dc_80601000 is tested before the shorter pt-66dc prefix that it also starts with.
		// Unlisted prefixes fall through to the 1D 76 30 raster block.
		if (BuleToothPrinter.pendingText.toLowerCase().startsWith("leyin2")||BuleToothPrinter.pendingText.toLowerCase().startsWith("jy28")||BuleToothPrinter.pendingText.toLowerCase().startsWith("leyin3")){
			buffer = buildRasterBitmap(imageBytes, bitMap.getWidth(),0);
		}else if (BuleToothPrinter.pendingText.toLowerCase().startsWith("jy58")){
			// For jy58, a '! 0 200 200 <rows> 1' line and a 'CG <bytesPerRow> <rows> <x> <y> '
			// line go out first, followed by the packed dots. For example, width 384 and 100 rows
			// give 48 bytes per row and a 4800-byte buffer.
			int lprinterwidth=bitMap.getWidth();
			Log.i("PrintHelper","1："+BuleToothPrinter.pendingText);
			int imageHeight = imageBytes.length /lprinterwidth;
			int labelBytes=lprinterwidth/8;
			int size = imageHeight *labelBytes ;
			buffer = new byte[size];
			String head_oc1 = "! 0 200 200 " + imageHeight + " 1\r\n";
			byte[] label_head = head_oc1.getBytes();
			if(imageHeight > 0){
				int i = 0;
				for (int j = 0; j < size; j++)
				{
					buffer[0 + j] = (byte)(mask128[imageBytes[i]] + mask64[imageBytes[i + 1]]
							+ mask32[imageBytes[i + 2]] + mask16[imageBytes[i + 3]] +
							+ mask8[imageBytes[i + 4]] + mask4[imageBytes[i + 5]] +
							+ mask2[imageBytes[i + 6]] + imageBytes[i + 7]);
					i += 8;
				}

			}
			String head_oc = "CG "+labelBytes+" "+imageHeight+" "+x+" "+y+" ";
			"\r\nPRINT\r\n".getBytes();
			byte[] label_head1 = head_oc.getBytes();
			this.writeBytes(label_head);
			this.writeBytes(label_head1);
		}else if (BuleToothPrinter.pendingText.toLowerCase().startsWith("pt-66dc_80601000")){
			buffer = buildRasterBitmap(imageBytes, bitMap.getWidth(),0);
		}else if (BuleToothPrinter.pendingText.toLowerCase().startsWith("pt-66dc")||BuleToothPrinter.pendingText.toLowerCase().startsWith("tm900n")){
			buffer = buildRasterCommand(imageBytes, bitMap.getWidth());
		}else {
			buffer = buildRasterBitmap(imageBytes, bitMap.getWidth(),0);
		}
		try {
			// Each write sends at most 4000 bytes, so 9000 bytes go out as 4000, 4000 and 1000. On
			// the last step the offset passes buffer.length, which ends the loop.
			int offset = 0;
			while (offset < buffer.length) {
				if (buffer.length - offset > 4000) {
					byte[] sendBytes = new byte[4000];
					System.arraycopy(buffer, offset, sendBytes, 0, 4000);
					receivedBytes = new byte[0];
					if (!writeBytes(sendBytes)) {
						return -2;
					}

				} else {
					byte[] sendBytes = new byte[buffer.length - offset];
					System.arraycopy(buffer, offset, sendBytes, 0,
							buffer.length - offset);
					receivedBytes = new byte[0];
					if (!writeBytes(sendBytes)) {
						return -2;
					}
				}

				offset = offset + 4000;
			}

		} catch (Exception e) {
			Log.e("PrintHelper", classpublic.describeException(e));
			if (dialog != null) {
				dialog.dismiss();
			}
			return -65535;
		}
		return 0;
	}

	/**
	 * Scales the bitmap to sizes that are multiples of 8 and turns it into dots. Method 0 uses
	 * ImageHelper.toBinaryBytes, method 1 uses a mean-gray threshold and any other value uses a
	 * 16x16 dither. It then sends a column-packed 1D 2A block in 400-byte chunks, followed by a
	 * 19-byte position and size packet.
	 */
	public int printRasterImage(Bitmap bitMap, int x, int y, int Method) {
		int nWidth=0;
		int nHeight=0;
		pageIndex++;
		if (bitMap == null) {
			return -1;
		}
		// The width rounds up to a multiple of 8, and the height follows the aspect ratio, also
		// rounded up. For example, 300x200 gives nWidth 304, then 304*200/300 = 202, which rounds
		// to 208.
		nWidth = ((bitMap.getWidth() + 7) / 8) * 8;
		nHeight = ((nWidth * bitMap.getHeight() / bitMap.getWidth()) + 7) / 8
				* 8;
		int lprinterwidth=nWidth;
		byte[] imageBytes = null;
		if (Method == 0) {
			// Converted at the rounded size, so the rows hold exactly lprinterwidth dots.
			imageBytes = ImageHelper.toBinaryBytes(ImageProcessing.resizeImage(bitMap, nWidth, nHeight));
		} else if (Method == 1) {
			// 以平均灰度为阈值二值化
			int i, j;
			// The threshold is the integer mean of the low byte (the blue channel) of every pixel
			// in the gray image; pixels above it become 0 (no dot), and pixels at or below it
			// become 1.
			int isum = 0, iavg = 0;
			Bitmap grayBitmap = ImageProcessing.toGrayscale(ImageProcessing.resizeImage(bitMap, nWidth, nHeight));
			int[] lpixels = new int[grayBitmap.getWidth() * grayBitmap.getHeight()];
			imageBytes = new byte[grayBitmap.getWidth() * grayBitmap.getHeight()];
			grayBitmap.getPixels(lpixels, 0, grayBitmap.getWidth(), 0, 0,
					grayBitmap.getWidth(), grayBitmap.getHeight());
			int bcount = grayBitmap.getWidth();
			int bLine = grayBitmap.getHeight();
			int ci = 0;
			for (i = 0; i < bLine; i++) {
				for (j = 0; j < bcount; j++) {
					isum += lpixels[ci] & 0xFF;
					ci++;
				}
			}
			iavg = isum / bLine / bcount;

			ci = 0;
			for (i = 0; i < bLine; i++) {
				for (j = 0; j < bcount; j++) {
					ci = i * bcount + j;
					if ((lpixels[ci] & 0xFF) > iavg) {
						imageBytes[ci] = 0;
					} else {
						imageBytes[ci] = 1;
					}
				}
			}

		} else{
			// 按抖动矩阵二值化
			int i, j;
			Bitmap grayBitmap = ImageProcessing.toGrayscale(ImageProcessing.resizeImage(bitMap, nWidth, nHeight));
			int[] lpixels = new int[grayBitmap.getWidth() * grayBitmap.getHeight()];
			imageBytes = new byte[grayBitmap.getWidth() * grayBitmap.getHeight()];
			grayBitmap.getPixels(lpixels, 0, grayBitmap.getWidth(), 0, 0,
					grayBitmap.getWidth(), grayBitmap.getHeight());
			int bcount = grayBitmap.getWidth();
			int bLine = grayBitmap.getHeight();
			int ci = 0;
			for (i = 0; i < bLine; i++) {
				for (j = 0; j < bcount; j++) {
					ci = i * bcount + j;
					// Column and row are each reduced modulo 16 to pick the threshold, so the
					// pattern repeats every 16 dots in both directions.
					if ((lpixels[ci] & 0xFF) > ImageProcessing.ditherMatrix[j & 0x0f][i & 0x0f]) {
						imageBytes[ci] = 0;
					} else {
						imageBytes[ci] = 1;
					}
				}
			}
		}
		// n1 is the bytes per row (mod 256), n2 the number of 8-row bands and ndata the packed
		// size. For 304x208 these are 38, 26 and 7904, and the buffer adds 4 header and 6 trailing
		// zero bytes, for 7914.
		int n1 = lprinterwidth / 8 % 256;
		int n2 = imageBytes.length / lprinterwidth / 8;
		int ndata = imageBytes.length / 8;
		byte[] buffer = new byte[ndata + 10];
		buffer[0] = 0x1D;
		buffer[1] = 0x2A;
		buffer[2] = (byte) n1;
		buffer[3] = (byte) (n2 % 256);
		int k = 4;
		int a;
		int bitMapWidth = lprinterwidth;
		// Packs column by column: for each column, one byte per band holds 8 vertically stacked
		// dots with the topmost in bit 7. So 304 columns times 26 bands fill exactly 7904 bytes.
		for (int j = 0; j < bitMapWidth; j++) {
			for (a = 0; a < n2; ++a) {
				buffer[k] = (byte) (mask128[imageBytes[j + a * 8 * bitMapWidth]]
						+ mask64[imageBytes[j + (a * 8 + 1) * bitMapWidth]]
						+ mask32[imageBytes[j + (a * 8 + 2) * bitMapWidth]]
						+ mask16[imageBytes[j + (a * 8 + 3) * bitMapWidth]]
						+ mask8[imageBytes[j + (a * 8 + 4) * bitMapWidth]]
						+ mask4[imageBytes[j + (a * 8 + 5) * bitMapWidth]]
						+ mask2[imageBytes[j + (a * 8 + 6) * bitMapWidth]] + imageBytes[j
						+ (a * 8 + 7) * bitMapWidth]);
				++k;
			}
		}
		buffer[ndata + 10 - 6] = 0x00;
		buffer[ndata + 10 - 5] = 0x00;
		buffer[ndata + 10 - 4] = 0x00;
		buffer[ndata + 10 - 3] = 0x00;
		buffer[ndata + 10 - 2] = 0x00;
		buffer[ndata + 10 - 1] = 0x00;

		int offset = 0;
		// Writes 400 bytes at a time with a 5 ms pause after each. An exception in any chunk
		// dismisses the dialog and returns -65535, and the remaining chunks are never sent.
		while (offset < buffer.length) {
			try {
				if (buffer.length - offset > 400) {
					byte[] sendBytes = new byte[400];
					System.arraycopy(buffer, offset, sendBytes, 0, 400);

					receivedBytes = new byte[0];
					if (!writeBytes(sendBytes)) {
						return -2;
					}

				} else {
					byte[] sendBytes = new byte[buffer.length - offset];
					System.arraycopy(buffer, offset, sendBytes, 0,
							buffer.length - offset);

					receivedBytes = new byte[0];
					if (!writeBytes(sendBytes)) {
						return -2;
					}
				}
				Thread.sleep(5);
				offset = offset + 400;
			} catch (Exception e) {
				Log.e("PrintHelper", classpublic.describeException(e));
				if (dialog != null) {
					dialog.dismiss();
				}
				return -65535;
			}
		}
		// This packet is sent after the dots. It holds 19 00 00, a count of 14 bytes after the
		// command byte 0x22, four zero bytes, then x, y and the unrounded bitmap width and height
		// in two bytes each, then a 1 and a trailing zero.
		byte[] head = new byte[19];
		head[0] = 0x19;
		head[1] = 0x00;
		head[2] = 0x00;
		head[3] = 14;
		head[4] = 0x22;
		byte[] result = new byte[17];
		byte[] intBytes = null;
		totalBytes = result.length;
		sentBytes = 0;
		head[5] = result[0];
		head[6] = result[1];
		head[7] = result[2];
		head[8] = result[3];

		intBytes = ConvertHelper.intToBytes(x);
		head[9] = intBytes[2];
		head[10] = intBytes[3];
		intBytes = ConvertHelper.intToBytes(y);
		head[11] = intBytes[2];
		head[12] = intBytes[3];
		// A stored byte above 8 is reduced by 8. Java bytes are signed, so stored values from 0x80
		// to 0xFF count as negative and are left unchanged.
		if (head[12] > 8) {
			head[12] -= 8;
		}
		intBytes = ConvertHelper.intToBytes(bitMap.getWidth());
		head[13] = intBytes[2];
		head[14] = intBytes[3];
		intBytes = ConvertHelper.intToBytes(bitMap.getHeight());
		head[15] = intBytes[2];
		head[16] = intBytes[3];
		head[17] = 0x01;
		receivedBytes = new byte[0];
		if (!writeBytes(head)) {
			return -2;
		}
		return 0;
	}

	/**
	 * Builds a 13-byte header starting 1D 28 4B 06 00 35 30 that carries the bytes per row and a
	 * two-byte row count, low byte first. After it, each row is 0x16, its byte count and its
	 * packed dots. For example, width 384 and 100 rows give 50-byte rows and 5013 bytes in all.
	 * Dots are read continuously, so rows line up only when the width is a multiple of 8.
	 */
	public static byte[] buildRasterCommand(byte[] bitMap, int width) {
		int nHeigh = bitMap.length / width;
		int nBytes = width / 8;
		int nLen = nBytes + 2;
		byte[] lByte = new byte[nHeigh * nLen + 13];
		lByte[0] = (byte) 0x1D;
		lByte[1] = (byte) 0x28;
		lByte[2] = (byte) 0x4B;
		lByte[3] = (byte) 0x06;
		lByte[4] = (byte) 0x00;
		lByte[5] = (byte) 0x35;
		lByte[6] = 48;
		lByte[7] = (byte) nBytes;
		lByte[8] = (byte) 0x00;
		lByte[9] = (byte) (nHeigh % 256);
		lByte[10] = (byte) (nHeigh / 256);
		lByte[11] = (byte) 0x15;
		lByte[12] = (byte) 0x00;
		for (int y = 0, i = 0; y < nHeigh; y++) {
			int offset = nLen * y + 13;
			lByte[offset + 0] = (byte) 0x16;
			lByte[offset + 1] = (byte) nBytes;
			for (int x = 0; x < nBytes; x++, i = i + 8) {
				lByte[offset + 2 + x] = (byte) (mask128[bitMap[i]]
						+ mask64[bitMap[i + 1]] + mask32[bitMap[i + 2]]
						+ mask16[bitMap[i + 3]] + mask8[bitMap[i + 4]]
						+ mask4[bitMap[i + 5]] + mask2[bitMap[i + 6]] + bitMap[i + 7]);
			}
		}
		return lByte;
	}

	/**
	 * Builds one 1D 76 30 block: the mode bit, then the bytes per row and the row count as
	 * low/high byte pairs, then the packed rows. The array is sized (widthByte + 8) * height, so
	 * the zero bytes after the data are returned too. For example, width 384 with 100 rows uses
	 * 4808 of 5600 bytes, and zero rows give an empty array.
	 */
	public static byte[] buildRasterBitmap(byte[] bits, int width, int mode) {
		int height = bits.length / width;
		int widthByte = width / 8;
		byte[] result = new byte[(widthByte + 8) * height];
		mode = mode & 0x1;
		if (height > 0) {
			result[0] = (byte) (0x1d);
			result[1] = (byte) (0x76);
			result[2] = (byte) (0x30);
			result[3] = (byte) mode;
			result[4] = (byte) (widthByte % 256);
			result[5] = (byte) (widthByte / 256);
			result[6] = (byte) (height % 256);
			result[7] = (byte) (height / 256);
			int i = 0;
			for (int j = 0; j < widthByte * height; j++) {
				result[8 + j] = (byte) (mask128[bits[i]] + mask64[bits[i + 1]]
						+ mask32[bits[i + 2]] + mask16[bits[i + 3]]
						+ mask8[bits[i + 4]] + mask4[bits[i + 5]]
						+ mask2[bits[i + 6]] + bits[i + 7]);
				i += 8;
			}
		}
		return result;
	}
	/**
	 * Sends 19 00, then length + 16 as the count of bytes after the command byte 0x21, the
	 * four-byte text length, then x, y, width and height in two bytes each. Font, direction, size
	 * code, the GBK text and a trailing zero follow. For example, 'AB' gives a 23-byte packet with
	 * a count of 18. Returns -1 for empty or over-long text or an encoding failure.
	 */
	public int printText(String data, int x, int y, int width, int height,
						 int font, int direction, int fontSize) {
		pageIndex++;
		totalBytes = 0;
		int intBytes;
		if (data.length() == 0) {
			return -1;
		}
		if (direction < 0 || direction > 1) {
			direction = 0;
		}
		// Sizes 15, 18, 24, 30, 36 and 42 map to size codes; 24 and 30 share 0x20, and any other
		// value, including sizes in between, becomes 0x48.
		if (fontSize == 15) {
			fontSize = 0x10;
		} else if (fontSize == 18) {
			fontSize = 0x18;
		} else if (fontSize == 24) {
			fontSize = 0x20;
		} else if (fontSize == 30) {
			fontSize = 0x20;
		} else if (fontSize == 36) {
			fontSize = 0x30;
		} else if (fontSize == 42) {
			fontSize = 0x40;
		} else {
			fontSize = 0x48;
		}
		int length;
		byte[] bs;
		try {
			// The byte length, not the character count, is checked against 4070 and written to the
			// packet; each Chinese character takes two GBK bytes.
			bs = data.getBytes("GBK");
			length = bs.length;
		} catch (Exception ex) {
			return -1;
		}
		if (length > 4070) {
			return -1;
		}
		try {
			byte[] buffer = new byte[length + 21];
			totalBytes = buffer.length;
			sentBytes = 0;
			buffer[0] = 0x19;
			buffer[1] = 0x00;
			intBytes = length + 16;
			byte[] result = ConvertHelper.intToBytes(intBytes);
			buffer[2] = result[2];
			buffer[3] = result[3];
			buffer[4] = 0x21;
			intBytes = length;
			result = ConvertHelper.intToBytes(intBytes);
			buffer[5] = result[0];
			buffer[6] = result[1];
			buffer[7] = result[2];
			buffer[8] = result[3];
			intBytes = x;
			result = ConvertHelper.intToBytes(intBytes);
			buffer[9] = result[2];
			buffer[10] = result[3];
			intBytes = y;
			result = ConvertHelper.intToBytes(intBytes);
			buffer[11] = result[2];
			buffer[12] = result[3];
			intBytes = width;
			result = ConvertHelper.intToBytes(intBytes);
			buffer[13] = result[2];
			buffer[14] = result[3];
			intBytes = height;
			result = ConvertHelper.intToBytes(intBytes);
			buffer[15] = result[2];
			buffer[16] = result[3];

			buffer[17] = (byte) font;
			buffer[18] = (byte) direction;
			buffer[19] = (byte) fontSize;

			System.arraycopy(bs, 0, buffer, 20, length);

			receivedBytes = new byte[0];
			if (!writeBytes(buffer)) {
				return -2;
			}
		} catch (Exception e) {
			Log.e("PrintHelper", classpublic.describeException(e));
			if (dialog != null) {
				dialog.dismiss();
			}
			return -65535;
		}
		return 0;
	}

	/**
	 * 打印文字
	 * @param data source
	 * @param x x
	 * @param y y
	 * @param width width
	 * @param height height
	 * @param font font
	 * @param direction direction
	 * @param fontSize font size
	 * @return result
	 */
	public int printTextBytes(byte[] data, int x, int y, int width, int height,
							  int font, int direction, int fontSize) {
		// Builds the same packet as printText from bytes the caller has already encoded, so no GBK
		// conversion happens and the 4070 limit applies to data.length.
		pageIndex++;
		totalBytes = 0;
		int intBytes = 0;
		if (data.length == 0) {
			return -1;
		}
		if (direction < 0 || direction > 1) {
			direction = 0;
		}
		if (fontSize == 15) {
			fontSize = 0x10;
		} else if (fontSize == 18) {
			fontSize = 0x18;
		} else if (fontSize == 24) {
			fontSize = 0x20;
		} else if (fontSize == 30) {
			fontSize = 0x20;
		} else if (fontSize == 36) {
			fontSize = 0x30;
		} else if (fontSize == 42) {
			fontSize = 0x40;
		} else {
			fontSize = 0x48;
		}
		int length = data.length;
		if (length > 4070) {
			return -1;
		}
		try {
			byte[] buffer = new byte[length + 21];
			totalBytes = buffer.length;
			sentBytes = 0;
			buffer[0] = 0x19;
			buffer[1] = 0x00;
			intBytes = length + 16;
			byte[] result = ConvertHelper.intToBytes(intBytes);
			buffer[2] = result[2];
			buffer[3] = result[3];
			buffer[4] = 0x21;
			intBytes = length;
			result = ConvertHelper.intToBytes(intBytes);
			buffer[5] = result[0];
			buffer[6] = result[1];
			buffer[7] = result[2];
			buffer[8] = result[3];
			intBytes = x;
			result = ConvertHelper.intToBytes(intBytes);
			buffer[9] = result[2];
			buffer[10] = result[3];
			intBytes = y;
			result = ConvertHelper.intToBytes(intBytes);
			buffer[11] = result[2];
			buffer[12] = result[3];
			intBytes = width;
			result = ConvertHelper.intToBytes(intBytes);
			buffer[13] = result[2];
			buffer[14] = result[3];
			intBytes = height;
			result = ConvertHelper.intToBytes(intBytes);
			buffer[15] = result[2];
			buffer[16] = result[3];

			buffer[17] = (byte) font;
			buffer[18] = (byte) direction;
			buffer[19] = (byte) fontSize;

			System.arraycopy(data, 0, buffer, 20, length);

			receivedBytes = new byte[0];
			if (!writeBytes(buffer)) {
				return -2;
			}
		} catch (Exception e) {
			Log.e("PrintHelper", classpublic.describeException(e));
			if (dialog != null) {
				dialog.dismiss();
			}
			return -65535;
		}
		return 0;
	}

	/**
	 * 取消打印
	 */
	public void cancelPrint() {
		printing = false;
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	/**
	 * 重新连接打印机
	 */
	public void reconnect() {
		// If the printer SDK connection is marked busy, it is closed and its callbacks and both
		// ActivitySetWin flags are cleared before this socket is opened.
		try {
			if(ActivitySetWin.printerBusy)
			{
				if(PrinterInstance.getInstance() != null)
				{
					PrinterInstance.getInstance().closeConnection();
					PrinterInstance.getInstance().setCallbacks(null);
					ActivitySetWin.printerBusy = false;
					ActivitySetWin.printerReady = false;
				}
			}
			// An earlier thread is stopped and its streams and socket are closed, and then the
			// caller waits one second. Because writeBytes calls this method on an IOException,
			// that wait happens on the writing thread.
			if(connectThread != null)
			{
				this.closeConnection2();
				Thread.sleep(1000);
			}

			// 连接打印机
			connectThread = new ConnectThread();
			connectThread.start();
		} catch (Exception e) {
			Log.e("PrintHelper", "连接失败"
					+ classpublic.describeException(e));
		}
	}

	/**
	 * 连接线程
	 */
	public ConnectThread connectThread;

	/**
	 * The constructor runs on the creating thread and replaces socket and both streams with a new
	 * RFCOMM socket for the Serial Port Profile UUID. run connects and then reads replies until
	 * stopped.
	 */
	public class ConnectThread extends Thread {
		public boolean stopRequested;

		public ConnectThread() {
			try {
				if (socket != null) {
					try {
						socket.close();
					} catch (Exception e) {
						Log.e("PrintHelper","重置socket"+classpublic.describeException(e));
					}
				}

				socket = device.createRfcommSocketToServiceRecord(serviceUuid);
				try {
					inputStream = socket.getInputStream();
					outputStream = socket.getOutputStream();
				} catch (IOException e) {
					Log.e("PrintHelper", "temp sockets not created", e);
					if (dialog != null) {
						dialog.dismiss();
					}
				}
			} catch (Exception e) {
				Log.e("PrintHelper", "create() failed", e);
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		}

		@Override
		public void run() {
			try {
				// Make a connection to the BluetoothSocket
				try {
					// This is a blocking call and will only return on a
					// successful connection or an exception
					socket.connect();
				} catch (Exception ex) {
					// A failed connect is retried once after 100 ms. A second failure closes the
					// socket, marks the helper disconnected, dismisses the dialog and ends the
					// thread.
					try {
						Thread.sleep(100);
						socket.connect();
					} catch (Exception ex2) {
						try {
							// Close the socket
							socket.close();
							connected = false;
						} catch (IOException e2) {
							Log.e("PrintHelper",
									"无法正常关闭端口。"
											+ classpublic
											.describeException(e2));
						}
						if (dialog != null) {
							dialog.dismiss();
						}
						return;
					}
				}

				connected = true;
				Log.i("PrintHelper", "连接成功！");

				// Each byte read is appended to receivedBytes by copying into an array one element
				// longer.
				while (true) {
					synchronized (this) {
						if (stopRequested) {
							Log.i("PrintHelper", "退出");
							break;
						}
					}

					// read() blocks, so a stop request takes effect only once a byte arrives or
					// closeConnection2 closes the stream and read throws, which ends the loop.
					try {
						// Read from the InputStream
						byte b = (byte) inputStream.read();
						Log.i("PrintHelper", "收到:" + ConvertHelper.byteToHex(b));
						if (receivedBytes.length > 0) {
							byte[] temp = new byte[receivedBytes.length + 1];
							System.arraycopy(receivedBytes, 0, temp, 0,
									receivedBytes.length);
							receivedBytes = temp;
							receivedBytes[receivedBytes.length - 1] = b;
						} else {
							byte[] temp = new byte[1];
							receivedBytes = temp;
							receivedBytes[0] = b;
						}
					} catch (IOException e) {
						if (dialog != null) {
							dialog.dismiss();
						}
						break;
					} catch (Exception e) {
						Log.e("PrintHelper", classpublic.describeException(e));
						if (dialog != null) {
							dialog.dismiss();
						}
					}
				}
			} catch (Exception e) {
				Log.e("PrintHelper", classpublic.describeException(e));
				if (dialog != null) {
					dialog.dismiss();
				}
				return;
			}
		}

	}

	/**
	 * 关闭连接
	 */
	@SuppressLint("NewApi")
	public void closeConnection2() {
		// Locks connectThread, which must therefore not be null. It sets the stop flag, then
		// closes the input stream, the output stream and the socket, which unblocks the reader.
		synchronized (connectThread) {
			connectThread.stopRequested = true;
			try {
				if (inputStream != null) {
					inputStream.close();
				}
				if (outputStream != null) {
					outputStream.close();
				}
				if (socket != null) {
					socket.isConnected();
					socket.close();
					connected = false;
					if (dialog != null) {
						dialog.dismiss();
					}
				}
			} catch (IOException e) {
				Log.e("PrintHelper", "close() of connect  socket failed", e);
			} catch (Exception e) {
				Log.e("PrintHelper", classpublic.describeException(e));
			}
		}
	}

	/**
	 * 写入字节
	 *
	 * @param data
	 *            字节
	 * @return 是否写入成功
	 */
	public Boolean writeBytes(byte[] data) {
		// After writing, adds the length to sentBytes, recomputes byteProgress and posts message
		// 2. For example, 10 of 40 bytes gives 25, while a totalBytes of 0 or a sentBytes past it
		// gives 100. An IOException calls reconnect and returns false without resending.
		try {
			if(outputStream == null){
				Log.e("PrintHelper", "outStream=null");
				return false;
			}
			outputStream.write(data);
			if (data != null) {
				sentBytes += data.length;
				if (totalBytes > 0 && sentBytes <= totalBytes) {
					byteProgress = (int) (((float) sentBytes / (float) totalBytes) * 100);
				} else {
					byteProgress = 100;
				}
				Message msg = new Message();
				msg.what = 2;
				handler.sendMessage(msg);
			}
		} catch (IOException e) {
			reconnect();
			return false;
		} catch (Exception e) {
			Log.e("PrintHelper", classpublic.describeException(e));
			if (dialog != null) {
				dialog.dismiss();
			}
			return false;
		}
		return true;
	}

	/**
	 * 写入字节，不更新进度
	 *
	 * @param data
	 *            字节
	 * @return 是否写入成功
	 */
	public Boolean writeBytesQuietly(byte[] data) {
		// Unlike writeBytes, this does not update progress, and on an IOException it closes the
		// connection instead of reconnecting.
		try {
			if(outputStream == null){
				Log.e("PrintHelper", "outStream=null");
				return false;
			}
			outputStream.write(data);
		} catch (IOException e) {
			closeConnection2();
			return false;
		} catch (Exception e) {
			Log.e("PrintHelper", classpublic.describeException(e));
			if (dialog != null) {
				dialog.dismiss();
			}
			return false;
		}
		return true;
	}

	/**
	 * 转化为错误文字
	 *
	 * @param errorCode
	 *            错误代码
	 * @return 错误代码文字
	 */
	public static String getErrorMessage(int errorCode) {
		// Character cases compare by their code, so 'Q' matches 81. Unlisted codes, including the
		// -65535 that the print methods return on exceptions, give an empty string.
		switch (errorCode) {
			case 0:
				return "正常";
			case -1:
				return "命令格式错误";
			case 'Q':
				return "打印机缺纸";
			case 'R':
				return "打印机版本不匹配";
			case 'C':
				return "打印机正在繁忙";
			case 'B':
				return "命令格式错误";
			case -2:
				return "设备错误";
			case -3:
				return "图片包头发送失败";
			case -99:
				return "通信超时";
			case 152:
				return "其他错误";
			default:
				return "";
		}
	}

	/**
	 * 消息处理器
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case 1:
					try {
						// The dialog is stored in dialog so that the failure paths in this class
						// can dismiss it.
						AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
						dialogBuilder.setTitle(2131755154);
						dialogBuilder.setIcon(R.drawable.icon);
						LayoutInflater inflater = LayoutInflater.from(context);
						View layout = inflater.inflate(R.layout.layout_selm, null);
						// 交易进度
						pageText = (TextView) layout.findViewById(R.id.pageText);
						sizeText = (TextView) layout.findViewById(R.id.sizeText);
						pageText.setText("1/1");
						sizeText.setText("0/0K");
						progressBar = (ProgressBar) layout.findViewById(R.id.horizontal);
						byteProgressBar = (ProgressBar) layout
								.findViewById(R.id.ps_progress);

						dialogBuilder.setView(layout);

						dialogBuilder.setNegativeButton(2131755069,
								new DialogDismissListener(PrintHelper.this));
						dialog = dialogBuilder.create();
						dialog.show();
					} catch (Exception e) {
						Log.e("PrintHelper", classpublic.describeException(e));
					}
					break;
				case 2:
				try {
					// Page percent is pageIndex * 100 / pageCount, so page 2 of 4 gives 50; a
					// pageCount of 0 or an index past the count gives 100.
					if (pageCount > 0 && pageIndex <= pageCount) {
						percent = pageIndex * 100 / pageCount;
					} else {
						percent = 100;
					}
					if (progressBar != null) {
						progressBar.setProgress(percent);
					}
					// These views exist only after message 1, so a message 2 handled earlier
					// throws and is only logged.
					byteProgressBar.setProgress(byteProgress);
					pageText.setText(pageIndex + "/" + pageCount);
					sizeText.setText(String.format("%.2f", (float)sentBytes/1000)
							+ "K/"
							+ String.format("%.2f", (float)totalBytes/1000)
							+ "K");
				} catch (Exception e) {
					Log.e("PrintHelper", classpublic.describeException(e));
				}
				break;
				case 101:
					if (dialog != null) {
						dialog.dismiss();
					}
					break;
			}
		}
	};
}
