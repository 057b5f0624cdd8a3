/*
 * Backs the Neso information view by copying DeviceInfo fields into labels. It lets the user
 * rename the device in place: the edit icon swaps the name label for a text field, and pressing
 * Enter commits the text and records it in DeviceDB. Call order matters: FXMLLoader runs
 * initialize first, then the owner must call setDeviceInfo before UpdateDeviceDetails or any edit
 * handler, all of which read deviceInfo. The identify button hands the same DeviceInfo to
 * NesoIdentify.
 */
package devices.neso.deviceinfo;

import devices.devicedb.DeviceDB;
import devices.devicedb.DeviceInfo;
import devices.devicedb.DeviceInterface;
import devices.neso.Neso;
import devices.neso.identify.NesoIdentify;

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

public class NesoDeviceInfoViewController implements Initializable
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
    private Neso Device;
 

	@FXML
    void onImgEditDeviceNameMouseEntered(MouseEvent event) {
		// The shadow is built in initialize, so this hover effect relies on the loader having
		// already called it.
		imgEditDeviceName.setEffect(dropShadow);
    }

	 @FXML
	 void onImgEditDeviceNameMouseExited(MouseEvent event) {
		 imgEditDeviceName.setEffect(null);
	    }

    @FXML
    void onBtnIdentifyDeviceAction(ActionEvent event) {
       // A new NesoIdentify is created for each click, and no result is kept.
       NesoIdentify nesoIdentify = new NesoIdentify(deviceInfo);
		nesoIdentify.IdentifyDevice();
    }

    @FXML
    void onImgEditDeviceNameClick(MouseEvent event) {
    	// Edit mode starts with the text field prefilled with the current stored name, and the
    	// icon changes to show that Enter confirms.
    	txtDeviceName.setVisible(true);
    	lblDeviceName.setVisible(false);
    	txtDeviceName.setText(deviceInfo.getDeviceName());
    	
    	imgEditDeviceName.setImage(new Image("devices/graphics/enter.png"));
    }
    
    @FXML
    void OntxtDeviceNameAction(ActionEvent event) {
    	// The label is updated from the field before the mapping is saved, so the view shows the
    	// new name even while DeviceDB is being updated; an empty entry is stored as-is.
    	lblDeviceName.setText(txtDeviceName.getText());
    	txtDeviceName.setVisible(false);
    	lblDeviceName.setVisible(true);
    	
    	DeviceDB.getInstance().addDeviceNameSerialMapping(deviceInfo, txtDeviceName.getText());
    	imgEditDeviceName.setImage(new Image("devices/graphics/edit.png"));
    }
    
    public void initialize(URL location, ResourceBundle resources) { 
    	dropShadow = new DropShadow();
    	dropShadow.setOffsetY(1.0);
		dropShadow.setOffsetX(1.0);
		dropShadow.setColor(Color.web("#9055a2"));
		
		// The tooltip is attached here because the button is only injected once FXML loading
		// reaches initialize.
		btnIdentifyDevice.setTooltip(new Tooltip("Identify this device. This action may reset the FPGA"));
    }
    
    public void setDeviceInfo(DeviceInfo deviceInfo) {
    	this.deviceInfo = deviceInfo;
    }
    
    public void SetDevice(DeviceInterface Device) {
		// The cast throws ClassCastException for any device that is not a Neso.
		this.Device = (Neso)Device;
    }
    
    public void UpdateDeviceDetails() {
    	 // init 
    	txtDeviceName.setVisible(false);
    	lblDeviceName.setVisible(true);
    	
    	// Device Details
		lblManufacturer.setText(deviceInfo.getManufacturer());
		lblDeviceName.setText(deviceInfo.getDeviceName());
		lblHostInterface.setText(deviceInfo.getHostInterface());
		// %H prints each value's hashCode in uppercase hex, which for int ids is the id itself: a
		// vid of 1027 shows as 0x403.
		lblVIDPID.setText(String.format("0x%H / 0x%H",deviceInfo.getVid(),deviceInfo.getPid()));
		lblConfigMemory.setText(deviceInfo.getConfigMem());
		lblFPGADevice.setText(deviceInfo.getFPGA());
		lblSerialNum.setText(deviceInfo.getSerialNumber());    	
    }
}
