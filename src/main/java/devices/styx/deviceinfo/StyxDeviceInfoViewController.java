/*
 * Drives the Styx device information view. initialize prepares a hover shadow and a tooltip; the
 * owner must then call setDeviceInfo before UpdateDeviceDetails, which copies the device fields
 * into the labels. Clicking the edit icon swaps the name label for a text field. Pressing Enter in
 * the field swaps back, shows the new name and records it with the device in DeviceDB. The
 * identify button passes the same DeviceInfo to StyxIdentify.
 */
package devices.styx.deviceinfo;

import devices.devicedb.DeviceDB;
import devices.devicedb.DeviceInfo;
import devices.devicedb.DeviceInterface;
import devices.styx.Styx;
import devices.styx.identify.StyxIdentify;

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

public class StyxDeviceInfoViewController implements Initializable {
    DropShadow      dropShadow;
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
    private Styx Device;
    
    @FXML
    void onImgEditDeviceNameMouseEntered(MouseEvent event) {
        // dropShadow is built in initialize, which FXMLLoader runs after injecting the fields, so
        // it exists before any mouse event.
        imgEditDeviceName.setEffect(dropShadow);
    }
    
    @FXML
    void onImgEditDeviceNameMouseExited(MouseEvent event) {
        imgEditDeviceName.setEffect(null);
    }
    
    @FXML
    void onBtnIdentifyDeviceAction(ActionEvent event) {
         // A new StyxIdentify is made on each click; the tooltip set in initialize warns that this
         // may reset the FPGA.
         StyxIdentify styxIdentify = new StyxIdentify(deviceInfo);
        styxIdentify.IdentifyDevice();
    }

    @FXML
    void onImgEditDeviceNameClick(MouseEvent event) {
        txtDeviceName.setVisible(true);
        lblDeviceName.setVisible(false);
        txtDeviceName.setText(deviceInfo.getDeviceName());
        // The icon shows enter while editing and goes back to edit in OntxtDeviceNameAction.
        imgEditDeviceName.setImage(new Image("devices/graphics/enter.png"));
    }
    
    @FXML
    void OntxtDeviceNameAction(ActionEvent event) {
        lblDeviceName.setText(txtDeviceName.getText());
        txtDeviceName.setVisible(false);
        lblDeviceName.setVisible(true);
        // The typed text, even if empty, is passed with deviceInfo to DeviceDB.
        DeviceDB.getInstance().addDeviceNameSerialMapping(deviceInfo,txtDeviceName.getText());
        imgEditDeviceName.setImage(new Image("devices/graphics/edit.png"));
    }
    
    
    @Override
    public void initialize(URL location, ResourceBundle resources) {
        dropShadow = new DropShadow();
        dropShadow.setOffsetY(1.0);
        dropShadow.setOffsetX(1.0);
        dropShadow.setColor(Color.web("#9055a2"));
        btnIdentifyDevice.setTooltip(new Tooltip("Identify this device. This action may reset the FPGA"));
    }
    
    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public void SetDevice(DeviceInterface Device) {
        // The cast throws ClassCastException if the given device is not a Styx.
        this.Device = (Styx) Device;
    }
    
    public void UpdateDeviceDetails() {
        // Returns to label mode, so an unfinished edit is hidden when the details are refreshed.
        txtDeviceName.setVisible(false);
        lblDeviceName.setVisible(true);
        lblManufacturer.setText(deviceInfo.getManufacturer());
        lblDeviceName.setText(deviceInfo.getDeviceName());
        lblHostInterface.setText(deviceInfo.getHostInterface());
        // %H prints the uppercase hex of each argument's hashCode, so an Integer 1204 shows as
        // 0x4B4 and null shows as NULL.
        lblVIDPID.setText(String.format("0x%H / 0x%H",deviceInfo.getVid(),deviceInfo.getPid()));
        lblConfigMemory.setText(deviceInfo.getConfigMem());
        lblFPGADevice.setText(deviceInfo.getFPGA());
        lblSerialNum.setText(deviceInfo.getSerialNumber());
    }
}
