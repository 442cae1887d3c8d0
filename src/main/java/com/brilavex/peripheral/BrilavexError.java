/*
 * Integer result codes for the peripheral layer: 0 means success and every failure is negative,
 * grouped by range, with -20xx for gateway and device handling, -21xx for the serial communication
 * layer and -22xx for the fingerprint device. The constants are static finals compared by value,
 * so each must keep a number no other constant uses. The one instance field lets an object carry a
 * single code, starting at OK.
 */
package com.brilavex.peripheral;

public final class BrilavexError
{
   // 网关的返回定义
	public final static int OK = 
		// 正常
		0;

	/**
	 * FAIL at -2000 is the generic failure; the specific gateway codes count down from -2001, and
	 * some numbers in the run, such as -2005, are not assigned.
	 */
	public final static int FAIL = 
		// 失败
		-2000;

	public final static int WRONG_CONNECTION = 
		// 错误的设备连接
		-2001;

	public final static int DEVICE_BUSY = 
		// 设备忙
		-2002;

	public final static int DEVICE_NOT_OPEN = 
		// 未打开设备或未调用IsConnected
		-2003;

	public final static int TIMEOUT = 
		// 超时
		-2004;

	public final static int WRONG_PARAMETER = 
		// 错误的参数
		-2006;

	public final static int INIT_FAIL = 
		// 初始化失败
		-2008;

	public final static int UNKNOWN_ERROR = 
		// 未知错误
		-2009;

	public final static int NOT_SUPPORT = 
		// 不支持的功能
		-2010;

	public final static int DEVICE_NOT_FOUND = 
		// 找不到任何设备
		-2012;

	public final static int DEVICE_REOPEN = 
		// 设备重复打开或未关闭
		-2013;

	public final static int DEVICE_OPEN_FAIL = 
		// 打开设备失败
		-2014;

	public final static int DEVICE_CHECK_FAIL = 
		// 设备检查失败
		-2015;

	public final static int DEVICE_CLOSE_FAIL = 
	    // 关闭设备失败
		-2016;
	
	public final static int SET_BAUD_RATE_FAIL = 
		// 设置波特率失败
		-2017;

	public final static int DEVICE_POWERON_FAIL = 
		// 设备打开失败
		-2018;                                                

	public final static int DEVICE_POWEROFF_FAIL = 
		// 设备关闭失败
		-2019;  
	
	// 通讯层返回
	public final static int COMM_WRONG_HEAD = 
		// 错误的包头
		-2101;
	public final static int COMM_INVALID_CHECKSUM = 
		// 包校验错误
		-2102;
	public final static int COMM_INVALID_DATA_SIZE = 
		// 包长度错误
		-2103;

	public final static int COMM_UART_INIT_FAIL = 
		// 串口初始化失败
		-2104;

	public final static int COMM_UART_NOT_SUPPORT_BAUD_RATE = 
		// 不支持的串口波特率
		-2105;

	public final static int COMM_INVALID_PORT = 
		// 不合法的串口端口
		-2106;

	/**
	 * -2107 closes the communication block; fingerprint codes start at -2201.
	 */
	public final static int COMM_OUT_OF_SYNC = 
	    // 收发不同步
		-2107;

	// 指纹设备返回
	public final static int RECV_PACKAGE_ERROR = 
		// 接收数据包有错
		-2201;

	public final static int NO_FINGER = 
		// 没有手指按在传感器上
		-2202;

	public final static int COLLECT_FP_ERROR = 
		// 录入指纹图象失败
		-2203;

	public final static int FINGER_TOO_DRY = 
		// 手指太干燥
		-2204;

	public final static int FINGER_TOO_WET = 
		// 手指太湿
		-2205;

	public final static int FINGER_TOO_NOISE = 
		// 指纹图象太干噪乱
		-2206;

	public final static int CHAR_NOENOUGH = 
		// 指纹图象正常,但特征点太少(或面积太小)而生成不了指纹特征
		-2207;

	public final static int FINGER_NO_MATCH = 
		// 指纹不匹配
		-2208;

	public final static int SERARCH_NO_RESULT = 
		// 没搜索到指纹
		-2209;

	public final static int CHAR_MERGE_ERROR = 
		// 特征文件合并失败
		-2210;

	public final static int SEQUENCE_EXCEED_SCOPE = 
		// 序号值超过指纹库范围
		-2211;

	public final static int READ_CHAR_FROM_FLASH_ERROR = 
		// 从FLASH库读取模板出错
		-2212;

	public final static int UPLOAD_CHAR_ERROR = 
		// 模板上传错误
		-2213;

	public final static int SEND_DATA_ERROR = 
		// 模块后续数据包发送失败
		-2214;

	public final static int UPLOAD_IMG_ERROR = 
		// 模块指纹图像处理生成原始数据失败
		-2215;

	public final static int DOWNLOAD_CHAR_ERROR = 
		// 模块将指纹特征文件下载到FLASH库异常
		-2216;            

	/**
	 * Mutable and per instance, unlike every constant above; a new BrilavexError reports OK (0)
	 * until a caller stores another code here.
	 */
	public int iErrorCode = OK;
}
