/*
 * Drives the programming view: it loads the saved job list from XML under the user's home folder,
 * shows each job as a row of erase/program/verify toggles, name, progress bar and status, and
 * saves the list after each add, remove or toggle. Run builds a SaturnConfigurator for the
 * selected job, opens the device and starts the job on a new thread; the result comes back on the
 * FX thread through iAmDone, which updates the selected job and clears the in-progress flag on
 * action 4 or 5. ConfigurationInProgress feeds ConfigurationDisabled, which together with the
 * selection state gates the buttons.
 */
package devices.saturn.configuration;

import bitstream.BitStream;

import devices.devicedb.DeviceInfo;

import exception.IFCEException;

import ifce.ifceutil.IfceUtil;

import java.io.File;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;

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

public class SaturnConfigurationViewController implements  SaturnConfigurator.Callback{

	DeviceInfo deviceInfo;
	SaturnconfigurationSetupModel saturnConfigurationModel;
	/**
	 * Set while a job runs; its listener locks the list and global input and copies the value into
	 * ConfigurationDisabled.
	 */
	BooleanProperty ConfigurationInProgress = new SimpleBooleanProperty(false);
	BooleanProperty ConfigurationDisabled = new SimpleBooleanProperty(false);
	BooleanProperty RunBtnDisable = new SimpleBooleanProperty(true);
	
	@FXML
    private AnchorPane anchorPaneSaturnConfig;
	
    @FXML
    private ListView<SaturnConfigurationSetup> listConfigurationSetup;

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
        bitFilechooser.getExtensionFilters().addAll(
            new FileChooser.ExtensionFilter("All Supported Bit Streams", "*.bin", "*.bit"),
            new FileChooser.ExtensionFilter("Xilinx Configuration Bit Stream", "*.bit"),
            new FileChooser.ExtensionFilter("Binary Configuration Stream", "*.bin"),
            new FileChooser.ExtensionFilter("All Files", "*.*"));
        // showOpenDialog blocks until the user picks a file or cancels; a cancel returns null and
        // nothing is added.
        File confFile =  bitFilechooser.showOpenDialog(new Stage());
        if(confFile != null){
        	SaturnConfigurationSetup configSetup = new SaturnConfigurationSetup(new BitStream(confFile));
        	saturnConfigurationModel.AddConfigurationSetup(configSetup);
        }
        // Runs even after a cancel, rewriting the unchanged list.
        SaveConfigSetups();
    }

    @FXML
    void btnRemoveConfigSetupOnAction(ActionEvent event) {
    	SaturnConfigurationSetup selectedItem = listConfigurationSetup.getSelectionModel().getSelectedItem();
    	// Remove is disabled with no selection, but the null check still covers a call made with
    	// nothing selected.
    	if(selectedItem != null){
    		saturnConfigurationModel.RemoveConfigurationSetup(selectedItem);
    		SaveConfigSetups();
    	}    	
    }

    @FXML
    void btnRunOnAction(ActionEvent event) {
    	// Set before the device is opened so the UI locks at once; the catch clears it, which
    	// unlocks input again through its listener.
    	ConfigurationInProgress.set(true);
    	SaturnConfigurator conf;
		try {
			// Run is disabled with no selection, so the selected job is present when the button
			// fires.
			conf = new SaturnConfigurator(deviceInfo, listConfigurationSetup.getSelectionModel().selectedItemProperty().get());
			conf.InitConfigurator();
			// The callback is set before the thread starts so the end-of-run report reaches
			// iAmDone.
			conf.setProgressCallback(this);		
			// The flash work runs off the FX thread so the UI stays responsive; results return
			// through Platform.runLater.
			Thread configThread = new Thread(conf);
			configThread.start();			
		} catch (Exception e) {
			IFCEException.LogStackTrace(e);
			ConfigurationInProgress.set(false);
		}    	    	    	
    }

	
	public void setDeviceInfo(DeviceInfo deviceInfo){
		this.deviceInfo = deviceInfo;
	}
	
	
	/**
	 * Writes the whole model each time, replacing the file; any failure is logged and the
	 * in-memory list stays as it is.
	 */
	public void SaveConfigSetups(){
		try {
			JAXBContext context = JAXBContext.newInstance(SaturnconfigurationSetupModel.class);
			Marshaller marshaller = context.createMarshaller();
			marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);

			// Marshal the configuration setup model and write the XML to the file
			try (FileWriter writer = new FileWriter(System.getProperty("user.home")+"\\"+".acmetools\\ifce\\SaturnConfigurationSetups.xml", StandardCharsets.UTF_8)) {
				marshaller.marshal(saturnConfigurationModel, writer);
			}
		} catch (Exception e) {		
			IFCEException.LogStackTrace(e);
		} 
	}

	public void InitializeUI(){
		// Only a SecurityException from mkdirs is logged; its boolean result is not checked.
		File settingsDir = new File(System.getProperty("user.home")+"\\"+".acmetools\\ifce\\");

		if(!settingsDir.exists()){
			try{
				settingsDir.mkdirs();
			}
			catch(SecurityException se){
				IFCEException.LogStackTrace(se);
			}        
		}	
		
		File SaturnConfigurationSetups = new File(System.getProperty("user.home")+"\\"+".acmetools\\ifce\\"+"SaturnConfigurationSetups.xml");
		// A missing file and an unreadable one both lead to an empty model, so the list always
		// gets a non-null model.
		if(SaturnConfigurationSetups.exists()){
			try{
				JAXBContext context = JAXBContext.newInstance(SaturnconfigurationSetupModel.class);
				Unmarshaller unmarshaller = context.createUnmarshaller();			
				saturnConfigurationModel = (SaturnconfigurationSetupModel) unmarshaller.unmarshal(SaturnConfigurationSetups);
			}
			catch(Exception e){
				IFCEException.LogStackTrace(e);
				saturnConfigurationModel = new SaturnconfigurationSetupModel();
			}
		}
		else{
			saturnConfigurationModel = new SaturnconfigurationSetupModel();
		}
		
		ObservableList<SaturnConfigurationSetup> configurationSetupList = saturnConfigurationModel.GetConfigurationSetupList();
		// The ListView displays the list the model returns, so rows change as that list changes.
		listConfigurationSetup.setItems(configurationSetupList);
		listConfigurationSetup.setCellFactory(new Callback<ListView<SaturnConfigurationSetup>, ListCell<SaturnConfigurationSetup>>() {
			@Override public ListCell<SaturnConfigurationSetup> call(ListView<SaturnConfigurationSetup> p) {				
				
				ListCell<SaturnConfigurationSetup> configSetupCell = new ListCell<SaturnConfigurationSetup>(){					
					@Override
	                protected void updateItem(SaturnConfigurationSetup item, boolean empty) {
	                    super.updateItem(item, empty);
	                    // Cells are reused; clearing text and graphic keeps an empty cell from
	                    // showing an earlier job.
	                    if (empty || item == null) {
	                        setText(null);
	                        setGraphic(null);
	                    } else {
	                    	HBox hBox = new HBox();
	    					    					
	    					ImageView imageView = new ImageView();	    					
	    					
	    					ToggleButton btnErase = new ToggleButton();
	    					btnErase.setText("E");
	    					btnErase.getStyleClass().add("common-pushbutton-configsetuplist");
	    					btnErase.setTooltip(new Tooltip("Enable/Disable Erase Operation"));
	    					// The bidirectional binding writes the toggle into the job's Erase
	    					// flag, and the listener saves the list on each change; Program and
	    					// Verify below follow the same pattern.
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
	    					progressBar.progressProperty().bind(item.getProgress());
	    					progressBar.getStyleClass().add("common-progressbar");
	    					
	    					Label lblStatus = new Label();
	    					lblStatus.setMinWidth(100);
	    					lblStatus.getStyleClass().add("common-label-header3-black");
	    					File bitStreamFile = new File(item.getBitStreamAbsoluteFilePath());
			    			// A job whose file is gone shows a fixed red "File not found!" instead
			    			// of following its action status.
			    			if(bitStreamFile.exists()){
			    				lblStatus.textProperty().bind(item.getActionDescription());
			    			}
			    			else{
			    				lblStatus.setText("File not found!");
			    				lblStatus.setStyle("-fx-text-fill: red;");
			    			}
	    					
	    					hBox.getChildren().addAll(imageView, btnErase, btnProgram, btnVerify, lblSetupname, progressBar, lblStatus);
	    					hBox.setAlignment(Pos.CENTER);
	    					hBox.setSpacing(5);
	    					// The width is read once when the cell is filled, so it does not
	    					// follow later resizing of the list.
	    					hBox.setMaxWidth(listConfigurationSetup.widthProperty().get() - 20);

	                        setGraphic(hBox);
	                    }
	                }
				};
				return configSetupCell;
			}
		});
		
		// Remove and Run are off with no selection or while configuring; Add is off only while
		// configuring.
		BooleanBinding noSelectionOrRunning = Bindings.or(Bindings.isEmpty(listConfigurationSetup.getSelectionModel().getSelectedItems()), ConfigurationDisabled);
		btnRemoveConfigSetup.disableProperty().bind(noSelectionOrRunning);
		btnRun.disableProperty().bind(noSelectionOrRunning);
		btnAddConfigSetup.disableProperty().bind(ConfigurationDisabled);				
		
		// During a run the list ignores the mouse and app-wide input is disabled; the flag is
		// mirrored into ConfigurationDisabled so the bound buttons follow.
		ConfigurationInProgress.addListener(new ChangeListener<Boolean>() {
			@Override public void changed(ObservableValue<? extends Boolean> ob, Boolean oldVal, Boolean newVal) {
				if(newVal){
					listConfigurationSetup.setMouseTransparent(true);
					IfceUtil.getInstance().DisableGlobalUserInput();
				}
				else{
					listConfigurationSetup.setMouseTransparent(false);
					IfceUtil.getInstance().EnableGlobalUserInput();
					
				}					
				ConfigurationDisabled.set(newVal);
			}
		});
		
		listConfigurationSetup.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<SaturnConfigurationSetup>() {
			@Override public void changed(ObservableValue<? extends SaturnConfigurationSetup> ob, SaturnConfigurationSetup oldVal, SaturnConfigurationSetup newVal) {
				// Run is re-bound per selection. An existing file ties it to the selection and
				// ConfigurationDisabled. A missing file ties it to RunBtnDisable, which is never
				// changed from true here, so Run stays off.
				if((newVal != null) && (newVal.getBitStreamAbsoluteFilePath() != null)){
					File bitStreamFile = new File(newVal.getBitStreamAbsoluteFilePath());
	    			if(bitStreamFile.exists()){
	    				btnRun.disableProperty().bind(noSelectionOrRunning);
	    				// Also clears ConfigurationDisabled, which re-enables Add and Remove
	    				// without touching ConfigurationInProgress.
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
	public void prog_update(int Action, double Progress) {
				
	}

	@Override
	public void iAmDone(int Action, int Progress) {		
		// Acts on the current selection, which the mouse-transparent list keeps on the running
		// job. E.g. iAmDone(4, 0) sets progress to 0.0, shows "Done!" and unlocks the UI.
		listConfigurationSetup.getSelectionModel().selectedItemProperty().get().setProgress(Progress);
		listConfigurationSetup.getSelectionModel().selectedItemProperty().get().setAction(Action);
		if((Action == 4) || (Action == 5))
			ConfigurationInProgress.set(false);
	}
}
