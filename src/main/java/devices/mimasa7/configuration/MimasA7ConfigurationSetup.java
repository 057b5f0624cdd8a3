/*
 * Holds the settings and live status of one programming run as JavaFX properties that a view can
 * bind to. JAXB annotations write out the plain values: each boolean option is exposed through an
 * isX getter marked XmlElement, while the matching property getter is XmlTransient, so the
 * observable object itself stays out of the XML. Progress, Action and ActionDescription hold
 * status rather than settings. setProgress and setAction turn the raw numbers a programming step
 * reports into the bound progress fraction and status text.
 */
package devices.mimasa7.configuration;

import bitstream.BitStream;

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

public class MimasA7ConfigurationSetup {

	/**
	 * By default a run erases, programs and verifies the FPGA, with flash programming off.
	 */
	private BooleanProperty Erase = new SimpleBooleanProperty(true);
	private BooleanProperty Program = new SimpleBooleanProperty(true);
	private BooleanProperty verify = new SimpleBooleanProperty(true);
	private BooleanProperty ProgramFPGA = new SimpleBooleanProperty(true);
	private BooleanProperty ProgramFlash = new SimpleBooleanProperty(false);
	/**
	 * Created in each constructor from the BitStream's file name; setBitStream does not change it,
	 * so callers must keep the two in step.
	 */
	private StringProperty BitStreamFileName;
	private DoubleProperty Progress;
	private IntegerProperty Action = new SimpleIntegerProperty(0);
	private StringProperty ActionDescription = new SimpleStringProperty("Ready!");
	private BitStream BitStream;
	private long baseddrAddr;
	private long basebramAddr;
	private long ddrRange;
	private long bramRange;

	public MimasA7ConfigurationSetup(BitStream bitStream) {
		Progress = new SimpleDoubleProperty(0);
		BitStream = bitStream;
		BitStreamFileName = new SimpleStringProperty(bitStream.getFileName());
	}

	/**
	 * No-argument form, which JAXB needs in order to create instances; it still builds its own
	 * BitStream so getBitStream and getBitStreamAbsoluteFilePath have an object to read.
	 */
	public MimasA7ConfigurationSetup() {
		Progress = new SimpleDoubleProperty(0);
		BitStream = new BitStream("");
		BitStreamFileName = new SimpleStringProperty(BitStream.getFileName());
	}

	@XmlTransient
	public BooleanProperty getProgramFPGAProperty() {
		return ProgramFPGA;
	}

	@XmlElement
	public boolean isProgramFPGA() {
		return ProgramFPGA.get();
	}

	public void setProgramFPGA(boolean ProgramFPGA) {
		this.ProgramFPGA.set(ProgramFPGA);
	}

	@XmlTransient
	public BooleanProperty getProgramFlashProperty() {
		return ProgramFlash;
	}

	@XmlElement
	public boolean isProgramFlash() {
		return ProgramFlash.get();
	}

	public void setProgramFlash(boolean ProgramFlash) {
		this.ProgramFlash.set(ProgramFlash);
	}

	@XmlTransient
	public BooleanProperty getEraseProperty() {
		return Erase;
	}

	@XmlElement
	public boolean isErase() {
		return Erase.get();
	}

	public void setErase(boolean Erase) {
		this.Erase.set(Erase);
	}

	@XmlTransient
	public BooleanProperty getProgramProperty() {
		return Program;
	}

	@XmlElement
	public boolean isProgram() {
		return Program.get();
	}

	public void setProgram(boolean Program) {
		this.Program.set(Program);
	}

	@XmlTransient
	public BooleanProperty getVerifyProperty() {
		return verify;
	}

	@XmlElement
	public boolean isVerify() {
		return verify.get();
	}

	public void setVerify(boolean verify) {
		this.verify.set(verify);
	}

	@XmlElement
	public long getBaseddrAddr() {
		return baseddrAddr;
	}

	public void setBaseddrAddr(long baseddrAddr) {
		this.baseddrAddr = baseddrAddr;
	}

	@XmlElement
	public long getBasebramAddr() {
		return basebramAddr;
	}

	public void setBasebramAddr(long basebramAddr) {
		this.basebramAddr = basebramAddr;
	}

	@XmlElement
	public long getDdrRange() {
		return ddrRange;
	}

	public void setDdrRange(long ddrRange) {
		this.ddrRange = ddrRange;
	}

	@XmlElement
	public long getBramRange() {
		return bramRange;
	}

	public void setBramRange(long bramRange) {
		this.bramRange = bramRange;
	}
	
	public StringProperty getBitStreamFileNameProperty() {
		return BitStreamFileName;
	}
	
	@XmlElement
	public String getBitStreamFileName() {
		return BitStreamFileName.get();
	}
	public void setBitStreamFileName(String BitStreamFileName) {
		this.BitStreamFileName.set(BitStreamFileName);
	}
	@XmlElement
	public BitStream getBitStream() {
		return BitStream;
	}

	@XmlElement
	public String getBitStreamAbsoluteFilePath() {
		return BitStream.getFileAbsolutePath();
	}

	public void setBitStream(BitStream bitStream) {
		this.BitStream = bitStream;
	}

	/**
	 * Returns the property itself so a progress indicator can bind to it; its value is a fraction,
	 * not a percent.
	 */
	public DoubleProperty getProgress() {
		return Progress;
	}

	/**
	 * Takes a percentage and stores it divided by 100.0, so 45 becomes 0.45; a null argument
	 * throws NullPointerException when it is unboxed.
	 */
	public void setProgress(Integer Progress) {
		this.Progress.setValue(Progress / 100.0);
	}

	public IntegerProperty getAction() {
		return Action;
	}

	/**
	 * Codes 1 to 6 each set their own status text, for example 2 gives "Programming.." and 5 gives
	 * "Failed!". Any other code, such as 0, updates Action but leaves the previous description in
	 * place.
	 */
	public void setAction(Integer Action) {
		this.Action.setValue(Action);
		if (Action == 1) {
			ActionDescription.setValue("Erasing..");
		} else if (Action == 2) {
			ActionDescription.setValue("Programming..");
		} else if (Action == 3) {
			ActionDescription.setValue("Verifying..");
		} else if (Action == 4) {
			ActionDescription.setValue("Done!");
		} else if (Action == 5) {
			ActionDescription.setValue("Failed!");
		} else if (Action == 6) {
			ActionDescription.setValue("Configuring..");
		}
	}

	public StringProperty getActionDescription() {
		return ActionDescription;
	}

}
