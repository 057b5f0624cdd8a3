/*
 * Backs the information view for the placeholder device, where only the device name is shown. It
 * offers the same rename flow as the Neso view: the edit icon swaps the label for a text field,
 * and Enter writes the new name to the label and to DeviceDB. FXMLLoader calls initialize first,
 * so setDeviceInfo has to be called after loading and before UpdateDeviceDetails or any edit
 * click.
 */
package devices.nodevice.deviceinfo;

import devices.devicedb.DeviceDB;
import devices.devicedb.DeviceInfo;
import devices.devicedb.DeviceInterface;
import devices.nodevice.NoDevice;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.effect.DropShadow;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.paint.Color;

public class NoDeviceInfoViewController implements Initializable
{
	/*
	 * FXMLLoader.load() calls the initialize method of controller class .
	 * This is the reason setDeviceInfo() needs to be called after load() .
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
    
    private DeviceInfo deviceInfo;
    private NoDevice Device;
    
	@FXML
    void onImgEditDeviceNameMouseEntered(MouseEvent event) {
		imgEditDeviceName.setEffect(dropShadow);
    }

	 @FXML
	 void onImgEditDeviceNameMouseExited(MouseEvent event) {
		 imgEditDeviceName.setEffect(null);
	    }

    /**
     * The identify action is accepted but has no effect for this device.
     */
    @FXML
    void onBtnIdentifyDeviceAction(ActionEvent event) {
    }

    @FXML
    void onImgEditDeviceNameClick(MouseEvent event) {
    	txtDeviceName.setVisible(true);
    	lblDeviceName.setVisible(false);
    	// This reads deviceInfo, so clicking before setDeviceInfo has run throws
    	// NullPointerException.
    	txtDeviceName.setText(deviceInfo.getDeviceName());
    	
    	imgEditDeviceName.setImage(new Image("devices/graphics/enter.png"));
    }
    
    @FXML
    void OntxtDeviceNameAction(ActionEvent event) {
    	lblDeviceName.setText(txtDeviceName.getText());
    	txtDeviceName.setVisible(false);
    	lblDeviceName.setVisible(true);
    	
    	// The typed text is stored as the name for this device's DeviceInfo entry, even when it is
    	// unchanged or empty.
    	DeviceDB.getInstance().addDeviceNameSerialMapping(deviceInfo, txtDeviceName.getText());
    	imgEditDeviceName.setImage(new Image("devices/graphics/edit.png"));
    }
    
    public void initialize(URL location, ResourceBundle resources) { 
    	dropShadow = new DropShadow();
    	dropShadow.setOffsetY(1.0);
		dropShadow.setOffsetX(1.0);
		dropShadow.setColor(Color.web("#9055a2"));
    }
    
    public void setDeviceInfo(DeviceInfo deviceInfo) {
    	this.deviceInfo = deviceInfo;
    }
    
    public void SetDevice(DeviceInterface Device) {
		// The cast throws ClassCastException for anything other than a NoDevice.
		this.Device = (NoDevice)Device;
    }
    
    public void UpdateDeviceDetails() {
    	 // init 
    	txtDeviceName.setVisible(false);
    	// Refreshing always returns the view to display mode before the name is filled in.
    	lblDeviceName.setVisible(true);
    	
    	// Device Details
		lblDeviceName.setText(deviceInfo.getDeviceName());
    }
}
