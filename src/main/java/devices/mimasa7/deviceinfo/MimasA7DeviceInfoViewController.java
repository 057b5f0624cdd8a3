/*
 * Controls the device information view. After FXML injection and initialize(), the owner calls
 * setDeviceInfo and then UpdateDeviceDetails to copy the DeviceInfo fields into the labels.
 * Clicking the edit icon swaps the name label for a text field. Pressing Enter in that field
 * writes the new name back to the label and records it in the shared DeviceDB. The identify button
 * passes the same DeviceInfo to MimasA7Identify. One drop shadow, built in initialize, serves both
 * hover handlers.
 */
package devices.mimasa7.deviceinfo;

import devices.devicedb.DeviceDB;
import devices.devicedb.DeviceInfo;
import devices.devicedb.DeviceInterface;
import devices.mimasa7.MimasA7;
import devices.mimasa7.identify.MimasA7Identify;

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

public class MimasA7DeviceInfoViewController implements Initializable 
{
    /**
     * Null until initialize runs, so the hover handlers depend on FXML loading having finished.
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
    private MimasA7 Device;
    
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
        MimasA7Identify mimasa7Identify = new MimasA7Identify(deviceInfo);
        mimasa7Identify.IdentifyDevice();
    }
    
    @FXML
    void onImgEditDeviceNameClick(MouseEvent event) 
    {
        txtDeviceName.setVisible(true);
        lblDeviceName.setVisible(false);
        // The field is filled from the stored DeviceInfo name, not from the label's current text.
        txtDeviceName.setText(deviceInfo.getDeviceName());
        imgEditDeviceName.setImage(new Image("devices/graphics/enter.png"));
    }
    
    @FXML
    void OntxtDeviceNameAction(ActionEvent event) 
    {
        lblDeviceName.setText(txtDeviceName.getText());
        txtDeviceName.setVisible(false);
        lblDeviceName.setVisible(true);
        // The typed text is taken as it is, including empty text. The label changes at once, and
        // the name is also saved to the shared DeviceDB instance for this device.
        DeviceDB.getInstance().addDeviceNameSerialMapping(deviceInfo, txtDeviceName.getText());
        imgEditDeviceName.setImage(new Image("devices/graphics/edit.png"));

    }
    
    /**
     * Initializes the controller class.
     */
    @Override
    public void initialize(URL location, ResourceBundle resources) 
    {
        dropShadow = new DropShadow();
        dropShadow.setOffsetY(1.0);
        dropShadow.setOffsetX(1.0);
        // Only the colour and a one-pixel offset are set; the radius and other settings keep the
        // DropShadow defaults.
        dropShadow.setColor(Color.web("#9055a2"));
        
        btnIdentifyDevice.setTooltip(new Tooltip("Identify this device. This action may reset the FPGA"));
    }
    
    public void setDeviceInfo(DeviceInfo deviceInfo)
    {
        this.deviceInfo = deviceInfo;
    }
    
    public void SetDevice(DeviceInterface Device)
    {
        // The cast means any DeviceInterface that is not a MimasA7 throws ClassCastException here.
        this.Device = (MimasA7)Device;
    }
    
    public void UpdateDeviceDetails()
    {
        // Returns the view to label mode, so a name edit still in progress is hidden whenever the
        // details are refreshed.
        txtDeviceName.setVisible(false);
        lblDeviceName.setVisible(true);
        lblManufacturer.setText(deviceInfo.getManufacturer());
        lblDeviceName.setText(deviceInfo.getDeviceName());
        lblHostInterface.setText(deviceInfo.getHostInterface());
        // %H prints the argument's hashCode in uppercase hex. If getVid returns an int, that
        // hashCode is the value itself, so a vid of 1027 prints as 0x403.
        lblVIDPID.setText(String.format("0x%H / 0x%H", deviceInfo.getVid(), deviceInfo.getPid()));
        lblConfigMemory.setText(deviceInfo.getConfigMem());
        lblFPGADevice.setText(deviceInfo.getFPGA());
        lblSerialNum.setText(deviceInfo.getSerialNumber());
    }
    
}
