/*
 * Holds the settings and live status of one programming run. The settings are the erase, program
 * and verify flags, the bitstream and its file name, and the DDR and BRAM base addresses and
 * ranges. Most state is held in JavaFX properties so a view can bind to it. For XML through JAXB,
 * the property accessors are marked @XmlTransient and the plain value getters carry @XmlElement.
 * setAction turns a numeric step code into a status text, and setProgress turns a percentage into
 * a fraction.
 */
package devices.neso.configuration;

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

public class NesoConfigurationSetup 
{
        /**
         * All three steps start enabled.
         */
        private BooleanProperty Erase = new SimpleBooleanProperty(true),
                                Program = new SimpleBooleanProperty(true),
                                verify = new SimpleBooleanProperty(true);
        /**
         * Set from the bitstream's file name in both constructors; setBitStream does not change
         * it, so setBitStreamFileName has to be called separately.
         */
        private StringProperty BitStreamFileName;
        private DoubleProperty Progress;
        /**
         * Step code: 0 at start with "Ready!", then 1 to 5 as mapped in setAction.
         */
        private IntegerProperty Action = new SimpleIntegerProperty(0);
        private StringProperty ActionDescription = new SimpleStringProperty("Ready!");
        private BitStream BitStream;
        
        /**
         * Plain longs that stay 0 until set and cannot be observed by a view, unlike the fields
         * above.
         */
        private long baseddrAddr,
                basebramAddr,
                ddrRange,
                bramRange;
        
	public NesoConfigurationSetup(BitStream bitStream) 
        {
            Progress = new SimpleDoubleProperty(0.0);
            this.BitStream = bitStream;
            BitStreamFileName = new SimpleStringProperty(bitStream.getFileName());
        }
        
        /**
         * No-argument constructor, which JAXB needs to create instances when unmarshalling. It
         * creates its own BitStream and takes the file name from it.
         */
        public NesoConfigurationSetup() 
        {
            Progress = new SimpleDoubleProperty(0.0);
            this.BitStream = new BitStream("");
            BitStreamFileName = new SimpleStringProperty(BitStream.getFileName());
        }
        
        /**
         * Keeps the property object out of the XML; the boolean getter below is the value that
         * gets written.
         */
        @XmlTransient
        public BooleanProperty getEraseProperty()
        {
            return Erase;
        }
        
        @XmlElement
        public boolean isErase() 
        {
            return Erase.get();
        }
 
        public void setErase(boolean Erase)
        {
            this.Erase.set(Erase);
        }

        @XmlTransient
        public BooleanProperty getProgramProperty()
        {
            return Program;
        }
        
        @XmlElement
	public boolean isProgram() 
        {
            return Program.get();
        }

	public void setProgram(boolean Program)
        {
            this.Program.set(Program);
        }

        @XmlTransient
        public BooleanProperty getVerifyProperty()
        {
            return verify;
        }

        @XmlElement
	public boolean isVerify() 
        {
            return verify.get();
        }
        
	public void setVerify(boolean verify) 
        {
            this.verify.set(verify);
        }
        
        @XmlElement
        public long getBaseddrAddr() 
        {
            return baseddrAddr;
        }

        public void setBaseddrAddr(long baseddrAddr) 
        {
            this.baseddrAddr = baseddrAddr;
        }

        @XmlElement
        public long getBasebramAddr() 
        {
            return basebramAddr;
        }

        public void setBasebramAddr(long basebramAddr) 
        {
            this.basebramAddr = basebramAddr;
        }

        @XmlElement
        public long getDdrRange()
        {
            return ddrRange;
        }

        public void setDdrRange(long ddrRange) 
        {
            this.ddrRange = ddrRange;
        }

        @XmlElement
        public long getBramRange()
        {
            return bramRange;
        }

        public void setBramRange(long bramRange)
        {
            this.bramRange = bramRange;
        }
        
        public StringProperty getBitStreamFileNameProperty()
        {
            return BitStreamFileName;
        }

        @XmlElement
        public String getBitStreamFileName()
        {
            return BitStreamFileName.get();
        }
        
	public void setBitStreamFileName(String BitStreamFileName)
        {
            this.BitStreamFileName.set(BitStreamFileName);
        }

        @XmlElement
        public BitStream getBitStream()
        {
            return BitStream;
        }
        
        /**
         * Worked out from the current BitStream on every call and has no setter, so it always
         * follows setBitStream.
         */
        @XmlElement
        public String getBitStreamAbsoluteFilePath()
        {
            return BitStream.getFileAbsolutePath();
        }
        
	public void setBitStream(BitStream bitStream)
        {
            this.BitStream = bitStream;
        }
        
        /**
         * Returns the bindable property holding a fraction, not a percentage.
         */
        public DoubleProperty getProgress()
        {
            return this.Progress;
        }
        
        public void setProgress(Integer Progress)
        {
            // Converts a percentage into the 0.0 to 1.0 range that JavaFX progress controls use,
            // for example 45 becomes 0.45. A null argument throws NullPointerException when
            // unboxed.
            this.Progress.setValue((double)Progress/100);
        }

        public IntegerProperty getAction()
        {
            return Action;
        }

        public void setAction(Integer Action)
        {
            // Action is stored before the description is chosen, so codes outside 1 to 5,
            // including 0, update Action but keep the previous description. Comparing the Integer
            // with int literals unboxes it, so null throws NullPointerException.
            this.Action.setValue(Action);
            if(Action == 1)
            {
                this.ActionDescription.setValue("Erasing..");
            }
            else if(Action == 2)
            {
                this.ActionDescription.setValue("Programming..");
            }
            else if(Action == 3)
            {
                this.ActionDescription.setValue("Verifying..");
            }
            else if(Action == 4)
            {
                this.ActionDescription.setValue("Done!");
            }
            else if(Action == 5)
            {
                this.ActionDescription.setValue("Failed!");
            }
        }

        public StringProperty getActionDescription()
        {
            return ActionDescription;
        }
}
