/*
 * Keeps a saved list of bitstream files, each with its own FPGA/Flash choice and erase, program
 * and verify options, and runs the selected one on the board. InitializeUI must run after FXML
 * injection and setDeviceInfo. It loads the list from an XML file in the user's home folder, or
 * starts empty, and then binds the list and buttons. Each add, remove and toggle change rewrites
 * the whole model through SaveConfigSetups. Run starts a MimasA7Configurator on its own thread for
 * the selected item. The configurator reports back through iAmDone, which updates the item and, on
 * final action 4 or 5, clears ConfigurationInProgress so the list, global input and buttons
 * unlock.
 */
package devices.mimasa7.configuration;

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
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.control.Tooltip;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.stage.FileChooser;
import javafx.stage.Stage;
import javafx.util.Callback;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

public class MimasA7ConfigurationViewController implements MimasA7Configurator.Callback{
	
	/**
	 * Passed to each configurator, which stores the opened device handle in it; setDeviceInfo must
	 * supply it before Run.
	 */
	public DeviceInfo deviceInfo;
	
	/**
	 * Assigned in InitializeUI; its observable list backs the ListView, and the add and remove
	 * handlers rely on it being set first.
	 */
	MimasA7configurationSetupModel mimasa7ConfigurationModel;
	
	/**
	 * True while a configuration thread runs; the listener in InitializeUI copies it into
	 * ConfigurationDisabled and locks the list and global input.
	 */
	BooleanProperty ConfigurationInProgress = new SimpleBooleanProperty(false);
	/**
	 * Disables Add on its own, and disables Remove and Run together with an empty selection.
	 */
	BooleanProperty ConfigurationDisabled = new SimpleBooleanProperty(false);
	/**
	 * Run is bound to this when the selected item's file is missing, so Run stays disabled while
	 * it holds true.
	 */
	BooleanProperty RunBtnDisable = new SimpleBooleanProperty(true);

    @FXML
    private AnchorPane anchorPaneMimasA7Config;
	
	@FXML
	public ListView<MimasA7ConfigurationSetup> listConfigurationSetup; // Value injected by FXMLLoader

    @FXML	// fx:id="btnAddConfigSetup"
    private Button btnAddConfigSetup; // Value injected by FXMLLoader

    @FXML	// fx:id="btnRemoveConfigSetup"
    private Button btnRemoveConfigSetup; // Value injected by FXMLLoader

    @FXML	// fx:id="btnRun"
    private Button btnRun; // Value injected by FXMLLoader

    @FXML
    void btnAddConfigSetupOnAction(ActionEvent event) {
    	
		FileChooser bitFilechooser = new FileChooser();
		bitFilechooser.setTitle("Open Configuration Stream");
		bitFilechooser.getExtensionFilters().addAll(
				new FileChooser.ExtensionFilter("All Supported Bit Streams", "*.bin", "*.bit"),
                new FileChooser.ExtensionFilter("Xilinx Configuration Bit Stream", "*.bit"),
                new FileChooser.ExtensionFilter("Binary Configuration Stream", "*.bin"),
                new FileChooser.ExtensionFilter("All Files", "*.*"));
		
		// A new Stage is the dialog owner; the call returns null when the user cancels.
		File confFile = bitFilechooser.showOpenDialog(new Stage());
		
		if(confFile != null){		
			// The new item shows up at once because the ListView shares the model's observable
			// list.
			MimasA7ConfigurationSetup configSetup = new MimasA7ConfigurationSetup(new BitStream(confFile));
			mimasa7ConfigurationModel.AddConfigurationSetup(configSetup);
		}

		// Runs even after a cancel, rewriting the unchanged model.
		SaveConfigSetups();
    }

    @FXML
    void btnRemoveConfigSetupOnAction(ActionEvent event) {
    	
    	MimasA7ConfigurationSetup selectedItem = listConfigurationSetup.getSelectionModel().getSelectedItem();
    	
    	// Remove is disabled with no selection, but a null check still guards the model and the
    	// save.
    	if(selectedItem != null){
       		mimasa7ConfigurationModel.RemoveConfigurationSetup(selectedItem);
    		SaveConfigSetups();
    	}
    }

    @FXML
    void btnRunOnAction(ActionEvent event) {
    	// Set before the thread starts so the list and buttons lock from the click; iAmDone clears
    	// it on the final status.
    	ConfigurationInProgress.set(true);
    	
    	try {	
			// Run is disabled while the selection is empty, so the selected item is the one being
			// configured.
			MimasA7Configurator conf = new MimasA7Configurator(deviceInfo, listConfigurationSetup.getSelectionModel().selectedItemProperty().get());
			// Opens the device and stores the handle in deviceInfo; if it throws, no thread is
			// started.
			conf.InitConfigurator();
			// Set before start so the thread's final report reaches iAmDone.
			conf.setProgressCallback(this);
			Thread configThread = new Thread(conf);
			configThread.start();
			        	
		} catch (Exception e) {
			IFCEException.LogStackTrace(e);
			// No configuration thread runs, so re-enable the UI
			ConfigurationInProgress.set(false);
		}		
    }
    
    public void setDeviceInfo(DeviceInfo deviceInfo){
    	this.deviceInfo = deviceInfo;
    }
       
    /**
     * Writes the whole model to MimasA7ConfigurationSetups.xml in the settings folder, replacing
     * the file; errors are only logged, so the file can lag behind the UI.
     */
    public void SaveConfigSetups(){
    	 try{
	    	JAXBContext context = JAXBContext.newInstance(MimasA7configurationSetupModel.class);
	    	Marshaller marshaller = context.createMarshaller();
	    	marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
	    	marshaller.marshal(mimasa7ConfigurationModel, new File(System.getProperty("user.home") + "\\.numatolab\\ifce\\" + "MimasA7ConfigurationSetups.xml"));    	
    	 } catch(Exception e){
    		IFCEException.LogStackTrace(e);
    	 } 
    }

    public void InitializeUI(){
    	
    	//Check file existence
    	File settingsDir = new File(System.getProperty("user.home") + "\\.numatolab\\ifce\\");
		// The folder must exist before SaveConfigSetups can write the XML file into it.
		if(!settingsDir.exists()){
			try {
				settingsDir.mkdirs();
			} catch (SecurityException e){
				IFCEException.LogStackTrace(e);
			}
		}
    	
    	File MimasA7ConfigurationSetups = new File(System.getProperty("user.home") + "\\.numatolab\\ifce\\" + "MimasA7ConfigurationSetups.xml");
    	
    	if(MimasA7ConfigurationSetups.exists()){
    	    try {
    	    	JAXBContext context = JAXBContext.newInstance(MimasA7configurationSetupModel.class);
    	    	Unmarshaller unmarshaller = context.createUnmarshaller();
    	    	// If reading fails, the exception is logged and the view starts with an empty model.
    	    	mimasa7ConfigurationModel = (MimasA7configurationSetupModel) unmarshaller.unmarshal(MimasA7ConfigurationSetups);    		
    	    } catch(Exception e){
    	    	IFCEException.LogStackTrace(e);
    	    	mimasa7ConfigurationModel = new MimasA7configurationSetupModel();
    	    }
    	}
    	else{
    		mimasa7ConfigurationModel = new MimasA7configurationSetupModel();
    	}
    	
    	ObservableList<MimasA7ConfigurationSetup> configurationSetupList = mimasa7ConfigurationModel.GetConfigurationSetupList();
    	// Sharing the model's list means every add or remove redraws the rows with no extra call.
    	listConfigurationSetup.setItems(configurationSetupList);
    	
		// Each row builds a two-line graphic: the FPGA/Flash choice on top, then the E/P/V
		// toggles, file name, progress bar and status label.
		listConfigurationSetup.setCellFactory(new Callback<ListView<MimasA7ConfigurationSetup>, ListCell<MimasA7ConfigurationSetup>>() {
			
			@Override
			public ListCell<MimasA7ConfigurationSetup> call(ListView<MimasA7ConfigurationSetup> param) {
				
				ListCell<MimasA7ConfigurationSetup> configSetupCell = new ListCell<MimasA7ConfigurationSetup>(){
										
					@Override
					protected void updateItem(MimasA7ConfigurationSetup item, boolean empty) {
						// The super call must come first so the cell's item and empty state are
						// updated before the graphic is built.
						super.updateItem(item, empty);
						
						if(!empty && item != null){
							HBox hBox = new HBox();
							VBox vBox = new VBox();
							ImageView imageView = new ImageView();
							
							ImageView imageViewProg = new ImageView();
							HBox hBoxProgOption = new HBox();
							
							ToggleButton btnProgFPGA = new ToggleButton();
							ToggleButton btnProgFlash = new ToggleButton();
							
							// The group keeps at most one of FPGA and Flash selected; clicking the
							// selected one can leave neither.
							ToggleGroup tglGrpProg = new ToggleGroup();
							
							btnProgFPGA.setToggleGroup(tglGrpProg);
							btnProgFPGA.setText("FPGA");
							btnProgFPGA.getStyleClass().add("common-pushbutton-configsetuplist");
							btnProgFPGA.setTooltip(new Tooltip("Program FPGA"));
							// The bidirectional bind first copies the item's value into the
							// button, before the listener below exists, so building a cell does
							// not trigger a save.
							btnProgFPGA.selectedProperty().bindBidirectional(item.getProgramFPGAProperty());
							// After the bind, each user toggle writes into the item and then saves
							// the model.
							btnProgFPGA.selectedProperty().addListener((observable, oldValue, newValue) -> {SaveConfigSetups();});
							
							btnProgFlash.setToggleGroup(tglGrpProg);
							btnProgFlash.setText("Flash");
							btnProgFlash.getStyleClass().add("common-pushbutton-configsetuplist");
							btnProgFlash.setTooltip(new Tooltip("Program Flash"));
							btnProgFlash.selectedProperty().bindBidirectional(item.getProgramFlashProperty());
							btnProgFlash.selectedProperty().addListener((observable, oldValue, newValue) -> {SaveConfigSetups();});
							
							hBoxProgOption.getChildren().addAll(imageViewProg, btnProgFPGA, btnProgFlash);
							hBoxProgOption.setAlignment(Pos.CENTER_LEFT);
							hBoxProgOption.setSpacing(5);

							ToggleButton btnErase = new ToggleButton();
							btnErase.setText("E");
							btnErase.getStyleClass().add("common-pushbutton-configsetuplist");
							btnErase.setTooltip(new Tooltip("Enable/Disable Erase Operation"));
							btnErase.selectedProperty().bindBidirectional(item.getEraseProperty());
							btnErase.selectedProperty().addListener((observable, oldValue, newValue) -> {SaveConfigSetups();});
							
							ToggleButton btnProgram = new ToggleButton();
							btnProgram.setText("P");
							btnProgram.getStyleClass().add("common-pushbutton-configsetuplist");
							btnProgram.setTooltip(new Tooltip("Enable/Disable Program Operation"));
							btnProgram.selectedProperty().bindBidirectional(item.getProgramProperty());
							btnProgram.selectedProperty().addListener((observable, oldValue, newValue) -> {SaveConfigSetups();});

							ToggleButton btnVerify = new ToggleButton();
							btnVerify.setText("V");
							btnVerify.getStyleClass().add("common-pushbutton-configsetuplist");
							btnVerify.setTooltip(new Tooltip("Enable/Disable Verify Operation"));
							btnVerify.selectedProperty().bindBidirectional(item.getVerifyProperty());
							btnVerify.selectedProperty().addListener((observable, oldValue, newValue) -> {SaveConfigSetups();});
						
							Label lblSetupname = new Label();
							lblSetupname.setMinWidth(200);
							// Follows the item's file name property, so renames show without
							// rebuilding the cell.
							lblSetupname.textProperty().bind(item.getBitStreamFileNameProperty());
							lblSetupname.getStyleClass().add("common-label-header3-black");
							
							ProgressBar progressBar = new ProgressBar();
							progressBar.setPrefWidth(500);
							progressBar.setMaxWidth(Double.MAX_VALUE);
							HBox.setHgrow(progressBar, Priority.ALWAYS);
							// iAmDone sets the item's progress, which moves this bar.
							progressBar.progressProperty().bind(item.getProgress());
							progressBar.getStyleClass().add("common-progressbar");
							
							Label lblStatus = new Label();
							
							lblStatus.setMinWidth(100);
							lblStatus.getStyleClass().add("common-label-header3-black");
														
							File bitStreamFile = new File(item.getBitStreamAbsoluteFilePath());
							
							// Checked only when the cell is built: if the file exists, the label
							// follows the item's action text; if not, it shows a fixed red
							// warning.
							if(bitStreamFile.exists()){
								lblStatus.textProperty().bind(item.getActionDescription());
							}
							else{
								lblStatus.setText("File not found!");
								lblStatus.setStyle("-fx-text-fill: red;");
							}
			
							hBox.getChildren().addAll(imageView,
									  btnErase, btnProgram,  btnVerify,
									  lblSetupname, progressBar, lblStatus);
							
							hBox.setAlignment(Pos.CENTER);
							hBox.setSpacing(5);
							
							// Taken from the list's width at build time, minus 20; it does not
							// follow later resizes.
							hBox.setMaxWidth(listConfigurationSetup.widthProperty().get() - 20);
												
							vBox.getChildren().addAll(hBoxProgOption, hBox);
							vBox.setSpacing(5);
							setGraphic(vBox);
						}
						else{
							// Cells are reused, so empty ones must drop the graphic of the row
							// they showed before.
							setText(null);
							setGraphic(null);
						}
					}					
				};
				return configSetupCell;
			}          		         		
		});
		
		// True when nothing is selected or a run is active. Example: one item selected while idle
		// gives false, so Remove and Run are enabled.
		BooleanBinding noSelectionOrRunning = Bindings.or(Bindings.isEmpty(listConfigurationSetup.getSelectionModel().getSelectedItems()), ConfigurationDisabled);
		btnRemoveConfigSetup.disableProperty().bind(noSelectionOrRunning);
		btnRun.disableProperty().bind(noSelectionOrRunning);
		// Add depends only on the run state, not on the selection.
		btnAddConfigSetup.disableProperty().bind(ConfigurationDisabled);
		
		ConfigurationInProgress.addListener(new ChangeListener<Boolean>() {

			@Override
			public void changed(ObservableValue<? extends Boolean> ob, Boolean oldVal, Boolean newVal) {
				// The Boolean is unboxed; true locks and false unlocks.
				if(newVal == true){
					listConfigurationSetup.setMouseTransparent(true);
					// Blocks input across the whole application through the IfceUtil singleton;
					// the else branch reverses it.
					IfceUtil.getInstance().DisableGlobalUserInput();
				}
				else{
					listConfigurationSetup.setMouseTransparent(false);
					IfceUtil.getInstance().EnableGlobalUserInput();
				}
				// Passes the run state on to the bindings made above.
				ConfigurationDisabled.set(newVal);
			}
    			
		});
    
		// The bindings made here replace the earlier binding on btnRun.
		listConfigurationSetup.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<MimasA7ConfigurationSetup>() {
		    public void changed(ObservableValue<? extends MimasA7ConfigurationSetup> ob,
		    		MimasA7ConfigurationSetup oldVal, MimasA7ConfigurationSetup newVal) {

		    	// Only a non-null selection with a path changes the bindings; clearing the
		    	// selection keeps the current ones.
		    	if(newVal != null){
		    		if(newVal.getBitStreamAbsoluteFilePath() != null){
		    			File bitStreamFile = new File(newVal.getBitStreamAbsoluteFilePath());
			    		if(bitStreamFile.exists()){
			    			// With the file present, Run follows the selection and the run
			    			// state. Setting ConfigurationDisabled false also re-enables Add and
			    			// Remove.
			    			btnRun.disableProperty().bind(noSelectionOrRunning);
				    		ConfigurationDisabled.set(false);
			    		}
			    		else{
				    		btnAddConfigSetup.disableProperty().bind(ConfigurationDisabled);
			    			// RunBtnDisable stays true, so Run is disabled for a missing file
			    			// whatever the selection.
			    			btnRun.disableProperty().bind(RunBtnDisable);
			    		}
		    		}
		    		
		    	}
		    }

		 });
    }

	/**
	 * Called through Platform.runLater, so it runs on the FX thread. It writes into the selected
	 * item, which the cell's progress bar and status label follow. The list ignores the mouse
	 * during a run, so the selection stays on the running item.
	 */
	@Override
	public void iAmDone(int action, int progress) {
		//Update status
		listConfigurationSetup.getSelectionModel().selectedItemProperty().get().setProgress(progress);
		listConfigurationSetup.getSelectionModel().selectedItemProperty().get().setAction(action);
		
		// run() sends 4 after status 1 and 5 after any other status; both end the run.
		if(action == 4 || action == 5){
			ConfigurationInProgress.set(false);
		}
		
	}

	/**
	 * Only configurators built with auto true call this; the view builds its configurator without
	 * auto, so nothing is needed here.
	 */
	@Override
	public void prog_update(int action, double progress) {
		
	}
}
