/*
 * Runs one programming job on the board through a native library, on its own thread. The caller
 * builds it with device info and a setup, calls InitConfigurator to open the device, sets a
 * Callback, and then runs it. run() either writes the bitstream straight to the FPGA, or loads a
 * bundled BScan bitstream into the FPGA and then erases, programs and verifies the flash, each
 * step only after a status of 1. The handle is then closed and reset to 0. The result is reported
 * as action 4 for status 1 or 5 otherwise.
 */
package devices.mimasa7.configuration;

import bitstream.BitStream;

import devices.devicedb.DeviceInfo;

import exception.IFCEException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import javafx.application.Platform;

public class MimasA7Configurator implements Runnable{
	private DeviceInfo MimasA7Info;
    MimasA7ConfigurationSetup MimasA7ConfigSetup;
	private BitStream BitStream;
	/**
	 * Filled by LoadBScanBitstream with the bundled bitstream, header removed.
	 */
	private byte[] BScanData;
	private Callback ProgressCallBack;
	/**
	 * Chooses whether results go to prog_update (true) or iAmDone (false).
	 */
	private Boolean auto = false;
	
	static{
		//Load native library (Mimas A7 Configurator IFCE Library).
		System.loadLibrary("libifcel");
	}
	
	/*Native MimasA7 Configurator Interface */
	private native long MimasA7InitConfigurator(DeviceInfo deviceInfo, boolean keepB);
	private native void MimasA7AssertProgB(long ftHandle, boolean Assert);
	private native int MimasA7ProgFPGA(long ftHandle, byte[] BitStream, int BitStreamSize);
	private native int MimasA7BulkErase(long ftHandle);
	private native int MimasA7GetFlashJEDEC();
	private native int MimasA7SectorErase(long ftHandle, int BitStreamSize);
	private native int MimasA7ProgramFlash(long ftHandle, byte[] BitStream, int BitStreamSize);
	private native int MimasA7VerifyFlash(long ftHandle, byte[] BitStream, int BitStreamSize);
	private native int MimasA7DeInitConfigurator(long ftHandle, boolean PulsePROGB);
	
	/**
	 * Leaves the BitStream field unset; setBitStream supplies the stream that run() reads.
	 */
	public MimasA7Configurator(DeviceInfo MimasA7Info){
		this.MimasA7Info = MimasA7Info;
		this.MimasA7ConfigSetup = new MimasA7ConfigurationSetup(new BitStream(""));
		ProgressCallBack = null;
		BScanData =  null;
	}
	
	public MimasA7Configurator(DeviceInfo MimasA7Info, MimasA7ConfigurationSetup MimasA7ConfigSetup){
		this.MimasA7Info = MimasA7Info;
		this.MimasA7ConfigSetup = MimasA7ConfigSetup;
		this.BitStream = MimasA7ConfigSetup.getBitStream();
		ProgressCallBack = null;
		BScanData =  null;
	}
	
	public MimasA7Configurator(DeviceInfo MimasA7Info, MimasA7ConfigurationSetup MimasA7ConfigSetup, Boolean auto){
		this.MimasA7Info = MimasA7Info;
		this.MimasA7ConfigSetup = MimasA7ConfigSetup;
		this.BitStream = MimasA7ConfigSetup.getBitStream();
		this.auto = auto;
		ProgressCallBack = null;
		BScanData =  null;
	}
	
	public void InitConfigurator() throws IFCEException{
		// Every later native call reads this stored handle from the device info.
		MimasA7Info.setFTHandle(MimasA7InitConfigurator(MimasA7Info, false));
	}
	
	public void setBitStream(BitStream bitStream){
		this.BitStream = bitStream;
	}
	
	/* Program FPGA Bitstream callback interface */
	public interface Callback{
		void iAmDone(int Action, int progressPercentage);
		void prog_update(int Action, double progressPercentage);
	}
	
	public void setProgressCallback(Callback ProgressCallBack){
		this.ProgressCallBack = ProgressCallBack;
	}
	
	public void AssertProgB(boolean Assert){
		MimasA7AssertProgB(MimasA7Info.getFTHandle(), Assert);
	}

	@Override
	public void run() {
		try {
			byte[] bitStreamData = BitStream.GetData();
			
			boolean PulsePROGB = false;
			
			// Starts at the success value, so with neither FPGA nor Flash selected, or Flash with
			// no E/P/V enabled, nothing runs and success is reported.
			int status = 1;
			
			//Program FPGA
			if(MimasA7ConfigSetup.isProgramFPGA() == true){
				status = MimasA7ProgFPGA(MimasA7Info.getFTHandle(), bitStreamData, bitStreamData.length);
				
				// A native return of 0 is also counted as success.
				if(status == 0)
					status = 1;
			}	
			// Program Flash
			else if(MimasA7ConfigSetup.isProgramFlash() == true){
				if(MimasA7ConfigSetup.isErase() == true || MimasA7ConfigSetup.isProgram() == true || MimasA7ConfigSetup.isVerify() == true){
					//Load BScan SPI config bit stream
					LoadBScanBitstream();
					//Configure FPGA with BScan bit stream
					status = MimasA7ProgFPGA(MimasA7Info.getFTHandle(), BScanData, BScanData.length);
					//Check flash present, once the BScan bit stream is in
					if(status == 0 || status == 1)
						status = MimasA7GetFlashJEDEC();
					
					// Status here comes from the JEDEC check, or from a failed BScan load.
					if(status == 0)
						status = 1;
					
					
					if(status == 1){
						//Execute the operation according to the options
						if(MimasA7ConfigSetup.isErase() == true){
							// The erase is sized by the bitstream length. Setting PulsePROGB after
							// any flash step asks deinit to pulse PROG_B.
							status = MimasA7SectorErase(MimasA7Info.getFTHandle(), bitStreamData.length);
							PulsePROGB = true;
						}
						// Each step runs only while status is still 1, so a failed erase skips
						// program and verify.
						if(MimasA7ConfigSetup.isProgram() == true && status == 1){
							status = MimasA7ProgramFlash(MimasA7Info.getFTHandle(), bitStreamData, bitStreamData.length);
							PulsePROGB = true;
						}
						if(MimasA7ConfigSetup.isVerify() == true && status == 1){
							status = MimasA7VerifyFlash(MimasA7Info.getFTHandle(), bitStreamData, bitStreamData.length);
							PulsePROGB = true;
						}
					}
				}
			}
			
			// Reached after any returned status; the catch below does the same when a read fails.
			MimasA7DeInitConfigurator(MimasA7Info.getFTHandle(), PulsePROGB);
			MimasA7Info.setFTHandle(0L);
			
			//Callback to update UI with the final status
			if (status == 1){
				ProgressCallback(4, 0);
			}
			else{
				ProgressCallback(5, 0);
			}
			
		} catch (IOException e) {
			e.printStackTrace();
			// Closes without the PROG_B pulse, because the read failed before any flash step
			// finished.
			DeInitConfigurator();
			MimasA7Info.setFTHandle(0L);
			ProgressCallback(5, 0);
		}
		
	}
	/**
	 * Posts through Platform.runLater so the callback runs on the FX thread; with no callback set,
	 * nothing is posted.
	 */
	private void ProgressCallback(final int Action, final int progressPercentage){

		if(ProgressCallBack != null & !auto ){
			Platform.runLater(new Runnable() {

				@Override
				public void run() {
					
					ProgressCallBack.iAmDone(Action, progressPercentage);

				}			
			});
		}
		else if(ProgressCallBack != null & auto){
			Platform.runLater(new Runnable() {

				@Override
				public void run() {
					
					ProgressCallBack.prog_update(Action, progressPercentage);
					
				}			
			});
		}
	}

	public void DeInitConfigurator(){
		MimasA7DeInitConfigurator(MimasA7Info.getFTHandle(), false);
	}
	
	private void LoadBScanBitstream() throws IOException{
		ClassLoader classLoader = ClassLoader.getSystemClassLoader();
		ByteArrayOutputStream bostream = new ByteArrayOutputStream();
		
		// Read from the classpath through the system class loader, one byte at a time until -1.
		try(InputStream istream = classLoader.getResourceAsStream("resources/bscan_spi/bscan_mimas_a7_xc7a50tfgg484.bit")){
			int reads = istream.read();
			
			while(reads != -1){
				bostream.write(reads);
				reads = istream.read();
			}
		}
		
	    BScanData = bostream.toByteArray();
	    
	    //Strip meta info of bit stream and keep configuration stream only
        byte syncWord[] = {(byte) 0xAA, (byte) 0x99, (byte) 0x55, (byte) 0x66};
        
        // Only the first 512 bytes are searched; a shorter resource is padded with zeros by
        // copyOfRange.
        byte[] header = Arrays.copyOfRange(BScanData, 0, 512);
        
        String headerStr = new String(header);
        
        String syncWordStr = new String(syncWord);
        
        // The index of the marker in the string is used as the byte offset into the data.
        int configStreamOffset = headerStr.indexOf(syncWordStr);
	    
	    // Keeps the data from the marker to the end and drops the header before it.
	    BScanData = Arrays.copyOfRange(BScanData, configStreamOffset, BScanData.length);
	    
	}
}
