/*
 * Holds the settings and live state of one FPGA programming run: which steps to run, the
 * bitstream, and the memory address ranges. JavaFX properties carry the values that change during
 * a run, such as progress, action code and status text, so that views can observe them. JAXB
 * exports the plain getters marked @XmlElement, while the property getters marked @XmlTransient
 * are kept out of the XML. setAction keeps the status text in step with the numeric action code.
 */
package devices.skoll.configuration;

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

/**
 * An object of this type holds all details of a particular FPGA Configuration setup
 * It also allows the ability to export this configuration setup to XML
 */
public class SkollConfigurationSetup {
    /**
     * All three steps default to enabled, so a new setup erases, programs and verifies unless told
     * otherwise.
     */
    private BooleanProperty Erase = new SimpleBooleanProperty(true);
    private BooleanProperty Program = new SimpleBooleanProperty(true);
    private BooleanProperty verify = new SimpleBooleanProperty(true);
    /**
     * Starts from the bitstream's file name when the setup is built; setBitStream later does not
     * update it.
     */
    private StringProperty BitStreamFileName;
    private DoubleProperty Progress;
    private IntegerProperty Action = new SimpleIntegerProperty(0); /* 0 - Idle, 1 - Erasing, 2- Writing, 3 - Verifying, 4 - completed, 5 -  Failed*/
    private StringProperty ActionDescription = new SimpleStringProperty("Ready!");
    private BitStream BitStream;

    private long baseddrAddr;
    private long basebramAddr;
    private long ddrRange;
    private long bramRange;

    public SkollConfigurationSetup(BitStream BitStream) {
        Progress = new SimpleDoubleProperty(0);
        this.BitStream = BitStream;
        BitStreamFileName = new SimpleStringProperty(BitStream.getFileName());
    }
    /**
     * Creates its own BitStream so that the file-name property and getBitStreamAbsoluteFilePath
     * have an object to read from.
     */
    public SkollConfigurationSetup() {
        Progress = new SimpleDoubleProperty(0);
        BitStream = new BitStream("");
        BitStreamFileName = new SimpleStringProperty(BitStream.getFileName());
    }

    /**
     * Kept out of the XML so that JAXB serialises the boolean from isErase rather than the
     * property object.
     */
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
        BitStream = bitStream;
    }

    public DoubleProperty getProgress() {
        return Progress;
    }

    /**
     * Takes a percentage and stores a fraction, so 50 becomes 0.5; a null argument throws
     * NullPointerException on unboxing.
     */
    public void setProgress(Integer Progress) {
        this.Progress.setValue(((double)Progress) / 100);
    }

    public IntegerProperty getAction() {
        return Action;
    }

    /**
     * Codes 1 to 5 also set the matching status text. Code 0 or any other value changes only
     * Action and leaves the previous description in place. A null argument throws
     * NullPointerException at the first comparison.
     */
    public void setAction(Integer Action) {
        this.Action.setValue(Action);
        if (Action == 1) {
            ActionDescription.setValue("Erasing..");
        }
        else if (Action == 2) {
            ActionDescription.setValue("Programming..");
        }
        else if (Action == 3) {
            ActionDescription.setValue("Verifying..");
        }
        else if (Action == 4) {
            ActionDescription.setValue("Done!");
        }
        else if (Action == 5) {
            ActionDescription.setValue("Failed!");
        }
    }

    public StringProperty getActionDescription() {
        return ActionDescription;
    }
}
