package devices.styx.configuration;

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

public class StyxConfigurationSetup
{
    /**
     * Represents the state of the "Erase" Checkbox in the UI. The corresponding XML property is named "erase"
     */
    private BooleanProperty Erase = new SimpleBooleanProperty(true);

    /**
     * Represents the state of the "Program" Checkbox in the UI. The corresponding XML property is named "program"
     */
    private BooleanProperty Program = new SimpleBooleanProperty(true);

    /**
     * Represents the state of the "Verify" Checkbox in the UI. The corresponding XML property is named "verify"
     */
    private BooleanProperty verify = new SimpleBooleanProperty(true);

    /**
     * Represents the BaseddrAddr property
     */
    private long baseddrAddr;


    /**
     * Represents the BasebramAddr property
     */
    private long basebramAddr;


    /**
     * Represents the DdrRange property
     */
    private long ddrRange;


    /**
     * Represents the BramRange property
     */

    private long bramRange;

    /**
     * Represents the file name of the Bit stream.
     */
    private StringProperty BitStreamFileName;

    /**
     * Represents the progress of the Download
     */
    private DoubleProperty Progress;

    /**
     * Represents the Current action of the download process
     */
    private IntegerProperty Action = new SimpleIntegerProperty(0);

    /**
     * Describes the Current action of the download process
     */
    private StringProperty ActionDescription = new SimpleStringProperty("Ready!");

    /**
     * BitStream object which represents the downloaded BitStream.
     * The corresponding XML property is named "bitStream"
     */
    private BitStream BitStream;

    public StyxConfigurationSetup(BitStream bitStream)
    {
        Progress = new SimpleDoubleProperty(0.0);
        this.BitStream = bitStream;
        // The file name is captured once here. setBitStream later replaces only the BitStream and
        // does not update this property.
        BitStreamFileName = new SimpleStringProperty(bitStream.getFileName());
    }

    /**
     * The no-argument constructor creates a default BitStream, so BitStream and BitStreamFileName
     * are never null after construction.
     */
    public StyxConfigurationSetup()
    {
        Progress = new SimpleDoubleProperty(0.0);
        this.BitStream = new BitStream("");
        BitStreamFileName = new SimpleStringProperty(BitStream.getFileName());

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

    /**
     * Computed from the current BitStream on every call and has no setter.
     */
    @XmlElement
    public String getBitStreamAbsoluteFilePath()
    {
        return BitStream.getFileAbsolutePath();
    }

    public void setBitStream(BitStream bitStream) {
        this.BitStream = bitStream;
    }

    public DoubleProperty getProgress()
    {
        return Progress;
    }

    /**
     * Takes a percentage and stores a 0.0 to 1.0 fraction, e.g. 45 becomes 0.45. A null argument
     * throws NullPointerException on unboxing.
     */
    public void setProgress(Integer Progress)
    {
        this.Progress.setValue(((double)Progress / 100));
    }

    public IntegerProperty getAction() {
        return Action;
    }
    /**
     * Codes: 1 erasing, 2 programming, 3 verifying, 4 done, 5 failed. Any other value is stored in
     * Action but leaves the previous description, which starts as "Ready!" with Action 0.
     */
    public void setAction(Integer Action)
    {
        this.Action.setValue(Action);

        if(Action == 1)
        {
            ActionDescription.setValue("Erasing..");
        }
        else if(Action == 2)
        {
            ActionDescription.setValue("Programming..");
        }
        else if(Action == 3)
        {
            ActionDescription.setValue("Verifying..");
        }
        else if(Action == 4)
        {
            ActionDescription.setValue("Done!");
        }
        else if(Action == 5)
        {
            ActionDescription.setValue("Failed!");
        }
    }

    public StringProperty getActionDescription() {
        return ActionDescription;
    }
}
