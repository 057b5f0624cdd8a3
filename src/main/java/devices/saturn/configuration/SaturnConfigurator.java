/*
 * Runs one flash-programming job against a device through native calls on its own thread.
 * InitConfigurator opens the device and stores the returned handle in the DeviceInfo; run then
 * erases, programs and verifies as the setup's flags ask, closes and zeroes the handle, and
 * reports action 4 or 5 through the Callback on the FX thread. InitConfigurator must come before
 * run, since each native step reads the handle from the DeviceInfo.
 */
package devices.saturn.configuration;

import bitstream.BitStream;

import devices.devicedb.DeviceInfo;

import exception.IFCEException;

import java.io.IOException;

import javafx.application.Platform;

public class SaturnConfigurator implements Runnable {
	
	static{
	    // Loads the native library once, when the class is initialized; if it cannot be loaded,
	    // the class fails to initialize.
	    System.loadLibrary("libifcel");		
	}

	private DeviceInfo SaturnInfo;
	SaturnConfigurationSetup SaturnConfigSetup;
	private BitStream BitStream;
	private Callback ProgressCallBack;
	/**
	 * When true, results go to prog_update instead of iAmDone.
	 */
	private Boolean auto = false;
	
	private native long SaturnInitConfigurator(DeviceInfo FindDeviceInfo);
	private native void SaturnAssertProgB(long FTHandle, boolean Assertion);
	private native int SaturnBulkErase(long FTHandle);
	private native int SaturnSectorErase(long FTHandle, int length);
	private native int SaturnProgramFlash(long FTHandle, byte[] bitFileBuffer, int bitFileSize);
	private native int SaturnVerifyFlash(long FTHandle, byte[] bitFileBuffer, int bitFileSize);
    private native int SaturnDeInitConfigurator(long FTHandle);
    
    public SaturnConfigurator(DeviceInfo SaturnInfo){
    	this.SaturnInfo = SaturnInfo;
    	// Leaves BitStream unset, so setBitStream must be called before run.
    	SaturnConfigSetup = new SaturnConfigurationSetup(new BitStream(""));
    	ProgressCallBack = null;
    }
    
	public SaturnConfigurator(DeviceInfo SaturnInfo, SaturnConfigurationSetup SaturnConfigSetup){
		this.SaturnInfo = SaturnInfo;
		this.SaturnConfigSetup = SaturnConfigSetup;
		this.BitStream = SaturnConfigSetup.getBitStream();
		ProgressCallBack = null;
	}
	
	public SaturnConfigurator(DeviceInfo SaturnInfo, SaturnConfigurationSetup SaturnConfigSetup,Boolean auto){
		this.SaturnInfo = SaturnInfo;
		this.SaturnConfigSetup = SaturnConfigSetup;
		this.BitStream = SaturnConfigSetup.getBitStream();
		this.auto = auto;
		ProgressCallBack = null;
	}
	
	public void InitConfigurator() throws IFCEException{
		SaturnInfo.setFTHandle(SaturnInitConfigurator(SaturnInfo));		
	}
	
	public void setBitStream(BitStream BitStream){
		this.BitStream = BitStream;
	}
	
	public void setProgressCallback(Callback ProgressCallBack){
		this.ProgressCallBack = ProgressCallBack;
	}
	
	public void AssertProgB(boolean Assert){
		SaturnAssertProgB(SaturnInfo.getFTHandle(), Assert);
	}
	
	@Override
	public void run() {
		try{
			byte[] bitStreamData = BitStream.GetData();
			// Starts at 1 so skipped steps don't block later ones; each later step runs only while
			// status is still 1. E.g. erase off, program returns 1, verify returns 0 ends in
			// action 5.
			int status = 1;
			
			if(SaturnConfigSetup.isErase()){ //Erase before Program
				// Passes the stream's byte length as the erase size.
				status = SaturnSectorErase(SaturnInfo.getFTHandle(), bitStreamData.length);
			}
			
			if(SaturnConfigSetup.isProgram() && status == 1){
				status = SaturnProgramFlash(SaturnInfo.getFTHandle(), bitStreamData, bitStreamData.length);				
			}
			
			if(SaturnConfigSetup.isVerify() && status == 1){
				status = SaturnVerifyFlash(SaturnInfo.getFTHandle(), bitStreamData, bitStreamData.length);
			}
			
			// The handle is closed and zeroed whatever the status.
			SaturnDeInitConfigurator(SaturnInfo.getFTHandle());
			SaturnInfo.setFTHandle(0);
			
			if(status == 1){
					ProgressCallback(4, 0);			
			}
			else{
					ProgressCallback(5, 0);
			}
		}
		catch(IOException e){
			e.printStackTrace();
			DeInitConfigurator();
			SaturnInfo.setFTHandle(0);
			ProgressCallback(5, 0);
		}
	}
	
	/**
	 * Posts through Platform.runLater because the callback updates bound UI properties; with no
	 * callback set, nothing is reported.
	 */
	private void ProgressCallback(final int Action, final int Progress){
		if (ProgressCallBack != null & !auto) {				
			Platform.runLater(new Runnable() {
		         @Override
		         public void run(){
						ProgressCallBack.iAmDone(Action, Progress);
		      }
		    });
		}
		else if(ProgressCallBack != null & auto) {				
			Platform.runLater(new Runnable() {
		         @Override
		         public void run(){
						ProgressCallBack.prog_update(Action, Progress);
		      }
		    });
		}
	}
	
	public void DeInitConfigurator(){
		SaturnDeInitConfigurator(SaturnInfo.getFTHandle());
	}
	
    public interface Callback {
    	void prog_update(int Action, double Progress);
    	void iAmDone(int Action, int Progress);
    }
}
