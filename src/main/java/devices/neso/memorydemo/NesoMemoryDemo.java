/*
 * Offers the Memory Exerciser of one board as a feature entry in the device tree. Each request for
 * its view loads the FXML again and hands the board to the new controller, so every view knows
 * which board it serves.
 */
package devices.neso.memorydemo;

import devices.devicedb.DeviceFeatureInterface;
import devices.devicedb.DeviceInfo;

import ifce.devicelistView.DeviceListNode;

import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;

public class NesoMemoryDemo implements DeviceFeatureInterface, DeviceListNode {
    private final String FeatureName = "Memory Exerciser";
    private DeviceInfo deviceInfo;
    public NesoMemoryDemo (DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    //implementation of DeviceFeatureInterface methods
    @Override
    public String GetFeatureName() {
        return FeatureName;
    }

    @Override
    public Parent GetFeatureViewPane() throws Exception {
        FXMLLoader loader = new FXMLLoader();
        loader.setLocation(this.getClass().getResource("NesoMemoryDemoView.fxml"));

        // The FXML root must be an AnchorPane and its controller the matching controller class, or
        // these assignments fail with a cast error.
        AnchorPane nesoMemoryDemoView = loader.load();

        //passing on deviceInfo stored by this object to the Controller object associated with NesoMemoryDemoView
        NesoMemoryDemoViewController Controller = loader.getController();
        // This must follow load, because load is what creates the controller.
        Controller.setDeviceInfo(deviceInfo);

        return nesoMemoryDemoView;
    }

    @Override
    public ImageView GetIv() {
        return new ImageView(new Image("devices/graphics/feature.png"));
    }

    //implementation of DeviceListNode methods
    @Override
    public boolean IsDevice() {
        // False here and true below mark this entry as a feature, unlike a device entry or the
        // hidden root, where both are false.
        return false;
    }

    @Override
    public boolean IsFeature() {
        return true;
    }

    @Override
    public DeviceInfo GetDeviceInfo() {
        return deviceInfo;
    }
}
