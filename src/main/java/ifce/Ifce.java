/*
 * Starts the JavaFX application. It loads fonts, builds the main SplitPane from Ifce.fxml, and
 * shows it in a borderless, transparent window clipped to rounded corners. It then links the FXML
 * controller to the IfceUtil singleton and builds the UI. DisableUserInput and EnableUserInput
 * forward to that controller, so they need start to have run.
 */
package ifce;

import ifce.ifceutil.IfceUtil;

import javafx.application.Application;
import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.scene.control.SplitPane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import resources.fonts.IfceFonts;

public class Ifce extends Application {
    private IfceUtil appInfo;
    private     SplitPane root;
    private IfceController mainWindowController;
    public Ifce() {
    }

    @Override
    public void start(Stage primaryStage) throws Exception{
        IfceFonts font = new IfceFonts();
        font.LoadFonts();
        FXMLLoader   loader = new FXMLLoader();
        loader.setLocation(getClass().getResource("Ifce.fxml"));
        root = loader.load();
        Scene scene = new Scene(root);
        scene.setFill(Color.TRANSPARENT);
        primaryStage.setScene(scene);
        primaryStage.initStyle(StageStyle.UNDECORATED);
        // initStyle must be called before show; the second call replaces the first, leaving the
        // stage TRANSPARENT.
        primaryStage.initStyle(StageStyle.TRANSPARENT);
        primaryStage.show();
        // The 1200 by 675 clip with 8-pixel arcs rounds the corners, and the transparent fill lets
        // the area outside it show through.
        Rectangle rect = new Rectangle(1200,675);
        rect.setArcHeight(8);
        rect.setArcWidth(8);
        root.setClip(rect);
        mainWindowController  =   loader.getController();
        appInfo = IfceUtil.getInstance();
        appInfo.setApp(this);
        mainWindowController.setAppInfo(appInfo);
        mainWindowController.InitializeUI();
    }

    
    public static void main(String[] args) {
        launch(args);
    }
    
    public void DisableUserInput(){
        mainWindowController.DisableUserInput();
    }
    
    public void EnableUserInput(){
        mainWindowController.EnableUserInput();
    }
}
