/*
 * JavaFX controller for the Skoll device details view. The FXML loader injects the annotated
 * controls and calls initialize, which builds the hover shadow and the button tooltip. After that,
 * setDeviceInfo must run before UpdateDeviceDetails or any handler, because they all read
 * deviceInfo. Editing the device name swaps between the label and a text field: clicking the icon
 * shows the field with the name filled in, and pressing Enter copies the text to the label,
 * records it in DeviceDB and puts the edit icon back.
 */
package devices.skoll.deviceinfo;

import devices.devicedb.DeviceDB;
import devices.devicedb.DeviceInfo;
import devices.devicedb.DeviceInterface;
import devices.skoll.Skoll;
import devices.skoll.identify.SkollIdentify;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.effect.DropShadow;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.paint.Color;

public class SkollDeviceInfoViewController implements Initializable
{
    /**
     * Built in initialize and stays null until then, so the hover handlers depend on FXML loading
     * having run.
     */
    DropShadow dropShadow; //used to give image icon mouse hover effect.

    @FXML
    private ImageView imgEditDeviceName;
    @FXML
    private Label lblHeader;
    @FXML
    private TextField txtDeviceName;
    @FXML
    private Label lblDeviceName;
    @FXML
    private Label lblManufacturer;
    @FXML
    private Label lblHostInterface;
    @FXML
    private Label lblVIDPID;
    @FXML
    private Label lblSerialNum;
    @FXML
    private Label lblFPGADevice;
    @FXML
    private Label lblConfigMemory;
    @FXML
    private Button btnIdentifyDevice;

    /**
     * Represents the device to which this feature belongs
     */
    private DeviceInfo deviceInfo;
    private Skoll Device;

    @FXML
    void onImgEditDeviceNameMouseEntered(MouseEvent event)
    {
        imgEditDeviceName.setEffect(dropShadow);
    }

    @FXML
    void onImgEditDeviceNameMouseExited(MouseEvent event)
    {
        imgEditDeviceName.setEffect(null);
    }

    @FXML
    void onBtnIdentifyDeviceAction(ActionEvent event)
    {
        // Each click builds a new identify helper from the current deviceInfo; the button's
        // tooltip warns that this may reset the FPGA.
        SkollIdentify skollIdentify = new SkollIdentify(deviceInfo);
        skollIdentify.IdentifyDevice();
    }

    @FXML
    void onImgEditDeviceNameClick(MouseEvent event)
    {
        txtDeviceName.setVisible(true);
        lblDeviceName.setVisible(false);
        txtDeviceName.setText(deviceInfo.getDeviceName());
        // Switches to edit mode and shows the "enter" icon.
        imgEditDeviceName.setImage(new Image("devices/graphics/enter.png"));
    }

    @FXML
    void OntxtDeviceNameAction(ActionEvent event)
    {
        // The text is read again below after the field is hidden, so the label and the DeviceDB
        // entry receive the same string, even if it is empty.
        lblDeviceName.setText(txtDeviceName.getText());
        txtDeviceName.setVisible(false);
        lblDeviceName.setVisible(true);
        // Records the entered name for this device in the DeviceDB singleton.
        DeviceDB.getInstance().addDeviceNameSerialMapping(deviceInfo,txtDeviceName.getText());
        imgEditDeviceName.setImage(new Image("devices/graphics/edit.png"));
    }

    @Override
    public void initialize(URL location, ResourceBundle resources)
    {
        dropShadow = new DropShadow();
        dropShadow.setOffsetY(1.0);
        dropShadow.setOffsetX(1.0);
        dropShadow.setColor(Color.web("#9055a2"));
        btnIdentifyDevice.setTooltip(new Tooltip("Identify this device. This action may reset the FPGA"));
    }

    /**
     * Called within the GetFeatureViewPane() of SkollDeviceInfo. Passes the feature's DeviceInfo to this controller
     *
     * @param deviceInfo
     */
    public void setDeviceInfo(DeviceInfo deviceInfo)
    {
        this.deviceInfo = deviceInfo;
    }


    public void SetDevice(DeviceInterface Device)
    {
        // The cast throws ClassCastException for any DeviceInterface that is not a Skoll.
        this.Device = (Skoll)Device;
    }

    /**
     * Updates the details of the Skoll Device in the user Interface
     */
    public void UpdateDeviceDetails()
    {
        // Returns the view to display mode, so a refresh never leaves an unfinished edit field
        // showing.
        txtDeviceName.setVisible(false);
        lblDeviceName.setVisible(true);

        lblManufacturer.setText(deviceInfo.getManufacturer());
        lblDeviceName.setText(deviceInfo.getDeviceName());
        lblHostInterface.setText(deviceInfo.getHostInterface());
        // %H prints the argument's hashCode as uppercase hex, so an Integer VID of 1027 shows as
        // 0x403.
        lblVIDPID.setText(String.format("0x%H / 0x%H", deviceInfo.getVid(), deviceInfo.getPid()));
        lblConfigMemory.setText(deviceInfo.getConfigMem());
        lblFPGADevice.setText(deviceInfo.getFPGA());
        lblSerialNum.setText(deviceInfo.getSerialNumber());
    }
}
