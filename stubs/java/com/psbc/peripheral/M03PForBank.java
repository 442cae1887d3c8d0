/*
 * Stand-in for the bank's base class com.psbc.peripheral.M03PForBank, which the bank's app brings.
 * It declares the calls that com.brilavex.peripheral.M03PForBank implements, so that the app can
 * call them through the bank's type. Not packaged in the SDK's jar.
 */
package com.psbc.peripheral;

public abstract class M03PForBank {
	public abstract int SDSS_ICPowerOff(int ICType);

	public abstract int SDSS_GetICCardInfo(int ICType, byte[] AIDList, byte[] TagList, byte[] UserInfo,
			byte[] IcTrack2Data);

	public abstract int SDSS_GetARQC(int ICType, byte[] TxData, byte[] AIDList, byte[] ARQC, byte[] TrAppData);

	public abstract int SDSS_ExecuteScript(int ICType, byte[] Txdata, byte[] ARPC, byte[] lpicappdata,
			byte[] ScriptResult, byte[] TC);

	public abstract int SDSS_GetDetail(int ICType, byte[] AIDList, byte[] TxDtailRet);
}
