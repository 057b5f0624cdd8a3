/*
 * Drives flash configuration of a Styx device through native methods loaded from libifcel. A
 * caller builds it with a setup, calls InitConfigurator to store the native handle on the
 * DeviceInfo, optionally sets a callback and then runs it, usually on its own thread. run performs
 * the enabled erase, program and verify steps in order, each only if the previous status was 1. It
 * then releases and zeroes the handle and reports 4 (success) or 5 (failure) on the FX thread.
 */
package devices.styx.configuration;

import bitstream.BitStream;

import devices.devicedb.DeviceInfo;

import exception.IFCEException;

import java.io.IOException;

import javafx.application.Platform;

public class StyxConfigurator implements Runnable {

    public interface Callback {
        void iAmDone(int Action, int Progress);
        void prog_update(int action, double Progress);
    }

    static {
        // Loaded when the class is initialized; if the library cannot be found, the class fails to
        // load.
        System.loadLibrary("libifcel");
    }

    private native long StyxInitConfigurator(DeviceInfo StyxInfo);
    private native void StyxAssertProgB(long FT_Handle, boolean Assert);
    private native int StyxBulkErase(long FT_Handle);
    private native int StyxSectorErase(long FT_Handle, int BitStreamLength);
    private native int StyxProgramFlash(long FT_Handle, byte[] BitStream, int BitStreamLength);
    private native int StyxVerifyFlash(long FT_Handle, byte[] BitStream, int BitStreamLength);
    private native int StyxDeInitConfigurator(long FT_Handle);

    private DeviceInfo StyxInfo;
    StyxConfigurationSetup StyxConfigSetup;
    private BitStream BitStream;
	private StyxConfigurator.Callback ProgressCallBack;
	/**
	 * Selects which callback method ProgressCallback calls: prog_update when true, iAmDone when
	 * false.
	 */
	private Boolean auto = false;

    /**
     * Takes a default setup (erase, program and verify), so run() needs only setBitStream first.
     * Identify uses just the handle-based calls.
     */
    public StyxConfigurator(DeviceInfo StyxInfo)  {
    	this.StyxInfo = StyxInfo;
    	this.StyxConfigSetup = new StyxConfigurationSetup(new BitStream(""));
    	this.ProgressCallBack = null;
    }

    public StyxConfigurator(DeviceInfo StyxInfo, StyxConfigurationSetup StyxConfigSetup)  {
    	this.StyxInfo = StyxInfo;
    	this.StyxConfigSetup = StyxConfigSetup;
    	this.BitStream = StyxConfigSetup.getBitStream();
    	this.ProgressCallBack = null;
    }
    
    public StyxConfigurator(DeviceInfo StyxInfo, StyxConfigurationSetup StyxConfigSetup, Boolean auto)  {
    	this.StyxInfo = StyxInfo;
    	this.StyxConfigSetup = StyxConfigSetup;
    	this.BitStream = StyxConfigSetup.getBitStream();
    	this.auto = auto;
    	this.ProgressCallBack = null;
    }

    public void InitConfigurator() throws IFCEException
    {
        // Every later native call reads the handle back from StyxInfo, so this must come before
        // run or AssertProgB.
        this.StyxInfo.setFTHandle(StyxInitConfigurator(this.StyxInfo));
    }

    public void setBitStream(BitStream bitStream) {
        this.BitStream = bitStream;
    }

    public void setProgressCallback(Callback progressCallBack) {
        this.ProgressCallBack = progressCallBack;
    }

    public void AssertProgB(boolean Assert)
    {
        StyxAssertProgB(this.StyxInfo.getFTHandle(), Assert);
    }

    @Override
    public void run()
    {
        try {
            byte[] bitStreamData = BitStream.GetData();
            // 1 means success; starting at 1 lets a disabled erase pass. Example: erase off,
            // program returns 1, verify returns 0, so the run reports 5.
            int status = 1;
            // start operations
            if (StyxConfigSetup.isErase()) {
                // Erases only as many sectors as the bitstream length needs.
                status = StyxSectorErase(this.StyxInfo.getFTHandle(), bitStreamData.length);
            }

            if (StyxConfigSetup.isProgram() && status == 1) {
                status = StyxProgramFlash(this.StyxInfo.getFTHandle(), bitStreamData, bitStreamData.length);
            }

            if (StyxConfigSetup.isVerify() && status == 1) {
                status = StyxVerifyFlash(this.StyxInfo.getFTHandle(), bitStreamData, bitStreamData.length);
            }
            // The handle is released and zeroed whether the steps passed or failed.
            StyxDeInitConfigurator(this.StyxInfo.getFTHandle());
            this.StyxInfo.setFTHandle(0L);

            // 4: run succeeded, 5: run failed
            if (status == 1) {
                ProgressCallback(4, 0);
            } else {
                ProgressCallback(5, 0);
            }
        } catch (IOException e) {
            // A failure to read the bitstream data still releases the handle and reports 5.
            e.printStackTrace();
            DeInitConfigurator();
            this.StyxInfo.setFTHandle(0L);
            ProgressCallback(5, 0);
        }
    }

    private  void ProgressCallback(final int Action, final int Progress)
    {
    	// A null callback means no notification; both branches post through Platform.runLater so
    	// the callback runs on the FX thread.
    	if (this.ProgressCallBack != null & !auto) {
            // Update the progress in the App Thread
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                	ProgressCallBack.iAmDone(Action, Progress);
                }
            });
        } else if (this.ProgressCallBack != null & auto) {
        	Platform.runLater(new Runnable() {
                @Override
                public void run() {
                	ProgressCallBack.prog_update(Action, Progress);
                }
            });
        }
    }

    public void DeInitConfigurator()
    {
        StyxDeInitConfigurator(this.StyxInfo.getFTHandle());
    }

}
