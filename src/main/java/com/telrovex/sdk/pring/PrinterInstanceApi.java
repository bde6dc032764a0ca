package com.telrovex.sdk.pring;

/**
 * Implemented by PrinterInstance. getInstance returns the static instance as this type.
 */
public interface PrinterInstanceApi {

    /**
     * 连接蓝牙打印机；结果经回调送达
     *
     * @param address address
     */
    void a(String address);

    /**
     * 设置连接回调
     *
     * @param putySppCallbacks putySppCallbacks
     */
    void setCallbacks(PutySppCallbacksImp putySppCallbacks);

    /**
     * 断开蓝牙连接
     *
     * @param address address
     * @return boolean
     */
    boolean disconnectDevice(String address);

    /**
     * 关闭连接
     */
    void closeConnection();
}
