/*
 * Controls the main window: a custom title bar for dragging, minimizing and closing, a refresh
 * icon, and a left pane holding the device tree from DeviceListTreeView, which is given the right
 * pane for feature views. InitializeUI must run once after FXML loading. It builds the tree, sets
 * the version label and hover shadow, and registers this object as DeviceDB's change callback
 * before starting change detection. Each DeviceDB change or refresh click rebuilds the tree
 * through GetDeviceListView. DisableUserInput and EnableUserInput toggle the tree and the three
 * icons together.
 */
package ifce;

import devices.devicedb.DeviceDB;

import ifce.devicelistView.devicelisttreeview.DeviceListTreeView;
import ifce.ifceutil.IfceUtil;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.Parent;
import javafx.scene.control.Label;
import javafx.scene.control.SplitPane;
import javafx.scene.control.TreeView;
import javafx.scene.effect.DropShadow;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;
import javafx.stage.Stage;

public class IfceController implements DeviceDB.Callback{
    IfceUtil    appInfo;
    Stage       stage;
    DeviceListTreeView  deviceListView;
    private AnchorPane   FeatureViewPane;
    Parent  devListView;
    TreeView    dummyTreeView;
    DropShadow      dShadow;
    
    /**
     * Offset from the pointer to the window's top-left corner. It is set on press and reused on
     * every drag; being static, it is shared by all instances.
     */
    private static double XStart;
    private static double YStart;
    @FXML
    private SplitPane paneMain;
    @FXML
    private ImageView imgHelp;
    @FXML
    private ImageView imgSettings;
    @FXML
    private ImageView imgRefresh;
    @FXML
    private HBox hBoxTitleBar;
    @FXML
    private Circle circleMinButton;
    @FXML
    private Circle circleCloseBtn;
    @FXML
    private AnchorPane paneDeviceListView;
    @FXML
    private AnchorPane paneFeatureView;
    @FXML
    private Label lblAppVersion;    
    
    @FXML
    void TitleBarOnMouseDragged(MouseEvent event) {
        // Example: a window at x 100 pressed at screen x 150 gives XStart -50; dragging to 300
        // moves the window to 250, keeping the grab point under the pointer.
        paneMain.getScene().getWindow().setX(event.getScreenX() + XStart);
        paneMain.getScene().getWindow().setY(event.getScreenY() + YStart);
    }
    
    @FXML
    void TitleBarOnMousePressed(MouseEvent event) {
        XStart  = paneMain.getScene().getWindow().getX() - event.getScreenX();
        YStart  = paneMain.getScene().getWindow().getY() - event.getScreenY();
    }
    
    @FXML
    void imgHelpMouseClicked(MouseEvent event) {

    }
    
    @FXML
    void imgHelpMouseEntered(MouseEvent event) {
        
    }
    
    @FXML
    void imgHelpMouseExited(MouseEvent event) {
        
    }
    
    @FXML
    void imgRefreshMouseEntered(MouseEvent event) {
        imgRefresh.setEffect(dShadow);
    }
    
    @FXML
    void imgRefreshMouseExited(MouseEvent event) {
        imgRefresh.setEffect(null);
    }
    
    @FXML
    void imgRefreshMouseClicked(MouseEvent event) {
        // DeviceDB's list is updated before the tree is rebuilt from it.
        DeviceDB.getInstance().UpdatedeviceList(1);
        deviceListView.GetDeviceListView();
    }
    
    @FXML
    void imgSettingsMouseEntered(MouseEvent event) {

    }
    
    @FXML
    void imgSettingsMouseExited(MouseEvent event) {

    }
    
    @FXML
    void onCircleExitClicked(MouseEvent event) {
        // Change detection is stopped before the JavaFX runtime exits.
        DeviceDB.getInstance().DeInitDeviceChangeDetector();
        Platform.exit();
    }
    
    @FXML
    void onCircleExitMouseEntered(MouseEvent event) {
        circleCloseBtn.setOpacity(0.8);
    }

    @FXML
    void onCircleExitMouseExited(MouseEvent event) {
        circleCloseBtn.setOpacity(1.0);
    }
    
    @FXML
    void onCircleMinimizeMouseEntered(MouseEvent event) {
        circleMinButton.setOpacity(0.8);
    }

    @FXML
    void onCircleMinimizeMouseExited(MouseEvent event) {
        circleMinButton.setOpacity(1.0);
    }
    
    @FXML
    void onCircleMinimizeClicked(MouseEvent event) {
        Stage  stage = (Stage) this.paneMain.getScene().getWindow();
        stage.setIconified(true);
    }
    
    public void setAppInfo(IfceUtil appInfo) {
        this.appInfo = appInfo;
    }
    
    public void InitializeUI() {
        deviceListView = new DeviceListTreeView();
        // The feature pane is set before GetDeviceListView, so the tree has it when it is built.
        deviceListView.SetFeatureViewPane(this.paneFeatureView);
        devListView = deviceListView.GetDeviceListView();
        paneDeviceListView.getChildren().add(devListView);
        // Zero anchors on all four sides stretch the tree to fill the left pane as it resizes.
        AnchorPane.setTopAnchor(devListView, 0.0); 
        AnchorPane.setBottomAnchor(devListView, 0.0); 
        AnchorPane.setLeftAnchor(devListView, 0.0); 
        AnchorPane.setRightAnchor(devListView, 0.0);
        imgHelp.setVisible(false);
        imgSettings.setVisible(false);
        lblAppVersion.setText(IfceUtil.getAppVersion()+" "+IfceUtil.getAppRelease());
        // dShadow exists only from this point, so a refresh hover before InitializeUI would set a
        // null effect.
        dShadow = new DropShadow();
        dShadow.setOffsetY(1.0);
        dShadow.setOffsetX(1.0);
        dShadow.setColor(Color.web("#9055a2"));
        // The callback is set before detection starts, so no change is reported before this
        // controller is listening.
        DeviceDB.getInstance().setDeviceDBChangeCallBack(this);
        DeviceDB.getInstance().InitDeviceChangeDetector();
    }

    @Override
    public void DeviceDBChanged() {
        deviceListView.GetDeviceListView();
    }
    
    public void   DisableUserInput(){
        // Disabling devListView also disables every node inside it, since JavaFX disables the
        // children of a disabled parent.
        devListView.disableProperty().setValue(Boolean.TRUE);
        imgHelp.disableProperty().setValue(Boolean.TRUE);
        imgSettings.disableProperty().setValue(Boolean.TRUE);
        imgRefresh.disableProperty().setValue(Boolean.TRUE);
    }
    
    public void   EnableUserInput(){
        devListView.disableProperty().setValue(Boolean.FALSE);
        imgHelp.disableProperty().setValue(Boolean.FALSE);
        imgSettings.disableProperty().setValue(Boolean.FALSE);
        imgRefresh.disableProperty().setValue(Boolean.FALSE);
    }
}
