package com.brilavex.peripheral;

/**
 * Constant order defines ordinal() and compareTo. Inserting or reordering constants changes those
 * values. Success and failure values are interleaved, so no ordinal range separates them.
 */
public enum globalEnum {

	// 通信返回结果枚举
	ComDataSuccess, // 通信成功
	ComDataHeadError, // 通信数据包头错误
	ComDataLenErr, // 通信数据长度错误
	ComDataCRCErr, // 通信数据CRC校验错误
	ComDataOtherErr, // 通信其它类型错误
	CmdRunError, // 命令运行错误
	SendMessageSuccess, // 通信发送数据成功
	SendMessageFailed, // 通信发送数据失败
	ReceiveMessageSuccess, // 接收通信内容成功
	ReceiveMessageFailed, // 接收通信内容失败

	// 加解密结果枚举
	EncryptSuccess, // 加密成功
	EncryptFailed, // 加密失败
	DecryptSuccess, // 解密成功
	DecryptFailed, // 解密失败 

	// MD5运算结果枚举
	MD5Success, // 计算MD5成功
	MD5Failed, // 计算MD5失败

	// 写文件结果枚举
	FileWriteSuccess, // 写文件成功
	FileWriteFailed, // 写文件失败

	// 获取证书相关信息 
	GetEncSuccess, // 证书加密成功 
	GetDncError, // 证书解密失败 
	GetDncSuccess,// 证书解密成功

	// 扫描二代证数据采集结果
	GetDataBuffer_My_DeEncrypt_Func_Error, // 解密出错
	GetDataBuffer_Validation_Error, // 数据不完整
	GetDataBufferSuccess, // 读取成功
	GetData_WriteTxt_Error, // 保存文本文件失败
	GetData_WritePic_Error, // 保存照片文件失败
	GetIndentiyCardDataSuccess, //读取身份证数据成功 


}
