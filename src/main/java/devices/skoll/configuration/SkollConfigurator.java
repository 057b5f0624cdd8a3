/*
 * Erases, programs and verifies flash from a setup's bit stream through native methods, on a
 * thread of its own. The caller constructs it, calls InitConfigurator to open the device and store
 * the handle in DeviceInfo, sets a callback, and then starts run. Each step runs only if its flag
 * is set and the previous call returned 1. The device is then closed, the handle is zeroed, and 4
 * or 5 is posted to the callback on the FX thread.
 */
package devices.skoll.configuration;

import bitstream.BitStream;

import devices.devicedb.DeviceInfo;

import exception.IFCEException;

import java.io.IOException;

import javafx.application.Platform;

public class SkollConfigurator implements Runnable{

	private DeviceInfo SkollInfo;
	SkollConfigurationSetup SkollConfigSetup;
	private BitStream BitStream;
	private Callback ProgressCallBack;
	private Boolean auto = false;

	static {
		// Loads the native library once, when the class is first initialized; if the library
		// cannot be found, loading fails with an UnsatisfiedLinkError.
		System.loadLibrary("libifcel");
	}
	
	/**
	 * Returns the handle that InitConfigurator stores in DeviceInfo; every other native method
	 * takes this handle.
	 */
	private native long SkollInitConfigurator(DeviceInfo deviceInfo);
	private native void SkollAssertProgB(long DeviceHandle, boolean AssertReset);	
	private native int SkollBulkErase(long DeviceHandle);
	private native int SkollSectorErase(long DeviceHandle, int FileSize);
	private native int SkollProgramFlash(long DeviceHandle, byte[] data, int nLength);
	private native int SkollVerifyFlash(long DeviceHandle, byte[] data, int nLength);
	private native int SkollDeInitConfigurator(long DeviceHandle);
	
	/**
	 * Leaves the BitStream field null, so setBitStream must be called before run.
	 */
	public SkollConfigurator(DeviceInfo SkollInfo){
		this.SkollInfo = SkollInfo;		
		SkollConfigSetup = new SkollConfigurationSetup(new BitStream(""));
		ProgressCallBack = null;
	}

	public SkollConfigurator(DeviceInfo SkollInfo, SkollConfigurationSetup SkollConfigSetup){
		this.SkollInfo = SkollInfo;
		this.SkollConfigSetup = SkollConfigSetup;
		BitStream = SkollConfigSetup.getBitStream();	
		ProgressCallBack = null;
	}

	public SkollConfigurator(DeviceInfo SkollInfo, SkollConfigurationSetup SkollConfigSetup, Boolean auto){
		this.SkollInfo = SkollInfo;
		this.SkollConfigSetup = SkollConfigSetup;
		BitStream = SkollConfigSetup.getBitStream();
		this.auto = auto;
		ProgressCallBack = null;
	}

	
	public interface Callback {
		void iAmDone(int Action,int Progress);
		void prog_update(int action,double Progress);
	}

	public void InitConfigurator() throws IFCEException{	
		SkollInfo.setFTHandle(SkollInitConfigurator(SkollInfo));
	}
	
	public void setBitStream(BitStream bitStream) {
		BitStream = bitStream;
	}
	
	public void setProgressCallback(Callback ProgressCallBack){
			this.ProgressCallBack = ProgressCallBack;
	}
	 public void AssertProgB(boolean Assert){
		 SkollAssertProgB(SkollInfo.getFTHandle(),Assert);
	 }
	@Override
	public void run() {
		
		try {
			
			// May throw the IOException handled below.
			byte[] bitStreamData = BitStream.GetData();
			// The native calls return 1 on success
			int status = 1;
			
			if(SkollConfigSetup.isErase()){
				// The erase is sized by the length of the bit stream data.
				status = SkollSectorErase(SkollInfo.getFTHandle(), bitStreamData.length);
			}
			
			if(SkollConfigSetup.isProgram() && status == 1){
				status = SkollProgramFlash(SkollInfo.getFTHandle(), bitStreamData, bitStreamData.length);
			}
			
			if(SkollConfigSetup.isVerify() && status == 1){
				status = SkollVerifyFlash(SkollInfo.getFTHandle(), bitStreamData, bitStreamData.length);
			}
			
			// The device is released whether the steps succeeded or not, so InitConfigurator must
			// be called again before another run.
			SkollDeInitConfigurator(SkollInfo.getFTHandle());
			SkollInfo.setFTHandle(0L);
			
			// Report 4 when finished successfully, 5 on failure
			if(status == 1 ){
				ProgressCallback(4, 0);
			}else{
				ProgressCallback(5, 0);
			}
			

		} catch (IOException e) {
			e.printStackTrace();
			// Even on a read failure, the device is released and a failure (5) is reported.
			DeInitConfigurator();
			SkollInfo.setFTHandle(0L);
			ProgressCallback(5, 0);
		}

		

	}
	
	/**
	 * Callbacks are posted with Platform.runLater because this runs on the worker thread; iAmDone
	 * is used when auto is false, prog_update when it is true, and nothing happens without a
	 * callback.
	 */
	private void ProgressCallback(int Action, int Progress){

		if( (ProgressCallBack!= null ) & (!auto) ){
			Platform.runLater(new Runnable() {
				@Override
				public void run() 
				{
					ProgressCallBack.iAmDone(Action, Progress); 
				}});
		}else{
			if(ProgressCallBack!= null & auto){

				Platform.runLater(new Runnable() {
					@Override
					public void run() 
					{
						ProgressCallBack.prog_update(Action, Progress);
					}});
			}
		}

	}

	/**
	 * Does not zero the handle in DeviceInfo; callers do that themselves.
	 */
	public void DeInitConfigurator() {
		SkollDeInitConfigurator(SkollInfo.getFTHandle());
	}

	
		

}
