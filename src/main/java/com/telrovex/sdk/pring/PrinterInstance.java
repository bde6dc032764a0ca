/*
 * Wraps a shared SPP Bluetooth API object for printer connections and listens to its events. The
 * first construction creates the static fscSppApi and fills in its Bluetooth manager and adapter
 * fields. Every construction then hands a new anonymous listener to m. Incoming bytes are appended
 * to a leftover buffer, scanned for one frame with a fixed three-byte header and a 16-bit length,
 * logged as hex and merged into partialResponse. Connect and disconnect events go to the
 * PutySppCallbacksImp stored with setCallbacks, looked up through the static instance field, which
 * must hold a PrinterInstance whenever events arrive.
 */
package com.telrovex.sdk.pring;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.util.Log;

import com.brinovia.bean.BluetoothDeviceWrapper;
import com.brinovia.controler.FscSppApiImp;
import com.brinovia.controler.FscSppCallbacksImp;
import com.telrovex.sdk.utils.PrintUtils;

public class PrinterInstance implements PrinterInstanceApi {

    public static PrinterInstanceApi instance;
    /**
     * Shared by all instances and created only once, so later constructions reuse it and only add
     * another listener.
     */
    public static FscSppApiImp fscSppApi;

    public PutySppCallbacksImp callbacks;
    /**
     * Bytes left over from earlier receive calls: an incomplete frame, or a tail that may still
     * start a header; starts empty.
     */
    public byte[] buffer = {};
    /**
     * Static, so the hex reassembly state is shared by all instances.
     */
    public static String partialResponse = "";

    public PrinterInstance(Context context) {
        if (fscSppApi == null) {
            fscSppApi = FscSppApiImp.getInstance(context);
            // 获取蓝牙管理器和适配器（尚未设置时）
            if ((fscSppApi.i != null
                    || (fscSppApi.i = (BluetoothManager) FscSppApiImp.A.getSystemService("bluetooth")) != null)
                    && fscSppApi.h == null) {
                fscSppApi.h = fscSppApi.i.getAdapter();
            }
        }

        fscSppApi.m(new FscSppCallbacksImp() {
            @Override
            public void c(BluetoothDevice bluetoothDevice, int i, byte[] bytes) {
                if (((PrinterInstance) PrinterInstance.instance).callbacks != null) {
                    // 此事件不转发给回调
                }
            }


            /**
             * 收到蓝牙发来数据
             */
            @Override
            public void e(byte[] bytes, String s, String s1) {
                if (((PrinterInstance) PrinterInstance.instance).callbacks != null) {
                    // 此事件不转发给回调
                }

                // 初始化完整数据缓冲区
                int DEFAULT_VALUE = 0;
                // Leftover bytes come first, then the new chunk, so a frame split across calls is
                // rejoined; for example, 3 stored bytes plus 10 new ones give a 13-byte array.
                byte[] full = new byte[buffer.length + bytes.length];
                System.arraycopy(buffer, DEFAULT_VALUE, full, DEFAULT_VALUE, buffer.length);
                System.arraycopy(bytes, DEFAULT_VALUE, full, buffer.length, bytes.length);

                // 寻找并提取感兴趣的数据段
                int headerSize = 5;
                int bufferIndex = DEFAULT_VALUE;
                // Scans byte by byte for a header and stops at the first frame found or when fewer
                // than five bytes remain; bytes before that point are dropped in every branch.
                while (bufferIndex < full.length) {
                    // 确保至少剩下头大小的字节
                    if (bufferIndex + headerSize > full.length) {
                        // No header found so far: only the last one to four bytes are kept, since
                        // a header may begin there; for example, 10 bytes without one keep indices
                        // 6 to 9.
                        buffer = PrintUtils.copyRange(full, bufferIndex, full.length - bufferIndex);
                        break;
                    }

                    // 检查是否是数据帧的开头
                    if (full[bufferIndex] == 29 &&
                            full[bufferIndex + 1] == 40 &&
                            full[bufferIndex + 2] == 76) {

                        // 提取数据长度并检查是否足够长
                        int dataLength = (full[bufferIndex + 3] & 0xFF) + ((full[bufferIndex + 4] & 0xFF) << 8);
                        // The payload has not fully arrived yet, so everything from the header on
                        // is kept until more bytes come.
                        if (dataLength > full.length - (bufferIndex + headerSize)) {

                            buffer = PrintUtils.copyRange(full, bufferIndex, full.length - bufferIndex);
                        } else if (dataLength < full.length - (bufferIndex + headerSize)) {

                            // What follows the handled frame is kept for the next call.
                            int frameEnd = bufferIndex + headerSize + dataLength;
                            // Example: 20 bytes with the header at 0 and length 10 make the frame
                            // end at 15, so bytes 15 to 19 stay buffered.
                            buffer = PrintUtils.copyRange(full, frameEnd, full.length - frameEnd);
                            PrintUtils.copyRange(full, bufferIndex, dataLength + headerSize);

                        } else {

                            // The frame fills the data exactly, so nothing remains to buffer.
                            buffer = new byte[]{ };
                            PrintUtils.copyRange(full, bufferIndex, dataLength + headerSize);
                        }
                        // Only one frame is handled per call; any further frame stays in buffer
                        // until the next receive.
                        break;
                    } else {
                        bufferIndex++;
                    }
                }

                // The hex text is built from the new chunk only, not the rejoined data; each byte
                // gives two uppercase digits, for example 0xF2 gives "F2" because the mask drops
                // the sign extension.
                int ONES = 15;
                int BASE = 10;
                int ALPHA = 65;
                int length = bytes.length;
                StringBuffer result = new StringBuffer();
                for (int i = 0; i < length; i++) {
                    int high = ((bytes[i] >> 4) & ONES);
                    if (high > 9) {
                        high = ALPHA + (high - BASE);
                    } else {
                        high = '0' + high;
                    }
                    result.append((char) high);

                    int low = (bytes[i] & ONES);
                    if (low > 9) {
                        low = ALPHA + (low - BASE);
                    } else {
                        low = '0' + low;
                    }
                    result.append((char) low);
                }
                String originBinaryString = result.toString();
                Log.i("TAG", "接收到机器返回数据：" + originBinaryString);
                // Rebuilds "123456" from pieces arriving as "12"+"34"+"56", "1234"+"56" or
                // "12"+"3456"; a piece out of order, or any other text, just replaces
                // partialResponse.
                switch (originBinaryString) {
                    case "12":
                        partialResponse = "12";
                        break;
                    case "34":
                        if ("12".equals(partialResponse)) {
                            originBinaryString = partialResponse + "34";
                        }
                        partialResponse = originBinaryString;
                        break;
                    case "56":
                        if ("1234".equals(partialResponse)) {
                            originBinaryString = partialResponse + "56";
                        }
                        partialResponse = originBinaryString;
                        break;
                    case "1234":
                        partialResponse = "1234";
                        break;
                    case "3456":
                        if ("12".equals(partialResponse)) {
                            originBinaryString = partialResponse + "3456";
                        }
                        partialResponse = originBinaryString;
                        break;
                    default:
                        partialResponse = originBinaryString;
                        break;
                }
            }

            @Override
            public void h(BluetoothDeviceWrapper bluetoothDeviceWrapper, int i) {
                if (((PrinterInstance) PrinterInstance.instance).callbacks != null) {
                    // 此事件不转发给回调
                }
            }

            @Override
            public void n(int i, int i1) {
                if (((PrinterInstance) PrinterInstance.instance).callbacks != null) {
                    // 此事件不转发给回调
                }
            }

            @Override
            public void o() {
                if (((PrinterInstance) PrinterInstance.instance).callbacks != null) {
                    // 此事件不转发给回调
                }
            }

            @Override
            public void j(BluetoothDevice bluetoothDevice) {
                // Forwards disconnects to the registered callbacks; nothing happens when none are
                // set.
                PrinterInstance printer = (PrinterInstance) PrinterInstance.instance;
                if (printer.callbacks != null) {
                    printer.callbacks.onDeviceDisconnected(bluetoothDevice);
                }
            }

            @Override
            public void i(BluetoothDevice bluetoothDevice) {
                // Connect events are forwarded the same way.
                PrinterInstance printer = (PrinterInstance) PrinterInstance.instance;
                if (printer.callbacks != null) {
                    printer.callbacks.onDeviceConnected(bluetoothDevice);
                }
            }

            @Override
            public void m(BluetoothDevice bluetoothDevice, int i) {
                if (((PrinterInstance) PrinterInstance.instance).callbacks != null) {
                    // 此事件不转发给回调
                }
            }

            @Override
            public void a(String s, String s1, String s2) {
                if (((PrinterInstance) PrinterInstance.instance).callbacks != null) {
                    // 此事件不转发给回调
                }
            }
        });
    }

    public static PrinterInstanceApi getInstance() {
        return instance;
    }

    @Override
    public void a(String address) {
        // Requires an earlier construction to have created fscSppApi.
        fscSppApi.connect(address);
    }

    @Override
    public void setCallbacks(PutySppCallbacksImp callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public boolean disconnectDevice(String address) {
        // Logs the failure and returns false instead of calling into an API that was never
        // created.
        if (fscSppApi == null) {
            Log.e("printer", "close failed! fscSppApi is null");
            return false;
        }
        return fscSppApi.d(address);
    }

    @Override
    public void closeConnection() {
        // Same guard as disconnectDevice, but the failure is only logged.
        if (fscSppApi == null) {
            Log.e("printer", "close failed! fscSppApi is null");
            return;
        }
        fscSppApi.g();
    }
}
