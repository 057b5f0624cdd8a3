/*
 * Holds one bit-stream programming job: which of erase, program and verify to run, the bit stream
 * and its shown file name, address and range values, and live progress and status. The boolean
 * options live in JavaFX properties so list-cell toggles can bind to them, while plain getters and
 * setters annotated for JAXB let the job list be written to XML and read back. The configurator
 * reads the option flags, and the view controller sets progress and action from its callback.
 */
package devices.saturn.configuration;

import bitstream.BitStream;

import java.io.File;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;

public class SaturnConfigurationSetup {
	private BooleanProperty Erase = new SimpleBooleanProperty(true);	
	private BooleanProperty Program = new SimpleBooleanProperty(true);
	private BooleanProperty verify = new SimpleBooleanProperty(true);
	private StringProperty BitStreamFileName;
	private long baseddrAddr;
	private long basebramAddr;
	private long ddrRange;
	private long bramRange;
	
	private File file;
	
	
	/** Calculates the progress of the Current Operation**/
	private DoubleProperty Progress;
	/**1 - Erase; 2 - Program; 3 - Verify; 4 - Done; 5 - Failed**/
	private IntegerProperty Action = new SimpleIntegerProperty(0); //1 - Erase; 2 - Program; 3 - Verify; 4 - Done; 5 - Failed	
	/**
	 * Status text for the job's label; setAction replaces it only for actions 1 to 5 and leaves it
	 * unchanged for any other value, so the starting action 0 keeps "Ready!".
	 */
	private StringProperty ActionDescription = new SimpleStringProperty("Ready!");
	private BitStream BitStream;
		
	/**
	 * You should only use this constructor when unmarshalling this class
	 */
	public SaturnConfigurationSetup() {
		Progress = new SimpleDoubleProperty(0);
		BitStream = new BitStream("");
		// The shown name is copied once from the bit stream here; setBitStream does not change it,
		// so only setBitStreamFileName updates the label text afterwards.
		BitStreamFileName = new SimpleStringProperty(BitStream.getFileName());
	}
	
	
	/**
	 * You should use this constructor when not unmarshalling this class
	 */
	public SaturnConfigurationSetup(BitStream bitStream) {
		Progress = new SimpleDoubleProperty(0);
		BitStream = bitStream;	
		BitStreamFileName = new SimpleStringProperty(BitStream.getFileName());
	}
	

	/**
	 * Marked transient so only the plain boolean from isErase is serialized; the property itself
	 * exists for UI binding.
	 */
	public @XmlTransient BooleanProperty getEraseProperty() {
		return Erase;
	}

	public @XmlElement boolean isErase() {
		return Erase.get();
	}

	public void setErase(boolean Erase) {
		this.Erase.set(Erase);
	}

	public void setBaseddrAddr(long baseddrAddr) {
		this.baseddrAddr = baseddrAddr;
	}
	
	public void setBasebramAddr(long basebramAddr) {
		this.basebramAddr = basebramAddr;
	}
	
	public void setDdrRange(long ddrRange) {
		this.ddrRange = ddrRange;
	}

	public @XmlElement long getBaseddrAddr() {
		return baseddrAddr;
	}
	
	public @XmlElement long getBramRange(){
		return bramRange;
	}	
	
	public void setBramRange(long bramRange){
		this.bramRange = bramRange;
	}		
	
	public @XmlElement long getBasebramAddr() {
		return basebramAddr;
	}
	
	public @XmlElement long getDdrRange() {
		return ddrRange;
	}
	
	public @XmlElement File getFile(){
		return file;
	}
	
	public @XmlTransient BooleanProperty getProgramProperty() {
		return Program;
	}

	public @XmlElement boolean isProgram() {
		return Program.get();
	}

	public void setProgram(boolean Program) {
		this.Program.set(Program);
	}

	
	public @XmlTransient BooleanProperty getVerifyProperty() {
		return verify;
	}

	public @XmlElement boolean isVerify() {
		return verify.get();
	}

	public void setVerify(boolean verify) {
		this.verify.set(verify);
	}
	
	public StringProperty getBitStreamFileNameProperty(){
		return BitStreamFileName;
	}
	
	public @XmlElement String getBitStreamFileName(){
		return BitStreamFileName.get();
	}
	
	public void setBitStreamFileName(String BitStreamFileName){
		this.BitStreamFileName.set(BitStreamFileName);
	}
	
	public @XmlElement BitStream getBitStream(){
		return BitStream;
	}
	
	/**
	 * Delegates to the current bit stream, so it follows whichever BitStream was last set; the
	 * view checks this path to mark jobs whose file is missing.
	 */
	public @XmlElement String getBitStreamAbsoluteFilePath(){
		return BitStream.getFileAbsolutePath();
	}
	
	public void setBitStream(BitStream bitStream){
		BitStream = bitStream;
	}
	
	public DoubleProperty getProgress(){
		return Progress;
	}
	
	/**
	 * Takes a percentage and stores the fraction a ProgressBar expects, e.g. 50 becomes 0.5 and
	 * 100 becomes 1.0; a null argument fails on unboxing.
	 */
	public void setProgress(Integer Progress){
		this.Progress.setValue((double)Progress / 100);
	}
	
	public IntegerProperty getAction() {
		return Action;
	}

	public void setAction(Integer Action) {
		this.Action.setValue(Action);
		if(Action == 1)
			this.ActionDescription.setValue("Erasing..");
		else if(Action == 2)
			this.ActionDescription.setValue("Programming..");
		else if(Action == 3)
			this.ActionDescription.setValue("Verifying..");
		else if(Action == 4)
			this.ActionDescription.setValue("Done!");
		else if(Action == 5)
			this.ActionDescription.setValue("Failed!");
	}

	public StringProperty getActionDescription() {
		return ActionDescription;
	}	

}
