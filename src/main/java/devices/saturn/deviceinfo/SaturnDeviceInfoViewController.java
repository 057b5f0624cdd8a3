/*
 * Backs the Saturn device-information pane: the FXML loader injects the @FXML controls and calls
 * initialize, then the owner calls setDeviceInfo and UpdateDeviceDetails to fill the labels. The
 * remaining handlers run on user input. They swap the name label for a text field to rename the
 * device, store the new name through DeviceDB, and start device identification.
 */
package devices.saturn.deviceinfo;

import devices.devicedb.DeviceDB;
import devices.devicedb.DeviceInfo;
import devices.devicedb.DeviceInterface;
import devices.saturn.Saturn;
import devices.saturn.identify.SaturnIdentify;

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

public class SaturnDeviceInfoViewController implements Initializable{

    /**
     * Hover highlight for the edit icon; built in initialize and applied or cleared by the mouse
     * enter and exit handlers.
     */
    DropShadow dropShadow;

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

    private DeviceInfo deviceInfo;
    private Saturn Device;

    @FXML
    void onImgEditDeviceNameMouseEntered(MouseEvent event) {
        imgEditDeviceName.setEffect(dropShadow);
    }

    @FXML
    void onImgEditDeviceNameMouseExited(MouseEvent event) {
        imgEditDeviceName.setEffect(null);
    }

    @FXML
    void onBtnIdentifyDeviceAction(ActionEvent event) {
        // Runs identification against whatever deviceInfo was last passed to setDeviceInfo, so
        // that call must happen before the button is usable.
        SaturnIdentify saturnIdentify = new SaturnIdentify(deviceInfo);
        saturnIdentify.IdentifyDevice();
    }

    @FXML
    void onImgEditDeviceNameClick(MouseEvent event) {
        // Enters edit mode: the text field replaces the label and starts with the current name,
        // and the icon changes to signal that pressing Enter will confirm.
        txtDeviceName.setVisible(true);
        lblDeviceName.setVisible(false);
        txtDeviceName.setText(deviceInfo.getDeviceName());
        imgEditDeviceName.setImage(new Image("devices/graphics/enter.png"));

    }

    @FXML
    void OntxtDeviceNameAction(ActionEvent event) {
        // A TextField fires its action on Enter; this reverses edit mode and saves the typed name
        // as the mapping for this device.
        lblDeviceName.setText(txtDeviceName.getText());
        txtDeviceName.setVisible(false);
        lblDeviceName.setVisible(true);

        DeviceDB.getInstance().addDeviceNameSerialMapping(deviceInfo, txtDeviceName.getText());
        imgEditDeviceName.setImage(new Image("devices/graphics/edit.png"));
    }

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // FXMLLoader calls this during load, after the @FXML fields are injected but before
        // setDeviceInfo, so it only sets up device-independent UI.
        dropShadow = new DropShadow();
        dropShadow.setOffsetY(1.0);
        dropShadow.setOffsetX(1.0);
        dropShadow.setColor(Color.web("#9055a2"));

        //setting tooltip to btnIdentifyDevice button
        btnIdentifyDevice.setTooltip(new Tooltip("Identify this device. This action may reset the FPGA"));
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public void SetDevice(DeviceInterface Device) {
        this.Device = (Saturn) Device;
    }


    /**
     * Resets the view to display mode and copies every DeviceInfo field into its label; deviceInfo
     * must be set first.
     */
    public void UpdateDeviceDetails() {
        txtDeviceName.setVisible(false);
        lblDeviceName.setVisible(true);

        lblManufacturer.setText(deviceInfo.getManufacturer());
        lblDeviceName.setText(deviceInfo.getDeviceName());
        lblHostInterface.setText(deviceInfo.getHostInterface());
        // %H prints the uppercase hex of each argument's hashCode, which for an Integer is the
        // value itself, so 1027 becomes 0x403.
        lblVIDPID.setText(String.format("0x%H / 0x%H", deviceInfo.getVid(), deviceInfo.getPid()));
        lblConfigMemory.setText(deviceInfo.getConfigMem());
        lblFPGADevice.setText(deviceInfo.getFPGA());
        lblSerialNum.setText(deviceInfo.getSerialNumber());
    }
}
