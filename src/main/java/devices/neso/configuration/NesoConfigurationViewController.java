/*
 * Keeps a list of flash configuration setups for a NESO device and runs the selected one on a
 * background thread. Each setup wraps a bit stream with erase, program and verify flags.
 * InitializeUI must run after the FXML fields are injected: it loads the model from an XML file in
 * the user's home folder or starts empty, builds the list cells and binds the button states.
 * Adding, removing and every toggle click write the whole model back through SaveConfigSetups. A
 * run sets ConfigurationInProgress, which locks the UI, and NesoConfigurator's final callback to
 * iAmDone clears it.
 */
package devices.neso.configuration;

import bitstream.BitStream;

import devices.devicedb.DeviceInfo;

import exception.IFCEException;

import ifce.ifceutil.IfceUtil;

import java.io.File;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.Tooltip;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.stage.FileChooser;
import javafx.stage.Stage;
import javafx.util.Callback;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

public class NesoConfigurationViewController implements NesoConfigurator.Callback {

	public DeviceInfo deviceInfo;
	
	/**
	 * Null until InitializeUI assigns it, so the button handlers and SaveConfigSetups depend on
	 * InitializeUI having run first.
	 */
	NesoconfigurationSetupModel nesoConfigurationModel;
	
	/**
	 * Only the listener installed in InitializeUI copies this flag into ConfigurationDisabled,
	 * which is the flag the button bindings actually read.
	 */
	BooleanProperty ConfigurationInProgress = new SimpleBooleanProperty(false);
	BooleanProperty ConfigurationDisabled = new SimpleBooleanProperty(false);
	/**
	 * Starts true and is never set in this class, so any button bound to it stays disabled.
	 */
	BooleanProperty RunBtnDisable = new SimpleBooleanProperty(true);
	
    @FXML
    private AnchorPane anchorPaneNesoConfig;

    @FXML
    public ListView<NesoConfigurationSetup> listConfigurationSetup;

    @FXML
    private Button btnAddConfigSetup;

    @FXML
    private Button btnRemoveConfigSetup;

    @FXML
    private Button btnRun;

    @FXML
    void btnAddConfigSetupOnAction(ActionEvent event) {
    	FileChooser bitFilechooser = new FileChooser();
    	bitFilechooser.setTitle("Open Configuration Stream");
		bitFilechooser
				.getExtensionFilters()
				.addAll(new FileChooser.ExtensionFilter(
						"All Supported Bit Streams", "*.bin", "*.bit"),
						new FileChooser.ExtensionFilter(
								"Xilinx Configuration Bit Stream", "*.bit"),
						new FileChooser.ExtensionFilter(
								"Binary Configuration Stream", "*.bin"),
						new FileChooser.ExtensionFilter("All Files", "*.*"));
		// showOpenDialog returns null when the user cancels, and then no setup is added.
		File confFile = bitFilechooser.showOpenDialog(new Stage());
		
		if (confFile != null) {
			NesoConfigurationSetup configSetup = new NesoConfigurationSetup(new BitStream(confFile));
			nesoConfigurationModel.AddConfigurationSetup(configSetup);
		}
		// Runs even after a cancelled dialog, which rewrites the file with the unchanged model.
		SaveConfigSetups();
    }

    @FXML
    void btnRemoveConfigSetupOnAction(ActionEvent event) {
    	// Removing with nothing selected does nothing and skips the save.
    	NesoConfigurationSetup selectedItem = listConfigurationSetup.getSelectionModel().getSelectedItem();
    	if (selectedItem != null) {
    		nesoConfigurationModel.RemoveConfigurationSetup(selectedItem);
    		SaveConfigSetups();
    	}
    }

    @FXML
    void btnRunOnAction(ActionEvent event) {
	    // The flag is set before the thread starts, so the list and global input are locked while
	    // the device is in use; the catch block resets it if setup throws.
	    ConfigurationInProgress.set(true);
	    try {
	    	// InitConfigurator opens the device and stores the handle in deviceInfo. It must come
	    	// before the thread starts, because run reads that handle for every erase, program and
	    	// verify call.
	    	NesoConfigurator conf = new NesoConfigurator(deviceInfo, listConfigurationSetup.getSelectionModel().selectedItemProperty().get());
	    	conf.InitConfigurator();
	    	// The callback must be registered before start; otherwise the completion result is
	    	// dropped and the UI stays locked.
	    	conf.setProgressCallback(this);
		    // btnRunOnAction returns at once, and the flash work runs off the FX thread until
		    // NesoConfigurator reports back.
		    Thread configThread = new Thread(conf);
		    configThread.start();
	    }
	    catch (Exception e) {
		    IFCEException.LogStackTrace(e);
		    ConfigurationInProgress.set(false);
	    }
    }

	public void setDeviceInfo(DeviceInfo deviceInfo) {
		this.deviceInfo = deviceInfo;
	}
	
	public void SaveConfigSetups() {
		try {
			// Errors are only logged, so a failed save leaves the UI running with the in-memory
			// model.
			JAXBContext context = JAXBContext.newInstance(NesoconfigurationSetupModel.class);
	    	Marshaller marshaller = context.createMarshaller();
	        marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
	        marshaller.marshal(nesoConfigurationModel, new File(System.getProperty("user.home") + "\\.numatolab\\ifce\\NesoConfigurationSetups.xml"));
		}
		catch (Exception e) {
			IFCEException.LogStackTrace(e);
		}
	}
	
	public void InitializeUI() {
		
		//Check if ifce config folder in user home exists else create one
		File settingsDir = new File(System.getProperty("user.home") + "\\.numatolab\\ifce\\");
		if (!settingsDir.exists()) {
		    try{
		        settingsDir.mkdirs();
			}
		    catch(SecurityException se){
		    	IFCEException.LogStackTrace(se);
		    }
		}
		
		File NesoConfigurationSetups = new File(System.getProperty("user.home") + "\\.numatolab\\ifce\\NesoConfigurationSetups.xml");
		// A file that can't be read or parsed falls back to an empty model, so the list stays
		// usable.
		if (NesoConfigurationSetups.exists()) {
			try {
		    	JAXBContext context = JAXBContext.newInstance(NesoconfigurationSetupModel.class);
		        Unmarshaller unmarshaller = context.createUnmarshaller();
		        nesoConfigurationModel = (NesoconfigurationSetupModel) unmarshaller.unmarshal(NesoConfigurationSetups);
		    }
		    catch (Exception xmle) {
		    	IFCEException.LogStackTrace(xmle);
		    	nesoConfigurationModel = new NesoconfigurationSetupModel();
		    }
		}
		else {
			nesoConfigurationModel = new NesoconfigurationSetupModel();
		}
		
		ObservableList<NesoConfigurationSetup> configurationSetupList = nesoConfigurationModel.GetConfigurationSetupList();
	    // The view shares the model's observable list, so AddConfigurationSetup and
	    // RemoveConfigurationSetup update the rows without further calls.
	    listConfigurationSetup.setItems(configurationSetupList);
	    listConfigurationSetup.setCellFactory(new Callback<ListView<NesoConfigurationSetup>, ListCell<NesoConfigurationSetup>>() {

		    @Override
		    public ListCell<NesoConfigurationSetup> call(ListView<NesoConfigurationSetup> listView) {
			    ListCell<NesoConfigurationSetup> configSetupCell = new ListCell<NesoConfigurationSetup>(){
				    @Override
				    protected void updateItem(NesoConfigurationSetup item, boolean empty) {
				        super.updateItem(item, empty);
				        // Cells are reused as the list scrolls, so an empty cell must clear both
				        // text and graphic or it would still show an old row.
				        if (empty || item==null) {
				            setText(null);
				            setGraphic(null);
				        } else {
				            // Every updateItem call builds a fresh row and fresh bindings to the
				            // current item.
				            HBox hBox = new HBox();
				            ImageView imageView = new ImageView();
				            
				            ToggleButton btnErase = new ToggleButton();
				            btnErase.setText("E");
				            btnErase.getStyleClass().add("common-pushbutton-configsetuplist");
				            btnErase.setTooltip(new Tooltip("Enable/Disable Erase Operation"));
				            // The two-way binding writes the toggle into the setup, and the
				            // listener then saves the whole model, so each click is persisted at
				            // once.
				            btnErase.selectedProperty().bindBidirectional(item.getEraseProperty());
				            btnErase.selectedProperty().addListener((ob,oldVal,newVal) -> {
				        		SaveConfigSetups();
				            });
				            
				            ToggleButton btnProgram = new ToggleButton();
				            btnProgram.setText("P");
				            btnProgram.getStyleClass().add("common-pushbutton-configsetuplist");
				            btnProgram.setTooltip(new Tooltip("Enable/Disable Program Operation"));
				            btnProgram.selectedProperty().bindBidirectional(item.getProgramProperty());
				            btnProgram.selectedProperty().addListener((ob,oldVal,newVal) -> {
				        		SaveConfigSetups();
				            });
				            
				            ToggleButton btnVerify = new ToggleButton();
				            btnVerify.setText("V");
				            btnVerify.getStyleClass().add("common-pushbutton-configsetuplist");
				            btnVerify.setTooltip(new Tooltip("Enable/Disable Verify Operation"));
				            btnVerify.selectedProperty().bindBidirectional(item.getVerifyProperty());
				            btnVerify.selectedProperty().addListener((ob,oldVal,newVal) -> {
				        		SaveConfigSetups();
				            });
				            
				            Label lblSetupname = new Label();
				            lblSetupname.setMinWidth(200);
				            lblSetupname.textProperty().bind(item.getBitStreamFileNameProperty());
				            lblSetupname.getStyleClass().add("common-label-header3-black");
				            ProgressBar progressBar = new ProgressBar();
				            progressBar.setPrefWidth(500);
				            progressBar.setMaxWidth(Double.MAX_VALUE);
				            HBox.setHgrow(progressBar, Priority.ALWAYS);
				    	    // The progress value set through iAmDone moves this bar.
				    	    progressBar.progressProperty().bind(item.getProgress());
				    	    progressBar.getStyleClass().add("common-progressbar");
				    	    
				    	    Label lblStatus = new Label();
				    	    lblStatus.setMinWidth(100);
				    	    lblStatus.getStyleClass().add("common-label-header3-black");
				            //Show the action status only if the bit stream file is still present
				            File bitStreamFile = new File(item.getBitStreamAbsoluteFilePath());
				            if (bitStreamFile.exists()) {
				            	lblStatus.textProperty().bind(item.getActionDescription());
				            }
				            else {
				            	lblStatus.setText("File not found!");
				            	lblStatus.setStyle("-fx-text-fill: red;");
				            }
				            
				            hBox.getChildren().addAll(imageView, btnErase, btnProgram, btnVerify, lblSetupname, progressBar, lblStatus);
				            hBox.setAlignment(Pos.CENTER);
				            hBox.setSpacing(5);
				            // The width is read once at build time; for a list 600 wide the row
				            // gets at most 580, and later resizes don't change it.
				            hBox.setMaxWidth(listConfigurationSetup.widthProperty().get() - 20);
				            setGraphic(hBox);
				        }
				    }
				};
				return configSetupCell;
			    }
	    	});
    // True when nothing is selected or while a run is in progress. For example, a selected item
    // during a run still disables Remove and Run.
    BooleanBinding noSelectionOrRunning = Bindings.or(Bindings.isEmpty(listConfigurationSetup.getSelectionModel().getSelectedItems()), ConfigurationDisabled);
    btnRemoveConfigSetup.disableProperty().bind(noSelectionOrRunning);
    btnRun.disableProperty().bind(noSelectionOrRunning);
    btnAddConfigSetup.disableProperty().bind(ConfigurationDisabled);
    
    ConfigurationInProgress.addListener(new ChangeListener<Boolean>(){
		@Override
		public void changed(ObservableValue<? extends Boolean> ob, Boolean oldVal, Boolean newVal) {
		// While a run is in progress the list ignores mouse input and global user input is turned
		// off; both are restored when the flag drops to false.
		if(newVal){
			listConfigurationSetup.setMouseTransparent(true);
			IfceUtil.getInstance().DisableGlobalUserInput();
			}
		else{
			listConfigurationSetup.setMouseTransparent(false);
			IfceUtil.getInstance().EnableGlobalUserInput();
			}
		// Mirroring the flag here is what disables Add, Remove and Run through the bindings above.
		ConfigurationDisabled.set(newVal);
		}
	});
    // Rebinding replaces the earlier bindings. With an existing file, Run depends on the selection
    // and ConfigurationDisabled. With a missing file, Run is tied to RunBtnDisable and stays disabled.
    listConfigurationSetup.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<NesoConfigurationSetup>() {

		@Override
		public void changed(ObservableValue<? extends NesoConfigurationSetup> ob, NesoConfigurationSetup oldVal, NesoConfigurationSetup newVal) {
			// A cleared selection or a setup without a path leaves the current bindings in place.
			if(newVal != null && newVal.getBitStreamAbsoluteFilePath() != null){
				File bitStreamFile = new File(newVal.getBitStreamAbsoluteFilePath());
				if(bitStreamFile.exists()){
	    			btnRun.disableProperty().bind(noSelectionOrRunning);
	    			// Clearing the flag here re-enables Add and Remove on selection even if
	    			// ConfigurationInProgress is still true.
	    			ConfigurationDisabled.set(false);
				}
				else{
	    			btnAddConfigSetup.disableProperty().bind(ConfigurationDisabled);
					btnRun.disableProperty().bind(RunBtnDisable);
				}
			}
		}
	});
	}
	
	@Override
	public void iAmDone(int action, int progress){
			// NesoConfigurator calls this through Platform.runLater, so it runs on the FX thread.
			// It updates whichever item is selected, and the list ignores the mouse during a run.
			// Final reports always pass progress 0.
			listConfigurationSetup.getSelectionModel().selectedItemProperty().get().setProgress(progress);
			listConfigurationSetup.getSelectionModel().selectedItemProperty().get().setAction(action);
			// 4: configuration good, 5: configuration error
			if (action == 4 || action == 5){
				ConfigurationInProgress.set(false);		// Enable buttons again after configuration is over
	 }
}

	@Override
	public void prog_update(int action , double progress) {
		
	}
	
}
