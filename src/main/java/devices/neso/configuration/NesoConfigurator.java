package devices.neso.configuration;

import bitstream.BitStream;

import devices.devicedb.DeviceInfo;

import exception.IFCEException;

import java.io.IOException;

import javafx.application.Platform;

/**
 * Runs the erase, program and verify steps on its own thread, using the handle stored in the
 * DeviceInfo.
 */
public class NesoConfigurator implements Runnable{

	static{
		// Loaded once when the class is initialised. Every native method below depends on it.
		System.loadLibrary("libifcel");
	}

	/**
	 * DeviceInfo object holds the FT Handle of currently opened NESO
	 */
	private DeviceInfo NesoInfo;
	
	NesoConfigurationSetup NesoConfigSetup;
	
	/**
	 * NESO's Bitstream for SPI Flash Configuration
	 */
	private BitStream BitStream;
	
	private Callback ProgressCallBack;
	
	private Boolean auto = false;
	
	/**
	 * Both methods are invoked on the JavaFX application thread through Platform.runLater.
	 */
	public static interface Callback {
	    public void iAmDone(int action, int progress);
	    public void prog_update(int action, double progress);
	}

	private native long NesoInitConfigurator(DeviceInfo deviceInfo);
	/**
	 * Asserts or releases FPGA's PROGB pin
	 * @param handle FTDI Handle
	 * @param assertValue
	 */
	private native void NesoAssertProgB(long handle, boolean assertValue);
	private native int NesoBulkErase(long handle);
	private native int NesoSectorErase(long handle, int length);
	private native int NesoProgramFlash(long handle, byte[] data, int length);
	private native int NesoVerifyFlash(long handle, byte[] data, int length);
	private native int NesoDeInitConfigurator(long handle);
	
	/**
	 * Constructor without a configuration setup from the list: run uses a default setup (erase,
	 * program and verify) with the bit stream given through setBitStream
	 * @param NesoInfo Successfully opened DeviceInfo object
	 */
	public NesoConfigurator(DeviceInfo NesoInfo)
	{
		this.NesoInfo = NesoInfo;
		NesoConfigSetup = new NesoConfigurationSetup(new BitStream(""));
		ProgressCallBack = null;
	}
	
	/**
	 * Constructor for configurator from NESO Configuration list
	 * @param NesoInfo DeviceInfo object of NESO device
	 * @param NesoConfigSetup A Bitstream configuration setup from list
	 */
	public NesoConfigurator(DeviceInfo NesoInfo, NesoConfigurationSetup NesoConfigSetup)
	{
		this.NesoInfo = NesoInfo;
		this.NesoConfigSetup = NesoConfigSetup;
		// The setup is dereferenced here, so a null setup throws NullPointerException.
		this.BitStream = NesoConfigSetup.getBitStream();
		ProgressCallBack = null;
	}
	
	/**
	 * Constructor for configurator from NESO Configuration list
	 * @param NesoInfo DeviceInfo object of NESO device
	 * @param NesoConfigSetup A Bitstream configuration setup from list
	 * @param auto Report results through prog_update instead of iAmDone
	 */
	public NesoConfigurator(DeviceInfo NesoInfo, NesoConfigurationSetup NesoConfigSetup, Boolean auto)
	{
		this.NesoInfo = NesoInfo;
		this.NesoConfigSetup = NesoConfigSetup;
		this.BitStream = NesoConfigSetup.getBitStream();
		this.auto = auto;
		ProgressCallBack = null;
	}
	
	/**
	 * We have to call InitConfigurator first before doing inturn all erasing,
	 * programming and verifying
	 * @throws IFCEException Exception due to improper handling of FT handle 
	 */
	public void InitConfigurator() throws IFCEException
	{
		// The native handle is kept in the DeviceInfo, and every later native call reads it from
		// there.
		NesoInfo.setFTHandle(NesoInitConfigurator(NesoInfo));
	}
	/**
	 * Sets the bit stream to configure
	 * @param bitStream NESO Bitstream
	 */
	public void setBitStream(BitStream bitStream)
	{
		this.BitStream = bitStream;
	}
	/**
	 * Register a callback for updating the UI side while configuration is in progress
	 * @param ProgressCallBack
	 */
	public void setProgressCallback(Callback ProgressCallBack)
	{
		this.ProgressCallBack = ProgressCallBack;
	}
	/**
	 * Asserts or releases FPGA's PROGB pin
	 * @param Assert
	 */
	public void AssertProgB(boolean Assert)
	{
		this.NesoAssertProgB(NesoInfo.getFTHandle(), Assert); 
	}
	
	@Override
	public void run() {
		try {
			byte[] bitStreamData = BitStream.GetData();
			// 1 means success. Starting at 1 lets a step run when earlier steps are disabled. The
			// first result other than 1 skips all later steps.
			int status = 1;
			if (NesoConfigSetup.isErase()) {
				// The length of the stream data sets how much flash is erased, so the erased area
				// matches the image size.
				status = NesoSectorErase(NesoInfo.getFTHandle(), bitStreamData.length);
			}
			if (NesoConfigSetup.isProgram() && status == 1 ) {
				status = NesoProgramFlash(NesoInfo.getFTHandle(), bitStreamData, bitStreamData.length);
			}
			if (NesoConfigSetup.isVerify() && status == 1 ) {
				status = NesoVerifyFlash(NesoInfo.getFTHandle(), bitStreamData, bitStreamData.length);
			}
			// The handle is released after the steps, whatever their result, and then zeroed so it
			// is not reused.
			NesoDeInitConfigurator(NesoInfo.getFTHandle());
			//Handle is closed after configuration, clear it
			NesoInfo.setFTHandle(0);
			// 4: configuration good, 5: configuration error
			if (status == 1)
				ProgressCallback(4, 0);
			else
				ProgressCallback(5, 0);
		}  catch (IOException e) {
			e.printStackTrace();
			DeInitConfigurator();
			NesoInfo.setFTHandle(0);
			ProgressCallback(5, 0);
		}

	}
	/**
	 * Method handling the callbacks
	 * @param Action
	 * @param Progress
	 */
	private void ProgressCallback(final int Action, final int Progress) {
		// auto chooses the receiving method. Nothing is reported when no callback is registered.
		if((ProgressCallBack!=null)&(!auto)) {
			Platform.runLater(new Runnable() {
				@Override
				public void run() {
					NesoConfigurator.this.ProgressCallBack.iAmDone(Action,Progress);
				}
			});			
		}
		else if(ProgressCallBack!=null&&auto)
		{
			Platform.runLater(new Runnable() {
				@Override
				public void run() {
					NesoConfigurator.this.ProgressCallBack.prog_update(Action, Progress);
				}
			});								
		}
	}
	
	public void DeInitConfigurator()
	{
		NesoDeInitConfigurator(NesoInfo.getFTHandle());
	}
	
}
